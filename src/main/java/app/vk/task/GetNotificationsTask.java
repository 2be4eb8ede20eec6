/*
 * Loads notifications through an execute request and rebuilds the notification cache from the
 * result. Mode 1 continues from the paging cursor stored in preferences and stops early when no
 * cursor is left; any other mode starts from the top. After a successful fetch the new cursor is
 * saved. buildNotificationItems then pairs each notification with the profiles and groups it
 * mentions, and the cache is replaced with those entries.
 */
package app.vk.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.welvevik.vkfree.storage.manager.NotificationCache;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiNotification;
import com.vk.sdk.api.model.VKApiNotificationsResult;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.ArrayList;
import java.util.HashMap;

import app.prefs.GeneralPrefs;
import app.util.AppLog;
import app.util.MessageText;

public class GetNotificationsTask extends ChainedTask<VKApiNotificationsResult> {
    /**
     * The value 1 continues from the stored cursor and any other value fetches from the start. The
     * value 0 also changes the last argument passed to replaceFeedback, to 3 instead of 0.
     */
    private int mode;

    public GetNotificationsTask(int mode) {
        this.mode = mode;
    }

    /**
     * Null holders, meaning ids with no matching profile or group, are ignored. A repeated userId
     * overwrites the earlier entry.
     */
    private static void putHolder(HashMap<Integer, AuthorHolder> author, AuthorHolder holder) {
        if (holder != null) {
            author.put(holder.userId, holder);
        }
    }

    @Override
    public VKApiNotificationsResult call() throws ExceptionWithErrorCode {
        String nextFrom = GeneralPrefs.getNextNotifications();
        // In mode 1, an empty, null or "0" cursor means there is nothing more to load, so null is
        // returned without a request.
        if (mode == 1 && (TextUtils.isEmpty(nextFrom) || TextUtils.equals(nextFrom, "0"))) {
            return null;
        }

        // Page size is fixed at 20 and sent as a string.
        VKParameters parameters = VKParameters.from("count", String.valueOf(20));
        if (mode == 1 && nextFrom != null) {
            parameters.put("start_from", nextFrom);
        }

        VKApiNotificationsResult result = null;
        Object response = MessageText.executeRequest(VKApi.execute().getNotifications(parameters));
        if (response != null && response instanceof VKApiNotificationsResult) {
            result = (VKApiNotificationsResult) response;
        }

        // A missing or unexpected response throws instead of returning null, so in modes other
        // than 1 call() never returns null.
        if (result == null) {
            throw new ExceptionWithErrorCode();
        }

        ArrayList<NotificationCache.NotificationEntry> items = buildNotificationItems(result);
        AppLog.debug(128, "got notifications", items.size());

        // The cursor is saved before the cache is replaced, so the next mode-1 call starts after
        // this page.
        GeneralPrefs.saveNextNotifications(result.next_from, true);
        NotificationCache.replaceFeedback(0, items, mode == 0 ? 3 : 0);

        return result;
    }

    public static ArrayList<NotificationCache.NotificationEntry> buildNotificationItems(VKApiNotificationsResult result) {
        SparseArray<AuthorHolder> authorHolders = new SparseArray<AuthorHolder>();

        // profiles, groups and notifications must all be non-null, since their sizes are read
        // without checks.
        int count = result.profiles.getCount();
        for (int i = 0; i < count; i++) {
            VKApiUserFull user = result.profiles.get(i);
            authorHolders.put(user.id, new AuthorHolder(user));
        }

        count = result.groups.getCount();
        for (int i = 0; i < count; i++) {
            VKApiCommunityFull community = result.groups.get(i);
            // Groups are stored under negated ids, so group 7 is found under key -7.
            authorHolders.put(-community.id, new AuthorHolder(community));
        }

        count = result.notifications.size();
        ArrayList<NotificationCache.NotificationEntry> notifications = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            VKApiNotification notify = result.notifications.get(i);
            HashMap<Integer, AuthorHolder> author = new HashMap<>();

            // Each field present on the notification adds the user or owner id it references. A
            // comment field adds both its author and its owner.
            if (notify.f_users != null) {
                for (int userId : notify.f_users) {
                    putHolder(author, authorHolders.get(userId));
                }
            }
            if (notify.f_comment != null) {
                putHolder(author, authorHolders.get(notify.f_comment.from_id));
                putHolder(author, authorHolders.get(notify.f_comment.owner_id));
            }
            if (notify.f_post != null) {
                putHolder(author, authorHolders.get(notify.f_post.from_id));
            }

            if (notify.p_comment != null) {
                putHolder(author, authorHolders.get(notify.p_comment.from_id));
            }
            if (notify.p_post != null) {
                putHolder(author, authorHolders.get(notify.p_post.from_id));
            }
            if (notify.p_photo != null) {
                putHolder(author, authorHolders.get(notify.p_photo.owner_id));
            }
            if (notify.p_video != null) {
                putHolder(author, authorHolders.get(notify.p_video.owner_id));
            }
            if (notify.p_topic != null) {
                putHolder(author, authorHolders.get(notify.p_topic.owner_id));
            }

            notifications.add(new NotificationCache.NotificationEntry(notify, author));
        }

        return notifications;
    }
}
