/*
 * Shows friend lists chosen by the type argument (0 all friends, 1 online, 2 mutual) and handles
 * taps according to the action argument (0 opens a profile, 1 forwards the packed messages and
 * attachments to the tapped user, 2 selects several users for a new group chat, 3 returns the
 * tapped user to the calling activity). newWithArgs packs every setting into the arguments Bundle,
 * and onCreate and onActivityCreated read them back. Rows come either from database cursors in
 * loadItemsInBackground or from API responses in loadItems. Both paths build a list of section
 * letters alongside the users for the sticky headers. For action 2, the done item asks for a chat
 * title, onConfirm sends createGroupChat, and its success opens the new dialog and finishes the
 * activity.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.GetFriendsStatusCommand;
import com.welvevik.vkfree.storage.manager.FriendsManager;
import com.welvevik.vkfree.ui.CreateChatActivity;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKUsersArray;

import api.IntentFactory;
import api.VkSession;

import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;

import app.dialog.TextInputDialog;
import app.feed.FriendsAdapter;
import app.feed.ImageLoadingAdapter;
import app.feed.StringHeaderAdapter;
import androidx.appcompat.content.res.AppCompatResources;
import app.prefs.GeneralPrefs;
import app.vk.task.ApiTask;
import app.util.CursorUtils;
import app.util.AppLog;
import app.util.UserNames;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends BaseListFragment<VKUsersArray> {

    private int type;
    private String userId;

    private String chatTitle;
    private int action;

    private boolean extraPadding;

    private MenuItem doneItem;
    /**
     * Tag of the group-chat creation request; it is kept apart from the base list tags so that its
     * success and error are handled separately.
     */
    private String pendingRequestTag2;

    private VKList<VKApiMessage> forwardMessages;
    private ArrayList<AuthorHolder> forwardAuthors;
    private VKAttachments attachments;
    private String text;
    private ArrayList<Uri> photos;
    private Uri file;

    /**
     * Sex filter; -1 (the default when reading the arguments) lets every user through.
     */
    private int sex;

    private StringHeaderAdapter sectionIndex;
    private StickyHeadersItemDecoration sectionDecoration;

    /**
     * Uses extra padding, action 0 and no forward payload.
     */
    public static FriendsFragment newByType(int type, String userId) {
        return newByTypeAndPadding(type, userId, true, 0);
    }

    public static FriendsFragment newByTypeAndPadding(int type, String userId, boolean extraPadding, int action) {
        return newWithArgs(type, userId, extraPadding, action, null, null, null, -1, null, null, null);
    }

    public static FriendsFragment newWithArgs(int type, String userId, boolean extraPadding, int action,
                                          VKList<VKApiMessage> forwardMessages,
                                          ArrayList<AuthorHolder> forwardAuthors,
                                          VKAttachments attachments,
                                          int sex,
                                          String text,
                                          Uri file,
                                          ArrayList<Uri> photos) {
        // Records a breadcrumb in the crash log whenever an instance is built.
        AppLog.recordCrash("FriendsFragment newInstance()");

        FriendsFragment f = new FriendsFragment();

        Bundle args = new Bundle();
        args.putInt("args.type", type);
        args.putString("args.user_id", userId);
        args.putBoolean("args.extra_padding", extraPadding);
        args.putInt("args.action", action);
        args.putParcelable("args.fwd_messages", forwardMessages);
        args.putSerializable("args.fwd_messages_authors", forwardAuthors);
        args.putParcelable("args.attachments", attachments);
        args.putInt("args.sex", sex);
        args.putString("args.text", text);
        args.putParcelableArrayList("args.photos", photos);
        args.putParcelable("args.file", file);

        f.setArguments(args);
        return f;
    }

    public static FriendsFragment newWithForward(int type, String userId, boolean extraPadding, int action,
                                                  VKList<VKApiMessage> messageList,
                                                  ArrayList<AuthorHolder> messageListDisplay,
                                                  VKAttachments attachments,
                                                  String text,
                                                  Uri file,
                                                  ArrayList<Uri> photos) {
        return newWithArgs(type, userId, extraPadding, action, messageList, messageListDisplay, attachments, -1, text, file, photos);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These are read before super.onActivityCreated, so type, userId and the filters are
        // already set when the base setup runs.
        type = getArguments().getInt("args.type");
        userId = getArguments().getString("args.user_id");
        forwardMessages = getArguments().getParcelable("args.fwd_messages");
        forwardAuthors = (ArrayList<AuthorHolder>)getArguments().getSerializable("args.fwd_messages_authors");
        attachments = getArguments().getParcelable("args.attachments");
        text = getArguments().getString("args.text");
        photos = getArguments().getParcelableArrayList("args.photos");
        file = getArguments().getParcelable("args.file");
        sex = getArguments().getInt("args.sex", -1);

        super.onActivityCreated(savedInstanceState);

        // The online list is not waiting for a separate load here: the spinner is hidden and the
        // empty view is updated at once.
        if (type == 1) {
            setLoadingVisible(false);
            updateEmptyView();
        }

        // Only the group-chat picker has a menu, which holds the done item.
        if (action == 2) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Number of pinned "important" rows at the top of the list. Type 0 with a null userId gives
     * min(count, 5): 3 rows give 3 and 12 rows give 5. Every other list gives 0.
     */
    private int getSpecialCount(int count) {
        // only my own full friends list shows up to five important friends on top
        final int specialCnt;
        if (type == 0 && userId == null) {
            if (count < 5) {
                specialCnt = count;
            } else {
                specialCnt = 5;
            }
        } else {
            specialCnt = 0;
        }

        return specialCnt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        action = getArguments().getInt("args.action");
        extraPadding = getArguments().getBoolean("args.extra_padding", true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done, menu);

        doneItem = menu.findItem(R.id.id_done);
        if (doneItem != null) {
            StateListDrawable listDrawable = new StateListDrawable();
            // The disabled state must be added before the empty state set, because the empty set
            // matches any state and the first matching entry wins.
            listDrawable.addState(new int[]{-android.R.attr.state_enabled},
                    AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_bar_check_30_svg));
            listDrawable.addState(new int[]{}, AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_bar_check_svg));
            doneItem.setIcon(listDrawable);
        }

        if (adapter != null) {
            // With action 2, more than one user must be selected: one selected leaves Done
            // disabled, and two enable it.
            int allow = action == 2 ? 1 : 0;
            doneItem.setEnabled(((FriendsAdapter) adapter).getSelectedCount() > allow);
        } else {
            doneItem.setEnabled(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.id_done) {

            // The dialog id -10006 is the one onConfirm checks to start chat creation.
            DialogFragment df = TextInputDialog.create(-10006,
                    TheApp.getAppContext().getString(R.string.label_title_chat_name),
                    null,
                    TheApp.getAppContext().getString(R.string.label_chat_name_hint), null, false);
            df.setCancelable(true);
            showDialog(df, "edit_dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected ArrayList<VKApiUserFull> loadItemsInBackground() {
        // A list for another user's id is not loaded from the local database.
        if (userId != null) {
            return null;
        }

        ArrayList<VKApiUserFull> list = new ArrayList<>();

        ArrayList<String> sections = new ArrayList<>();
        // This empty section entry lines up with the extra top row the adapter shows for
        // forwarding, so section letters stay aligned with rows.
        if (action == 1) {
            // for "forward" actions there is an extra empty item on top
            sections.add("");
        }

        // An order value of 2 turns off both the pinned important friends and the alphabetical
        // sort.
        int friendsOrder = GeneralPrefs.getFriendsOrder();

        if (type == 0 && userId == null && (friendsOrder != 2)) {
            // up to five important friends go on top
            Cursor c = null;
            try {
                // The cursor is already ordered, so the first five rows that pass the sex filter
                // become the pinned entries, each with the "important" section title.
                c = FriendsManager.queryFriendsBySexOrdered(sex);
                int count = 0;
                if (c != null && c.moveToFirst()) {
                    AppLog.debug(128, "LoadCursorAsyncTask from database, count",
                            c.getCount());

                    String importantTitle = TheApp.getAppContext().getString(R.string.label_friends_important);
                    do {
                        VKApiUserFull user = FriendsManager.cursorToUser(c);
                        if (sex == -1 || sex == user.sex) {
                            user.mIsSpecialId = true;
                            list.add(user);
                            sections.add(importantTitle);
                            // The count rises only for users that passed the sex filter, so up to
                            // five matching users are pinned even when earlier rows are skipped.
                            if (++count >= 5) {
                                break;
                            }
                        }
                    } while (c.moveToNext());
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                CursorUtils.closeQuietly(c);
            }
        }

        Cursor c = null;
        try {
            // Type 2 has no local query, so c stays null and only pinned rows, if any, are
            // returned.
            switch (type) {
                case 0:
                    c = FriendsManager.queryFriendsBySex(sex);
                    break;
                case 1:
                    c = FriendsManager.queryOnlineFriends(sex);
                    break;
            }

            if (c != null && c.moveToFirst()) {
                ArrayList<VKApiUserFull> allList = new ArrayList<>(c.getCount());
                do {
                    allList.add(FriendsManager.cursorToUser(c));
                } while (c.moveToNext());

                // All rows are read into memory first so they can be sorted by name before the
                // section letters are assigned.
                if (friendsOrder != 2) {
                    UserNames.sortUsersByName(allList);
                }

                AppLog.debug(128, "LoadCursorAsyncTask from database, count", c.getCount());
                for (VKApiUserFull user : allList) {
                    String section = UserNames.getSortName(user);
                    // Users without a sort name are left out entirely, so no row ever gets an
                    // empty section letter.
                    if (TextUtils.isEmpty(section)) {
                        continue;
                    }

                    if (sex == -1 || sex == user.sex) {
                        list.add(user);
                        // The section is the first character of the sort name, one entry per added
                        // user, which keeps sections parallel to list.
                        sections.add(section.substring(0, 1));
                    }
                }
            }
        } finally {
            CursorUtils.closeQuietly(c);
        }


        // sectionIndex is created only in loadFirstPage for type 0 lists, so other lists build the
        // section list but do not keep it.
        if (sectionIndex != null) {
            sectionIndex.setItems(sections);
        }
        return list;
    }

    @Override
    protected void onFirstPageLoaded(Object ovalues) {
        ArrayList<VKApiUserFull> values = (ArrayList<VKApiUserFull>) ovalues;
        ((FriendsAdapter) adapter).setUsers(values);

        Activity a = getActivity();
        if (a != null && a instanceof PageChangeListener) {
            // Each type reports its total through a different PageChangeListener method. For type
            // 0 the pinned rows are subtracted first: 12 rows with 5 pinned report 7.
            if (type == 0) {
                int total = adapter.getItemCount();
                ((PageChangeListener) a).onPageScrolled2(total - getSpecialCount(total));
            } else if (type == 1) {
                ((PageChangeListener) a).onPageStateChanged(adapter.getItemCount());
            } else if (type == 2) {
                ((PageChangeListener) a).onPageSelected2(adapter.getItemCount());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the group-chat picker has a selection and title worth keeping across recreation;
        // onListSetup reads them back.
        if (action == 2) {
            outState.putSerializable("items", ((FriendsAdapter) adapter).getSelectedIds());
            outState.putString("chat_title", chatTitle);
        }
    }

    @Override
    protected void onListSetup(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved selection is read back as a TreeSet and restored into the adapter, and
            // CreateChatActivity gets the restored count so its display matches.
            TreeSet<Integer> selected = (TreeSet<Integer>) savedInstanceState.getSerializable("items");
            chatTitle = savedInstanceState.getString("chat_title");
            if (selected != null) {
                ((FriendsAdapter)adapter).setSelectedIds(selected);

                Activity a = getActivity();
                if (a != null && a instanceof CreateChatActivity) {
                    ((CreateChatActivity) a).setSelectedCount(selected.size());
                }
            }
        }
    }

    public ArrayList<VKApiUserFull> getChatUsers() {
        if (adapter == null) {
            return null;
        }
        return ((FriendsAdapter) adapter).getUsers();
    }

    public int getChatUserCount() {
        int count = 0;
        if (adapter != null) {
            count = ((FriendsAdapter) adapter).getSelectedCount();
        }
        return count;
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        // The adapter mode follows the action: forwarding (1) maps to 2, group chat (2) maps to 3,
        // and every other action maps to 0.
        int fwdType = 0;
        switch (action) {
            case 1:
                fwdType = 2;
                break;
            case 2:
                fwdType = 3;
                break;
        }
        return new FriendsAdapter(getActivity(), callbacks, extraPadding, true, getImageLoader(), fwdType);
    }

    @Override
    protected void loadFirstPage() {
        if (type == 0) {
            // Sticky letter headers are attached only when the list is sorted by name. With order
            // 2 the previous decoration is removed, so headers do not stay on screen after the
            // setting changes.
            if (GeneralPrefs.getFriendsOrder() != 2) {
                sectionIndex = new StringHeaderAdapter();

                sectionDecoration = new StickyHeadersBuilder()
                        .setAdapter(adapter)
                        .setRecyclerView(recyclerView)
                        .setStickyHeadersAdapter(sectionIndex)
                        .build();
                recyclerView.addItemDecoration(sectionDecoration);
            } else {
                recyclerView.removeItemDecoration(sectionDecoration);
            }
        }

        super.loadFirstPage();
    }

    @Override
    public String makeRequestTag(boolean firstPage) {
        String requestId = null;
        switch (type) {
            case 0:
            case 1:
                // The first page of the user's own full list requests friend statuses rather than
                // the list itself. The result is a ParcelableFriendsMap that onCommandSuccess
                // applies to the adapter.
                if (firstPage && type == 0 && userId == null) {
                    requestId = VkSession.fetchFriendsStatus(commandReceiver);
                    break;
                }
                getActivity();
                // Online friends have their own request only for another user; otherwise
                // fetchFriends is called with userId, which may be null.
                if (type == 1 && userId != null) {
                    requestId = VkSession.fetchOnlineFriends(userId, commandReceiver);
                } else {
                    requestId = VkSession.fetchFriends(userId, commandReceiver);
                }
                break;
            // Types other than 0, 1 and 2 return a null tag.
            case 2:
                requestId = VkSession.fetchMutualFriends(userId, commandReceiver);
                break;
        }
        return requestId;
    }

    @Override
    public String makeSecondRequestTag() {
        // This list makes no follow-up page request.
        return null;
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        if (TextUtils.equals(tag, pendingRequestTag2)) {
            dismissProgressDialog();
            // The chat creation result is cast to Integer and passed as the dialog id, together
            // with the chat title and any forward payload, before the picker activity is finished.
            startActivity(IntentFactory.openDialog(
                    (Integer) result, chatTitle, null, true,
                    forwardMessages, forwardAuthors, attachments, text, photos, file));

            Activity a = getActivity();
            if (a != null) {
                a.finish();
            }
        } else if (TextUtils.equals(tag, pendingRequestTag) && result instanceof GetFriendsStatusCommand.ParcelableFriendsMap) {
            GetFriendsStatusCommand.ParcelableFriendsMap statuses = (GetFriendsStatusCommand.ParcelableFriendsMap) result;
            ((FriendsAdapter) adapter).updateStatuses(statuses);

            Activity a = getActivity();
            if (a != null && a instanceof PageChangeListener) {
                int total = adapter.getItemCount();
                ((PageChangeListener) a).onPageScrolled2(total - getSpecialCount(total));
            }
            return;
        }
        super.onCommandSuccess(tag, result);
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        // The progress dialog is closed only for the chat creation request, but the error still
        // goes to the base class.
        if (TextUtils.equals(tag, pendingRequestTag2)) {
            dismissProgressDialog();
        }
        super.onCommandError(tag, errorCode, task);
    }

    @Override
    protected String getEmptyText() {
        String emptyText;
        switch (type) {
            case 0:
                emptyText = TheApp.getAppContext().getString(R.string.label_no_friends);
                break;
            case 1:
                emptyText = TheApp.getAppContext().getString(R.string.label_no_friends_online);
                break;
            case 2:
                emptyText = TheApp.getAppContext().getString(R.string.label_no_friends_mutual);
                break;
            default:
                emptyText = super.getEmptyText();
        }
        return emptyText;
    }

    @Override
    public void onConfirm(int id, Object data) {

        if (id == -10006) {
            String chatTitle = (String) data;
            // An empty title shows the hint as a toast and sends no request, so the user can try
            // again.
            if (TextUtils.isEmpty(chatTitle)) {
                Toast.makeText(getActivity(), TheApp.getAppContext().getString(R.string.label_chat_name_hint), Toast.LENGTH_SHORT).show();
                return;
            }

            showLoading();

            // The title is stored so that it survives recreation and can label the dialog opened
            // on success.
            this.chatTitle = chatTitle;
            pendingRequestTag2 = VkSession.createGroupChat(chatTitle, ((FriendsAdapter) adapter).getSelectedIds(), commandReceiver);
            return;
        }

        super.onConfirm(id, data);
    }

    @Override
    protected ArrayList<VKApiUserFull> loadItems(VKUsersArray values) {
        if (values == null){
            return null;
        }

        ArrayList<VKApiUserFull> list = new ArrayList<>();
        ArrayList<String> sections = new ArrayList<>();

        int friendsOrder = GeneralPrefs.getFriendsOrder();

        // The pinned rows are rebuilt from the raw JSON of the first five response entries, so
        // they are new objects. The same users can appear again in the alphabetical part below.
        if (type == 0 && userId == null && friendsOrder != 2) {
            //
            // We show important friends first on top
            //
            String importantTitle = TheApp.getAppContext().getString(R.string.label_friends_important);
            if (values.getCount() > 0) {
                for (int i=0;i<5 && i<values.getCount();i++) {
                    try {
                        final JSONObject userJson = values.get(i).fields;
                        if (userJson != null){
                            VKApiUserFull user = new VKApiUserFull(userJson);
                            user.mIsSpecialId = true;
                            if (sex == -1 || sex == user.sex){
                                list.add(user);
                                sections.add(importantTitle);
                            }
                        }
                    } catch (JSONException e) {
                        // An entry whose JSON cannot be parsed is skipped, and the other pinned
                        // entries are still added.
                        e.printStackTrace();
                    }
                }
            }
        }

        // The response array itself is sorted in place, after the pinned entries were taken from
        // its original first five positions.
        if (friendsOrder != 2) {
            UserNames.sortUsersByName(values);
        }

        for (VKApiUserFull user : values) {
            String section = UserNames.getSortName(user);
            if (TextUtils.isEmpty(section)) {
                continue;
            }

            // Types 0 and 2 keep every user that passes the sex filter; type 1 keeps only online
            // users. Any other type skips the user and adds no section.
            if (type == 0 || type == 2) {
                if (sex == -1 || sex == user.sex) {
                    list.add(user);
                }
            } else if (type == 1 && user.online) {
                if (sex == -1 || sex == user.sex) {
                    list.add(user);
                }
            } else {
                continue;
            }

            // This repeats the sex check used above, so a section letter is added exactly when a
            // user was added.
            if (sex == -1 || sex == user.sex) {
                sections.add(section.substring(0, 1));
            }
        }

        if (sectionIndex != null) {
            sectionIndex.setItems(sections);
        }
        return list;
    }

    @Override
    protected void onItemsLoaded(Object ovalues) {
        ArrayList<VKApiUserFull> values = (ArrayList<VKApiUserFull>) ovalues;
        ((FriendsAdapter) adapter).addUsers(values);
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        // Types other than 0, 1 and 2 show no empty view.
        return type == 0 || type == 1 || type == 2;
    }

    @Override
    public void refresh() {
    }

    /**
     * Adapter callbacks; their effect depends on the host activity and on action.
     */
    private FriendsAdapter.FriendsListener callbacks = new FriendsAdapter.FriendsListener() {
        @Override
        public void onSelectionChanged(int totalSelected) {
            // Selection counts are passed on only when the host is CreateChatActivity. The done
            // item follows the same rule as the menu setup: with action 2, at least two users must
            // be selected.
            Activity a = getActivity();
            if (a != null && a instanceof CreateChatActivity) {
                ((CreateChatActivity) a).setSelectedCount(totalSelected);

                if (doneItem != null) {
                    int allow = (action == 2) ? 1 : 0;
                    doneItem.setEnabled(totalSelected > allow);
                }
            }
        }

        @Override
        public void onSelectAll() {
            // Select-all leaves this picker for the create-chat screen and closes the current
            // activity.
            startActivity(IntentFactory.openCreateChat());

            Activity a = getActivity();
            if (a != null) {
                a.finish();
            }
        }

        @Override
        public void onUserClick(VKApiUserFull u) {
            // Action 0 opens the profile, and action 1 opens a dialog with the user carrying the
            // forwarded messages, attachments, text, photos and file, then finishes. Action 2 does
            // nothing on a tap here.
            if (action == 0) {
                Intent intent = IntentFactory.openProfileOfFullUser(u);

                startActivity(intent);
            } else if (action == 1) {
                Intent intent = IntentFactory.openUserDialogFull(
                        u,
                        forwardMessages, forwardAuthors, attachments, text, photos, file);

                startActivity(intent);

                Activity a = getActivity();
                if (a != null) {
                    a.finish();
                }
            } else if (action == 3) {
                Activity a = getActivity();
                if (a != null) {
                    Intent data = new Intent();
                    // Action 3 returns both the id and the full user object with RESULT_OK.
                    // Nothing happens if the fragment is no longer attached.
                    data.putExtra("user_id", u.id);
                    data.putExtra("user", u);
                    a.setResult(Activity.RESULT_OK, data);
                    a.finish();
                }
            }
        }

        @Override
        public void onUserLongClick(VKApiUserFull u) {
        }
    };
}
