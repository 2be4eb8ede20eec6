/*
 * Runs the news feed screen: a NewsFragment shows the feed, and a custom action bar above it holds
 * a filter spinner and two icons that crossfade. The spinner lists the fixed filters first, then
 * the user's own news lists taken from vkInfo. Each choice becomes a feed type: zero or more is a
 * fixed filter index, and a negative value is a list id with its sign flipped. Scroll callbacks
 * set headerVisible, which decides what the search icon does. Fresh account info from
 * onCommandSuccess rebuilds the spinner when the lists change, and a snackbar hands newly fetched
 * posts back to the fragment when tapped.
 */
package com.welvevik.vkfree.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.github.mrengineer13.snackbar.SnackBar;
import com.vk.sdk.api.model.VKApiInfo;
import com.vk.sdk.api.model.VKApiList;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKList;

import app.prefs.GeneralPrefs;
import api.IntentFactory;
import app.util.Analytics;
import app.util.ConsentManager;
import app.util.MessageText;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.NewsFragment;
import events.Events;
import com.google.android.ump.FormError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsActivity extends NavDrawerActivity {

    private View scrollUpIcon;
    private View searchIcon;
    private Spinner filterSpinner;

    /**
     * Set in onCreate, either newly built or found again by tag after recreation; callbacks check
     * it for null before forwarding to it.
     */
    private NewsFragment newsFragment;

    /**
     * True while the scroll-up icon is shown and the search icon is faded out; showHeader and
     * hideHeader only animate when this flag actually changes.
     */
    private boolean headerVisible = false;

    /**
     * Consent callback: once the consent flow reports back, the fragment reloads whether or not an
     * error was passed.
     */
    private void onUpdateEvent(FormError event) {
        if (newsFragment != null) {
            newsFragment.reloadHelper();
        }
    }

    private void refreshNews() {
        showToolbar(true);
        if (newsFragment != null) {
            newsFragment.scrollToTop();

            hideHeader();
        }
    }

    /**
     * Fills the spinner and returns the feed type to use. A negative position is a list id: for
     * position -42, when the list with id 42 sits at index 2, the selection is 2 + 6 = 8. When no
     * list matches, the first filter is selected and 0 is returned, so the caller drops the stale
     * list id. If several lists share the id, the last one wins.
     */
    private int setupFilterSpinner(int position) {
        String[] filters = TheApp.getAppContext().getResources().getStringArray(R.array.news_filter);
        List<String> list = new ArrayList<>(Arrays.asList(filters));

        int matchPos = -1;

        if (vkInfo != null && vkInfo.lists != null) {
            VKList<VKApiList> lists = vkInfo.lists;
            int i = 0;
            for (VKApiList newsList : lists) {
                list.add(newsList.title);
                if (newsList.id == -position) {
                    matchPos = i;
                }
                i++;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, android.R.id.text1,
                list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        filterSpinner.setAdapter(adapter);

        if (position < 0) {
            if (matchPos >= 0) {
                // the user's own lists follow the six fixed filter entries
                filterSpinner.setSelection(matchPos + 6);
            } else {
                filterSpinner.setSelection(0);
                position = 0;
            }
        } else {
            filterSpinner.setSelection(position);
        }

        return position;
    }

    /**
     * Offers freshly fetched posts without replacing the feed; a null, item-less or empty result
     * shows nothing.
     */
    public void showNewNewsSnackbar(VKApiNews news) {
        if (news == null || news.items == null) {
            return;
        }

        int count = news.items.getCount();
        if (count == 0) {
            return;
        }

        final String text;
        // One specific item count gets a fixed label instead of the plural "N new posts" text.
        if (count == 19) {
            text = TheApp.getAppContext().getString(R.string.label_show_recent_news);
        } else {
            text = TheApp.getAppContext()
                    .getResources()
                    .getQuantityString(R.plurals.plural_new_posts, count, count);
        }

        // Only one such snackbar is kept on screen at a time.
        dismissSnackbars();
        SnackBar.Builder snackbarBuilder = new SnackBar.Builder(TheApp.getAppContext(),
                findViewById(R.id.snack_container));
        snackbarBuilder
                .withOnClickListener(new SnackBar.OnMessageClickListener() {
                    @Override
                    public void onMessageClick(Parcelable parcelable) {
                        showToolbar(true);
                        if (newsFragment != null) {
                            newsFragment.refreshWithNews((VKApiNews) parcelable);
                        }
                    }
                })
                .withMessage(text)
                .withActionMessage(TheApp.getAppContext().getString(R.string.label_show))
                .withActionIconId(0)
                .withStyle(SnackBar.Style.DEFAULT)
                .withDuration((short) 0)
                .withToken(news)
                .show();
    }

    /**
     * Fades the scroll-up icon in and the search icon out over 500 ms; the scroll-up icon is made
     * visible first so its fade-in can be seen.
     */
    public void showHeader() {
        if (!headerVisible) {
            headerVisible = true;
            scrollUpIcon.setVisibility(View.VISIBLE);
            scrollUpIcon.animate().alpha(1.0f).setDuration(500).start();
            searchIcon.animate().alpha(0f).setDuration(500).start();
        }
    }

    public void hideHeader() {
        if (headerVisible) {
            headerVisible = false;
            scrollUpIcon.animate().alpha(0f).setDuration(500).start();
            searchIcon.animate().alpha(1.0f).setDuration(500).start();
        }
    }

    @Override
    protected int getSelectedNavId() {
        return 1;
    }

    protected boolean canLoadMore() {
        return GeneralPrefs.isInvisible() && GeneralPrefs.isShowInvisibleWarning();
    }

    /**
     * A positive dx + dy shows the header; zero or negative hides it, so dy = -5 hides it and dy =
     * 0 hides it too.
     */
    @Override
    public void onScrolled2(int dx, int dy) {
        super.onScrolled2(dx, dy);
        if (dx + dy > 0) {
            showHeader();
        } else {
            hideHeader();
        }
    }

    /**
     * Only this one dialog type reaches the superclass; every other cancel is ignored here.
     */
    @Override
    public void onCancel2(int dialogType, Object parameter) {
        switch (dialogType) {
            case 10066329: {
                super.onCancel2(dialogType, parameter);
                break;
            }
        }
    }

    @Override
    protected BaseFragment getResultHandler() {
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value returned here is not used.
        TheApp.getVigoPlayerForUser();

        getWindow().setBackgroundDrawableResource(
                ThemeUtils.resolveResourceId(this, R.attr.themeBackgroundDark));

        ViewGroup rootView = getActionBarContainer();
        // Saved feed type from the last session, in the same encoding that setupFilterSpinner
        // expects.
        int lastPosition = GeneralPrefs.getNewsFeedType();

        // Cached counters fill vkInfo before the spinner is built, so the user's lists show up
        // before fresh info arrives.
        if (vkInfo == null) {
            vkInfo = GeneralPrefs.getCounters();
        }

        View actionbar = LayoutInflater.from(this).inflate(R.layout.actionbar_news, rootView, false);
        scrollUpIcon = actionbar.findViewById(R.id.scroll_up_icon);
        searchIcon = actionbar.findViewById(R.id.search_icon);
        actionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNews();
            }
        });
        scrollUpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the header shows the scroll-up icon, tapping this spot scrolls the feed to
                // the top instead of opening search.
                if (headerVisible) {
                    refreshNews();
                } else {
                    NewsActivity.this.startActivity(IntentFactory.openSearch(null));
                }
            }
        });
        filterSpinner = (Spinner) actionbar.findViewById(R.id.spinner);
        // The spinner is built before its listener is attached, and the returned value replaces a
        // saved list id that no longer exists.
        lastPosition = setupFilterSpinner(lastPosition);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (newsFragment != null) {
                    // Entries from index 6 on are the user's lists: position 7 picks lists[1], and
                    // if its id is 15 the feed type becomes -15. Indexes past the current list
                    // size are ignored.
                    if (position >= 6) {
                        if (vkInfo != null && vkInfo.lists != null) {
                            final List<VKApiList> lists = vkInfo.lists;
                            if (position - 6 < lists.size()) {
                                VKApiList list = lists.get(position - 6);
                                newsFragment.setFeedType(-list.getId());
                            }
                        }
                    } else {
                        newsFragment.setFeedType(position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        rootView.addView(actionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        final int feedType = lastPosition;

        // On first creation the fragment is built and added. After recreation the fragment manager
        // has already restored it, so it is looked up by tag instead of being added a second time.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            newsFragment = NewsFragment.newInstance(feedType);
            if (getIntent() != null && TextUtils.equals(getIntent().getAction(), "com.atmotube.app.service.ACTION_WIDGET"))
            {
                // Widget launches default to type 1 when the extra is missing. The fragment keeps
                // the type as a pending dialog to show later.
                int type = getIntent().getIntExtra("com.atmotube.app.service.ACTION_WIDGET_TYPE", 1);
                Analytics.logEvent("widget_notification_click", type);
                Analytics.logFeatureEvent("feature_widget", "notification_click_" + type);

                newsFragment.setPendingDialogType(type);
            }
            ft.add(R.id.fragment, newsFragment, "NewsFragment");
            ft.commit();
        } else {
            newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag("NewsFragment");
        }
        // The same fragment also serves as the base fragment and presenter used by the superclass.
        baseFragment = newsFragment;
        presenter = newsFragment;

        Events.initialize();

        ConsentManager.getInstance(TheApp.getAppContext()).requestConsent(this, this::onUpdateEvent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the activity's current intent. A widget action there gives the existing fragment a
        // new pending dialog type.
        if (getIntent() != null && TextUtils.equals(getIntent().getAction(), "com.atmotube.app.service.ACTION_WIDGET"))
        {
            int type = getIntent().getIntExtra("com.atmotube.app.service.ACTION_WIDGET_TYPE", 1);
            if (newsFragment != null) {
                newsFragment.setPendingDialogType(type);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestUserInfo(false);

        if (TheApp.isReaderVariant()) {
            updateNightMode();
        }

        // On Android 13 and later, notification permission is requested only when it is missing
        // and no rationale is due. Request code 34 identifies the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionStatus = ContextCompat.checkSelfPermission(TheApp.getAppContext(), Manifest.permission.POST_NOTIFICATIONS);
            if (permissionStatus != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS) ) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 34);
            }
        }
    }

    @Override
    public void onCommandSuccess(String tag, Object parameter) {
        // Only the reply to the pending user-info request is examined; the superclass still gets
        // every reply. The exception is when newsFragment is null, where the early return skips
        // both the vkInfo update and the superclass.
        if (TextUtils.equals(tag, pendingRequestTag)) {
            VKApiInfo lastInfo = vkInfo;

            if (newsFragment == null) {
                return;
            }

            VKApiInfo info = (VKApiInfo) parameter;
            boolean needUpdate = false;

            // The lists are compared by size, then entry by entry on id and title. When either
            // side lacks lists, needUpdate stays false, yet vkInfo is still replaced below.
            if (vkInfo != null && vkInfo.lists != null && info != null && info.lists != null) {
                if (lastInfo.lists.size() != info.lists.size()) {
                    needUpdate = true;
                } else {
                    for (int i = 0; i < lastInfo.lists.size(); i++) {
                        VKApiList oldList = lastInfo.lists.get(i);
                        VKApiList newList = info.lists.get(i);
                        if (oldList.id != newList.id || !TextUtils.equals(oldList.title, newList.title)) {
                            needUpdate = true;
                            break;
                        }
                    }
                }
            }

            vkInfo = info;

            if (needUpdate) {
                // The rebuild is posted to the spinner's queue and keeps the fragment's current
                // feed type selected.
                filterSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        setupFilterSpinner(newsFragment.getFeedType());
                    }
                });
            }
        }
        super.onCommandSuccess(tag, parameter);
    }

    @Override
    public boolean canChildScrollDown() {
        return true;
    }

    @Override
    public void onConfirm(int dialogType, Object parameter) {
        // Type 1101 goes to the fragment and then, since there is no return, also reaches the
        // final else and the superclass.
        if (dialogType == 1101) {
            newsFragment.onConfirm(dialogType, parameter);
        }

        if (dialogType == 1008) {
            newsFragment.onConfirm(dialogType, parameter);
            return;
        }

        if (dialogType == 10) {
            MessageText.sendReport(this, 0, (String) parameter);
            return;
        }

        if (dialogType == 11) {
            // The parameter has the form "owner_post", so "-5_12" gives owner -5 and post 12.
            String[] ids = ((String) parameter).split("_");
            int owner_id = Integer.parseInt(ids[0]);
            int post_id = Integer.parseInt(ids[1]);
            if (newsFragment != null) {
                newsFragment.requestOwnerPost(owner_id, post_id);
            }
        } else if (dialogType == 12) {
            if (newsFragment != null) {
                newsFragment.onWidgetAction((Integer) parameter);
            }
        } else {
            super.onConfirm(dialogType, parameter);
        }

    }

}
