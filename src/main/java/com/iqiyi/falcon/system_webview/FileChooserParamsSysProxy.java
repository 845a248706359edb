/*
 * Presents the platform file chooser parameters through the Falcon FileChooserParams type,
 * answering every getter and createIntent from the wrapped platform object.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import com.iqiyi.falcon.webkit.WebChromeClient;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class FileChooserParamsSysProxy
        extends WebChromeClient.FileChooserParams {
    private final android.webkit.WebChromeClient.FileChooserParams mFileChooserParams;

    public int getMode() {
        return mFileChooserParams.getMode();
    }

    public String[] getAcceptTypes() {
        return mFileChooserParams.getAcceptTypes();
    }

    public boolean isCaptureEnabled() {
        return mFileChooserParams.isCaptureEnabled();
    }

    public CharSequence getTitle() {
        return mFileChooserParams.getTitle();
    }

    public String getFilenameHint() {
        return mFileChooserParams.getFilenameHint();
    }

    public Intent createIntent() {
        return mFileChooserParams.createIntent();
    }

    /**
     * WebChromeClientSysImpl.onShowFileChooser builds a new instance around the parameters of each
     * file chooser request.
     */
    public FileChooserParamsSysProxy(android.webkit.WebChromeClient.FileChooserParams params) {
        mFileChooserParams = params;
    }

}
