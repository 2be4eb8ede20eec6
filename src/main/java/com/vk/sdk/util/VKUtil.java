package com.vk.sdk.util;

import java.util.regex.Pattern;

/**
 * Text helpers for VK's markup.
 */
public class VKUtil {
    private static final Pattern MENTION = Pattern.compile("\\[(?:id|club|public|event)\\d+\\|([^\\]]*)\\]");

    /** "[id1|Pavel]" becomes "Pavel". */
    public static String unwrapMentions(String text) {
        return text == null ? null : MENTION.matcher(text).replaceAll("$1");
    }
}
