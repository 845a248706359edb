package com.iqiyi.falcon.webkit;

/** The answer to a JavaScript dialog, handed to its receiver once the user confirms or cancels. */
public class JsResult {

    public interface ResultReceiver {
        void onJsResultComplete(JsResult result);
    }

    /**
     * Must not be null, since every answer is handed to it.
     */
    private final ResultReceiver mReceiver;
    private boolean mResult;

    public JsResult(ResultReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * A later call overwrites the earlier result.
     */
    public void cancel() {
        mResult = false;
        // Every cancel or confirm reaches the receiver; nothing here limits it to one call.
        wakeUp();
    }

    public void confirm() {
        mResult = true;
        wakeUp();
    }

    public final boolean getResult() {
        return mResult;
    }

    private void wakeUp() {
        mReceiver.onJsResultComplete(this);
    }
}
