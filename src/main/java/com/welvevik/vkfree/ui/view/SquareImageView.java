/*
 * An image view that always measures as a square whose side is the width it was given.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class SquareImageView extends BaseImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed as both dimensions, so the parent's height limit has no effect;
		// the height is then forced to equal the measured width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);

		final int width = getMeasuredWidth();

		setMeasuredDimension(width, width);
	}
}
