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

public class VkSession {
    private static volatile VkSession instance = null;

    private String activeUserId;
    private boolean sessionActive = false;

    private VKApiUserFull currentUser;
    private ArrayList<VKApiUserFull> friends = new ArrayList<VKApiUserFull>();

    private VkSession() {
        activeUserId = GeneralPrefs.getActiveUserId();
        sessionActive = VKSdk.wakeUpSession(TheApp.getAppContext(), activeUserId);

        loadFriends();
    }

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

    public void reloadFriends() throws ExceptionWithErrorCode {
        new UserProfileLoader(activeUserId, false).call();

        friends = ProfileDatabase.getAllProfiles();

        findCurrentUserIndex();
    }

    public void loadFriends() {
        friends = ProfileDatabase.getAllProfiles();

        findCurrentUserIndex();
    }

    private int findCurrentUserIndex() {
        int find = -1;
        int index = 0;
        for (VKApiUserFull user : friends) {
            if (TextUtils.equals(String.valueOf(user.id), activeUserId)) {
                find = index;

                currentUser = user;
                break;
            }

            index++;
        }

        return find;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(activeUserId);
    }

    public boolean isCurrentUser(int userId) {
        return currentUser == null ? false : currentUser.id == userId;
    }

    public String getActiveUserId() {
        return activeUserId;
    }

    public void setActiveUserId(String activeUserId) {
        this.activeUserId = activeUserId;
    }

    public ArrayList<VKApiUserFull> getFriends() {
        return friends;
    }

    public String getCurrentUserName() {
        return formatUserName(currentUser);
    }

    public void setCurrentUser(VKApiUserFull currentUser) {
        this.currentUser = currentUser;
    }

    public VKApiUserFull getCurrentUser() {
        return currentUser;
    }

    public String getCurrentUserAvatar() {
        if (currentUser == null) {
            return null;
        }

        if (DimensionUtils.getDensityLevel(1) >= 2) {
            return currentUser.photo_100;
        }

        return currentUser.photo_50;
    }

    public static String formatUserName(VKApiUserFull user) {
        return MessageText.getUserName(user);
    }

    public void login(String token) {
        setSession(token, null);
    }

    public void logout() {

        TheApp.releaseVigoPlayer();

        activeUserId = null;
        sessionActive = false;
        currentUser = null;
        friends.clear();
    }

    public void setSession(String activeUserId, VKApiUserFull currentUser) {
        this.activeUserId = activeUserId;

        VKSdk.setCurrentUserId(activeUserId);
        GeneralPrefs.setActiveUserId(activeUserId, false);
        sessionActive = VKSdk.wakeUpSession(TheApp.getAppContext(), activeUserId);

        if (currentUser != null) {
            int index = findCurrentUserIndex();
            if (index >= 0) {
                friends.remove(index);
            }

            this.currentUser = currentUser;
            friends.add(currentUser);
        } else {
            findCurrentUserIndex();
        }
    }

    public static String clearWall(ResultReceiver receiver) {
        return CommandService.execute(
                new ClearWallTask(), receiver);
    }

    public static String fetchCurrentSettings(boolean checkNotifications, boolean checkSettings, ResultReceiver receiver) {
        return CommandService.execute(
                new FetchPushInfoTask(checkNotifications, checkSettings), receiver);
    }

    public static String fetchVkApps(ResultReceiver receiver) {
        return CommandService.execute(
                new WallCount(), receiver);
    }

    public static String fetchGroups(String userId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new LoadGroupsTask(userId), receiver);
    }

    public static String resolveScreenName(String screenName, ResultReceiver receiver) {
        return CommandService.execute(new ResolveScreenNameCommand(screenName), receiver);
    }

    public static String fetchUserList(List<Integer> userIds, ResultReceiver receiver) {
        return CommandService.execute(new DeleteMessagesTask(userIds), receiver);
    }

    public static String fetchUsersOnline(List<Integer> userIds, boolean useFields, ResultReceiver receiver) {
        return CommandService.execute(new MarkImportantTask(userIds, useFields), receiver);
    }

    public static String fetchAppFriends(ResultReceiver receiver) {
        return CommandService.execute(new LikesStatsTask(), receiver);
    }

    public static String fetchProfile(String userId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new MutualFriendsTask(userId), receiver);
    }

    public static String fetchCounters(int userId, ResultReceiver receiver) {
        return CommandService.execute(new DialogHistoryLoader(userId), receiver);
    }

    public static String fetchTagged(int userId, ResultReceiver receiver) {
        ArrayList<Integer> userIds = new ArrayList<Integer>();
        userIds.add(userId);

        return CommandService.execute(
                new MessagesByIdTask(userIds), receiver);
    }

    public static String fetchUserGroups(String userId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new StoriesByIdTask(userId, true), receiver);
    }

    public static String fetchSubscriptions(int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new UnbanUserTask(offset, count), receiver);
    }

    public static String fetchFriendRequests(int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new DeletePostTask(offset, count), receiver);
    }

    public static String createChat(int userId, int isChat, String title, String photo,
                                    List<String> capturedIds, List<String> recipientIds, ResultReceiver receiver) {
        return CommandService.execute(
                new EditAlbumTask(userId, isChat, title, photo, capturedIds, recipientIds), receiver);
    }

    public static String createDialog(int userId, int isChat, String title, String photo,
                                      boolean removeUser, boolean addUser, ResultReceiver receiver) {
        return CommandService.execute(
                new EditAlbumTask(userId, isChat, title, photo, removeUser, addUser), receiver);
    }

    public static String fetchChatUsers(int userId, int isChat, ResultReceiver receiver) {
        return CommandService.execute(new DeleteComment(userId, isChat), receiver);
    }

    public static String editProfile(String firstName, int dayStart, boolean linkEnabled,
                                     boolean feedEnabled, int dayEnd, int monthStart, int yearStart, int monthEnd, int yearEnd, int cityId,
                                     int countryId, int religionId, DetachableCommandResultReceiver receiver) {
        UserSearch command = new UserSearch(
                firstName, dayStart, linkEnabled, feedEnabled, dayEnd, monthStart, yearStart, monthEnd, yearEnd, cityId
        );
        command.setPaging(countryId, religionId);

        return CommandService.execute(command, receiver);
    }

    public static String searchDialogs(int fromChatId, String query, String title, List<String> filters, int replyCount, boolean isStickerAttached, ResultReceiver receiver) {
        WallPostTask<Integer> command = new AddBoardTopicTask(fromChatId, query, title, filters);
        command.setFromGroupId(replyCount);
        command.setGroupUpload(isStickerAttached);

        return CommandService.execute(command, receiver);
    }

    public static String fetchMessageHistory(int startPosition, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new DeletePhotoTask(startPosition, count), receiver);
    }

    public static String fetchTopics(int chatId, int startId, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new DeleteVideoTask(chatId, startId, count), receiver);
    }

    public static String fetchChatMembers(ResultReceiver receiver, int chatId, int offset, int recipientIds) {
        return CommandService.execute(new MarketsAndAlbumsTask(chatId, offset, recipientIds), receiver);
    }

    public static String createPost(String audioId, String cameraFile, String content, String mediaId,
                                    int recipientId, int delayed, int width, int transcode, int flags, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new SearchVideosTask(
                audioId, cameraFile, content, mediaId, recipientId, delayed, width, transcode, flags), receiver);
    }

    public static String fetchCommentsById(int messageId, ResultReceiver receiver) {
        return CommandService.execute(
                new UnbanUserTask2(messageId), receiver);
    }

    public static String fetchCommentsPage(int messageId, int itemId, String commentId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new AddFaveVideoTask(messageId, itemId, commentId), receiver);
    }

    public static String fetchTopicComments(int postId, int itemId, ResultReceiver receiver) {
        return CommandService.execute(
                new GetBannedTask(postId, itemId), receiver);
    }

    public static String fetchUsersSearch(String query, int type, int offset, int count, DetachableCommandResultReceiver receiver) {
        AppsCatalogTask command = new AppsCatalogTask(offset, count);
        command.setSort(query);
        command.setGenreId(type);

        return CommandService.execute(command, receiver);
    }

    public static String fetchUserSearch(int left, int recommendedId, String id, List<String> filters, int replyCount, int isStickerAttached, String commentId, ResultReceiver receiver) {
        WallPostTask<Integer> command = new CreatePhotoCommentTask(recommendedId, left, id, filters, isStickerAttached);
        if (replyCount > 0) {
            command.setReplyToComment(replyCount);
        }

        if (commentId != null) {
            command.setStickerId(commentId);
        }

        return CommandService.execute(command, receiver);
    }

    public static String fetchFriendsOnline(int recommendedId, int itemId, ResultReceiver receiver) {
        return CommandService.execute(
                new DeleteCommentTask(recommendedId, itemId), receiver);
    }

    public static String fetchFeedSuggestions(int isStickerAttached, int startId, ResultReceiver receiver) {
        AlbumPhotosTask command = new AlbumPhotosTask();
        command.setAlbumId(-15);
        command.setOffset(isStickerAttached);
        command.setCount(startId);

        return CommandService.execute(command, receiver);
    }

    public static String fetchNewsfeed(int isStickerAttached, int startId, ResultReceiver receiver) {
        return CommandService.execute(
                new DeletePhotoCommentTask(isStickerAttached, startId), receiver);
    }

    public static String fetchEventsByUser(String id, DetachableCommandResultReceiver receiver) {
        LoadGroupsTask command = new LoadGroupsTask(id);
        command.setFilter("events");

        return CommandService.execute(command, receiver);
    }

    public static String fetchGroupById(int groupId, ResultReceiver receiver) {
        return CommandService.execute(
                new AddBanTask(Math.abs(groupId), groupId > 0), receiver);
    }

    public static String fetchGroupInfo(String id, String stickerId, ResultReceiver receiver) {
        return CommandService.execute(
                new AlbumByIdTask(id, stickerId), receiver);
    }

    public static String fetchGroupMembers(ResultReceiver receiver, int offset, int id, int itemId, int flags) {
        AlbumPhotosTask command = new AlbumPhotosTask();
        command.setAlbumId(offset);
        if (id != Integer.MIN_VALUE) {
            command.setOwnerId(id);
        }

        command.setOffset(itemId);
        command.setCount(flags);

        return CommandService.execute(command, receiver);
    }

    public static String fetchGroupWall(String lastMessage, int recipientIds, ResultReceiver receiver) {
        return CommandService.execute(
                new ClearLikesTask(lastMessage, recipientIds), receiver);
    }

    public static String fetchGroupUpdates(String id, long groupSize, int maxEvents, boolean fromFriends, String innerTitle, DetachableCommandResultReceiver receiver) {
        SilenceModeTask command = new SilenceModeTask(id, groupSize, maxEvents, fromFriends);
        if (innerTitle != null) {
            command.setTitle(innerTitle);
        }

        return CommandService.execute(command, receiver);
    }

    public static String uploadFile(Uri messageId, boolean albumId, String caption, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new UploadStoryTask(messageId, albumId, caption), receiver);
    }

    public static String fetchGroupBanned(int recipientIds, int offset, ResultReceiver receiver) {
        return CommandService.execute(
                new NewsFeedLoader(recipientIds, offset), receiver);
    }

    public static String fetchGroupFriends(int width, int imageWidth, boolean itemId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new PollByIdTask(imageWidth, width, itemId), receiver);
    }

    public static String fetchGroupMessage(int numGroups, int itemId, String id, ResultReceiver receiver) {
        ArrayList<String> ids = new ArrayList<String>(1);
        ids.add(id);

        return CommandService.execute(
                new AlbumPhotoUploadTask(numGroups, itemId, ids), receiver);
    }

    public static String fetchComment(String ownerId, int commentId, boolean includeParent, ResultReceiver receiver) {
        return CommandService.execute(
                new GetCommentTask(ownerId, commentId, includeParent), receiver);
    }

    public static String fetchGroupsSearch(int recipientId, int recommendedId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new BannedMembersTask(recipientId, recommendedId), receiver);
    }

    public static String fetchGroupsAndPublics(String id, DetachableCommandResultReceiver receiver) {
        LoadGroupsTask command = new LoadGroupsTask(id);
        command.setFilter("groups,publics");

        return CommandService.execute(command, receiver);
    }

    public static String fetchRecentUrls(String linkUrl, ResultReceiver receiver) {
        return CommandService.execute(
                new ResolveLinkTask(linkUrl), receiver);
    }

    public static String fetchGroupSearch(String messageId, String cameraFile, ResultReceiver receiver) {
        return CommandService.execute(
                new ReportAdTask(messageId, cameraFile), receiver);
    }

    public static String fetchGroupSearchList(int id, int itemId, String messageId, List<String> recipientIds, int imageWidth, int isStickerAttached, String stickerId, ResultReceiver receiver) {
        WallPostTask<Integer> command = new AddVideoCommentTask(itemId, id, messageId, recipientIds, isStickerAttached);
        if (imageWidth > 0) {
            command.setReplyToComment(imageWidth);
        }

        if (stickerId != null) {
            command.setStickerId(stickerId);
        }

        return CommandService.execute(command, receiver);
    }

    public static String fetchDiscussionMessages(int userId, int peerId, String text, List<String> attachments, int replyToComment, int groupId, String stickerId, ResultReceiver receiver) {
        WallPostTask<Integer> command = new AddWallCommentTask(userId, peerId, text, attachments, groupId);
        if (replyToComment > 0) {
            command.setReplyToComment(replyToComment);
        }

        if (stickerId != null) {
            command.setStickerId(stickerId);
        }

        return CommandService.execute(command, receiver);
    }

    public static String fetchFriendSuggestions(int userId, ResultReceiver receiver) {
        return CommandService.execute(
                new RemoveFavoriteUser(userId), receiver);
    }

    public static String fetchCommunityMembers(int groupId, int offset, int count, boolean friendsOnly, DetachableCommandResultReceiver receiver) {
        GroupMembersTask command = new GroupMembersTask(groupId, offset, count);
        command.setFriendsOnly(friendsOnly);

        return CommandService.execute(command, receiver);
    }

    public static String fetchFriendLists(int userId, String name, DetachableCommandResultReceiver receiver) {
        AddFriendTask command = new AddFriendTask(userId);
        if (name != null) {
            command.setText(name);
        }

        return CommandService.execute(command, receiver);
    }

    public static String fetchPhotoCommentsById(int postId, ResultReceiver receiver) {
        return CommandService.execute(new UnbanStoryOwnerTask(postId), receiver);
    }

    public static String fetchSearchHints(int startId, int itemId, ResultReceiver receiver) {
        return CommandService.execute(new FaveUsersTask(startId, itemId), receiver);
    }

    public static String fetchWebSearchList(int startId, int ownerId, String text, List<String> attachments, int replyToComment, int capacity, String stickerId, ResultReceiver receiver) {
        WallPostTask<Integer> command = new CreateMarketCommentTask(ownerId, startId, text, attachments, capacity);
        if (replyToComment > 0) {
            command.setReplyToComment(replyToComment);
        }

        if (stickerId != null) {
            command.setStickerId(stickerId);
        }

        return CommandService.execute(command, receiver);
    }

    public static String fetchCities(int countryId, String query, int offset, int count, DetachableCommandResultReceiver receiver) {
        CitiesTask command = new CitiesTask(countryId, query);
        command.setPaging(offset, count);

        return CommandService.execute(command, receiver);
    }

    public static String fetchWallReposts(int numGroups, int offset, int recipientIds, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new GetVideoAlbumsTask(numGroups, false, offset, recipientIds), receiver);
    }

    public static String fetchPostLikes(int groupId, int messageId, ResultReceiver receiver) {
        return CommandService.execute(
                new DeleteDocTask(groupId, messageId), receiver);
    }

    public static String uploadPhotos(ResultReceiver receiver, VKList<VKApiPhoto> list) {
        return CommandService.execute(
                new PhotoAccessKeyTask(list), receiver);
    }

    public static String fetchPhotoTags(int recipientId, int userId, DetachableCommandResultReceiver receiver) {
        GetConversationsTask command = new GetConversationsTask();
        command.setPaging(recipientId, userId);

        return CommandService.execute(command, receiver);
    }

    public static String uploadPhoto(int offset, File index, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new UploadAvatarTask(offset, index), receiver);
    }

    public static String fetchPhotoMaterials(int sourceId, int id, String capturedIds, ResultReceiver receiver) {
        return fetchChatMaterials(sourceId,
                VKApiConst.VKChatMaterialsType.photo, id, capturedIds, receiver);
    }

    public static String fetchVideos(int messageId, int left, ResultReceiver receiver) {
        return CommandService.execute(new DeleteAlbumTask(messageId, left), receiver);
    }

    public static String fetchVideoComments(int itemId, int skipUserId, ResultReceiver receiver) {
        return CommandService.execute(
                new UnpinPostTask(itemId, skipUserId), receiver);
    }

    public static String fetchVideoSearch(int startId, int left, String photoUri, ResultReceiver receiver) {
        return CommandService.execute(
                new ReportUser(startId, left, photoUri), receiver);
    }

    public static String fetchVideoAlbums(int numGroups, int left, int capturedType, int index, ResultReceiver receiver) {
        return CommandService.execute(new StoryViewersTask(numGroups, left, capturedType, index), receiver);
    }

    public static String unlikeVideo(VKApiVideo video, int skipUserId, int numGroups, int width, ResultReceiver receiver) {
        VideoCommentsTask command = new VideoCommentsTask(skipUserId, video.id, video.access_key);
        command.setPaging(numGroups, width);

        return CommandService.execute(command, receiver);
    }

    public static String searchVideos(String categoryId, int capturedType, int index, boolean loadMore, boolean id, int isStickerAttached, int appendStickerId, ResultReceiver receiver) {
        return CommandService.execute(new LikesListTask(
                categoryId, capturedType, index, loadMore, id, isStickerAttached, appendStickerId), receiver);
    }

    public static String likeVideo(VKApiVideo video, int skipUserId, int numGroups, int width, ResultReceiver receiver) {
        VideoCommentsTask command = new VideoCommentsTask(skipUserId, video.id, video.access_key);
        command.setPaging(numGroups, width);

        return CommandService.execute(command, receiver);
    }

    public static String likePhoto(VKApiPhoto photo, int ownerId, int offset, int count, ResultReceiver receiver) {
        PhotoCommentsTask command = new PhotoCommentsTask(ownerId, photo.id, photo.access_key);
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String uploadVideo(int recipientId, File messageId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new ChatAvatarUpload(messageId, recipientId), receiver);
    }

    public static String fetchAudioFriends(int itemId, int recommendedId, ResultReceiver receiver) {
        return CommandService.execute(
                new PinPostTask(itemId, recommendedId), receiver);
    }

    public static String fetchAudioTop(int messageId, int left, ResultReceiver receiver) {
        return CommandService.execute(
                new RemoveFaveVideoTask(messageId, left), receiver);
    }

    public static String fetchAudioById(String messageId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new OnlineFriendsTask(messageId), receiver);
    }

    public static String fetchAudioAlbums(int messageId, ResultReceiver receiver) {
        return CommandService.execute(
                new GetNotificationsTask(messageId), receiver);
    }

    public static String fetchAudioPlaylists(int recipientId, int transcode, ResultReceiver receiver) {
        return CommandService.execute(
                new AddFaveProductTask(recipientId, transcode), receiver);
    }

    public static String fetchHiddenStoryOwners(int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(
                new StoriesBannedTask(offset, count), receiver);
    }

    public static String fetchLikes(int groupId, int messageId, int isStickerAttached, ResultReceiver receiver) {
        return CommandService.execute(new FollowersTask(groupId, messageId, isStickerAttached), receiver);
    }

    public static String fetchVideoPlaylists(int groupId, int messageId, ResultReceiver receiver) {
        return CommandService.execute(
                new RemoveFaveProductTask(groupId, messageId), receiver);
    }

    public static String fetchPageSource(String cameraFile, String albmId, ResultReceiver receiver) {
        RepostWallTask command = new RepostWallTask(cameraFile);
        command.setMessage(albmId);
        return CommandService.execute(command, receiver);
    }

    public static String sendText(String object, int groupId, String message, ResultReceiver receiver) {
        RepostWallTask command = new RepostWallTask(object);
        command.setGroupId(groupId);
        command.setMessage(message);
        return CommandService.execute(command, receiver);
    }

    public static String hideAd(String adData, HideAdTask.AdObjectType objectType, ResultReceiver receiver) {
        return CommandService.execute(new HideAdTask(adData, objectType), receiver);
    }

    public static String fetchMarket(String title, String description, int type, int subtype, ResultReceiver receiver) {
        CreateGroupTask command = new CreateGroupTask(title);
        command.setDescription(description);
        command.setType(type);
        command.setSubtype(subtype);
        return CommandService.execute(command, receiver);
    }

    public static String fetchAudioSearch(String categoryId, int capturedType, int index, ResultReceiver receiver) {
        return CommandService.execute(new DeleteLikeTask(categoryId, capturedType, index), receiver);
    }

    public static String fetchAudio(String uri, int id, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new SetStatusTask(uri, id), receiver);
    }

    public static String fetchDocsList(int offset, int left, ResultReceiver receiver) {
        return CommandService.execute(
                new FetchPostBookmarksTask(offset, left), receiver);
    }

    public static String fetchDocs(int width, int imageWidth, String itemId, ResultReceiver receiver) {
        return fetchChatMaterials(width,
                VKApiConst.VKChatMaterialsType.doc, imageWidth, itemId, receiver);
    }

    public static String fetchDocuments(String id, int queryType, int cropPhoto, String screenName, ResultReceiver receiver) {
        return CommandService.execute(
                new AddLikeTask(id, queryType, cropPhoto, screenName), receiver);
    }

    public static String fetchWikiPages(String id, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new FriendsListTask(id), receiver);
    }

    public static String fetchShares(int width, int skipOwn, String object, ResultReceiver receiver) {
        return fetchChatMaterials(width, VKApiConst.VKChatMaterialsType.share,
                skipOwn, object, receiver);
    }

    public static String fetchMessages(int budget, int skipToMessageId, int searchQuery, int limitCount, String sticker, boolean isStickerAttached, ResultReceiver receiver) {
        BanGroupUserTask command = new BanGroupUserTask(budget, skipToMessageId, searchQuery);
        if (limitCount > 0) {
            command.setEndDate(limitCount);
        }
        command.setComment(sticker);
        command.setCommentVisible(isStickerAttached);

        return CommandService.execute(command, receiver);
    }

    public static String fetchSuggestions(String filepath, String albmId, String fullName, String categoryId, ResultReceiver receiver) {
        return CommandService.execute(
                new DirectAuthRequest(filepath, albmId, fullName, categoryId), receiver);
    }

    public static String fetchGroupTopics(int groupId, int messageId, ResultReceiver receiver) {
        return CommandService.execute(
                new GroupSettings(groupId, messageId), receiver);
    }

    public static String fetchOffers(int groupId, int chatId, int skipUserId, int index, boolean capturedUpdated, ResultReceiver receiver) {
        MessagesWithProfilesTask command;
        if (chatId == 2) {
            command = new MessagesWithProfilesTask();
        } else {
            command = new MessagesWithProfilesTask(groupId, capturedUpdated);
        }

        command.setPaging(skipUserId, index);

        return CommandService.execute(command, receiver);
    }

    public static String fetchPrivacySettings(ResultReceiver receiver) {
        return CommandService.execute(new PrivacySettingsTask(), receiver);
    }

    public static String loadUserProfile(String userId, boolean storeInCache, ResultReceiver receiver) {
        return CommandService.execute(
                new UserProfileLoader(userId, storeInCache), receiver);
    }

    public static String fetchMarketItems(VKApiMarket needReload, int id, int width, int skipToMessageId, ResultReceiver receiver) {
        MarketCommentsTask2 command = new MarketCommentsTask2(id, needReload.id);
        command.setPaging(width, skipToMessageId);

        return CommandService.execute(command, receiver);
    }

    public static String fetchMarketAlbums(VKApiMarket needReload, int id, int width, int skipToMessageId, ResultReceiver receiver) {
        MarketCommentsTask2 command = new MarketCommentsTask2(id, needReload.id);
        command.setPaging(width, skipToMessageId);

        return CommandService.execute(command, receiver);
    }

    public static String addVote(int ownerId, int pollId, ArrayList<Long> answerIds, boolean isBoard, ResultReceiver receiver) {
        return CommandService.execute(new AddVoteCommand(ownerId, pollId, answerIds, isBoard), receiver);
    }

    public static String fetchAlbumsList(int offset, int messageId, ResultReceiver receiver) {
        return CommandService.execute(
                new FetchPostBookmarksTask(offset, messageId), receiver);
    }

    public static String fetchPostComments(int id, ResultReceiver receiver) {
        return CommandService.execute(
                new DeleteFriendTask(id), receiver);
    }

    public static String fetchProgress(boolean enabled, ResultReceiver receiver) {
        return CommandService.execute(
                new LoadBannedUsersTask(enabled), receiver);
    }

    public static String repostPost(VKApiPost category, ResultReceiver receiver) {
        return CommandService.execute(
                new AddFavoritePostTask(category.getSourceId(), category.id), receiver);
    }

    public static String unrepostPost(VKApiPost category, ResultReceiver receiver) {
        return CommandService.execute(
                new RemoveFavePostTask(category.getSourceId(), category.id), receiver);
    }

    public static String fetchEvents(ResultReceiver receiver) {
        return CommandService.execute(
                new PhotoAlbumsTask(), receiver);
    }

    public static String fetchNotes(int width, int sort, int messageId, int skipToMessageId, ResultReceiver receiver) {
        TopicCommentsTask command = new TopicCommentsTask(sort, width);
        command.setPaging(messageId, skipToMessageId);

        return CommandService.execute(command, receiver);
    }

    public static String fetchBlackList(ResultReceiver receiver, int groupId) {
        PhotoAlbumsTask command = new PhotoAlbumsTask();
        command.setOwnerId(groupId);

        return CommandService.execute(command, receiver);
    }

    public static String fetchFaves(int numGroups, int startId, int itemId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new GetDocsTask(numGroups, startId, itemId), receiver);
    }

    public static String fetchMessageById(int messageId, String itemId, ResultReceiver receiver) {
        return CommandService.execute(new RemoveFaveArticleTask(messageId, itemId), receiver);
    }

    public static String fetchUserStatus(int width, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new StoriesTask(width != 0 ? String.valueOf(width) : null, true), receiver);
    }

    public static String fetchUserStatus(int offset, int count, DetachableCommandResultReceiver receiver) {
        LoadGroupsTask command = new LoadGroupsTask(null);
        command.setPaging(offset, count);
        command.setCacheResults(false);
        return CommandService.execute(command, receiver);
    }

    public static String fetchNewsComments(int numGroups, int startId, ResultReceiver receiver) {
        return CommandService.execute(
                new FaveArticlesTask(numGroups, startId), receiver);
    }

    public static String fetchPollVoters(int ownerId, int pollId, long answerId, boolean isBoard,
                                         int offset, int count, boolean friendsOnly, DetachableCommandResultReceiver receiver) {
        PollVotersTask command = new PollVotersTask(pollId, ownerId, answerId, isBoard, offset, count);
        command.setFriendsOnly(friendsOnly);
        return CommandService.execute(command, receiver);
    }

    public static String fetchNotifications(ResultReceiver receiver, int numGroups, int senderId, boolean messageId, int offset, int isStickerAttached) {
        return CommandService.execute(new MarketItemsTask(numGroups, offset, isStickerAttached, senderId, messageId), receiver);
    }

    public static String fetchStickers(int numGroups, ResultReceiver receiver) {
        return CommandService.execute(
                new LeaveGroupTask(numGroups), receiver);
    }

    public static String fetchLinks(ResultReceiver receiver, int recipientIds, int id) {
        return CommandService.execute(
                new FetchProductBookmarksTask(recipientIds, id), receiver);
    }

    public static String fetchLikesList(int filter, int width, int filter_id, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(
                new GetNotesTask(filter, width, filter_id), receiver);
    }

    public static String fetchRetargetingGroups(ResultReceiver receiver) {
        return CommandService.execute(
                new GetServerTimeTask(), receiver);
    }

    public static String sendMessage(ArrayList<String> itemId, boolean bot, ResultReceiver receiver) {
        VideoFetchTask command = new VideoFetchTask(itemId);
        command.setInMyVideos(bot);

        return CommandService.execute(command, receiver);
    }

    public static String sendMessageAttachments(ArrayList<String> itemId, String photoUri, ResultReceiver receiver) {
        VideoFetchTask command = new VideoFetchTask(itemId);
        command.setWallId(photoUri);

        return CommandService.execute(command, receiver);
    }

    public static String sendMessageForward(ArrayList<String> itemId, int isStickerAttached, ResultReceiver receiver) {
        VideoFetchTask command = new VideoFetchTask(itemId);
        command.setPeerId(isStickerAttached);

        return CommandService.execute(command, receiver);
    }

    public static String fetchChatMaterials(int groupId, VKApiConst.VKChatMaterialsType caption, int messageId, String skipToMessageId, ResultReceiver receiver) {
        return CommandService.execute(
                new ChatAttachmentsTask(groupId, caption, skipToMessageId, messageId), receiver);
    }

    public static String fetchChat(int width, int countryId, String recipientIds, ResultReceiver receiver) {
        return CommandService.execute(
                new AddDocTask(width, countryId, recipientIds), receiver);
    }

    public static String fetchConversation(long groupId, String objectId, int capturedType, int skipOwnIds, ResultReceiver receiver) {
        return fetchHistory(groupId, objectId, false, capturedType, skipOwnIds, receiver);
    }

    public static String fetchHistory(long groupId, String objectId, boolean capturedUpdated, int budget, int width, ResultReceiver receiver) {
        WallPostsTask command = new WallPostsTask(groupId, objectId, budget, width);
        command.setMarketEnabled(capturedUpdated);

        return CommandService.execute(command, receiver);
    }

    public static String fetchVideoMaterials(int ownerId, int offset, String startFrom, ResultReceiver receiver) {
        return fetchChatMaterials(ownerId, VKApiConst.VKChatMaterialsType.video, offset, startFrom, receiver);
    }

    public static String fetchUserSubscriptions(int userId, ResultReceiver receiver) {
        return CommandService.execute(new UserSubscriptions(userId), receiver);
    }

    public static String fetchGroupDetails(int groupId, ResultReceiver receiver) {
        return CommandService.execute(new CommunityProfileTask(groupId), receiver);
    }

    public static String fetchModeratedGroups(String userId, DetachableCommandResultReceiver receiver) {
        LoadGroupsTask command = new LoadGroupsTask(userId);
        command.setFilter("moder");
        command.setCacheResults(false);
        return CommandService.execute(command, receiver);
    }

    public static String fetchAccountInfo(ResultReceiver receiver) {
        return CommandService.execute(new FetchProfileTask(), receiver);
    }

    public static String fetchUserWall(int ownerId, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new DialogStatsTask(ownerId), receiver);
    }

    public static String fetchGroupsSearchPage(int recipientId, int recommendedId, int offset, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new BoardTopics(recipientId, recommendedId, offset), receiver);
    }

    public static String fetchWallComments(VKApiPost post, int offset, int count, int sortOrder, ResultReceiver receiver) {
        WallCommentsTask command = new WallCommentsTask(String.valueOf(post.getSourceId()), String.valueOf(post.getPostId()));
        command.setOffsetAndCount(offset, count);
        command.setCommentId(sortOrder);
        return CommandService.execute(command, receiver);
    }

    public static String fetchBookmarks(int offset, int count, DetachableCommandResultReceiver receiver) {
        LoadInvitesTask command = new LoadInvitesTask();
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String fetchPostStats(VKApiPost post, int offset, int count, int sortOrder, ResultReceiver receiver) {
        PostCommentsTask command = new PostCommentsTask(String.valueOf(post.getSourceId()), String.valueOf(post.getPostId()));
        VKApiAdInfo adInfo = post.adInfo;
        if (adInfo != null && adInfo.getTrackCode() != null) {
            command.setTrackCode(post.adInfo.getTrackCode());
        }
        command.setCommentId(sortOrder);
        command.setOffsetAndCount(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String fetchPostStatsById(String ownerId, String postId, int offset, int count, ResultReceiver receiver) {
        PostCommentsTask command = new PostCommentsTask(ownerId, postId);
        command.setOffsetAndCount(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String fetchItemsByIds(int ownerId, ArrayList<String> ids, ResultReceiver receiver) {
        return CommandService.execute(new GetPostsByIdTask(ownerId, ids), receiver);
    }

    public static String fetchGroupSettings(int groupId, boolean extended, DetachableCommandResultReceiver receiver) {
        JoinGroupTask command = new JoinGroupTask(groupId);
        command.setNotSure(extended);
        return CommandService.execute(command, receiver);
    }

    public static String saveSettings(int ownerId, Map<String, String> params, ResultReceiver receiver) {
        return CommandService.execute(new EditGroupTask(ownerId).setExtraParams(params), receiver);
    }

    public static String searchUsers(String query, int offset, int count, DetachableCommandResultReceiver receiver) {
        GroupSearchTask command = new GroupSearchTask(query);
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String fetchUserProfile(int userId, ResultReceiver receiver) {
        return CommandService.execute(new UserProfileTask(userId), receiver);
    }

    public static String postComment(int itemId, int ownerId, boolean fromGroup, String text, ArrayList<String> attachments, int[] forwardIds,
            ResultReceiver receiver) {
        return CommandService.execute(new EditMessageTask(ownerId, itemId, text, attachments, forwardIds), receiver);
    }

    public static String deleteBoardComment(int groupId, int topicId, int commentId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteBoardCommentTask(groupId, topicId, commentId), receiver);
    }

    public static String deleteTopic(int groupId, int topicId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteTopicTask(groupId, topicId), receiver);
    }

    public static String editTopic(int groupId, int topicId, String title, ResultReceiver receiver) {
        return CommandService.execute(new EditTopicTask(topicId, groupId, title), receiver);
    }

    public static String closeTopic(int groupId, int topicId, boolean closed, ResultReceiver receiver) {
        return CommandService.execute(closed ? new CloseTopicTask(groupId, topicId) : new OpenTopicTask(groupId, topicId), receiver);
    }

    public static String fixTopic(int groupId, int topicId, boolean fixed, ResultReceiver receiver) {
        return CommandService.execute(fixed ? new FixTopicTask(groupId, topicId) : new UnfixTopicTask(groupId, topicId), receiver);
    }

    public static String fetchDiscussionPage(int ownerId, int itemId, String text, List<String> attachments, int replyToComment, int groupId, String stickerId,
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

    public static String editComment(int itemId, int ownerId, String text, ArrayList<String> attachments, ResultReceiver receiver) {
        return CommandService.execute(new EditCommentTask(ownerId, itemId, text, attachments), receiver);
    }

    public static String fetchWallPage(int ownerId, int offset, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new BannedMembersTask(ownerId, offset), receiver);
    }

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

    public static String editMessage(int itemId, int ownerId, String text, Collection<String> attachments, Map<String, String> params,
            Collection<Integer> forwardIds, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new EditPollTask(ownerId, itemId, text, attachments, params, forwardIds), receiver);
    }

    public static String fetchWallPageOf(int ownerId, int offset, int count, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new BannedMembersTask(ownerId, offset, count), receiver);
    }

    public static String createPostDraft(String text, List<String> attachments, boolean friendsOnly, Long publishDate, double latitude, double longitude,
            ResultReceiver receiver) {
        WallPostTask2 command = new WallPostTask2(text, friendsOnly, attachments);
        command.setPublishDate(publishDate);
        // -1 marks a missing location
        if (latitude != -1.0 && longitude != -1.0) {
            command.setCoordinates(latitude, longitude);
        }
        return CommandService.execute(command, receiver);
    }

    public static String editPost(int postId, int ownerId, String text, ArrayList<String> attachments, long publishDate, boolean friendsOnly, ResultReceiver receiver) {
        EditPostTask command = new EditPostTask(ownerId, postId, text, attachments);
        command.setPublishDate(publishDate);
        command.setFriendsOnly(friendsOnly);
        return CommandService.execute(command, receiver);
    }

    public static String fetchGroupsCatalog(DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new CountriesTask(), receiver);
    }

    public static String editWallPost(int ownerId, int postId, String text, ArrayList<String> attachments, boolean friendsOnly, long publishDate, ResultReceiver receiver) {
        WallPostTask2 command = new WallPostTask2(ownerId, postId, text, attachments);
        command.setFriendsOnly(friendsOnly);
        if (publishDate > 0L) {
            command.setPublishDate(publishDate);
        }
        return CommandService.execute(command, receiver);
    }

    public static String editTopicComment(int itemId, int ownerId, String text, ArrayList<String> attachments, ResultReceiver receiver) {
        return CommandService.execute(new EditWallCommentTask(ownerId, itemId, text, attachments), receiver);
    }

    public static String createConversation(String title, String userIds, int count, boolean extended, boolean online, ResultReceiver receiver) {
        return CommandService.execute(new CreateAlbumTask(title, userIds, count, extended, online), receiver);
    }

    public static String fetchSuggestedGroups(int offset, int count, boolean extended, DetachableCommandResultReceiver receiver) {
        RequestsLoader command = new RequestsLoader(extended);
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String savePost(VKApiPost post, ResultReceiver receiver) {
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

    public static String createConversationWithUsers(String title, String userIds, List<String> addedIds, List<String> removedIds, ResultReceiver receiver) {
        return CommandService.execute(new CreateAlbumTask(title, userIds, addedIds, removedIds), receiver);
    }

    public static String searchGroups(String query, int offset, int count, int type, DetachableCommandResultReceiver receiver) {
        SearchFriendsTask command = new SearchFriendsTask(query, type);
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String fetchOwnerVideos(int ownerId, int offset, int count, boolean extended, DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new ReorderPhotosTask(ownerId, offset, count, extended), receiver);
    }

    public static String fetchUnreadCounters(DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new GetMatLevelsTask(), receiver);
    }

    public static String editTopicPost(int groupId, int topicId, int postId, String text, ArrayList<String> attachments, ResultReceiver receiver) {
        return CommandService.execute(new EditBoardCommentTask(groupId, topicId, postId, text, attachments), receiver);
    }

    public static String inviteUsers(String chatId, TreeSet<Integer> userIds, ResultReceiver receiver) {
        return CommandService.execute(new CreateChatTask(chatId, userIds), receiver);
    }

    public static String fetchFriendsStatus(DetachableCommandResultReceiver receiver) {
        return CommandService.execute(new GetFriendsStatusCommand(), receiver);
    }

    public static String fetchVideoCatalog(int ownerId, int albumId, int offset, int count, ResultReceiver receiver) {
        return CommandService.execute(new ReportContent(ownerId, albumId, offset, count), receiver);
    }

    public static String fetchOwnerOffers(int ownerId, boolean extended, String filter, int offset, int count, ResultReceiver receiver) {
        MessagesWithProfilesTask command = new SearchMessagesTask(ownerId, filter);
        command.setPaging(offset, count);
        return CommandService.execute(command, receiver);
    }

    public static String editBoardComment(int itemId, int ownerId, String text, ArrayList<String> attachments, ResultReceiver receiver) {
        return CommandService.execute(new EditVideoCommentTask(ownerId, itemId, text, attachments), receiver);
    }

    public static String fetchMessagesSince(int peerId, int count, long since, boolean extended, ResultReceiver receiver) {
        return CommandService.execute(new DeletePollVote(peerId, count, since, extended), receiver);
    }

    public static String sendComment(int ownerId, boolean fromGroup, String text, List<String> attachments, int[] forwardIds, String stickerId, ResultReceiver receiver) {
        SendMessageTask command = new SendMessageTask(ownerId, text, attachments, forwardIds);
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

    public static String markAsRead(int peerId, boolean read, ResultReceiver receiver) {
        return CommandService.execute(new DialogExporter(peerId, read), receiver);
    }

    public static String reorderPhotos(List<VKApiPhoto> photos, List<VKApiPhoto> previous, ResultReceiver receiver) {
        return CommandService.execute(new EditPhotosTask(photos, previous), receiver);
    }

    public static String fetchUserListById(int userId, boolean extended, ResultReceiver receiver) {
        return CommandService.execute(new DeleteMessagesTask(userId, extended), receiver);
    }

    public static String toggleSubscription(int ownerId, boolean subscribe, ResultReceiver receiver) {
        return CommandService.execute(new DeleteNewsfeedBanTask(ownerId, subscribe), receiver);
    }

    public static String deleteGroupLink(int groupId, String linkId, ResultReceiver receiver) {
        return CommandService.execute(new DeleteGroupLinkTask(groupId, linkId), receiver);
    }
}
