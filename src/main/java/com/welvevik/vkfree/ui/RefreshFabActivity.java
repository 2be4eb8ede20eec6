/*
 * Hosts a content fragment inside a pull-to-refresh layout that it builds at runtime. It also adds
 * an extended floating action button and a snackbar, and hides the toolbar and the fab while the
 * content scrolls down. onCreate swaps the layout's fragment view for a MultiSwipeRefreshLayout
 * holding it. That layout asks this activity whether the content can scroll up and reports pulls
 * through onRefresh, which forwards them to the presenter field. Scroll reports reach
 * setControlsVisible, which keeps the state in controlsVisible and animates only on a change.
 */
package com.welvevik.vkfree.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.refresh.SwipeRefreshLayout;
import com.welvevik.vkfree.ui.view.MultiSwipeRefreshLayout;

import app.ui.fragments.BaseFragment;
import app.util.DimensionUtils;

/**
 * A screen with a pull-to-refresh content fragment (the presenter), a floating action button and a snackbar,
 * whose toolbar and fab hide while the content scrolls down.
 */
public abstract class RefreshFabActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        MultiSwipeRefreshLayout.CanChildScrollCallback {

    /** The content fragment as its host drives it. */
    public interface Presenter {

        default void refresh() {
        }

        default void onFabClick() {
        }
    }

    protected View fab;
    /**
     * Not assigned in this class; while it is null, a pull to refresh just stops the spinner
     * again.
     */
    protected Presenter presenter;
    protected BaseFragment baseFragment;
    protected boolean autoHideEnabled;
    /** The status bar colour animation as the controls show (the status bar takes {@code topInset}) or hide. */
    protected ObjectAnimator fabAnimator;
    protected final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    protected int defaultColor = Color.TRANSPARENT;
    protected int topInset;
    private MultiSwipeRefreshLayout refreshLayout;
    private SnackBar snackBar;
    /**
     * Starts true to match the toolbar and fab as first laid out, so the first hide request
     * animates them away.
     */
    private boolean controlsVisible = true;

    /**
     * The layout must hold a view with id fragment inside a ViewGroup, and a snack_container view
     * for the snackbar.
     */
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    protected boolean isPickerMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // The content view moves into a new refresh layout, which takes the content's index and
        // layout params in the parent, so the screen looks the same but gains pull-to-refresh.
        View content = findViewById(R.id.fragment);
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        parent.removeView(content);
        refreshLayout = new MultiSwipeRefreshLayout(this, null);
        refreshLayout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setCanChildScrollCallback(this);
        parent.addView(refreshLayout, index, lp);

        ExtendedFloatingActionButton button = new ExtendedFloatingActionButton(this);
        button.setIcon(getFabDrawable());
        button.setText(R.string.action_add);
        FrameLayout.LayoutParams fabParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        fabParams.setMargins(0, 0, DimensionUtils.dpToPx(16), DimensionUtils.dpToPx(16));
        // Added after the refresh layout, so the fab draws above the content, with 16dp margins at
        // its bottom-end corner.
        parent.addView(button, fabParams);
        fab = button;
        // topInset holds the theme's primary dark colour, which also tints the status bar unless a
        // subclass turns tinting off.
        topInset = getPrimaryDarkColor();
        if (isStatusBarTinted()) {
            themeHelper.setStatusBarColor(topInset);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the whole onCreate chain, so a subclass's computeLoadOffset can use what its
        // own onCreate set up.
        super.onPostCreate(savedInstanceState);
        refreshLayout.setProgressTranslationY(computeLoadOffset());
    }

    /** How far below the top the refresh spinner shows. */
    protected int computeLoadOffset() {
        return 0;
    }

    protected boolean isStatusBarTinted() {
        return true;
    }

    /** A close button in the toolbar that leaves the screen. */
    protected void setupCloseNavigation() {
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        // onExitRequested runs before finish, so a subclass gets its hook while the screen is
        // still open.
        toolbar.setNavigationOnClickListener(v -> {
            onExitRequested();
            finish();
        });
    }

    protected void onExitRequested() {
    }

    protected Drawable getFabDrawable() {
        return AppCompatResources.getDrawable(this, R.drawable.fab_add_svg);
    }

    @Override
    public void onRefresh() {
        // A ScrollableFragment's onRefresh calls refresh by default but may be overridden; with no
        // presenter the spinner is stopped at once, since nothing else would end it.
        if (presenter instanceof ScrollableFragment) {
            ((ScrollableFragment) presenter).onRefresh();
        } else if (presenter != null) {
            presenter.refresh();
        } else {
            stopRefreshing();
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // False when the presenter is not a ScrollableFragment, so the layout treats the content
        // as at its top and any pull can start a refresh.
        return presenter instanceof ScrollableFragment && ((ScrollableFragment) presenter).canScrollUp();
    }

    @Override
    public boolean canChildScrollDown() {
        return false;
    }

    public void startRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public void showSnackbar(String message) {
        // Any shown snackbar is cleared first, so the field tracks only one at a time.
        hideSnackbar();
        // the library puts its own snackContainer into snack_container, and hides and empties it after each snack
        snackBar = new SnackBar.Builder(this, findViewById(R.id.snack_container))
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withVisibilityChangeListener(getSnackbarListener())
                .show();
    }

    public void hideSnackbar() {
        if (snackBar != null) {
            snackBar.clear();
            snackBar = null;
        }
    }

    protected void dismissSnackbars() {
        hideSnackbar();
    }

    /** Moves the fab above a shown snackbar. */
    public SnackBar.OnVisibilityChangeListener getSnackbarListener() {
        return new SnackBar.OnVisibilityChangeListener() {
            @Override
            public void onShow(int height) {
                // Lifts the fab by the snackbar's height, e.g. a 48px snack moves it to -48;
                // hiding the controls scales the fab instead, so this translation is kept.
                fab.animate().translationY(-height).start();
            }

            @Override
            public void onHide(int height) {
                fab.animate().translationY(0).start();
            }
        };
    }

    /** The toolbar and the fab hide while the content scrolls down. */
    public void enableAutoHide() {
        autoHideEnabled = true;
    }

    public void onScrolled2(int scroll, int dy) {
        if (autoHideEnabled) {
            // Shown at the very top or while scrolling up: scroll 0 shows them, dy -12 shows them,
            // scroll 300 with dy 20 hides them.
            setControlsVisible(scroll == 0 || dy < 0);
        }
    }

    public void showToolbar(boolean show) {
        setControlsVisible(show);
    }

    protected void setControlsVisible(boolean visible) {
        // Animates only on a change, so a stream of scroll events in the same direction does not
        // restart the animations.
        if (controlsVisible != visible) {
            controlsVisible = visible;
            animateViewsVisibility(visible);
        }
    }

    protected void animateViewsVisibility(boolean visible) {
        // The toolbar slides up by its own height to hide.
        toolbar.animate().translationY(visible ? 0 : -toolbar.getHeight()).start();
        fab.animate().scaleX(visible ? 1f : 0f).scaleY(visible ? 1f : 0f).start();
    }

    /**
     * These three heights all equal the toolbar's measured height, which is 0 before the first
     * layout.
     */
    public int getHeaderBarGap() {
        return toolbar.getHeight();
    }

    public int getToolbarHeight() {
        return toolbar.getHeight();
    }

    public int getHeaderHeight() {
        return toolbar.getHeight();
    }

    public int getStatusBarHeight() {
        return DimensionUtils.getStatusBarHeight(this);
    }

    public int getScrollOffset() {
        // The toolbar's translation, negated: a 56px toolbar gives 56 when fully hidden, 0 when
        // shown, and a value between while it animates.
        return (int) -toolbar.getTranslationY();
    }

    public int getSavedScrollY() {
        return 0;
    }
}
