package com.iqiyi.falcon.webkit;

/** The answer to a JavaScript prompt: the text entered, or a cancel. */
public class JsPromptResult extends JsResult {
    private String mStringResult;

    /**
     * The string result stays null until confirm(String) is called.
     */
    public JsPromptResult(ResultReceiver receiver) {
        super(receiver);
    }

    public void confirm(String result) {
        // Set before confirming so the receiver already sees the text.
        mStringResult = result;
        confirm();
    }

    public String getStringResult() {
        return mStringResult;
    }
}
