/*
 * A callback contract for posts and attachments shown in messages; it holds no code, and each
 * implementer decides what every event does. Posts arrive as VK SDK model objects, while some
 * targets arrive only as string or int ids.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKApiPoll;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiPreview;
import com.vk.sdk.api.model.VKAttachments;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;

import java.util.ArrayList;
import java.util.HashMap;

/** Clicks on the posts and attachments shown inside a message. */
public interface ActionListenerBase {

    void onPostPhotoClick(VKApiPost post, VKAttachments.VKDrawableAttachment photo);

    void onPostClick(VKApiPost post);

    /**
     * The post actions long press, menu, save, report and hide return a boolean to the caller;
     * what true means is left to the implementer.
     */
    boolean onPostLongPress(VKApiPost post);

    boolean onPostMenuClick(VKApiPost post);

    /**
     * The methods taking an int position get it together with the post, so an implementer can
     * address the row as well as the data.
     */
    void onPostTextClick(int position, VKApiPost post);

    void onPostFooterClick(int position, VKApiPost post);

    void onPostLike(int position, VKApiPost post);

    /**
     * profiles maps int ids to AuthorHolder; isLikers tells the implementer which kind of list is
     * meant.
     */
    void onPostProfilesClick(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, boolean isLikers);

    void onPostShare(int position, VKApiPost post);

    void onPostRepost(int position, VKApiPost post);

    boolean onPostSave(VKApiPost post);

    boolean onPostReport(VKApiPost post);

    boolean onPostHide(VKApiPost post);

    /**
     * Takes only a string id, not a post object.
     */
    void onPostOpen(String postId);

    void onPostOpenInBrowser(int position, VKApiPost post);

    void onPostCommentsClick(VKApiPost post);

    void onCommentClick(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, VKApiComment parentComment);

    /**
     * A video is passed as two string ids, its own and its post's.
     */
    void onVideoClick(String videoId, String postId);

    void onDocumentClick(VKApiDocument doc);

    void onPreviewClick(int photoPosition, VKApiPreview preview);

    void onAlbumClick(VKApiPhotoAlbum album);

    void onAuthorClick(int userId, String authorName, String authorImageUrl);

    void onLinkClick(String title, String url, boolean showContent);

    void onEmptyClick();

    void onMapClick(String title, String lat, String lon);

    void onPollClick(VKApiPoll poll, AuthorHolder author);

    /**
     * Gets the vote holder, the new checked state and a list of long ids.
     */
    void onVoteClick(AddVoteCommand.VoteHolder voteHolder, boolean isChecked, ArrayList<Long> ids);

    void onMarketClick(VKApiMarket market);

    void onMusicWarningRequested(String query);
}
