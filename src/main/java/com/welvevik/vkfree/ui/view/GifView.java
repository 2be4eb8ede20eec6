/*
 * Draws a bitmap frame scaled to fit the view with its aspect ratio kept and anchored top-left. It
 * shows "error1" text instead while loaded is false, and an "error2" text over a black overlay
 * while showError is set. The constructor sets up the paints and the static density that dpToPx
 * relies on. Detaching clears running and interrupts animThread when it is set. Measurement uses
 * the fixed size when both dimensions are nonzero; otherwise it takes the measured width and a
 * 100dp height.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

    private Paint overlayPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint bitmapPaint = new Paint();

    private boolean loaded = false;
    private boolean running = true;
    private Rect dstRect = new Rect();

    private int fixedHeight;
    private int fixedWidth;

    private Bitmap frame;

    private boolean started = false;
    private boolean showError = false;
    private final Object lock = new Object();

    // ----- Преобразуем DensityPixel в Pixel -----

    private static float density;
    private Thread animThread;

    private void initPaints() {
        // density is static, so every instance shares the value stored by the most recently
        // constructed view, and dpToPx returns 0 before any GifView is built.
        density = getResources().getDisplayMetrics().density;
        bitmapPaint.setFilterBitmap(true);
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(15));

        overlayPaint.setColor(Color.BLACK);
    }

    public static int dpToPx(float dp) {
        // For example, 15dp at density 2.0 rounds to 30px, which is the text size used above.
        return (int) Math.round(dp * density);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;

        if (animThread != null) {
            animThread.interrupt();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Если сбой заполнения канвы
        if (!loaded) {
            // The text is centred horizontally. Half the line height is subtracted from the
            // vertical centre, so the baseline sits above the middle.
            float fontPaddingX = textPaint.measureText("error1");
            float fontPaddingY = Math.abs(textPaint.ascent()) + textPaint.descent();
            canvas.drawText("error1", (canvas.getWidth() / 2 - (fontPaddingX / 2)), (canvas.getHeight() / 2 - (fontPaddingY / 2)), textPaint);
            return;
        }

        if (frame != null) {
            // Aspect ratios are compared to pick the fitting side. A 1080x600 view (1.8) and a
            // 400x200 frame (2.0) fit by width, giving 1080x540. Otherwise the frame is fitted by
            // height.
            if ((float) canvas.getWidth() / (float) canvas.getHeight() <
                    (float) frame.getWidth() / (float) frame.getHeight()) {
                // Вписываем по ширине
                dstRect.set(0, 0, canvas.getWidth(), (int) ((float) canvas.getWidth() / (float) frame
                        .getWidth() * frame.getHeight()));
            } else {
                // Вписываем по высоте
                dstRect.set(0, 0, (int) ((float) canvas.getHeight() / (float) frame
                        .getHeight() * frame.getWidth()), canvas.getHeight());
            }

            // A null source rect draws the whole bitmap scaled into dstRect, and the filtered
            // paint smooths the scaling.
            canvas.drawBitmap(frame, null, dstRect, bitmapPaint);
        }

        if (showError) {
            // Color.BLACK is fully opaque, so the overlay hides any frame drawn before it.
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), overlayPaint);
            float fontPaddingX = textPaint.measureText("error2");
            float fontPaddingY = Math.abs(textPaint.ascent()) + textPaint.descent();
            canvas.drawText("error2", (canvas.getWidth() / 2 - (fontPaddingX / 2)), (canvas.getHeight() / 2 - (fontPaddingY / 2)), textPaint);

        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fixed size applies only when both values are nonzero. Otherwise the height is forced
        // to 100dp whatever the spec asks for.
        if (fixedWidth != 0 && fixedHeight != 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(getMeasuredWidth(), dpToPx(100));
    }

}
