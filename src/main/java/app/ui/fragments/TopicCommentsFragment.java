/*
 * Shows a board topic's comments without a header. The topic read from the arguments drives every
 * request, made with the positive group id and 20 comments per page. Each loaded page refreshes
 * the topic's closed state, fixed state and creator, and looks up the owning community. The
 * community's admin flag decides moderation rights and posting as the community, and together with
 * the creator it decides whether edit and delete appear in the menu. Deleting the topic finishes
 * the activity with RESULT_OK, while both comment edits and topic edits come back as request 1001
 * and reload the list.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiTopic;
import com.vk.sdk.api.model.VKApiTopicCommentsExtended;

import java.util.List;

import api.IntentFactory;
import api.VkSession;
import app.feed.LoadState;

/** A board topic: its comments with paging, the bar to comment (none once closed), deleting comments, editing and deleting the topic. */
public class TopicCommentsFragment extends PostCommentsFragment {

    /**
     * Set in onActivityCreated. The menu checks it for null, and the other methods read it
     * directly.
     */
    private VKApiTopic topic;
    /**
     * The owning community from the groups of a loaded page, null until it is found. It supplies
     * the admin flag.
     */
    private AuthorHolder community;
    private String deleteRequest;

    public static TopicCommentsFragment newInstance(VKApiTopic topic) {
        TopicCommentsFragment fragment = new TopicCommentsFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg.topic", topic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topic = getArguments().getParcelable("arg.topic");
        setHasOptionsMenu(true);
        loadComments(false);
    }

    private int groupId() {
        // The owner id is made positive for the board calls, so -5 becomes group 5.
        return Math.abs(topic.owner_id);
    }

    @Override
    protected String buildLoadRequestTag() {
        // The first page: offset 0 and 20 comments. Later pages use the same size from the offset
        // given by onLoadMore.
        return VkSession.fetchBoardComments(topic.id, groupId(), 0, 20, commandReceiver);
    }

    @Override
    protected String buildCommentsRequestTag(int offset) {
        return VkSession.fetchBoardComments(topic.id, groupId(), offset, 20, commandReceiver);
    }

    @Override
    protected void onCommentsLoaded(Object result) {
        VKApiTopicCommentsExtended data = (VKApiTopicCommentsExtended) result;
        if (data == null) {
            return;
        }
        if (data.groups != null) {
            for (VKApiCommunityFull group : data.groups) {
                // The community's id is compared with the positive group id, not with the owner
                // id.
                if (group.id == groupId()) {
                    community = new AuthorHolder(group);
                }
            }
        }
        if (data.topic != null) {
            // Only these three fields are copied into the topic from the arguments, which stays
            // the object all requests read.
            topic.is_closed = data.topic.is_closed;
            topic.is_fixed = data.topic.is_fixed;
            topic.created_by = data.topic.created_by;
        }
        // The admin flag is passed for all three LoadState values, and a topic with no community
        // found gets false for each.
        boolean admin = community != null && community.admin;
        adapter.setLoadState(new LoadState(admin, admin, admin));
        // A closed topic hides the comment bar, so no new comments can be typed.
        commentBar.setVisibility(topic.is_closed ? View.GONE : View.VISIBLE);
        showComments(data, true);
        Activity activity = getActivity();
        if (activity != null) {
            // Rebuilds the menu now that the community and the creator are known.
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.post_details, menu);
        // The topic's creator, or a user the adapter allows to delete, may edit and delete it.
        // Before the topic is set, both items stay hidden.
        boolean mayEdit = topic != null && (VkSession.getInstance().isCurrentUser(topic.created_by) || adapter.canDelete());
        menu.findItem(R.id.id_attach).setVisible(false);
        menu.findItem(R.id.id_view_parent_post).setVisible(false);
        menu.findItem(R.id.more_bookmark_add).setVisible(false);
        menu.findItem(R.id.more_bookmark_remove).setVisible(false);
        menu.findItem(R.id.more_report).setVisible(false);
        menu.findItem(R.id.more_edit).setVisible(mayEdit);
        menu.findItem(R.id.more_delete).setVisible(mayEdit);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.more_edit) {
            startActivityForResult(IntentFactory.openEditTopic(topic), 1001);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showUrl(String ref) {
        showLoading();
        // The reference from the confirmation is not read. The topic from the arguments is
        // deleted, and the result is matched in onCommandSuccess.
        deleteRequest = VkSession.deleteTopic(groupId(), topic.id, commandReceiver);
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        // Success closes the screen with RESULT_OK. Without an activity the tag is still consumed
        // and nothing else happens.
        if (TextUtils.equals(tag, deleteRequest)) {
            dismissProgressDialog();
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else {
            super.onCommandSuccess(tag, result);
        }
    }

    @Override
    protected String sendPostWithAttachments(String text, List<String> attachments) {
        // selectedId makes the comment a reply when it is non-zero. sendTextOnly sends a sticker
        // with no text or attachments instead.
        return VkSession.addTopicComment(groupId(), topic.id, text, attachments, selectedId, mode, null, commandReceiver);
    }

    @Override
    protected String sendTextOnly(String stickerId) {
        return VkSession.addTopicComment(groupId(), topic.id, null, null, selectedId, mode, stickerId, commandReceiver);
    }

    @Override
    protected int getOwnerId() {
        return topic.owner_id;
    }

    @Override
    protected boolean canPostAsCommunity() {
        return community != null && community.admin;
    }

    @Override
    protected boolean hasAvatarMenu() {
        return canPostAsCommunity();
    }

    @Override
    protected int getTargetOwnerId() {
        return topic.owner_id;
    }

    @Override
    protected void deleteComment(int commentId) {
        // Stored as adapterRefreshTag, so its success removes actionComment's row in the base
        // class.
        adapterRefreshTag = VkSession.deleteBoardComment(groupId(), topic.id, commentId, commandReceiver);
    }

    @Override
    protected void editComment(int commentId) {
        // Uses request 1001, like the topic editor, so a successful edit reloads the first page.
        startActivityForResult(IntentFactory.openCommentEditor(adapter.findComment(commentId), topic), 1001);
    }

    @Override
    protected void likeComment(int commentId) {
        // Likes are addressed with the topic's owner id as it is, not the positive group id.
        likeRequestTag = VkSession.addLike("topic_comment", topic.owner_id, commentId, null, commandReceiver);
    }

    @Override
    protected void unlikeComment(int commentId) {
        likeRequestTag = VkSession.deleteLike("topic_comment", topic.owner_id, commentId, commandReceiver);
    }

    @Override
    protected void showLikes(int commentId) {
        openScreen(IntentFactory.openLikes("topic_comment", topic.owner_id, commentId));
    }

    @Override
    protected String getPostRef() {
        return topic.owner_id + "_" + topic.id;
    }

    @Override
    protected AuthorHolder getPostAuthor() {
        return community;
    }

    @Override
    public boolean hasCache() {
        // No header for topics, so isHeaderVisible is false and the two header methods below are
        // not needed for content.
        return false;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        // An empty view stands in as the header.
        return new View(parent.getContext());
    }

    @Override
    public void bindHeaderView(View view) {
    }

    @Override
    public void onThreadExpand(VKApiComment comment, AuthorHolder author) {
    }

    @Override
    public boolean isPostPinned(VKApiPost post) {
        return false;
    }

    @Override
    public void onRefresh() {
        // Pull to refresh rebuilds the first-page request and replaces the list.
        loadComments(true);
    }
}
