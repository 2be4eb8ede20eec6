package com.welvevik.vkfree.ui.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.appcompat.content.res.AppCompatResources;

import com.welvevik.vkfree.TheApp;

/** The icon beside a counter (likes, reposts, comments, views): tinted in one colour, and in the other while pressed. */
public class CounterDrawable extends StateListDrawable {

    public CounterDrawable(int color, int pressedColor, int iconRes) {
        addState(new int[]{android.R.attr.state_pressed}, tinted(iconRes, pressedColor));
        addState(StateSet.WILD_CARD, tinted(iconRes, color));
    }

    private static Drawable tinted(int iconRes, int color) {
        Drawable d = AppCompatResources.getDrawable(TheApp.getAppContext(), iconRes).mutate();
        d.setTint(color);
        return d;
    }
}
