/*
 * Draws an audio waveform as evenly spaced rounded vertical bars, and colors those left of the
 * playback position differently from the rest. setWaveform stores the samples, the position and
 * duration, and the colors, finds the largest sample, and resets the cached width. On the next
 * draw after a width change, onDraw reduces the samples to one value per bar by averaging groups.
 * Bar heights are scaled against the largest sample, each bar is at least minBarHeight tall, and
 * it is centered vertically. Any bar slots left beyond the data are filled with minimum-height
 * bars.
 */
package com.welvevik.vkfree.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

import app.util.DimensionUtils;

public class WaveformView extends View {
	private int[] samples;
	private int[] barHeights;
	private int position;
	private int duration;
	private int playedColor;
	private float maxSample;

	private Paint paint;

	private boolean played;
	private float minBarHeight = DimensionUtils.dpToPxFloat(3.34f);
	private float barSpacing = DimensionUtils.dpToPxFloat(3f);
	/**
	 * Width for which barHeights was last computed; -1 after setWaveform forces it to be computed
	 * again.
	 */
	private int lastWidth;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaint();
	}

	public WaveformView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(TheApp.getAppContext().getResources().getColor(R.color.black));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(DimensionUtils.dpToPx(2));
	}

	public void setWaveform(int[] samples, int position, int duration, int color, boolean played) {
		this.samples = samples;
		this.position = position;
		this.duration = duration;
		// The bars must be rebuilt from the new samples, so the cached width is made invalid.
		lastWidth = -1;

		maxSample = 0;
		for (int sample : samples) {
			if (sample > maxSample) {
				maxSample = sample;
			}
		}

        if (TheApp.isReaderVariant()) {
            playedColor = TheApp.getAppContext().getResources().getColor(R.color.theme_dark_1_secondary);
        } else {
            playedColor = color;
        }
		this.played = played;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (samples == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();

		if (lastWidth != w) {
			lastWidth = w;
			// One bar per barSpacing pixels; a view narrower than one spacing draws nothing.
			int count = (int) (w / barSpacing);
			if (count == 0) {
				return;
			}

			if (samples.length - count > 0) {
				// With 100 samples and a count of 50, step is 3, so each bar is the average of up
				// to 3 consecutive samples.
				int step = (samples.length / count) + 1;

				barHeights = new int[count];

				if (step > 1) {
					for (int i = 0, pos = 0; i + step < samples.length; pos++, i += step) {
						int j;
						for (j = 0; j < step && pos < barHeights.length; j++) {
							barHeights[pos] += samples[i + j];
						}
						if (j > 0) {
							barHeights[pos] = barHeights[pos] / j;
						}
					}
				}
			} else {
				// When there are no more samples than bar slots, each sample becomes a bar, and
				// the remaining slots are filled at the end of onDraw.
				barHeights = samples;
			}
		}

		if (barHeights == null) {
			return;
		}

		float progressStart = barSpacing * barHeights.length;
		// The played part is position / duration of the total bar span; a bar is drawn as played
		// when its center x lies inside it.
		float progressWidth = (float) position / duration * progressStart;

		for (int i = 0; i < barHeights.length; i++) {
			// Heights are scaled so the largest sample fills the full view height; if every sample
			// is 0, all bars get the minimum height.
			float h2 = maxSample > 0 ? (barHeights[i] / maxSample) * h : 0;
			if (h2 < minBarHeight) {
				h2 = minBarHeight;
			}
			float y = (h - h2) / 2;
			float x = barSpacing * i + barSpacing / 2;

            final int barColor = TheApp.getAppContext().getResources().getColor(R.color.white);
			if (progressWidth > x) {
				// With played set, bars before the position are white; otherwise they use
				// playedColor.
				paint.setColor(played ? barColor : playedColor);
			} else {
                if (TheApp.isReaderVariant()) {
                    // Clearing the top bit of the color roughly halves its alpha (0xff becomes
                    // 0x7f), so bars after the position are drawn half transparent.
                    paint.setColor(played ? barColor & 0x7fffffff : playedColor & 0x7fffffff);
                } else {
                    paint.setColor(playedColor & 0x7fffffff);
                }
			}

			canvas.drawLine(x, y, x, y + h2, paint);
		}
		// Pads the rest of the width with faded minimum-height bars so the waveform always spans
		// the full view.
		int expectedCount = (int) (lastWidth / barSpacing);
        if (barHeights.length < expectedCount) {
			paint.setColor(playedColor & 0x7fffffff);
			for (int i = barHeights.length; i < expectedCount; i++) {
				float x = barSpacing * i + barSpacing / 2;
				float h2 = minBarHeight;
				float y = (h - h2) / 2;
				canvas.drawLine(x, y, x, y + h2, paint);
			}
		}

	}
}
