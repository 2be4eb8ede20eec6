/*
 * Shows one photo album: a PhotosFragment for the album sits below a collapsing header made of a
 * cover image, the album title and a photo-count subtitle. onCreate reads the album and an
 * optional current photo from the intent, precomputes header geometry in applyHeaderLayout, and
 * creates or restores the fragment, which also becomes the presenter that receives FAB clicks.
 * Scroll callbacks reach onScrolled2, which turns the scroll distance into a 0–1 progress that
 * drives fades, scaling and translations. A refetch matched by albumUpdateKey, decrementPhotoCount
 * and setCoverPhoto change the album field and then rebind the header on the UI queue. Outside
 * pick mode, leaving returns the current album as the result.
 */
package com.welvevik.vkfree.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.view.HeaderBarHost;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;

import app.util.DimensionUtils;
import app.util.ScrollListener;

import app.vk.task.ApiTask;

import api.IntentFactory;
import api.VkSession;

import androidx.appcompat.content.res.AppCompatResources;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.PhotosFragment;

public class PhotoAlbumActivity extends RefreshFabActivity implements HeaderBarHost, ScrollListener {

    /**
     * Set by buildAlbumKey; onCommandSuccess accepts only results whose action equals it, so other
     * commands arriving on the same receiver are ignored.
     */
    private String albumUpdateKey;

    private PhotosFragment albumFragment;
    private VKApiPhotoAlbum album;

    // header
    private View headerBar;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView coverImage;
    private View shadowTop;
    private View shadowBottom;

    private TextPaint textPaint;
    private int topMargin;
    private int headerImageHeight;
    /**
     * Status-bar inset plus topMargin; the header collapses by headerImageHeight minus this value,
     * so the bar stops just under the status bar.
     */
    private int headerTopInset;

    // scroll area
    private int scrollOffset;
    /**
     * Each Start value is the translation at progress 0, and each End value is added once per unit
     * of progress; with a 112 px toolbar the title's X goes from 56 px to 112 px.
     */
    private float titleStartX;
    private float titleEndX;
    private float titleStartY;
    private float titleEndY;
    private float subtitleStartX;
    private float subtitleEndX;
    private float subtitleStartY;
    private float subtitleEndY;

    // launched with ACTION_PICK
    private boolean pickMode;

    @Override
    public int getHeaderHeight() {
        return headerImageHeight;
    }

    @Override
    protected int computeLoadOffset() {
        return headerImageHeight;
    }

    @Override
    protected Drawable getFabDrawable() {
        return AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.fab_add_svg);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_album;
    }

    /**
     * Example: a 600 px image and a 100 px inset give 500 px to collapse; a scroll of 250 gives
     * progress 0.5, cover alpha 0.5, cover shift 125 px and title scale 0.9.
     */
    @Override
    public void onScrolled2(int scroll, int dy) {
        final int availableToScroll = headerImageHeight - headerTopInset;

        // Clamping pins the header once it is fully collapsed, so progress never exceeds 1 however
        // far the list scrolls.
        if (scroll <= availableToScroll) {
            scrollOffset = -scroll;
        } else {
            scrollOffset = -availableToScroll;
        }

        final float progress = (float) -scrollOffset / (float) availableToScroll;

        coverImage.setAlpha(1f - progress);
        // Moving the cover down by half the scroll makes it drift at half the speed of the header
        // (a parallax effect).
        coverImage.setTranslationY(-scrollOffset * 0.5f);

        shadowTop.setTranslationY(-scrollOffset * 0.45f);
        shadowTop.setAlpha(1f - progress);

        shadowBottom.setAlpha(1f - progress);

        final float scale = 1f - 0.2f * progress;
        titleView.setScaleX(scale);
        titleView.setScaleY(scale);
        titleView.setTranslationX(titleStartX + titleEndX * progress);
        // The title is a child of headerBar, so subtracting scrollOffset cancels the bar's own
        // translation and only the interpolated End offset moves it.
        titleView.setTranslationY(titleStartY + titleEndY * progress - scrollOffset);

        subtitleView.setAlpha(1f - progress);
        subtitleView.setTranslationX(subtitleStartX + subtitleEndX * progress);
        subtitleView.setTranslationY(subtitleStartY + subtitleEndY * progress - scrollOffset);

        headerBar.setTranslationY(scrollOffset);
    }

    /**
     * Returns the clamped scroll distance in pixels, from 0 up to the collapse distance, not a
     * fraction.
     */
    public int getScrollProgress() {
        return -scrollOffset;
    }

    /**
     * Computes insets, margins and the text start and end offsets from font metrics; it reads
     * textPaint, topMargin and headerImageHeight, so those must be set first.
     */
    private void applyHeaderLayout() {
        final int topInset = headerTopInset = DimensionUtils.getTopInset(this);

        final View toolbar = getToolbar();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        lp.topMargin = topMargin;
        toolbar.setLayoutParams(lp);

        // From here on headerTopInset includes topMargin, while the local topInset keeps the raw
        // status-bar inset for the title's end position.
        headerTopInset += topMargin;

        final View drawer = findViewById(R.id.navdrawer);
        if (drawer != null) {
            lp = (ViewGroup.MarginLayoutParams) drawer.getLayoutParams();
            lp.topMargin = topMargin;
            drawer.setLayoutParams(lp);
        }

        View headerShadow = findViewById(R.id.header_shadow_top);
        if (headerShadow != null) {
            lp = (ViewGroup.MarginLayoutParams) headerShadow.getLayoutParams();
            // headerTopInset already contains topMargin, so the margin is counted twice in this
            // height.
            lp.height = topMargin + headerTopInset;
            headerShadow.setLayoutParams(lp);
        }

        // offset position of text - left top
        textPaint.setTextSize(DimensionUtils.dpToPx(24f));
        // Font metrics give glyph heights without a laid-out view: only the part below the
        // baseline for the 24dp title, and ascent plus descent for the 20dp subtitle.
        float fontTitleHeight = Math.abs(textPaint.getFontMetrics().bottom);

        textPaint.setTextSize(DimensionUtils.dpToPx(20f));
        float fontSubtitleHeight = Math.abs(textPaint.getFontMetrics().ascent) + Math.abs(textPaint.getFontMetrics().descent);

        final float toolbarHeight = TheApp.getAppContext().getResources().getDimension(R.dimen.header_bar_min_height);
        final float textScrollOffset = DimensionUtils.dpToPx(30f);
        titleStartX = titleEndX = 0.5f * toolbarHeight;

        titleStartY = -textScrollOffset;
        // At full collapse this lifts the title by the collapse distance, less the title's descent
        // and the 30dp start offset, and centres it using half the gap between the status-bar
        // inset and the subtitle height.
        titleEndY = -(headerImageHeight - headerTopInset - fontTitleHeight + (topInset - fontSubtitleHeight) * 0.5f - textScrollOffset);

        subtitleStartX = subtitleEndX = 0.5f * toolbarHeight;
        subtitleStartY = 0;
        subtitleEndY = -(headerImageHeight - headerTopInset - textScrollOffset);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the stored offsets change here; the views pick them up on the next onScrolled2
        // call.
        applyHeaderLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(ThemeUtils.resolveResourceId(this, R.attr.themeBackground));

        // These fields and textPaint must be ready before applyHeaderLayout runs below.
        topMargin = 0;
        headerImageHeight = getResources().getDimensionPixelSize(R.dimen.header_bar_image_height);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));

        applyHeaderLayout();
        // Lays content out under the status bar so the cover image can extend behind it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (isStatusBarTinted()) {
            themeHelper.setStatusBarColor(getPrimaryDarkColor());
        }

        // The album extra is required: owner_id, size and title are read from it later without a
        // null check.
        album = getIntent().getParcelableExtra("extra.album");
        VKApiPhoto currentPhoto = getIntent().getParcelableExtra("extra.photo");

        headerBar = findViewById(R.id.header_bar);

        titleView = (TextView) headerBar.findViewById(R.id.header_title);
        subtitleView = (TextView) headerBar.findViewById(R.id.header_subtitle);
        coverImage = (ImageView) headerBar.findViewById(R.id.header_image);
        shadowTop = headerBar.findViewById(R.id.header_shadow_top);
        shadowBottom = headerBar.findViewById(R.id.header_shadow_bottom);

        titleView.setTranslationX(titleStartX);
        titleView.setTranslationY(titleStartY);
        // A top-left pivot makes scaling shrink the title toward its left edge, keeping it aligned
        // with the subtitle.
        titleView.setPivotX(0);
        titleView.setPivotY(0);

        subtitleView.setTranslationX(subtitleStartX);
        subtitleView.setTranslationY(subtitleStartY);

        pickMode = Intent.ACTION_PICK.equals(this.getIntent().getAction());

        // The fragment is created only on first launch; after recreation the fragment manager
        // restores it and it is found again by the same tag.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (pickMode) {
                albumFragment = PhotosFragment.newPickInstance(album, currentPhoto);
            } else {
                // When the caller gives no edit flag, editing is allowed only if the current user
                // owns the album.
                boolean canEdit = getIntent().getBooleanExtra("extra.can_edit", VkSession.getInstance().isCurrentUser(album.owner_id));
                boolean addPhotos = getIntent().getBooleanExtra("extra.add_photos", false);
                albumFragment = PhotosFragment.newAlbumInstance(album, currentPhoto, canEdit, addPhotos);
            }

            ft.add(R.id.fragment, albumFragment, "AlbumFragment");
            ft.commit();
        } else {
            albumFragment = (PhotosFragment) getSupportFragmentManager().findFragmentByTag("AlbumFragment");
        }
        presenter = albumFragment;

        // setup FAB
        final View fab = this.fab;
        if (fab != null) {
            if (pickMode) {
                fab.setVisibility(View.GONE);
            } else {
                // && binds tighter than ||: the FAB shows if uploads are allowed, or if the user
                // owns the album and its id is positive.
                fab.setVisibility(album.can_upload || VkSession.getInstance().isCurrentUser(album.owner_id) && album.id > 0 ? View.VISIBLE : View.GONE);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.onFabClick();
                        }
                    }
                });
            }
        }

        coverImage = (ImageView) findViewById(R.id.header_image);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a cover photo object, the photo is resolved by an "owner_thumb" id;
                // owner 5 with thumb 42 gives "5_42".
                if (album.coverPhoto != null) {
                    startActivity(IntentFactory.openPhotoGallery(null, null, album.coverPhoto, 0));
                } else if (album.thumb_id > 0) {
                    startActivity(IntentFactory.openResolvePhoto(album.owner_id + "_" + album.thumb_id));
                }
            }
        });

        bindAlbumViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupCloseNavigation();
        // Clearing the activity title leaves the album name to titleView in the header.
        setTitle(null);
    }


    @Override
    public boolean canChildScrollDown() {
        return true;
    }

    @Override
    public void onCommandSuccess(String action, Object data) {
        // Only the refetch started by buildAlbumKey is handled; a null album in the data leaves
        // the views untouched.
        if (TextUtils.equals(albumUpdateKey, action)) {
            album = (VKApiPhotoAlbum) data;
            if (album != null) {
                if (albumFragment != null) {
                    albumFragment.setAlbum(album);
                }
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        bindAlbumViews();
                    }
                });
            }
        }
    }

    public void decrementPhotoCount() {
        if (album == null) {
            return;
        }
        // Only the local count changes; the subtitle shows it after the posted rebind.
        album.size--;
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                bindAlbumViews();
            }
        });
    }

    @Override
    public void onConfirm(int id, Object tag2) {
        // Only id 1007 is handled; for it the tag must be a String, which the fragment parses and
        // loads.
        switch (id) {
            case 1007:
                if (albumFragment != null) {
                    albumFragment.parseAndLoad((String) tag2);
                }
                break;
        }
    }

    private void bindAlbumViews() {
        titleView.setText(album.title);
        // The plural form is picked by album.size, and the same number is inserted into the text.
        subtitleView.setText(TheApp.getAppContext().getResources().getQuantityString(R.plurals.plural_photo, album.size, album.size));

        // Loads the image URL whose size type is 'x', or the nearest lower type, falling back to a
        // default drawable.
        getImageLoader().loadImage(album.photo.getImageUrlByTypeEqualOrLowerThan('x'), coverImage, R.drawable.bg_default_image);

        // Closed albums get a lock icon at the end of the subtitle; otherwise any earlier icon is
        // cleared.
        if (album.isClosed()) {
            subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_g_svg, 0);
        } else {
            subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void buildAlbumKey() {
        albumUpdateKey = VkSession.fetchAlbumById(String.valueOf(album.owner_id), String.valueOf(album.id), commandReceiver);
    }

    public void setCoverPhoto(VKApiPhoto photo) {
        if (album == null) {
            return;
        }
        // Only the image source is copied into the album; the header updates after the posted
        // rebind.
        album.photo = photo.src;
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                bindAlbumViews();
            }
        });
    }

    @Override
    public void onCancel2(int id, Object tag2) {
        
    }

    @Override
    public void onCommandError(String action, ExceptionWithErrorCode ewe, ApiTask<?> task) {
        
    }

    @Override
    protected void onExitRequested() {
        // In pick mode no result is set here.
        if (!pickMode) {
            returnAlbumResult();
        }
    }

    private void returnAlbumResult() {
        final Intent data = new Intent();
        data.putExtra("extra.album", album);
        // The album goes back under "extra.album", the same key onCreate reads it from.
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected BaseFragment getResultHandler() {
        return albumFragment;
    }
}
