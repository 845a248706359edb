/*
 * Handler contract: registered by name, given request data and a reply sender.
 */
package com.iqiyi.gcbridge;

public interface ServerHandler {
    String getName();

    void handle(String data, CallSender sender);
}
