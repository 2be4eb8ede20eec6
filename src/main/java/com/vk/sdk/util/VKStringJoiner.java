/*
 * Joins a collection or an int array into one string with the glue between items, so [1, 2, 3]
 * with "," gives "1,2,3".
 */
package com.vk.sdk.util;

import java.util.Collection;

/**
 * Joins values into one parameter value.
 */
public class VKStringJoiner {

    public static String join(Collection<?> values, String glue) {
        StringBuilder result = new StringBuilder();
        for (Object value : values) {
            // Glue goes in only after something was written, so nothing leads the result, and an
            // empty input gives an empty string.
            if (result.length() > 0) {
                result.append(glue);
            }
            result.append(value);
        }
        return result.toString();
    }

    public static String join(int[] values, String glue) {
        StringBuilder result = new StringBuilder();
        for (int value : values) {
            if (result.length() > 0) {
                result.append(glue);
            }
            result.append(value);
        }
        return result.toString();
    }
}
