/*
 * In onCreate, builds a WeiboMultiMessage from the parcelled params, registers the app with a
 * WbShareHandler and sends the message. The Weibo result comes back as a new intent, and
 * onNewIntent passes it to doResultIntent so that one of the three WbShareCallback methods runs.
 * Each of these reports its result through ShareReporter and finishes the activity. onNewIntent
 * relies on shareHandler having been set in onCreate.
 */
package com.velreren.share.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.velreren.share.bean.ShareParams;

/**
 * Hands the checked params to the Weibo SDK and reports its answer.
 */
public class ShareSinaActivity extends Activity implements WbShareCallback {

    private WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareParams bean = getIntent().getParcelableExtra("bean");
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject text = new TextObject();
        // A text share keeps its text in the title; the other types in the description.
        text.text = "text".equals(bean.getShareType()) ? bean.getTitle() : bean.getDescription();
        message.textObject = text;
        // Only image and gif shares attach an ImageObject, taking imgUrl as a local file path;
        // every other type sends the text alone.
        if ("image".equals(bean.getShareType()) || "gif".equals(bean.getShareType())) {
            ImageObject image = new ImageObject();
            image.imagePath = bean.getImgUrl();
            message.imageObject = image;
        }
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.shareMessage(message, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        ShareReporter.getInstance().notifyResult("success");
        finish();
    }

    @Override
    public void onWbShareCancel() {
        ShareReporter.getInstance().notifyResult("cancel");
        finish();
    }

    @Override
    public void onWbShareFail() {
        ShareReporter.getInstance().notifyResult("failed");
        finish();
    }
}
