package com.welvevik.vkfree.ui;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {

    /** The resource a theme attribute points at (a colour or a drawable). */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
