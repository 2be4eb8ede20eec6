/*
 * Shows the user's notification feed. Stored entries are read from NotificationCache in the
 * background, and network pages go through loadItems. loadItems records whether a next page exists
 * and the last-viewed timestamp, which setItems receives with the first page. Both values survive
 * recreation through instance state. Taps open a profile, post, video, photo or topic. A reply to
 * a comment first fetches the parent comment and keeps the post intent in parentCommentIntent
 * until the reply tagged commentRequestId arrives.
 */
package app.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.NavDrawerActivity;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.storage.manager.NotificationCache;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommentsExtended;
import com.vk.sdk.api.model.VKApiNotification;
import com.vk.sdk.api.model.VKApiNotificationsResult;
import com.vk.sdk.api.model.VKApiTopic;

import api.IntentFactory;
import api.VkSession;
import app.feed.ImageLoadingAdapter;
import app.feed.NotificationsAdapter;
import app.util.CursorUtils;
import app.util.AppLog;
import app.vk.task.ApiTask;
import app.vk.task.GetNotificationsTask;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsFragment extends BaseListFragment<VKApiNotificationsResult>
{
    /**
     * Set by loadItems from next_from; it gates makeSecondRequestTag.
     */
    private boolean hasMore = false;
    /**
     * Timestamp passed to the adapter along with the first page.
     */
    private long lastViewedTs;

    /**
     * Tag and pending intent for the parent-comment lookup; the intent is cleared once started.
     */
    private String commentRequestId;
    private Intent parentCommentIntent;

    public static NotificationsFragment newInstance()
    {
        NotificationsFragment f = new NotificationsFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    protected void onItemsLoaded(Object items)
    {
        ((NotificationsAdapter) adapter).appendItems((ArrayList<NotificationCache.NotificationEntry>) items);
    }

    @Override
    protected ImageLoadingAdapter createAdapter()
    {
        // The item highlight colour is the accent colour in the reader variant and the tertiary
        // colour otherwise.
        return new NotificationsAdapter(getActivity(), notificationListener, true,
                TheApp.isReaderVariant() ? getAccentColor() : getTertiaryColor());
    }

    @Override
    protected String getEmptyText()
    {
        return TheApp.getAppContext().getString(R.string.label_no_feedback);
    }

    @Override
    public void onRefresh()
    {
    }

    @Override
    protected boolean isParentNotifyEnabled()
    {
        return true;
    }

    @Override
    protected void loadFirstPage()
    {
        super.loadFirstPage();
    }

    @Override
    protected void onFirstPageLoaded(Object data)
    {
        ((NotificationsAdapter) adapter).setItems((ArrayList<NotificationCache.NotificationEntry>) data, lastViewedTs);
    }

    @Override
    public String makeRequestTag(boolean moreItems)
    {
        // Ignores moreItems and always passes 0.
        return VkSession.fetchNotificationList(0, commandReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without saved state both fields keep their defaults, false and 0.
        if (savedInstanceState != null) {
            hasMore = savedInstanceState.getBoolean("more");
            lastViewedTs = savedInstanceState.getLong("ts");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("more", hasMore);
        outState.putLong("ts", lastViewedTs);
    }

    @Override
    public String makeSecondRequestTag()
    {
        // With no further page, a null tag is returned instead of a request.
        if (!hasMore) {
            return null;
        }

        // Passes 1 here, where the first page passes 0.
        return VkSession.fetchNotificationList(1, commandReceiver);
    }

    @Override
    protected ArrayList<NotificationCache.NotificationEntry> loadItemsInBackground()
    {
        ArrayList<NotificationCache.NotificationEntry> list = new ArrayList<NotificationCache.NotificationEntry>();
        Cursor c = null;
        try {
            // The cursor is read row by row into entries; a null or empty cursor gives an empty
            // list rather than null.
            c = NotificationCache.queryByFeedbackType(0);
            if (c != null && c.moveToFirst()) {
                AppLog.debug(128, "LoadCursorAsyncTask from database, count", c.getCount());
                do {
                    NotificationCache.NotificationEntry entry = new NotificationCache.NotificationEntry(c);
                    list.add(entry);
                } while (c.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even when building an entry throws.
            CursorUtils.closeQuietly(c);
        }
        return list;
    }

    @Override
    protected ArrayList<NotificationCache.NotificationEntry> loadItems(VKApiNotificationsResult data)
    {
        if (data == null) {
            return null;
        }

        // More pages exist only for a non-empty next_from other than "0": null, "" and "0" give
        // false, and "25" gives true.
        hasMore = !TextUtils.isEmpty(data.next_from) && !TextUtils.equals(data.next_from, "0");
        lastViewedTs = data.last_viewed;

        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Sets the drawer's notification count to 0 whenever a page is converted, but only when
        // the host is a NavDrawerActivity.
        if (activity != null && activity instanceof NavDrawerActivity) {
            ((NavDrawerActivity) activity).setNotificationsCount(0);
        }

        return GetNotificationsTask.buildNotificationItems(data);
    }

    @Override
    public void onCommandSuccess(String tag, Object response)
    {
        if (TextUtils.equals(tag, commentRequestId)) {
            dismissProgressDialog();
            VKApiCommentsExtended data = (VKApiCommentsExtended) response;
            // Starts the post only when the reply holds at least one comment; its first comment is
            // attached as the parent.
            if (data != null && data.items.size() > 0 && parentCommentIntent != null) {
                parentCommentIntent.putExtra("arg.EXTRA_PARENT_COMMENT", data.items.get(0));
                startActivity(parentCommentIntent);
                // Clearing the intent keeps a later reply with the same tag from opening the post
                // again.
                parentCommentIntent = null;
            }

        } else {
            super.onCommandSuccess(tag, response);
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode errorCode, ApiTask<?> task)
    {
        // Any failed request, including the parent-comment lookup, closes the progress dialog
        // first.
        dismissProgressDialog();
        super.onCommandError(tag, errorCode, task);
    }

    /**
     * Set as a field initializer, so it already exists when createAdapter passes it to the
     * adapter.
     */
    private NotificationsAdapter.NotificationListener notificationListener = new NotificationsAdapter.NotificationListener()
    {
        @Override
        public void onItemClick(int uid)
        {
            startActivity(IntentFactory.openProfile(uid));
        }

        @Override
        public void onNotificationClick(VKApiNotification notification, HashMap<Integer, AuthorHolder> profiles)
        {
            // Friend-accepted and follow notifications open the first user in f_users.
            if (TextUtils.equals(notification.type, "friend_accepted")
                    || TextUtils.equals(notification.type, "follow")) {
                startActivity(IntentFactory.openProfile(notification.f_users[0]));
                return;
            }

            // a reply to a comment: open the post once its parent comment is loaded
            VKApiComment comment = notification.f_comment;
            if ((comment != null && comment.mParentsStack != null && comment.mParentsStack.length > 0)
                    || (notification.p_comment != null && notification.p_comment.reply_to_comment > 0)) {
                // Without p_post, a reply falls through to the ordinary routing below.
                if (notification.p_post != null) {
                    Intent postIntent = IntentFactory.openPostByType(notification.p_post, profiles, true, false);
                    showLoading();
                    parentCommentIntent = postIntent;
                    if (comment != null && comment.mParentsStack != null && comment.mParentsStack.length > 0) {
                        // A comment with a parent stack is looked up by its first parent and the
                        // comment's owner id, with false; otherwise p_comment.id and the post's
                        // source id are used, with true.
                        commentRequestId = VkSession.fetchComment(String.valueOf(comment.owner_id),
                                comment.mParentsStack[0], false, commandReceiver);
                    } else {
                        commentRequestId = VkSession.fetchComment(String.valueOf(notification.p_post.getSourceId()),
                                notification.p_comment.id, true, commandReceiver);
                    }
                    return;
                }
            }

            // Targets are tried in this order: f_post, p_post, p_video, p_photo, p_topic; if none
            // is set, the tap does nothing.
            if (notification.f_post != null) {
                startActivity(IntentFactory.openPostDetails(notification.f_post.getStringToId(), true));

            } else if (notification.p_post != null) {
                startActivity(IntentFactory.openPostById(notification.p_post.getStringId()));

            } else if (notification.p_video != null) {
                startActivity(IntentFactory.openVideoDetails(notification.p_video));

            } else if (notification.p_photo != null) {
                startActivity(IntentFactory.openPhoto(notification.p_photo));

            } else if (notification.p_topic != null) {
                VKApiTopic topic = notification.p_topic;
                // The topic's owner id is negated, so an owner_id of -45 is passed as 45.
                startActivity(IntentFactory.openTopic(topic.id, -topic.owner_id, topic.created_by, topic.title,
                        topic.is_closed, topic.is_fixed));
            }
        }
    };
}
