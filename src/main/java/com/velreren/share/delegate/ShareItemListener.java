/*
 * Callback that receives a platform key string; ShareDelegate supplies it from the host config.
 */
package com.velreren.share.delegate;

public interface ShareItemListener {
    void onShareItemClick(String sharePlatform);
}
