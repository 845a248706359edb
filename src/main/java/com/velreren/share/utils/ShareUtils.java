/*
 * Helpers for preparing share content. They check whether two sharing apps are installed, turn
 * bitmaps into byte arrays under a size limit, and validate and extend share URLs. The image path
 * runs from decodeSampledBitmap or scaleBitmap into compressJpegToSize or bitmapToPngBytes. The
 * URL path goes through appendUrlParam, which keeps any fragment after the added query. All
 * methods are static and keep no state.
 */
package com.velreren.share.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.text.TextUtils;

import com.velreren.share.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareUtils {

    public static final String TAG = "ShareUtils--->";

    /**
     * The app counts only if its version name compares at or above 4.1. A missing package gives
     * false.
     */
    public static boolean isQqSupported(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo("com.tencent.mobileqq", 0);
            return compareVersion(info.versionName, "4.1") >= 0;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares dot-separated versions piece by piece as integers and returns -1, 0 or 1. A null
     * value sorts below any non-null one. For example, 4.0.9 against 4.1 stops at index 1, where 0
     * < 1, so the result is -1.
     */
    private static int compareVersion(String v1, String v2) {
        if (v1 == null && v2 == null) {
            return 0;
        }
        if (v1 == null && v2 != null) {
            return -1;
        }
        if (v1 != null && v2 == null) {
            return 1;
        }
        String[] version1 = v1.split("\\.");
        String[] version2 = v2.split("\\.");
        int iRtn;
        try {
            for (iRtn = 0; iRtn < version1.length && iRtn < version2.length; iRtn++) {
                int ver1 = Integer.parseInt(version1[iRtn]);
                int ver2 = Integer.parseInt(version2[iRtn]);
                if (ver1 < ver2) {
                    return -1;
                }
                if (ver1 > ver2) {
                    return 1;
                }
            }
            // When every shared piece is equal, the longer version wins. For example, 4.1.0
            // against 4.1 gives 1.
            return version1.length > iRtn ? 1 : version2.length > iRtn ? -1 : 0;
        } catch (NumberFormatException ex) {
            // A non-numeric piece switches to plain string order. That can return any signed int,
            // so callers should test only the sign.
            return v1.compareTo(v2);
        }
    }

    /**
     * Only the presence of the package matters here. The requested signatures are not inspected.
     */
    public static boolean isWeiboInstalled(Context context) {
        boolean hasInstalled = false;
        PackageManager pManager = context.getPackageManager();
        try {
            PackageInfo pInfo = pManager.getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES);
            if (pInfo != null) {
                hasInstalled = true;
            }
        } catch (NameNotFoundException e) {
            hasInstalled = false;
        }
        return hasInstalled;
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, fills only outWidth and
     * outHeight. The second pass decodes the pixels, subsampled by the computed factor.
     */
    public static Bitmap decodeSampledBitmap(String imgPath, float reqWidth, float reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(imgPath, options);
        
        return bmp;
    }

    /**
     * Takes the smaller of the rounded height and width ratios. For example, a 4000x3000 image
     * with 1000x1000 requested gives ratios 3 and 4, so the sample size is 3. A ratio that rounds
     * to 0 is treated as 1 by the decoder.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round(height / reqHeight);
            final int halfWidth = Math.round(width / reqWidth);
            int minScale = halfHeight < halfWidth ? halfHeight : halfWidth;

            inSampleSize = minScale;
        }
        return inSampleSize;
    }
    
    /**
     * Encodes to PNG and measures the size in whole kilobytes, rounded down by integer division.
     * If that size exceeds maxSize, both sides are divided by ceil(size / maxSize) and the bitmap
     * is encoded once more, with no second check. For example, 300 KB with a maxSize of 100 gives
     * a divisor of 3, so 900x600 becomes 300x200.
     */
    public static byte[] compressBitmapToSize(Context context, int bmpResId, Bitmap bitmap, double maxSize, boolean autoRecycle) {
        byte[] bytes = bitmapToPngBytes(context, bmpResId, bitmap, false);
        byte[] temp = bytes;
        double result = Math.ceil(temp.length / 1024);
        if (result <= maxSize) {
            if (autoRecycle) {
                bitmap.recycle();
            }
        } else {
            double dediv = Math.ceil(result / maxSize);
            double newW = bitmap.getWidth() / dediv;
            double newH = bitmap.getHeight() / dediv;
            Bitmap resizedBmp = scaleBitmap(bitmap, newW, newH);
            // In this branch autoRecycle applies to the scaled copy, not to the bitmap passed in.
            temp = bitmapToPngBytes(context, bmpResId, resizedBmp, autoRecycle);
        }
        return temp;
    }
    
    

    /**
     * Scales to exactly ww by hh, ignoring the aspect ratio, then JPEG-compresses toward hbb
     * kilobytes.
     */
    public static byte[] scaleAndCompressBitmap(Bitmap image, double ww, double hh, double hbb) {
        Bitmap bmp = scaleBitmap(image, ww, hh);
        byte[] bytes = compressJpegToSize(bmp, hbb);
        return bytes;
    }
    
    public static byte[] compressImageFile(String filePath, float ww, float hh, double hbb) {
        Bitmap bmp = decodeSampledBitmap(filePath, ww, hh);
        return compressJpegToSize(bmp, hbb);
    }
    
    /**
     * Re-encodes at quality 90, 80 and so on down to 0 while the output is larger than hbb KB, so
     * there are at most ten retries. If even quality 0 is too large, that last encoding is
     * returned.
     */
    private static byte[] compressJpegToSize(Bitmap image, double hbb) {
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();   
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中   
        int options = 90;     
        while (baos.toByteArray().length / 1024 > hbb && options >= 0) { // 循环判断压缩后图片是否大于hbb kb,大于继续压缩，质量不能小于0           
            baos.reset(); // 重置baos即清空baos              
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中         
            options -= 10;// 每次都减少10        
        }
        
        byte[] result = baos.toByteArray();
        return result;
    }

    /**
     * Only BitmapDrawable is accepted. Any other Drawable subclass fails at the cast.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (null == drawable) {
            return null;
        }
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    /**
     * Returns null for a null bitmap. With autoRecycle the bitmap is recycled after encoding, so
     * the caller must not use it afterwards.
     */
    public static byte[] bitmapToPngBytes(Context context, @IdRes int bmpResId, Bitmap bmp, boolean autoRecycle) {
        if (bmp == null) {
            return null ;
        }
        final ByteArrayOutputStream output;
        output = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (Exception e) {
            bmp = BitmapFactory.decodeResource(context.getResources(), bmpResId);
        }
        if (autoRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * The x and y factors are set independently, so the output can be stretched. For example,
     * 200x100 scaled to 100x100 uses factors 0.5 and 1.0.
     */
    public static Bitmap scaleBitmap(Bitmap bgimage, double newWidth, double newHeight) {
        if (bgimage == null) {
            return null;
        }
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height,
                matrix, true);
        return bitmap;
    }

    public static boolean isFileExists(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            DebugLog.log(TAG, "filepath is empty");
            return false;
        }
        File file = new File(filepath);
        if (!file.exists()) {
            DebugLog.log(TAG, "file is not exists");
            return false;
        }
        return true;
    }

    public static String appendUrlParam(String url, String paramString) {
        if (TextUtils.isEmpty(url)|| !url.startsWith("http")) {
            return url;
        }
        String result = null;
        if (url.contains("#")) {
            int index = url.lastIndexOf('#');
            String beforeAnchor = url.substring(0, index);
            String afterAnchor = url.substring(index);
            result = appendQueryParam(beforeAnchor, paramString) + afterAnchor;
        } else {
            result = appendQueryParam(url, paramString);
        }
        return result;
    }

    /**
     * Avoids a doubled separator when the URL already ends in '?' or '&'. The callers' params
     * start with '&', which this join adds itself.
     */
    private static String appendQueryParam(String url, String paramString) {
        if (paramString.startsWith("&")) {
            paramString = paramString.substring(1);
        }
        if (url.contains("?")) {
            if (url.endsWith("?") || url.endsWith("&")) {
                return url+paramString;
            } else {
                return url+"&"+paramString;
            }
        } else {
            return url+ "?" + paramString;
        }
    }

    /**
     * Unlike isNetworkUrl, an empty value passes here. The prefix test is on http, so https also
     * matches.
     */
    public static boolean isEmptyOrNetworkUrl(String bitmapUrl) {
        if (TextUtils.isEmpty(bitmapUrl)) {
            return true;
        }
        if (bitmapUrl.trim().startsWith("http")) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean isNetworkUrl(String bitmapUrl) {
        if (TextUtils.isEmpty(bitmapUrl)) {
            return false;
        }
        if (bitmapUrl.trim().startsWith("http")) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean checkUrlAndImage(String url, String bitmapUrl) {
        if (!isNetworkUrl(url)) {
            DebugLog.log(TAG, "url is empty or url is not a network address");
            return false;
        } 
        
        // The share URL must be a network address, while an empty image URL is accepted.
        if (!isEmptyOrNetworkUrl(bitmapUrl)) {
            DebugLog.log(TAG, "bitmapUrl is not avaliable, must be a network address");
            return false;
        } 
        
        return true;
    }
}
