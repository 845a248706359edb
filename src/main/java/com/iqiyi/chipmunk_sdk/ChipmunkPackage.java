/*
 * Mutable description of an installed package, either the host app or a plugin, whose update is
 * being checked. UpdateChecker fills it from PackageManager data, and toJson renders part of it as
 * a JSON string.
 */
package com.iqiyi.chipmunk_sdk;

import android.content.pm.Signature;

import org.json.JSONObject;

public class ChipmunkPackage {
    /**
     * Values for type: 1 marks the host app and 2 a plugin. UpdateChecker.checkUpdate looks up
     * host app data only for packages that are not type 1.
     */
    public static final int PACKAGE_TYPE_APP = 1;
    public static final int PACKAGE_TYPE_PLUGIN = 2;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int type;
    private String packageName;
    /**
     * Defaults to 0 until a version code is set.
     */
    private int versionCode = 0;
    private String versionName;
    private String checksum;
    private String updateUrl;
    private String location;
    private Signature[] signatures;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String name) {
        this.packageName = name;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setSignatures(Signature[] pkgSignatures) {
        this.signatures = pkgSignatures;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateInfoURL){
        this.updateUrl = updateInfoURL;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    /**
     * Only the package name, type and version code are always put; versionName and checksum are
     * added only when non-null. Signatures, update URL and location never appear in the output.
     */
    public String toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", packageName);
            json.put("type", type);
            json.put("versionCode", versionCode);
            if (versionName != null) {
                json.put("versionName", versionName);
            }
            if(checksum != null){
                json.put("checksum", checksum);
            }

        }catch (Exception e){
            // On a JSON error the stack trace is printed and the keys added so far are still
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
