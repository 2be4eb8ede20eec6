/*
 * Feeds a RecyclerView with a chat conversation: a load-more row at position 0, one row per
 * message in oldest-to-newest order, then a status row at the end, so message index i sits at
 * adapter position i + 1. Incoming, outgoing and service-action messages get separate layouts, and
 * each message row shows text, time, attachments, an avatar and a flattened tree of forwarded
 * messages. Callers fill the list with setMessages, which prepends older pages, and addMessage,
 * which appends new messages, possibly under a temporary negative id that updateMessage later
 * swaps. Selection, read marks and the status line are adapter state read on each bind. Clicks go
 * back through a weakly held ChatListener.
 */
package app.feed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.ThemeUtils;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.ui.view.BubbleDrawable;
import com.welvevik.vkfree.ui.view.CustomImagesLayout;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPoll;
import com.vk.sdk.api.model.VKApiPreview;
import com.vk.sdk.api.model.VKApiWikiPage;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKMessagesArray;
import com.vk.sdk.api.model.conversation.VKApiConversation;

import api.VkSession;
import app.prefs.GeneralPrefs;
import app.util.DimensionUtils;
import app.util.MediaUtils;
import app.util.MessageText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ChatAdapter extends ImageLoadingAdapter<ChatAdapter.BaseViewHolder> {

	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any value
	 * other than the three message codes and VIEW_TYPE_LOAD_MORE falls through to the status
	 * layout.
	 */
	private static final int VIEW_TYPE_STATUS = 0;
	private static final int VIEW_TYPE_LOAD_MORE = 1;
	private static final int VIEW_TYPE_MSG_INCOMING = 2;
	private static final int VIEW_TYPE_MSG_OUTGOING = 3;
	private static final int VIEW_TYPE_MSG_CENTER = 4;

	/**
	 * Held weakly so the adapter and its holders do not keep the listener alive; every use checks
	 * get() for null.
	 */
	private WeakReference<ChatListener> listener;
	private Context context;
	private int currentUserId;

	/**
	 * Ordered oldest first; index 0 is the oldest loaded message, whose id the load-more row
	 * passes to onLoadMore.
	 */
	private List<VKApiMessage> messages = new ArrayList<VKApiMessage>();
	/**
	 * Author data keyed by user id, read for avatars, forwarded author names and action texts;
	 * setMessages and setAuthors merge into it.
	 */
	private SparseArray<AuthorHolder> authors = new SparseArray<AuthorHolder>();
	private VKApiConversation conversation;
	/**
	 * When set, selected and unread rows use a gray tint instead of unreadColor.
	 */
	private boolean dimSelection = false;
	/**
	 * Ids of selected messages; a bound row shows its selector and highlight when its id is in
	 * here.
	 */
	private HashSet<Integer> selectedIds = new HashSet<Integer>();

	private LayoutInflater inflater;
	private int chatType;
	private int leftBubbleColor;
	private int rightBubbleColor;
	private int unreadColor;

	private String statusText;
	private int statusIconRes;
	/**
	 * Count reported by the last page passed to setMessages; compared with messages.size() to work
	 * out how many messages the load-more row offers.
	 */
	private int totalCount;

	public ChatAdapter(Context context, ChatListener listener, int chatType, int leftBubbleColor, int rightBubbleColor) {
		super(context);

		this.context = context;
		this.chatType = chatType;
		this.listener = new WeakReference<ChatListener>(listener);
		inflater = LayoutInflater.from(context);

		// Compared with from_id in getItemViewType, so messages from this account render on the
		// right even when out is false.
		currentUserId = Integer.valueOf(VkSession.getInstance().getActiveUserId());

		this.leftBubbleColor = leftBubbleColor;
		this.rightBubbleColor = rightBubbleColor;

		// Resolved once from the theme; it highlights unread rows and, without dimSelection,
		// selected rows.
		unreadColor = context.getResources().getColor(ThemeUtils.resolveResourceId(context, R.attr.themeChatUnreadColor));

		// Stable ids come from getItemId: message ids for message rows, and Integer.MAX_VALUE and
		// Integer.MIN_VALUE for the header and footer rows.
		setHasStableIds(true);
	}

	/**
	 * Scans from the end, where recent messages sit, and returns the list index (not the adapter
	 * position) or -1.
	 */
	public synchronized int indexOfMessageId(long id) {
		for (int i = messages.size() - 1; i >= 0; --i) {
			if (messages.get(i).id == id) {
				return i;
			}
		}

		return -1;
	}

	public synchronized boolean notifyMessageChanged(int id) {
		for (int i = messages.size() - 1; i >= 0; --i) {
			if (messages.get(i).id == id) {
				// The adapter position is the list index plus one because of the load-more row at
				// position 0.
				notifyItemChanged(i + 1);
				return true;
			}
		}

		return false;
	}

	/**
	 * Example: removing the message at list index 3 notifies adapter position 4.
	 */
	public synchronized void removeMessage(int id) {
		int index = indexOfMessageId(id);
		if (index >= 0) {
			messages.remove(index);
			notifyItemRemoved(index + 1);
		}
	}

	private boolean hasMessageWithId(int id) {
		for (int i = messages.size() - 1; i >= 0; --i) {
			if (messages.get(i).id == id) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Outgoing messages are checked against the conversation's out_read mark and incoming ones
	 * against in_read; a message counts as read when its id is at or below the mark. With no
	 * conversation set, every message counts as read.
	 */
	private boolean isRead(VKApiMessage message) {
		if (conversation == null) {
			return true;
		}

		if (message.out) {
			return (conversation.getOut_read() >= message.id);
		}

		return (conversation.getIn_read() >= message.id);
	}

	/**
	 * Flips membership in selectedIds and rebinds the row if the message is loaded; unlike most
	 * mutators here it is not synchronized.
	 */
	public void toggleSelection(int id) {
		if (selectedIds.contains(id)) {
			selectedIds.remove(id);
		} else {
			selectedIds.add(id);
		}

		int index = indexOfMessageId(id);
		if (index >= 0) {
			notifyItemChanged(index + 1);
		}
	}

	public void setDimSelection(boolean b) {
		dimSelection = b;
	}

	/**
	 * Prepends a page that arrives newest first: the list is reversed in place, which changes the
	 * caller's list, so it runs oldest first, and is then inserted at index 0 ahead of the loaded
	 * messages. With reset, the messages and author map are cleared and the whole view is
	 * refreshed. Otherwise the new rows are announced at positions 1..n and row 0 is rebound so
	 * the load-more label updates. Example: 20 loaded plus a page of 30 inserts rows 1..30 and
	 * moves the old rows to 31..50.
	 */
	public synchronized void setMessages(VKMessagesArray list, SparseArray<AuthorHolder> authors, boolean reset, VKApiConversation conversation) {
		this.conversation = conversation;
		Collections.reverse(list);

		if (reset) {
			messages.clear();
			this.authors.clear();
		}

		// Authors are merged, so an existing entry for the same uid is replaced.
		for (int i = 0, count = authors.size(); i < count; i++) {
			final int uid = authors.keyAt(i);
			final AuthorHolder author = authors.get(uid);
			this.authors.put(uid, author);
		}

		messages.addAll(0, list);
		totalCount = list.getCount();

		if (reset) {
			notifyDataSetChanged();
		} else {
			notifyItemRangeInserted(1, list.size());
			notifyItemChanged(0);
		}
	}

	/**
	 * Marks every loaded message whose id is in msgIDs; matches may be scattered, so a full
	 * refresh follows.
	 */
	public synchronized void setImportant(List<Integer> msgIDs, boolean important) {
		for (int i = messages.size() - 1; i >= 0; --i) {
			VKApiMessage msg = messages.get(i);
			if (msgIDs.contains(msg.id)) {
				msg.important = important;
			}
		}

		notifyDataSetChanged();
	}

	public void setStatus(String text, int resIconId) {
		statusText = text;
		statusIconRes = resIconId;
		// The status row is always the last position.
		notifyItemChanged(getItemCount() - 1);
	}

	/**
	 * Swaps a pending message's id and attachments for the server's version. Scanning from newest,
	 * it returns false as soon as it meets a message that already carries the new id. Otherwise
	 * the first match is either the item with oldId or any item with a negative id and the same
	 * non-empty text. Only id and attachments are copied, and no change notification is sent.
	 * Example: pending item -6 with text "hi" plus server message 1234 "hi" gives the item id
	 * 1234.
	 */
	public synchronized boolean updateMessage(int oldId, VKApiMessage message) {
		for (int i = messages.size() - 1; i >= 0; --i) {
			VKApiMessage item = messages.get(i);
			if (item.id == message.id) {
				return false;
			} else if (item.id == oldId) {
				item.id = message.id;
				item.attachments = message.attachments;

				return true;
			} else if (item.id < 0 && ! TextUtils.isEmpty(message.text) && TextUtils.equals(message.text, item.text)) {
				item.id = message.id;
				item.attachments = message.attachments;

				return true;
			}
		}

		return false;
	}

	@Override
	public int getItemCount() {
		// Adds one row before and one after the messages; for example, 3 messages give 5 rows,
		// with positions 1..3 as messages and 4 as the status row.
		if (messages == null) {
			return 1;
		}

		return messages.size() + 2;
	}

	@Override
	public long getItemId(int position) {
		if (position == 0) {
			return Integer.MAX_VALUE;
		} else if (position == getItemCount() - 1) {
			return Integer.MIN_VALUE;
		}

		int index = position - 1;
		VKApiMessage item = messages.get(index);

		return item.id;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VIEW_TYPE_LOAD_MORE;
		} else if (position == getItemCount() - 1) {
			return VIEW_TYPE_STATUS;
		}

		int index = position - 1;
		VKApiMessage item = messages.get(index);

		if (item.action != null) {
			return VIEW_TYPE_MSG_CENTER;
		} else {
			if (item.out || item.from_id == currentUserId) {
				return VIEW_TYPE_MSG_OUTGOING;
			} else {
				return VIEW_TYPE_MSG_INCOMING;
			}

		}
	}

	/**
	 * Appends one message at the end. A server message whose id is already present is skipped and
	 * that id is returned. For a local send the temporary id is minus (size + 1): with 5 loaded
	 * messages it is -6, and if a message with id -6 already exists nothing is added. This method
	 * returns the id but does not assign it to the message.
	 */
	public synchronized int addMessage(VKApiMessage message, boolean fFromServer) {
		if (fFromServer && hasMessageWithId(message.id)) {
			return message.id;
		}

		int tmpId = messages.size() + 1;
		if (fFromServer == false && hasMessageWithId(-tmpId)) {
			return -tmpId;
		}

		messages.add(message);
		// After the add, size equals the new list index plus one, which is the new row's adapter
		// position.
		notifyItemInserted(messages.size());

		return -tmpId;
	}

	/**
	 * Merges authors by userId; a null list or null entries are skipped, and no refresh is issued.
	 */
	public void setAuthors(ArrayList<AuthorHolder> authors) {
		if (authors != null) {
			for (AuthorHolder author : authors) {
				if (author != null) {
					this.authors.put(author.userId, author);
				}
			}
		}
	}

	public synchronized void clearMessages() {
		// Resetting totalCount hides the load-more button until the next setMessages.
		totalCount = 0;
		messages.clear();
		authors.clear();

		notifyDataSetChanged();
	}

	public void clearSelection() {
		selectedIds.clear();

		notifyDataSetChanged();
	}

	public synchronized VKApiMessage getMessageById(int id) {
		for (VKApiMessage message : messages) {
			if (message.getId() == id) {
				return message;
			}
		}

		return null;
	}

	public int getSelectedCount() {
		return selectedIds.size();
	}

	public List<Integer> getSelectedIds() {
		// Returns a copy, so callers cannot change the selection set through it.
		return new ArrayList<Integer>(selectedIds);
	}

	/**
	 * Returns the oldest loaded message id, or -1 when nothing is loaded.
	 */
	public synchronized int getFirstMessageId() {
		if (messages != null && messages.size() > 0) {
			return messages.get(0).id;
		}

		return -1;
	}

	public AuthorHolder getAuthor(int userId) {
		return authors.get(userId);
	}

	@Override
	public ChatAdapter.BaseViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
		View view;

		if (viewType == VIEW_TYPE_LOAD_MORE) {
			view = inflater.inflate(R.layout.list_item_chat_more, viewgroup, false);

			LoadMoreHolder holder = new LoadMoreHolder(view, listener);
			view.setTag(holder);

			return holder;
		} else if (viewType == VIEW_TYPE_MSG_OUTGOING || viewType == VIEW_TYPE_MSG_INCOMING) {
			// Outgoing rows use the right-side layout and bubble color, incoming rows the left.
			view = inflater.inflate((viewType == VIEW_TYPE_MSG_OUTGOING ? R.layout.list_item_chat_right : R.layout.list_item_chat_left), viewgroup, false);

			MessageHolder holder = new MessageHolder(view, listener);
			holder.incoming = (viewType == VIEW_TYPE_MSG_INCOMING);
			BubbleDrawable drw;
			if (viewType == VIEW_TYPE_MSG_INCOMING) {
				drw = new BubbleDrawable(context, R.drawable.bg_chat_left, leftBubbleColor);
			} else {
				drw = new BubbleDrawable(context, R.drawable.bg_chat_right, rightBubbleColor);
			}
			holder.frame.setBackground(drw);

			view.setTag(holder);

			return holder;
		} else if (viewType == VIEW_TYPE_MSG_CENTER) {
			view = inflater.inflate(R.layout.list_item_chat_center, viewgroup, false);

			CenterHolder holder = new CenterHolder(view);
			view.setTag(holder);

			return holder;
		} else {
			view = inflater.inflate(R.layout.list_item_chat_status, viewgroup, false);

			StatusHolder holder = new StatusHolder(view);
			view.setTag(holder);

			return holder;
		}
	}

	/**
	 * Stores a new read mark on the conversation and refreshes all rows so isRead is evaluated
	 * again; it does nothing while no conversation is set. Passing out as true writes in_read, and
	 * false writes out_read.
	 */
	public void setReadId(boolean out, int message_id) {
		if (conversation != null) {
			if (out) {
				conversation.setIn_read(message_id);
			} else {
				conversation.setOut_read(message_id);
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public void onBindViewHolder(ChatAdapter.BaseViewHolder holder, int i) {
		if (holder instanceof StatusHolder) {
			StatusHolder h = (StatusHolder) holder;
			h.statusText.setText(statusText);
			h.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, statusIconRes, 0);

			// Index 2 is the end drawable set just above; mutate keeps the gray tint from reaching
			// other views that share the same drawable state.
			final Drawable drawable = h.statusText.getCompoundDrawables()[2];
			if (drawable != null) {
				drawable.mutate();
				drawable.setColorFilter(TheApp.getAppContext().getResources().getColor(R.color.gray_bf), PorterDuff.Mode.SRC_ATOP);
			}
		} else if (holder instanceof LoadMoreHolder) {
			LoadMoreHolder h = (LoadMoreHolder) holder;

			// Example: with totalCount 250 and 200 loaded, 50 remain, which is below 100, so the
			// plural label formatted with totalCount is used; with 30 loaded, 220 remain and the
			// label shows 100 and 250. At 0 or less the button is made invisible but keeps its
			// space.
			final int left = totalCount - messages.size();
			h.lastId = messages.size() > 0 ? messages.get(0).id : -1;

			if (left <= 0) {
				h.button.setVisibility(View.INVISIBLE);
				h.button.setOnClickListener(null);
			} else if (left < 100) {
				h.button.setVisibility(View.VISIBLE);
				h.button.setOnClickListener(h);
				h.button.setText(TheApp.getAppContext().getResources().getQuantityString(R.plurals.plural_load_more_messages, totalCount, totalCount).toUpperCase());
			} else {
				h.button.setVisibility(View.VISIBLE);
				h.button.setOnClickListener(h);
				h.button.setText(String.format(TheApp.getAppContext().getString(R.string.label_load_msg_more100), 100, totalCount).toUpperCase());
			}

			// Clears the spinner that LoadMoreHolder.onClick showed, once new data rebinds the
			// row.
			h.progress.setVisibility(View.GONE);
		} else if (holder instanceof MessageHolder) {
			MessageHolder h = (MessageHolder) holder;
			// Kept for preview clicks, which report this adapter position.
			h.position = i;

			Drawable background = h.frame.getBackground();
			if (background != null) {
				// 204 is 80% of 255 and is used when the chat-transparency preference is on.
				background.setAlpha(GeneralPrefs.isChatTransparent() ? 204 : 255);
			}

			VKApiMessage msg = messages.get(i - 1);
			h.setMessage(msg);

			// highlight selected and unread messages
			if (selectedIds.contains(msg.getId())) {
				if (h.selector != null) {
					h.selector.setVisibility(View.VISIBLE);
				}

				h.root.setBackgroundColor(dimSelection ? TheApp.getAppContext().getResources().getColor(R.color.gray_d7_30) : unreadColor);
			} else {
				if (h.selector != null) {
					h.selector.setVisibility(View.INVISIBLE);
				}

				if (isRead(msg)) {
					h.root.setBackgroundColor(0);
				} else {
					h.root.setBackgroundColor(dimSelection ? TheApp.getAppContext().getResources().getColor(R.color.gray_d7_30) : unreadColor);
				}
			}

			if (TextUtils.isEmpty(msg.text)) {
				h.messageText.setVisibility(View.GONE);
			} else {
				h.messageText.setVisibility(View.VISIBLE);
				h.messageText.setText(msg.text_unwrap);
			}

			// Hidden first so a recycled holder does not keep the previous message's content; the
			// binders below turn them back on as needed.
			h.attachments.setVisibility(View.GONE);
			h.images.setVisibility(View.GONE);
			h.forwarded.setVisibility(View.GONE);

			// Message dates are in seconds; the time helper takes milliseconds.
			long ts = msg.date * 1000L;
			String relative = (MediaUtils.getRelativeTimeString(ts, TheApp.getAdjustedTimeFor(ts), 1000L)).toString();
			if (msg.update_time > 0) {
				h.timeText.setText(TheApp.getAppContext().getString(R.string.label_msg_edited, relative));
			} else {
				h.timeText.setText(relative);
			}

			if (msg.attachments != null) {
				// Attachments are drawn with the opposite side's bubble color, so incoming rows
				// get rightBubbleColor.
				PostAttachmentViews.bindAttachmentGrid(inflater, h, null, msg.geo, msg.attachments, h.attachments, h.images, false, h.incoming ? rightBubbleColor : leftBubbleColor);
			}

			// Avatars appear only on incoming rows, and only for chat types 1 and 2 or the reader
			// build variant; the avatar tag carries the AuthorHolder for the click handler.
			if (h.incoming && (chatType == 1 || chatType == 2 || TheApp.isReaderVariant())) {
				h.avatar.setVisibility(View.VISIBLE);

				AuthorHolder author = authors.get(msg.getAuthorId());
				if (author != null) {
					getImageLoader().loadImage(author.getAvatarUrl(), h.avatar, R.drawable.person_image_empty_small_svg);
					h.avatar.setTag(author);
				} else {
					if (chatType == 3) {
						getImageLoader().loadImage(null, h.avatar, R.drawable.person_image_bot_svg);
					} else {
						getImageLoader().loadImage(null, h.avatar, R.drawable.person_image_empty_small_svg);
					}
				}
			}

			if (msg.fwd_messages != null && msg.fwd_messages.size() > 0) {
				h.forwarded.setVisibility(View.VISIBLE);

				// Forwarded messages, including nested ones, are laid out flat in h.forwarded; the
				// return value counts the children used, and leftover children from an earlier
				// bind are hidden.
				int total = addForwardedViews(h, 0, 0, msg.fwd_messages, msg.getId());

				for (int k = total; k < h.forwarded.getChildCount(); k++) {
					h.forwarded.getChildAt(k).setVisibility(View.GONE);
				}
			} else {
				h.forwarded.setVisibility(View.GONE);
			}

			// Align time view
			int anchorId = 0;
			// The time label aligns its right edge to the first visible block in this order:
			// images, attachment list, forwarded list, then the text. An anchor of 0 clears the
			// ALIGN_RIGHT rule; this happens when the text is no longer than the time label, such
			// as 2 characters of text under a 5-character label.
			if (h.images.getVisibility() == View.VISIBLE) {
				anchorId = R.id.images;
			} else if (h.attachments.getVisibility() == View.VISIBLE) {
				anchorId = R.id.list_attachments;
			} else if (h.forwarded.getVisibility() == View.VISIBLE) {
				anchorId = R.id.fwd_msg;
			} else {
				anchorId = 0;

				// only text is left, align to it when it is longer than the time label
				if (msg.text_unwrap != null && msg.text_unwrap.length() > relative.length()) {
					anchorId = R.id.message;
				}
			}

			if (h.importantIcon != null) {
				h.importantIcon.setVisibility(msg.important ? View.VISIBLE : View.INVISIBLE);
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) h.timeText.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
		} else if (holder instanceof CenterHolder) {
			CenterHolder h = (CenterHolder) holder;

			// The first attachment of an action message, when there is one, is cast to VKApiPhoto
			// and loaded at size 'm' or the nearest smaller size.
			final VKApiMessage msg = messages.get(i - 1);
			if (msg.attachments != null && msg.attachments.size() > 0) {
				h.image.setVisibility(View.VISIBLE);

				final VKApiPhoto photo = (VKApiPhoto) msg.attachments.get(0);
				getImageLoader().loadImage(photo.src.getImageUrlByTypeEqualOrLowerThan('m'), h.image, R.drawable.bg_default_image);
			} else {
				h.image.setVisibility(View.GONE);
			}

			h.text.setText(MessageText.getChatActionText(msg, authors));
		}
	}

	/**
	 * Binds forward_messages depth first into the flat child list of view.forwarded, starting at
	 * child index viewIdx, and returns the index after the last child used. Existing children are
	 * reused and re-indented, and missing ones are inflated and appended. Each nesting level adds
	 * 8dp of left margin. Example: a message forwarding A (which forwards B) and then C fills
	 * child 0 with A at 0dp, child 1 with B at 8dp and child 2 with C at 0dp, and returns 3.
	 */
	private int addForwardedViews(MessageHolder view, int viewIdx, int indentPx, VKList<VKApiMessage> forward_messages, int sourceId) {
		MessageHolder nextHolder;
		LinearLayout.LayoutParams nextLayoutParams;

		View nextView;

		// The child count grows as views are appended, so later iterations and recursive calls
		// reuse those views rather than inflating again.
		int total = view.forwarded.getChildCount();
		for (VKApiMessage fwd_msg : forward_messages) {
			if (viewIdx >= total) {
				nextView = inflater.inflate(view.incoming ? R.layout.list_item_msg_frw_left : R.layout.list_item_msg_frw_right, view.forwarded, false);

				nextHolder = new MessageHolder(nextView, listener);
				nextView.setTag(nextHolder);

				nextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				nextLayoutParams.leftMargin = indentPx;

				view.forwarded.addView(nextView, nextLayoutParams);
				total++;
			} else {
				nextView = view.forwarded.getChildAt(viewIdx);
				// Reused children carry the MessageHolder that was set as their tag when they were
				// inflated.
				nextHolder = (MessageHolder) nextView.getTag();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nextView.getLayoutParams();
				if (layoutParams != null) {
					layoutParams.leftMargin = indentPx;
				} else {
					nextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					nextLayoutParams.leftMargin = indentPx;
					nextView.setLayoutParams(nextLayoutParams);
				}
			}

			nextView.setVisibility(View.VISIBLE);

			// sourceId is the top-level message id, so clicks on a forwarded item report which
			// message it came from.
			nextHolder.setSourceId(sourceId);
			nextHolder.setMessage(fwd_msg);

			nextHolder.attachments.setVisibility(View.GONE);
			nextHolder.images.setVisibility(View.GONE);

			if (fwd_msg.attachments != null || fwd_msg.geo != null) {
				// The attachment binder gets the outer holder while writing into the nested
				// holder's containers.
				PostAttachmentViews.bindAttachmentGrid(inflater, view, null, fwd_msg.geo, fwd_msg.attachments, nextHolder.attachments, nextHolder.images, false, view.incoming ? rightBubbleColor : leftBubbleColor);
			}

			long ts = fwd_msg.date * 1000L;
			String relative = (MediaUtils.getRelativeTimeString(ts, TheApp.getAdjustedTimeFor(ts), 1000L)).toString();
			nextHolder.timeText.setText(relative);

			if (TextUtils.isEmpty(fwd_msg.text)) {
				nextHolder.messageText.setVisibility(View.GONE);
			} else {
				nextHolder.messageText.setVisibility(View.VISIBLE);
				nextHolder.messageText.setText(fwd_msg.text_unwrap);
			}

			AuthorHolder author = authors.get(fwd_msg.getAuthorId());
			if (author != null) {
				getImageLoader().loadImage(author.getAvatarUrl(), nextHolder.avatar, R.drawable.person_image_empty_small_svg);
				nextHolder.avatar.setTag(author);

				nextHolder.authorName.setText(author.getDisplayName());
			} else {
				// Fallback label when the author is not in the map.
				nextHolder.authorName.setText("DELETED");
			}

			if (fwd_msg.fwd_messages != null && fwd_msg.fwd_messages.size() > 0) {
				// Nested forwards follow right after their parent, and the recursive call returns
				// the next free index for this loop.
				viewIdx = addForwardedViews(view, viewIdx + 1, indentPx + DimensionUtils.dpToPx(8), fwd_msg.fwd_messages, sourceId);
			} else {
				viewIdx++;
			}
		}

		return viewIdx;
	}

	/**
	 * Chat-specific callbacks added to ActionListenerBase, whose author, link, document and other
	 * callbacks MessageHolder also calls.
	 */
	public static interface ChatListener extends ActionListenerBase {

		public void onLoadMore(int lastId);

		public void onMessageClick(VKApiMessage message, int sourceId);

		public void onMessageLongClick(VKApiMessage message, int sourceId);

		public void onAttachmentClick(VKApiMessage message, VKAttachments.VKDrawableAttachment holder);
	}

	public static class BaseViewHolder extends RecyclerView.ViewHolder {

		public BaseViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Holder for both top-level message rows and forwarded items; bind time sets the message and
	 * sourceId that clicks pass to the listener.
	 */
	public static class MessageHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {

		public View root;
		public TextView timeText;
		public TextView messageText;
		public LinearLayout attachments;
		public CustomImagesLayout images;
		public ImageView avatar;
		public LinearLayout forwarded;
		public RelativeLayout frame;
		public ImageView importantIcon;
		public TextView authorName;

		public boolean incoming;
		public ImageView selector;
		/**
		 * Adapter position set on bind; forwarded holders keep the default 0.
		 */
		public int position;
		private int sourceId;

		private VKApiMessage message;
		private WeakReference<ChatListener> listener;

		/**
		 * Views missing from a layout come back null; the avatar and selector are checked before
		 * use here.
		 */
		public MessageHolder(View view, WeakReference<ChatListener> listener) {
			super(view);

			Context context = view.getContext();

			root = view;
			messageText = (TextView) view.findViewById(R.id.message);
			timeText = (TextView) view.findViewById(R.id.time);
			avatar = (ImageView) view.findViewById(R.id.avatar);
			if (avatar != null) {
				avatar.setOnClickListener(this);
			}

			images = (CustomImagesLayout) view.findViewById(R.id.images);
			attachments = (LinearLayout) view.findViewById(R.id.list_attachments);
			forwarded = (LinearLayout) view.findViewById(R.id.fwd_msg);
			frame = (RelativeLayout) view.findViewById(R.id.inner_frame);
			selector = (ImageView) view.findViewById(R.id.message_selector);
			importantIcon = (ImageView) view.findViewById(R.id.important);
			if (selector != null) {
				selector.setColorFilter(context.getResources().getColor(ThemeUtils.resolveResourceId(context, R.attr.themeOverlayColor)));
			}

			authorName = (TextView) view.findViewById(R.id.author_name);

			this.listener = listener;

			root.setOnLongClickListener(this);
			root.setOnClickListener(this);
		}

		protected void setSourceId(int sourceId) {
			this.sourceId = sourceId;
		}

		protected void setMessage(VKApiMessage message) {
			this.message = message;
		}

		@Override
		public void onClick(View view) {
			if (listener == null) {
				return;
			}

			ChatListener listener = this.listener.get();
			if (listener == null) {
				return;
			}

			Object type = view.getTag(R.id.view_type_post);
			Object param = view.getTag(R.id.view_type_post_param);

			int id = view.getId();
			if (id == R.id.avatar) {
				AuthorHolder holder = (AuthorHolder) view.getTag();
				if (holder != null) {
					listener.onAuthorClick(holder.userId, holder.getDisplayName(), holder.getAvatarUrl());
				}

				return;
			} else if (id == R.id.attach) {
				if (type != null) {
					switch ((Integer) type) {
						case 107:
							listener.onPreviewClick(position, (VKApiPreview) param);
							return;
						case 100:
							listener.onMusicWarningRequested((String) param);
							return;
						case 103:
							VKApiLink link = (VKApiLink) param;
							listener.onLinkClick(link.title, link.url, false);
							return;
						case 104:
							VKApiWikiPage page = (VKApiWikiPage) param;
							listener.onLinkClick(page.title, page.view_url, false);
							return;
						case 106:
							listener.onPollClick((VKApiPoll) param, null);
							return;
						case 102:
							// The param must split into exactly two space-separated parts;
							// otherwise the click is ignored.
							String[] info = ((String) param).split(" ");
							if (info.length == 2) {
								listener.onMapClick("", info[0], info[1]);
							}

							return;
						case 101:
							listener.onDocumentClick((VKApiDocument) param);
							return;
						case 105:
							listener.onPostOpen((String) param);
							return;
					}
				}

				return;
			} else if (id == R.id.market) {
				listener.onMarketClick((VKApiMarket) param);

				return;
			}

			if (type == null) {
				listener.onMessageClick(message, sourceId);
			} else if ((Integer) type == 4) {
				listener.onAttachmentClick(message, (VKAttachments.VKDrawableAttachment) param);
			} else if ((Integer) type == 3) {
				listener.onDocumentClick((VKApiDocument) param);
			} else if ((Integer) type == 0) {
				listener.onPostOpen((String) param);
			} else if ((Integer) type == 2) {
				listener.onVideoClick((String) param, null);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			if (listener == null) {
				return false;
			}

			ChatListener listener = this.listener.get();
			if (listener == null) {
				return false;
			}

			listener.onMessageLongClick(message, sourceId);

			return true;
		}
	}

	/**
	 * Trailing row that shows statusText with an optional end icon.
	 */
	public static class StatusHolder extends BaseViewHolder {

		public TextView statusText;

		public StatusHolder(View view) {
			super(view);

			statusText = (TextView) view.findViewById(R.id.text);
		}
	}

	/**
	 * Row for service messages; its click handler is empty and the constructor does not attach it.
	 */
	private static class CenterHolder extends BaseViewHolder implements View.OnClickListener {

		public TextView text;
		public ImageView image;

		public CenterHolder(View view) {
			super(view);

			text = (TextView) view.findViewById(R.id.text);
			image = (ImageView) view.findViewById(R.id.image);
		}

		@Override
		public void onClick(View view) {
		}
	}

	/**
	 * Header row; each bind refreshes lastId to the oldest loaded message id.
	 */
	private static class LoadMoreHolder extends BaseViewHolder implements View.OnClickListener {

		public TextView button;
		public View progress;
		public int lastId;

		private WeakReference<ChatListener> listener;

		public LoadMoreHolder(View view, WeakReference<ChatListener> listener) {
			super(view);

			button = (TextView) view.findViewById(R.id.text);
			progress = view.findViewById(R.id.loading);
			button.setOnClickListener(this);

			this.listener = listener;
		}

		@Override
		public void onClick(View view) {
			if (listener == null) {
				return;
			}

			ChatListener listener = this.listener.get();
			if (listener == null) {
				return;
			}

			button.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);

			listener.onLoadMore(lastId);
		}
	}
}
