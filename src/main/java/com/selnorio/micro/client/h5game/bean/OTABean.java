/*
 * Holds one update offer as plain mutable fields, each with a setter and, except status, a getter.
 * Nothing is checked or derived here, so every value is exactly what the code filling the bean
 * set, and an unset field keeps its default of 0, false or null.
 */
package com.selnorio.micro.client.h5game.bean;

/**
 * The update offer UpdateAppManager reads from the operation server: the version offered, whether
 * and how to update, and what the update dialog and the download check need.
 */
public class OTABean {

    /**
     * Declared in the order NO, SOFT, FORCE, so ordinal() gives 0, 1 and 2; the updateType field
     * stays null until it is set.
     */
    public enum UpdateType {
        NO, SOFT, FORCE
    }

    private int version;
    private boolean update;
    private UpdateType updateType;
    private String status;
    private String title;
    private String content;
    private String url;
    /**
     * ApkVerifier.getFileMd5 yields lower-case hex, which matches this value under String.equals
     * only when it is written the same way.
     */
    private String MD5;
    private String sign;
    private int showFrequency;
    private String viceTitle;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }

    public String getViceTitle() {
        return viceTitle;
    }

    public void setViceTitle(String viceTitle) {
        this.viceTitle = viceTitle;
    }
}
