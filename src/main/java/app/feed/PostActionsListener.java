/*
 * Callbacks from a list of posts to its host. Methods named on... report a user action together
 * with the post, comment, attachment, address or item concerned. The isPost... methods return
 * booleans that the list asks for about one post. The like, unlike, delete, report, restore and
 * edit callbacks also carry an int position beside the post.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKAttachments;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;

import java.util.ArrayList;
import java.util.HashMap;

/** What the user does on a post of a list: open its parts, like, repost, comment, edit, delete. */
public interface PostActionsListener {

    void onCommentOpen(int uid, String name, String url);

    /**
     * Reply and repost callbacks carry the authors map, keyed by integer id, alongside the post.
     */
    void onCommentReply(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, VKApiComment comment);

    void onPostShare(VKApiPost post);

    void onPostComment(VKApiPost post);

    void onPostRepostAll(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, boolean comment);

    void onPostUnlike(int position, VKApiPost post);

    void onPostLike(int position, VKApiPost post);

    void onUrlOpen(String url, String action);

    void onTagOpen(String tag);

    boolean isPostPinned(VKApiPost post);

    void onPhotoOpen(String photoUrl, String accessKey, boolean preview);

    void onVideoOpen(String accessKey, String videoUrl, String action);

    void onRefresh();

    /**
     * Receives the vote holder, a flag for whether the vote came from a topic, and the list of
     * chosen answer ids.
     */
    void onVoteAdded(AddVoteCommand.VoteHolder holder, boolean topic, ArrayList<Long> answerIds);

    void onAttachmentOpen(VKApiPost post, VKAttachments.VKDrawableAttachment item);

    boolean isPostLiked(VKApiPost post);

    boolean isPostFavorite(VKApiPost post);

    boolean isPostHidden(VKApiPost post);

    boolean isPostSaved(VKApiPost post);

    void onDocumentOpen(VKApiDocument document);

    void onMarketOpen(VKApiMarket item);

    void onAlbumOpen(VKApiPhotoAlbum item);

    void onHashtagOpen(String hashtag);

    void onPostDelete(int position, VKApiPost post);

    void onPostReport(int position, VKApiPost post);

    void onPostRestore(int position, VKApiPost post);

    void onPostEdit(int position, VKApiPost post);
}
