/*
 * Lets the user find people by name, either among a friend list passed in as an argument, in the
 * local friends database, or through remote requests when global search is on. Turning on any
 * extended filter (photo, online, age, sex, relationship, country, city) stops the local load and
 * switches the remote request from a name search to a filtered user search. Remote results are
 * paged: the adapter's selection limit is the offset, and onCommandSuccess advances it by each
 * page's loaded count. Arguments are read in onActivityCreated, and the filter widgets only get
 * adapters when the action is ACTION_NONE. The action also decides what a tap on a user does: open
 * a profile, open a dialog carrying forwarded content, or return the user to the calling activity.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.FriendsManager;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.ui.view.IconDrawable;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiCity;
import com.vk.sdk.api.model.VKApiCountry;
import com.vk.sdk.api.model.VKApiFriendsSearch;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiOwner;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKUsersArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

import app.feed.FriendsAdapter;
import app.feed.ImageLoadingAdapter;
import app.util.CursorUtils;
import app.util.AppLog;
import app.vk.task.ApiTask;
import api.IntentFactory;
import api.VkSession;

public class FriendsSearchFragment extends BaseListFragment2<VKUsersArray> {

    /**
     * Argument keys written by createInstance and read back in onActivityCreated; each key must be
     * the same on both sides or the value comes back as its default.
     */
    private static final String ARG_FILE = "args.file";
    private static final String ARG_PHOTOS = "args.photos";
    private static final String ARG_TEXT = "args.text";
    private static final String ARG_SEX = "args.sex";
    private static final String ARG_ATTACHMENTS = "args.attachments";
    private static final String ARG_FWD_MESSAGES = "args.fwd_messages";
    private static final String ARG_FWD_MESSAGES_AUTHORS = "args.fwd_messages_authors";
    private static final String ARG_ACTION = "args.action";
    private static final String ARG_USER_ID = "args.user_id";
    private static final String ARG_GROUP_ID = "args.group_id";
    private static final String ARG_FRIENDS = "args.friends";
    private static final String ARG_GLOBAL_SEARCH = "args.global_search";
    private static final String ARG_EXTENDED_SEARCH = "args.is_extended";

    /**
     * Values of mAction. onUserClick branches on them, and only ACTION_NONE offers the extended
     * filter panel.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_SEND_FWD_MESSAGE = 1;
    public static final int ACTION_SELECT_FRIEND = 3;

    private int mAction;
    /**
     * When non-null, loadItemsInBackground searches mFriends in memory instead of the local
     * database.
     */
    private String mUserId;
    private int mGroupId;
    /**
     * Read from the arguments and then removed from them in onActivityCreated.
     */
    private ArrayList<VKApiUserFull> mFriends;
    private boolean mGlobalSearch;
    private VKList<VKApiMessage> mFwdMessages;
    private ArrayList<AuthorHolder> mFwdMessagesAuthors;
    private VKAttachments mAttachments;

    private Uri mFile;
    private ArrayList<Uri> mPhotos;
    private String mText;
    /**
     * Sex filter for name searches; -1 means no filter, and newExtendedInstance always passes -1.
     */
    private int mSex;

    private Spinner mSexSpinner;
    private Spinner mRelationshipSpinner;
    private Spinner mAgeFromSpinner;
    private Spinner mAgeToSpinner;
    private TextView mCountryText;
    private TextView mCityText;
    private AppCompatCheckBox mPhotoCheckBox;
    private AppCompatCheckBox mOnlineCheckBox;
    /**
     * The relationship spinner switches between these two label sets according to the sex spinner,
     * through mItemSelectedListener.
     */
    private ArrayAdapter<CharSequence> mMaleAdapter;
    private ArrayAdapter<CharSequence> mFemaleAdapter;
    /**
     * Built from selection results in onActivityResult; filters send their id, or 0 when they are
     * null.
     */
    private VKApiCountry mCountry;
    private VKApiCity mCity;
    private AppCompatTextView mExtendedSearchButton;
    private View mLayoutExtendedSearch;
    /**
     * applyThemeColors sets only one of these two, depending on whether the theme attribute
     * resolved to a reference.
     */
    private ColorStateList mTextColorStates;
    private int mTextColor;
    private View mExtendedSearchOption;

    /**
     * Only onUserClick does anything; the selection callbacks are left empty.
     */
    private FriendsAdapter.FriendsListener mSearchListener = new FriendsAdapter.FriendsListener() {
        @Override
        public void onSelectionChanged(int itemsCount) {

        }

        @Override
        public void onSelectAll() {

        }

        @Override
        public void onUserClick(VKApiUserFull user) {
            // Plain search mode opens the tapped user's profile.
            if (mAction == ACTION_NONE) {
                Intent intent = IntentFactory.openProfileOfFullUser(user);
                startActivity(intent);
            } else if (mAction == ACTION_SEND_FWD_MESSAGE) {
                // Opens a dialog with the user, carrying the forwarded messages, attachments,
                // text, photos and file from the arguments. It then finishes the host activity so
                // the search screen leaves the back stack.
                Intent intent = IntentFactory.openUserDialogFull(user, mFwdMessages, mFwdMessagesAuthors, mAttachments, mText, mPhotos, mFile);
                startActivity(intent);

                Activity parent = getActivity();
                if (parent != null) {
                    parent.finish();
                }
            } else if (mAction == ACTION_SELECT_FRIEND) {
                // Hands the chosen user to the calling activity as both an id and the parcelled
                // object; if the fragment is detached, nothing is returned.
                Activity parent = getActivity();
                if (parent != null) {
                    Intent intent = new Intent();
                    intent.putExtra("user_id", user.id);
                    intent.putExtra("user", user);
                    parent.setResult(Activity.RESULT_OK, intent);
                    parent.finish();
                }
            }
        }

        @Override
        public void onUserLongClick(VKApiUserFull user) {
        }
    };

    public FriendsSearchFragment() {
    }

    /**
     * Name-search instance with the given sex filter, no group id and the filter panel collapsed.
     */
    public static FriendsSearchFragment newInstance12(String userId,
                                                      ArrayList<VKApiUserFull> friends,
                                                      boolean globalSearch,
                                                      int action,
                                                      VKList<VKApiMessage> fwdMessages,
                                                      ArrayList<AuthorHolder> fwdMessagesAuthors,
                                                      VKAttachments attachments,
                                                      int sex,
                                                      String text,
                                                      Uri file,
                                                      ArrayList<Uri> photos) {
        return createInstance(
                userId,
                null, friends, globalSearch, action, fwdMessages, fwdMessagesAuthors, attachments, sex, text, file, photos,
                false
        );
    }

    /**
     * Same as newInstance12 but with no sex filter; isExtended opens the filter panel at start,
     * which only happens in ACTION_NONE.
     */
    public static FriendsSearchFragment newExtendedInstance(String userId,
                                                            ArrayList<VKApiUserFull> friends,
                                                            boolean globalSearch,
                                                            int action,
                                                            VKList<VKApiMessage> fwdMessages,
                                                            ArrayList<AuthorHolder> fwdMessagesAuthors,
                                                            VKAttachments attachments,
                                                            String text,
                                                            Uri file,
                                                            ArrayList<Uri> photos,
                                                            boolean isExtended) {
        return createInstance(
                userId,
                null, friends, globalSearch, action, fwdMessages, fwdMessagesAuthors, attachments, -1, text, file, photos,
                isExtended
        );
    }

    /**
     * Packs every parameter into the argument bundle under the ARG_ keys; both public factories
     * pass null for groupId.
     */
    private static FriendsSearchFragment createInstance(String userId,
                                                        String groupId,
                                                        ArrayList<VKApiUserFull> friends,
                                                        boolean globalSearch,
                                                        int action,
                                                        VKList<VKApiMessage> fwdMessages,
                                                        ArrayList<AuthorHolder> fwdMessagesAuthors,
                                                        VKAttachments attachments,
                                                        int sex,
                                                        String text,
                                                        Uri file,
                                                        ArrayList<Uri> photos,
                                                        boolean isExtended) {
        AppLog.recordCrash("FriendsSearchFragment newInstance()");
        FriendsSearchFragment fragment = new FriendsSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_GROUP_ID, groupId);
        args.putParcelableArrayList(ARG_FRIENDS, friends);
        args.putBoolean(ARG_GLOBAL_SEARCH, globalSearch);
        args.putInt(ARG_ACTION, action);
        args.putParcelable(ARG_FWD_MESSAGES, fwdMessages);
        args.putSerializable(ARG_FWD_MESSAGES_AUTHORS, fwdMessagesAuthors);
        args.putParcelable(ARG_ATTACHMENTS, attachments);
        args.putInt(ARG_SEX, sex);
        args.putString(ARG_TEXT, text);
        args.putParcelableArrayList(ARG_PHOTOS, photos);
        args.putParcelable(ARG_FILE, file);
        args.putBoolean(ARG_EXTENDED_SEARCH, isExtended);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Resolves the theme's text color, then repaints the country and city labels on the UI queue.
     * When a city is set, both labels take the theme color and the city label shows its title.
     * Otherwise both labels turn gray and show the none label.
     */
    private void applyThemeColors() {
        TypedValue value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.themeTextColor, value, false);
        // With resolveRefs false, a reference is not followed, so data holds a color state list
        // resource id; any other type puts the color value itself in data.
        if (value.type == TypedValue.TYPE_REFERENCE) {
            mTextColorStates = TheApp.getAppContext().getResources().getColorStateList(value.data);
        } else {
            mTextColor = value.data;
        }

        // Posting to loadingView defers the repaint to the UI thread, so loadingView must already
        // be set when this is called.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                if (mCity != null) {
                    if (mTextColorStates != null) {
                        mCountryText.setTextColor(mTextColorStates);
                    } else {
                        mCountryText.setTextColor(mTextColor);
                    }

                    mCityText.setEnabled(true);
                    if (mCity != null) {
                        if (mTextColorStates != null) {
                            mCityText.setTextColor(mTextColorStates);
                        } else {
                            mCityText.setTextColor(mTextColor);
                        }

                        mCityText.setText(mCity.title);
                    } else {
                        mCityText.setTextColor(TheApp.getAppContext().getResources().getColor(R.color.gray_ca));
                        mCityText.setText(R.string.label_select_none);
                    }
                } else {
                    mCountryText.setTextColor(TheApp.getAppContext().getResources().getColor(R.color.gray_ca));
                    mCountryText.setText(R.string.label_select_none);
                    mCityText.setEnabled(true);
                    mCityText.setTextColor(TheApp.getAppContext().getResources().getColor(R.color.gray_ca));
                    mCityText.setText(R.string.label_select_none);
                }
            }
        });
    }

    /**
     * Hides the filter panel and resets the arrow to point down; loadFirstPage calls this on every
     * first-page load.
     */
    public void collapseExtendedSearch() {
        mLayoutExtendedSearch.setVisibility(View.GONE);
        mExtendedSearchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_down_svg, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        // The adapter gets mSearchListener, so taps go through the action-dependent handling
        // above.
        return new FriendsAdapter(getActivity(), mSearchListener, false, getTertiaryColor());
    }

    @Override
    protected void onItemsLoaded(Object data) {
        // Appends a later page, while onFirstPageLoaded replaces the list.
        ArrayList<VKApiUserFull> items = (ArrayList<VKApiUserFull>) data;
        FriendsAdapter adapter = (FriendsAdapter) this.adapter;
        adapter.addUsers(items);
    }

    @Override
    protected ArrayList<VKApiUserFull> loadItemsInBackground() {
        // Local phase of the search. It returns null when there is no query or any extended filter
        // is active, because filtered searches are served only by the remote findUsers request.
        String searchQuery = getSearchQuery();
        if (searchQuery == null || isEmptyStateSuppressed()) {
            return null;
        }

        Cursor c = null;

        // items and itemsTitles grow in step, one title per user, and the titles go to setItems.
        ArrayList items = new ArrayList<>();
        ArrayList<String> itemsTitles = new ArrayList<>();
        String titlePrefix = TheApp.getAppContext().getString(R.string.title_friends);
        if (mUserId != null) {
            // A user id with no friend list leaves nothing to search locally.
            if (mFriends == null) {
                return null;
            }

            for (VKApiUserFull user : mFriends) {
                // String.contains is case-sensitive, so the query must match the name's letter
                // case. Users without fields are skipped because the copy below is rebuilt from
                // them.
                if (user.full_name != null && user.full_name.contains(searchQuery)) {
                    if (user.fields != null) {
                        // -1 turns the filter off; with mSex 1, a friend whose sex is 2 is
                        // skipped.
                        if (mSex != -1 && user.sex != mSex) {
                            continue;
                        }

                        try {
                            // A JSONException while rebuilding the user skips only that friend.
                            VKApiOwner fullUser = new VKApiUserFull(user.fields);
                            fullUser.mIsSpecialId = true;
                            items.add(fullUser);
                            itemsTitles.add(titlePrefix);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            try {
                // The cursor is closed in finally even if cursorToUser throws partway through.
                c = FriendsManager.searchFriends(searchQuery, mSex);
                if (c != null && c.moveToFirst()) {
                    AppLog.debug(128, "LoadCursorAsyncTask from database, count", c.getCount());
                    do {
                        VKApiOwner user = FriendsManager.cursorToUser(c);
                        user.mIsSpecialId = true;
                        items.add(user);
                        itemsTitles.add(titlePrefix);
                    } while (c.moveToNext());
                }
            } finally {
                CursorUtils.closeQuietly(c);
            }
        }

        setItems(itemsTitles);

        return items;
    }

    @Override
    protected void onFirstPageLoaded(Object data) {
        FriendsAdapter adapter = (FriendsAdapter) this.adapter;
        adapter.setUsers((ArrayList<VKApiUserFull>) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds and wires the views here. Spinner adapters are set in onActivityCreated, once
        // the action is read from the arguments.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mExtendedSearchButton = v.findViewById(R.id.btn_extended_search);
        mLayoutExtendedSearch = v.findViewById(R.id.layout_extended_search);
        mExtendedSearchOption = v.findViewById(R.id.extended_search_option);
        mExtendedSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing the panel resets the arrow and calls applySearchState; expanding it
                // flips the arrow up and shows the keyboard.
                if (mLayoutExtendedSearch.getVisibility() == View.VISIBLE) {
                    mLayoutExtendedSearch.setVisibility(View.GONE);
                    mExtendedSearchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_down_svg, 0);

                    applySearchState();
                } else {
                    mLayoutExtendedSearch.setVisibility(View.VISIBLE);
                    mExtendedSearchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_up_svg, 0);
                    showKeyboard();
                }
            }
        });
        mAgeFromSpinner = v.findViewById(R.id.spinner_age_from);
        mAgeToSpinner = v.findViewById(R.id.spinner_age_to);
        mRelationshipSpinner = v.findViewById(R.id.spinner_relationship);
        mSexSpinner = v.findViewById(R.id.spinner_sex);
        mCountryText = v.findViewById(R.id.spinner_country);
        // The country label stays hidden, so only the city label opens a selection screen.
        mCountryText.setVisibility(View.GONE);
        mCityText = v.findViewById(R.id.spinner_city);

        mCountryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is handled as a country result in onActivityResult.
                startActivityForResult(IntentFactory.openCountrySelection(), 0);
            }
        });
        mCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is handled as a city result in onActivityResult.
                startActivityForResult(IntentFactory.openSelectCountry(0), 1);
            }
        });

        mPhotoCheckBox = v.findViewById(R.id.checkbox_photo);
        // Each checkbox gets its own drawable. Bounds are set by hand because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the drawable's
        // current bounds.
        IconDrawable img = new IconDrawable(getActivity());
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        mPhotoCheckBox.setCompoundDrawables(null, null, img, null);
        mOnlineCheckBox = v.findViewById(R.id.checkbox_online);
        img = new IconDrawable(getActivity());
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        mOnlineCheckBox.setCompoundDrawables(null, null, img, null);

        return v;
    }

    /**
     * Sex spinner position 0 shows the female relationship labels and every other position shows
     * the male ones. The relationship position is sent to findUsers as it stands.
     */
    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            if (pos == 0) {
                mRelationshipSpinner.setAdapter(mFemaleAdapter);
            } else {
                mRelationshipSpinner.setAdapter(mMaleAdapter);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    /**
     * Reports whether any extended filter differs from its default: a checked box, a spinner past
     * position 0, or a chosen country or city. A true result makes the local load return null and
     * routes remote requests through buildSearchQuery. Outside ACTION_NONE it is always false, so
     * only name search runs.
     */
    @Override
    protected boolean isEmptyStateSuppressed() {
        if (mAction != ACTION_NONE) {
            return false;
        }

        boolean isPhoto = mPhotoCheckBox.isChecked();
        boolean isOnline = mOnlineCheckBox.isChecked();
        int ageFrom = mAgeFromSpinner.getSelectedItemPosition();
        int ageFrom2 = mAgeToSpinner.getSelectedItemPosition();
        int sex = mSexSpinner.getSelectedItemPosition();
        int country = mCountry != null ? mCountry.id : 0;
        int city = mCity != null ? mCity.id : 0;
        int relationship = mRelationshipSpinner.getSelectedItemPosition();

        return isPhoto || isOnline || ageFrom > 0 || ageFrom2 > 0 || sex > 0 || country > 0 || city > 0 || relationship > 0;
    }

    @Override
    protected void loadFirstPage() {
        // The base load starts first, then the panel is collapsed.
        super.loadFirstPage();

        collapseExtendedSearch();
        System.out.println("FriendsSearchFragment.init()");
    }

    @Override
    protected void clearItems() {
        // Also empties the adapter's own user list, which the base clear alone leaves untouched.
        super.clearItems();
        ((FriendsAdapter) adapter).clear();
    }

    @Override
    public String makeRequestTag(boolean clear) {
        if (!mGlobalSearch) {
            return null;
        }

        if (isEmptyStateSuppressed()) {
            return buildSearchQuery(0);
        }

        return VkSession.searchFriends(getSearchQuery(), 0, 20, mSex, commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        String searchQuery = getSearchQuery();

        if (!mGlobalSearch) {
            return null;
        }

        if (isEmptyStateSuppressed()) {
            return buildSearchQuery(((FriendsAdapter) adapter).getSelectionLimit());
        }

        if (TextUtils.isEmpty(searchQuery)) {
            return null;
        }

        return VkSession.searchFriends(searchQuery, ((FriendsAdapter) adapter).getSelectionLimit(), 20, mSex, commandReceiver);
    }

    /**
     * Reads every filter widget into a findUsers request at the given offset with page size 20.
     */
    private String buildSearchQuery(int offset) {
        boolean isPhoto = mPhotoCheckBox.isChecked();
        boolean isOnline = mOnlineCheckBox.isChecked();
        // spinner position 1 corresponds to age 14
        int ageFrom = mAgeFromSpinner.getSelectedItemPosition() > 0 ? mAgeFromSpinner.getSelectedItemPosition() + 13 : 0;
        // The same mapping applies to the upper bound: position 0 sends 0 (no limit) and position
        // 5 sends 18.
        int ageFrom2 = mAgeToSpinner.getSelectedItemPosition() > 0 ? mAgeToSpinner.getSelectedItemPosition() + 13 : 0;
        // Position 0 is the default and is treated as no filter by isEmptyStateSuppressed; other
        // positions are sent as-is.
        int sex = mSexSpinner.getSelectedItemPosition();
        int country = mCountry != null ? mCountry.id : 0;
        int city = mCity != null ? mCity.id : 0;
        int relationship = mRelationshipSpinner.getSelectedItemPosition();

        return VkSession.findUsers(getSearchQuery(), mGroupId, isPhoto, isOnline, ageFrom2, ageFrom, relationship, country, city, sex, offset, 20, commandReceiver);
    }

    @Override
    protected ArrayList<VKApiUserFull> loadItems(VKUsersArray response) {
        if (response == null) {
            return null;
        }

        ArrayList<VKApiUserFull> items = new ArrayList<>();
        ArrayList<String> itemsTitles = new ArrayList<>();
        String titlePrefix = TheApp.getAppContext().getString(R.string.title_friends);
        for (VKApiUserFull user : response) {
            items.add(user);
            itemsTitles.add(titlePrefix);
        }

        // Null last names sort first and two nulls are equal, so ["Brown", null, "Adams"] becomes
        // [null, "Adams", "Brown"].
        Collections.sort(response, new Comparator<VKApiUserFull>() {
            @Override
            public int compare(VKApiUserFull lhs, VKApiUserFull rhs) {
                if (lhs.last_name == null) return rhs.last_name == null ? 0 : -1;
                if (rhs.last_name == null) return 1;
                return lhs.last_name.compareTo(rhs.last_name);
            }
        });
        setItems(itemsTitles);

        return items;
    }

    @Override
    public void onCommandSuccess(String tag, Object arg) {
        if (TextUtils.equals(tag, secondRequestTag) || TextUtils.equals(tag, pendingRequestTag)) {
            secondRequestTag = null;

            String searchQuery = getSearchQuery();
            // If the query was cleared and no filter is set, the late result is dropped and only
            // the loading flag is reset.
            if (TextUtils.isEmpty(searchQuery) && !isEmptyStateSuppressed()) {
                isLoading = false;
                return;
            }

            int loadedCount = 0;
            int totalCount = 0;
            ArrayList<VKApiUserFull> items = new ArrayList<>();
            // A friends-search response holds two lists, and both are shown. The paging counts
            // come only from its search part, so profiles do not move the offset.
            if (arg instanceof VKApiFriendsSearch) {
                VKApiFriendsSearch response = (VKApiFriendsSearch) arg;
                if (response.profiles != null) {
                    items.addAll(response.profiles);
                }

                if (response.search != null) {
                    loadedCount = response.search.size();
                    totalCount = response.search.getCount();

                    items.addAll(response.search);
                }
            } else {
                VKUsersArray response = (VKUsersArray) arg;
                if (response != null) {
                    loadedCount = response.size();
                    totalCount = response.getCount();
                }

                items.addAll(response);
            }

            if (items.size() > 0) {
                List<String> itemsTitles = getItems();
                // Each remote user gets the global search title, appended to the titles already
                // held.
                String titlePrefix = TheApp.getAppContext().getString(R.string.label_global_search);
                for (VKApiUserFull user : items) {
                    itemsTitles.add(titlePrefix);
                }

                FriendsAdapter adapter = (FriendsAdapter) this.adapter;
                adapter.addUsers(items);
                // Advances the paging offset: a limit of 20 plus 20 loaded users gives 40 for the
                // next makeSecondRequestTag.
                adapter.setSelectionLimit(adapter.getSelectionLimit() + loadedCount);
                adapter.setTotalCount(totalCount);
            }

            // Runs even when nothing was added, so the empty view and loading indicator always
            // settle after a matching result.
            updateEmptyView();
            setLoadingVisible(false);

            isLoading = false;
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode ex, ApiTask<?> task) {
        super.onCommandError(tag, ex, task);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mUserId = getArguments().getString(ARG_USER_ID);
        mGroupId = getArguments().getInt(ARG_GROUP_ID, 0);
        mFriends = getArguments().getParcelableArrayList(ARG_FRIENDS);
        // After this removal, a recreated fragment reads null for mFriends, so a local search with
        // a user id returns null.
        getArguments().remove(ARG_FRIENDS);
        mGlobalSearch = getArguments().getBoolean(ARG_GLOBAL_SEARCH);
        boolean isExtended = getArguments().getBoolean(ARG_EXTENDED_SEARCH);
        mAction = getArguments().getInt(ARG_ACTION);
        mFwdMessages = getArguments().getParcelable(ARG_FWD_MESSAGES);
        mAttachments = getArguments().getParcelable(ARG_ATTACHMENTS);
        // A missing key gives -1, which means no sex filter.
        mSex = getArguments().getInt(ARG_SEX, -1);
        mText = getArguments().getString(ARG_TEXT);
        mFile = getArguments().getParcelable(ARG_FILE);
        mPhotos = getArguments().getParcelableArrayList(ARG_PHOTOS);
        mFwdMessagesAuthors = (ArrayList<AuthorHolder>) getArguments().getSerializable(ARG_FWD_MESSAGES_AUTHORS);

        if (mAction == ACTION_NONE) {
            mExtendedSearchOption.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.entries_sex_search, R.layout.spinner_simple_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSexSpinner.setAdapter(adapter);

            mMaleAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.entries_relation_male, R.layout.spinner_simple_item);
            mMaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mFemaleAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.entries_relation_female, R.layout.spinner_simple_item);
            mFemaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Position 0 of each age spinner is a no-limit label, followed by ages 14 through 79.
            // Position p therefore stands for age p + 13, which buildSearchQuery relies on.
            ArrayList<CharSequence> ageFromStrings = new ArrayList<>();
            ageFromStrings.add(TheApp.getAppContext().getString(R.string.label_friends_search_from));

            ArrayList<CharSequence> ageToStrings = new ArrayList<>();
            ageToStrings.add(TheApp.getAppContext().getString(R.string.label_friends_search_to));

            for (int i = 14; i < 80; i++) {
                ageFromStrings.add(TheApp.getAppContext().getString(R.string.label_friends_search_from_num, i));
                ageToStrings.add(TheApp.getAppContext().getString(R.string.label_friends_search_to_num, i));
            }

            adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_simple_item, ageFromStrings);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mAgeFromSpinner.setAdapter(adapter);

            adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_simple_item, ageToStrings);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mAgeToSpinner.setAdapter(adapter);

            mSexSpinner.setOnItemSelectedListener(mItemSelectedListener);
            // The relationship spinner starts with the male labels until the sex spinner's
            // listener picks a set.
            mRelationshipSpinner.setAdapter(mMaleAdapter);

            // Paints the country and city labels in their initial, unselected state.
            applyThemeColors();

            // An extended instance opens with the filter panel already expanded.
            if (isExtended) {
                mLayoutExtendedSearch.setVisibility(View.VISIBLE);
                mExtendedSearchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_up_svg, 0);
                showKeyboard();
            }
        } else {
            mExtendedSearchOption.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != 0 && requestCode != 1) || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data != null ) {
            // Both screens return their choice as "extra.id" and "extra.title"; an id of 0 clears
            // the selection.
            int cityId = data.getIntExtra("extra.id", 0);
            String cityTitle = data.getStringExtra("extra.title");
            if (requestCode == 0) {
                if (cityId == 0) {
                    mCountry = null;
                } else {
                    mCountry = new VKApiCountry();
                    mCountry.id = cityId;
                    mCountry.title = cityTitle;
                }
                // Choosing or clearing a country always resets the city.
                mCity = null;
            } else {
                if (cityId == 0) {
                    mCity = null;
                } else {
                    mCity = new VKApiCity();
                    mCity.id = cityId;
                    mCity.title = cityTitle;
                }
            }

            // Repaints the labels for the new selection and brings the keyboard back for further
            // typing.
            applyThemeColors();

            showKeyboard();
        }
    }

    @Override
    protected void setLoadingVisible(final boolean loading) {
        if (loadingView == null) {
            return;
        }

        loadingView.post(new Runnable() {
            @Override
            public void run() {
                updateLoadingVisibility(loading);
            }
        });
    }

    /**
     * Showing only happens while the adapter is empty, and it hides the empty text. Hiding keeps
     * the main spinner while a second-page request is pending, and it always hides the load-more
     * view.
     */
    private void updateLoadingVisibility(boolean loading) {
        if (loading) {
            if (adapter.getItemCount() == 0) {
                if (emptyText != null) {
                    emptyText.setVisibility(View.GONE);
                }

                if (loadingView == null) {
                    return;
                }

                loadingView.setVisibility(View.VISIBLE);
            }

            return;
        }

        if (loadingView != null && secondRequestTag == null) {
            loadingView.setVisibility(View.GONE);
        }

        if (loadingMoreView != null) {
            loadingMoreView.setVisibility(View.GONE);
        }
    }
}
