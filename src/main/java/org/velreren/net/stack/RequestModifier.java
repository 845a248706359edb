package org.velreren.net.stack;

import org.velreren.net.stack.okhttp.RequestInfo;

public interface RequestModifier {
    /**
     * 动态修改URI
     * @param old information about the outgoing request
     * @return the URL to use
     */
    String modifyUrl(RequestInfo old);
}
