package com.welvevik.vkfree.network;

import app.network.request.BaseHttpRequest;

/**
 * Start-up work of the network layer.
 */
public class SysUtil {

    /** Builds the shared HTTP client at start, so the first request does not pay for it. */
    public static void warmUp() {
        try {
            Class.forName(BaseHttpRequest.class.getName(), true, SysUtil.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
        }
    }
}
