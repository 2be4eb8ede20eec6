/*
 * Turns marked segments, hashtags and link-like text into clickable spans every time text is set,
 * but only when the XML flag is on. setText wraps the text in a SpannableStringBuilder, and
 * linkify collects matches from up to three patterns into the shared spans list before applying
 * them all. Clicking a span stores its URL in the view's tag. The constructors set text again
 * after reading attributes, because the TextView constructor calls setText before linkEnabled has
 * been read.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

import app.util.MessageText;


import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Компонент TextView для отображения Emoji-иконок
 */
public class EmojiconTextView extends AppCompatTextView {

    /**
     * Matches text between two U+200E left-to-right marks. The match is non-greedy, so adjacent
     * marked pairs stay separate.
     */
    private static Pattern BIDI_PATTERN = Pattern.compile("\u200E(.*?)\u200E");
    /**
     * A hashtag is '#' followed by characters from the Cyrillic block, Latin letters, digits,
     * underscore or hyphen.
     */
    private static Pattern HASHTAG_PATTERN = Pattern.compile("(#[\u0400-\u04ffa-zA-Z0-9_-]+)");

    private ArrayList<SpanEntry> spans = new ArrayList<>();

    private boolean linkEnabled;

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttrs(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            linkEnabled = a.getBoolean(0, false);
            a.recycle();
        }

        // The pressed state uses the default link colour int plus one, and every other state uses
        // the default link colour.
        ColorStateList stateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]}, new int[]{getLinkTextColors().getDefaultColor() + 1, getLinkTextColors().getDefaultColor()});
        setLinkTextColor(stateList);
        setHighlightColor(TheApp.getAppContext().getResources().getColor(R.color.gray_background));

        setText(getText());
    }

    public void linkify(Spannable text) {
        String s = text.toString();

        // spans is a field reused across calls, so it is cleared first to keep spans from earlier
        // text from being applied again.
        spans.clear();

        // Cheap character checks skip a regex scan when the text cannot contain what it looks for.
        // Only text with a dot is scanned with MessageText.linkPattern.
        if (s.indexOf('\u200E') > -1) {
            addMatches(spans, text, BIDI_PATTERN, true);
        }
        if (s.indexOf('#') > -1) {
            addMatches(spans, text, HASHTAG_PATTERN, false);
        }
        if (s.indexOf('.') > -1) {
            addMatches(spans, text, MessageText.linkPattern, false);
        }

        // Spans are applied only after every pattern has been scanned, and overlapping matches
        // from different patterns each get their own span.
        for(int i = 0; i < spans.size(); i++) {
            SpanEntry span = spans.get(i);

            text.setSpan(span.span, span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void addMatches(ArrayList<SpanEntry> spans, Spannable text, Pattern pattern, boolean ignoreLast1Char) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            final int start = m.start();
            final int end = m.end();

            SpanEntry entry = new SpanEntry();
            if (ignoreLast1Char) {
                entry.text = text.subSequence(start + 1, end - 1);
            } else {
                entry.text = text.subSequence(start, end);
            }
            entry.span = new MyURLSpan(entry.text.toString());
            entry.start = start;
            entry.end = end;
            spans.add(entry);
        }
    }

    private static class SpanEntry {

        CharSequence text;
        URLSpan span;
        int start;
        int end;

    }

    /**
     * Null text becomes empty. An ArrayIndexOutOfBoundsException while spans are built or set
     * falls back to the same text without added spans.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {

        if (text == null) {
            text = "";
        }

        try {
            SpannableStringBuilder b = new SpannableStringBuilder(text);

            if (linkEnabled) {
                linkify(b);
            }

            super.setText(b, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            super.setText(new SpannableStringBuilder(text), type);
        }
    }

    private class MyURLSpan extends URLSpan {

        public MyURLSpan(String url) {
            super(url);
        }

        /**
         * Clicking stores the URL as this view's tag, where other code can read it through getTag.
         */
        @Override
        public void onClick(View v) {
            setTag(getURL());
        }

    }

}
