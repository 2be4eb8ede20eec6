package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiClearLikesResponse;
import com.vk.sdk.api.model.VKApiClearWallResponse;
import com.vk.sdk.api.model.VKApiCommunityArray;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiDialogStatsAttachmentResponse;
import com.vk.sdk.api.model.VKApiDialogStatsResponse;
import com.vk.sdk.api.model.VKApiDialogsWithProfiles;
import com.vk.sdk.api.model.VKApiFriendsSearch;
import com.vk.sdk.api.model.VKApiInfo;
import com.vk.sdk.api.model.VKApiLikesStatsResponse;
import com.vk.sdk.api.model.VKApiMarketCommentsWithLikes;
import com.vk.sdk.api.model.VKApiMessagesWithProfiles;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiNotificationsResult;
import com.vk.sdk.api.model.VKApiPhotoCommentsWithLikes;
import com.vk.sdk.api.model.VKApiPhotosFull;
import com.vk.sdk.api.model.VKApiPoll;
import com.vk.sdk.api.model.VKApiPostCommentsWithLikes;
import com.vk.sdk.api.model.VKApiPostsExtended;
import com.vk.sdk.api.model.VKApiProfiles;
import com.vk.sdk.api.model.VKApiRequestsWithProfiles;
import com.vk.sdk.api.model.VKApiTopicCommentsExtended;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKApiVideoCommentsWithLikes;
import com.vk.sdk.api.model.VKMessagesArray;
import com.vk.sdk.api.model.VKSubscriptions;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.api.model.VKVideoArray;
import com.vk.sdk.api.model.VkApiMarketsWithAlbums;

/**
 * Receive same results as from several API method, but with only one request.
 */
public class VKApiExecute extends VKApiBase {
	/**
	 * Group string for every request below. Several script names passed to prepareRequest differ
	 * from the Java method name, so trace a call by the quoted string, not by the method.
	 */
	@Override
	protected String getMethodsGroup() {
		return "execute";
	}

	/**
	 * Parameters pass through unchanged and no func_v is written, so a null argument is not
	 * dereferenced here. The reply is read as VKApiDialogStatsResponse.
	 */
	public VKRequest dialogStats(VKParameters parameters) {
		return prepareRequest("dialogStats", parameters, VKApiDialogStatsResponse.class);
	}

	/**
	 * Returns statistics on media attachments of user's messages.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.START_TIME — Beginning timestamp for searching media attachment (by default - previous 24 hours)</li>
	 * <li>VKApiConst.END_TIME — Ending timestamp for searching media attachment (by default - current timestamp)</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest dialogStatsAttachment(VKParameters parameters) {
		// Same parameter handling as dialogStats, but with its own response class, so the two
		// results are not interchangeable.
		return prepareRequest("dialogStatsAttachment", parameters, VKApiDialogStatsAttachmentResponse.class);
	}

	/**
	 * Edits users' answers to the poll. This can be done if the poll is anonymous only.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.POLL_ID — vote ID.</li>
	 * <li>VKApiConst.ANSWER_IDS — list of answer IDs.</li>
	 * <li>VKApiConst.OWNER_ID — poll creator ID</li>
	 * <li>VKApiConst.POTENT — poll balance</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest editPoll(VKParameters parameters) {
		// The edited poll is read back as VKApiPoll. Nothing is added to parameters, unlike the
		// func_v methods.
		return prepareRequest("editPoll", parameters, VKApiPoll.class);
	}

	/**
	 * First of four methods that call the same script, getCommentsWithLikesNew, with func_v 3.
	 * Only the response class differs (post, market, photo, video), so the caller must pick the
	 * method that matches the entity ID it passes.
	 */
	public VKRequest getCommentsWithLikes(VKParameters parameters) {
		// put writes into the caller's own object before the request is built, so a VKParameters
		// reused for another call still carries this func_v. A null argument throws
		// NullPointerException here. The same applies to every func_v line below.
		parameters.put("func_v", 3);
		return prepareRequest("getCommentsWithLikesNew", parameters, VKApiPostCommentsWithLikes.class);
	}

	/**
	 * Get comments and others entities (topics, photo, video, market) with its users
	 * plus true which is localized result execute method, which means that all data that
	 * is returned will be relevant to the transferred locale.
	 * 
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.OWNER_ID — wall owner ID</li>
	 * <li>VKApiConst.POST_ID — post ID</li>
	 * <li>VKApiConst.PLUS — Do not alter.</li>
	 * <li>VKApiConst.OFFSET — (Default 0) sample offset. To use the previous <var>start_comment_id</var> parameter, set the offset to -1. For example, <var>start_comment_id</var>=43&<var>offset</var>=-1 gets
	 * comments from 37 to 43.</li>
	 * <li>VKApiConst.COUNT — number of comments to return. Default 20.</li>
	 * <li>VKApiConst.SORT — sort order: 'asc' — old first, 'desc' — new first.</li>
	 * <li>VKApiConst.HASH — short key to return or open base comment list.</li>
	 * <li>VKApiConst.ACCESS_KEY — security key.</li>
	 * <li>VKApiConst.PREVIEW_LENGTH — exceprt length characters (0 - whole text); default 90 symbols.</li>
	 * <li>VKApiConst.EXTENDED — whether report the lists of users, book groups and media (true, 1 — return, false, 0 — not return).</li>
	 * </ul>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getCommentsWithLikesMarket(VKParameters parameters) {
		// Same script and func_v as getCommentsWithLikes. Only the result type changes, to
		// VKApiMarketCommentsWithLikes, so market items must come through this variant.
		parameters.put("func_v", 3);
		return prepareRequest("getCommentsWithLikesNew", parameters, VKApiMarketCommentsWithLikes.class);
	}

	/**
	 * Get comments and others entities (topics, photo, video, market) with its users
	 * plus true which is localized result execute method, which means that all data that
	 * is returned will be relevant to the transferred locale.
	 *
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.OWNER_ID — wall owner ID</li>
	 * <li>VKApiConst.PHOTO_ID — photo ID</li>
	 * <li>VKApiConst.PLUS — Do not alter.</li>
	 * <li>VKApiConst.OFFSET — (Default 0) sample offset. To use the previous <var>start_comment_id</var> parameter, set the offset to -1. For example, <var>start_comment_id</var>=43&<var>offset</var>=-1 gets
	 * comments from 37 to 43.</li>
	 * <li>VKApiConst.COUNT — number of comments to return. Default 20.</li>
	 * <li>VKApiConst.SORT — sort order: 'asc' — old first, 'desc' — new first.</li>
	 * <li>VKApiConst.HASH — short key to return or open base comment list.</li>
	 * <li>VKApiConst.ACCESS_KEY — security key.</li>
	 * <li>VKApiConst.PREVIEW_LENGTH — exceprt length characters (0 - whole text); default 90 symbols.</li>
	 * <li>VKApiConst.EXTENDED — whether report the lists of users, book groups and media (true, 1 — return, false, 0 — not return).</li>
	 * </ul>
	 *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getCommentsWithLikesPhoto(VKParameters parameters) {
		// Photo variant of getCommentsWithLikesNew, with the same func_v, read as
		// VKApiPhotoCommentsWithLikes.
		parameters.put("func_v", 3);
		return prepareRequest("getCommentsWithLikesNew", parameters, VKApiPhotoCommentsWithLikes.class);
	}

	/**
	 * Get comments and others entities (topics, photo, video, market) with its users
	 * plus true which is localized result execute method, which means that all data that
	 * is returned will be relevant to the transferred locale.
	 *
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.OWNER_ID — wall owner ID</li>
	 * <li>VKApiConst.VIDEO_ID — VIDEO ID</li>
	 * <li>VKApiConst.PLUS — Do not alter.</li>
	 * <li>VKApiConst.OFFSET — (Default 0) sample offset. To use the previous <var>start_comment_id</var> parameter, set the offset to -1. For example, <var>start_comment_id</var>=43&<var>offset</var>=-1 gets
	 * comments from 37 to 43.</li>
	 * <li>VKApiConst.COUNT — number of comments to return. Default 20.</li>
	 * <li>VKApiConst.SORT — sort order: 'asc' — old first, 'desc' — new first.</li>
	 * <li>VKApiConst.HASH — short key to return or open base comment list.</li>
	 * <li>VKApiConst.ACCESS_KEY — security key.</li>
	 * <li>VKApiConst.PREVIEW_LENGTH — exceprt length characters (0 - whole text); default 90 symbols.</li>
	 * <li>VKApiConst.EXTENDED — whether report the lists of users, book groups and media (true, 1 — return, false, 0 — not return).</li>
	 * </ul>
	 *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getCommentsWithLikesVideo(VKParameters parameters) {
		// Video variant. Only VKApiVideoCommentsWithLikes separates it from the other three.
		parameters.put("func_v", 3);
		return prepareRequest("getCommentsWithLikesNew", parameters, VKApiVideoCommentsWithLikes.class);
	}

	public VKRequest getCommunityProfile(VKParameters parameters) {
		// func_v is 5 here, while getInfo and getUserProfile send 3. Each method keeps its own
		// value, so copying a put line between methods changes what is sent.
		parameters.put("func_v", 5);
		return prepareRequest("getCommunityProfile", parameters, VKApiCommunityFull.class);
	}

	/**
	 * The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.FIELDS — additional community fields.</li>
	 * <li>VKApiConst.NAME_CASE — case for declension of user name and surname. Can be "nom", "gen", "dat", "acc", "ins" and "abl"; default - "nom""</li>
	 * </ul>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getFriendsStatus(VKParameters parameters) {
		// This is the only method in this class that passes no response class, so its reply stays
		// in the two-argument prepareRequest's form.
		return prepareRequest("getFriendsStatus", parameters);
	}

	/**
	 * Returns current information you need to launch and to work with VK.
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getInfo(VKParameters parameters) {
		// Parameters are written to even though the doc lists none, so the caller must still pass
		// a non-null object.
		parameters.put("func_v", 3);
		return prepareRequest("getInfo", parameters, VKApiInfo.class);
	}

	/**
	 * The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.TYPE — resource type: 'post' for user or community wall post, 'comment' for post comment, 'photo'.</li>
	 * <li>VKApiConst.PAGE_URL — resource URL.</li>
	 * <li>VKApiConst.ITEM_ID — resource ID.</li>
	 * <li>VKApiConst.OWNER_ID — users' IDs whose likes are to be returned.</li>
	 * <li>VKApiConst.PAGE_OWNER_ID — wall post author ID</li>
	 * <li>VKApiConst.COPY — <var>like</var> object ID</li>
	 * <li>VKApiConst.OFFSET — (Default 0)</li>
	 * <li>VKApiConst.COUNT — (Default 100)</li>
	 * <li>VKApiConst.FRIENDS_ONLY — 1 - to only return the current user's friends, 0 - to return all users (default)</li>
	 * <li>VKApiConst.EXTENDED — 1 - return additional <var>likes</var> information (no default)</li>
	 * <li>VKApiConst.SKIP_OWN — Do not alter.</li>
	 * </ul>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getLikes(VKParameters parameters) {
		// Read as VKApiLikesStatsResponse. No func_v is added, so the caller's parameters are left
		// as given.
		return prepareRequest("getLikes", parameters, VKApiLikesStatsResponse.class);
	}

	/**
	 * Gets available list of markets and albums.
	 *
	 * The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.COUNT — (Default 10)</li>
	 * <li>VKApiConst.OFFSET — (Default 0)</li>
	 * <li>VKApiConst.EXTENDED — 1 get extended fields</li>
	 * </ul>
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getMarketsAndAlbums(VKParameters parameters) {
		// Markets and albums come back together in one VkApiMarketsWithAlbums.
		return prepareRequest("getMarketsAndAlbums", parameters, VkApiMarketsWithAlbums.class);
	}

	@Deprecated
	public VKRequest getMessagesByIdsWithProfiles(VKParameters parameters) {
		// Deprecated. It sends func_v 2 and reads VKApiDialogsWithProfiles, whereas
		// getMessagesWithProfiles sends 6 and reads VKApiMessagesWithProfiles.
		parameters.put("func_v", 2);
		return prepareRequest("getMessagesByIdsWithProfiles", parameters, VKApiDialogsWithProfiles.class);
	}

	public VKRequest getMessagesWithProfiles(VKParameters parameters) {
		// searchMessagesWithProfiles reads the same VKApiMessagesWithProfiles class but sends
		// func_v 2. The two values are not shared, so changing one leaves the other alone.
		parameters.put("func_v", 6);
		return prepareRequest("getMessagesWithProfiles", parameters, VKApiMessagesWithProfiles.class);
	}

	/**
	 * <br/>
	 * The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.COUNT — Number of mutual friends returned (maximum 10).</li>
	 * <li>VKApiConst.SOURCE_UID — ID of the user whose mutual friends are returned (VK.api.uid, current user by default).</li>
	 * <li>VKApiConst.TARGET_UID — ID of the user with whom mutual friends are returned (this parameter is required).</li>
	 * </ul>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getMutualFriends(VKParameters parameters) {
		// Mutual friends are parsed as VKUsersArray, the same class getOnlineFriends uses.
		return prepareRequest("getMutualFriends", parameters, VKUsersArray.class);
	}

	/**
	 * Passes the caller's parameters as given and reads VKApiNotificationsResult.
	 */
	public VKRequest getNotifications(VKParameters parameters) {
		return prepareRequest("getNotifications", parameters, VKApiNotificationsResult.class);
	}

	/**
	 * The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.ORDER — sample type: 'random' — random order; 'hints' — the same order as in "All Friends" section; 'mobile' — users with mobile only.</li>
	 * <li>VKApiConst.COUNT — number of friends to return.</li>
	 * <li>VKApiConst.OFFSET — <var>offset</var> needed to return a specific subset of friends.</li>
	 * <li>VKApiConst.LIST_ID — friend list ID to sample from (ignored if <var>order=hints</var>)
	 * <div>
	 * <p>
	 * <b>Note:</b>
	 * To return the best friend list IDs, use friends.getLists.
	 * </p>
	 * </div>
	 * </li>
	 * <li>VKApiConst.NAME_CASE — case for declension of user name and surname: 'nom' — nominative (default), 'gen' — genitive , 'dat' — dative, 'acc' — accusative, 'ins' — instrumental, 'abl' — prepositional</li>
	 * </ul>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getOnlineFriends(VKParameters parameters) {
		// Shares VKUsersArray with getMutualFriends, and the parameters are not modified.
		return prepareRequest("getOnlineFriends", parameters, VKUsersArray.class);
	}

	/**
	 * The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.COUNT — (Default 100)</li>
	 * <li>VKApiConst.OFFSET — (Default 0)</li>
	 * <li>VKApiConst.EXTENDED — 1 - return additional <var>likes</var> information (no default)</li>
	 * <li>VKApiConst.SKIP — Do not alter.</li>
	 * <li>VKApiConst.PHOTO_SIZES — 1 - return photo sizes in a special format.</li>
	 * </ul>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getPhotosFull(VKParameters parameters) {
		// The script name carries a "NewSaved" suffix that the Java name lacks.
		return prepareRequest("getPhotosFullNewSaved", parameters, VKApiPhotosFull.class);
	}

	/**
	 * <div class="methodinfo"> The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.UIDS — user IDs or their <var>screen names</var> (<b>screen_name</b>). By default, current user ID.</li>
	 * <li>VKApiConst.FIELDS — list of profile fields to return.</li>
	 * <li>VKApiConst.NAME_CASE — case for declension of user name and surname: 'nom' — nominative (default), 'gen' — genitive , 'dat' — dative, 'acc' — accusative, 'ins' — instrumental, 'abl' — prepositional</li>
	 * </ul>
	 * </div>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getProfiles(VKParameters parameters) {
		// Takes the same documented parameters as getUserProfile, but sets no func_v and reads
		// VKApiProfiles instead of VKApiUserFull.
		return prepareRequest("getProfiles", parameters, VKApiProfiles.class);
	}

	public VKRequest getRequestsWithProfiles(VKParameters parameters) {
		// The script name ends in "New", unlike the Java name. No func_v is written.
		return prepareRequest("getRequestsWithProfilesNew", parameters, VKApiRequestsWithProfiles.class);
	}

	public VKRequest getTopicCommentsWithProfile(VKParameters parameters) {
		// Topic comments come back as VKApiTopicCommentsExtended, a different class from the
		// VKApiCommentsExtended used by the board getComments.
		parameters.put("func_v", 2);
		return prepareRequest("getTopicCommentsWithProfile", parameters, VKApiTopicCommentsExtended.class);
	}

	/**
	 * <div class="methodinfo"> The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.UIDS — user IDs or their <var>screen names</var> (<b>screen_name</b>). By default, current user ID.</li>
	 * <li>VKApiConst.FIELDS — list of profile fields to return.</li>
	 * <li>VKApiConst.NAME_CASE — case for declension of user name and surname: 'nom' — nominative (default), 'gen' — genitive , 'dat' — dative, 'acc' — accusative, 'ins' — instrumental, 'abl' — prepositional</li>
	 * </ul>
	 * </div>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getUserProfile(VKParameters parameters) {
		// Unlike getProfiles, this one modifies the caller's parameters before the request is
		// built.
		parameters.put("func_v", 3);
		return prepareRequest("getUserProfile", parameters, VKApiUserFull.class);
	}

	/**
	 * The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.UID — user ID</li>
	 * </ul>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getUserSubscriptions(VKParameters parameters) {
		// Read as VKSubscriptions. The deprecated getUserSubscriptionsGroups below reads
		// VKApiCommunityArray instead.
		return prepareRequest("getUserSubscriptions", parameters, VKSubscriptions.class);
	}

	/**
	 * <div class="methodinfo"> The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.OWNER_ID String(40) — user/group ID whose groups are to be returned.</li>
	 * <li>VKApiConst.COUNT Int(5)— maximum returned number of groups.</li>
	 * <li>VKApiConst.WITH_CURRENT Int(5)— is the group that triggered the procedure included in the list of groups.</li>
	 * </ul>
	 * </div>
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public VKRequest getUserSubscriptionsGroups(VKParameters parameters) {
		return prepareRequest("getUserSubscriptionsGroups", parameters, VKApiCommunityArray.class);
	}

	/**
	 * <div class="methodinfo"> The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.OWNER_ID - wall owner ID</li>
	 * <li>VKApiConst.DOMAIN - (Default: current user ID) user name.</li>
	 * <li>VKApiConst.OFFSET - (Default: 0) sample offset to return.</li>
	 * <li>VKApiConst.COUNT - (From 1 to 100, default: 100) number of recods to return.</li>
	 * <li>VKApiConst.FILTER - set sample filter: <b>owner</b> to return entities posted by wall owner only; <b>others</b> to return entities posted by other users only; <b>all</b> (default) to return all entries. For execute it is always 0.</li>
	 * <li>VKApiConst.SCHEDULED - value is not altered.</li>
	 * <li>VKApiConst.EXTENDED - return additional entity profiles.</li>
	 * </ul>
	 * </div>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getWallPosts(VKParameters parameters) {
		// The doc's FILTER note says execute always uses 0, but this method neither sets nor
		// checks FILTER. Any value the caller puts in is passed on.
		parameters.put("func_v", 4);
		return prepareRequest("getWallPosts", parameters, VKApiPostsExtended.class);
	}

	/**
	 * The following parameters (as VK.api.types) are to be transferred:
	 * <ul>
	 * <li>VKApiConst.Q — searh query string.</li>
	 * <li>VKApiConst.TYPE — community type. Possible values: ‘group,’ ‘page,’ ‘event.’</li>
	 * <li>VKApiConst.USER_ID — user ID to search in user communities.</li>
	 * <li>VKApiConst.SORT — sort criteria. Possible values: ‘0' — default sorting (similar to the full version of the site), ‘6' — by growth rate, ‘5' — by speed of attendance.</li>
	 * <li>VKApiConst.COUNT — number of communities to return. By default: all.</li>
	 * <li>VKApiConst.OFFSET — sampling offset.</li>
	 * <li>VKApiConst.FIELDS — list of community fields to return.</li>
	 * <li>VKApiConst.FUTURE — ‘1' — to return only upcoming events. Works with the ‘type’ equal to ‘event’ only.</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest groupsSearch(VKParameters parameters) {
		// Communities are read as VKApiCommunityArray, the same class getUserSubscriptionsGroups
		// uses.
		return prepareRequest("groupsSearch", parameters, VKApiCommunityArray.class);
	}

	/**
	 * <div class="methodinfo"> The following parameters (as VK.api.types) are required to be transferred:
	 * <ul>
	 * <li>VKApiConst.Q - search query string.</li>
	 * <li>VKApiConst.EXTENDED - value is not altered.</li>
	 * <li>VKApiConst.FIELDS - string object fields listing through a comma. Field code must be the same as in users.get.</li>
	 * <li>VKApiConst.COUNT - (default "20", max value "100") number of news items.</li>
	 * <li>VKApiConst.LATITUDE - geographical latitude point.</li>
	 * <li>VKApiConst.LONGITUDE - geographical longitude point.</li>
	 * <li>VKApiConst.START_TIME - set timestamp to search only posts added later then this moment.</li>
	 * <li>VKApiConst.END_TIME - set timestamp to search only posts added earlier than this moment.</li>
	 * <li>VKApiConst.START_FROM - value is not altered.</li>
	 * </ul>
	 * </div>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest newsfeedSearch(VKParameters parameters) {
		// Search results are read as VKApiNews, and nothing is added to parameters.
		return prepareRequest("newsfeedSearch", parameters, VKApiNews.class);
	}

	/**
	 * Removes an object from a user's or group's Likes list.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.TYPE — (required) Object type: 'post' — post on user wall, group wall or news feed, 'comment' — comment on wall post, 'photo' — photo, 'video' — video, 'note' — note, 'photo_comment' —
	 * comment on the photo, 'video_comment' — comment on the video, 'topic_comment' — comment in discussions, 'sitepage' — page of the site where the Like
	 * button is placed.</li>
	 * <li>VKApiConst.OWNER_ID — ID of the user, community, or application that added the Like button (positive number refers to user ID, negative number to community ID)</li>
	 * <li>VKApiConst.ITEM_ID — Item ID. Item types and their IDs:
	 * <ul>
	 * <li>post — wall post ID</li>
	 * <li>comment — comment ID</li>
	 * <li>photo — photo ID</li>
	 * <li>video — video ID</li>
	 * <li>note — note ID</li>
	 * <li>photo_comment — comment of the photo ID</li>
	 * <li>video_comment — comment of the video ID</li>
	 * <li>topic_comment — topic comment ID</li>
	 * <li>sitepage — string in the " " format</li>
	 * </ul>
	 * </li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest removeLikes(VKParameters parameters) {
		// Only TYPE is marked required in the doc, and it is not checked here.
		return prepareRequest("removeLikes", parameters, VKApiClearLikesResponse.class);
	}

	public VKRequest removeWall(VKParameters parameters) {
		// Reads VKApiClearWallResponse, the wall counterpart of removeLikes'
		// VKApiClearLikesResponse.
		return prepareRequest("removeWall", parameters, VKApiClearWallResponse.class);
	}

	/**
	 * <div class="methodinfo"> The following parameters (as VK.api.types) are required to be transferred:
	 * <ul>
	 * <li>VKApiConst.Q - searh query string.</li>
	 * <li>VKApiConst.FIELDS - profile fields to return. Sample values: 'nickname', 'screen_name', 'sex', 'bdate' (birthdate), 'city', 'country', 'timezone', 'photo', 'photo_medium', 'photo_big', 'photo_rec' (personal
	 * recommended photos).</li>
	 * <li>VKApiConst.CITY - city ID.</li>
	 * <li>VKApiConst.COUNTRY - country ID.</li>
	 * <li>VKApiConst.HOMETOWN - user hometown string.</li>
	 * <li>VKApiConst.UNIVERSITY_COUNTRY - university country ID.</li>
	 * <li>VKApiConst.UNIVERSITY - university ID.</li>
	 * <li>VKApiConst.UNIVERSITY_YEAR - university graduation year.</li>
	 * <li>VKApiConst.UNIVERSITY_FACULTY - university faculty ID.</li>
	 * <li>VKApiConst.UNIVERSITY_CHAIR - university chair ID.</li>
	 * <li>VKApiConst.SEX - user sex. Possible values (0 — any, 1 — female, 2 — male).</li>
	 * <li>VKApiConst.STATUS - user relationship status. Possible values (0 — doesn't matter, 1 — not maried, 2 — in a relationship, 3 — engaged, 4 — maried, 5 — it's complicated, 6 — actively searching).</li>
	 * <li>VKApiConst.AGE_FROM - minimum user age.</li>
	 * <li>VKApiConst.AGE_TO - maximum user age.</li>
	 * <li>VKApiConst.BIRTH_DAY - user birthdate day.</li>
	 * <li>VKApiConst.BIRTH_MONTH - user birthdate month.</li>
	 * <li>VKApiConst.BIRTH_YEAR - user birthdate year.</li>
	 * <li>VKApiConst.ONLINE - value is not altered.</li>
	 * <li>VKApiConst.HAS_PHOTO - value is not altered.</li>
	 * <li>VKApiConst.SCHOOL_COUNTRY - school country ID.</li>
	 * <li>VKApiConst.SCHOOL_CITY - school city ID.</li>
	 * <li>VKApiConst.SCHOOL_YEAR - school graduation year.</li>
	 * <li>VKApiConst.SCHOOL - school ID.</li>
	 * <li>VKApiConst.SCHOOL_CLASS - school class letter.</li>
	 * <li>VKApiConst.RELIGION - user religion.</li>
	 * <li>VKApiConst.INTERESTS - user interests.</li>
	 * <li>VKApiConst.COMPANY - name of the company where user works.</li>
	 * <li>VKApiConst.POSITION - job position.</li>
	 * <li>VKApiConst.GROUP_ID - ID of the community to search in (groups only).</li>
	 * <li>VKApiConst.FROM_LIST - search among 'friends', 'subscriptions', or both (default).</li>
	 * </ul>
	 * </div>
	 * 
	 */
	@SuppressWarnings("javadoc")
	public VKRequest searchFriends(VKParameters parameters) {
		// Friends are read as VKApiFriendsSearch, the class searchFriendsSex also uses.
		return prepareRequest("searchFriends", parameters, VKApiFriendsSearch.class);
	}

	public VKRequest searchFriendsSex(VKParameters parameters) {
		// Same response class as searchFriends, but with its own script.
		return prepareRequest("searchFriendsSex", parameters, VKApiFriendsSearch.class);
	}

	public VKRequest searchMessagesWithProfiles(VKParameters parameters) {
		parameters.put("func_v", 2);
		// The caller's parameters gain func_v 2 before the search script is requested.
		return prepareRequest("searchMessagesWithProfiles", parameters, VKApiMessagesWithProfiles.class);
	}

	public VKRequest sendMessageNew(VKParameters parameters) {
		parameters.put("func_v", 4);
		// Calls the script "sendMessageNewSticker" despite the Java name. The reply is read as
		// VKMessagesArray, with func_v 4 already written into the caller's object.
		return prepareRequest("sendMessageNewSticker", parameters, VKMessagesArray.class);
	}

	/**
	 * Returns a list of videos in response to the search query.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.Q — search query string (for example, "shrek")</li>
	 * <li>VKApiConst.SORT — sort order: '1' — by duration, '2' — by date added</li>
	 * <li>VKApiConst.HD — if not null, only returns HD videos</li>
	 * <li>VKApiConst.ADULT — '1' — to disable the Safe Search filter (default '0')</li>
	 * <li>VKApiConst.FILTERS — filters to apply: 'youtube' — return YouTube videos, 'vimeo' — return Vimeo videos, 'short' — return only short videos, 'long' — return only long videos</li>
	 * <li>VKApiConst.SEARCH_OWN — '1' — to only search by own videos, '0' — to search all videos</li>
	 * <li>VKApiConst.OFFSET — <var>offset</var> required to select a certain subset of search results</li>
	 * <li>VKApiConst.COUNT — number of search results to return (0 to 200)</li>
	 * <li>VKApiConst.EXTENDED — returns additional video parameters (see video object)</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest videosSearch(VKParameters parameters) {
		// The doc caps COUNT at 200, but nothing here enforces it, and the value is passed on as
		// given.
		return prepareRequest("videosSearch", parameters, VKVideoArray.class);
	}
}
