/*
 * Bridge handler registered under "getCommon" that moves each call onto the main thread, reads a
 * function name from the JSON params and passes it with the raw params to a CommonInvoker.
 * Whatever the invoker reports through ResultCallback goes back through the CallSender, with its
 * remove flag as the send option. A missing or unreadable name gets a "fail" reply carrying a JSON
 * message instead.
 */
package com.iqiyi.gcbridge.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iqiyi.gcbridge.CallSender;
import com.iqiyi.gcbridge.JsBridge;
import com.iqiyi.gcbridge.NamedEntry;
import com.iqiyi.gcbridge.ServerHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonHandler implements ServerHandler {

    private final static String TAG = "CommonHandler";
    private CommonInvoker invoker;

    /**
     * The context is not kept; only the invoker is stored for later calls.
     */
    public CommonHandler(Context context, CommonInvoker invoker) {
        this.invoker = invoker;
    }

    @Override
    public String getName() {
        return "getCommon";
    }

    @Override
    public void handle(final String params, final CallSender sender) {
        // Posting to the main looper makes the invoker and the reply run on the UI thread,
        // whichever thread delivered the call, and lets handle return at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String fucName = null;
                try {

                    // Unparsable params or a missing "fun_name" key throw here and leave fucName
                    // null, which routes to the fail branch below.
                    fucName = new JSONObject(params).getString("fun_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (JsBridge.DEBUG) {
                    Log.d(TAG,"CommonHandler, run fucName : " + fucName);
                }
                if (fucName != null) {
                    // The full params string is passed on, so the invoker reads any further
                    // arguments from the same JSON.
                    invoker.invoke(fucName, params, new ResultCallback() {
                        @Override
                        public void onResult(String result, boolean removeCallback) {
                            if (JsBridge.DEBUG) {
                                Log.d(TAG,"CommonHandler, handle, sucess : " + result);
                            }
                            // The reply is always labelled "success"; whether the page drops its
                            // callback after it is carried as the cancelPending option.
                            sender.sendWithOption("success", new NamedEntry(result), removeCallback);
                        }
                    });
                } else {
                    // If building the JSON fails, returnMsg keeps its initial value and the fail
                    // reply is still sent.
                    String returnMsg = "";
                    JSONObject returnJson = new JSONObject();
                    try {
                        returnJson.put("msg", "get Common failed");
                        returnMsg = returnJson.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sender.send("fail", new NamedEntry(returnMsg));
                }
            }
        });
    }
}
