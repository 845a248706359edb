/*
 * Stand-in for the QQ open SDK (com.tencent.connect), which no registry serves: asks QQ's open
 * API (graph.qq.com/user/get_user_info) for the signed-in user's profile, over the app's server
 * setting, and answers the listener on the main thread: an answer with "ret" 0 completes with
 * its JSON, any other answer or a failed request is an error.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.velreren.net.ServerOverride;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests the user profile on a new thread using the token's app id, access token and openid,
 * then answers on the main looper: JSON with "ret" 0 completes, another "ret" gives a UiError with
 * that code and "msg", and any exception gives code -2.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object answer;
                try {
                    String url = "https://graph.qq.com/user/get_user_info?oauth_consumer_key="
                            + URLEncoder.encode(token.getAppId(), "UTF-8")
                            + "&access_token=" + URLEncoder.encode(String.valueOf(token.getAccessToken()), "UTF-8")
                            + "&openid=" + URLEncoder.encode(String.valueOf(token.getOpenId()), "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(ServerOverride.apply(url)).openConnection();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    answer = json.optInt("ret", -1) == 0 ? json
                            : new UiError(json.optInt("ret", -1), json.optString("msg"), null);
                } catch (Exception e) {
                    answer = new UiError(-2, String.valueOf(e), null);
                }
                final Object result = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof UiError) {
                            listener.onError((UiError) result);
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        }).start();
    }
}
