/*
 * Checked exception that carries a message and underlying cause for ad-tracking failures.
 */
package com.welvevik.vkfree.ads.vk;

public final class AdTrackingException extends Exception {

    public AdTrackingException(String message, Throwable cause) {
        super(message, cause);
    }
}
