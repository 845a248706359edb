/*
 * Parses the update server's JSON reply into read-only fields. When "code" is non-zero, only "msg"
 * is kept. When it is 0, package fields are read from "pkgInfo", along with an optional top-level
 * "patch" and "type". startDownload uses the patch when present, and otherwise the installer URL,
 * checksum and size.
 */
package com.iqiyi.chipmunk_sdk;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    private int versionCode;
    /**
     * Stays "normal" unless the reply's top-level "type" replaces it; UpdateChecker lets
     * "security" download on any network.
     */
    private String type = "normal";
    private String versionName;
    private String packageName;
    private String releaseNote;
    private String installerUrl;
    private String checksum;
    /**
     * Null after a failed reply; after a successful one it is a list, empty when "signatures" is
     * absent.
     */
    private Collection<String> signatures;
    private int fileSize;
    private int code;
    private String message;


    public static class PatchInfo {
        /**
         * Uses optString and optInt, so a missing key yields "" or 0 instead of an error. The size
         * key is "fileSize", while the URL key is "cdn_url".
         */
        PatchInfo(JSONObject o) throws JSONException {
            cdnUrl = o.optString("cdn_url");
            checksum = o.optString("checksum");
            fileSize = o.optInt("fileSize");
            baseFileChecksum = o.optString("baseFileChecksum");
            baseVersionCode = o.optInt("baseVersionCode");
        }

        public final String cdnUrl;
        public final String checksum;
        public final int fileSize;
        public final String baseFileChecksum;
        public final int baseVersionCode;
    }

    private PatchInfo patch = null;

    public String getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public PatchInfo getPatch() {
        return patch;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChecksum() {
        return checksum;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getInstallerUrl() {
        return installerUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * With the patch cleared, startDownload falls back to the full installer.
     */
    public void clearPatch() {
        patch = null;
    }

    /**
     * Throws JSONException for malformed text, a missing "code", a missing "msg" on failure, or a
     * missing "pkgInfo" on success. Absent optional pkgInfo keys keep 0 or null. For example,
     * {"code":3,"msg":"busy"} sets code 3 and message "busy" and leaves every package field unset.
     */
    public UpdateInfo(String updateString) throws JSONException {
        JSONObject jsonObject = new JSONObject(updateString);
        code = jsonObject.getInt("code");
        if (code != 0) {
            message = jsonObject.getString("msg");
        } else {
            JSONObject jo = jsonObject.getJSONObject("pkgInfo");
            if (jo.has("versionName")) {
                versionName = jo.getString("versionName");
            }
            if (jo.has("versionCode")) {
                versionCode = jo.getInt("versionCode");
            }
            if (jo.has("packageName")) {
                packageName = jo.getString("packageName");
            }
            if (jo.has("installerURL")) {
                installerUrl = jo.getString("installerURL");
            }
            if (jo.has("fileSize")) {
                fileSize = jo.getInt("fileSize");
            }
            if (jo.has("releaseNote")) {
                releaseNote = jo.getString("releaseNote");
            }
            if (jo.has("checksum")) {
                checksum = jo.getString("checksum");
            }
            signatures = new ArrayList<>();
            if (jo.has("signatures")) {
                JSONArray jSins = jo.getJSONArray("signatures");
                for (int i = 0; i < jSins.length(); i++) {
                    // getString throws for a null entry, which aborts the whole parse.
                    signatures.add(jSins.getString(i));
                }
            }
            if (jsonObject.has("patch")) {
                try {
                    // A malformed patch object is ignored and patch stays null, so the update
                    // falls back to the full installer.
                    patch = new PatchInfo(jsonObject.getJSONObject("patch"));
                } catch (Throwable ignored) {
                }
            }
            if(jsonObject.has("type")){
                // Read from the top level of the reply, not from pkgInfo.
                type = jsonObject.getString("type");
            }
        }
    }
}
