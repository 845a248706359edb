/*
 * Downloads the first given URL to a local path on AsyncTask's background thread and forwards
 * integer percentages and the result to a Client. Bytes stream into a ".tmp" sibling that is
 * renamed onto the target at the end, and the result is the target path on success or null on any
 * exception.
 */
package com.iqiyi.falcon.utils;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.velreren.net.ServerOverride;

public class DynamicDownloader extends AsyncTask<String, Integer, String> {

    public DynamicDownloader(String target, Client client) {
        mClient = client;
        mTargetPath = target;
    }

    /**
     * Last published percentage; a new value is published only when it differs from this one.
     */
    int mCurrentProgress = 0;
    Client mClient;
    String mTargetPath;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloading file in background thread
     */
    @Override
    public String doInBackground(String... f_url) {
        int count;
        try {
            {
                // Any existing target file is deleted before the network is touched.
                File f = new File(mTargetPath);
                f.delete();
            }

            URL url = new URL(ServerOverride.apply(f_url[0]));
            URLConnection conection = url.openConnection();
            conection.connect();
            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            mCurrentProgress = 0;
            publishProgress(mCurrentProgress);
            int lenghtOfFile = conection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(),
                    8192);

            // Output stream
            OutputStream output = new FileOutputStream(mTargetPath + ".tmp");

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // Integer division truncates: with 2,048,000 bytes expected and 512,000 read,
                // total*100/length gives 25. The long total keeps total*100 from overflowing on
                // large files.
                if (mCurrentProgress != (int) (total * 100 / lenghtOfFile)) {
                    mCurrentProgress = (int) (total * 100 / lenghtOfFile);
                    // publishing the progress....
                    publishProgress(mCurrentProgress);
                }

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            // The target path receives the data only after the whole stream has been written to
            // the .tmp file.
            File f = new File(mTargetPath + ".tmp");
            File f2 = new File(mTargetPath);
            f.renameTo(f2);
            return mTargetPath;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only through the catch block, so null tells the client the download failed.
        return null;
    }

    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // setting progress percentage
        mClient.onProgressUpdate(progress[0]);
    }

    @Override
    protected void onPostExecute(String file_url) {
        mClient.onPostExecute(file_url);
    }

    /**
     * AsyncTask calls these through onProgressUpdate and onPostExecute on the UI thread.
     */
    public interface Client {

        void onProgressUpdate(Integer progress);

        void onPostExecute(String file_path);
    }

}
