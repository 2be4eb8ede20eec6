/*
 * Keeps the signed-in account's state in one lazily created, process-wide instance, and offers
 * many static helpers that each send one server task. Each helper builds a task object, optionally
 * configures it, and hands it with a receiver to CommandService.execute, returning the string that
 * call gives back. The instance side holds three things: the active user id (read from
 * GeneralPrefs when the instance is built and written back by setSession), the flag returned by
 * VKSdk.wakeUpSession, and a list of profiles from ProfileDatabase. The active account's own
 * profile is found in that list and cached as currentUser. Order matters on the instance side: the
 * id must be assigned before loadFriends, reloadFriends or setSession scan the list, because the
 * scan matches profiles against that id.
 */
package api;

import android.net.Uri;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.commands.CommandService;
import com.welvevik.vkfree.commands.GetFriendsStatusCommand;
import com.welvevik.vkfree.commands.ResolveScreenNameCommand;
import com.welvevik.vkfree.storage.manager.ProfileDatabase;
import com.welvevik.vkfree.utils.DetachableCommandResultReceiver;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.model.VKApiAdInfo;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import app.network.request.DirectAuthRequest;
import app.vk.task.AddBanTask;
import app.vk.task.AddBoardTopicTask;
import app.vk.task.AddDocTask;
import app.vk.task.AddFaveProductTask;
import app.vk.task.AddFaveVideoTask;
import app.vk.task.AddFavoritePostTask;
import app.vk.task.AddFriendTask;
import app.vk.task.AddLikeTask;
import app.vk.task.AddTopicCommentTask;
import app.vk.task.AddVideoCommentTask;
import app.vk.task.AddWallCommentTask;
import app.vk.task.AlbumByIdTask;
import app.vk.task.AlbumPhotoUploadTask;
import app.vk.task.AlbumPhotosTask;
import app.vk.task.AppsCatalogTask;
import app.vk.task.BanGroupUserTask;
import app.vk.task.BannedMembersTask;
import app.vk.task.BoardTopics;
import app.vk.task.ChatAttachmentsTask;
import app.vk.task.ChatAvatarUpload;
import app.vk.task.CitiesTask;
import app.vk.task.ClearLikesTask;
import app.vk.task.ClearWallTask;
import app.vk.task.CloseTopicTask;
import app.vk.task.CommunityProfileTask;
import app.vk.task.CountriesTask;
import app.vk.task.CreateAlbumTask;
import app.vk.task.CreateChatTask;
import app.vk.task.CreateGroupTask;
import app.vk.task.CreateMarketCommentTask;
import app.vk.task.CreatePhotoCommentTask;
import app.vk.task.DeleteAlbumTask;
import app.vk.task.DeleteBoardCommentTask;
import app.vk.task.DeleteComment;
import app.vk.task.DeleteCommentTask;
import app.vk.task.DeleteDialogTask;
import app.vk.task.DeleteDocTask;
import app.vk.task.DeleteFriendTask;
import app.vk.task.DeleteGroupLinkTask;
import app.vk.task.DeleteLikeTask;
import app.vk.task.DeleteMessagesTask;
import app.vk.task.DeleteNewsfeedBanTask;
import app.vk.task.DeletePhotoCommentTask;
import app.vk.task.DeletePhotoTask;
import app.vk.task.DeletePollVote;
import app.vk.task.DeletePostTask;
import app.vk.task.DeleteTopicTask;
import app.vk.task.DeleteVideoTask;
import app.vk.task.DialogExporter;
import app.vk.task.DialogHistoryLoader;
import app.vk.task.DialogStatsTask;
import app.vk.task.EditAlbumTask;
import app.vk.task.EditBoardCommentTask;
import app.vk.task.EditCommentTask;
import app.vk.task.EditGroupTask;
import app.vk.task.EditMessageTask;
import app.vk.task.EditPhotosTask;
import app.vk.task.EditPollTask;
import app.vk.task.EditPostTask;
import app.vk.task.EditTopicTask;
import app.vk.task.EditVideoCommentTask;
import app.vk.task.EditWallCommentTask;
import app.vk.task.FaveArticlesTask;
import app.vk.task.FaveUsersTask;
import app.vk.task.FetchPostBookmarksTask;
import app.vk.task.FetchProductBookmarksTask;
import app.vk.task.FetchProfileTask;
import app.vk.task.FetchPushInfoTask;
import app.vk.task.FixTopicTask;
import app.vk.task.FollowersTask;
import app.vk.task.FriendsListTask;
import app.vk.task.GetBannedTask;
import app.vk.task.GetCommentTask;
import app.vk.task.GetConversationsTask;
import app.vk.task.GetDocsTask;
import app.vk.task.GetMatLevelsTask;
import app.vk.task.GetNotesTask;
import app.vk.task.GetNotificationsTask;
import app.vk.task.GetPostsByIdTask;
import app.vk.task.GetServerTimeTask;
import app.vk.task.GetVideoAlbumsTask;
import app.vk.task.GroupMembersTask;
import app.vk.task.GroupSearchTask;
import app.vk.task.GroupSettings;
import app.vk.task.HideAdTask;
import app.vk.task.JoinGroupTask;
import app.vk.task.LeaveGroupTask;
import app.vk.task.LikesListTask;
import app.vk.task.LikesStatsTask;
import app.vk.task.LoadBannedUsersTask;
import app.vk.task.LoadGroupsTask;
import app.vk.task.LoadInvitesTask;
import app.vk.task.MarkImportantTask;
import app.vk.task.MarketCommentsTask2;
import app.vk.task.MarketItemsTask;
import app.vk.task.MarketsAndAlbumsTask;
import app.vk.task.MessagesByIdTask;
import app.vk.task.MessagesWithProfilesTask;
import app.vk.task.MutualFriendsTask;
import app.vk.task.NewsFeedLoader;
import app.vk.task.OnlineFriendsTask;
import app.vk.task.OpenTopicTask;
import app.vk.task.PhotoAccessKeyTask;
import app.vk.task.PhotoAlbumsTask;
import app.vk.task.PhotoCommentsTask;
import app.vk.task.PinMessageTask;
import app.vk.task.PinPostTask;
import app.vk.task.PollByIdTask;
import app.vk.task.PollVotersTask;
import app.vk.task.PrivacySettingsTask;
import app.vk.task.PostCommentsTask;
import app.vk.task.RemoveFaveArticleTask;
import app.vk.task.RemoveFavePostTask;
import app.vk.task.RemoveFaveProductTask;
import app.vk.task.RemoveFaveVideoTask;
import app.vk.task.RemoveFavoriteUser;
import app.vk.task.ReorderPhotosTask;
import app.vk.task.ReportAdTask;
import app.vk.task.ReportContent;
import app.vk.task.ReportUser;
import app.vk.task.RepostWallTask;
import app.vk.task.RequestsLoader;
import app.vk.task.ResolveLinkTask;
import app.vk.task.SearchFriendsTask;
import app.vk.task.SearchMessagesTask;
import app.vk.task.SearchVideosTask;
import app.vk.task.SendMessageTask;
import app.vk.task.SetStatusTask;
import app.vk.task.SilenceModeTask;
import app.vk.task.StoriesBannedTask;
import app.vk.task.StoriesByIdTask;
import app.vk.task.StoriesTask;
import app.vk.task.StoryViewersTask;
import app.vk.task.TopicCommentsTask;
import app.vk.task.UnbanStoryOwnerTask;
import app.vk.task.UnbanUserTask2;
import app.vk.task.UnbanUserTask;
import app.vk.task.UnfixTopicTask;
import app.vk.task.UnpinMessageTask;
import app.vk.task.UnpinPostTask;
import app.vk.task.UploadAvatarTask;
import app.vk.task.UploadStoryTask;
import app.vk.task.UserProfileLoader;
import app.vk.task.UserProfileTask;
import app.vk.task.UserSearch;
import app.vk.task.UserSubscriptions;
import app.vk.task.VideoCommentsTask;
import app.vk.task.VideoFetchTask;
import app.vk.task.WallCommentsTask;
import app.vk.task.WallCount;
import app.vk.task.WallPostTask2;
import app.vk.task.WallPostTask;
import app.vk.task.WallPostsTask;
import app.prefs.GeneralPrefs;
import app.util.DimensionUtils;
import app.util.MessageText;

/**
 * Apart from creation, which getInstance guards, no method here takes a lock. Concurrent calls to
 * setSession, logout or the friend loaders can therefore interleave their reads and writes of the
 * fields below.
 */
public class VkSession {
    /**
     * Declared volatile so that the unsynchronized first check in getInstance sees a fully built
     * object once another thread has published it. It stays null until the first getInstance call.
     */
    private static volatile VkSession instance = null;

    /**
     * The account id as text. It is null after logout and whenever no id was stored. It is
     * compared as text against each profile's numeric id, so a value like "042" never matches
     * profile 42, because String.valueOf(42) yields "42".
     */
    private String activeUserId;
    /**
     * Holds the result of the latest VKSdk.wakeUpSession call, made by the constructor or
     * setSession; logout resets it to false.
     */
    private boolean sessionActive = false;

    /**
     * The active account's profile, either found in the list by the scan or passed directly to
     * setSession. It is null until one of those happens and after logout. A scan that finds
     * nothing leaves the previous value in place.
     */
    private VKApiUserFull currentUser;
    /**
     * Profiles read from ProfileDatabase; the scan searches this list for the active account's own
     * profile. loadFriends and reloadFriends replace the reference, while logout and setSession
     * change the list in place.
     */
    private ArrayList<VKApiUserFull> friends = new ArrayList<VKApiUserFull>();

    /**
     * Runs once, from getInstance, on whichever thread first asks for the instance, and does a
     * preference read, a session wake-up and a database read there. The id is assigned before
     * loadFriends because the scan inside it compares against activeUserId.
     */
    private VkSession() {
        activeUserId = GeneralPrefs.getActiveUserId();
        sessionActive = VKSdk.wakeUpSession(TheApp.getAppContext(), activeUserId);

        loadFriends();
    }

    /**
     * Lazily creates the single instance with double-checked locking. The outer null test avoids
     * taking the class lock on every call. The inner test stops two threads that both saw null
     * from each building an instance.
     */
    public static VkSession getInstance() {
        if (instance == null) {
            synchronized (VkSession.class) {
                if (instance == null) {
                    instance = new VkSession();
                }
            }
        }

        return instance;
    }

    /**
     * Refreshes stored profiles before reading them back. The loader's call() runs directly on the
     * calling thread rather than through CommandService, so this method returns only after it
     * finishes. If the loader throws, the exception propagates and neither the list nor
     * currentUser changes.
     */
    public void reloadFriends() throws ExceptionWithErrorCode {
        // The second argument is false here; loadUserProfile exposes the same argument to callers
        // as storeInCache.
        new UserProfileLoader(activeUserId, false).call();

        // Reading after the loader means the list reflects whatever the loader stored. The old
        // list object is dropped, not cleared, so callers still holding it keep the previous
        // contents.
        friends = ProfileDatabase.getAllProfiles();

        findCurrentUserIndex();
    }

    /**
     * The same refresh without running the loader: it swaps in the database's current profiles and
     * re-derives currentUser. The constructor calls it, so at that point it matches against the id
     * read from GeneralPrefs.
     */
    public void loadFriends() {
        friends = ProfileDatabase.getAllProfiles();

        findCurrentUserIndex();
    }

    /**
     * Linear scan that returns the position of the first profile whose id, as text, equals
     * activeUserId, or -1 when none does. It also sets currentUser to the match, and leaves
     * currentUser unchanged when there is none. Example: activeUserId "42" with profiles whose ids
     * are 7 then 42 gives index 1, and currentUser becomes the second profile.
     */
    private int findCurrentUserIndex() {
        int find = -1;
        int index = 0;
        for (VKApiUserFull user : friends) {
            // TextUtils.equals treats one null side as unequal, and String.valueOf of an int is
            // never null. A null activeUserId therefore matches nothing and the scan returns -1.
            if (TextUtils.equals(String.valueOf(user.id), activeUserId)) {
                find = index;

                currentUser = user;
                break;
            }

            index++;
        }

        return find;
    }

    /**
     * Checks only the stored id. Null or "" gives false and any other text gives true, whether or
     * not the session woke up or a profile was found.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(activeUserId);
    }

    /**
     * Compares against the cached profile, not activeUserId. It stays false until a matching
     * profile has been found or passed to setSession, and again after logout.
     */
    public boolean isCurrentUser(int userId) {
        return currentUser == null ? false : currentUser.id == userId;
    }

    public String getActiveUserId() {
        return activeUserId;
    }

    public void setActiveUserId(String activeUserId) {
        this.activeUserId = activeUserId;
    }

    /**
     * Returns the live list, not a copy. Changes made by callers alter session state, and after
     * loadFriends or reloadFriends the returned object no longer tracks the session.
     */
    public ArrayList<VKApiUserFull> getFriends() {
        return friends;
    }

    /**
     * Passes currentUser, which may be null, to formatUserName; what a null profile produces
     * depends on MessageText.getUserName.
     */
    public String getCurrentUserName() {
        return formatUserName(currentUser);
    }

    /**
     * Sets the profile without touching the list or activeUserId. A later scan that finds the
     * active id in the list overwrites it with that stored entry.
     */
    public void setCurrentUser(VKApiUserFull currentUser) {
        this.currentUser = currentUser;
    }

    public VKApiUserFull getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns null when no profile is cached. photo_100 is chosen when
     * DimensionUtils.getDensityLevel(1) reports 2 or more, otherwise photo_50, and either field
     * may itself be null.
     */
    public String getCurrentUserAvatar() {
        if (currentUser == null) {
            return null;
        }

        if (DimensionUtils.getDensityLevel(1) >= 2) {
            return currentUser.photo_100;
        }

        return currentUser.photo_50;
    }

    /**
     * Static, so it can format any profile and not only the current one.
     */
    public static String formatUserName(VKApiUserFull user) {
        return MessageText.getUserName(user);
    }

    /**
     * Hands the string to setSession as the account id with no profile. currentUser is therefore
     * taken from scanning the already loaded list.
     */
    public void login(String token) {
        setSession(token, null);
    }

    /**
     * Resets in-memory fields only; this method leaves untouched the id saved to GeneralPrefs and
     * the user id given to VKSdk by setSession. TheApp.releaseVigoPlayer runs before any field is
     * reset. The list is cleared in place, so references obtained from getFriends become empty as
     * well.
     */
    public void logout() {

        TheApp.releaseVigoPlayer();

        activeUserId = null;
        sessionActive = false;
        currentUser = null;
        friends.clear();
    }

    /**
     * Switches the active account. The field is assigned first because the scan below compares
     * against it. The id then goes to VKSdk and GeneralPrefs, and only after that is the session
     * woken for it.
     */
    public void setSession(String activeUserId, VKApiUserFull currentUser) {
        this.activeUserId = activeUserId;

        VKSdk.setCurrentUserId(activeUserId);
        GeneralPrefs.setActiveUserId(activeUserId, false);
        sessionActive = VKSdk.wakeUpSession(TheApp.getAppContext(), activeUserId);

        // With a fresh profile, any stored entry for the same id is removed before the new one is
        // appended, so the list keeps one entry per account. Example: ids [5, 9] with active id
        // "5" and a new profile for 5 yields [9, new 5].
        if (currentUser != null) {
            // The scan briefly points currentUser at the old entry; the assignment below then
            // replaces it with the given profile.
            int index = findCurrentUserIndex();
            if (index >= 0) {
                friends.remove(index);
            }

            this.currentUser = currentUser;
            friends.add(currentUser);
        } else {
            // With no profile given, currentUser comes from the list, and keeps its previous value
            // if the new id is absent.
            findCurrentUserIndex();
        }
    }

    /**
     * Every static helper from here on uses the same pattern: build one task, configure it, and
     * pass it with the receiver to CommandService.execute, returning that call's string. None of
     * these helpers reads or writes the instance fields above.
     */
    public static String clearWall(ResultReceiver receiver) {
        return CommandService.execute(
                new ClearWallTask(), receiver);
    }

    /**
     * Both flags go to the task unchanged; this method does not check pushEnabled against
     * updateSettings.
     */
    public static String fetchPushInfo(boolean updateSettings, boolean pushEnabled, ResultReceiver receiver) {
        return CommandService.execute(
                new FetchPushInfoTask(updateSettings, pushEnabled), receiver);
    }

    public static String fetchWallCount(ResultReceiver receiver) {
        return CommandService.execute(
                new WallCount(), receiver);
    }

    /**
     * No filter is set here. fetchEventsByUser, fetchGroupsAndPublics and fetchModeratedGroups
     * build the same task type and add a filter.
     */
    public static String fetchGroups(String userId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new LoadGroupsTask(userId), receiver);
    }

    public static String resolveScreenName(String screenName, ResultReceiver receiver) {
        return CommandService.execute(new ResolveScreenNameCommand(screenName), receiver);
    }

    /**
     * The id list is handed over as given; this method does not check for an empty or null list.
     */
    public static String deleteMessages(List<Integer> ids, ResultReceiver receiver) {
        return CommandService.execute(new DeleteMessagesTask(ids), receiver);
    }

    public static String markMessagesImportant(List<Integer> messageIds, boolean important, ResultReceiver receiver) {
        return CommandService.execute(new MarkImportantTask(messageIds, important), receiver);
    }

    public static String fetchLikesStats(ResultReceiver receiver) {
        return CommandService.execute(new LikesStatsTask(), receiver);
    }

    public static String fetchMutualFriends(String targetUid, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new MutualFriendsTask(targetUid), receiver);
    }

    public static String loadDialogHistory(int peerId, ResultReceiver receiver) {
        return CommandService.execute(new DialogHistoryLoader(peerId), receiver);
    }

    /**
     * Wraps the single id in a one-element list, the form MessagesByIdTask takes.
     */
    public static String fetchMessage(int messageId, ResultReceiver receiver) {
        ArrayList<Integer> userIds = new ArrayList<Integer>();
        userIds.add(messageId);

        return CommandService.execute(
                new MessagesByIdTask(userIds), receiver);
    }

    public static String fetchStoriesById(String ownerAndId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new StoriesByIdTask(ownerAndId, true), receiver);
    }

    /**
     * This helper builds the group-scoped task from a group id and a user id. unbanUser below
     * builds a different task from a user id alone.
     */
    public static String unbanGroupUser(int groupId, int userId, ResultReceiver receiver) {
        return CommandService.execute(
                new UnbanUserTask(groupId, userId), receiver);
    }

    public static String deletePost(int ownerId, int postId, ResultReceiver receiver) {
        return CommandService.execute(
                new DeletePostTask(ownerId, postId), receiver);
    }

    /**
     * This overload passes two privacy lists. editGroupAlbum below builds the same task type but
     * passes two booleans, so it reaches the other constructor.
     */
    public static String editAlbum(int albumId, int ownerId, String title, String description,
                                    List<String> privacyView, List<String> privacyComment, ResultReceiver receiver) {
        return CommandService.execute(
                new EditAlbumTask(albumId, ownerId, title, description, privacyView, privacyComment), receiver);
    }

    public static String editGroupAlbum(int albumId, int ownerId, String title, String description,
                                      boolean uploadByAdminsOnly, boolean commentsDisabled, ResultReceiver receiver) {
        return CommandService.execute(
                new EditAlbumTask(albumId, ownerId, title, description, uploadByAdminsOnly, commentsDisabled), receiver);
    }

    /**
     * Builds DeleteComment, a separate class from the DeleteCommentTask that deleteWallComment
     * uses.
     */
    public static String deleteVideoComment(int ownerId, int commentId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteComment(ownerId, commentId), receiver);
    }

    /**
     * Every filter goes to the constructor in the order shown, ageTo before ageFrom. Paging is
     * applied afterwards through setPaging.
     */
    public static String findUsers(String query, int groupId, boolean hasPhoto,
                                     boolean onlineOnly, int ageTo, int ageFrom, int status, int countryId, int cityId, int sex,
                                     int start, int count, DetachableCommandResultReceiver receiver) {
        UserSearch command = new UserSearch(
                query, groupId, hasPhoto, onlineOnly, ageTo, ageFrom, status, countryId, cityId, sex
        );
        command.setPaging(start, count);

        return CommandService.execute(command, receiver);
    }

    /**
     * The task is held as WallPostTask<Integer>, which provides the sender and upload setters.
     * Both are applied unconditionally, so fromGroupId 0 and groupUpload false are sent as set
     * values too.
     */
    public static String addBoardTopic(int groupId, String title, String text, List<String> attachments, int fromGroupId, boolean groupUpload, ResultReceiver receiver) {
        WallPostTask<Integer> command = new AddBoardTopicTask(groupId, title, text, attachments);
        command.setFromGroupId(fromGroupId);
        command.setGroupUpload(groupUpload);

        return CommandService.execute(command, receiver);
    }

    public static String deletePhoto(int owner, int photo, ResultReceiver receiver) {
        return CommandService.execute(
                new DeletePhotoTask(owner, photo), receiver);
    }

    public static String deleteVideo(int ownerId, int videoId, int targetId, ResultReceiver receiver) {
        return CommandService.execute(
                new DeleteVideoTask(ownerId, videoId, targetId), receiver);
    }

    /**
     * The receiver comes first in this signature, unlike most helpers; both counts go to the task
     * unchanged.
     */
    public static String fetchMarketsAndAlbums(ResultReceiver receiver, int ownerId, int marketsCount, int fallbackMarketsCount) {
        return CommandService.execute(new MarketsAndAlbumsTask(ownerId, marketsCount, fallbackMarketsCount), receiver);
    }

    public static String findVideos(String query, String sort, String filters, String date,
                                    int hd, int adult, int searchOwn, int offset, int count, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new SearchVideosTask(
                query, sort, filters, date, hd, adult, searchOwn, offset, count), receiver);
    }

    public static String unbanUser(int userId, ResultReceiver receiver) {
        return CommandService.execute(
                new UnbanUserTask2(userId), receiver);
    }

    public static String addFaveVideo(int ownerId, int videoId, String accessKey, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new AddFaveVideoTask(ownerId, videoId, accessKey), receiver);
    }

    public static String fetchBannedUsers(int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new GetBannedTask(offset, count), receiver);
    }

    /**
     * The task is built with paging only. Sort and genre are applied through setters afterwards,
     * so a null sort or a zero genre is passed on as given.
     */
    public static String fetchAppsCatalog(String sort, int genreId, int offset, int count, DetachableCommandResultReceiver receiver) {
        AppsCatalogTask command = new AppsCatalogTask(offset, count);
        command.setSort(sort);
        command.setGenreId(genreId);

        return CommandService.execute(command, receiver);
    }

    /**
     * The parameters put photo id first, but the task takes owner id first. replyId goes to the
     * constructor unchanged. A reply target is set only when positive, so 0 or below leaves the
     * task's default, and a sticker is set only when non-null.
     */
    public static String createPhotoComment(int photoId, int ownerId, String text, List<String> attachments, int replyToComment, int replyId, String stickerId, ResultReceiver receiver) {
        WallPostTask<Integer> command = new CreatePhotoCommentTask(ownerId, photoId, text, attachments, replyId);
        if (replyToComment > 0) {
            command.setReplyToComment(replyToComment);
        }

        if (stickerId != null) {
            command.setStickerId(stickerId);
        }

        return CommandService.execute(command, receiver);
    }

    public static String deleteWallComment(int ownerId, int commentId, ResultReceiver receiver) {
        return CommandService.execute(
                new DeleteCommentTask(ownerId, commentId), receiver);
    }

    /**
     * Reuses AlbumPhotosTask with the album id fixed at -15. No owner is set, so the task's
     * default owner applies.
     */
    public static String fetchSavedPhotos(int offset, int count, ResultReceiver receiver) {
        AlbumPhotosTask command = new AlbumPhotosTask();
        command.setAlbumId(-15);
        command.setOffset(offset);
        command.setCount(count);

        return CommandService.execute(command, receiver);
    }

    public static String deletePhotoComment(int ownerId, int commentId, ResultReceiver receiver) {
        return CommandService.execute(
                new DeletePhotoCommentTask(ownerId, commentId), receiver);
    }

    /**
     * The same task as fetchGroups, narrowed by the filter string "events".
     */
    public static String fetchEventsByUser(String userId, DetachableCommandResultReceiver receiver) {
        LoadGroupsTask command = new LoadGroupsTask(userId);
        command.setFilter("events");

        return CommandService.execute(command, receiver);
    }

    /**
     * The sign of userId selects the kind. Math.abs strips the sign, and the boolean is true only
     * for positive ids. Examples: 123 gives (123, true), -123 gives (123, false) and 0 gives (0,
     * false). Integer.MIN_VALUE has no positive counterpart, so Math.abs returns it unchanged and
     * still negative.
     */
    public static String addNewsfeedBan(int userId, ResultReceiver receiver) {
        return CommandService.execute(
                new AddBanTask(Math.abs(userId), userId > 0), receiver);
    }

    public static String fetchAlbumById(String ownerId, String albumId, ResultReceiver receiver) {
        return CommandService.execute(
                new AlbumByIdTask(ownerId, albumId), receiver);
    }

    /**
     * Integer.MIN_VALUE is the caller's signal for no owner. In that case setOwnerId is skipped
     * and the task's default owner applies, while an owner of 0 is still set.
     */
    public static String fetchAlbumPhotos(ResultReceiver receiver, int albumId, int ownerId, int offset, int count) {
        AlbumPhotosTask command = new AlbumPhotosTask();
        command.setAlbumId(albumId);
        if (ownerId != Integer.MIN_VALUE) {
            command.setOwnerId(ownerId);
        }

        command.setOffset(offset);
        command.setCount(count);

        return CommandService.execute(command, receiver);
    }

    public static String clearLikes(String type, int offset, ResultReceiver receiver) {
        return CommandService.execute(
                new ClearLikesTask(type, offset), receiver);
    }

    /**
     * The title is set only when non-null. Device id, time, peer and sound flag always go to the
     * constructor.
     */
    public static String setSilenceMode(String deviceId, long time, int peerId, boolean sound, String title, DetachableCommandResultReceiver receiver) {
        SilenceModeTask command = new SilenceModeTask(deviceId, time, peerId, sound);
        if (title != null) {
            command.setTitle(title);
        }

        return CommandService.execute(command, receiver);
    }

    public static String uploadStory(Uri uri, boolean groupStory, String caption, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new UploadStoryTask(uri, groupStory, caption), receiver);
    }

    public static String loadNewsFeed(int feedType, int loadMode, ResultReceiver receiver) {
        return CommandService.execute(
                new NewsFeedLoader(feedType, loadMode), receiver);
    }

    /**
     * The parameters put poll id first, but the task is built with owner id first.
     */
    public static String fetchPollById(int pollId, int ownerId, boolean isBoard, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new PollByIdTask(ownerId, pollId, isBoard), receiver);
    }

    /**
     * Wraps one uri in a list of capacity one, the form AlbumPhotoUploadTask accepts.
     */
    public static String uploadAlbumPhoto(int ownerId, int albumId, String uri, ResultReceiver receiver) {
        ArrayList<String> ids = new ArrayList<String>(1);
        ids.add(uri);

        return CommandService.execute(
                new AlbumPhotoUploadTask(ownerId, albumId, ids), receiver);
    }

    public static String fetchComment(String ownerId, int commentId, boolean includeParent, ResultReceiver receiver) {
        return CommandService.execute(
                new GetCommentTask(ownerId, commentId, includeParent), receiver);
    }

    public static String fetchBannedMember(int groupId, int ownerId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new BannedMembersTask(groupId, ownerId), receiver);
    }

    /**
     * The filter "groups,publics" asks for both kinds in one call. setCacheResults is not called
     * here, unlike in fetchGroupsPage and fetchModeratedGroups.
     */
    public static String fetchGroupsAndPublics(String userId, DetachableCommandResultReceiver receiver) {
        LoadGroupsTask command = new LoadGroupsTask(userId);
        command.setFilter("groups,publics");

        return CommandService.execute(command, receiver);
    }

    public static String resolveLink(String url, ResultReceiver receiver) {
        return CommandService.execute(
                new ResolveLinkTask(url), receiver);
    }

    public static String reportAd(String adData, String reason, ResultReceiver receiver) {
        return CommandService.execute(
                new ReportAdTask(adData, reason), receiver);
    }

    /**
     * Uses the same reply and sticker rules as createPhotoComment. Video id and owner id swap
     * places between this signature and the constructor, and asGroupId is the constructor's last
     * argument.
     */
    public static String addVideoComment(int videoId, int ownerId, String text, List<String> attachments, int replyToComment, int asGroupId, String stickerId, ResultReceiver receiver) {
        WallPostTask<Integer> command = new AddVideoCommentTask(ownerId, videoId, text, attachments, asGroupId);
        if (replyToComment > 0) {
            command.setReplyToComment(replyToComment);
        }

        if (stickerId != null) {
            command.setStickerId(stickerId);
        }

        return CommandService.execute(command, receiver);
    }

    /**
     * Owner and post ids already arrive in constructor order. replyTo goes to the constructor,
     * while replyToComment goes through the setter only when positive.
     */
    public static String addWallComment(int ownerId, int postId, String text, List<String> attachments, int replyToComment, int replyTo, String stickerId, ResultReceiver receiver) {
        WallPostTask<Integer> command = new AddWallCommentTask(ownerId, postId, text, attachments, replyTo);
        if (replyToComment > 0) {
            command.setReplyToComment(replyToComment);
        }

        if (stickerId != null) {
            command.setStickerId(stickerId);
        }

        return CommandService.execute(command, receiver);
    }

    public static String removeFaveUser(int userId, ResultReceiver receiver) {
        return CommandService.execute(
                new RemoveFavoriteUser(userId), receiver);
    }

    /**
     * friendsOnly is applied every time, false included.
     */
    public static String fetchCommunityMembers(int groupId, int offset, int count, boolean friendsOnly, DetachableCommandResultReceiver receiver) {
        GroupMembersTask command = new GroupMembersTask(groupId, offset, count);
        command.setFriendsOnly(friendsOnly);

        return CommandService.execute(command, receiver);
    }

    /**
     * The text is optional: null skips setText, so the task keeps whatever it starts with.
     */
    public static String addFriend(int userId, String text, DetachableCommandResultReceiver receiver) {
        AddFriendTask command = new AddFriendTask(userId);
        if (text != null) {
            command.setText(text);
        }

        return CommandService.execute(command, receiver);
    }

    public static String unbanStoryOwner(int ownerId, ResultReceiver receiver) {
        return CommandService.execute(new UnbanStoryOwnerTask(ownerId), receiver);
    }

    public static String fetchFaveUsers(int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(new FaveUsersTask(offset, count), receiver);
    }

    /**
     * Item id and owner id swap places on the way into the task, and fromGroup is the
     * constructor's last argument. The positive-only reply rule and the non-null sticker rule
     * apply as in the other comment helpers.
     */
    public static String createMarketComment(int itemId, int ownerId, String text, List<String> attachments, int replyToComment, int fromGroup, String stickerId, ResultReceiver receiver) {
        WallPostTask<Integer> command = new CreateMarketCommentTask(ownerId, itemId, text, attachments, fromGroup);
        if (replyToComment > 0) {
            command.setReplyToComment(replyToComment);
        }

        if (stickerId != null) {
            command.setStickerId(stickerId);
        }

        return CommandService.execute(command, receiver);
    }

    /**
     * The country and query go to the constructor, and paging is applied afterwards.
     */
    public static String fetchCities(int countryId, String query, int offset, int count, DetachableCommandResultReceiver receiver) {
        CitiesTask command = new CitiesTask(countryId, query);
        command.setPaging(offset, count);

        return CommandService.execute(command, receiver);
    }

    /**
     * Passes false as the task's second argument. This class never builds GetVideoAlbumsTask with
     * true.
     */
    public static String fetchOwnerVideoAlbums(int ownerId, int offset, int count, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new GetVideoAlbumsTask(ownerId, false, offset, count), receiver);
    }

    public static String deleteDoc(int ownerId, int docId, ResultReceiver receiver) {
        return CommandService.execute(
                new DeleteDocTask(ownerId, docId), receiver);
    }

    public static String fetchPhotoAccessKeys(ResultReceiver receiver, VKList<VKApiPhoto> photos) {
        return CommandService.execute(
                new PhotoAccessKeyTask(photos), receiver);
    }

    /**
     * Paging is applied through a setter on a task built with no arguments.
     */
    public static String fetchConversations(int offset, int count, DetachableCommandResultReceiver receiver) {
        GetConversationsTask command = new GetConversationsTask();
        command.setPaging(offset, count);

        return CommandService.execute(command, receiver);
    }

    public static String uploadAvatar(int ownerId, File file, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new UploadAvatarTask(ownerId, file), receiver);
    }

    /**
     * Thin wrapper that fixes the material type to photo; fetchChatMaterials handles the rest.
     */
    public static String fetchPhotoMaterials(int peerId, int count, String startFrom, ResultReceiver receiver) {
        return fetchChatMaterials(peerId,
                VKApiConst.VKChatMaterialsType.photo, count, startFrom, receiver);
    }

    public static String deleteAlbum(int albumId, int groupId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteAlbumTask(albumId, groupId), receiver);
    }

    public static String unpinPost(int ownerId, int postId, ResultReceiver receiver) {
        return CommandService.execute(
                new UnpinPostTask(ownerId, postId), receiver);
    }

    public static String reportUser(int type, int userId, String reason, ResultReceiver receiver) {
        return CommandService.execute(
                new ReportUser(type, userId, reason), receiver);
    }

    public static String fetchStoryViewers(int storyId, int ownerId, int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(new StoryViewersTask(storyId, ownerId, offset, count), receiver);
    }

    /**
     * Needs a non-null video, since its id and access key are read here. It builds the same task
     * with the same paging as fetchVideoCommentsPage below.
     */
    public static String fetchVideoCommentsWithLikes(VKApiVideo video, int ownerId, int offset, int count, ResultReceiver receiver) {
        VideoCommentsTask command = new VideoCommentsTask(ownerId, video.id, video.access_key);
        command.setPaging(offset, count);

        return CommandService.execute(command, receiver);
    }

    /**
     * All seven values go to the constructor in signature order.
     */
    public static String fetchLikers(String type, int ownerId, int itemId, boolean withCopies, boolean friendsOnly, int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(new LikesListTask(
                type, ownerId, itemId, withCopies, friendsOnly, offset, count), receiver);
    }

    /**
     * Needs a non-null video for its id and access key, and applies paging after construction.
     */
    public static String fetchVideoCommentsPage(VKApiVideo video, int ownerId, int offset, int count, ResultReceiver receiver) {
        VideoCommentsTask command = new VideoCommentsTask(ownerId, video.id, video.access_key);
        command.setPaging(offset, count);

        return CommandService.execute(command, receiver);
    }

    /**
     * Needs a non-null photo for its id and access key, and applies paging after construction.
     */
    public static String fetchPhotoComments(VKApiPhoto photo, int ownerId, int offset, int count, ResultReceiver receiver) {
        PhotoCommentsTask command = new PhotoCommentsTask(ownerId, photo.id, photo.access_key);
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    /**
     * The argument order flips: the task takes the file before the chat id.
     */
    public static String uploadChatAvatar(int chatId, File avatarFile, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new ChatAvatarUpload(avatarFile, chatId), receiver);
    }

    public static String pinPost(int ownerId, int postId, ResultReceiver receiver) {
        return CommandService.execute(
                new PinPostTask(ownerId, postId), receiver);
    }

    public static String removeFaveVideo(int ownerId, int videoId, ResultReceiver receiver) {
        return CommandService.execute(
                new RemoveFaveVideoTask(ownerId, videoId), receiver);
    }

    public static String fetchOnlineFriends(String userId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new OnlineFriendsTask(userId), receiver);
    }

    public static String fetchNotificationList(int mode, ResultReceiver receiver) {
        return CommandService.execute(
                new GetNotificationsTask(mode), receiver);
    }

    public static String addFaveProduct(int ownerId, int itemId, ResultReceiver receiver) {
        return CommandService.execute(
                new AddFaveProductTask(ownerId, itemId), receiver);
    }

    public static String fetchHiddenStoryOwners(int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new StoriesBannedTask(offset, count), receiver);
    }

    public static String fetchFollowers(int userId, int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(new FollowersTask(userId, offset, count), receiver);
    }

    public static String removeFaveProduct(int ownerId, int itemId, ResultReceiver receiver) {
        return CommandService.execute(
                new RemoveFaveProductTask(ownerId, itemId), receiver);
    }

    /**
     * Builds no group id, unlike repostToGroup. The message is set even when null.
     */
    public static String repostToWall(String object, String message, ResultReceiver receiver) {
        RepostWallTask command = new RepostWallTask(object);
        command.setMessage(message);
        return CommandService.execute(command, receiver);
    }

    /**
     * The group id and message are both set through setters after the object string goes to the
     * constructor.
     */
    public static String repostToGroup(String object, int groupId, String message, ResultReceiver receiver) {
        RepostWallTask command = new RepostWallTask(object);
        command.setGroupId(groupId);
        command.setMessage(message);
        return CommandService.execute(command, receiver);
    }

    public static String hideAd(String adData, HideAdTask.AdObjectType objectType, ResultReceiver receiver) {
        return CommandService.execute(new HideAdTask(adData, objectType), receiver);
    }

    /**
     * Only the title goes to the constructor. Description, type and subtype are each set
     * afterwards, unconditionally.
     */
    public static String createGroup(String title, String description, int type, int subtype, ResultReceiver receiver) {
        CreateGroupTask command = new CreateGroupTask(title);
        command.setDescription(description);
        command.setType(type);
        command.setSubtype(subtype);
        return CommandService.execute(command, receiver);
    }

    public static String deleteLike(String type, int ownerId, int itemId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteLikeTask(type, ownerId, itemId), receiver);
    }

    public static String setStatus(String text, int groupId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new SetStatusTask(text, groupId), receiver);
    }

    public static String fetchBookmarkedPosts(int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new FetchPostBookmarksTask(offset, count), receiver);
    }

    /**
     * Thin wrapper that fixes the material type to doc.
     */
    public static String fetchDocMaterials(int peerId, int count, String startFrom, ResultReceiver receiver) {
        return fetchChatMaterials(peerId,
                VKApiConst.VKChatMaterialsType.doc, count, startFrom, receiver);
    }

    public static String addLike(String type, int ownerId, int itemId, String accessKey, ResultReceiver receiver) {
        return CommandService.execute(
                new AddLikeTask(type, ownerId, itemId, accessKey), receiver);
    }

    public static String fetchFriends(String userId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new FriendsListTask(userId), receiver);
    }

    /**
     * Thin wrapper that fixes the material type to share.
     */
    public static String fetchShareMaterials(int peerId, int count, String startFrom, ResultReceiver receiver) {
        return fetchChatMaterials(peerId, VKApiConst.VKChatMaterialsType.share,
                count, startFrom, receiver);
    }

    /**
     * The end date is set only when positive, so 0 leaves the task's default. The comment and its
     * visibility flag are always applied, a null comment included.
     */
    public static String banGroupUser(int groupId, int ownerId, int reason, int endDate, String comment, boolean commentVisible, ResultReceiver receiver) {
        BanGroupUserTask command = new BanGroupUserTask(groupId, ownerId, reason);
        if (endDate > 0) {
            command.setEndDate(endDate);
        }
        command.setComment(comment);
        command.setCommentVisible(commentVisible);

        return CommandService.execute(command, receiver);
    }

    /**
     * Username, password and the optional captcha pair go unchanged to DirectAuthRequest, which is
     * submitted through the same CommandService path as the API tasks.
     */
    public static String signInWithPassword(String username, String password, String captchaSid, String captchaKey, ResultReceiver receiver) {
        return CommandService.execute(
                new DirectAuthRequest(username, password, captchaSid, captchaKey), receiver);
    }

    public static String fetchCommunitySettings(int groupId, int settingsFlag, ResultReceiver receiver) {
        return CommandService.execute(
                new GroupSettings(groupId, settingsFlag), receiver);
    }

    /**
     * A chatId of 2 selects the task with no arguments, and then peerId and markRead are not
     * passed. Any other chatId passes both to the constructor. Both branches apply paging the same
     * way, with startMessageId and count.
     */
    public static String fetchMessagesWithProfiles(int peerId, int chatId, int startMessageId, int count, boolean markRead, ResultReceiver receiver) {
        MessagesWithProfilesTask command;
        if (chatId == 2) {
            command = new MessagesWithProfilesTask();
        } else {
            command = new MessagesWithProfilesTask(peerId, markRead);
        }

        command.setPaging(startMessageId, count);

        return CommandService.execute(command, receiver);
    }

    public static String fetchPrivacySettings(ResultReceiver receiver) {
        return CommandService.execute(new PrivacySettingsTask(), receiver);
    }

    /**
     * Goes through CommandService, unlike the direct call() in reloadFriends, and takes the cache
     * flag from the caller.
     */
    public static String loadUserProfile(String userId, boolean storeInCache, ResultReceiver receiver) {
        return CommandService.execute(
                new UserProfileLoader(userId, storeInCache), receiver);
    }

    /**
     * Reads only market.id, so the market must be non-null.
     */
    public static String fetchMarketCommentsPage(VKApiMarket market, int ownerId, int offset, int count, ResultReceiver receiver) {
        MarketCommentsTask2 command = new MarketCommentsTask2(ownerId, market.id);
        command.setPaging(offset, count);

        return CommandService.execute(command, receiver);
    }

    /**
     * Builds the task exactly as fetchMarketCommentsPage does.
     */
    public static String fetchMarketCommentsWithLikes(VKApiMarket market, int ownerId, int offset, int count, ResultReceiver receiver) {
        MarketCommentsTask2 command = new MarketCommentsTask2(ownerId, market.id);
        command.setPaging(offset, count);

        return CommandService.execute(command, receiver);
    }

    /**
     * The answer id list goes to the command as given.
     */
    public static String addVote(int ownerId, int pollId, ArrayList<Long> answerIds, boolean isBoard, ResultReceiver receiver) {
        return CommandService.execute(new AddVoteCommand(ownerId, pollId, answerIds, isBoard), receiver);
    }

    /**
     * Builds the same task as fetchBookmarkedPosts.
     */
    public static String fetchPostBookmarks(int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new FetchPostBookmarksTask(offset, count), receiver);
    }

    public static String deleteFriend(int userId, ResultReceiver receiver) {
        return CommandService.execute(
                new DeleteFriendTask(userId), receiver);
    }

    public static String fetchNewsfeedBanned(boolean wantProfiles, ResultReceiver receiver) {
        return CommandService.execute(
                new LoadBannedUsersTask(wantProfiles), receiver);
    }

    /**
     * Uses post.getSourceId() as the owner rather than owner_id; the post must be non-null.
     */
    public static String addFavePost(VKApiPost post, ResultReceiver receiver) {
        return CommandService.execute(
                new AddFavoritePostTask(post.getSourceId(), post.id), receiver);
    }

    /**
     * Uses the same id pair as addFavePost, so a post added with one helper is removed with the
     * other.
     */
    public static String removeFavePost(VKApiPost post, ResultReceiver receiver) {
        return CommandService.execute(
                new RemoveFavePostTask(post.getSourceId(), post.id), receiver);
    }

    /**
     * No owner is set, so the task's default applies; fetchOwnerPhotoAlbums sets one.
     */
    public static String fetchPhotoAlbums(ResultReceiver receiver) {
        return CommandService.execute(
                new PhotoAlbumsTask(), receiver);
    }

    /**
     * The task takes group id first and topic id second, the reverse of this signature.
     */
    public static String fetchBoardComments(int topicId, int groupId, int offset, int count, ResultReceiver receiver) {
        TopicCommentsTask command = new TopicCommentsTask(groupId, topicId);
        command.setPaging(offset, count);

        return CommandService.execute(command, receiver);
    }

    public static String fetchOwnerPhotoAlbums(ResultReceiver receiver, int ownerId) {
        PhotoAlbumsTask command = new PhotoAlbumsTask();
        command.setOwnerId(ownerId);

        return CommandService.execute(command, receiver);
    }

    public static String fetchOwnerDocs(int ownerId, int offset, int count, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new GetDocsTask(ownerId, offset, count), receiver);
    }

    public static String removeFaveArticle(int ownerId, String articleId, ResultReceiver receiver) {
        return CommandService.execute(new RemoveFaveArticleTask(ownerId, articleId), receiver);
    }

    /**
     * An ownerId of 0 becomes null, which leaves the owner unset. Any other value, negative
     * included, is sent as decimal text, so -5 becomes "-5".
     */
    public static String fetchStories(int ownerId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new StoriesTask(ownerId != 0 ? String.valueOf(ownerId) : null, true), receiver);
    }

    /**
     * Passes a null user id and turns caching off. Paging is applied by setter.
     */
    public static String fetchGroupsPage(int offset, int count, DetachableCommandResultReceiver receiver) {
        LoadGroupsTask command = new LoadGroupsTask(null);
        command.setPaging(offset, count);
        command.setCacheResults(false);
        return CommandService.execute(command, receiver);
    }

    public static String fetchFaveArticles(int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new FaveArticlesTask(offset, count), receiver);
    }

    /**
     * The task takes poll id before owner id. friendsOnly is applied afterwards, false included.
     */
    public static String fetchPollVoters(int ownerId, int pollId, long answerId, boolean isBoard,
                                         int offset, int count, boolean friendsOnly, DetachableCommandResultReceiver receiver) {
        PollVotersTask command = new PollVotersTask(pollId, ownerId, answerId, isBoard, offset, count);
        command.setFriendsOnly(friendsOnly);
        return CommandService.execute(command, receiver);
    }

    /**
     * The constructor order differs from the signature: offset and count come before album id and
     * the extended flag.
     */
    public static String fetchMarketProducts(ResultReceiver receiver, int ownerId, int albumId, boolean extended, int offset, int count) {
        return CommandService.execute(new MarketItemsTask(ownerId, offset, count, albumId, extended), receiver);
    }

    public static String leaveGroup(int groupId, ResultReceiver receiver) {
        return CommandService.execute(
                new LeaveGroupTask(groupId), receiver);
    }

    /**
     * The receiver comes first here, as in fetchMarketsAndAlbums.
     */
    public static String fetchProductBookmarks(ResultReceiver receiver, int offset, int count) {
        return CommandService.execute(
                new FetchProductBookmarksTask(offset, count), receiver);
    }

    public static String fetchUserNotes(int userId, int offset, int count, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new GetNotesTask(userId, offset, count), receiver);
    }

    public static String fetchServerTime(ResultReceiver receiver) {
        return CommandService.execute(
                new GetServerTimeTask(), receiver);
    }

    /**
     * This helper and the next two each set one context on the same task: here the in-my-videos
     * flag, then a wall id, then a peer id.
     */
    public static String fetchVideosById(ArrayList<String> videoIds, boolean inMyVideos, ResultReceiver receiver) {
        VideoFetchTask command = new VideoFetchTask(videoIds);
        command.setInMyVideos(inMyVideos);

        return CommandService.execute(command, receiver);
    }

    public static String fetchVideosByIdForWall(ArrayList<String> videoIds, String wallId, ResultReceiver receiver) {
        VideoFetchTask command = new VideoFetchTask(videoIds);
        command.setWallId(wallId);

        return CommandService.execute(command, receiver);
    }

    public static String fetchVideosByIdForPeer(ArrayList<String> videoIds, int peerId, ResultReceiver receiver) {
        VideoFetchTask command = new VideoFetchTask(videoIds);
        command.setPeerId(peerId);

        return CommandService.execute(command, receiver);
    }

    /**
     * Shared by the photo, doc, share and video wrappers. The task takes startFrom before count,
     * the reverse of this signature.
     */
    public static String fetchChatMaterials(int peerId, VKApiConst.VKChatMaterialsType type, int count, String startFrom, ResultReceiver receiver) {
        return CommandService.execute(
                new ChatAttachmentsTask(peerId, type, startFrom, count), receiver);
    }

    public static String addDoc(int ownerId, int docId, String accessKey, ResultReceiver receiver) {
        return CommandService.execute(
                new AddDocTask(ownerId, docId, accessKey), receiver);
    }

    /**
     * Plain wall fetch that delegates with marketEnabled set to false.
     */
    public static String fetchWallPosts(long ownerId, String filter, int offset, int count, ResultReceiver receiver) {
        return fetchWallPostsWithMarket(ownerId, filter, false, offset, count, receiver);
    }

    /**
     * ownerId is a long here, while most helpers take an int.
     */
    public static String fetchWallPostsWithMarket(long ownerId, String filter, boolean marketEnabled, int offset, int count, ResultReceiver receiver) {
        WallPostsTask command = new WallPostsTask(ownerId, filter, offset, count);
        command.setMarketEnabled(marketEnabled);

        return CommandService.execute(command, receiver);
    }

    public static String fetchVideoMaterials(int peerId, int count, String startFrom, ResultReceiver receiver) {
        return fetchChatMaterials(peerId, VKApiConst.VKChatMaterialsType.video, count, startFrom, receiver);
    }

    public static String fetchUserSubscriptions(int userId, ResultReceiver receiver) {
        return CommandService.execute(new UserSubscriptions(userId), receiver);
    }

    public static String fetchGroupDetails(int groupId, ResultReceiver receiver) {
        return CommandService.execute(new CommunityProfileTask(groupId), receiver);
    }

    /**
     * Uses the filter "moder" with caching off, as fetchGroupsPage also turns caching off.
     */
    public static String fetchModeratedGroups(String userId, DetachableCommandResultReceiver receiver) {
        LoadGroupsTask command = new LoadGroupsTask(userId);
        command.setFilter("moder");
        command.setCacheResults(false);
        return CommandService.execute(command, receiver);
    }

    public static String fetchProfileInfo(ResultReceiver receiver) {
        return CommandService.execute(new FetchProfileTask(), receiver);
    }

    public static String fetchDialogStats(int peerId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new DialogStatsTask(peerId), receiver);
    }

    public static String fetchBoardTopics(int groupId, int offset, int count, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new BoardTopics(groupId, offset, count), receiver);
    }

    /**
     * The post ids go in as text built from getSourceId and getPostId. The comment id is always
     * applied, 0 included.
     */
    public static String fetchWallComments(VKApiPost post, int offset, int count, int commentId, ResultReceiver receiver) {
        WallCommentsTask command = new WallCommentsTask(String.valueOf(post.getSourceId()), String.valueOf(post.getPostId()));
        command.setOffsetAndCount(offset, count);
        command.setCommentId(commentId);
        return CommandService.execute(command, receiver);
    }

    public static String fetchGroupInvites(int offset, int count, DetachableCommandResultReceiver receiver) {
        LoadInvitesTask command = new LoadInvitesTask();
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    /**
     * An ad track code is added only when the post has ad info and that info returns a non-null
     * track code. A post without ad info gets no track code.
     */
    public static String fetchPostCommentsWithLikes(VKApiPost post, int offset, int count, int commentId, ResultReceiver receiver) {
        PostCommentsTask command = new PostCommentsTask(String.valueOf(post.getSourceId()), String.valueOf(post.getPostId()));
        VKApiAdInfo adInfo = post.adInfo;
        if (adInfo != null && adInfo.getTrackCode() != null) {
            command.setTrackCode(post.adInfo.getTrackCode());
        }
        command.setCommentId(commentId);
        command.setOffsetAndCount(offset, count);
        return CommandService.execute(command, receiver);
    }

    /**
     * Builds the same task from raw string ids, with no track code or comment id.
     */
    public static String fetchPostCommentsWithLikesById(String ownerId, String postId, int offset, int count, ResultReceiver receiver) {
        PostCommentsTask command = new PostCommentsTask(ownerId, postId);
        command.setOffsetAndCount(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String fetchPostsById(int cacheIndex, ArrayList<String> postIds, ResultReceiver receiver) {
        return CommandService.execute(new GetPostsByIdTask(cacheIndex, postIds), receiver);
    }

    /**
     * notSure is applied every time, false included.
     */
    public static String joinGroup(int groupId, boolean notSure, DetachableCommandResultReceiver receiver) {
        JoinGroupTask command = new JoinGroupTask(groupId);
        command.setNotSure(notSure);
        return CommandService.execute(command, receiver);
    }

    /**
     * setExtraParams is called on the new task, and its return value is what gets submitted.
     */
    public static String editGroup(int groupId, Map<String, String> extraParams, ResultReceiver receiver) {
        return CommandService.execute(new EditGroupTask(groupId).setExtraParams(extraParams), receiver);
    }

    public static String findGroups(String query, int offset, int count, DetachableCommandResultReceiver receiver) {
        GroupSearchTask command = new GroupSearchTask(query);
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String fetchUserProfile(int userId, ResultReceiver receiver) {
        return CommandService.execute(new UserProfileTask(userId), receiver);
    }

    /**
     * Owner id goes before item id in the task, the reverse of this signature.
     */
    public static String editChatMessage(int itemId, int ownerId, boolean fromGroup, String text, ArrayList<String> attachments, int[] forwardIds,
            ResultReceiver receiver) {
        return CommandService.execute(new EditMessageTask(ownerId, itemId, text, attachments, forwardIds), receiver);
    }

    public static String deleteBoardComment(int groupId, int topicId, int commentId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteBoardCommentTask(groupId, topicId, commentId), receiver);
    }

    public static String deleteTopic(int groupId, int topicId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteTopicTask(groupId, topicId), receiver);
    }

    /**
     * The task takes topic id before group id, the reverse of this signature.
     */
    public static String editTopic(int groupId, int topicId, String title, ResultReceiver receiver) {
        return CommandService.execute(new EditTopicTask(topicId, groupId, title), receiver);
    }

    /**
     * One boolean picks between two tasks: true builds CloseTopicTask and false builds
     * OpenTopicTask, both with group id then topic id.
     */
    public static String closeTopic(int groupId, int topicId, boolean closed, ResultReceiver receiver) {
        return CommandService.execute(closed ? new CloseTopicTask(groupId, topicId) : new OpenTopicTask(groupId, topicId), receiver);
    }

    /**
     * true builds FixTopicTask and false builds UnfixTopicTask, both with group id then topic id.
     */
    public static String fixTopic(int groupId, int topicId, boolean fixed, ResultReceiver receiver) {
        return CommandService.execute(fixed ? new FixTopicTask(groupId, topicId) : new UnfixTopicTask(groupId, topicId), receiver);
    }

    /**
     * Owner and item ids keep their order, and groupId is the last constructor argument. The reply
     * and sticker rules match the other comment helpers.
     */
    public static String addTopicComment(int ownerId, int itemId, String text, List<String> attachments, int replyToComment, int groupId, String stickerId,
            ResultReceiver receiver) {
        WallPostTask<Integer> command = new AddTopicCommentTask(ownerId, itemId, text, attachments, groupId);
        if (replyToComment > 0) {
            command.setReplyToComment(replyToComment);
        }
        if (stickerId != null) {
            command.setStickerId(stickerId);
        }
        return CommandService.execute(command, receiver);
    }

    /**
     * Owner id moves ahead of item id in the task.
     */
    public static String editPhotoComment(int itemId, int ownerId, String text, ArrayList<String> attachments, ResultReceiver receiver) {
        return CommandService.execute(new EditCommentTask(ownerId, itemId, text, attachments), receiver);
    }

    /**
     * Builds the same BannedMembersTask(groupId, ownerId) as fetchBannedMember.
     */
    public static String fetchBannedOwner(int groupId, int ownerId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new BannedMembersTask(groupId, ownerId), receiver);
    }

    /**
     * Sender, friends-only, publish date and upload flag are always applied. Coordinates are added
     * only when neither value is -1.0, so (55.7, -1.0) sends no location at all.
     */
    public static String createWallPost(int ownerId, String text, List<String> attachments, boolean friendsOnly, int fromGroupId, long publishDate,
            boolean groupUpload, double latitude, double longitude, ResultReceiver receiver) {
        WallPostTask2 command = new WallPostTask2(ownerId, text, attachments);
        command.setFromGroupId(fromGroupId);
        command.setFriendsOnly(friendsOnly);
        command.setPublishDate(publishDate);
        command.setGroupUpload(groupUpload);
        if (latitude != -1.0 && longitude != -1.0) {
            command.setCoordinates(latitude, longitude);
        }
        return CommandService.execute(command, receiver);
    }

    /**
     * Poll id moves before owner id in the task. Added, edited and deleted answers travel as three
     * separate collections.
     */
    public static String editPoll(int ownerId, int pollId, String question, Collection<String> addAnswers, Map<String, String> editAnswers,
            Collection<Integer> deleteAnswers, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new EditPollTask(pollId, ownerId, question, addAnswers, editAnswers, deleteAnswers), receiver);
    }

    /**
     * Uses the three-argument BannedMembersTask overload, paged by offset and count, instead of
     * the owner-specific one.
     */
    public static String fetchBannedMembers(int groupId, int offset, int count, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new BannedMembersTask(groupId, offset, count), receiver);
    }

    /**
     * Uses the WallPostTask2 overload that takes text, friendsOnly and attachments with no owner
     * id. The publish date is set unconditionally.
     */
    public static String createOwnWallPost(String text, List<String> attachments, boolean friendsOnly, Long publishDate, double latitude, double longitude,
            ResultReceiver receiver) {
        WallPostTask2 command = new WallPostTask2(text, friendsOnly, attachments);
        command.setPublishDate(publishDate);
        // -1 marks a missing location
        if (latitude != -1.0 && longitude != -1.0) {
            command.setCoordinates(latitude, longitude);
        }
        return CommandService.execute(command, receiver);
    }

    /**
     * Post id and owner id swap places on the way into EditPostTask. The publish date and
     * friends-only flag are always set.
     */
    public static String editPost(int postId, int ownerId, String text, ArrayList<String> attachments, long publishDate, boolean friendsOnly, ResultReceiver receiver) {
        EditPostTask command = new EditPostTask(ownerId, postId, text, attachments);
        command.setPublishDate(publishDate);
        command.setFriendsOnly(friendsOnly);
        return CommandService.execute(command, receiver);
    }

    public static String fetchCountries(DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new CountriesTask(), receiver);
    }

    /**
     * Uses the overload that takes owner and post id. A publish date is set only when positive,
     * while friendsOnly is always set.
     */
    public static String publishPostById(int ownerId, int postId, String text, ArrayList<String> attachments, boolean friendsOnly, long publishDate, ResultReceiver receiver) {
        WallPostTask2 command = new WallPostTask2(ownerId, postId, text, attachments);
        command.setFriendsOnly(friendsOnly);
        if (publishDate > 0L) {
            command.setPublishDate(publishDate);
        }
        return CommandService.execute(command, receiver);
    }

    /**
     * Owner id moves ahead of item id in the task.
     */
    public static String editWallComment(int itemId, int ownerId, String text, ArrayList<String> attachments, ResultReceiver receiver) {
        return CommandService.execute(new EditWallCommentTask(ownerId, itemId, text, attachments), receiver);
    }

    /**
     * Uses the overload with a group id and two booleans; createAlbum uses the overload with
     * privacy lists.
     */
    public static String createGroupAlbum(String title, String description, int groupId, boolean uploadByAdminsOnly, boolean commentsDisabled, ResultReceiver receiver) {
        return CommandService.execute(new CreateAlbumTask(title, description, groupId, uploadByAdminsOnly, commentsDisabled), receiver);
    }

    /**
     * outgoing picks the request direction through the constructor, and paging follows.
     */
    public static String fetchFriendRequestsWithProfiles(int offset, int count, boolean outgoing, DetachableCommandResultReceiver receiver) {
        RequestsLoader command = new RequestsLoader(outgoing);
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    /**
     * Rebuilds a publish request from an existing post's own fields. Each attachment is converted
     * with toAttachmentString().toString(). Null attachments become a null list, while an empty
     * collection gives an empty list. The owner comes from post.owner_id, not from getSourceId as
     * in the bookmark helpers.
     */
    public static String publishPost(VKApiPost post, ResultReceiver receiver) {
        ArrayList<String> list;
        if (post.attachments != null) {
            list = new ArrayList<>(post.attachments.size());
            Iterator<VKAttachments.VKApiAttachment> iterator = post.attachments.iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next().toAttachmentString().toString());
            }
        } else {
            list = null;
        }
        return CommandService.execute(new WallPostTask2(post.owner_id, post.id, post.text, list), receiver);
    }

    public static String createAlbum(String title, String description, List<String> privacyView, List<String> privacyComment, ResultReceiver receiver) {
        return CommandService.execute(new CreateAlbumTask(title, description, privacyView, privacyComment), receiver);
    }

    /**
     * sex goes to the constructor along with the query, and paging is set afterwards.
     */
    public static String searchFriends(String query, int offset, int count, int sex, DetachableCommandResultReceiver receiver) {
        SearchFriendsTask command = new SearchFriendsTask(query, sex);
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String reorderPhoto(int ownerId, int photoId, int position, boolean placeAfter, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new ReorderPhotosTask(ownerId, photoId, position, placeAfter), receiver);
    }

    public static String fetchMatLevels(DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new GetMatLevelsTask(), receiver);
    }

    public static String editTopicPost(int groupId, int topicId, int postId, String text, ArrayList<String> attachments, ResultReceiver receiver) {
        return CommandService.execute(new EditBoardCommentTask(groupId, topicId, postId, text, attachments), receiver);
    }

    /**
     * The TreeSet keeps the member ids sorted and free of duplicates before they reach the task.
     */
    public static String createGroupChat(String title, TreeSet<Integer> userIds, ResultReceiver receiver) {
        return CommandService.execute(new CreateChatTask(title, userIds), receiver);
    }

    public static String fetchFriendsStatus(DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new GetFriendsStatusCommand(), receiver);
    }

    public static String reportContent(int type, int ownerId, int itemId, int reason, ResultReceiver receiver) {
        return CommandService.execute(new ReportContent(type, ownerId, itemId, reason), receiver);
    }

    /**
     * SearchMessagesTask is a MessagesWithProfilesTask, so paging works as in
     * fetchMessagesWithProfiles; peerId and query go to its constructor.
     */
    public static String searchMessages(int peerId, boolean extended, String query, int startMessageId, int count, ResultReceiver receiver) {
        MessagesWithProfilesTask command = new SearchMessagesTask(peerId, query);
        command.setPaging(startMessageId, count);
        return CommandService.execute(command, receiver);
    }

    public static String editVideoComment(int itemId, int ownerId, String text, ArrayList<String> attachments, ResultReceiver receiver) {
        return CommandService.execute(new EditVideoCommentTask(ownerId, itemId, text, attachments), receiver);
    }

    public static String deletePollVote(int ownerId, int pollId, long answerId, boolean isBoard, ResultReceiver receiver) {
        return CommandService.execute(new DeletePollVote(ownerId, pollId, answerId, isBoard), receiver);
    }

    /**
     * The sticker is set only when non-null. Recipient, text, attachments and forward ids go to
     * the constructor.
     */
    public static String sendChatMessage(int toIds, boolean fromGroup, String text, List<String> attachments, int[] forwardIds, String stickerId, ResultReceiver receiver) {
        SendMessageTask command = new SendMessageTask(toIds, text, attachments, forwardIds);
        if (stickerId != null) {
            command.setStickerId(stickerId);
        }
        return CommandService.execute(command, receiver);
    }

    public static String pinMessage(int peerId, int messageId, ResultReceiver receiver) {
        return CommandService.execute(new PinMessageTask(peerId, messageId), receiver);
    }

    public static String unpinMessage(int peerId, int messageId, ResultReceiver receiver) {
        return CommandService.execute(new UnpinMessageTask(peerId, messageId), receiver);
    }

    public static String deleteConversation(int peerId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteDialogTask(peerId), receiver);
    }

    /**
     * restart is forwarded unchanged.
     */
    public static String exportDialog(int dialogId, boolean restart, ResultReceiver receiver) {
        return CommandService.execute(new DialogExporter(dialogId, restart), receiver);
    }

    /**
     * Edits and deletions go as two lists in one task.
     */
    public static String editPhotos(List<VKApiPhoto> photosToEdit, List<VKApiPhoto> photosToDelete, ResultReceiver receiver) {
        return CommandService.execute(new EditPhotosTask(photosToEdit, photosToDelete), receiver);
    }

    /**
     * Single-message counterpart of deleteMessages, using DeleteMessagesTask's overload that takes
     * one id and a flag.
     */
    public static String deleteMessage(int messageId, boolean deleteForAll, ResultReceiver receiver) {
        return CommandService.execute(new DeleteMessagesTask(messageId, deleteForAll), receiver);
    }

    /**
     * Counterpart of addNewsfeedBan. Here the caller passes the unsigned id and the user flag
     * directly instead of a signed id.
     */
    public static String deleteNewsfeedBan(int id, boolean user, ResultReceiver receiver) {
        return CommandService.execute(new DeleteNewsfeedBanTask(id, user), receiver);
    }

    public static String deleteGroupLink(int groupId, String linkId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteGroupLinkTask(groupId, linkId), receiver);
    }
}
