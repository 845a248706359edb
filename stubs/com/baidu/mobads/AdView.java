/*
 * STAND-IN, not part of the app: plays the Baidu MSSP ad SDK (com.baidu.mobads): a banner view. The
 * ad service is not rebuilt: once in a window the banner is ready and shown with a plain coloured
 * creative; a tap reports a click; its close mark reports the close and hides the view. a()
 * releases the view: no further events.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends RelativeLayout {
    private final String adPlaceId;
    private AdViewListener listener;
    private boolean released;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
        setBackgroundColor(Color.rgb(0x3f, 0xd0, 0x8f));
        setMinimumHeight(50);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!released && listener != null) {
                    listener.onAdClick(info());
                }
            }
        });
        TextView close = new TextView(context);
        close.setText("×");
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(close, lp);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (!released && listener != null) {
                    listener.onAdClose(info());
                }
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!released && listener != null) {
            listener.onAdReady(this);
            listener.onAdShow(info());
        }
    }

    public void a() {
        released = true;
        listener = null;
    }

    private JSONObject info() {
        JSONObject info = new JSONObject();
        try {
            info.put("adPlaceId", adPlaceId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }
}
