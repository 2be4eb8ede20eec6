/*
 * Turns Firebase push payloads into Android notifications for the logged-in account.
 * onMessageReceived ensures the notification channels exist, drops the push when the user is
 * logged out or has switched that push type off, and copies the data into a Bundle. handlePushData
 * then branches by type: messages and chats, comments, mentions and friend requests, new wall
 * posts, and plain show_message texts. Each branch may read the local stores and make blocking
 * network calls before posting. Static fields keep state between pushes: per-chat unread counts,
 * weakly held avatars, the last message author, and the dialog the UI reports as open through
 * setOpenDialogId.
 */
package com.welvevik.vkfree.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.ConversationCache;
import com.welvevik.vkfree.storage.manager.FriendsManager;
import com.welvevik.vkfree.storage.manager.MessagesManager;
import com.welvevik.vkfree.ui.DialogActivity;
import com.welvevik.vkfree.ui.FeedbackActivity;
import com.welvevik.vkfree.ui.FriendsActivity;
import com.welvevik.vkfree.ui.PostDetailsActivity;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiDialogsWithProfiles;
import com.vk.sdk.api.model.VKApiGift;
import com.vk.sdk.api.model.VKApiInfo;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiSticker;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.api.model.conversation.VKApiConversation;
import com.vk.sdk.api.model.conversation.VKApiConversationPushSettings;
import com.vk.sdk.util.VKUtil;

import app.util.CursorUtils;
import app.util.DimensionUtils;
import app.util.AppLog;
import app.util.MessageText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.vk.task.MessagesByIdTask;

import api.IntentFactory;
import api.VkSession;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.GeneralPrefs;

import events.Events;

import app.network.request.BitmapRequest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Firebase service whose two callbacks hand work to static helpers, so all remembered state lives
 * in static fields for the life of the process rather than in one service instance.
 */
public class FcmService extends FirebaseMessagingService {

    /**
     * Fixed id for show_message notifications, so each new one replaces the one still showing.
     */
    private static final int NOTIFICATION_ID_SHOW_MESSAGE = 1000;

    /**
     * The channel ids are read from resources when the class loads, so the application context
     * returned by TheApp must already exist by then.
     */
    public static final String defaultChannelId = TheApp.getAppContext().getString(R.string.default_notification_channel_id);
    public static final String messagesChannelId = TheApp.getAppContext().getString(R.string.messages_notification_channel_id);
    public static final String friendsChannelId = TheApp.getAppContext().getString(R.string.friends_notification_channel_id);

    /**
     * Unread counts keyed by chat id, with the chat offset already removed. Each posted message
     * adds one. No code in this class removes entries, so a count only grows for the life of the
     * process.
     */
    private static HashMap<Integer, Integer> unreadCounts = new HashMap<>();
    /**
     * Weakly held avatar of the last message author; it is reused only when lastUser matches the
     * incoming chat, and the garbage collector may clear it at any time.
     */
    private static WeakReference<Bitmap> avatarCache;
    private static WeakReference<Bitmap> anonymousAvatarCache;
    /**
     * Author of the most recent message notification. A repeat push from the same private dialog
     * reuses it instead of querying the friends store again.
     */
    private static VKApiUserFull lastUser;
    /**
     * Dialog currently open in the UI, set through setOpenDialogId; message pushes for this chat
     * id are dropped. It starts at 0.
     */
    private static int openDialogId;

    @Override
    public void onNewToken(String s) {
        AppLog.debug(128, "onNewToken()");
        // A new token matters only for a logged-in session: the cached registration is cleared and
        // the refresh event is fired so the registration is redone; while logged out nothing
        // happens.
        if (VkSession.getInstance().isLoggedIn()) {
            GeneralPrefs.setRegsCache(null, false);
            Events.onTokenRefresh();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Channels must exist before any builder posts to them, because on Android O and later a
        // notification on a missing channel is not shown.
        createNotificationChannels();
        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        AppLog.debug(128, "got push: " + data);

        // Logged-out pushes are dropped before any preference is read.
        if (!VkSession.getInstance().isLoggedIn()) {
            AppLog.debug(128, "NOT LOGGED IN");
            return;
        }

        String type = data.get("type");
        AppLog.debug(128, "type " + type);

        if (GeneralPrefs.isNotifications()) {
            // Each push type has its own bit in the mask, besides the master switch checked just
            // above.
            int mask = GeneralPrefs.getNotificationsMask();

            // Example: a mask of 5 (binary 101) allows msg/chat (bit 1) and comment (bit 4), so a
            // friend push is dropped. show_message passes whatever the mask holds, and unknown
            // types never pass.
            boolean ok = (TextUtils.equals(type, "msg") || TextUtils.equals(type, "chat")) && ((mask & 1) == 1);
            ok = ok || (TextUtils.equals(type, "friend") && ((mask & 2) == 2));
            ok = ok || (TextUtils.equals(type, "comment") && ((mask & 4) == 4));
            ok = ok || (TextUtils.equals(type, "mention") && ((mask & 8) == 8));
            ok = ok || (TextUtils.equals(type, "unifynew_post") && ((mask & 16) == 16));
            ok = ok || TextUtils.equals(type, "show_message");

            if (ok) {
                // Every data value is copied as a string into a Bundle, which is the form
                // handlePushData reads from.
                Bundle bundle = new Bundle();
                for (String key : data.keySet()) {
                    bundle.putString(key, data.get(key));
                }
                handlePushData(bundle);
            }
        } else {
            AppLog.debug(128, "DISABLED");
        }
    }

    /**
     * Null or empty input quietly gives the default. Non-numeric text is logged and also gives the
     * default, so "abc" with a default of -1 returns -1.
     */
    private static int parseIntOrDefault(String value, int defValue) {
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            AppLog.errorWithThrowable(1024, e);
            return defValue;
        }
    }

    /**
     * Dispatches on the type extra and runs all database queries and HTTP loads on the calling
     * thread. Login is checked again here, since this method reads the session on its own.
     */
    private static void handlePushData(Bundle extras) {
        String type = extras.getString("type");
        AppLog.debug(128, "type " + type);
        AppLog.debug(128, "extras " + extras);

        if (VkSession.getInstance().isLoggedIn()) {

            // Privacy levels as the code uses them: 0 shows the name and message text, 2 hides the
            // name and avatar behind the anonymous label and image, and any other value shows the
            // name with a generic text.
            int privacy = GeneralPrefs.getNotificationsPrivacy();

            if (TextUtils.equals(type, "msg") || TextUtils.equals(type, "chat")) {
                AppLog.debug(1024, "process message");

                int uid = parseIntOrDefault(extras.getString("uid"), -1);
                int messageId = parseIntOrDefault(extras.getString("msg_id"), -1);
                String text = extras.getString("text");
                parseIntOrDefault(extras.getString("badge"), 0);
                // Only a gift value of exactly 1 sets the flag. A set flag forces the message to
                // be loaded from the server.
                int hasAttachments = parseIntOrDefault(extras.getString("gift", "0"), 0) == 1 ? 1 : 0;

                int chatId = 0;
                boolean isChat = false;
                boolean isVKRequest = false;
                // Two payload shapes are accepted. One is a flat positive uid with a msg_id. The
                // other is a JSON context carrying chat_id or sender_id plus msg_id. The context
                // shape marks isVKRequest, which always forces a server load. A missing or
                // malformed context throws inside the try and drops the push silently.
                if (uid > 0 && messageId != -1) {
                    chatId = uid;
                    isChat = false;
                    isVKRequest = false;
                } else {
                    String strContext = extras.getString("context");
                    try {
                        JSONObject context = new JSONObject(strContext);
                        if (context.has("chat_id")) {
                            chatId = context.getInt("chat_id");
                            isChat = true;
                        } else {
                            chatId = context.getInt("sender_id");
                        }
                        messageId = context.getInt("msg_id");
                        isVKRequest = true;
                    } catch (Exception e) {
                        return;
                    }
                }

                // A message already saved locally is not notified again. This also covers messages
                // saved at the end of an earlier push.
                if (MessagesManager.hasMessage(messageId)) {
                    AppLog.debug(1024, "already has message");
                    return;
                }

                // Example: an id of 2000000005 becomes chat 5 with isChat set. Smaller ids keep
                // their value and their earlier isChat state.
                if (chatId > 2000000000) {
                    chatId -= 2000000000;
                    isChat = true;
                }

                // The comparison uses the id after the offset is removed, so setOpenDialogId has
                // to be given the id in that same form.
                if (openDialogId == chatId) {
                    AppLog.debug(1024, "chat window open - ignore push");
                    //ignore message - dialog open
                    return;
                }

                Cursor cursor = null;
                VKApiUserFull user = null;
                // The cached user and the friends lookup are used only for private dialogs. Group
                // chats keep user null here, which forces the server load below.
                if (lastUser != null && lastUser.id == chatId && !isChat) {
                    user = lastUser;
                } else {
                    if (!isChat) {
                        try {
                            cursor = FriendsManager.queryFriendById(chatId);
                            if (cursor != null && cursor.moveToFirst()) {
                                user = FriendsManager.cursorToUser(cursor);
                            }
                        } finally {
                            CursorUtils.close(cursor);
                        }
                    }
                }

                // если текст содержит [ и ], то загрузить сообщение,
                // так как там наверное содержатся упоминания для пуша - их нужно преобразовать
                boolean hasUnwrappedText = text != null && text.contains("[") && text.contains("]");

                VKApiMessage msg = null;
                // A server load happens when the author is unknown, the text may hold mentions, a
                // gift is flagged, or the payload came in the context shape.
                if (user == null || hasUnwrappedText || hasAttachments != 0 || isVKRequest) {
                    // load from server
                    ArrayList<Integer> ids = new ArrayList<>();
                    ids.add(messageId);
                    MessagesByIdTask task = new MessagesByIdTask(ids);
                    try {
                        VKApiDialogsWithProfiles result = task.call();
                        if (result != null) {
                            // The response must contain the requested message first and at least
                            // one profile; otherwise the push is dropped. The author is the first
                            // profile whose id matches the message peer or sender.
                            if (result.dialogs == null || result.dialogs.size() <= 0 || result.dialogs.get(0).id != messageId ||
                                    result.profiles == null || result.profiles.size() <= 0) {
                                return;
                            }
                            msg = result.dialogs.get(0);
                            text = msg.text;
                            for (VKApiUserFull u : result.profiles) {
                                if (u.id == msg.peer_id || u.id == msg.from_id) {
                                    user = u;

                                    break;
                                }
                            }
                        }
                    } catch (ExceptionWithErrorCode e) {
                        // An API error drops the push silently. A null result leaves msg null and
                        // user as it was.
                        return;
                    }
                }

                // Without a resolved author nothing is posted. For chats the author is only set by
                // the server load, so msg is non-null whenever isChat holds inside this block.
                if (user != null) {
                    // pass the text of the bot chat on
                    if (StringUtils.isDisabled() && GeneralPrefs.getBotChatId() == chatId && text != null) {
                        Events.onBotMessage(text, chatId);
                    }

                    String chatName;
                    if (privacy == 2) {
                        chatName = TheApp.getAppContext().getString(R.string.label_anonymous);
                    } else {
                        if (isChat) {
                            // Chat titles come from the conversation cache by peer id; on a cache
                            // miss the fixed word "chat" is used.
                            VKApiConversation conversation = ConversationCache.findConversation(msg.peer_id);
                            if (conversation != null) {
                                chatName = conversation.getTitle();
                            } else {
                                chatName = "chat";
                            }
                        } else {
                            chatName = MessageText.getUserName(user);
                        }
                    }

                    NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(TheApp.getAppContext(), messagesChannelId)
                            .setSmallIcon(R.drawable.stat_notify_chat)
                            .setContentTitle(chatName);

                    // At full privacy a loaded message is formatted from its own fields. Otherwise
                    // the raw push text is used, or "..." when the text is empty.
                    if (privacy == 0) {
                        if (msg != null) {
                            text = MessageText.getMessageText(msg);

                            if (isChat) {
                                // In chats the sender's name goes before the text, e.g. "Ann Lee:
                                // hello".
                                text = MessageText.getUserName(user) + ": " + text;
                            }

                            if (TextUtils.isEmpty(text)) {
                                text = "...";
                            }

                            notifBuilder.setContentText(text);

                            // Saving the loaded message is what lets hasMessage catch a later
                            // duplicate push for it.
                            MessagesManager.saveMessage(msg);
                        } else if (!TextUtils.isEmpty(text)) {
                            // Only the part before the first <br> goes into the collapsed line.
                            // The full text is kept for the expanded style below.
                            notifBuilder.setContentText(text.split("<br>")[0]);
                        } else {
                            notifBuilder.setContentText("...");
                            text = "...";
                        }
                    } else {
                        notifBuilder.setContentText(TheApp.getAppContext().getString(R.string.label_new_message));
                    }

                    // find an image in the message attachments
                    String urlImage = null;
                    String urlPhotoUser = null;
                    Bitmap largeIcon = null;
                    if (msg != null && msg.attachments != null) {
                        // The loop stops at the first photo, gift or sticker and takes its image
                        // URL. Other attachment types are skipped.
                        for (VKAttachments.VKApiAttachment attachment : msg.attachments) {
                            if (TextUtils.equals(attachment.getType(), "photo")) {
                                VKApiPhoto photo = (VKApiPhoto) attachment;
                                urlImage = photo.photo_604;
                                break;
                            } else if (TextUtils.equals(attachment.getType(), "gift")) {
                                VKApiGift gift = (VKApiGift) attachment;
                                urlImage = gift.thumb_256;
                                break;
                            } else if (TextUtils.equals(attachment.getType(), "sticker")) {
                                VKApiSticker sticker = (VKApiSticker) attachment;
                                urlImage = sticker.getLargestImageBelow(256);
                                break;
                            }
                        }
                    }

                    if (privacy == 2) {
                        // The anonymous image is decoded once and then reused for as long as the
                        // weak reference still holds it.
                        if (anonymousAvatarCache == null || anonymousAvatarCache.get() == null) {
                            largeIcon = DimensionUtils.getBitmap(R.drawable.anonymous);
                            anonymousAvatarCache = new WeakReference<>(largeIcon);
                        } else {
                            largeIcon = anonymousAvatarCache.get();
                        }
                    } else {
                        // Group chats get no author photo URL, so they get no avatar download and
                        // no avatar in the open intent.
                        if (!isChat) {
                            urlPhotoUser = user.photo_100;
                        }

                        // The cached avatar is reused only when the previous author belongs to
                        // this chat id and the bitmap is still alive. Otherwise it is downloaded
                        // and the cache is replaced.
                        if (lastUser == null || lastUser.id != chatId || avatarCache == null || avatarCache.get() == null) {
                            if (!TextUtils.isEmpty(urlPhotoUser)) {
                                largeIcon = loadAvatar(urlPhotoUser);
                                avatarCache = new WeakReference<>(largeIcon);
                            }
                        } else {
                            largeIcon = avatarCache.get();
                        }
                    }
                    // lastUser is updated only after the avatar choice, so the next push is
                    // compared against this one.
                    lastUser = user;

                    if (largeIcon != null) {
                        applyRoundLargeIcon(notifBuilder, largeIcon);
                    }

                    // The dialog is opened with the offset added back for chats, so chat 5 is
                    // opened as 2000000005.
                    Intent openIntent = IntentFactory.openDialog(
                            isChat ? chatId + 2000000000 : chatId,
                            chatName,
                            urlPhotoUser,
                            isChat,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);

                    // With no activity alive, the opened screen is asked to verify the PIN, and it
                    // is given finish type 1.
                    if (TheApp.getActivityCount() <= 0) {
                        openIntent.putExtra("extra.VERIFY_PIN", true);
                        openIntent.putExtra("extra.EXTRA_FINISH_TYPE", 1);
                    }

                    // The parent stack lets Back from the opened dialog go to its parent screens
                    // instead of leaving the app.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(TheApp.getAppContext());
                    stackBuilder.addParentStack(new ComponentName(TheApp.getAppContext(), DialogActivity.class));
                    stackBuilder.addNextIntent(openIntent);

                    // the last matching conversation setting decides
                    boolean sound = true;
                    // Sound stays on when the counters or their push settings are missing. A
                    // matching setting turns sound on only when its value is 1.
                    VKApiInfo counters = GeneralPrefs.getCounters();
                    if (counters != null && counters.push_settings != null && counters.push_settings.conversations != null) {
                        for (VKApiConversationPushSettings settings : counters.push_settings.conversations) {
                            if ((isChat ? chatId + 2000000000 : chatId) == settings.peer_id) {
                                sound = settings.sound == 1;
                            }
                        }
                    }

                    applyNotificationDefaults(notifBuilder, sound);

                    if (privacy == 0) {
                        // The expanded view uses the current account name as its heading and turns
                        // <br> into line breaks.
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().setBigContentTitle(VkSession.getInstance().getCurrentUserName());
                        if (!TextUtils.isEmpty(text)) {
                            bigTextStyle.bigText(text.replaceAll("<br>", "\n"));
                        }
                        notifBuilder.setStyle(bigTextStyle);
                    }

                    // Example: the third notified message in chat 5 stores 3 and shows 3 as the
                    // notification number.
                    Integer count = unreadCounts.get(chatId);
                    if (count == null) {
                        count = 0;
                    }
                    unreadCounts.put(chatId, ++count);

                    notifBuilder.setNumber(count);
                    notifBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                    // Screens listening for this local broadcast get the dialog id negated for
                    // chats (chat 5 becomes -5). The author holder is attached only for chats.
                    Intent intent = new Intent("com.welvevik.vkfree.MESSAGE_RECEIVED");
                    intent.putExtra("com.welvevik.vkfree.EXTRA_DIALOG_ID", isChat ? -chatId : chatId);
                    intent.putExtra("com.welvevik.vkfree.EXTRA_MSG", msg);
                    if (isChat) {
                        intent.putExtra("com.welvevik.vkfree.EXTRA_USER", new AuthorHolder(user));
                    }

                    LocalBroadcastManager.getInstance(TheApp.getAppContext()).sendBroadcast(intent);

                    Bitmap largeIconForOS4 = null;

                    NotificationManager nm = (NotificationManager) TheApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // When the first avatar attempt gave no bitmap, a second download is tried. If
                    // it works, the result also replaces the avatar cache.
                    if (largeIcon == null) {
                        if (!TextUtils.isEmpty(urlPhotoUser)) {
                            Bitmap bitmap = downloadBitmap(urlPhotoUser);
                            if (bitmap != null) {
                                avatarCache = new WeakReference<>(bitmap);
                                largeIconForOS4 = bitmap;
                                applyRoundLargeIcon(notifBuilder, largeIconForOS4);
                            }
                        }
                    }

                    // At full privacy a downloaded attachment image replaces the big-text style
                    // with a picture style titled by the message text.
                    if (privacy == 0 && !TextUtils.isEmpty(urlImage)) {
                        Bitmap bitmap = downloadBitmap(urlImage);
                        if (bitmap != null) {
                            NotificationCompat.Style style = new NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap)
                                    .setBigContentTitle(text)
                                    .setSummaryText(VkSession.getInstance().getCurrentUserName());

                            notifBuilder.setStyle(style);
                        }
                    }

                    if (nm != null) {
                        try {
                            // The chat id is used as the notification id, so a new message
                            // replaces the earlier notification for that chat. Any error while
                            // posting is swallowed.
                            nm.notify(chatId, notifBuilder.build());
                        } catch (Throwable e) {
                            // ignore notification errors
                        }
                    }
                }
            } else if (TextUtils.equals(type, "comment")
                    || TextUtils.equals(type, "mention")
                    || TextUtils.equals(type, "friend")) {
                // Comments, mentions and friend requests share one builder path. Only the name,
                // the heading, the icon and the screen to open differ.
                int fromId = parseIntOrDefault(extras.getString("from_id"), -1);
                String firstName = extras.getString("first_name");
                String lastName = extras.getString("last_name");
                String text = extras.getString("text");

                String name;
                String title;
                String photoUrl = null;
                Bitmap largeIcon = null;

                if (TextUtils.equals(type, "comment")) {
                    // A comment needs the full author record for its name and photo; when the
                    // author can't be found the push is dropped.
                    VKApiUserFull user = loadUserFull(fromId);
                    if (user == null) {
                        return;
                    }

                    name = MessageText.getUserName(user);
                    title = TheApp.getAppContext().getString(R.string.label_new_comment);
                    // The larger photo is preferred, and photo_50 is used when photo_100 is null.
                    photoUrl = (user.photo_100 != null) ? user.photo_100 : user.photo_50;
                } else if (TextUtils.equals(type, "mention")) {
                    // Mentions take the names straight from the push and set no photo, so only the
                    // anonymous image can give them an icon.
                    name = firstName + " " + lastName;
                    title = TheApp.getAppContext().getString(R.string.label_mentioned_you);
                } else if (TextUtils.equals(type, "friend")) {
                    VKApiUser user = null;
                    // The push names are used when both are present. Otherwise the author is
                    // loaded, and failing that the push is dropped.
                    if (firstName != null && lastName != null) {
                        name = firstName + " " + lastName;
                    } else {
                        user = loadUserFull(fromId);
                        if (user == null) {
                            return;
                        }

                        name = user.first_name + " " + user.last_name;
                    }

                    title = TheApp.getAppContext().getString(R.string.label_friend_request);
                } else {
                    return;
                }

                String contentText;
                // Mentions in the push text are unwrapped for the expanded view. The collapsed
                // line always shows the heading.
                if (TextUtils.isEmpty(text)) {
                    contentText = title;
                } else {
                    contentText = VKUtil.unwrapMentions(text);
                }

                NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(TheApp.getAppContext(), friendsChannelId)
                        .setSmallIcon(TextUtils.equals(type, "friend") ? R.drawable.ic_person_add : R.drawable.stat_notify_chat)
                        .setContentTitle((privacy == 2) ? TheApp.getAppContext().getString(R.string.label_anonymous) : name);

                notifBuilder.setContentText(title);

                // The anonymous image comes from the same weakly held cache as in the message
                // branch. Otherwise the author photo is downloaded when there is one.
                if (privacy == 2) {
                    if (anonymousAvatarCache == null || anonymousAvatarCache.get() == null) {
                        largeIcon = DimensionUtils.getBitmap(R.drawable.anonymous);
                        anonymousAvatarCache = new WeakReference<>(largeIcon);
                    } else {
                        largeIcon = anonymousAvatarCache.get();
                    }
                } else {
                    if (!TextUtils.isEmpty(photoUrl)) {
                        largeIcon = loadAvatar(photoUrl);
                    }
                }

                if (largeIcon != null) {
                    applyRoundLargeIcon(notifBuilder, largeIcon);
                }

                applyNotificationDefaults(notifBuilder, true);

                if (privacy == 0) {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().setBigContentTitle(VkSession.getInstance().getCurrentUserName());
                    if (!TextUtils.isEmpty(contentText)) {
                        bigTextStyle.bigText(contentText.replaceAll("<br>", "\n"));
                    }
                    notifBuilder.setStyle(bigTextStyle);
                }

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(TheApp.getAppContext());
                // Friend requests open FriendsActivity with start tab 2 and finish type 2.
                // Comments and mentions open FeedbackActivity with finish type 3. Both ask for the
                // PIN when no activity is alive.
                if (TextUtils.equals(type, "friend")) {
                    Intent openIntent = new Intent(TheApp.getAppContext(), FriendsActivity.class);
                    openIntent.putExtra("extra.EXTRA_START_TAB", 2);

                    if (TheApp.getActivityCount() <= 0) {
                        openIntent.putExtra("extra.VERIFY_PIN", true);
                        openIntent.putExtra("extra.EXTRA_FINISH_TYPE", 2);
                    }

                    stackBuilder.addParentStack(FriendsActivity.class);
                    stackBuilder.addNextIntent(openIntent);
                } else {
                    Intent openIntent = new Intent(TheApp.getAppContext(), FeedbackActivity.class);
                    if (TheApp.getActivityCount() <= 0) {
                        openIntent.putExtra("extra.VERIFY_PIN", true);
                        openIntent.putExtra("extra.EXTRA_FINISH_TYPE", 3);
                    }

                    stackBuilder.addParentStack(FeedbackActivity.class);
                    stackBuilder.addNextIntent(openIntent);
                }

                notifBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                Bitmap largeIconForOS4 = null;

                NotificationManager nm = (NotificationManager) TheApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // A second download is tried when the first gave no bitmap, but only when a photo
                // URL is set.
                if (largeIcon == null) {
                    if (photoUrl != null) {
                        Bitmap bitmap = downloadBitmap(photoUrl);
                        if (bitmap != null) {
                            largeIconForOS4 = bitmap;
                            applyRoundLargeIcon(notifBuilder, largeIconForOS4);
                        }
                    }
                }

                if (nm != null) {
                    try {
                        // The id is the negated sender id, so later comment, mention or friend
                        // pushes from the same sender replace each other: sender 42 uses -42.
                        // Posting errors are swallowed.
                        nm.notify(-fromId, notifBuilder.build());
                    } catch (Exception e) {
                        // ignore notification errors
                    }
                }
            } else if (TextUtils.equals(type, "unifynew_post")) {
                String url = extras.getString("url");
                if (url != null) {
                    try {
                        // Everything up to and including the wall marker is cut off, leaving an
                        // owner_post id such as "-123_456"; URLs without the marker are ignored.
                        if (url.contains("vk.ru/wall")) {
                            int inx = url.indexOf("vk.ru/wall");
                            url = url.substring(inx + "vk.ru/wall".length());

                            // The lookup returns null on an API error. It returns a pair with null
                            // parts when the post or its author was not found, and either case
                            // drops the push.
                            Pair<AuthorHolder, VKApiPost> result = fetchPostWithAuthor(url);

                            if (result == null || result.first == null || result.second == null) {
                                return;
                            }

                            String[] ids = url.split("_");
                            // The part before "_" is the owner id. A positive owner gets a title
                            // that depends on the author's gender, and a zero or negative owner
                            // gets the neutral title. A parse failure falls into the catch below.
                            int notId = Integer.parseInt(ids[0]);
                            String name = result.first.getDisplayName();
                            String photo100 = result.first.getAvatarUrl();
                            String text = MessageText.getPostText(result.second);

                            String contentTitle;
                            if (notId > 0) {
                                if (result.first.isMale()) {
                                    contentTitle = TheApp.getAppContext().getString(R.string.label_notification_new_post_male, name);
                                } else {
                                    contentTitle = TheApp.getAppContext().getString(R.string.label_notification_new_post_female, name);
                                }
                            } else {
                                contentTitle = TheApp.getAppContext().getString(R.string.label_notification_new_post, name);
                            }

                            Bitmap largeIcon = null;

                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(TheApp.getAppContext());
                            Intent openIntent = new Intent(TheApp.getAppContext(), PostDetailsActivity.class);
                            if (TheApp.getActivityCount() <= 0) {
                                openIntent.putExtra("extra.VERIFY_PIN", true);
                                openIntent.putExtra("extra.EXTRA_FINISH_TYPE", 3);
                            }

                            openIntent.putExtra("arg.EXTRA_POST_ID", url);
                            stackBuilder.addParentStack(new ComponentName(TheApp.getAppContext(), PostDetailsActivity.class));
                            stackBuilder.addNextIntent(openIntent);

                            // New posts are posted on the friends channel, with the post text in
                            // the collapsed line and no expanded style.
                            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(TheApp.getAppContext(), friendsChannelId)
                                    .setSmallIcon(R.drawable.stat_notify_icon)
                                    .setContentTitle(contentTitle)
                                    .setContentText(text);

                            if (!TextUtils.isEmpty(photo100)) {
                                largeIcon = loadAvatar(photo100);
                            }

                            if (largeIcon != null) {
                                applyRoundLargeIcon(notifBuilder, largeIcon);
                            }

                            applyNotificationDefaults(notifBuilder, true);

                            notifBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                            NotificationManager nm = (NotificationManager) TheApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

                            // Adding the current epoch seconds to the owner id gives each post
                            // push its own id: owner 10 at second 1000 gives 1010, so earlier post
                            // notifications stay visible.
                            int notificationId = (notId + (int) (System.currentTimeMillis() / 1000));

                            Bitmap largeIconForOS4 = null;
                            if (largeIcon == null) {
                                if (!TextUtils.isEmpty(photo100)) {
                                    Bitmap bitmap = downloadBitmap(photo100);
                                    if (bitmap != null) {
                                        largeIconForOS4 = bitmap;
                                        applyRoundLargeIcon(notifBuilder, largeIconForOS4);
                                    }
                                }
                            }

                            if (nm != null) {
                                nm.notify(notificationId, notifBuilder.build());
                            }
                        }
                    } catch (Exception e) {
                        // ignore notification errors
                    }
                }
            } else if (TextUtils.equals(type, "show_message")) {
                String title = null;
                String messageText = null;

                // Title and text come either from a JSON context or from flat extras. If the JSON
                // parse fails, the text becomes empty, and the title keeps whatever was read
                // before the failure (starting from empty).
                String context = extras.getString("context");
                if (context != null) {
                    title = "";
                    try {
                        JSONObject jObj = new JSONObject(context);

                        title = jObj.getString("title");
                        messageText = jObj.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageText = "";
                    }
                } else {
                    title = extras.getString("title");
                    messageText = extras.getString("text");
                }

                NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(TheApp.getAppContext(), defaultChannelId)
                        .setSmallIcon(R.drawable.stat_notify_icon)
                        .setContentTitle(title);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(messageText);

                notifBuilder.setStyle(bigTextStyle);

                applyNotificationDefaults(notifBuilder, true);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(TheApp.getAppContext());
                // Tapping the notification opens the startup screen, with no parent stack.
                stackBuilder.addNextIntent(IntentFactory.openStartup());

                notifBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                // Builds the notification and issues it.
                Notification notification = notifBuilder.build();

                NotificationManager nm = (NotificationManager) TheApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    try {
                        nm.notify(NOTIFICATION_ID_SHOW_MESSAGE, notification);
                    } catch (Exception e) {
                        // ignore notification errors
                    }
                }

            }
        }
    }

    /**
     * Crops and scales the image to the system large-icon size, then draws it through a shader
     * into a rounded rectangle. If the thumbnail step fails or returns null, the builder is
     * returned unchanged.
     */
    private static NotificationCompat.Builder applyRoundLargeIcon(NotificationCompat.Builder builder, Bitmap img) {
        Resources res = TheApp.getAppContext().getResources();
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

        Bitmap bmp;
        try {
            bmp = ThumbnailUtils.extractThumbnail(img, width, height, 1);

            if (bmp == null) {
                return builder;
            }
        } catch (Throwable e) {
            return builder;
        }

        Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        final BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        final RectF rect = new RectF(0, 0, width, height);
        // A corner radius of half the width makes a circle for a square icon: a 64x64 icon gets
        // radius 32.
        canvas.drawRoundRect(rect, width / 2, width / 2, paint);

        builder.setLargeIcon(roundedBitmap);

        // The intermediate thumbnail is recycled after its pixels are drawn into roundedBitmap,
        // which is the bitmap the builder keeps.
        bmp.recycle();

        return builder;
    }

    /**
     * Callers pass the dialog id with the chat offset already removed, because handlePushData
     * compares after subtracting it.
     */
    public static void setOpenDialogId(int chatId) {
        openDialogId = chatId;
    }

    public static void createNotificationChannels() {

        // Below Android O there are no channels and this does nothing. On newer versions each
        // channel is created only when missing, so existing channels keep their settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager nm = (NotificationManager) TheApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                NotificationChannel channel = nm.getNotificationChannel(defaultChannelId);
                if (channel == null) {
                    channel = new NotificationChannel(defaultChannelId, TheApp.getAppContext().getString(R.string.label_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(TheApp.getAppContext().getString(R.string.label_notification_channel_description));
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);

                    nm.createNotificationChannel(channel);
                }

                channel = nm.getNotificationChannel(messagesChannelId);
                if (channel == null) {
                    channel = new NotificationChannel(messagesChannelId, TheApp.getAppContext().getString(R.string.label_notification_channel_msg), NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(TheApp.getAppContext().getString(R.string.label_notification_channel_msg_description));
                    channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableLights(true);
                    channel.enableVibration(true);

                    nm.createNotificationChannel(channel);
                }

                channel = nm.getNotificationChannel(friendsChannelId);
                if (channel == null) {
                    channel = new NotificationChannel(friendsChannelId, TheApp.getAppContext().getString(R.string.label_notification_channel_fnd), NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(TheApp.getAppContext().getString(R.string.label_notification_channel_fnd_description));
                    channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableLights(true);
                    channel.enableVibration(true);

                    nm.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * Avatars are downloaded directly; the only cache is the weak references kept by the callers.
     */
    private static Bitmap loadAvatar(String url) {
        return downloadBitmap(url);
    }

    /**
     * Requests one post by its owner_post id with extended author data. Users are mapped by id and
     * communities by negated id, and the author is looked up by the post's owner_id. A response
     * that is not exactly one post leaves both parts null, and an API error returns null.
     */
    private static Pair<AuthorHolder, VKApiPost> fetchPostWithAuthor(String id) {
        VKParameters params = VKParameters.from("posts", id,
                "fields", "photo_100,photo_50,sex",
                "extended", 1);

        VKRequest request = VKApi.wall().getPostsById(params);

        VKApiPost post = null;
        AuthorHolder holder = null;

        try {
            Object result = MessageText.executeRequest(request);
            if (result instanceof VKApiNews) {
                VKApiNews news = (VKApiNews) result;

                if (news.items.size() == 1) {
                    post = news.items.get(0);

                    SparseArray<AuthorHolder> map = new SparseArray<>();
                    int count = news.profiles.getCount();
                    for (int i = 0; i < count; i++) {
                        VKApiUserFull user = news.profiles.get(i);
                        map.put(user.id, new AuthorHolder(user));
                    }

                    count = news.groups.getCount();
                    for (int i = 0; i < count; i++) {
                        VKApiCommunityFull group = news.groups.get(i);
                        map.put(-group.id, new AuthorHolder(group));
                    }

                    holder = map.get(post.owner_id);
                }
            }
        } catch (ExceptionWithErrorCode e) {
            return null;
        }

        return Pair.create(holder, post);
    }

    /**
     * Looks in the local friends store first and, on a miss, asks the users API for the photo and
     * gender fields. It returns null unless exactly one user comes back, and also on an API error.
     */
    private static VKApiUserFull loadUserFull(int uid) {
        VKApiUserFull user = null;

        Cursor cursor = null;
        try {
            cursor = FriendsManager.queryFriendById(uid);
            if (cursor != null && cursor.moveToFirst()) {
                user = FriendsManager.cursorToUser(cursor);
            }
        } finally {
            CursorUtils.close(cursor);
        }

        if (user != null) {
            return user;
        }


        VKRequest request = VKApi.users().get(VKParameters.from("user_ids", uid, "fields", "photo_100,photo_50,sex"));
        try {
            Object result = MessageText.executeRequest(request);
            if (result instanceof VKUsersArray) {
                VKUsersArray vkUsersArray = (VKUsersArray) result;

                if (vkUsersArray.size() == 1) {
                    user = vkUsersArray.get(0);
                }
            }
        } catch (ExceptionWithErrorCode e) {
            return null;
        }

        return user;
    }

    private static void applyNotificationDefaults(NotificationCompat.Builder builder, boolean sound) {
        // Lights are always set. Vibration is added only when the vibrate preference is on.
        builder.setDefaults(GeneralPrefs.isVibrate() ? Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS : Notification.DEFAULT_LIGHTS);

        Uri defaultSound = GeneralPrefs.getSoundUri();
        // Sound is set only when sound is enabled, the silent option is off, a sound URI is
        // stored, and the caller allows sound for this conversation.
        if (GeneralPrefs.isSound() && !GeneralPrefs.isSoundSilent() && defaultSound != null && sound) {
            builder.setSound(defaultSound);
        }

        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
    }

    /**
     * Downloads on the calling thread. Any throwable, including out-of-memory errors, is logged
     * and gives null, so callers only need to check for null.
     */
    private static Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;

        try {
            bitmap = new BitmapRequest(imageUrl).call();
        } catch (Throwable th) {
            AppLog.errorWithThrowable(32, th);
        }

        return bitmap;
    }
}
