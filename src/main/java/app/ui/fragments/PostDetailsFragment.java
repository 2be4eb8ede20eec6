/*
 * Shows one wall post as a list header above its comment thread, and runs the post's like, repost,
 * bookmark, edit, delete and comment actions. The post comes either as a parcel in the arguments
 * or is loaded from an "owner_post" id string. Each VkSession call returns a request tag that is
 * stored in a field; onCommandSuccess and onCommandError match replies by tag, and comment loads
 * arrive in onCommentsLoaded. That method replaces post and profiles, rebuilds moderation state
 * and the options menu, and sets cachedItem, the header model that the like and repost helpers
 * change in place. newInstance28 fills the arguments that onActivityCreated reads before the first
 * load.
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
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommentsExtended;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiPostCommentsWithLikes;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKUsersArray;

import api.IntentFactory;
import api.VkSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.feed.LoadState;
import app.feed.PostAttachmentViews;
import app.feed.PostViewHolder;
import androidx.appcompat.content.res.AppCompatResources;
import app.prefs.GeneralPrefs;
import app.util.AttachmentUtils2;
import app.util.ClipboardUtils;
import app.util.DimensionUtils;
import app.util.AppLog;
import app.vk.task.ApiTask;
import app.vk.task.NewsFeedLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostDetailsFragment
                extends PostCommentsFragment {
	/**
	 * Set from the arguments or by onCommentsLoaded; methods such as sendTextOnly, likeComment and
	 * getPostRef read it directly, so they run only once it is set.
	 */
	private VKApiPost post;
	/**
	 * Authors keyed by owner id; getPostAuthor looks up post.owner_id, which is negative for
	 * community posts.
	 */
	private HashMap<Integer, AuthorHolder> profiles;
	/**
	 * Id string of the form "owner_post"; when it is non-null the post is fetched by id instead of
	 * taken from the arguments.
	 */
	private String postId;
	private AuthorHolder parentAuthor;
	/**
	 * Consumed once in onCommentsLoaded, where it may trigger a single scroll to the bottom.
	 */
	private boolean toComments;

	// state info
	private NewsDatabase.NewsEntry cachedItem;
	/**
	 * While non-null a like toggle is in flight, and isPostPinned refuses to start another;
	 * cleared by both reply handlers.
	 */
	private String likeRequestId;
	/**
	 * Tag of the delete request sent from showUrl; a matching success broadcasts the deletion and
	 * closes the activity.
	 */
	private String deletePostRequestId;
	private String bookmarkAddRequestId;
	private String bookmarkRemoveRequestId;
	/**
	 * Set in onActivityResult when the editor returns this post's id; onCommentsLoaded broadcasts
	 * the reloaded post once, then clears it.
	 */
	private boolean postEdited = false;
	/**
	 * Users whose avatars fill the liked row of the header; replaced on each comments load.
	 */
	private VKUsersArray likedUsers = new VKUsersArray();
	/**
	 * Passed to the news entry builders and picks the header bind mode, 4 for wall and 1
	 * otherwise.
	 */
	private boolean fromWall;

	@Override
	public void onPostShare(VKApiPost item) {
	}

	@Override
	public View createHeaderView(ViewGroup parent) {
		// The view holder is stored as the tag so bindHeaderView can fetch it without looking up
		// views again.
		headerView = LayoutInflater.from(parent.getContext()).inflate(TheApp.isSpecialUi() ? R.layout.list_item_news_details_black : R.layout.list_item_news_details, parent, false);
		headerView.setTag(new PostViewHolder(headerView, getSecondaryColor(), getAccentColor()));

		return headerView;
	}

	@Override
	public void onPostLike(int position, VKApiPost item) {
	}

	@Override
	public void onPostUnlike(int position, VKApiPost item) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu stays empty until a post exists; onCommentsLoaded invalidates the menu after a
		// load so it is rebuilt here.
		if (post != null) {
			inflater.inflate(R.menu.post_details, menu);

			final MenuItem item = menu.findItem(R.id.id_attach);
			if (item != null) {
				item.setIcon(AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_post_attach_svg));
			}

			// editingComment is non-null when this screen shows a thread under a parent comment,
			// so the item that opens the full post is shown.
			if (editingComment != null) {
				menu.findItem(R.id.id_view_parent_post).setVisible(true);
			}

			if (!post.can_post_comment) {
				menu.findItem(R.id.id_attach).setVisible(false);
			}

			// Report and delete are mutually exclusive: posts the user can delete hide report, all
			// others hide delete.
			if (post.can_delete) {
				menu.findItem(R.id.more_report).setVisible(false);
			}
			else {
				menu.findItem(R.id.more_delete).setVisible(false);
			}

			if (!post.can_edit) {
				menu.findItem(R.id.more_edit).setVisible(false);
			}

			// Exactly one of the two bookmark items is visible, chosen by is_favorite.
			menu.findItem(R.id.more_bookmark_add).setVisible(!post.is_favorite);
			menu.findItem(R.id.more_bookmark_remove).setVisible(post.is_favorite);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void addBookmark() {
		// The flag is flipped before the request so the next menu rebuild shows the opposite item;
		// the matching reply only dismisses the progress dialog here.
		showLoading();
		post.is_favorite = !post.is_favorite;
		bookmarkAddRequestId = VkSession.addFavePost(post, commandReceiver);
	}

	@Override
	protected String sendPostWithAttachments(String message, List<String> attachments) {
		// Comments on the post's source and id; selectedId is the reply target and mode comes from
		// the superclass; attachment ids come from getAttachmentIds.
		return VkSession.addWallComment(post.getSourceId(), post.getPostId(), message, getAttachmentIds(), selectedId, mode, null, commandReceiver);
	}

	@Override
	protected String sendTextOnly(String text) {
		// Text-only variant passes null message and attachments and sends the text in the last
		// text slot.
		return VkSession.addWallComment(post.getSourceId(), post.getPostId(), null, null, selectedId, mode, text, commandReceiver);
	}

	@Override
	protected boolean hasAvatarMenu() {
		// The avatar menu exists only for community posts (negative owner) whose author entry is
		// an admin with level above 1.
		if (post != null && post.owner_id < 0) {
			AuthorHolder author = getPostAuthor();
			if (author != null && author.admin && author.adminLevel > 1) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void copyLink() {
		if (post != null) {
			ClipboardUtils.copyText(post.toAttachmentString(), null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.more_report) {
			showDialog(AttachmentUtils2.createReportDialog(post, 1006), "report_dialog");
			return true;
		}
		else if (itemId == R.id.more_edit) {
			// Request code 0 is the one onActivityResult treats as a post edit.
			startActivityForResult(IntentFactory.openPostEditor(post, null), 0);
			return true;
		}
		else if (itemId == R.id.id_view_parent_post) {
			startActivity(IntentFactory.openPostById(post.getStringId()));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void deleteComment(int commentId) {
		adapterRefreshTag = VkSession.deleteWallComment(post.owner_id, commentId, commandReceiver);
	}

	@Override
	public boolean isHeaderVisible() {
		// The header shows only once a cached post exists and never in thread mode.
		return (cachedItem != null && editingComment == null);
	}

	@Override
	public void onPostComment(VKApiPost item) {
	}

	@Override
	public void showUrl(String url) {
		// Parses "owner_post", e.g. "-5_12" gives owner -5 and post 12, then requests deletion; a
		// string without "_" or with non-numbers throws before any request.
		String[] items = url.split("_");

		int ownerId = Integer.parseInt(items[0]);
		int postId = Integer.parseInt(items[1]);

		showLoading();

		deletePostRequestId = VkSession.deletePost(ownerId, postId, commandReceiver);
	}

	@Override
	protected void editComment(int commentPosition) {
		// Request code 1001 is not 0, so its result goes to super.onActivityResult; cachedItem
		// must be set here.
		startActivityForResult(IntentFactory.openCommentEditor(adapter.findComment(commentPosition), cachedItem.post), 1001);
	}

	@Override
	protected String buildLoadRequestTag() {
		// With a known post the first page of 30 comments is fetched, scoped to the parent comment
		// in thread mode.
		if (post != null) {
			return VkSession.fetchPostCommentsWithLikes(post, 0, 30, getParentCommentId(), commandReceiver);
		}

		String[] items = postId.split("_");
		// An id without "_", e.g. "123", yields no request and a null tag.
		if (items.length < 2) {
			return null;
		}

		return VkSession.fetchPostCommentsWithLikesById(items[0], items[1], 0, 30, commandReceiver);
	}

	@Override
	public void onPostRepostAll(VKApiPost item, HashMap<Integer, AuthorHolder> profiles, boolean fromWall) {
		// Opens a new screen only when the shared item is a different post from the one shown.
		if (!TextUtils.equals(post.getStringId(), item.getStringId())) {
			startActivity(IntentFactory.openPost(item, profiles, fromWall));
		}
	}

	@Override
	protected AuthorHolder getPostAuthor() {
		if (profiles == null || post == null) {
			return null;
		}

		return profiles.get(post.owner_id);
	}

	@Override
	protected String buildCommentsRequestTag(int offset) {
		// Later pages use 100 comments per request, against 30 for the first load.
		return VkSession.fetchPostCommentsWithLikes(post, offset, 100, getParentCommentId(), commandReceiver);
	}

	@Override
	protected String getPostRef() {
		return post.getStringId();
	}

	@Override
	protected void likeComment(int commentId) {
		likeRequestTag = VkSession.addLike("comment", post.owner_id, commentId, null, commandReceiver);
	}

	@Override
	protected void onCommentsLoaded(Object result) {
		// A null result skips straight to hiding the loader and the scroll check.
		final VKApiPostCommentsWithLikes newsResult = (VKApiPostCommentsWithLikes) result;
		if (newsResult != null) {
			VKApiCommentsExtended data = newsResult.comments;

			if (newsResult.item != null) {
				// Only the first entry built from the returned post is used.
				final ArrayList<NewsDatabase.NewsEntry> list =
								NewsFeedLoader.collectNewsItemsWithFrom(newsResult.item, fromWall);
				if (list != null && list.size() > 0) {
					NewsDatabase.NewsEntry item = list.get(0);
					if (post != null) {
						// The reloaded post replaces the old one, so the ad info carried by the
						// old post is copied across first.
						item.post.adInfo = post.adInfo;
					}

					post = item.post;
					profiles = item.profiles;

					// Moderation comes from the community author's admin level (1 or more), but
					// can_delete forces it on; e.g. admin level 0 with can_delete true still gives
					// canModerate true.
					LoadState loadState = new LoadState();

					loadState.setCanDelete(post.can_delete);
					if (post.owner_id < 0) {
						AuthorHolder author = getPostAuthor();

						if (author != null) {
							loadState.setCanModerate(author.admin && author.adminLevel >= 1);
							loadState.setAdmin(author.admin);
						}
					}

					if (post.can_delete) {
						loadState.setCanModerate(true);
					}

					adapter.setLoadState(loadState);

					// In thread mode the header is not cached, so isHeaderVisible stays false.
					if (editingComment == null) {
						setCachedItem(item);
					}

					Activity activity = getActivity();
					if (activity != null) {
						androidx.core.app.ActivityCompat.invalidateOptionsMenu(activity);
					}

					if (postEdited) {
						postEdited = false;

						Intent intent = new Intent("com.welvevik.vkfree.POST_EDITED");
						intent.putExtra("com.welvevik.vkfree.EXTRA_POST", post);
						intent.putExtra("com.welvevik.vkfree.EXTRA_PROFILES", profiles);
						LocalBroadcastManager.getInstance(TheApp.getAppContext()).sendBroadcast(intent);
					}
				}

				if (post != null) {
					// Posted to the view's queue so the visibility change runs on the UI thread
					// after the current pass.
					commentBar.post(new Runnable() {
						@Override
						public void run() {
							commentBar.setVisibility(post.can_post_comment ? View.VISIBLE : View.GONE);
						}
					});
				}

				// A by-id load that yields no post ends the screen with a toast, skipping the
				// comments.
				if (post == null) {
					Activity activity = getActivity();
					if (activity != null) {
						Toast.makeText(activity, TheApp.getAppContext().getString(R.string.label_post_not_found), Toast.LENGTH_SHORT).show();
						activity.finish();
						return;
					}
				}
			}

			setLikedUsers(newsResult.liked_users);

			applyComments(data, true, parentAuthor);
		}

		setLoadingVisible2(false);

		// Scrolls to the bottom only when opened toward comments with descending sort, and clears
		// the flag so later pages don't scroll again.
		if (toComments && TextUtils.equals(GeneralPrefs.getCommentsSort(), "desc")) {
			scrollToBottom();
			toComments = false;
		}
	}

	@Override
	protected int getTargetOwnerId() {
		// 0 stands for no owner until a post is loaded.
		return post != null ? post.owner_id : 0;
	}

	@Override
	public void removeBookmark() {
		showLoading();
		// Same optimistic flip as addBookmark, in the other direction.
		post.is_favorite = !post.is_favorite;
		bookmarkRemoveRequestId = VkSession.removeFavePost(post, commandReceiver);
	}

	@Override
	public boolean isPostPinned(VKApiPost item) {
		// Starts a like toggle and returns true only when no like request is pending; the reply
		// sets the count or, on error, reverts the local state.
		if (likeRequestId == null) {
			likeRequestId = AttachmentUtils2.toggleLike(item, commandReceiver);
			return true;
		}

		return false;
	}

	@Override
	public void onRefresh() {
		// Opens the list of users who liked this post.
		startActivity(IntentFactory.openLikes("post", post.owner_id, post.id));
	}

	@Override
	protected boolean canPostAsCommunity() {
		return post != null && post.owner_id < 0;
	}

	@Override
	protected void showLikes(int commentId) {
		startActivity(IntentFactory.openLikes("comment", post.owner_id, commentId));
	}

	@Override
	protected void unlikeComment(int commentId) {
		likeRequestTag = VkSession.deleteLike("comment", post.owner_id, commentId, commandReceiver);
	}

	@Override
	public void onAttachmentOpen(VKApiPost item, VKAttachments.VKDrawableAttachment attach) {
		AttachmentUtils2.openAttachment(this, item, attach);
	}

	@Override
	public void onCommandError(String requestTag, ExceptionWithErrorCode error, ApiTask<?> task) {
		setLoadingVisible2(false);

		// Like and repost failures undo the local change and return without calling the
		// superclass; bookmark failures dismiss the dialog and fall through.
		if (TextUtils.equals(likeRequestId, requestTag)) {
			likeRequestId = null;
			toggleLikeState();
			return;
		}
		else if (TextUtils.equals(repostRequestId, requestTag)) {
			repostRequestId = null;
			undoRepost();
			return;
		}
		else if (StringUtils.isSameText(bookmarkAddRequestId, requestTag)
				|| StringUtils.isSameText(bookmarkRemoveRequestId, requestTag)) {
			dismissProgressDialog();
		}

		super.onCommandError(requestTag, error, task);
	}

	@Override
	public boolean isPostLiked(VKApiPost item) {
		// Shows the action sheet for the post and always returns false.
		showPostActions(item);

		return false;
	}

	public void setCachedItem(NewsDatabase.NewsEntry item) {
		cachedItem = item;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPostDelete(int position, VKApiPost item) {
	}

	public void setLikedUsers(VKUsersArray users) {
		this.likedUsers = users;
	}

	@Override
	public boolean isPostFavorite(VKApiPost item) {
		// Shows the extras sheet for the post and always returns true.
		showPostExtras(item);
		return true;
	}

	public synchronized void toggleLikeState() {
		if (cachedItem != null && cachedItem.post != null) {
			// Inverts the like flag and moves the count by one, e.g. liked with 10 becomes not
			// liked with 9.
			boolean liked = cachedItem.post.user_likes;
			cachedItem.post.user_likes = !liked;
			if (!liked) {
				cachedItem.post.likes_count++;
			}
			else {
				cachedItem.post.likes_count--;
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCommandSuccess(String requestTag, Object result) {
		if (TextUtils.equals(likeRequestId, requestTag)) {
			likeRequestId = null;
			if (result != null) {
				// A non-null result is the server's like count, which replaces the local one.
				setLikesCount((Integer) result);
			}
		}
		else if (TextUtils.equals(repostRequestId, requestTag)) {
			repostRequestId = null;
			if (result != null) {
				setRepostsCount((Integer) result);
			}
		}
		else if (TextUtils.equals(requestTag, deletePostRequestId)) {

			// Lets other screens drop the deleted post, then closes this one.
			Intent intent = new Intent("com.welvevik.vkfree.POST_DELETED");
			intent.putExtra("com.welvevik.vkfree.EXTRA_POST_ID", post.getPostId());
			intent.putExtra("com.welvevik.vkfree.EXTRA_OWNER_ID", post.getSourceId());
			LocalBroadcastManager.getInstance(TheApp.getAppContext()).sendBroadcast(intent);

			Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
		}
		else if (StringUtils.isSameText(bookmarkAddRequestId, requestTag)
				|| StringUtils.isSameText(bookmarkRemoveRequestId, requestTag)) {
			dismissProgressDialog();
		}
		else {
			super.onCommandSuccess(requestTag, result);
		}
	}

	public synchronized void undoRepost() {
		if (cachedItem != null && cachedItem.post != null) {
			// Reverts a failed repost by clearing the flag and removing one from the count.
			cachedItem.post.user_reposted = false;
			cachedItem.post.reposts_count--;

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void bindHeaderView(View view) {
		if (adapter != null) {
			PostViewHolder holder = (PostViewHolder) view.getTag();
			holder.setListener(this);
			int mode = fromWall ? 4 : 1;
			PostAttachmentViews.bindPost(layoutInflater, cachedItem, holder, mode, getTertiaryColor(), getAccentColor());

			// When the layout has a liked row, it replaces the comment counter.
			if (holder.liked != null) {
				if (holder.commentsLabel != null) {
					holder.commentsLabel.setVisibility(View.GONE);
				}

				if (holder.comments != null) {
					holder.comments.setVisibility(View.GONE);
				}

				holder.liked.setVisibility(View.VISIBLE);
				holder.liked.removeAllViews();

				if (likedUsers != null && likedUsers.size() > 0) {
					// With a 100 px row and 32 px avatars the loop adds three: after each avatar
					// width is 32, 64, 96, and the third check 96 + 32 > 100 stops it; an
					// unmeasured row of 0 still gets one avatar.
					int maxWidth = holder.liked.getMeasuredWidth();
					int itemSize = DimensionUtils.dpToPx(32);

					// add avatars while the next one still fits into the row
					int width = 0;
					for (VKApiUser user : likedUsers) {
						ImageView image = (ImageView) layoutInflater.inflate(R.layout.item_liked, holder.liked, false);
						holder.liked.addView(image);

						getImageLoader().loadImage(user.photo_50, image, R.drawable.person_image_empty_small_svg);
						width += itemSize;
						if (width + itemSize > maxWidth) {
							break;
						}
					}
				}
			}
		}
	}

	public synchronized void setLikesCount(int count) {
		if (cachedItem != null && cachedItem.post != null) {
			// Replaces the count with the server value from a like reply.
			cachedItem.post.likes_count = count;
			adapter.notifyDataSetChanged();
		}
	}

	public synchronized void setRepostsCount(int count) {
		if (cachedItem != null && cachedItem.post != null) {
			// Replaces the repost count with the server value from a repost reply.
			cachedItem.post.reposts_count = count;

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onThreadExpand(VKApiComment item, AuthorHolder parentAuthor) {
		// Opens a new screen for the thread under the given comment, carrying the comment and its
		// author.
		Intent intent = IntentFactory.openPostByType(post, profiles, true, fromWall);
		intent.putExtra("arg.EXTRA_PARENT_COMMENT", item);
		intent.putExtra("arg.EXTRA_AUTHOR_HOLDER", parentAuthor);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// editingComment holds the parent comment in thread mode, and selectedId takes its id so
		// new comments reply inside that thread.
		postId = getArguments().getString("arg.post_id");
		toComments = getArguments().getBoolean("arg.to_comments");
		editingComment = getArguments().getParcelable("arg.parent_comment");
		parentAuthor = getArguments().getParcelable("arg.parent_author");
		if (editingComment != null) {
			selectedId = editingComment.id;
		}

		// With no id the post arrives ready, so the header is built at once; otherwise the comment
		// bar stays hidden and the loader shows until onCommentsLoaded.
		if (postId == null) {
			post = getArguments().getParcelable("arg.post");
			profiles = (HashMap<Integer, AuthorHolder>) getArguments().getSerializable("arg.profiles");
			fromWall = getArguments().getBoolean("arg.from_wall");

			NewsDatabase.NewsEntry item = new NewsDatabase.NewsEntry(post, profiles, fromWall);
			setCachedItem(item);

			commentBar.setVisibility(post.can_post_comment ? View.VISIBLE : View.GONE);
		}
		else {
			fromWall = getArguments().getBoolean("arg.from_wall");

			commentBar.setVisibility(View.GONE);
			setLoadingVisible2(true);
		}

		// Pins the parent comment, or null outside thread mode.
		adapter.setPinnedComment(editingComment);

		// The first load runs after every field above is set, since buildLoadRequestTag reads
		// post, postId and editingComment.
		loadComments(false);

		setHasOptionsMenu(true);
	}

	@Override
	public boolean isPostHidden(VKApiPost item) {
		final Intent intent = IntentFactory.openMessagesSelectionWithAttachments(item);

		startActivity(intent);

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an edit of this same post triggers a reload; any other result code goes to the
		// superclass.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			int id = data.getIntExtra("id", 0);

			if (id == post.getId()) {
				postEdited = true;
				loadComments(true);
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private int getParentCommentId() {
		// 0 means top-level comments, with no thread parent.
		return editingComment != null ? editingComment.id : 0;
	}

	@Override
	public void onCommentOpen(int userId, String firstName, String lastName) {
		int adminGroupId = 0;

		// For community posts the author admins, the profile opens with the community's owner id
		// so it can act as that community.
		if (canPostAsCommunity() && getPostAuthor() != null && getPostAuthor().admin) {
			adminGroupId = getTargetOwnerId();
		}

		Intent intent = IntentFactory.openProfileFull(userId, firstName, lastName, adminGroupId);

		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Either item or postId is expected; a non-null postId makes onActivityCreated ignore item and
	 * fetch by id.
	 */
	public static PostDetailsFragment newInstance28(final VKApiPost item, final HashMap<Integer, AuthorHolder> profiles, final String postId, boolean toComments, boolean fromNewsfeed, final VKApiComment parentComment,
													AuthorHolder author) {
		PostDetailsFragment fragment = new PostDetailsFragment();

		final Bundle args = new Bundle();

		AppLog.recordCrash("PostDetailsFragment newInstance()");

		args.putParcelable("arg.post", item);
		args.putSerializable("arg.profiles", profiles);
		args.putString("arg.post_id", postId);
		args.putBoolean("arg.to_comments", toComments);
		args.putBoolean("arg.from_wall", fromNewsfeed);
		args.putParcelable("arg.parent_comment", parentComment);

		// Without an explicit author, the parent comment's author is looked up in profiles by
		// from_id.
		if (author == null && parentComment != null && profiles != null) {
			author = profiles.get(parentComment.from_id);
		}

		args.putParcelable("arg.parent_author", author);

		fragment.setArguments(args);

		return fragment;
	}
}
