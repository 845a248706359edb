/*
 * Callback that receives a numeric result code and a message; ShareDelegate supplies the host's.
 */
package com.velreren.share.deliver;

public interface ShareDeliverListener {

    void onDeliver(int resultCode, String msg);
}
