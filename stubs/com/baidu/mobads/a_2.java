/*
 * STAND-IN, not part of the app: plays the Baidu MSSP ad SDK (com.baidu.mobads) under the name
 * the app's code uses: a banner listener whose abstract methods receive the AdViewListener events,
 * in the order the caller's comments give them (ready, shown, clicked, failed, switched, closed).
 */
package com.baidu.mobads;

import org.json.JSONObject;

public abstract class a_2 implements AdViewListener {
    public abstract void a(AdView adView);

    public abstract void a(JSONObject info);

    public abstract void b(JSONObject info);

    public abstract void a(String reason);

    public abstract void a();

    public abstract void c(JSONObject info);

    @Override
    public void onAdReady(AdView adView) {
        a(adView);
    }

    @Override
    public void onAdShow(JSONObject info) {
        a(info);
    }

    @Override
    public void onAdClick(JSONObject info) {
        b(info);
    }

    @Override
    public void onAdFailed(String reason) {
        a(reason);
    }

    @Override
    public void onAdSwitch() {
        a();
    }

    @Override
    public void onAdClose(JSONObject info) {
        c(info);
    }
}
