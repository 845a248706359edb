/*
 * Resolves the app's storage folders and reads or writes whole text files on external storage.
 * getCacheDirectory builds on getRootDirectory, which prefers an app folder on mounted external
 * storage and otherwise falls back to the internal cache dir from MyApp; a Cache subfolder is used
 * when it exists or can be made. readFile and writeFile build their paths from the external
 * storage root plus dirName and fileName. They act only when isExternalStorageMounted reports the
 * media as mounted, so the internal fallback never applies to them. I/O errors are printed and
 * swallowed, not thrown.
 */
package com.selnorio.micro.client.h5game.utils;

import android.content.Context;
import android.os.Environment;

import com.selnorio.micro.client.h5game.MyApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

/**
 * 常用IO操作工具
 */
public class FileUtils {

    /**
     * 快捷方式名称的文件名
     */
    public static final String SHORTCUT_FILENAME = "shortcutname";

    /**
     * 程序缓存目录
     *
     * @return 根目录下的Cache目录；无法创建时返回根目录本身
     */
    public static File getCacheDirectory() {

        File rootDir = getRootDirectory();
        File cacheDir = new File(rootDir, "Cache");
        // exists() is checked first because mkdir() returns false for a folder that is already
        // there; only a missing folder that cannot be made sends the cache back to the root
        // itself.
        if (!cacheDir.exists() && !cacheDir.mkdir()) {
            cacheDir = rootDir;
        }
        return cacheDir;
    }

    /**
     * @return 本地缓存根目录
     */
    private static File getRootDirectory() {
        File dir = null;
        if (isExternalStorageMounted()) {
            dir = getExternalAppDirectory();
        }
        // Null here means the media was not mounted, or the external folder could not be made or
        // access was refused; the app's internal cache dir then becomes the root.
        if (dir == null) {
            dir = MyApp.getInstance().getCacheDir();
        }
        return dir;
    }


    /**
     * 获得存储卡上程序目录
     *
     * @return 外部存储根目录下的H5HMicroClient目录，无法创建时返回null
     */
    private static synchronized File getExternalAppDirectory() {
        // The method is synchronized on the class, so concurrent callers do not interleave this
        // exists-then-mkdirs check; mkdirs also creates any missing parent folders.
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "H5HMicroClient");
            if (file.exists()) {
                return file;
            } else {
                return file.mkdirs() ? file : null;
            }
        } catch (SecurityException e) {
            // A SecurityException from storage access is turned into null, which makes
            // getRootDirectory fall back to internal storage.
            return null;
        }
    }

    /**
     * 读取指定目录的指定文件
     *
     * @param mContext 上下文
     * @param dirName  文件目录名
     * @param fileName 文件名
     * @return 文件里存储的内容
     */
    public static String readFile(Context mContext, String dirName, String fileName) {
        // Stays null when the media is unmounted, the file is absent or reading fails, so all
        // three look the same to the caller; an empty file gives an empty string instead.
        String fileContent = null;
        String filePath = null;
        if (isExternalStorageMounted()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            filePath = sdcardDir.getPath() + "/" + dirName + "/" + fileName;

            File file = new File(filePath);
            if (file.exists()) {

                InputStreamReader isr = null;
                StringWriter sw = new StringWriter();
                try {
                    isr = new InputStreamReader(new FileInputStream(file));
                    // Copies in 2048-char chunks until read returns -1; the reader decodes with
                    // the platform default charset.
                    char[] buffer = new char[2048];
                    int len;
                    while (-1 != (len = isr.read(buffer))) {
                        sw.write(buffer, 0, len);
                    }
                    fileContent = sw.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (isr != null) try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileContent;
    }

    /**
     * 创建指定文件并写入指定内容
     *
     * @param mContext  上下文
     * @param dirName   文件目录名
     * @param fileName  要写入的文件名
     * @param writeText 写入内容
     */
    public static void writeFile(Context mContext, String writeText, String dirName, String fileName) {
        if (isExternalStorageMounted()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String path = sdcardDir.getPath() + "/" + dirName + "/";
            File file = new File(path);
            // If the folder still cannot be made, opening the FileWriter below throws an
            // IOException, which is printed, and nothing is written.
            if (!file.exists()) {
                file.mkdirs();
            }
            String fname = path + fileName;
            file = new File(fname);
            BufferedWriter output = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileWriter opened without the append flag truncates, so each call replaces the
                // whole file with writeText; a null writeText throws inside write and lands in the
                // general catch.
                output = new BufferedWriter(new FileWriter(file));
                output.write(writeText);

                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (output != null) try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * SD卡是否可用
     *
     * @return boolean
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so media mounted read-only reports a different state and
        // gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


}
