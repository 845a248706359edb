/*
 * Static helpers with no state of their own. The image helpers chain as follows: a picked Uri
 * becomes a file path (getPathFromDocumentUri, or getPathFromUri for file and media Uris). A
 * stream can be copied to a cache path from obtainImageSavePath. A camera file is turned upright
 * in place, then decoded at a reduced sample size. The form helpers convert gender and birthday in
 * both directions between server values and page text. The account helpers ask PassportManager
 * about the login state.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.LogBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the profile pages: the avatar temp files (in the app's cache, which the file provider
 * shares), image decoding, and the gender and birthday forms the pages show and the server takes.
 * Gender codes are "1" man and "0" woman; a birthday goes to the server as the timestamp in
 * milliseconds of its "yyyy-MM-dd" date.
 */
public class EditInfoUtils {
    private static final String TAG = "EditInfoUtils";
    /**
     * Side length in pixels that sampling aims at: the decoded image keeps both sides at least
     * this large when the file allows it.
     */
    private static final int AVATAR_SIZE = 720;

    /**
     * The same fileName always gives the same path, so clearTempFiles removes what was written
     * there. The external cache is preferred; the internal cache is used when getExternalCacheDir
     * returns null.
     */
    public static String obtainImageSavePath(Context context, String fileName) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    public static void clearTempFiles(Context context, String fileName) {
        File file = new File(obtainImageSavePath(context, fileName));
        if (file.exists()) {
            // The result of delete is ignored; a file that cannot be deleted stays.
            file.delete();
        }
    }

    /**
     * True when the file the Uri names exists and is not empty.
     */
    public static boolean isFileValid(Uri uri) {
        // The Uri's path is read as a file path, so this only holds for Uris whose path names a
        // real file.
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        return file.exists() && file.length() > 0;
    }

    public static void writeStreamToFile(String path, InputStream inputStream) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LogBuffer.log(TAG, "writeStreamToFile: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes the image at the path, sampled down to about the avatar size.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again keeps both sides at least AVATAR_SIZE. For a
        // 4000x3000 image, 2000x1500 and 1000x750 pass but 500x375 does not, so the sample is 4.
        // An unreadable file reports negative sizes, the loop never runs, and the decode below
        // returns null.
        while (options.outWidth / (sample * 2) >= AVATAR_SIZE && options.outHeight / (sample * 2) >= AVATAR_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Turns a camera picture upright in place, as its EXIF orientation says.
     */
    public static void resetPictureOrientation(String path) {
        try {
            // A missing orientation tag reads as normal, and the file is left as it is.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // Normal, flipped and transposed orientations return here without touching the
                // file.
                default:
                    return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The rotated image overwrites the file as JPEG at quality 100. Bitmap.compress writes
            // no EXIF, so the old orientation tag is not applied a second time.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(path);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogBuffer.log(TAG, "resetPictureOrientation: " + e.getMessage());
        }
    }

    /**
     * The file path of a document picked through the system picker, or null.
     */
    public static String getPathFromDocumentUri(Context context, Uri uri) {
        // Any Uri that is not a document Uri gives null.
        if (uri == null || !DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        }
        String docId = DocumentsContract.getDocumentId(uri);
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // An external storage id such as "primary:DCIM/a.jpg" becomes the external storage
            // directory plus "/DCIM/a.jpg"; ids of other volumes give null.
            String[] split = docId.split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id is split at ":" and its second part is looked up as an _id in
            // the images table, whatever its first part.
            String[] split = docId.split(":");
            if (split.length > 1) {
                return queryData(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        }
        return null;
    }

    /**
     * The file path of a file or media Uri, or null.
     */
    public static String getPathFromUri(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path; every other scheme is resolved through the DATA
        // column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(resolver, uri, null, null);
    }

    private static String queryData(ContentResolver resolver, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Only the first row is read.
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            LogBuffer.log(TAG, "queryData: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Page text to server code; any other text, or null, gives "".
     */
    public static String genderTextToCode(String text) {
        if ("男".equals(text)) {
            return "1";
        } else if ("女".equals(text)) {
            return "0";
        }
        return "";
    }

    /**
     * Server code to page text; any other code, or null, gives "".
     */
    public static String genderCodeToText(String code) {
        if ("1".equals(code)) {
            return "男";
        } else if ("0".equals(code)) {
            return "女";
        }
        return "";
    }

    /**
     * The timestamp of a "yyyy-MM-dd" date (the day may be one digit), or 0 when it does not parse.
     */
    public static long convertDateToTimestamp(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0L;
        }
        try {
            // Parsed in the device time zone, so "1990-01-05" gives midnight of that day there.
            // Text that does not parse gives 0, the same as empty input.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * The "yyyy-MM-dd" date of a birthday timestamp, or "" when there is none.
     */
    public static String birthTimeToDateString(String birthTime) {
        if (TextUtils.isEmpty(birthTime)) {
            return "";
        }
        try {
            // The string must be a decimal count of milliseconds. Formatting uses the device time
            // zone too, so a value from convertDateToTimestamp gives back its own date.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(birthTime)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Whitespace-only text counts as blank.
     */
    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isLoginStateValid() {
        return PassportManager.isLogin();
    }

    /**
     * Whether the profile pages may open: a signed-in user and a host that supports editing.
     */
    public static boolean isAvailable() {
        return isLoginStateValid() && PassportManager.getUiConfig().isEditInfoSupported();
    }
}
