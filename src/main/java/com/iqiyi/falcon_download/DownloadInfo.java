/*
 * Describes one download request keyed by its url. equals and hashCode look only at url, so a
 * DownloadInfo can key the task map, and copyTo carries the other request settings onto an
 * existing record.
 */
package com.iqiyi.falcon_download;

public class DownloadInfo {
    public String url;
    public String checksum;
    public long expectedSize = 0;
    public long fullSize;
    public boolean wifiOnly;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o!=null && o instanceof DownloadInfo) {
            DownloadInfo another = (DownloadInfo)o;
            if (another.url==null && url==null) {
                // all null, consider as equal
                result = true;
            } else if (another.url != null) {
                result = another.url.equals(url);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // consistent with equals, which compares only the url
        return url == null ? 0 : url.hashCode();
    }

    /**
     * Leaves url and fullSize alone: the target already has the same url, and fullSize is filled
     * in from the response.
     */
    public void copyTo(DownloadInfo to) {
        to.checksum = this.checksum;
        to.expectedSize = this.expectedSize;
        to.wifiOnly = this.wifiOnly;
    }
}
