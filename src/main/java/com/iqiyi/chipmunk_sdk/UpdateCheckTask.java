/*
 * Runs one update check for a package off the main thread. In doInBackground, requestUpdate builds
 * a JSON body from device info, package info, optional host app info, extra key-value pairs and
 * tags, and posts it to the package's update URL. An HTTP failure is kept in the exception field
 * instead of being thrown. parseResult then runs on the main thread through onPostExecute and
 * reports that failure, an error code, or success with updateInfo set to the ResultCallback.
 */
package com.iqiyi.chipmunk_sdk;

import android.os.AsyncTask;
import android.util.AndroidRuntimeException;

import com.iqiyi.falcon_download.DownloadInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask<Void, Void, String>{
    String[] tags;
    ResultCallback resultReceiver;
    ChipmunkPackage packageInfo;
    ChipmunkPackage hostPackageInfo;
    DeviceInfo systemInfo;
    DownloadInfo downloadInfo;
    UpdateCallback client;
    /**
     * Set only when parseResult accepts a response, so it stays null after any error.
     */
    private UpdateInfo updateInfo;
    HashMap<String, String> extraInfo = null;
    HttpUtils.HttpException exception = null;

    public UpdateCheckTask(ChipmunkPackage packageInfo,
                           ChipmunkPackage hostPackageInfo,
                           DeviceInfo systemInfo,
                           HashMap<String, String> extraInfo,
                           String[] tags,
                           ResultCallback callback) {
        this.packageInfo = packageInfo;
        this.hostPackageInfo = hostPackageInfo;
        this.extraInfo = extraInfo;
        this.systemInfo = systemInfo;
        this.tags = tags;
        this.resultReceiver = callback;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setClient(UpdateCallback client) {
        this.client = client;
    }

    public UpdateCallback getClient() {
        return client;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public ChipmunkPackage getPackageInfo() {
        return packageInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    interface ResultCallback {
        void onSuccess(UpdateCheckTask task);
        void onError(UpdateCheckTask task, int code, String message);
    };

    @Override
    protected void onPreExecute() {
        exception = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestUpdate(params);
    }

    protected void parseResult(String ret) {
        if (exception != null) {
            resultReceiver.onError(this, exception.getErrorCode(), exception.getErrorMessage());
            return;
        }

        // Stays at -65537 when UpdateInfo cannot be built from the response; -65538 marks a
        // package name mismatch and 1 means no newer version.
        int errCode = -65537;
        try {
            UpdateInfo updateInfo = new UpdateInfo(ret);
            // A nonzero server code is passed through as the error code.
            if (updateInfo.getCode() != 0) {
                errCode = updateInfo.getCode();
                throw new AndroidRuntimeException(updateInfo.getMessage());
            }

            if (!packageInfo.getPackageName().equals(updateInfo.getPackageName())) {
                errCode = -65538;
                throw new AndroidRuntimeException("Not same package");
            }

            // Example: installed version 40 with an offered version of 40 or lower gives code 1;
            // only an offered 41 or higher succeeds.
            if (packageInfo.getVersionCode() >= updateInfo.getVersionCode()) {
                errCode = 1;
                throw new AndroidRuntimeException("Current is the latest version");
            }

            this.updateInfo = updateInfo;
            // errCode is set to 0 before onSuccess, so an exception thrown inside that callback is
            // caught and swallowed rather than reported as a second, error result.
            errCode = 0;
            resultReceiver.onSuccess(this);

        } catch (Exception e) {
            if (errCode != 0) {
                resultReceiver.onError(this, errCode, e.toString());
            }
        }
    }

    @Override
    protected void onPostExecute(String ret) {
        parseResult(ret);
    }

    protected String requestUpdate(Void... voids) {
        String ret = null;
        JSONArray ja = new JSONArray();
        if (tags != null && tags.length > 0) {
            for (String tag: tags) {
                ja.put(tag);
            }
        }

        //Assemble extra_info section
        String extraInfoJson = "";
        if (extraInfo != null) {
            JSONObject jsonExtraInfo = new JSONObject();
            // A key that JSONObject rejects is logged and left out of the section.
            for (String key: extraInfo.keySet()) {
                try {
                    jsonExtraInfo.put(key, extraInfo.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The trailing comma and space let the same template work with or without this
            // section: a map {a=b} gives "extra_info": {"a":"b"}, while no extraInfo leaves it
            // empty.
            extraInfoJson = String.format("\"extra_info\": %s, ", jsonExtraInfo.toString());
        }

        //assemble complete request
        try {
            if (hostPackageInfo == null) {
                String fmt = "{\"sys_info\": %s, \"pkg_info\": %s, %s \"tags\": %s }";
                // Values from toJson are inserted as they are, so each must already be valid JSON
                // text for the body to parse.
                String postJson = String.format(fmt, systemInfo.toJson(), packageInfo.toJson(), extraInfoJson, ja.toString());
                ret = HttpUtils.post(packageInfo.getUpdateUrl(), postJson);
            } else {
                String fmt = "{\"sys_info\": %s, \"pkg_info\": %s,\"host_app_info\": %s, %s\"tags\": %s }";
                String postJson = String.format(fmt, systemInfo.toJson(), packageInfo.toJson(), hostPackageInfo.toJson(), extraInfoJson, ja.toString());
                ret = HttpUtils.post(packageInfo.getUpdateUrl(), postJson);
            }
        } catch (HttpUtils.HttpException e) {
            // ret stays null, and parseResult reports this exception's code and message instead.
            exception = e;
        }
        return ret;
    }
}
