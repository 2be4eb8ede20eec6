/*
 * Accumulates text in one SpannableStringBuilder. append adds plain text, and appendLink adds text
 * covered by a ClickableSpan that forwards clicks to the listener and draws in the link colour,
 * underlined if requested. bindTo puts the text on a TextView and uses the pressed colour as the
 * highlight shown while a link is touched. It also installs LinkMovementMethod, without which the
 * spans would not receive clicks.
 */
package app.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/** Builds a text of plain parts and links that run a click listener, in the link colours given. */
public class ClickableTextFactory {

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private final int linkColor;
    private final int pressedColor;
    private final boolean underline;

    public ClickableTextFactory(int linkColor, int pressedColor, boolean underline) {
        this.linkColor = linkColor;
        this.pressedColor = pressedColor;
        this.underline = underline;
    }

    public void append(CharSequence part) {
        text.append(part);
    }

    public void appendLink(CharSequence part, final View.OnClickListener listener) {
        int start = text.length();
        text.append(part);
        // Exclusive-exclusive bounds keep text appended later from joining this link.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(underline);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void bindTo(TextView view) {
        view.setText(text);
        view.setHighlightColor(pressedColor);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
