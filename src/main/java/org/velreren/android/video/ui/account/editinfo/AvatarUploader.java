/*
 * Uploads a local image file as the user's head picture, then sets the returned picture URL as the
 * account icon, and reports the outcome to a Handler given through setHandler. uploadAvatar sends
 * the file with the auth cookie, parsePicUrl pulls the URL out of the reply, and a non-empty URL
 * goes on to uploadPic, which calls updateIcon. The receiver gets UPLOADPIC_SUCCESS with the icon
 * URL in obj, or UPLOADPIC_FAIL, which carries the error string in obj only when it starts with
 * "P00181". setHandler must be called before uploadAvatar, because the error paths use the handler
 * without a null check.
 */
package org.velreren.android.video.ui.account.editinfo;

import com.iqiyi.passportsdk.utils.StringUtils;
import android.os.Handler;
import android.os.Message;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUploader {
    public static final int UPLOADPIC_SUCCESS = 1;
    public static final int UPLOADPIC_FAIL = 2;
    private final String logTag = getClass().getSimpleName();
    /**
     * Receives the result messages. It stays null until setHandler is called.
     */
    private Handler handler = null;

    public void uploadAvatar(String filePath, String authcookie) {
        PassportUtils.uploadHeadPic(filePath, authcookie, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            public void handleResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // The reply is turned back into a string so that parsePicUrl can parse it
                    // again. While the handler is null, a good or empty URL produces no message.
                    String picUrl = parsePicUrl(jsonObject.toString());
                    if (handler != null) {
                        if (picUrl != null && !StringUtils.isEmpty(picUrl)) {
                            uploadPic(picUrl);
                        } else {
                            handler.sendEmptyMessage(UPLOADPIC_FAIL);
                        }
                    }
                } else {
                    // A null body takes the same path as a network error.
                    onError(null);
                }
            }

            @Override
            public void onError(Object error) {
                handler.sendEmptyMessage(UPLOADPIC_FAIL);
            }

        });
    }

    private void uploadPic(String icon) {
        PassportApi.updateIcon(icon, new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                handleUploadSuccess(aVoid);
            }

            @Override
            public void onError(Object obj) {
                // Error strings that start with "P00181" are passed on in msg.obj so the receiver
                // can show their text. Every other error sends an empty failure.
                if (obj instanceof String && ((String) obj).startsWith("P00181")) {
                    Message msg = Message.obtain();
                    msg.what = UPLOADPIC_FAIL;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(UPLOADPIC_FAIL);
                }
            }

            void handleUploadSuccess(Void aVoid) {
                // obj carries the icon URL that was just set, so the receiver can show it and
                // cache it.
                handler.obtainMessage(UPLOADPIC_SUCCESS, icon).sendToTarget();
            }

        });
    }

    /**
     * Returns data.picurl only when the top-level code equals "A00000". A different code, a
     * missing data or picurl field, or empty input returns null, and malformed JSON is logged and
     * also returns null. For example, {"code":"A00000","data":{"picurl":"u"}} gives "u".
     */
    public String parsePicUrl(String responseString) {
        String picUrl = null;
        if (responseString != null && !StringUtils.isEmpty(responseString)) {
            JSONObject resultObj;
            try {
                resultObj = new JSONObject(responseString);
                if (resultObj.has("code")) {
                    if ("A00000".equals(resultObj.optString("code"))) {
                        if (resultObj.has("data")) {
                            JSONObject dataObj = resultObj.optJSONObject("data");
                            if (dataObj != null && dataObj.has("picurl")) {
                                picUrl = dataObj.optString("picurl");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                LogBuffer.logFormat(logTag, "parsePic:%s", e.getMessage());
            }
        }
        return picUrl;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
