package com.vk.sdk.api;

import java.util.LinkedHashMap;

/**
 * Parameters of a VK API request, in the order they were put.
 */
public class VKParameters extends LinkedHashMap<String, Object> {

    public VKParameters() {
    }

    /** @param args key, value, key, value, ... */
    public static VKParameters from(Object... args) {
        VKParameters result = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) {
            result.put(String.valueOf(args[i]), args[i + 1]);
        }
        return result;
    }
}
