/*
 * Builds a centred horizontal bar holding one white, all-caps text label with an arrow drawable on
 * its right, and makes the bar clickable with itself as the click listener. Only the
 * three-argument constructor exists, so it is created from code or a style-aware inflater rather
 * than from plain two-argument XML inflation.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.welvevik.vkfree.R;

import app.util.DimensionUtils;

public class DefaultBannerView extends LinearLayout implements OnClickListener {

    public DefaultBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        AppCompatTextView textView = new AppCompatTextView(context);

        textView.setText(R.string.get_more_apps);
        textView.setAllCaps(true);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);

        // The arrow sits on the right of the text at its intrinsic size, with a 10dp gap between
        // them.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_b_svg, 0);
        textView.setCompoundDrawablePadding(DimensionUtils.dpToPx(10));

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setOnClickListener(this);

        addView(textView);
    }

    @Override
    public void onClick(View v) {
    }
}
