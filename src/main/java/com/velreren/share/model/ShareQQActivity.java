/*
 * In onCreate, builds a QQ SDK share Bundle from the parcelled params and starts the share, with
 * this activity as both launcher and IUiListener. The SDK's answer returns through
 * onActivityResult, which hands it to Tencent.onActivityResultData so that one of onComplete,
 * onError or onCancel runs. Each of these reports its result string through ShareReporter and then
 * finishes the activity.
 */
package com.velreren.share.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.velreren.share.config.WeiboConfig;

import org.velreren.share.bean.ShareParams;

/**
 * Hands the checked params to the QQ SDK (QQ chat, or Qzone for "qqzone") and reports its answer.
 */
public class ShareQQActivity extends Activity implements IUiListener {

    private Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put the params under "bean". Without them, bean is null and the type
        // check below throws a NullPointerException.
        ShareParams bean = getIntent().getParcelableExtra("bean");
        // WeiboConfig.sinaAppKey carries the QQ app id.
        tencent = Tencent.createInstance(WeiboConfig.sinaAppKey, getApplicationContext());
        Bundle params = new Bundle();
        // Image and gif shares send only the image path as a local URL. Any other type goes out as
        // a default share with title, summary, target link and image URL.
        if ("image".equals(bean.getShareType()) || "gif".equals(bean.getShareType())) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, bean.getImgUrl());
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, bean.getTitle());
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, bean.getDescription());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, bean.getUrl());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, bean.getImgUrl());
        }
        // Only the platform "qqzone" sets the Qzone auto-open flag, so the same shareToQQ call
        // serves both QQ chat and Qzone.
        if ("qqzone".equals(bean.getPlatfrom())) {
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        tencent.shareToQQ(this, params, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK's result arrives here, and onActivityResultData routes it to this activity's
        // listener methods.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        ShareReporter.getInstance().notifyResult("success");
        finish();
    }

    @Override
    public void onError(UiError error) {
        ShareReporter.getInstance().notifyResult("failed");
        finish();
    }

    @Override
    public void onCancel() {
        ShareReporter.getInstance().notifyResult("cancel");
        finish();
    }
}
