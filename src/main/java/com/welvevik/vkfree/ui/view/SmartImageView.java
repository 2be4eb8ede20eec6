/*
 * Draws a media thumbnail and paints extra layers on top of it, chosen by dataType: a press-state
 * overlay, a centered play icon, video bars or a bottom shadow with a title, a duration or
 * file-size label at the top right, and a caption bar for title and subtitle. setup loads every
 * drawable, paint and dimension once. onMeasure sizes the view from either a fixed video ratio or
 * the stored real size, and lays out the overlays. onSizeChanged caches the text anchor points
 * that onDraw then uses. Callers set the data type, the real size and the texts before the next
 * layout; reset returns them to their defaults.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

import androidx.appcompat.content.res.AppCompatResources;
import app.util.DimensionUtils;
import app.util.MediaUtils;

public class SmartImageView extends BaseImageView implements ImageGridItem {

	/**
	 * When true and a real size is known, onMeasure uses realWidth and realHeight as the measured
	 * size in pixels and ignores the parent's width.
	 */
	private boolean keepSize;
	private int type = 0;
	private int dataType = 0;
	/**
	 * Source image size, used only for its aspect ratio or, with keepSize, as the exact size; a
	 * value of 0 in either one makes onMeasure fall back to the ImageView measurement.
	 */
	private int realWidth;
	private int realHeight;

	private TextPaint durationPaint;
	private TextPaint subtitlePaint;
	private TextPaint titlePaint;
	private TextPaint albumTitlePaint;

	private Drawable overlayDrawable;
	private Drawable playIcon;
	private Drawable shadowDrawable;

	/**
	 * Reused on every draw so that measuring the label text allocates nothing.
	 */
	private Rect durationBounds = new Rect();

	/**
	 * Starts empty rather than null because onDraw measures and draws it unconditionally; an empty
	 * string draws nothing.
	 */
	private String durationText = "";
	private String title;
	private String subtitle;

	private float marginRight;
	private float marginTop;
	private float marginBottom;

	private float durationX;
	private float durationY;
	private float titleX;
	private float titleY;
	private float subtitleY;
	private float albumTitleY;
	private float centerX;
	private float videoBarHeight;
	private float albumBarSecondaryHeight;
	private float albumBarSingleHeight;
	private Paint barPaint;
	private Paint overlayPaint;

	public SmartImageView(Context context) {
		super(context);

		setup(context, null);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setup(context, attrs);
	}

	/**
	 * Runs from both constructors before the first measure, so onMeasure and onSizeChanged can
	 * assume overlayDrawable and playIcon are loaded.
	 */
	private void setup(Context context, AttributeSet attrs) {
		setScaleType(ImageView.ScaleType.CENTER_CROP);

		overlayDrawable = AppCompatResources.getDrawable(context, R.drawable.image_press);
		playIcon = AppCompatResources.getDrawable(context, R.drawable.ic_play_svg);
		// Only the reader variant gets a shadow; elsewhere shadowDrawable stays null, and
		// layoutOverlays and onDraw check for that.
		if (TheApp.isReaderVariant()) {
		    shadowDrawable = AppCompatResources.getDrawable(context, R.drawable.video_shadow);
        }

		durationPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        durationPaint.setTypeface(TheApp.isReaderVariant() ? Typeface.create("sans-serif-condensed", Typeface.NORMAL)
                : Typeface.create("sans-serif-condensed", Typeface.BOLD));
        durationPaint.setTextSize(TheApp.getAppContext().getResources().getDimension(R.dimen.text_size_gif));
        durationPaint.setColor(TheApp.getAppContext().getResources().getColor(R.color.white));
        durationPaint.setShadowLayer(
                TheApp.getAppContext().getResources().getDimension(R.dimen.text_size_shadow),
                0,
                0,
                0xbf000000
        );

        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        titlePaint.setColor(TheApp.getAppContext().getResources().getColor(R.color.white));
        titlePaint.setTextSize(TheApp.getAppContext().getResources().getDimension(R.dimen.text_size_video));

        albumTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        albumTitlePaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        albumTitlePaint.setTextSize(TheApp.getAppContext().getResources().getDimension(R.dimen.text_size_album_title));
        albumTitlePaint.setColor(TheApp.getAppContext().getResources().getColor(R.color.white));
        albumTitlePaint.setShadowLayer(
                TheApp.getAppContext().getResources().getDimension(R.dimen.text_size_shadow),
                0,
                0,
                0xbf000000
        );
        albumTitlePaint.setTextAlign(Paint.Align.CENTER);

        subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        subtitlePaint.setColor(TheApp.getAppContext().getResources().getColor(R.color.gray_ca));
        subtitlePaint.setTextSize(TheApp.getAppContext().getResources().getDimension(R.dimen.text_size_album_subtitle));
        subtitlePaint.setTextAlign(Paint.Align.CENTER);

		marginRight = TheApp.getAppContext().getResources().getDimension(R.dimen.text_size_gif_margin_right);
		marginTop = TheApp.getAppContext().getResources().getDimension(R.dimen.text_size_gif_margin_top);
		marginBottom = TheApp.getAppContext().getResources().getDimension(R.dimen.text_size_gif_margin_bottom);
		videoBarHeight = TheApp.getAppContext().getResources().getDimension(R.dimen.video_bar_height);
		albumBarSecondaryHeight = TheApp.getAppContext().getResources().getDimension(R.dimen.album_bar_secondary_height);
        albumBarSingleHeight = TheApp.getAppContext().getResources().getDimension(R.dimen.album_bar_single_height);

		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(0xff000000);

		overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(TheApp.getAppContext().getResources().getColor(R.color.black99));
	}

	/**
	 * Centers the play icon at its minimum size: for w = 200 and a 48 px icon, x1 = 76 and x2 =
	 * 124. The shadow covers the bottom 40 dp across the full width.
	 */
	private void layoutOverlays(int w, int h) {
		int x1 = (w - playIcon.getMinimumWidth()) / 2;
		int y1 = (h - playIcon.getMinimumHeight()) / 2;
		int x2 = w - x1;
		int y2 = h - y1;
		playIcon.setBounds(x1, y1, x2, y2);

		if (shadowDrawable != null) {
		    shadowDrawable.setBounds(0, h - DimensionUtils.dpToPx(40), w, h);
        }
	}

	/**
	 * Clears every per-item setting back to its construction default, so anything drawn next
	 * starts from the plain CENTER_CROP image.
	 */
	public void reset() {
		setAdjustViewBounds(false);
		setDataType(0);
		setType(0);
		realWidth = 0;
		realHeight = 0;
		durationText = "";
		title = null;
		subtitle = null;
		keepSize = false;
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Passes the pressed or focused state on to the overlay and redraws, so a tap tints the
		// image.
		if (overlayDrawable != null && overlayDrawable.isStateful()) {
			overlayDrawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	public int getDataType() {
		return dataType;
	}

	public int getRealHeight() {
		return realHeight;
	}

	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (overlayDrawable != null) {
			overlayDrawable.draw(canvas);
		}

		// Data types 1 and 2 both show the play icon; only type 2 also gets the bars or shadow and
		// the title.
		if (dataType == 1 || dataType == 2) {
			playIcon.draw(canvas);
		}

		// The reader variant uses the bottom shadow; the other variants paint opaque black bars of
		// videoBarHeight at the top and bottom edges.
		if (dataType == 2) {
		    if (TheApp.isReaderVariant()) {
                if (shadowDrawable != null) {
                    shadowDrawable.draw(canvas);
                }
            } else {
                canvas.drawRect(0, 0, canvas.getWidth(), videoBarHeight, barPaint);
                canvas.drawRect(0, canvas.getHeight() - videoBarHeight, canvas.getWidth(), canvas.getHeight(), barPaint);
            }
				if (!TextUtils.isEmpty(title)) {
					canvas.drawText(title, titleX, titleY, titlePaint);
				}
		}

		// The position is measured again on every draw because setDuration or setTextFileSize may
		// change the text after onSizeChanged cached it. The right edge stays marginRight in from
		// the view's edge.
		durationPaint.getTextBounds(durationText, 0, durationText.length(), durationBounds);
		durationX = getWidth() - durationBounds.width() - marginRight;
		durationY = marginTop + durationBounds.height();
		canvas.drawText(durationText, durationX, durationY, durationPaint);
		// The caption bar is as tall as albumBarSingleHeight, plus albumBarSecondaryHeight when
		// there is a title, so that the title line above the subtitle has room.
		if (dataType == 0 && (title != null || subtitle != null)) {
            canvas.drawRect(
                    0,
                    canvas.getHeight() - albumBarSingleHeight - (title != null ? albumBarSecondaryHeight : 0),
                    canvas.getWidth(),
                    canvas.getHeight(),
                    overlayPaint
            );

            if (!TextUtils.isEmpty(title)) {
                canvas.drawText(title, centerX, albumTitleY, albumTitlePaint);
            }
            if (!TextUtils.isEmpty(subtitle)) {
                canvas.drawText(subtitle, centerX, subtitleY, subtitlePaint);
            }
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (dataType == 2) {
			int minWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			// The height is a fixed fraction of the width: a 720 px width gives 403 in the reader
			// variant (0.56) and 480 elsewhere.
			int minHeight = (int) (minWidth * (TheApp.isReaderVariant() ? 0.56f : 0.66666667f));
			setMeasuredDimension(minWidth, minHeight);

			overlayDrawable.setBounds(0, 0, minWidth, minHeight);
			layoutOverlays(minWidth, minHeight);

		} else if (realHeight > 0 && realWidth > 0) {

			int minWidth;
			int minHeight;

			// Otherwise the height follows the source ratio at the parent's width: realWidth 1280
			// and realHeight 720 at a 720 px width give 720 * 0.5625 = 405.
			if (keepSize) {
				minWidth = realWidth;
				minHeight = realHeight;
			} else {
				minWidth = View.MeasureSpec.getSize(widthMeasureSpec);
				minHeight = (int) (minWidth * ((float) realHeight / realWidth));
			}

			setMeasuredDimension(minWidth, minHeight);

			overlayDrawable.setBounds(0, 0, minWidth, minHeight);
			layoutOverlays(minWidth, minHeight);
		} else {
			// With no real size known, the view is measured as a plain ImageView and the overlays
			// are positioned later in onSizeChanged.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Lays out the overlays again for the final size, since onMeasure does this only in its
		// two custom branches.
		overlayDrawable.setBounds(0, 0, w, h);
		layoutOverlays(w, h);

		durationPaint.getTextBounds(durationText, 0, durationText.length(), durationBounds);
		durationX = w - durationBounds.width() - marginRight;
		durationY = marginTop + durationBounds.height();

		titleX = marginRight;
		titleY = h - marginBottom;

        // Integer division: an odd width is rounded down before the centered album text is drawn
        // there.
        centerX = w / 2;
        subtitleY = h - marginBottom;
        albumTitleY = h - marginBottom - albumBarSecondaryHeight;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * Builds a colon-separated text from the number; for example 125 gives seconds = 2 and hours =
	 * 5, so the text is "02:05". The leading group appears only when the first quotient is above
	 * 60.
	 */
	public void setDuration(long duration) {
		int seconds = (int) (duration / 60);
		int hours = (int) (duration - 60 * seconds);
		int minutes = 0;

		if (seconds > 60) {
			minutes = seconds / 60;
			seconds = seconds - minutes * 60;
		}

		StringBuilder sb = new StringBuilder();
		if (minutes > 0) {
			sb.append(String.format("%02d", minutes));
			sb.append(':');
		}
		sb.append(String.format("%02d", seconds));
		sb.append(':');
		sb.append(String.format("%02d", hours));

		durationText = sb.toString();
	}

	public void setKeepSize(boolean keepSize) {
		this.keepSize = keepSize;
	}

	public void setRealHeight(int realHeight) {
		this.realHeight = realHeight;
	}

	public void setRealWidth(int realWidth) {
		this.realWidth = realWidth;
	}

	/**
	 * Shares the top-right label with the duration, so whichever of the two setters runs last
	 * decides what is drawn.
	 */
	public void setTextFileSize(long size) {
		durationText = MediaUtils.formatFileSize(size);
	}

	public void setType(int type) {
		this.type = type;
	}

    public void setSubtitle(String s) {
        subtitle = s;
    }

    public void setTitle(String title) {
	    this.title = title;
    }
}
