/*
 * Callback that receives the share params when the debug editing dialog closes.
 */
package com.velreren.share.debug;

import org.velreren.share.bean.ShareParams;

public interface ShareDebugListener {
    void onDismiss(ShareParams bean);
}
