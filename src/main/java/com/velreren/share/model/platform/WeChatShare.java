/*
 * Sends share content to WeChat chats or the timeline through the WeChat open SDK, for the share
 * types video, webpage, text, image and gif. checkParams runs first and rewrites the ShareParams
 * in place (platform-specific titles, trimmed lengths, tagged URL), so the send path later reads
 * the already-adjusted fields. doShare then calls showShareDialog, which publishes the params to
 * ShareHelper and calls sendShare. sendShare sets up the SDK client in wxApi, checks that WeChat
 * is installed and recent enough, then builds a per-type request; each failure path dismisses the
 * listener and reports "failed" to ShareReporter.
 */
package com.velreren.share.model.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.velreren.share.ShareResource;
import com.velreren.share.config.ShareConstants;
import com.velreren.share.config.WeiboConfig;
import com.velreren.share.debug.DebugLog;
import com.velreren.share.log.ShareLog;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.image.ImageLoadListener;
import com.velreren.share.image.ImageLoaderUtils;
import com.velreren.share.model.ShareReporter;
import com.velreren.share.utils.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.velreren.share.bean.ShareParams;

/**
 * The wxApi field is created afresh by each sendShare call, so every method that uses it relies on
 * sendShare having run initWxApi first.
 */
public class WeChatShare extends SharePlatform {

    public static final String TAG = "ShareWeiXin---> ";

    private static final double BITMAP_SINGLE_MAX_LENGTH = 10*1024;
    private static final double BITMAP_MAX_LENTH = 32.0;//参照官方，微信thumbData大小不能超过32kb

    /**
     * sendShare rejects any client whose reported SDK API level is below this constant.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI wxApi;
    private Context appContext;

    @Override
    protected void doShare(Context context, ShareParams shareBean) {
        appContext = context;
        showShareDialog(context, shareBean);
    }

    @Override
    protected boolean checkParams(Context context, ShareParams shareBean) {
        // Any share type not listed below leaves this false, so unknown types never pass
        // validation.
        boolean isValid = false;
        switch (shareBean.getShareType()) {
            case "video":
            case "webpage":
                isValid = shareWebpageOrVideo(context, shareBean);
                break;
            case "text":
                // Text shares always pass; only the title is normalised here, since sendText sends
                // the title as the text body.
                isValid = setTitleFromPlatform(context, shareBean);
                break;
            case "image":
                // Image and gif shares need a local file at getImgUrl(); a network URL fails this
                // existence check.
                isValid = isImageValid(shareBean.getImgUrl());
                break;
            case "gif":
                isValid = isImageValid(shareBean.getImgUrl());
                break;
        }


        return isValid;
    }

    private boolean setTitleFromPlatform(Context context, ShareParams shareBean) {
        shareBean.setTitle(resolveTitle(context, shareBean));
        return true;
    }

    /**
     * A platform-specific title replaces the generic one only when it is non-empty, so a blank
     * WeChat title falls back to getTitle(). Example: a 600-character title is cut to its first
     * 512 characters.
     */
    private String resolveTitle(Context context, ShareParams shareBean) {
        String title = shareBean.getTitle();
        if ("wechat".equals(shareBean.getPlatfrom())
                && !TextUtils.isEmpty(shareBean.getWeChatTitle())) {//weChat
            title = shareBean.getWeChatTitle();
        } else if ("wechat_pyq".equals(shareBean.getPlatfrom())
                && !TextUtils.isEmpty(shareBean.getWeChatPYQTitle())) {
            title = shareBean.getWeChatPYQTitle();
        }
        if (!TextUtils.isEmpty(title) && title.length() > 512) {
            title = title.substring(0, 512);
        }

        // An empty or null result becomes a single space, so the text object never carries an
        // empty string.
        if (TextUtils.isEmpty(title)) {
            title = " ";//title not null
        }
        return title;
    }

    private boolean isImageValid(String imagePath) {
        return ShareUtils.isFileExists(imagePath);
    }

    private boolean shareWebpageOrVideo(Context context, ShareParams shareBean) {
        boolean isValid = false;

        //judge the params is webpage
        if (!TextUtils.isEmpty(shareBean.getUrl())
                && ShareUtils.isEmptyOrNetworkUrl(shareBean.getImgUrl())) {
            shareBean.setUrl(buildUrl(shareBean));
            shareBean.setTitle(resolveWebpageTitle(context, shareBean));
            shareBean.setDescription(resolveDescription(context, shareBean));

            isValid = true;
        }
        return isValid;
    }

    /**
     * Platforms other than the two WeChat ones leave the URL unchanged; the appended tag marks a
     * chat share apart from a timeline share.
     */
    private String buildUrl(ShareParams shareBean) {
        String url = shareBean.getUrl();
        switch (shareBean.getPlatfrom()) {
            case "wechat":
                url = ShareUtils.appendUrlParam(url, "&social_platform=wechat_friend");
                break;
            case "wechat_pyq":
                url = ShareUtils.appendUrlParam(url, "&social_platform=wechat_circle");
        }
        return url;
    }

    private String resolveWebpageTitle(Context context, ShareParams bean) {
        String title = bean.getTitle();
        if ("wechat".equals(bean.getPlatfrom())) {
            //weChat
            if (!TextUtils.isEmpty(bean.getWeChatTitle())) {
                title = bean.getWeChatTitle();
            }
        } else if ("wechat_pyq".equals(bean.getPlatfrom())) {
            if (!TextUtils.isEmpty(bean.getWeChatPYQTitle())) {
                title = bean.getWeChatPYQTitle();
            }
        }

        // Titles here are capped at 40 characters, much shorter than the 512 used for text shares.
        // Example: a 55-character title keeps its first 40 characters.
        if (TextUtils.isEmpty(title)) {//title not null
            title = " ";
        } else if (title.length() > 40) {
            title = title.substring(0, 40);
        }
        return title;
    }

    private String resolveDescription(Context context, ShareParams shareBean) {
        String des = shareBean.getDescription();
        // Unlike the title, the description has an override only for "wechat"; timeline shares
        // always use getDescription().
        if ("wechat".equals(shareBean.getPlatfrom())) {
            if (!TextUtils.isEmpty(shareBean.getWeChatDes())) {
                des = shareBean.getWeChatDes();
            }
        }
        if (TextUtils.isEmpty(des)) {
            des = " ";
        } else if (des.length() > 40) {
            des = des.substring(0, 40);
        }
        return des;
    }

    private void showShareDialog(Context context, ShareParams bean) {
        // Publishes the active params through a static field before sending; ShareHelper.finishShare
        // runs when the listener fires.
        ShareHelper.currentShareParams =  bean;
        sendShare(context, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener ignores the dialog argument, which matters because notifyDismiss
                // always passes null.
                ShareHelper.finishShare(context);
            }
        }, bean);
    }

    /**
     * 微信SDK初始化
     *
     * @param context
     */
    private void initWxApi(Context context) {
        // The SDK client is created and registered with the same id from WeiboConfig, and
        // checkVerify is turned off by the false flag.
        wxApi = WXAPIFactory.createWXAPI(context, WeiboConfig.sinaAppSecret, false);
        wxApi.registerApp(WeiboConfig.sinaAppSecret);
    }

    /**
     * 各种方法的入口，调用该方法分享数据给微信.
     *
     * @param listener
     * @param bean
     */
    public void sendShare(Context context, DialogInterface.OnDismissListener listener, ShareParams bean) {
        // Without a context no SDK client can be created, so the share ends at once as a failure.
        if (context == null) {
            notifyDismiss(listener);
            ShareReporter.getInstance().notifyResult("failed");
            return;
        }
        initWxApi(context);
        if (!isWxInstalled(context)) {
            ShareLog.show(context.getString(ShareResource.Strings.weixin_dialog_msg_no_weixin_app));
            notifyDismiss(listener);
            ShareReporter.getInstance().notifyResult("failed");
            return;
        }

        if (!isApiSupported(context)) {
            ShareLog.show(context.getString(ShareResource.Strings.weixin_dialog_msg_weixin_not_support));
            notifyDismiss(listener);
            ShareReporter.getInstance().notifyResult("failed");
            return;
        }

        // The reporter gets the params only after all three checks pass, so early failures report
        // without them.
        ShareReporter.getInstance().setShareParams(bean);
        switch (bean.getShareType()) {
            case "video":
                shareVideo(context, bean);
                break;
            case "webpage":
                shareWebpage(context, bean);
                break;
            case "text":
                sendText(context, bean.getTitle(), "wechat_pyq".equals(bean.getPlatfrom()));
                break;
            case "image":
                sendImage(context, bean);
                break;
            case "gif":
                sendGif(context, bean);
                break;
        }

        // Runs once the dispatch call returns, also when the share type matched no case and
        // nothing was sent.
        notifyDismiss(listener);
    }

    private void notifyDismiss(DialogInterface.OnDismissListener listener) {
        if (listener != null) {
            listener.onDismiss(null);
        }
    }

    /**
     * 分享图片至微信
     *
     * @param context
     * @param shareBean
     */
    private void sendImage(Context context, ShareParams shareBean) {
        // The local file path goes to the SDK as-is; only the thumbnail is built here.
        String filePath = shareBean.getImgUrl();
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = filePath;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        PathThumbCallable callable = new PathThumbCallable(filePath);
        FutureTask<byte[]> task = new FutureTask<>(callable);
        // get() blocks this thread until the thumbnail is ready, so the executor adds no
        // concurrency; shutdown() only lets its thread end once the task completes.
        executor.submit(task);
        executor.shutdown();
        try {
            msg.thumbData = task.get();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, including an exception thrown inside the callable, the thumbnail
            // falls back to the default logo compressed to the same cap.
            msg.thumbData = ShareUtils.compressBitmapToSize(context, ShareConstants.defaultLogo, null, BITMAP_MAX_LENTH, true);
        }

        DebugLog.log(TAG, "thumbData size is (max is 32768):" + msg.thumbData.length);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = msg;
        // Only "wechat" goes to a chat; any other platform value, not just "wechat_pyq", goes to
        // the timeline.
        req.scene = "wechat".equals(shareBean.getPlatfrom()) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        sendRequest(context, req, "image");
    }

    /**
     * 分享gif图至微信
     *
     * @param context
     * @param shareBean
     */
    private void sendGif(Context context, ShareParams shareBean) {
        // GIF shares read the file path from getImgUrl(), the same field checkParams validates
        // for this type.
        String filePath = shareBean.getImgUrl();
        WXEmojiObject imgObj = new WXEmojiObject();
        imgObj.emojiPath = filePath;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The GIF is decoded at reduced size near 150×150 and compressed on the calling thread,
        // with the default logo also passed to the compressor.
        Bitmap bmp = ShareUtils.decodeSampledBitmap(filePath, 150, 150);
        msg.thumbData = ShareUtils.compressBitmapToSize(context, ShareConstants.defaultLogo, bmp, BITMAP_MAX_LENTH, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction prefix here is "Gif", while sendGif's type label for logging is "gif".
        req.transaction = createTransaction("Gif");
        req.message = msg;
        req.scene = "wechat".equals(shareBean.getPlatfrom()) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        sendRequest(context, req, "gif");
    }

    /**
     * 分享文字至微信
     *
     * @param context
     * @param text
     * @param isTimelineCb
     */
    private void sendText(Context context, String text, boolean isTimelineCb) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Text requests use a bare timestamp as the transaction id, without the type prefix
        // createTransaction adds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The scene test is the reverse of the other senders: only "wechat_pyq" goes to the
        // timeline, so an unrecognised platform sends text to a chat.
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        Bundle data = new Bundle();
        req.toBundle(data);
        sendRequest(context, req, "text");
    }

    private boolean isWxInstalled(Context context) {
        if (context == null) {
            return false;
        }

        boolean isSuccess = false;
        try {
            // Any SDK exception is treated as not installed, which sends sendShare down its
            // failure path.
            isSuccess = wxApi.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    private boolean isApiSupported(Context context) {
        if (context == null) {
            return false;
        }

        boolean isSupported = false;
        try {
            // A thrown exception leaves isSupported false, the same result as a version below the
            // constant.
            int versionBuild = wxApi.getWXAppSupportAPI();
            if (versionBuild >= TIMELINE_SUPPORTED_VERSION) {
                isSupported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSupported;
    }

    /**
     * onShareImagePrepared
     *
     * @param msg
     * @param tempbitmap
     * @param bean
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ResourceType")
    private void onImagePrepared(WXMediaMessage msg, Bitmap tempbitmap, Context context, ShareParams bean, String tranType) {
        // Returns without sending and without reporting a result, so a null bitmap here ends the
        // share silently.
        if (msg == null || tempbitmap == null || context == null || bean == null) {
            DebugLog.log(TAG, "Param are not correct in onShareImagePrepared.");
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        BitmapThumbCallable callable = new BitmapThumbCallable(tempbitmap);
        FutureTask<byte[]> task = new FutureTask<>(callable);
        executor.submit(task);
        executor.shutdown();
        try {
            // Blocks until the callable scales the bitmap within 150×150 and compresses it under
            // the size cap; on failure the same bitmap is compressed again together with the
            // default logo.
            msg.thumbData = task.get();
        } catch (Exception e) {
            e.printStackTrace();
            msg.thumbData = ShareUtils.compressBitmapToSize(context, ShareConstants.defaultLogo, tempbitmap, BITMAP_MAX_LENTH, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction(tranType);
        req.message = msg;
        req.scene = "wechat".equals(bean.getPlatfrom()) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        Bundle data = new Bundle();
        req.toBundle(data);
        sendRequest(context, req, tranType);
    }

    /**
     * @param context
     * @param req
     */
    private void sendRequest(Context context, SendMessageToWX.Req req, String type) {
        // A true result only means the SDK accepted the request for delivery; this method reports
        // nothing on success.
        if (wxApi.sendReq(req)) {
            DebugLog.log(TAG, "send to weixin successful : " + type);
        } else {
            DebugLog.log(TAG, "send to weixin failed " + type);
            ShareReporter.getInstance().notifyResult("failed");
            // Failure is shown to the user as a message as well as reported to ShareReporter.
            ShareLog.show(context.getResources().getString(ShareResource.Strings.sns_share_fail));
        }
    }

    /**
     * 创建一个唯一标识一个请求
     *
     * @param type 请求类型
     * @return
     */
    public static String createTransaction(String type) {
        // Example: type "img" at millisecond 12345 gives "img12345"; two calls with the same type
        // in the same millisecond give the same id.
        return type == null ? String.valueOf(System.currentTimeMillis())
                : (type + System.currentTimeMillis());
    }

    /**
     * 分享网页至微信
     *
     * @param context
     * @param bean
     */
    public void shareWebpage(Context context, ShareParams bean) {
        // Returns without sending or reporting when the context is null; sendShare has already
        // rejected that case.
        if (context == null) {
            return;
        }
        // 初始化一个WXWebpageObject对象，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        // The URL is the one buildUrl tagged during checkParams.
        webpage.webpageUrl = bean.getUrl();
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = bean.getTitle();
        msg.description = bean.getDescription();
        // The request is sent only after the thumbnail image is ready, through shareWithImage and
        // onImagePrepared.
        shareWithImage(context, msg, bean, "webpage");
    }

    /**
     * 分享视频
     *
     * @param context
     * @param bean
     */
    public void shareVideo(Context context, ShareParams bean) {
        if (context == null) {
            return;
        }
        // 初始化一个WXVideoObject对象，填写url
        WXVideoObject video = new WXVideoObject();
        // The video link is sent as the video object's URL, with the same title and description
        // rules as webpages.
        video.videoUrl = bean.getUrl();
        // 用WXVideoObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = bean.getTitle();
        msg.description = bean.getDescription();

        shareWithImage(context, msg, bean, "video");
    }

    private void shareWithImage(final Context context, final WXMediaMessage msg, final ShareParams bean, final String sendType) {
        final String bitmapurl = bean.getImgUrl();

        // A non-empty image URL is loaded through ImageLoaderUtils; both the load-failure path and
        // an empty URL fall back to the default logo drawable, so onImagePrepared always gets some
        // bitmap.
        if (!TextUtils.isEmpty(bitmapurl)) {

            ImageLoaderUtils.loadImage(context, bitmapurl, new ImageLoadListener() {
                @Override
                public void onLoadSuccess(String imgUrl, Bitmap bitmap) {
                    onImagePrepared(msg, bitmap, context, bean, sendType);
                }

                @Override
                public void onLoadFailed(String errMsg) {
                    onImagePrepared(msg, ShareUtils.drawableToBitmap(context.getResources()
                            .getDrawable(ShareConstants.defaultLogo)), context, bean, sendType);
                }


            });
        } else {  // 默认logo
            onImagePrepared(msg, ShareUtils.drawableToBitmap(context.getResources()
                    .getDrawable(ShareConstants.defaultLogo)), context, bean, sendType);
        }
    }

    /**
     * Wraps bitmap scaling and compression as a Callable so onImagePrepared can run it as a
     * FutureTask and catch its failure.
     */
    private static class BitmapThumbCallable implements Callable<byte[]> {
        private Bitmap bitmap;

        @Override
        public byte[] call() throws Exception {
            return compressBitmap();
        }

        public BitmapThumbCallable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public byte[] compressBitmap() throws Exception{
            // Scales within 150×150 and compresses under the BITMAP_MAX_LENTH cap.
            return ShareUtils.scaleAndCompressBitmap(bitmap, 150, 150, BITMAP_MAX_LENTH);
        }
    }

    /**
     * Same as BitmapThumbCallable but starts from an image file path, used by sendImage.
     */
    private static class PathThumbCallable implements Callable<byte[]> {
        private String path;

        @Override
        public byte[] call() throws Exception {
            return compressFile();
        }

        public PathThumbCallable(String path) {
            this.path = path;
        }

        public byte[] compressFile() throws Exception{
            // Reads the file at path and reduces it to a thumbnail within 150×150 under the same
            // size cap.
            return ShareUtils.compressImageFile(path, 150, 150, BITMAP_MAX_LENTH);
        }
    }


}
