/*
 * Shows an item and its comments and routes every action through request tags. Each asynchronous
 * request returns a tag that is stored in a field, and onCommandSuccess and onCommandError compare
 * the incoming tag to those fields to decide what finished. Subclasses supply the requests (load,
 * page, send, like, edit, delete) and the item reference, while this class owns the list, the
 * comment bar and the dialogs. A comment tap fills commentActions and opens a list dialog, and
 * onConfirm maps the chosen position back through that list.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommentsExtended;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.IntentFactory;
import api.VkSession;
import app.dialog.ListDialog2;
import app.dialog.MessageDialog;
import app.feed.CommentsAdapter;
import app.feed.LoadState;
import app.util.AttachmentUtils2;
import app.util.ClipboardUtils;

/**
 * Base of the pages of a post, photo, video or market item: the item as the list's header, its comments with paging
 * and threads, and the bar to comment (as the user or as the community), reply, like, edit and delete comments.
 */
public abstract class PostCommentsFragment extends BaseAttachmentFragment
        implements CommentsAdapter.CommentListener, CommentsAdapter.HeaderProvider {

    /**
     * onConfirm tells the comment action list from the delete confirmation by these ids, and any
     * other id falls through to the base class.
     */
    private static final int DIALOG_COMMENT_ACTIONS = 1020;
    private static final int DIALOG_DELETE_ITEM = 1021;

    protected CommentsAdapter adapter;
    protected View headerView;
    protected View commentBar;
    protected LayoutInflater layoutInflater;
    protected ListView listView;

    // the comment whose thread is shown, null for the whole item
    protected VKApiComment editingComment;
    // the comment replied to, 0 for none
    protected int selectedId;

    /**
     * These hold the tags of requests in flight. Clearing a field once its result is handled stops
     * the same tag from matching again. A non-null sendRequestTag also blocks a second send.
     */
    protected String loadRequestTag;
    protected String likeRequestTag;
    protected String repostRequestId;
    protected String adapterRefreshTag;
    private String sendRequestTag;
    /**
     * True while the pending load is a first page, so its comments replace the list. False for a
     * page from onLoadMore, which is appended.
     */
    private boolean replaceComments;
    /**
     * The comment last tapped. The action dialog acts on it, and so do the like and delete
     * results, which update it when their requests return.
     */
    private VKApiComment actionComment;
    /**
     * String resources of the actions offered for actionComment, in the order shown, so a dialog
     * position maps straight back to its action.
     */
    private final ArrayList<Integer> commentActions = new ArrayList<>();

    /**
     * Each request builder returns the tag of the request it started, and later callbacks are
     * matched against that tag.
     */
    protected abstract String buildLoadRequestTag();

    protected abstract String buildCommentsRequestTag(int offset);

    protected abstract String getPostRef();

    protected abstract void onCommentsLoaded(Object result);

    protected abstract String sendTextOnly(String stickerId);

    protected abstract String sendPostWithAttachments(String text, List<String> attachments);

    protected abstract AuthorHolder getPostAuthor();

    protected abstract void editComment(int commentId);

    protected abstract void deleteComment(int commentId);

    protected abstract void likeComment(int commentId);

    protected abstract void unlikeComment(int commentId);

    protected abstract void showLikes(int commentId);

    // the owner may comment as a community
    protected boolean hasAvatarMenu() {
        return false;
    }

    protected int getOwnerId() {
        return getTargetOwnerId();
    }

    public void addBookmark() {
    }

    public void removeBookmark() {
    }

    public void copyLink() {
    }

    // deletes the item "<owner>_<id>"
    public void showUrl(String ref) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_comments, container, false);
        setupKeyboard();
        commentBar = rootView.findViewById(R.id.comment_bar);
        rootView.findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendRequested();
            }
        });
        // The sender picker starts hidden. applyComments shows it once hasAvatarMenu can answer.
        rootView.findViewById(R.id.sender).setVisibility(View.GONE);

        // This fragment is passed twice, once as the comment listener and once as the header
        // provider.
        adapter = new CommentsAdapter(inflater.getContext(), this, this, getTertiaryColor(), getAccentColor());
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        return rootView;
    }

    /** Loads the item with the first page of its comments. */
    protected void loadComments(boolean refresh) {
        // replaceComments is set even when a load is already pending, so that result still
        // replaces the list. The tag is rebuilt only on refresh or when no load is pending, so
        // repeated calls do not start a second first-page load.
        replaceComments = true;
        if (refresh || loadRequestTag == null) {
            loadRequestTag = buildLoadRequestTag();
        }
    }

    @Override
    public void onLoadMore(int offset) {
        replaceComments = false;
        // The page's tag takes the place of any pending tag in loadRequestTag. Its result goes
        // through onCommentsLoaded like a first page but is appended.
        loadRequestTag = buildCommentsRequestTag(offset);
    }

    protected void showComments(VKApiCommentsExtended data, boolean withAuthors) {
        applyComments(data, withAuthors, null);
    }

    /** Puts a loaded page into the list; with parentAuthor set, the thread of editingComment is shown under it. */
    protected void applyComments(VKApiCommentsExtended data, boolean withAuthors, AuthorHolder parentAuthor) {
        // A missing page leaves the list unchanged.
        if (data == null || data.items == null) {
            return;
        }
        // Users are keyed by their id and communities by the negated id, so a community with id 42
        // is stored under -42.
        SparseArray<AuthorHolder> authors = new SparseArray<>();
        if (withAuthors && data.profiles != null) {
            for (VKApiUserFull user : data.profiles) {
                authors.put(user.id, new AuthorHolder(user));
            }
        }
        if (withAuthors && data.groups != null) {
            for (VKApiCommunityFull group : data.groups) {
                authors.put(-group.id, new AuthorHolder(group));
            }
        }
        // Put last, so the parent's author replaces any entry with the same id from the page.
        if (parentAuthor != null) {
            authors.put(parentAuthor.userId, parentAuthor);
        }
        // an admin of the owner may comment as the community, once the owner is known
        rootView.findViewById(R.id.sender).setVisibility(hasAvatarMenu() ? View.VISIBLE : View.GONE);
        // Inside a thread the list's total is the count of that level (current_level_count). For
        // the whole item it is count.
        data.items.count = editingComment != null ? data.current_level_count : data.count;
        adapter.updateComments(data.items, authors, replaceComments);
    }

    protected void scrollToBottom() {
        // Posted to run after the current UI work, so getCount includes the rows just added.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    protected void setLoadingVisible2(boolean visible) {
        // Does nothing when there is no root view or no loading view in it.
        View loading = rootView != null ? rootView.findViewById(R.id.loading) : null;
        if (loading != null) {
            loading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // repost to a community
    protected void showPostActions(VKAttachments.VKApiAttachment item) {
        pickCommunityForRepost(item);
    }

    // repost with a comment to the user's wall
    protected void showPostExtras(VKAttachments.VKApiAttachment item) {
        startCommentRepost(item);
    }

    @Override
    protected void onSendRequested() {
        String text = editText.getText().toString();
        // Ignored while a send is pending, or when there is neither text nor an attachment.
        if (sendRequestTag != null || (TextUtils.isEmpty(text) && attachments.isEmpty())) {
            return;
        }
        hideKeyboard(editText);
        showLoading();
        // The stored tag keeps the send pending until onCommandSuccess or onCommandError clears
        // it.
        sendRequestTag = sendPostWithAttachments(text, getAttachmentIds());
    }

    @Override
    protected void onStickerIdSelected(String stickerId) {
        showLoading();
        // A sticker is sent on its own, with no text or attachments, and is not checked against a
        // pending send.
        sendRequestTag = sendTextOnly(stickerId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.id_attach) {
            showAttachMenu(R.id.dialog_more_attachments);
        } else if (id == R.id.more_bookmark_add) {
            addBookmark();
        } else if (id == R.id.more_bookmark_remove) {
            removeBookmark();
        } else if (id == R.id.more_delete) {
            // getPostRef() is passed to the dialog. For DIALOG_DELETE_ITEM, onConfirm casts the
            // returned data to a String and hands it to showUrl.
            DialogFragment d = MessageDialog.newInstanceFull(DIALOG_DELETE_ITEM, 0,
                    TheApp.getAppContext().getString(R.string.label_warning),
                    TheApp.getAppContext().getString(R.string.label_delete_post_warning),
                    TheApp.getAppContext().getString(R.string.label_yes), true, getPostRef(), 0,
                    TheApp.getAppContext().getString(R.string.label_no));
            d.setCancelable(true);
            showDialog(d, "delete_dialog");
        } else if (id == R.id.more_report) {
            VKApiPost post = new VKApiPost();
            // The reference has the form "<owner>_<id>", so "-5_17" gives owner -5 and post 17. A
            // reference without an underscore, or with parts that are not numbers, throws here.
            String[] ref = getPostRef().split("_");
            post.owner_id = Integer.parseInt(ref[0]);
            post.post_id = Integer.parseInt(ref[1]);
            showDialog(AttachmentUtils2.createReportDialog(post, 1006), "report_dialog");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCommentClick(VKApiComment comment, LoadState loadState) {
        // Deleted comments get no action menu.
        if (comment.deleted) {
            return;
        }
        actionComment = comment;
        commentActions.clear();
        commentActions.add(R.string.label_reply);
        // Only one of like or unlike is offered, chosen by the comment's current state, and
        // onCommentAction dispatches on that resource.
        commentActions.add(comment.user_likes ? R.string.label_unlike : R.string.label_like);
        commentActions.add(R.string.label_likes);
        commentActions.add(R.string.menu_more_copy_link);
        // Only the author may edit. Deleting is also offered when the adapter reports canDelete.
        boolean own = VkSession.getInstance().isCurrentUser(comment.from_id);
        if (own) {
            commentActions.add(R.string.menu_more_edit);
        }
        if (own || adapter.canDelete()) {
            commentActions.add(R.string.label_menu_delete);
        }
        // The labels are built in the same order as commentActions, so position i stands for
        // commentActions.get(i).
        ArrayList<String> items = new ArrayList<>();
        for (int res : commentActions) {
            items.add(TheApp.getAppContext().getString(res));
        }
        DialogFragment d = ListDialog2.createWithoutImages(DIALOG_COMMENT_ACTIONS, null, null, items, true);
        d.setCancelable(true);
        showDialog(d, "comment_actions");
    }

    private void onCommentAction(int action) {
        VKApiComment c = actionComment;
        if (action == R.string.label_reply) {
            // The next send becomes a reply to this comment. A successful send resets it.
            selectedId = c.id;
            AuthorHolder author = adapter.findAuthor(c.from_id);
            if (author != null) {
                // Starts the text with the author's name and a comma, as in "Name, ", with the
                // caret after it. With no known author the text is left as it is.
                editText.setText(author.getDisplayName() + ", ");
                editText.setSelection(editText.length());
            }
            editText.requestFocus();
            showKeyboard();
        } else if (action == R.string.label_like) {
            likeComment(c.id);
        } else if (action == R.string.label_unlike) {
            unlikeComment(c.id);
        } else if (action == R.string.label_likes) {
            showLikes(c.id);
        } else if (action == R.string.menu_more_copy_link) {
            ClipboardUtils.copyText(c.text, null);
        } else if (action == R.string.menu_more_edit) {
            editComment(c.id);
        } else if (action == R.string.label_menu_delete) {
            deleteComment(c.id);
        }
    }

    @Override
    public void onConfirm(int dialogId, Object data) {
        if (dialogId == DIALOG_COMMENT_ACTIONS && actionComment != null) {
            // The chosen position is read after the last underscore of the data, so "x_2" picks
            // commentActions.get(2). Data that does not end in a number throws.
            String[] parts = String.valueOf(data).split("_");
            onCommentAction(commentActions.get(Integer.parseInt(parts[parts.length - 1])));
        } else if (dialogId == DIALOG_DELETE_ITEM) {
            showUrl((String) data);
        } else {
            super.onConfirm(dialogId, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 is the code the subclasses' editors are started with. Only a RESULT_OK
        // answer reloads the list, from the first page.
        if (requestCode == 1001 && resultCode == android.app.Activity.RESULT_OK) {
            // a comment was edited
            loadComments(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        if (TextUtils.equals(tag, loadRequestTag)) {
            loadRequestTag = null;
            onCommentsLoaded(result);
        } else if (TextUtils.equals(tag, sendRequestTag)) {
            sendRequestTag = null;
            dismissProgressDialog();
            editText.setText(null);
            clearAttachments();
            // After a send the reply target returns to the thread's root comment, or to 0 for the
            // whole item, and the list reloads from the first page.
            selectedId = editingComment != null ? editingComment.id : 0;
            loadComments(true);
        } else if (TextUtils.equals(tag, likeRequestTag)) {
            likeRequestTag = null;
            if (actionComment != null && result instanceof Integer) {
                // An Integer result is taken as the new like count and the liked flag is flipped
                // locally. Rows show the change only after notifyDataSetChanged.
                actionComment.user_likes = !actionComment.user_likes;
                actionComment.likes = (Integer) result;
                adapter.notifyDataSetChanged();
            }
        } else if (TextUtils.equals(tag, adapterRefreshTag)) {
            adapterRefreshTag = null;
            // Subclasses store their comment delete request in adapterRefreshTag, so its success
            // removes actionComment's row without a reload.
            if (actionComment != null) {
                adapter.removeComment(actionComment.id);
            }
        } else {
            super.onCommandSuccess(tag, result);
        }
    }

    @Override
    public void onCommandError(String tag, com.welvevik.vkfree.utils.ExceptionWithErrorCode error, app.vk.task.ApiTask<?> task) {
        // A failed send frees the send for another try and hides the progress, keeping the typed
        // text and attachments. A failed load clears its tag, so loadComments can start a new one.
        if (TextUtils.equals(tag, sendRequestTag)) {
            sendRequestTag = null;
            dismissProgressDialog();
        } else if (TextUtils.equals(tag, loadRequestTag)) {
            loadRequestTag = null;
        }
        // The base class is called for every error, including the ones handled above.
        super.onCommandError(tag, error, task);
    }

    // what is done on the item and its comments

    // whether the item is there to be shown as the header
    public boolean hasCache() {
        // Defaults to true, which also makes the header visible.
        return true;
    }

    @Override
    public boolean isHeaderVisible() {
        return hasCache();
    }

    @Override
    public void onAttachmentClick(VKApiComment comment, VKAttachments.VKDrawableAttachment attachment) {
        // The comment's attachments are wrapped in a new post because openAttachment takes a post.
        VKApiPost post = new VKApiPost();
        post.attachments = comment.attachments;
        AttachmentUtils2.openAttachment(this, post, attachment);
    }

    @Override
    public void onCommentOpen(int uid, String name, String url) {
        openScreen(IntentFactory.openProfileWithName(uid, name, url));
    }

    @Override
    public void onCommentReply(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, VKApiComment comment) {
        onCommentClick(comment, null);
    }

    @Override
    public void onPostShare(VKApiPost post) {
    }

    @Override
    public void onPostComment(VKApiPost post) {
    }

    @Override
    public void onPostRepostAll(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, boolean comment) {
    }

    @Override
    public void onPostUnlike(int position, VKApiPost post) {
    }

    @Override
    public void onPostLike(int position, VKApiPost post) {
    }

    @Override
    public void onUrlOpen(String url, String action) {
        onPhotoOpen(url, url, false);
    }

    @Override
    public void onTagOpen(String tag) {
        openScreen(IntentFactory.openPostById(tag));
    }

    @Override
    public void onPhotoOpen(String photoUrl, String accessKey, boolean preview) {
        openScreen(IntentFactory.openLink(getActivity(), photoUrl, accessKey, preview, getTertiaryColor()));
    }

    @Override
    public void onVideoOpen(String accessKey, String videoUrl, String action) {
        openScreen(IntentFactory.openMap(accessKey, videoUrl, action));
    }

    @Override
    public void onVoteAdded(AddVoteCommand.VoteHolder holder, boolean topic, ArrayList<Long> answerIds) {
    }

    @Override
    public void onAttachmentOpen(VKApiPost post, VKAttachments.VKDrawableAttachment item) {
        AttachmentUtils2.openAttachment(this, post, item);
    }

    // the header of a photo, video or market item is a post holding the item
    private static VKAttachments.VKApiAttachment itemOf(VKApiPost post) {
        // A post with no attachments stands for the item itself.
        return post.attachments != null && !post.attachments.isEmpty() ? post.attachments.get(0) : post;
    }

    @Override
    public boolean isPostLiked(VKApiPost post) {
        // This header callback starts an action here, the community repost of the item, and always
        // returns true.
        showPostActions(itemOf(post));
        return true;
    }

    @Override
    public boolean isPostFavorite(VKApiPost post) {
        // Starts a repost of the item with a comment to the user's wall, and always returns true.
        showPostExtras(itemOf(post));
        return true;
    }

    @Override
    public boolean isPostHidden(VKApiPost post) {
        // Sends the whole post to the conversation picker.
        openScreen(IntentFactory.openMessagesSelectionWithAttachments(post));
        return true;
    }

    @Override
    public boolean isPostSaved(VKApiPost post) {
        return false;
    }

    @Override
    public void onDocumentOpen(VKApiDocument document) {
        // GIF documents open directly. Any other document gets the document dialog.
        if (document.isGif()) {
            openScreen(IntentFactory.openDocument(document));
        } else {
            showDialog(AttachmentUtils2.createDocumentDialog(document), "tag.doc");
        }
    }

    @Override
    public void onMarketOpen(VKApiMarket item) {
        openScreen(IntentFactory.openMarketDetails(item));
    }

    @Override
    public void onAlbumOpen(VKApiPhotoAlbum item) {
        openScreen(IntentFactory.openPhotoAlbum(item));
    }

    @Override
    public void onHashtagOpen(String hashtag) {
    }

    @Override
    public void onPostDelete(int position, VKApiPost post) {
    }

    @Override
    public void onPostReport(int position, VKApiPost post) {
    }

    @Override
    public void onPostRestore(int position, VKApiPost post) {
    }

    @Override
    public void onPostEdit(int position, VKApiPost post) {
    }
}
