/*
 * Shows a single photo as a post-style header, with its comments listed below, reusing the
 * PostCommentsFragment machinery. onActivityCreated reads the photo and starts loading. The first
 * response reaches onCommentsLoaded, which wraps the photo in a VKApiPost inside a NewsEntry, sets
 * the adapter's load state and stores the liked users. Photo like and unlike requests go out
 * through isPostPinned. Their responses are matched by likeRequestId in onCommandSuccess and
 * onCommandError. Photo deletion is matched by deleteRequestId and ends with a local broadcast and
 * closing the activity. Comment likes, edits and deletes use the tags inherited from the parent
 * class.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.NewsDatabase;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommentsExtended;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoCommentsWithLikes;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKUsersArray;

import api.IntentFactory;
import api.VkSession;
import app.feed.LoadState;
import app.feed.PostAttachmentViews;
import app.feed.PostViewHolder;
import app.util.ClipboardUtils;
import app.util.DimensionUtils;
import app.util.AppLog;
import app.vk.task.ApiTask;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.List;

public class PhotoDetailsFragment extends PostCommentsFragment {

    /**
     * Read from arguments in onActivityCreated. Most request builders below dereference it without
     * checking, so they rely on that step having run.
     */
    private VKApiPhoto photo;

    /**
     * The photo is stored as a Parcelable under "arg.PHOTO". onActivityCreated reads it back under
     * the same key.
     */
    public static PhotoDetailsFragment newInstance(final VKApiPhoto photo) {
        PhotoDetailsFragment fragment = new PhotoDetailsFragment();

        Bundle args = new Bundle();
        AppLog.recordCrash("PhotoDetailsFragment newInstance()");
        args.putParcelable("arg.PHOTO", photo);
        fragment.setArguments(args);

        return fragment;
    }

    private NewsDatabase.NewsEntry postHolder;
    /**
     * Non-null only while a photo like or unlike request is in flight. It blocks a second request
     * and identifies the response in the command callbacks.
     */
    private String likeRequestId;
    /**
     * Request id of the photo deletion started by showUrl. onCommandSuccess compares it against
     * completed commands.
     */
    private String deleteRequestId;
    /**
     * Starts empty. It is replaced by the loaded list, which may be null; bindHeaderView checks
     * for null.
     */
    private VKUsersArray likedUsers = new VKUsersArray();

    /**
     * Set only when the response includes an owning group. It stays null for a user-owned photo.
     */
    private AuthorHolder authorHolder;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no photo in the arguments, the host activity is closed and nothing is loaded.
        photo = getArguments().getParcelable("arg.PHOTO");
        if (photo == null) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }

            return;
        }

        // The comment bar stays hidden and the loading view stays shown until onCommentsLoaded
        // decides whether commenting is allowed.
        loadComments(false);
        setHasOptionsMenu(true);

        commentBar.setVisibility(View.GONE);
        setLoadingVisible(true);
    }

    @Override
    public boolean isPostPinned(final VKApiPost post) {
        // Returns false while a request is pending, so repeated taps do not send overlapping
        // requests. It returns true once a request has been sent.
        if (likeRequestId != null) {
            return false;
        }

        // The direction follows the current state. A photo not yet liked gets addLike, which
        // carries the photo's access_key. A liked photo gets deleteLike.
        if (!post.user_likes) {
            likeRequestId = VkSession.addLike(
                    "photo",
                    post.getSourceId(),
                    post.getId(),
                    photo.access_key,
                    commandReceiver);
        } else {
            likeRequestId = VkSession.deleteLike(
                    "photo",
                    post.getSourceId(),
                    post.getId(),
                    commandReceiver);
        }

        return true;
    }

    @Override
    public void onPostComment(final VKApiPost post) { }

    @Override
    public void onPostShare(final VKApiPost post) {

    }

    @Override
    public void onRefresh() {
        Intent intent = IntentFactory.openLikes(
                "photo",
                photo.owner_id,
                photo.id);
        startActivity(intent);
    }

    @Override
    protected boolean hasAvatarMenu() {
        // True only for a group owner that is an admin with level above 1. For example, adminLevel
        // 1 gives false.
        return authorHolder != null && authorHolder.admin && authorHolder.adminLevel > 1;
    }

    @Override
    protected int getTargetOwnerId() {
        if (photo != null) {
            return photo.owner_id;
        }
        return 0;
    }

    @Override
    public void showUrl(String url) {
        // Expects an "owner_item" string. For example, "-5_42" splits into owner -5 and item 42. A
        // string without "_" throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String g[] = url.split("_");

        int owner_id = Integer.parseInt(g[0]);
        int itemId = Integer.parseInt(g[1]);

        showLoading();
        deleteRequestId = VkSession.deletePhoto(owner_id, itemId, commandReceiver);
    }

    @Override
    protected String buildLoadRequestTag() {
        // The first page is offset 0 with 30 comments. Later pages come from
        // buildCommentsRequestTag with 100 per request.
        return VkSession.fetchPhotoComments(
                photo,
                photo.owner_id,
                0,
                30,
                commandReceiver);
    }

    @Override
    protected void onCommentsLoaded(final Object result) {
        // A null result leaves everything unchanged, including the visible loading view.
        if (result == null) {
            return;
        }

        Activity activity;

        VKApiPhotoCommentsWithLikes 多值 = (VKApiPhotoCommentsWithLikes)result;
        VKApiCommentsExtended 评论 = 多值.comments;

        VKApiPhoto item = 多值.item;
        if (item != null) {
            // This local variable shadows the field; the field is set only through setPostHolder
            // below.
            NewsDatabase.NewsEntry postHolder = new NewsDatabase.NewsEntry();
            postHolder.profiles = new HashMap<Integer, AuthorHolder>();
            // Profiles are keyed by userId. The group owner is put after the user owner, so on an
            // equal key the group entry wins.
            if (多值.owner_user != null) {
                AuthorHolder ah = new AuthorHolder(多值.owner_user);
                postHolder.profiles.put(ah.userId, ah);
            }
            boolean isAdmin = false;
            boolean isByAdmin = false;
            if (多值.owner_group != null) {
                AuthorHolder ah = new AuthorHolder(多值.owner_group);
                authorHolder = ah;
                isByAdmin = ah.admin;
                // isByAdmin needs only the admin flag. isAdmin additionally needs adminLevel above
                // 1.
                isAdmin = ah.admin && ah.adminLevel > 1;

                postHolder.profiles.put(ah.userId, ah);
            }

            VKApiPost post = new VKApiPost();
            post.text = item.text;
            int userId = item.user_id;
            // Falls back to the owner when user_id is not positive or equals 100. For example,
            // user_id 0 with owner_id -5 gives -5.
            if (userId <= 0 || userId == 100) {
                userId = item.owner_id;
            }
            post.owner_id = userId;
            post.id = item.id;
            post.date = item.date;
            post.likes_count = item.likes;
            post.user_likes = item.user_likes;
            post.can_post_comment = item.can_comment;

            // The photo becomes the post's attachment, so the header renders it through the normal
            // post attachment binding.
            post.attachments.add(item);

            postHolder.post = post;

            // The first flag is true when the current user owns the photo or isAdmin holds. The
            // other two both take isByAdmin.
            adapter.setLoadState(new LoadState((VkSession.getInstance().isCurrentUser(item.owner_id)) || isAdmin, isByAdmin, isByAdmin));
            setPostHolder(postHolder);

            // Posted to the comment bar so both steps run on its UI thread after the current pass.
            // Invalidating the menu re-runs onCreateOptionsMenu, which reads the comment bar
            // visibility set just before it.
            commentBar.post(new Runnable() {
                @Override
                public void run() {
                    commentBar.setVisibility(post.can_post_comment ? View.VISIBLE : View.GONE);

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        androidx.core.app.ActivityCompat.invalidateOptionsMenu(activity);
                    }
                }
            });
        } else {
            // A missing item shows a toast and closes the activity. If the fragment has no
            // activity, execution falls through to show whatever comments came back.
            activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, TheApp.getAppContext().getString(R.string.label_item_not_found), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
        }

        // bindHeaderView reads this list later to draw the avatar row.
        setLikedUsers(多值.liked_users);
        showComments(评论, true);

        setLoadingVisible(false);
    }

    /**
     * Notifying the adapter re-binds the header, whose visibility depends on postHolder being
     * non-null.
     */
    public void setPostHolder(NewsDatabase.NewsEntry postHolder) {
        this.postHolder = postHolder;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setLikedUsers(VKUsersArray likedUsers) {
        this.likedUsers = likedUsers;
    }


    @Override
    public void onCommandError(String requestId, ExceptionWithErrorCode ewec, ApiTask<?> task) {
        setLoadingVisible(false);
        if (TextUtils.equals(likeRequestId, requestId)) {
            likeRequestId = null;

            // rollback local changes
            toggleLocalLike();
        } else {
            super.onCommandError(requestId, ewec, task);
        }
    }

    /**
     * Flips user_likes and moves the count by one. For example, a liked photo with 10 likes
     * becomes unliked with 9. It shares the instance lock with updateLikesCount.
     */
    public synchronized void toggleLocalLike() {
        if (postHolder != null) {
            VKApiPost post = postHolder.post;
            if (post != null) {
                boolean like = !post.user_likes;
                post.user_likes = like;
                if (like) {
                    post.likes_count++;
                } else {
                    post.likes_count--;
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Overwrites the count with the value from the server rather than adjusting it.
     */
    public synchronized void updateLikesCount(int count) {
        if (postHolder != null) {
            VKApiPost post = postHolder.post;
            if (post != null) {
                post.likes_count = count;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCommandSuccess(final String commandId, final Object object) {
        // A like response may carry the new total as an Integer. A null object leaves the count
        // unchanged. Unmatched ids go to the parent class.
        if (TextUtils.equals(likeRequestId, commandId)) {
            likeRequestId = null;

            if (object != null) {
                Integer count = (Integer) object;
                updateLikesCount(count);
            }
        } else if (TextUtils.equals(commandId, deleteRequestId)) {
            // Sent through LocalBroadcastManager, so only receivers in this process registered for
            // this action see the deleted photo.
            final Intent broadcast = new Intent("com.welvevik.vkfree.PHOTO_DELETED");
            broadcast.putExtra("com.welvevik.vkfree.EXTRA_PHOTO", photo);
            LocalBroadcastManager.getInstance(TheApp.getAppContext()).sendBroadcast(broadcast);

            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            super.onCommandSuccess(commandId, object);
        }
    }

    @Override
    public void copyLink() {
        if (photo != null) {
            ClipboardUtils.copyToClipboard(photo.toAttachmentString(), null);
        }
    }

    @Override
    public boolean isHeaderVisible() {
        return postHolder != null;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        View view;
        // Both layouts get a PostViewHolder stored as the view tag, which bindHeaderView reads
        // back.
        if (TheApp.isSpecialUi()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_details_black, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_details, parent, false);
        }

        headerView = view;
        PostViewHolder pvh = new PostViewHolder(headerView, getSecondaryColor(), getAccentColor());
        headerView.setTag(pvh);

        return headerView;
    }

    @Override
    public void bindHeaderView(View v) {
        PostViewHolder pvh = (PostViewHolder) v.getTag();
        pvh.setListener(this);
        PostAttachmentViews.bindPost(
                layoutInflater,
                postHolder,
                pvh,
                5,
                getTertiaryColor(),
                getAccentColor());

        // The header hides its own comment label and count.
        if (pvh.commentsLabel != null) {
            pvh.commentsLabel.setVisibility(View.GONE);
        }
        if (pvh.comments != null) {
            pvh.comments.setVisibility(View.GONE);
        }

        pvh.liked.setVisibility(View.VISIBLE);
        pvh.liked.removeAllViews();
        // Avatars are 32dp each. One is added before the width check runs, so a non-empty list
        // always shows at least one. For example, with width 200px and 64px avatars, i reaches 64,
        // 128 and then 192, where 256 > 200 stops the loop after three.
        if (likedUsers != null && likedUsers.size() > 0) {
            // add liked users' avatars while they still fit into the row
            int width = pvh.liked.getMeasuredWidth();
            int dpWidth = DimensionUtils.dpToPx(32);
            int i = 0;
            for (VKApiUser user : likedUsers) {
                ImageView img = (ImageView) layoutInflater.inflate(R.layout.item_liked, pvh.liked, false);
                pvh.liked.addView(img);

                getImageLoader().loadImage(user.photo_50, img, R.drawable.person_image_empty_small_svg);

                i += dpWidth;
                if (i + dpWidth > width) {
                    break;
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Menu contents depend on state set earlier. Attach is shown only when the comment bar is
        // visible, and delete additionally needs canModerate. Report is shown only when moderation
        // is not possible, and edit is always hidden.
        inflater.inflate(R.menu.post_details, menu);

        MenuItem item = menu.findItem(R.id.id_attach);
        if (item != null) {
            Drawable d = AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_post_attach_svg);
            item.setIcon(d);
        }

        if (commentBar.getVisibility() == View.VISIBLE) {
            menu.findItem(R.id.id_attach).setVisible(true);
            menu.findItem(R.id.more_delete).setVisible(adapter.canModerate());
        } else {
            menu.findItem(R.id.id_attach).setVisible(false);
            menu.findItem(R.id.more_delete).setVisible(false);
        }

        menu.findItem(R.id.more_edit).setVisible(false);
        menu.findItem(R.id.more_report).setVisible(!adapter.canModerate());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected String buildCommentsRequestTag(int offset) {
        // Later comment pages are requested 100 at a time from the given offset.
        return VkSession.fetchPhotoComments(photo, photo.owner_id, offset, 100, commandReceiver);
    }

    @Override
    protected void showLikes(int postId) {
        Intent intent = IntentFactory.openLikes(
                "photo_comment",
                photo.owner_id,
                postId);
        startActivity(intent);
    }

    @Override
    protected boolean canPostAsCommunity() {
        // True only when owner_id is negative.
        return photo != null && photo.owner_id < 0;
    }

    @Override
    protected AuthorHolder getPostAuthor() {
        return authorHolder;
    }

    @Override
    protected String getPostRef() {
        return photo.getStringId();
    }

    @Override
    protected void editComment(int id) {
        // Opens the editor for the comment found in the adapter, and its result comes back under
        // request code 1001.
        VKApiComment comment = adapter.findComment(id);
        Intent intent = IntentFactory.openCommentEditor(comment, photo);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void deleteComment(int commentId) {
        // The tag goes into the inherited adapterRefreshTag, not deleteRequestId, so the parent
        // class handles the response.
        adapterRefreshTag = VkSession.deletePhotoComment(photo.owner_id, commentId, commandReceiver);
    }

    @Override
    protected void unlikeComment(int commentId) {
        // Comment likes use the inherited likeRequestTag. That keeps them apart from
        // likeRequestId, which tracks only the photo's own like.
        likeRequestTag = VkSession.deleteLike(
                "photo_comment",
                photo.owner_id,
                commentId,
                commandReceiver);
    }

    @Override
    protected void likeComment(int commentId) {
        // Unlike the photo like, comment likes pass no access key.
        likeRequestTag = VkSession.addLike(
                "photo_comment",
                photo.owner_id,
                commentId,
                null,
                commandReceiver);
    }

    @Override
    public void onThreadExpand(VKApiComment comment, AuthorHolder ah) {
        // Expanding a thread reopens the photo screen with the parent comment attached as an
        // extra.
        Intent intent = IntentFactory.openPhoto(photo);
        intent.putExtra("arg.EXTRA_PARENT_COMMENT", comment);
        startActivity(intent);
    }

    @Override
    protected String sendPostWithAttachments(String message, List<String> attachments) {
        // The message and attachments go in the message and attachment slots, and the final text
        // slot is null. sendTextOnly does the reverse. Both pass the inherited selectedId and
        // mode.
        return VkSession.createPhotoComment(
                photo.id,
                photo.owner_id,
                message,
                attachments,
                selectedId,
                mode,
                null,
                commandReceiver);
    }

    @Override
    protected String sendTextOnly(String text) {
        return VkSession.createPhotoComment(
                photo.id,
                photo.owner_id,
                null,
                null,
                selectedId,
                mode,
                text,
                commandReceiver);
    }

}
