/*
 * Writes a bitmap to disk as JPEG, and shrinks a bitmap by re-encoding it at falling JPEG quality
 * until the encoded bytes are about 100 KB or less. Both methods encode into an in-memory buffer
 * first. saveBitmap then copies that buffer to a file, and compressToSize decodes it back into a
 * new Bitmap.
 */
package com.velreren.baselib.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velreren.baselib.common.IoUtils;
import com.velreren.baselib.utils.ExceptionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path); //保存图片的名称
        FileOutputStream fos = null;
        // Any existing file at the path is deleted first, although FileOutputStream would also
        // truncate it.
        if (file.exists()) {
            file.delete();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            fos = new FileOutputStream(path);
            // Quality 100 gives the largest JPEG, and the whole encoding is held in memory before
            // the single write.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            ExceptionUtils.printStackTrace(e);
        } finally {
            if (fos != null) {
                IoUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * 对图片进行压缩
     *
     * @param image 输入图片
     * @return 压缩到指定大小的图片
     */
    public static Bitmap compressToSize(Bitmap image) {
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        try {
            // Loops while the encoded size is above 100 KB. The first pass re-encodes at 100
            // because options only drops afterwards. The loop stops after quality 0 even if the
            // image never gets small enough.
            while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            ByteArrayInputStream bs = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(bs, null, null);
        } catch (Exception e) {
            // This runs only when an exception is thrown. The input image is recycled, so the
            // caller must not draw it again, and null is returned.
            image.recycle();
            try {
                baos.close();
            } catch (IOException e1) {
                ExceptionUtils.printStackTrace(e1);
            }
        }
        return bitmap;
    }
}
