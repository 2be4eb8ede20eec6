/*
 * Base activity for screens with a left navigation drawer: it builds the drawer's menu from
 * numbered item ids, an account header with account switching and online-mode switches, and
 * counter badges on the items. onCreate wires the fab, restores the active profile id and may show
 * a rate or horoscope dialog. onPostCreate then runs setupDrawer, which sizes the drawer and calls
 * buildNavItems → rebuildNavItems → createNavItemView → bindNavItem, followed by
 * setupAccountSection. Counters live in the static vkInfo and cachedCount, so every drawer screen
 * shares them. Setters, request callbacks and the birthday task change those values and call
 * scheduleNavRefresh, which rebinds the item views on the main thread. Subclasses choose the
 * highlighted item through getSelectedNavId, and returning -1 removes the drawer entirely.
 */
package com.welvevik.vkfree.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.FriendsManager;
import com.welvevik.vkfree.ui.view.IconDrawable;
import com.welvevik.vkfree.ui.view.MultiSwipeRefreshLayout;
import com.welvevik.vkfree.ui.view.ScrimInsetsScrollView;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.github.mrengineer13.snackbar.SnackBar;
import com.vk.sdk.api.model.VKApiCounters;
import com.vk.sdk.api.model.VKApiInfo;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiUserFull;

import app.dialog.HoroscopeDialog;
import app.dialog.MessageDialog;
import app.prefs.GeneralPrefs;
import app.util.Analytics;
import app.util.BackgroundTask;
import app.util.ConsentManager;
import app.util.DimensionUtils;
import app.util.MediaUtils;
import app.vk.task.ApiTask;
import api.IntentFactory;
import api.VkSession;
import events.Events;
import androidx.appcompat.content.res.AppCompatResources;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A generic base activity that handles the common needs of the navigation drawer.
 */
public abstract class NavDrawerActivity extends RefreshFabActivity implements
        MultiSwipeRefreshLayout.CanChildScrollCallback,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Title strings indexed directly by item id (0 to 21). Id 19 reuses the birthdays title. The
     * separator id -2 has no entry, and createNavItemView bounds-checks every lookup.
     */
    private static final int[] navTitleRes = {
            R.string.navdrawer_item_my_profile, //
            R.string.navdrawer_item_news, //
            R.string.navdrawer_item_answers, //
            R.string.navdrawer_item_messages, //
            R.string.navdrawer_item_friends, //
            R.string.navdrawer_item_birthdays, //
            R.string.navdrawer_item_groups, //
            R.string.navdrawer_item_astro, //
            R.string.navdrawer_item_photos, //
            R.string.label_music, //
            R.string.label_videos, //
            R.string.navdrawer_item_favourites, //
            R.string.navdrawer_item_stories, //
            R.string.navdrawer_item_analyzer, //
            R.string.navdrawer_item_apps, //
            R.string.navdrawer_item_settings, //
            R.string.navdrawer_item_rate, //
            R.string.navdrawer_item_ads, //
            R.string.navdrawer_item_help, //
            R.string.navdrawer_item_birthdays, //
            R.string.navdrawer_item_extended_search, //
            R.string.settings_label_privacy_ads, //
    };
    /**
     * Left icons indexed by item id. Ids 16 and above map to 0, and createNavItemView treats 0 as
     * "no icon" and hides the icon view.
     */
    private static final int[] navIconRes = {
            R.drawable.ic_drawer_profile, //
            R.drawable.ic_drawer_news, //
            R.drawable.ic_drawer_answers, //
            R.drawable.ic_drawer_messages, //
            R.drawable.ic_drawer_friends, //
            R.drawable.ic_drawer_birthdays, //
            R.drawable.ic_drawer_groups, //
            R.drawable.icon_horoscope, //
            R.drawable.ic_drawer_photos, //
            R.drawable.ic_drawer_music, //
            R.drawable.ic_drawer_video, //
            R.drawable.ic_drawer_favorites, //
            R.drawable.ic_drawer_stories, //
            R.drawable.ic_drawer_analyzer, //
            R.drawable.ic_game, //
            R.drawable.ic_drawer_settings, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
    };

    /**
     * Right-side icons indexed by item id. Every entry is 0, so icon_right is hidden for each
     * item, and an id outside the table also resolves to 0 through the bounds check.
     */
    private static final int[] navIconRightRes = {
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
            0, //
    };
    /**
     * Decides whether the privacy item (id 21) is added to the menu, and shows the privacy options
     * form when that item is tapped.
     */
    private final ConsentManager promoManager = ConsentManager.getInstance(TheApp.getAppContext());
    /**
     * Container that holds the inflated item views. The account expansion animation fades it out
     * and hides it while the account list is shown.
     */
    protected ViewGroup navItemsList;
    protected DrawerLayout drawerLayout;

    /**
     * Tag of the latest user-info request from requestUserInfo. onCommandSuccess only accepts
     * results carrying this tag, and onCommandError silently drops errors for it.
     */
    protected String pendingRequestTag;
    private View navHintView;
    private BackgroundTask dataLoader;
    /**
     * Static so that counters loaded on one drawer screen are still shown after navigating to the
     * next. It stays null until ensureCounters runs or a request succeeds.
     */
    protected static VKApiInfo vkInfo;
    /**
     * Number of friends with a birthday today, shown as the badge on items 5 and 19. Like vkInfo,
     * it is shared by all instances.
     */
    protected static int cachedCount;
    /**
     * Ids of the items currently in the drawer, in display order. Position i matches
     * navItemViews[i].
     */
    private ArrayList<Integer> navItemIds = new ArrayList<Integer>();
    /**
     * Stays null until rebuildNavItems runs, and highlightNavItem does nothing while it is null.
     */
    private View[] navItemViews = null;
    private LinearLayout accountList;
    private LinearLayout accountListContainer;
    private ImageView accountExpandIndicator;
    /**
     * True while the account list replaces the menu items. A header click toggles it, and closing
     * the drawer or switching accounts resets it to false.
     */
    private boolean accountsExpanded = false;
    /**
     * The three checkboxes are only looked up in the non-reader branch of setupAccountSection. The
     * noRead and night toggles are only looked up in the reader branch.
     */
    private AppCompatCheckBox invisibleCheckBox;
    private AppCompatCheckBox foreverOnlineCheckBox;
    private AppCompatCheckBox readCheckBox;
    private ToggleButton invisibleToggle;
    private ToggleButton noReadToggle;
    private ToggleButton nightToggle;
    /**
     * Avatar URL that was last loaded. onResume reloads the image only when the session reports a
     * different URL.
     */
    private String profilePhotoUrl;
    private ImageView profileImage;
    /**
     * Active user id at the time the account section was last built. It is kept across recreation
     * through the saved state, and onResume compares it with the session to notice an account
     * switch made on another screen.
     */
    private String profileId;
    // delayed action on drawer close (null if none)
    private Runnable pendingDrawerAction;

    /**
     * Time in milliseconds of the last accepted info result. It throttles requestUserInfo to one
     * request per 30 s unless forced. Its initial value of 0 lets the first call through.
     */
    private long lastInfoLoadTime;

    /**
     * Set by the preference listener and consumed in onResume, so the menu is rebuilt only once
     * per change, when the screen comes back.
     */
    private boolean prefChanged;
    /**
     * Only assigned in the reader branch of setupAccountSection, and only used by
     * bindInvisibleToggle on reader variants.
     */
    private TextView invisibleLabel;

    /**
     * Builds the cancelable explanation dialog for invisible mode. The from code is handed back to
     * onConfirm and onCancel2, and both swallow 6016, the code used by callers in this class.
     */
    public static DialogFragment createInvisibleDialog(int from) {
        DialogFragment dialog = MessageDialog.newInstanceWithOptions(from,
                3,
                TheApp.getAppContext().getString(R.string.label_invisible_mode),
                TheApp.getAppContext().getString(R.string.label_promo_invisible),
                TheApp.getAppContext().getString(R.string.button_ok),
                false,
                null,
                0);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Inflates the views of all nav items into the drawer list.
     */
    private void rebuildNavItems() {
        // The layout may lack the list. In that case the method returns and navItemViews keeps its
        // previous content.
        navItemsList = (ViewGroup) findViewById(R.id.navdrawer_items_list);
        if (navItemsList == null) {
            return;
        }

        // Sized from navItemIds so that index i of the views always matches navItemIds.get(i),
        // which highlightNavItem relies on.
        navItemViews = new View[navItemIds.size()];
        // Old views are removed first so that a rebuild, for example after the rate item
        // disappears, does not append duplicates.
        navItemsList.removeAllViews();
        int i = 0;
        for (int itemId : navItemIds) {
            navItemViews[i] = createNavItemView(itemId, navItemsList);
            navItemsList.addView(navItemViews[i]);
            ++i;
        }
    }

    /**
     * Updates the counter, text color and icon tint of a nav item view.
     */
    private void bindNavItem(View view, int itemId, boolean selected) {
        // Separators have no icon, text or counter to update.
        if (isSeparator(itemId)) {
            return;
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView textView = (TextView) view.findViewById(R.id.text);
        TextView counter = (TextView) view.findViewById(R.id.counter);
        if (counter != null) {
            // Hidden first so that a badge disappears once its count drops to 0. Each case below
            // makes it visible again only for a positive count.
            counter.setVisibility(View.GONE);
            counter.getBackground().setColorFilter(getOverlayColor(), PorterDuff.Mode.SRC_ATOP);

            // Items 5 and 19 read cachedCount and work without vkInfo. Every other case
            // dereferences vkInfo.counters, so those cases run only once counters exist. Example:
            // itemId 3 with messages = 4 shows "4", and messages = 0 leaves the badge hidden.
            if (((vkInfo != null && vkInfo.counters != null) || itemId == 5 || itemId == 19)) {
                switch (itemId) {
                    case 2: {
                        if (vkInfo.counters.notifications > 0) {
                            counter.setVisibility(View.VISIBLE);
                            counter.setText(String.valueOf(vkInfo.counters.notifications));
                        }
                        break;
                    }
                    case 3: {
                        if (vkInfo.counters.messages > 0) {
                            counter.setVisibility(View.VISIBLE);
                            counter.setText(String.valueOf(vkInfo.counters.messages));
                        }
                        break;
                    }
                    case 19:
                    case 5: {
                        if (cachedCount > 0) {
                            counter.setVisibility(View.VISIBLE);
                            counter.setText(String.valueOf(cachedCount));
                        }
                        break;
                    }
                    case 4: {
                        if (vkInfo.counters.friends > 0) {
                            counter.setVisibility(View.VISIBLE);
                            counter.setText(String.valueOf(vkInfo.counters.friends));
                        }
                        break;
                    }
                    case 6: {
                        if (vkInfo.counters.groups > 0) {
                            counter.setVisibility(View.VISIBLE);
                            counter.setText(String.valueOf(vkInfo.counters.groups));
                        }
                        break;
                    }
                    case 7: {
                        // The horoscope item shows a fixed badge of 1 until the package is
                        // installed or the item has been tapped once; openNavItem sets the clicked
                        // flag. This case is only reached when counters exist.
                        if (MediaUtils.isPackageInstalled("info.food.cook") || GeneralPrefs.isHoroscopeClicked()) {
                            break;
                        }
                        counter.setVisibility(View.VISIBLE);
                        counter.setText(String.valueOf(1));
                        break;
                    }
                }
            }
        }
        // Text color: the overlay color when selected, the bottom-section color for ids above 15,
        // and otherwise the theme's drawer text color, replaced by white on reader variants.
        // Example: an unselected id 16 gets navdrawer_text_color_bottom, and an unselected id 4 on
        // a reader variant gets white.
        int resIdTextColor = ThemeUtils.resolveResourceId(this, R.attr.themeNavdrawerTextColor);
        resIdTextColor = (TheApp.isReaderVariant()) ? R.color.white : resIdTextColor;
        textView.setTextColor(selected ? getOverlayColor() :
                getResources().getColor(itemId > 15 ? R.color.navdrawer_text_color_bottom :
                        resIdTextColor));
        // Only ids below 15 switch between bold and normal, so settings and the bottom items keep
        // the typeface from their layout.
        if (itemId < 15) {
            textView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (iconView != null) {
            // The selected item's icon takes the overlay color, and the others take the shared
            // drawer icon tint.
            iconView.setColorFilter(selected ? getOverlayColor() : getResources().getColor(R.color.navdrawer_icon_tint));
        }
    }

    /**
     * Opens the item with the given ID (which must be one of the menu items defined in
     * navdrawer_items).
     *
     * @param itemId id of item
     */
    private void openNavItem(int itemId) {
        // Cases that end in break fall through to the transition-less finish below, so the new
        // screen replaces this one. Cases that return (7, 9, 13, 15, 16, 18, 21 and any unhandled
        // id) leave this activity in the back stack.
        switch (itemId) {
            case 0: {
                Analytics.logEvent("navdrawer_my_profile");
                // personal profile
                startActivity(new Intent(NavDrawerActivity.this, ProfileActivity.class));
                break;
            }
            case 1: {
                Analytics.logEvent("navdrawer_news");
                // news
                startActivity(new Intent(NavDrawerActivity.this, NewsActivity.class));
                break;
            }
            case 2: {
                Analytics.logEvent("navdrawer_answers");
                // answers
                startActivity(new Intent(NavDrawerActivity.this, FeedbackActivity.class));
                break;
            }
            case 3: {
                Analytics.logEvent("navdrawer_messages");
                // messages
                startActivity(new Intent(NavDrawerActivity.this, MessagesActivity.class));
                break;
            }
            case 4: {
                Analytics.logEvent("navdrawer_friends");
                // friends
                Intent intent = new Intent(NavDrawerActivity.this, FriendsActivity.class);
                intent.putExtra("com.welvevik.vkfree.ui.EXTRA_IS_MAIN_MENU", true);
                startActivity(intent);
                break;
            }
            case 5:
            case 19:
                // birthday
                startActivity(new Intent(NavDrawerActivity.this, BirthdaysActivity.class));
                break;
            case 6: {
                // groups
                startActivity(new Intent(NavDrawerActivity.this, CommunitiesActivity.class));
                break;
            }
            case 7: {
                // Marking the item as clicked removes the badge that bindNavItem shows for id 7.
                GeneralPrefs.setHoroscopeClicked(true, false);

                // horoscope
                openPackageOrStore("info.food.cook");
                return;
            }
            case 8: {
                // photos
                startActivity(new Intent(NavDrawerActivity.this, MyPhotosActivity.class));
                break;
            }
            case 9: {
                // music
                Analytics.logEvent("navdrawer_music");
                startActivity(new Intent(NavDrawerActivity.this, MusicActivity.class));
                return;
            }
            case 10: {
                Analytics.logEvent("navdrawer_videos");
                // videos
                Intent intent = IntentFactory.openVideosAndAlbums(VkSession.getInstance().getCurrentUser().id);
                intent.putExtra("com.welvevik.vkfree.ui.EXTRA_IS_MAIN_MENU", true);
                startActivity(intent);
                break;
            }
            case 11: {
                Analytics.logEvent("navdrawer_bookmarks");
                // bookmarks
                startActivity(new Intent(NavDrawerActivity.this, BookmarksActivity.class));
                break;
            }
            case 12: {
                Analytics.logEvent("navdrawer_stories");
                // stories
                Intent intent = new Intent(NavDrawerActivity.this, StoriesActivity.class);
                intent.putExtra(StoriesActivity.extraIsMainMenu, true);
                startActivity(intent);
                break;
            }
            case 13: {
                Analytics.logEvent("navdrawer_analyzer");
                // analyzer
                startActivity(IntentFactory.openSettingsType3());
                return;
            }
            case 14: {
                Analytics.logEvent("navdrawer_apps");
                startActivity(IntentFactory.openApps());
                break;
            }
            case 15: {
                // settings
                startActivity(new Intent(NavDrawerActivity.this, SettingsActivity.class));
                return;
            }
            case 16: {
                // rate the app
                showRateDialog();
                return;
            }
            case 18: {
                if (TheApp.isReaderVariant()) {
                    startActivity(IntentFactory.openSettingsType2());
                    return;
                }
                startActivity(IntentFactory.openOwnProfile());
                return;
            }
            case 20: {
                Analytics.logEvent("navdrawer_extended_search");
                // extended search
                Intent intent = new Intent(NavDrawerActivity.this, FriendsActivity.class);
                intent.putExtra("com.welvevik.vkfree.ui.EXTRA_IS_MAIN_MENU", true);
                intent.putExtra("extra.EXTRA_EXTENDED_SEARCH", true);
                startActivity(intent);
                break;
            }
            case 21: {
                // The dismissal callback is empty, so closing the form changes nothing in the
                // drawer.
                promoManager.showPrivacyOptions(this, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError updateEvent) {

                    }
                });
                return;
            }
            // Ids without a case, such as 17, do nothing.
            default:
                return;
        }
        // Disabling the transition and finishing makes the drawer switch look like a change of
        // content rather than a new screen stacked on top.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Creates vkInfo and its counters on demand, so the setters below can write a single counter
     * before any server result has arrived.
     */
    private void ensureCounters() {
        if (vkInfo == null) {
            vkInfo = new VKApiInfo();
        }
        if (vkInfo.counters == null) {
            vkInfo.counters = new VKApiCounters();
        }
    }

    /**
     * Returns whether the given nav drawer item is a separator.
     *
     * @param itemId id of item
     * @return true if the item is separator
     */
    private boolean isSeparator(int itemId) {
        // -2 is the marker that buildNavItems inserts between the main and bottom sections.
        return (itemId == -2);
    }

    /**
     * Returns whether the given item should "open the activity directly" (that is, without
     * any ceremonials like waiting for the drawer to close before launching).
     */
    private boolean opensActivityDirectly(int itemId) {
        // Ids 13 and above, plus 9 and 7, open immediately with no delay and no content fade.
        // Example: id 4 (friends) goes through the delayed path, and id 15 (settings) opens at
        // once.
        return itemId >= 13 || itemId == 9 || itemId == 7;
    }

    /**
     * Inflates and binds the view of the navigation drawer item with the given ID.
     *
     * @param itemId id of item
     * @return view of the item
     */
    private View createNavItemView(int itemId, ViewGroup parent) {
        // Selection is decided at inflate time. Later changes go through highlightNavItem.
        int currentNavId = getSelectedNavId();
        boolean selected = (currentNavId == itemId);

        // Separators use their own layout, ids above 15 use the small bottom-section layout, and
        // the rest use the normal one. The dark variants are chosen when
        // TheApp.isCompatibleDevice() is true.
        int resId = R.layout.navdrawer_item;
        if (isSeparator(itemId)) {
            resId = R.layout.navdrawer_separator;
        } else if (itemId > 15) {
            resId = TheApp.isCompatibleDevice()
                    ? R.layout.navdrawer_item_small_dark
                    : R.layout.navdrawer_item_small;
        } else {
            resId = TheApp.isCompatibleDevice()
                    ? R.layout.navdrawer_item_dark
                    : R.layout.navdrawer_item;
        }

        View view = LayoutInflater.from(this).inflate(resId, parent, false);
        if (isSeparator(itemId)) {
            DimensionUtils.styleSeparator(view);
            return view;
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        ImageView iconRightView = (ImageView) view.findViewById(R.id.icon_right);
        TextView titleView = (TextView) view.findViewById(R.id.text);
        // The bounds checks turn an id that is negative or past a table's end into 0, which the
        // code below treats as "no icon".
        int iconId = itemId >= 0 && itemId < navIconRes.length ? navIconRes[itemId] : 0;
        int iconRightId = itemId >= 0 && itemId < navIconRightRes.length ? navIconRightRes[itemId] : 0;
        int titleId = itemId >= 0 && itemId < navTitleRes.length ? navTitleRes[itemId] : 0;

        // set icon and text
        if (iconView != null) {
            iconView.setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
            if (iconId > 0) {
                iconView.setImageResource(iconId);
            }
        }

        if (iconRightView != null) {
            iconRightView.setVisibility(iconRightId > 0 ? View.VISIBLE : View.GONE);
            if (iconRightId > 0) {
                iconRightView.setImageResource(iconRightId);
            }
        }

        if (titleView != null) {
            String lbl = TheApp.getAppContext().getString(titleId);
            // Titles of items 19, 20 and 21 are shown in upper case.
            if (itemId == 19 || itemId == 20 || itemId == 21) {
                titleView.setText(lbl.toUpperCase());
            } else {
                titleView.setText(lbl);
            }
        }

        bindNavItem(view, itemId, selected);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is captured per view, so each row opens its own item.
                onNavItemClicked(itemId);
            }
        });

        return view;
    }

    private void onNavItemClicked(final int itemId) {
        // Tapping the current screen's item just closes the drawer.
        if (itemId == getSelectedNavId()) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        } else { // navigate to the chosen Activity
            // Direct items open first, and then the drawer closes at the end of the method.
            if (opensActivityDirectly(itemId)) {
                openNavItem(itemId);
            } else {
                // launch the target Activity after a short delay, to allow the close animation
                // to play and avoid a janky animation
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openNavItem(itemId);
                    }
                }, 250);
                // change the active item on the list so the user can see the item changed
                highlightNavItem(itemId);
                // Fades the current content to transparent over 150 ms, before the delayed open.
                // The next screen fades its content back in from 0 in onPostCreate.
                View contentView = findViewById(R.id.main_content);
                if (contentView != null) {
                    ViewPropertyAnimator propertyAnimator = contentView.animate().alpha(0.f);
                    propertyAnimator.setDuration(150);
                }
            }
        }
        // Reached on both paths where a different item was chosen.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Rebuilds the account rows for every user except the active one and ends with an "add
     * account" row. bindAddAccountRow relies on that row being the last child.
     */
    private void populateAccounts(List<VKApiUserFull> users) {
        accountList.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        final String currentId = VkSession.getInstance().getActiveUserId();

        for (VKApiUserFull user : users) {
            // The active id is a String, so the numeric id is converted before comparing.
            if (TextUtils.equals(currentId, String.valueOf(user.id))) {
                continue;
            }

            View view = inflater.inflate(R.layout.list_item_account, accountList, false);
            ((TextView) view.findViewById(R.id.profile_email_text)).setText(VkSession.formatUserName(user));

            ImageView logo = (ImageView) view.findViewById(R.id.profile_image);
            // Large screen layouts (size 2 and above) use the 100 px photo and smaller ones the 50
            // px photo, falling back to photo_50 when photo_100 is null.
            int screenLayoutSize = DimensionUtils.getScreenLayoutSize(1);
            String photoUrl = (screenLayoutSize >= 2)
                    ? user.photo_100 : user.photo_50;
            photoUrl = (photoUrl != null) ? photoUrl : user.photo_50;
            getImageLoader().loadSmall(photoUrl, logo, R.drawable.person_image_empty_small_svg);

            final String userId = String.valueOf(user.id);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player is released before the login switch and obtained again
                    // afterwards, so it belongs to the new user.
                    TheApp.releaseVigoPlayer();
                    VkSession.getInstance().login(userId);
                    TheApp.getVigoPlayerForUser();
                    // Updating profileId here stops onResume from treating this switch as a change
                    // made elsewhere and rebuilding a second time.
                    profileId = VkSession.getInstance().getActiveUserId();
                    accountsExpanded = false;
                    animateAccountsExpansionState();
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    // Rebuilding the header runs populateAccounts again, which replaces every row,
                    // including the add row. That is why bindAddAccountRow follows to wire the
                    // fresh add row.
                    setupAccountSection();
                    showAccountSnackbar();
                    refreshContentFragment();
                    bindAddAccountRow();

                    // Clears the previous account's counters and starts loading the new account's
                    // counters.
                    onAccountSwitched();
                }
            });
            accountList.addView(view);
        }

        // Inflated without a click listener. bindAddAccountRow tints it and attaches the login
        // action.
        View view = inflater.inflate(R.layout.list_item_account_add, accountList, false);
        accountList.addView(view);
    }

    /**
     * Fills navItemIds in display order: profile through photos, videos through analyzer,
     * settings, a separator, extended search, then the optional rate item, item 18 and the
     * optional privacy item. It then inflates the views.
     */
    private void buildNavItems(boolean skipRating) {
        navItemIds.clear();
        navItemIds.add(0);
        navItemIds.add(1);
        navItemIds.add(2);
        navItemIds.add(3);
        navItemIds.add(4);
        navItemIds.add(5);
        navItemIds.add(6);
        navItemIds.add(7);
        navItemIds.add(8);
        StringUtils.getBooleanConfig("show_music", false);
        navItemIds.add(10);
        navItemIds.add(11);
        navItemIds.add(12);
        navItemIds.add(13);
        StringUtils.getBooleanConfig("show_apps_v2", false);
        navItemIds.add(15);
        navItemIds.add(-2);
        navItemIds.add(20);
        // The rate item is shown only while the app is unrated. onConfirm passes skipRating = true
        // after the rating dialog, so the item disappears right away.
        if (!GeneralPrefs.isRated() && !skipRating) {
            navItemIds.add(16);
        }
        navItemIds.add(18);
        // The privacy options item appears only when the consent manager reports that the options
        // are required.
        if (promoManager.isPrivacyOptionsRequired()) {
            navItemIds.add(21);
        }
        rebuildNavItems();
    }

    /**
     * Styles the last child of accountList as the add-account row. It depends on populateAccounts
     * having appended that row.
     */
    private void bindAddAccountRow() {
        if (accountList == null) {
            return;
        }

        View view = accountList.getChildAt(accountList.getChildCount() - 1);
        ImageView logo = (ImageView) view.findViewById(R.id.image);
        TextView text = (TextView) view.findViewById(R.id.text);
        int color = getOverlayColor();
        logo.setImageResource(R.drawable.ic_account_plus_svg);
        logo.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        text.setTextColor(color);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Request code 10023 is intercepted in onActivityResult. After a successful login,
                // onResume notices the changed account list and rebuilds the header.
                startActivityForResult(IntentFactory.openLoginDirect(false), 10023);
            }
        });
    }

    /**
     * Zeroes the shared birthday badge and clears the stored daily birthday value, so
     * updateCachedCount recomputes it instead of reusing another account's number.
     */
    private void resetCachedCount() {
        cachedCount = 0;
        GeneralPrefs.clearBirthday();
    }

    /**
     * Rebinds every item view with selected = (its id == itemId). Because bindNavItem also redraws
     * the badges, this doubles as the counter refresh used by scheduleNavRefresh.
     */
    private void highlightNavItem(int itemId) {
        if (navItemViews != null) {
            for (int i = 0; i < navItemViews.length; i++) {
                // Guards against navItemIds having changed length since the views were built.
                if (i < navItemIds.size()) {
                    int id = navItemIds.get(i);
                    bindNavItem(navItemViews[i], id, itemId == id);
                }
            }
        }
    }

    private void setupAccountSection() {
        accountList = (LinearLayout) findViewById(R.id.account_list);
        accountListContainer = (LinearLayout) findViewById(R.id.account_list_container);
        if (accountList == null) {
            return;
        }

        View chosenAccountView = findViewById(R.id.chosen_account_view);
        chosenAccountView.setVisibility(View.VISIBLE);

        ArrayList<VKApiUserFull> users = VkSession.getInstance().getFriends();
        // Non-reader variants get a cover image, a state-drawn invisible toggle, an expandable
        // account list and three mode checkboxes. Reader variants get a two-line name, no-read and
        // night toggles, and a profile shortcut on the avatar.
        if (!TheApp.isReaderVariant()) {
            // The account list starts hidden and only shows once the header is expanded.
            accountListContainer.setVisibility(View.INVISIBLE);
            ImageView profileBg = (ImageView) chosenAccountView.findViewById(
                    R.id.profile_cover_image);
            Resources resources = TheApp.getAppContext().getResources();
            resources.getDimensionPixelSize(R.dimen.navigation_drawer_width);
            resources.getDimensionPixelSize(R.dimen.navdrawer_chosen_account_height);

            // The cover comes from the theme's themeCover attribute. If loading that drawable
            // throws, the header falls back to the primary color.
            int bg = ThemeUtils.resolveResourceId(this, R.attr.themeCover);
            try {
                profileBg.setImageDrawable(
                        AppCompatResources.getDrawable(TheApp.getAppContext(), bg));
            } catch (Throwable t) {
                profileBg.setBackgroundColor(getPrimaryColor());
            }

            profileImage = (ImageView) chosenAccountView.findViewById(R.id.profile_image);
            TextView email = (TextView) chosenAccountView.findViewById(R.id.profile_email_text);
            invisibleToggle = (ToggleButton) chosenAccountView.findViewById(R.id.btn_invisible);

            // A StateListDrawable uses the first entry whose states all match, so checked+pressed
            // must come before pressed-only and checked-only, and the empty set acts as the
            // fallback. Example: checked and not pressed matches the third entry, btn_invis_svg.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed},
                    AppCompatResources.getDrawable(TheApp.getAppContext(),
                            R.drawable.btn_invis_pres_svg));
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    AppCompatResources.getDrawable(TheApp.getAppContext(),
                            R.drawable.btn_vis_pres_svg));
            drawable.addState(new int[]{android.R.attr.state_checked},
                    AppCompatResources.getDrawable(TheApp.getAppContext(),
                            R.drawable.btn_invis_svg));
            drawable.addState(new int[]{},
                    AppCompatResources.getDrawable(TheApp.getAppContext(),
                            R.drawable.btn_vis_svg));

            invisibleToggle.setBackgroundDrawable(drawable);
            accountExpandIndicator = (ImageView) findViewById(R.id.expand_account_box_indicator);
            chosenAccountView.setEnabled(true);
            accountExpandIndicator.setVisibility(View.VISIBLE);
            chosenAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first time the list is expanded, the hint view is hidden for good and
                    // its preference is cleared.
                    accountsExpanded = !accountsExpanded;
                    if (accountsExpanded && !TheApp.isReaderVariant() && GeneralPrefs.isNavdrawerHint()) {
                        navHintView.setVisibility(View.GONE);
                        GeneralPrefs.setNavdrawerHint(false, false);
                    }
                    animateAccountsExpansionState();
                }
            });
            // Applies the current (collapsed) state and indicator icon as soon as the header is
            // built.
            animateAccountsExpansionState();
            email.setText(VkSession.getInstance().getCurrentUserName());

            // checkbox
            invisibleCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_invisible);
            foreverOnlineCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_forever_online);
            readCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_read);

            // Each checkbox gets its own IconDrawable instance with bounds set to its intrinsic
            // size, which setCompoundDrawables requires.
            Drawable icon = new IconDrawable(this);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            foreverOnlineCheckBox.setCompoundDrawables(null, null, icon, null);
            foreverOnlineCheckBox.setChecked(GeneralPrefs.isForeverOnline());
            foreverOnlineCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Forever online and invisible exclude each other. Example: with
                            // invisible on, checking forever online shows its dialog and unchecks
                            // invisibleCheckBox. That fires the invisible listener, which saves
                            // invisible = false, rebinds the toggle and sends push info with
                            // false. Only then is forever online saved as true.
                            if (isChecked) {
                                DialogFragment dialog = MessageDialog.newInstanceWithOptions(
                                        6018,
                                        3,
                                        TheApp.getAppContext().getString(R.string.label_forever_online),
                                        TheApp.getAppContext().getString(R.string.label_forever_online_hint),
                                        TheApp.getAppContext().getString(R.string.button_ok),
                                        false,
                                        null,
                                        0);
                                dialog.setCancelable(true);
                                showDialogSafe(dialog, "tag_dialog_forever_online");
                                invisibleCheckBox.setChecked(false);
                            }
                            GeneralPrefs.setForeverOnline(isChecked, false);
                            Events.notifyOnlineModeChanged();
                        }
                    });

            icon = new IconDrawable(this);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            readCheckBox.setCompoundDrawables(null, null, icon, null);
            readCheckBox.setChecked(GeneralPrefs.isReadMessages());
            readCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Unchecking this box turns unread mode on, which is the event logged
                            // here.
                            if (!isChecked) {
                                Analytics.logEvent("mode_unread_on");
                            }
                            GeneralPrefs.setReadMessages(isChecked, false);
                        }
                    });

            icon = new IconDrawable(this);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            invisibleCheckBox.setCompoundDrawables(null, null, icon, null);
            invisibleCheckBox.setChecked(GeneralPrefs.isInvisible());
            invisibleCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                DialogFragment dialog = createInvisibleDialog(6016);
                                showDialogSafe(dialog, "invisible_dialog");
                                foreverOnlineCheckBox.setChecked(false);
                                Analytics.logEvent("mode_invisible_on");
                            }
                            // Saves the new state, then syncs the header toggle, and then sends
                            // push info carrying the new invisible flag.
                            GeneralPrefs.setInvisible(isChecked, false);
                            bindInvisibleToggle();

                            VkSession.fetchPushInfo(true, isChecked, null);
                        }
                    });
        } else {
            // profile image
            profileImage = (ImageView) chosenAccountView.findViewById(R.id.profile_image);
            TextView email = (TextView) chosenAccountView.findViewById(R.id.profile_email_text);
            VKApiUser profile = VkSession.getInstance().getCurrentUser();
            // Shows first and last name on two lines, or an empty label when there is no current
            // user.
            email.setText((profile != null) ? profile.first_name
                    + "\n"
                    + profile.last_name
                    : "");

            invisibleToggle = (ToggleButton) findViewById(R.id.btn_invisible);
            invisibleLabel = (TextView) findViewById(R.id.text_invisible);

            // reading
            noReadToggle = (ToggleButton) findViewById(R.id.btn_no_read);
            // The listener is removed before restoring the saved state, so setChecked does not run
            // the handler and log or save again.
            noReadToggle.setOnCheckedChangeListener(null);
            // The toggle means "do not read", so it is the inverse of the read-messages
            // preference.
            noReadToggle.setChecked(!GeneralPrefs.isReadMessages());
            noReadToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Analytics.logEvent("mode_unread_on");
                    }
                    GeneralPrefs.setReadMessages(!isChecked, false);
                }
            });
            // night
            nightToggle = (ToggleButton) findViewById(R.id.btn_night);
            nightToggle.setOnCheckedChangeListener(null);
            nightToggle.setChecked(GeneralPrefs.isDayNight());
            nightToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Saves the setting and immediately re-evaluates the theme, which may recreate
                    // the activity.
                    GeneralPrefs.setDayNight(isChecked, true);
                    updateNightMode();
                }
            });

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NavDrawerActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            });
        }
        bindInvisibleToggle();
        profilePhotoUrl = VkSession.getInstance().getCurrentUserAvatar();
        // The avatar URL is remembered so onResume can tell whether it changed.
        getImageLoader().load(profilePhotoUrl, profileImage, R.drawable.person_image_empty_svg);

        populateAccounts(users);
    }

    /**
     * Swaps between the menu items and the account list. Expanding fades the menu to 0 and then
     * fades and slides the list in. Collapsing does the reverse. Each step takes 200 ms.
     */
    private void animateAccountsExpansionState() {
        int currentNavId = getSelectedNavId();
        // Without a drawer, or on a screen whose nav id is -1, the views this method touches are
        // not set up.
        if (drawerLayout == null || currentNavId == -1) {
            return;
        }

        accountExpandIndicator.setImageResource(
                accountsExpanded
                        ? R.drawable.ic_drawer_accounts_collapse_svg
                        : R.drawable.ic_drawer_accounts_expand_svg
        );

        // Starts the list a quarter of its height above its resting place. Example: a height of
        // 400 gives an offset of -100.
        int translateOffset = -accountListContainer.getHeight() / 4;
        // Only a list resting at translation 0 is reset to transparent and shifted up, so it
        // slides down into place.
        if (accountsExpanded && accountListContainer.getTranslationY() == 0) {
            accountListContainer.setAlpha(0);
            accountListContainer.setTranslationY(translateOffset);
        }

        AnimatorSet allAnimations = new AnimatorSet();
        allAnimations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                navItemsList.setVisibility(accountsExpanded ? View.INVISIBLE : View.VISIBLE);
                accountListContainer.setVisibility(accountsExpanded ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // The list has to be visible before its fade-in starts, because onAnimationEnd only
        // settles visibility afterwards.
        if (accountsExpanded) {
            accountListContainer.setVisibility(View.VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(accountListContainer, View.ALPHA, 1)
                            .setDuration(200),
                    ObjectAnimator.ofFloat(
                            accountListContainer,
                            View.TRANSLATION_Y,
                            0)
                            .setDuration(200)
            );
            allAnimations.playSequentially(
                    ObjectAnimator.ofFloat(navItemsList, View.ALPHA, 0)
                            .setDuration(200),
                    animatorSet
            );
            allAnimations.start();
        } else {
            // The menu is made visible at once so its alpha animation back to 1 can be seen.
            navItemsList.setVisibility(View.VISIBLE);

            AnimatorSet adjustmentAnimator = new AnimatorSet();
            adjustmentAnimator.playTogether(
                    ObjectAnimator.ofFloat(accountListContainer, View.ALPHA, 0)
                            .setDuration(200),
                    ObjectAnimator.ofFloat(
                            accountListContainer,
                            View.TRANSLATION_Y,
                            translateOffset)
                            .setDuration(200)
            );
            allAnimations.playSequentially(
                    adjustmentAnimator,
                    ObjectAnimator.ofFloat(navItemsList, View.ALPHA, 1)
                            .setDuration(200)
            );
            allAnimations.start();
        }
        allAnimations.start();
    }

    /**
     * Binds the header toggle to the current preferences. On non-reader variants, or when the
     * side-menu option is 0, it reflects invisible mode. Otherwise it reflects forever online,
     * with its own background and label.
     */
    private void bindInvisibleToggle() {
        if (invisibleToggle == null) {
            return;
        }

        // Detaching the listener before setChecked keeps the rebinding from firing a change.
        invisibleToggle.setOnCheckedChangeListener(null);
        if (!TheApp.isReaderVariant() || GeneralPrefs.getSideMenuOption() == 0) {
            invisibleToggle.setChecked(GeneralPrefs.isInvisible());
            if (TheApp.isReaderVariant()) {
                invisibleToggle.setBackgroundResource(R.drawable.btn_invisible_selector);
                invisibleLabel.setText(R.string.item_drawer_invisible);
            }
            invisibleToggle.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (TheApp.isReaderVariant()) {
                                if (isChecked) {
                                    Analytics.logEvent("mode_invisible_on");
                                    DialogFragment dialog = createInvisibleDialog(6016);
                                    showDialogSafe(dialog, "invisible_dialog");
                                    GeneralPrefs.setForeverOnline(false, false);
                                    Events.notifyOnlineModeChanged();
                                }
                                VkSession.fetchPushInfo(true, isChecked, null);
                            } else {
                                // On non-reader variants the toggle only forwards to the checkbox.
                                // The checkbox listener does the saving and the exclusion logic,
                                // and it calls this method again, which detaches the listener
                                // before setting the state, so the two do not loop.
                                invisibleCheckBox.setChecked(isChecked);
                            }
                        }
                    });
        } else {
            // In this mode the toggle stands for forever online. Turning it on shows the
            // explanation dialog and switches invisible mode off.
            invisibleToggle.setChecked(GeneralPrefs.isForeverOnline());
            invisibleToggle.setBackgroundResource(R.drawable.btn_online_selector);
            invisibleLabel.setText(R.string.label_profile_online);
            invisibleToggle.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                DialogFragment dialog = MessageDialog.newInstanceWithOptions(
                                        6018,
                                        3,
                                        TheApp.getAppContext().getString(R.string.label_forever_online),
                                        TheApp.getAppContext().getString(R.string.label_forever_online_hint),
                                        TheApp.getAppContext().getString(R.string.button_ok),
                                        false,
                                        null,
                                        0);
                                dialog.setCancelable(true);
                                showDialogSafe(dialog, "tag_dialog_forever_online");
                                GeneralPrefs.setInvisible(false, false);
                            }
                            GeneralPrefs.setForeverOnline(isChecked, false);
                            Events.notifyOnlineModeChanged();
                        }
                    });
        }
    }

    /**
     * Configures the new drawer(v2) layout, populating the items in the drawer and
     * configure the click actions.
     */
    private void setupDrawer() {
        int currentNavId = getSelectedNavId();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout == null) {
            return;
        }

        // A screen that reports -1 loses its drawer view. drawerLayout is set to null so that
        // isDrawerOpen, scheduleNavRefresh, updateCachedCount and animateAccountsExpansionState
        // skip drawer work.
        if (currentNavId == -1) {
            // This activity does not have navigation drawer, remove it
            View navdrawer = drawerLayout.findViewById(R.id.navdrawer);
            if (navdrawer != null) {
                ViewGroup parent = (ViewGroup) navdrawer.getParent();
                parent.removeView(navdrawer);
            }
            drawerLayout = null;
            return;
        }

        drawerLayout.setStatusBarBackgroundColor(getPrimaryDarkColor());

        ScrimInsetsScrollView navigationDrawer =
                (ScrimInsetsScrollView) drawerLayout.findViewById(R.id.navdrawer);

        // drawer takes 84% of the screen width, but not more than navigation_drawer_width
        int size = (int) ((float) DimensionUtils.getScreenWidth() * 0.84);
        int maxWidth = TheApp.getAppContext().getResources().getDimensionPixelSize(
                R.dimen.navigation_drawer_width);
        ViewGroup.LayoutParams params = navigationDrawer.getLayoutParams();
        params.width = (size > maxWidth) ? maxWidth : size;
        navigationDrawer.setLayoutParams(params);

        final View contentView = navigationDrawer.findViewById(R.id.chosen_account_content_view);
        final View chosenView = navigationDrawer.findViewById(R.id.chosen_account_view);
        final int paddingTop = getResources().getDimensionPixelSize(R.dimen.navdrawer_chosen_account_height);
        navigationDrawer.setOnInsetsCallback(new ScrimInsetsScrollView.InsetsListener() {
            @Override
            public void onInsetsChanged(Rect insets) {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                params.topMargin = insets.top;
                contentView.setLayoutParams(params);

                ViewGroup.LayoutParams newParams =
                        chosenView.getLayoutParams();
                newParams.height = paddingTop + insets.top;
                chosenView.setLayoutParams(newParams);

                if (!TheApp.isReaderVariant()) {
                    ViewGroup.MarginLayoutParams invisButtonParams =
                            (ViewGroup.MarginLayoutParams) invisibleToggle.getLayoutParams();
                    invisButtonParams.topMargin = insets.top +
                            TheApp.getAppContext().getResources().getDimensionPixelSize(
                                    R.dimen.btn_invisible_margin);
                    invisibleToggle.setLayoutParams(invisButtonParams);
                }
            }
        });

        if (toolbar != null) {
            toolbar.setNavigationIcon(
                    AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_drawer_svg));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }

        // be notified when the drawer is opened/closed
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                cancelStatusBarAnimation(1.f);
                NavDrawerActivity.this.onDrawerStateChanged(true /* opening */, false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // run deferred action, if we have one
                if (pendingDrawerAction != null) {
                    pendingDrawerAction.run();
                    pendingDrawerAction = null;
                }

                // Collapses the account list on close, so the drawer always reopens on the menu
                // items.
                if (accountsExpanded) {
                    accountsExpanded = false;
                    animateAccountsExpansionState();
                }

                cancelStatusBarAnimation(0.f);
                NavDrawerActivity.this.onDrawerStateChanged(false /* closing */, false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Any state other than idle (dragging or settling) counts as settling.
                boolean settling = (newState != DrawerLayout.STATE_IDLE);
                NavDrawerActivity.this.onDrawerStateChanged(isDrawerOpen(), settling);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                cancelStatusBarAnimation(slideOffset);
                NavDrawerActivity.this.onDrawerSlide(slideOffset);
            }
        });
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

        // Runs last because the items need drawerLayout in place for highlighting and later
        // refreshes.
        buildNavItems(false);
    }

    /**
     * Marks the dialog as shown even when the package is already installed, so the startup check
     * in onCreate stops considering it. The dialog cannot be dismissed by tapping outside.
     */
    private void showHoroscopeDialog() {
        GeneralPrefs.setHoroscopeShowed(true, false);
        if (MediaUtils.isPackageInstalled("info.food.cook")) {
            return;
        }
        Analytics.logCategoryEvent("feature_widget", "widget_dialog_show_horoscope");
        DialogFragment dialog = HoroscopeDialog.newInstance();
        dialog.setCancelable(false);
        showDialogSafe(dialog, "horoscope_dialog");
    }

    private void showAccountSnackbar() {
        // Confirms the switch with the new user's name for 2000 ms.
        String msg = String.format(TheApp.getAppContext().getString(R.string.label_logged_as),
                VkSession.getInstance().getCurrentUserName());
        new SnackBar.Builder(TheApp.getAppContext(), findViewById(R.id.snack_container))
                .withMessage(msg)
                .withDuration((short) 2000)
                .withVisibilityChangeListener(getSnackbarListener())
                .show();
    }

    /**
     * Request code 6008 comes back in onConfirm, which opens the rating screen and removes the
     * rate item. The dialog is flagged as shown so onCreate will not offer it again.
     */
    private void showRateDialog() {
        DialogFragment dialog = MessageDialog.newInstanceWithOptions(
                6008,
                4,
                TheApp.getAppContext().getString(R.string.label_rate),
                TheApp.getAppContext().getString(R.string.label_rate_hint),
                TheApp.getAppContext().getString(R.string.button_rate),
                true,
                null,
                0);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "rating_dialog");
        GeneralPrefs.setRateShowed(true, false);
    }

    /**
     * Stops a running status-bar color animation while the drawer moves or changes state.
     */
    private void cancelStatusBarAnimation(float offset) {
        if (fabAnimator != null) {
            fabAnimator.cancel();
        }
    }

    /**
     * Switches between the day and night theme depending on the current time and settings.
     */
    protected void updateNightMode() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        int theme;
        // && binds tighter than ||, so the day theme (20) is used when automatic day/night is on
        // and the time is within the day period, or when day mode is forced. Otherwise the night
        // theme (19) is used. The activity is recreated only when the theme actually changes,
        // which avoids a recreate loop.
        if (GeneralPrefs.isDayNight() && GeneralPrefs.isDayModeTime(hour, minute) || GeneralPrefs.isDayMode()) {
            theme = 20;
        } else {
            theme = 19;
        }
        if (GeneralPrefs.getTheme() != theme) {
            GeneralPrefs.setTheme(theme, true);
            recreate();
        }
    }

    /**
     * Called when the drawer is in motion.
     */
    protected void onDrawerSlide(float slideOffset) {

    }

    /**
     * Defaults to item 1 (news). Subclasses return their own id, and -1 means the screen has no
     * drawer.
     */
    protected int getSelectedNavId() {
        return 1;
    }

    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * position is true when the drawer is open. An open drawer brings back an auto-hidden toolbar.
     */
    protected void onDrawerStateChanged(boolean position, boolean settling) {
        // if there's auto-hiding toolbar, show it
        if (autoHideEnabled && position) {
            setControlsVisible(true);
        }
    }

    /** The feed is set up: the toolbar and the fab show. */
    public void showNavigation() {
        showToolbar(true);
    }

    /** The counters of the drawer reload (at most every 30 seconds). */
    public void updateNavigation() {
        requestUserInfo(false);
    }

    /** A news source was banned and the feed reloads: the snackbars about the old feed go. */
    public void clearBanState() {
        dismissSnackbars();
    }

    /**
     * Makes sure counters exist, then redraws the badges from the current values.
     */
    public void refreshCounters() {
        ensureCounters();

        scheduleNavRefresh();
    }

    protected void refreshContentFragment() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * Refresh list of all nav items. Call to applying updates from {@link #vkInfo}.
     */
    protected void scheduleNavRefresh() {
        // Rebinding is posted to the drawer's message queue, so it runs on the main thread after
        // the current work. Without a drawer the values are only stored, and they show at the next
        // bind.
        if (drawerLayout != null) {
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    int navId = getSelectedNavId();
                    highlightNavItem(navId);
                }
            });
        }
    }

    /**
     * A package may be installed but have no launcher activity, in which case the launch intent is
     * null and the store page opens instead, just as it does when the package is missing.
     */
    public void openPackageOrStore(String pkg) {
        if (MediaUtils.isPackageInstalled(pkg)) {
            // launch the package
            Intent intent = TheApp.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(pkg);
            if (intent != null) {
                startActivity(intent);
            } else {
                IntentFactory.openPlayStoreInBrowser(this, pkg);
            }
        } else {
            // suggest store
            IntentFactory.openPlayStoreInBrowser(this, pkg);
        }
    }

    @Override
    protected void animateViewsVisibility(boolean visible) {
        super.animateViewsVisibility(visible);

        if (fabAnimator != null) {
            fabAnimator.cancel();
        }

        // With a drawer, the drawer's statusBarBackgroundColor is animated, and it needs an
        // explicit invalidate on every frame to redraw. Without a drawer, themeHelper's
        // statusBarColor is animated. Any previous animator is cancelled first so two animations
        // do not fight over the color.
        Object target = drawerLayout != null ? drawerLayout : themeHelper;
        // Runs over 250 ms between defaultColor and topInset through colorEvaluator, in the
        // direction set by visible.
        fabAnimator = ObjectAnimator.ofInt(target, drawerLayout != null ? "statusBarBackgroundColor" : "statusBarColor",
                visible ? defaultColor : topInset,
                visible ? topInset : defaultColor
        ).setDuration(250);
        if (drawerLayout != null) {
            fabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewCompat.postInvalidateOnAnimation(drawerLayout);
                }
            });
        }
        fabAnimator.setEvaluator(colorEvaluator);
        fabAnimator.start();
    }

    public void setCachedCount(int count) {
        // Creating the counters first keeps the badge path consistent even though this count lives
        // in cachedCount.
        ensureCounters();
        cachedCount = count;
        scheduleNavRefresh();
    }

    @Override
    public void onCancel2(int from, Object params) {
        // Cancelling this class's own dialogs (rate, invisible, forever online and 6009) does
        // nothing. Any other code goes to the base class.
        switch (from) {
            case 6008:
            case 6009:
            case 6016:
            case 6018:
                break;
            default:
                super.onCancel2(from, params);
                break;
        }
    }

    public void setNotificationsCount(int count) {
        ensureCounters();
        vkInfo.counters.notifications = count;

        scheduleNavRefresh();
    }

    public void setFriendsCount(int count) {
        ensureCounters();
        vkInfo.counters.friends = count;

        scheduleNavRefresh();
    }

    public void setMessagesCount(int count) {
        ensureCounters();
        vkInfo.counters.messages = count;

        scheduleNavRefresh();
    }

    public void setGroupsCount(int count) {
        // Unlike the other setters, this one does not create the counters. A groups count that
        // arrives before any counters exist is dropped.
        if (vkInfo != null && vkInfo.counters != null) {
            vkInfo.counters.groups = count;

            scheduleNavRefresh();
        }
    }

    @Override
    public void onCommandRecoverableError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        super.onCommandRecoverableError(tag, e, task);
        hideProgressDialog();
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        // Failures of the background info request are ignored without any error UI. Other commands
        // get the base handling and the progress dialog is hidden.
        if (TextUtils.equals(tag, pendingRequestTag)) {
            return;
        }
        super.onCommandError(tag, e, task);
        hideProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login from the add-account row skips the base handling. onResume then sees
        // the changed account list and rebuilds the header.
        if (requestCode == 10023 && resultCode == RESULT_OK) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeHelper.setTintColor(
                TheApp.getAppContext().getResources().getColor(R.color.transparent));

        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.onFabClick();
                    }
                }
            });
        }

        if (savedInstanceState != null) {
            profileId = savedInstanceState.getString("profile_id");
        } else {
            profileId = VkSession.getInstance().getActiveUserId();
        }

        // Only the news screen runs the startup prompts, and only while any of the three "shown"
        // flags is unset. The counter grows by one on each creation. Example: counter 2 with
        // nothing shown yet shows the horoscope dialog (rate needs 9) and saves 3, and the rate
        // dialog appears once the counter reaches 9 while the app is unrated.
        if (this instanceof NewsActivity) {
            if (!GeneralPrefs.isRateShowed()
                    || !GeneralPrefs.isJoinDShowed()
                    || !GeneralPrefs.isHoroscopeShowed()) {
                int counter = GeneralPrefs.getRateCounter();
                if (!GeneralPrefs.isRated() && !GeneralPrefs.isRateShowed() && counter >= 9) {
                    showRateDialog();
                } else if (!GeneralPrefs.isHoroscopeShowed() && counter >= 2) {
                    showHoroscopeDialog();
                }
                GeneralPrefs.setRateCounter(++counter, false);
            }
        }
        navHintView = findViewById(R.id.navdrawer_hint);
        if (navHintView != null) {
            navHintView.setVisibility(!GeneralPrefs.isNavdrawerHint() ? View.GONE : View.VISIBLE);
        }
        // Paired with the unregister call in onDestroy, so the activity is not kept alive by the
        // preference store.
        GeneralPrefs.getGenericPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        if (dataLoader != null) {
            dataLoader.destroy();
            dataLoader = null;
        }

        GeneralPrefs.getGenericPrefs().unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // setupDrawer must run before setupAccountSection, because animateAccountsExpansionState
        // returns early while drawerLayout is null.
        setupDrawer();
        setupAccountSection();
        View contentView = findViewById(R.id.main_content);
        if (contentView != null) {
            // Fades the content in from 0 over 300 ms, matching the 150 ms fade-out in
            // onNavItemClicked on the previous screen.
            contentView.setAlpha(0);
            ViewPropertyAnimator propertyAnimator = contentView.animate().alpha(1.f);
            propertyAnimator.setDuration(300);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (accountList != null) {
            // remove and add again accounts to replace callbacks
            List<VKApiUserFull> users = VkSession.getInstance().getFriends();
            // If the active user appears in the list, populateAccounts builds n − 1 user rows plus
            // the add row, so the child count equals users.size() when nothing has changed. A
            // differing count or a different active user leads to a full rebuild. Otherwise only a
            // changed avatar is reloaded.
            if ((users.size() == accountList.getChildCount())
                    && TextUtils.equals(profileId, VkSession.getInstance().getActiveUserId())) {
                String photoUrl = VkSession.getInstance().getCurrentUserAvatar();
                if (!TextUtils.equals(photoUrl, profilePhotoUrl)) {
                    profilePhotoUrl = photoUrl;
                    getImageLoader().load(photoUrl, profileImage, R.drawable.person_image_empty_svg);
                }
            } else {
                profileId = VkSession.getInstance().getActiveUserId();
                setupAccountSection();
                showAccountSnackbar();
                refreshContentFragment();
            }
        }

        // Preferences may have changed on another screen, so the toggle, the add row and the
        // birthday badge are rebound on every resume.
        bindInvisibleToggle();
        bindAddAccountRow();
        updateCachedCount();
        // Applies a preference change recorded while this screen was in the background.
        if (prefChanged) {
            buildNavItems(false);
            prefChanged = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("profile_id", profileId);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this one preference key triggers a menu rebuild.
        if (TextUtils.equals(key, "com.welvevik.vkfree.pref.GENERAL_PREF_B_SHOWED")) {
            prefChanged = true;
        }
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        // Only the latest request is accepted, so a stale response cannot overwrite newer
        // counters. Its time starts the 30 s throttle.
        if (TextUtils.equals(pendingRequestTag, tag)) {
            vkInfo = (VKApiInfo) result;
            lastInfoLoadTime = System.currentTimeMillis();
            scheduleNavRefresh();
        }
    }

    /**
     * Clears the previous account's counters, stores the cleared values, zeroes the birthday
     * badge, redraws, forces a new info request, and recomputes today's birthdays.
     */
    protected void onAccountSwitched() {
        if (vkInfo != null) {
            vkInfo.clear();
        } else {
            ensureCounters();
        }
        GeneralPrefs.setCounters(vkInfo, false);
        resetCachedCount();
        scheduleNavRefresh();
        requestUserInfo(true);
        updateCachedCount();
    }

    protected void updateCachedCount() {
        // Birthdays are counted only on drawer screens, and only after friends have been
        // requested. Otherwise the method just makes sure counters exist and redraws.
        if (drawerLayout != null && GeneralPrefs.isFriendsRequested()) {
            // Today truncated to midnight is the key for the stored count, so every call on the
            // same day uses the same key.
            Calendar calendar = org.apache.commons.lang3.time.DateUtils.truncate(Calendar.getInstance(), Calendar.DATE);
            int count = GeneralPrefs.getBirthdayCounterFor(calendar.getTimeInMillis());
            // A negative stored value means no count is saved for today, so the friends database
            // is queried in the background.
            if (count < 0) {
                new CachedCountTask().execute(calendar);
            } else {
                cachedCount = count;
                scheduleNavRefresh();
            }
        } else {
            refreshCounters();
        }
    }

    public void requestUserInfo(boolean force) {
        // Unforced calls are throttled. Example: with the last load at time T, a call at T + 20 s
        // does nothing and a call at T + 31 s sends a request. Invisible mode changes the flags
        // passed to the push-info request.
        if (force || System.currentTimeMillis() - lastInfoLoadTime >= 30000) {
            if (GeneralPrefs.isInvisible()) {
                pendingRequestTag = VkSession.fetchPushInfo(true, true, commandReceiver);
            } else {
                pendingRequestTag = VkSession.fetchPushInfo(false, false, commandReceiver);
            }
        }
    }

    @Override
    public void onConfirm(int from, Object params) {
        switch (from) {
            case 6008: {
                // params carries the rating value from the dialog. Rebuilding with skipRating =
                // true drops the rate item immediately.
                IntentFactory.showRating(this, (Integer) params);
                buildNavItems(true);
                break;
            }
            case 6016:
            case 6018:
                break;
            default:
                super.onConfirm(from, params);
                break;
        }

    }

    /**
     * Counts friends whose birthday matches the given date off the main thread, stores the count
     * under that date's millisecond key, and publishes it to the shared cachedCount on the main
     * thread.
     */
    private class CachedCountTask extends AsyncTask<Calendar, Void, Integer> {
        @Override
        protected Integer doInBackground(Calendar... params) {
            int count = 0;
            Calendar calendar = params[0];
            int day = calendar.get(Calendar.DATE);
            // Calendar.MONTH is zero-based (January is 0) and is passed to the query as is.
            int month = calendar.get(Calendar.MONTH);
            Cursor cursor = FriendsManager.queryFriendsByBirthday(day, month);
            // A null cursor leaves the count at 0 without storing it, so the next
            // updateCachedCount queries again.
            if (cursor != null) {
                count = cursor.getCount();
                GeneralPrefs.saveBirthday(calendar.getTimeInMillis(), count);
                cursor.close();
            }

            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            // Runs on the main thread, so updating the shared count and posting the redraw here is
            // consistent with the other setters.
            cachedCount = count;
            scheduleNavRefresh();
        }
    }
}
