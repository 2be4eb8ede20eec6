package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.appcompat.content.res.AppCompatResources;

/** A chat message's bubble: the bubble shape (with its padding) painted in the colour of its side. */
public class BubbleDrawable extends InsetDrawable {

    public BubbleDrawable(Context context, int shapeRes, int color) {
        super(tinted(context, shapeRes, color), 0);
    }

    private static Drawable tinted(Context context, int shapeRes, int color) {
        Drawable d = AppCompatResources.getDrawable(context, shapeRes).mutate();
        d.setTint(color);
        return d;
    }
}
