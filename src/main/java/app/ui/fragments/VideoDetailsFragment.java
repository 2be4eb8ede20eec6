/*
 * Shows one video as a post-style header above its comments, built on PostCommentsFragment. The
 * video comes from the arguments. onCommentsLoaded replaces it with the refreshed item, wraps it
 * in a NewsEntry holding a built VKApiPost for the header, sets the adapter's delete state, and
 * shows the comment bar when commenting is allowed. Each outgoing request keeps its tag in a
 * field. onCommandSuccess and onCommandError match replies against these tags and pass unmatched
 * ones to the base class.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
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

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.NewsDatabase;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommentsExtended;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKApiVideoCommentsWithLikes;
import com.vk.sdk.api.model.VKUsersArray;

import java.util.HashMap;
import java.util.List;

import api.IntentFactory;
import api.VkSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.feed.PostAttachmentViews;
import app.feed.PostViewHolder;
import app.feed.LoadState;
import androidx.appcompat.content.res.AppCompatResources;
import app.util.ClipboardUtils;
import app.util.DimensionUtils;
import app.util.AppLog;
import app.vk.task.ApiTask;

public class VideoDetailsFragment extends PostCommentsFragment {
    /**
     * Replaced by the fresh item each time onCommentsLoaded receives one.
     */
    private VKApiVideo video;
	/**
	 * Header data drawn by bindHeaderView. hasCache reports whether it is set.
	 */
	private NewsDatabase.NewsEntry cache;
	/**
	 * Set only from owner_group, so it stays null for a video owned by a user. It decides
	 * hasAvatarMenu and the third argument of deleteVideo.
	 */
	private AuthorHolder author;
	/**
	 * Tag of the pending video like or unlike. While it is non-null, isPostPinned sends no new
	 * request.
	 */
	private String likeRequest;
    /**
     * The delete and favorite tags are compared with incoming command tags to choose the handling.
     */
    private String deleteRequest;
    private String addFavoriteRequest;
    private String removeFavoriteRequest;

	/**
	 * setLikedUsers may replace this with null, which bindHeaderView checks.
	 */
	private VKUsersArray likedUsers = new VKUsersArray();

	public static VideoDetailsFragment newInstance(VKApiVideo video) {
        VideoDetailsFragment fragment = new VideoDetailsFragment();

        Bundle args = new Bundle();
        AppLog.recordCrash("VideoDetailsFragment newInstance()");
        args.putParcelable("arg.VIDEO", video);
        fragment.setArguments(args);

        return fragment;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
        video = (VKApiVideo) args.getParcelable("arg.VIDEO");

        loadComments(false);

        setHasOptionsMenu(true);
		// The bar stays hidden until onCommentsLoaded decides from can_post_comment.
		commentBar.setVisibility(View.GONE);

        setLoadingVisible(true);
	}

	@Override
	public View createHeaderView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
		headerView = inflater.inflate(TheApp.isSpecialUi() ? R.layout.list_item_news_details_black : R.layout.list_item_news_details, container, false);
		// The holder is stored as the view tag so that bindHeaderView can retrieve it.
		headerView.setTag(new PostViewHolder(headerView, getSecondaryColor(), getAccentColor()));
		return headerView;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.post_details, menu);
        MenuItem item = menu.findItem(R.id.id_attach);
        if (item != null) {
            item.setIcon(AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_post_attach_svg));
        }

        // Attach and delete are offered only while the comment bar is visible. onCommentsLoaded
        // invalidates the menu after changing the bar, so this runs again.
        if (commentBar.getVisibility() == View.VISIBLE) {
            menu.findItem(R.id.id_attach).setVisible(true);
            menu.findItem(R.id.more_delete).setVisible(adapter.canDelete());
        }
        else {
            menu.findItem(R.id.id_attach).setVisible(false);
            menu.findItem(R.id.more_delete).setVisible(false);
        }

        menu.findItem(R.id.more_edit).setVisible(false);
        // Report is offered only when the user cannot delete.
        menu.findItem(R.id.more_report).setVisible(!adapter.canDelete());
		// Exactly one of the two bookmark actions shows, chosen by is_favorite.
		menu.findItem(R.id.more_bookmark_add).setVisible(!video.is_favorite);
		menu.findItem(R.id.more_bookmark_remove).setVisible(video.is_favorite);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected String buildCommentsRequestTag(int offset) {
        return VkSession.fetchVideoCommentsPage(video, video.owner_id, offset, 100, commandReceiver);
    }

    @Override
    protected void onCommentsLoaded(Object data) {
		if (data == null) {
			return;
		}

		// Assumes the reply to this fragment's load request is always this type.
		VKApiVideoCommentsWithLikes v = (VKApiVideoCommentsWithLikes) data;
        VKApiCommentsExtended comments = v.comments;
        VKApiVideo item = v.item;

        if (item != null) {
            video = item;

            NewsDatabase.NewsEntry post = new NewsDatabase.NewsEntry();
            post.profiles = new HashMap<>();

            boolean friendsOnly = false;
            boolean isAdmin = false;
            boolean canDelete = false;

            if (v.owner_user != null) {
                // A user owner goes into profiles but does not become this.author.
                AuthorHolder author = new AuthorHolder(v.owner_user);
                post.profiles.put(author.userId, author);
            }

            if (v.owner_group != null) {
                AuthorHolder author = new AuthorHolder(v.owner_group);
                this.author = author;
                friendsOnly = author.admin;
                // Admin rights count only above level 1. For example, an admin at level 1 leaves
                // isAdmin false.
                isAdmin = author.admin && author.adminLevel > 1;
                post.profiles.put(author.userId, author);
            }

            // This local is the same object as the field after the assignment above.
            VKApiVideo video = v.item;
            VKApiPost post1 = new VKApiPost();
            post1.text = video.description;
            // user_id is used when it is positive and not 100; otherwise owner_id is used. For
            // example, user_id 0 with owner_id -5 gives -5.
            post1.owner_id = video.user_id > 0 && video.user_id != 100 ? video.user_id : video.owner_id;
            post1.id = video.id;
            post1.date = video.date;
            post1.likes_count = video.likes;
            post1.user_likes = video.user_likes;
            // Commenting is allowed if the video permits it or the current user owns it.
            post1.can_post_comment = this.video.can_comment || VkSession.getInstance().isCurrentUser(this.video.owner_id);

            post1.attachments.add(video);

            post.post = post1;

            canDelete = VkSession.getInstance().isCurrentUser(video.owner_id) || isAdmin;
            adapter.setLoadState(new LoadState(canDelete, friendsOnly, friendsOnly));
            setCache(post);

            // Posted to the bar's view so the visibility change and the menu rebuild run on the UI
            // thread.
            commentBar.post(new Runnable() {
                @Override
                public void run() {
                    commentBar.setVisibility(post1.can_post_comment ? View.VISIBLE : View.GONE);
                    Activity act = getActivity();
                    if (act != null) {
                        androidx.core.app.ActivityCompat.invalidateOptionsMenu(act);
                    }
                }
            });
        }
        else {
            // When no item came back, the screen closes. If there is no activity, processing
            // continues to the comments.
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, TheApp.getAppContext().getString(R.string.label_item_not_found), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
        }

        // Liked users may be null here; bindHeaderView handles that.
        setLikedUsers(v.liked_users);

        showComments(comments, true);
        setLoadingVisible(false);
    }

	@Override
	protected int getOwnerId() {
		if (video != null) {
			return video.owner_id;
		}
		return 0;
	}

	@Override
	protected String sendPostWithAttachments(String text, List<String> attachments) {
		return VkSession.addVideoComment(video.id, video.owner_id, text, attachments, selectedId, mode, null, commandReceiver);
	}

	@Override
	protected String sendTextOnly(String text) {
		return VkSession.addVideoComment(video.id, video.owner_id, null, null, selectedId, mode, text, commandReceiver);
	}

	@Override
	protected boolean canPostAsCommunity() {
		// True only for negative owner ids.
		return video != null && video.owner_id < 0;
	}

    @Override
    protected boolean hasAvatarMenu() {
        return author != null && author.admin && author.adminLevel > 1;
    }

    @Override
	public void addBookmark() {
		showLoading();
		// The flag is flipped before sending so that the next menu build shows the opposite
		// bookmark action.
		video.is_favorite = !video.is_favorite;
		addFavoriteRequest = VkSession.addFaveVideo(video.owner_id, video.id, video.access_key, commandReceiver);
	}

	@Override
	public void removeBookmark() {
		showLoading();
		video.is_favorite = !video.is_favorite;
		removeFavoriteRequest = VkSession.removeFaveVideo(video.owner_id, video.id, commandReceiver);
	}

	@Override
	public void copyLink() {
		if (video != null) {
			ClipboardUtils.copyToClipboard(video.toAttachmentString(), video.title);
		}
	}

	@Override
    public void showUrl(String url) {
	    // Expects "owner_video", for example "-12_345" gives owner -12 and video 345, and sends a
	    // delete request. A non-numeric part throws NumberFormatException, and a missing
	    // underscore throws ArrayIndexOutOfBoundsException.
	    String splitty = "_";
	    String[] ids = url.split(splitty);
		int owner_id = Integer.parseInt(ids[0]);
		int video_id = Integer.parseInt(ids[1]);
		showLoading();
		deleteRequest = VkSession.deleteVideo(owner_id, video_id, author != null ? author.userId : 0, commandReceiver);
	}

	@Override
	public void onThreadExpand(VKApiComment parent, AuthorHolder author) {
		// Reopens the video screen carrying the parent comment as an extra.
		Intent i = IntentFactory.openVideoDetails(video);
		i.putExtra("arg.EXTRA_PARENT_COMMENT", parent);
		startActivity(i);
	}

    @Override
    protected void editComment(int position) {
        Intent i = IntentFactory.openCommentEditor(adapter.findComment(position), video);
        startActivityForResult(i, 1001);
    }

	@Override
	protected void showLikes(int commentId) {
		Intent i = IntentFactory.openLikes("video_comment", video.owner_id, commentId);
		startActivity(i);
	}

	@Override
	protected AuthorHolder getPostAuthor() {
		return author;
	}

	@Override
	protected void likeComment(int commentId) {
		// Comment likes use the base-class tag, separate from likeRequest, which is used for the
		// video itself.
		likeRequestTag = VkSession.addLike("video_comment", video.owner_id, commentId, null, commandReceiver);
	}

	@Override
	protected void unlikeComment(int commentId) {
		likeRequestTag = VkSession.deleteLike("video_comment", video.owner_id, commentId, commandReceiver);
	}

	@Override
	protected void deleteComment(int commentId) {
		adapterRefreshTag = VkSession.deleteVideoComment(video.owner_id, commentId, commandReceiver);
	}

	@Override
	protected String buildLoadRequestTag() {
		return VkSession.fetchVideoCommentsWithLikes(video, video.owner_id, 0, 30, commandReceiver);
	}

	@Override
	protected String getPostRef() {
		return video.getStringId();
	}

	@Override
	public boolean hasCache() {
		return cache != null;
	}

	@Override
	public boolean isPostPinned(VKApiPost post) {
		// Sends a like or unlike for the video, based on user_likes. Returns false, without
		// sending, while one is pending.
		if (likeRequest != null) {
			return false;
		}

		if (post.user_likes) {
			likeRequest = VkSession.deleteLike("video", post.getSourceId(), post.getId(), commandReceiver);
		}
        else {
			likeRequest = VkSession.addLike("video", post.getSourceId(), post.getId(), null, commandReceiver);
		}
		return true;
	}

	@Override
	public void onCommandError(String cmd, ExceptionWithErrorCode error, ApiTask<?> task) {
        // Loading is hidden on every error before the tag is matched.
        setLoadingVisible(false);

        if (TextUtils.equals(likeRequest, cmd)) {
			likeRequest = null;
			// The cached like state is flipped, and the error stops here without reaching the base
			// class.
			toggleLikeLocally();
			return;
		}

        // Favorite errors close the dialog and then still reach the base handling.
        if (TextUtils.equals(addFavoriteRequest, cmd) || TextUtils.equals(removeFavoriteRequest, cmd)) {
            dismissProgressDialog();
        }

        super.onCommandError(cmd, error, task);
	}

	public void setCache(NewsDatabase.NewsEntry cache) {
		this.cache = cache;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setLikedUsers(VKUsersArray likedUsers) {
		this.likedUsers = likedUsers;
	}

	/**
	 * Flips the cached like and adjusts the count. For example, 10 likes with user_likes false
	 * become 11 with user_likes true.
	 */
	public synchronized void toggleLikeLocally() {
		if (cache != null && cache.post != null) {
			boolean userLikes = cache.post.user_likes;
			cache.post.user_likes = !userLikes;
            if (!userLikes) {
                cache.post.likes_count++;
            }
            else {
                cache.post.likes_count--;
            }
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public synchronized void setLikesCount(int count) {
		if (cache != null && cache.post != null) {
			cache.post.likes_count = count;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCommandSuccess(String cmd, Object result) {
        if (TextUtils.equals(likeRequest, cmd)) {
            likeRequest = null;
            // A non-null result is taken as the new like count.
            if (result != null) {
                setLikesCount((Integer) result);
            }
        }
        else if (TextUtils.equals(deleteRequest, cmd)) {
            // Announces the deletion by local broadcast with the ids, then closes the screen.
            Intent i = new Intent("com.welvevik.vkfree.VIDEO_DELETED");
            i.putExtra("com.welvevik.vkfree.EXTRA_VIDEO_ID", video.id);
            i.putExtra("com.welvevik.vkfree.EXTRA_OWNER_ID", video.owner_id);
            LocalBroadcastManager.getInstance(TheApp.getAppContext()).sendBroadcast(i);

            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        else if (TextUtils.equals(addFavoriteRequest, cmd) || TextUtils.equals(removeFavoriteRequest, cmd)) {
            dismissProgressDialog();
        }
        else {
			// Tags not owned by this class, such as comment loads, go to the base class.
			super.onCommandSuccess(cmd, result);
		}
	}

	@Override
	public void bindHeaderView(View header) {
		PostViewHolder holder = (PostViewHolder) header.getTag();

		holder.setListener(this);

		PostAttachmentViews.bindPost(layoutInflater, cache, holder, 5, getTertiaryColor(), getAccentColor());
		if (holder.commentsLabel != null) {
			holder.commentsLabel.setVisibility(View.GONE);
		}
		if (holder.comments != null) {
			holder.comments.setVisibility(View.GONE);
		}

		//set likes
		holder.liked.setVisibility(View.VISIBLE);
		holder.liked.removeAllViews();
		if (likedUsers != null && likedUsers.size() > 0) {
			// Before layout the measured width is 0, so only one avatar is shown.
			int totalWidth = holder.liked.getMeasuredWidth();

			int usedWidth = 0;
			int widthAvatar = DimensionUtils.dpToPx(32);
			for (VKApiUser user : likedUsers) {
				ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.item_liked, holder.liked, false);
				holder.liked.addView(imageView);
				getImageLoader().displayImage(user.photo_50, imageView, R.drawable.person_image_empty_small_svg);
				usedWidth += widthAvatar;
				// The check comes after adding, so a non-empty list always shows at least one
				// avatar. For example, with a width of 200px and avatars of 96px, the loop stops
				// after 2 avatars because 192 + 96 > 200.
				if (usedWidth + widthAvatar > totalWidth) {
					break;
				}
			}
		}
	}

    @Override
    public void onRefresh() {
        // Opens the list of users who liked the video.
        Intent i = IntentFactory.openLikes("video", video.owner_id, video.id);
        startActivity(i);
    }

	@Override
	public void onPostComment(VKApiPost post) {
	}

	@Override
	public void onPostShare(VKApiPost post) {
	}
}
