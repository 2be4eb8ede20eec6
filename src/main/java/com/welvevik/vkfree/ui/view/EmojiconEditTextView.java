/*
 * An AppCompatEditText that only passes its constructor arguments through, so it behaves exactly
 * like its parent. It can be inflated from XML with or without a default style.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Компонент EditText для отображения emoji-иконок
 */
public class EmojiconEditTextView extends AppCompatEditText {

    public EmojiconEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmojiconEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
