package app.feed;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.ConversationCache;
import com.welvevik.vkfree.ui.ThemeUtils;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.conversation.VKApiConversation;

import app.util.DimensionUtils;
import app.util.MessageText;
import app.prefs.GeneralPrefs;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class DialogsAdapter extends ImageLoadingAdapter<RecyclerView.ViewHolder> {

    private WeakReference<DialogsListener> listenerRef;
    private LayoutInflater inflater;

    private ArrayList<ConversationCache.ConversationEntry> dialogs = new ArrayList<>();

    private int topMargin;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

    private Date date = new Date();

    private int unreadColor;
    private int readColor;

    private boolean botAllowed;
    private boolean showBotItem;

    private int extraTopPadding;

    public DialogsAdapter(Context context, DialogsListener adapterExternalListener, int unreadColor,
                          int readColor, boolean botAllowed) {
        super(context);
        listenerRef = new WeakReference<>(adapterExternalListener);
        inflater = LayoutInflater.from(context);

        setHasStableIds(true);

        topMargin = DimensionUtils.getTopOffset(context);
        extraTopPadding = TheApp.getAppContext().getResources().
                getDimensionPixelSize(R.dimen.dialogs_padding_top_extra);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        this.unreadColor = unreadColor;
        this.readColor = readColor;
        this.botAllowed = botAllowed;
        this.showBotItem = this.botAllowed && StringUtils.isDisabled() &&
                GeneralPrefs.isBotItemEnabled();
    }

    @Override
    public int getItemCount() {
        return (dialogs == null ? 0 : dialogs.size()) + (showBotItem ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        if (position == 0 && showBotItem) {
            return Integer.MIN_VALUE;
        } else {
            int pos = showBotItem ? position - 1 : position;
            return dialogs.get(pos).conversation.getDialogId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showBotItem) {
            return 1;
        }
        return 0;
    }

    public synchronized void addDialogs(ArrayList<ConversationCache.ConversationEntry> morePosts) {
        int startPosition = dialogs.size();
        dialogs.addAll(morePosts);

        notifyItemRangeInserted(startPosition, morePosts.size());
    }

    public synchronized void removeDialog(int dialogId) {
        int removePosition = -1;
        int position = 0;
        for (ConversationCache.ConversationEntry entry : dialogs) {
            if (entry.conversation.getDialogId() == dialogId) {
                removePosition = position;
                break;
            }
            position++;
        }

        if (removePosition >= 0) {
            dialogs.remove(removePosition);
            notifyDataSetChanged();
        }
    }

    private Comparator<ConversationCache.ConversationEntry> starredComparator =
            new Comparator<ConversationCache.ConversationEntry>() {

        @Override
        public int compare(ConversationCache.ConversationEntry lhs, ConversationCache.ConversationEntry rhs) {
            return lhs.conversation.getStarred() == rhs.conversation.getStarred() ? 0 : lhs.conversation.getStarred() ? -1 : 1;
        }
    };

    public synchronized void setDialogs(ArrayList<ConversationCache.ConversationEntry> dialogs) {
        this.dialogs = dialogs;

        if (dialogs != null) {
            Set<String> starred = GeneralPrefs.getStarredDialogIds();
            if (starred != null) {
                for (ConversationCache.ConversationEntry entry : dialogs) {
                    String peerId = String.valueOf(entry.conversation.getPeer().getPeer_id());
                    entry.conversation.setStarred(starred.contains(peerId));
                }
            }

            Collections.sort(this.dialogs, starredComparator);
        }

        notifyDataSetChanged();
    }

    public void refreshBotItem() {
        this.showBotItem = botAllowed && StringUtils.isDisabled() && GeneralPrefs.isBotItemEnabled();
        notifyDataSetChanged();
    }

    public void onNewMessage(int dialogId, VKApiMessage message, AuthorHolder authorHolder) {
        int position = 0;
        for (ConversationCache.ConversationEntry entry : dialogs) {
            if (entry.conversation.getDialogId() == dialogId) {
                if (authorHolder != null) {
                    entry.authors.put(authorHolder.userId, authorHolder);
                }
                entry.conversation.setUnread_count(entry.conversation.getUnread_count() + 1);
                entry.conversation.setLast_message(message);

                ConversationCache.ConversationEntry newItem = dialogs.remove(position);
                dialogs.add(0, newItem);

                notifyDataSetChanged();
                return;
            }
            position++;
        }
    }

    public void sortDialogs() {
        Collections.sort(dialogs, starredComparator);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DialogHolder) {
            DialogHolder vh = (DialogHolder) holder;
            if (position == 0) {
                ((RecyclerView.LayoutParams) vh.rootView.getLayoutParams()).setMargins(0, topMargin + extraTopPadding, 0, 0);
            } else {
                ((RecyclerView.LayoutParams) vh.rootView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }

            int pos = showBotItem ? position - 1 : position;
            ConversationCache.ConversationEntry entry = dialogs.get(pos);
            Context context = vh.rootView.getContext();

            VKApiMessage message = entry.conversation.getLast_message();
            if (message == null) {
                return;
            }

            boolean isRead;
            if (message.out) {
                isRead = entry.conversation.getOut_read() >= message.id;
            } else {
                isRead = entry.conversation.getIn_read() >= message.id;
            }

            AuthorHolder authorHolder = entry.authors.get(message.peer_id);

            int onlineResource = -1;
            String avatar = null;
            int iconResource = 0;
            if (entry.conversation.isChat()) {
                vh.titleView.setText(entry.conversation.getTitle());
                avatar = entry.conversation.getPhoto();

                iconResource = R.drawable.i_group_chat_read_svg;
            } else if (authorHolder != null) {
                vh.titleView.setText(authorHolder.getDisplayName());
                if (authorHolder.online) {
                    onlineResource = MessageText.getOnlineIcon(authorHolder);
                }
                avatar = authorHolder.getAvatarUrl();
            } else {
                vh.titleView.setText("");
            }

            int color = context.getResources().getColor(ThemeUtils.resolveResourceId(context, R.attr.themeTextColor));
            if (entry.conversation.getStarred()) {
                iconResource = R.drawable.ic_msg_star_svg;
            }

            vh.titleView.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0,
                    onlineResource > 0 ? onlineResource : 0, 0);

            Drawable[] arrowsDrawables = vh.titleView.getCompoundDrawables();
            if (arrowsDrawables[0] != null) {
                Drawable left = arrowsDrawables[0];
                left.mutate();
                left.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (arrowsDrawables[2] != null) {
                Drawable right = arrowsDrawables[2];
                right.mutate();
                right.setColorFilter(unreadColor, PorterDuff.Mode.SRC_ATOP);
            }

            vh.titleView.setTextColor(color);

            boolean showUnread = false;

            if (onlineResource > 0) {
                vh.dateView.setVisibility(View.INVISIBLE);
            } else {
                vh.dateView.setVisibility(View.VISIBLE);
                long dateMills = message.date * 1000L;
                date.setTime(dateMills);
                if (DateUtils.isToday(dateMills)) {
                    vh.dateView.setText(DateFormat.getTimeFormat(context).format(date));
                } else {
                    vh.dateView.setText(dateFormat.format(date));
                }
            }

            showUnread = entry.conversation.getUnread_count() > 0;

            if (vh.unreadCountView != null) {
                if (showUnread) {
                    vh.unreadCountView.getBackground().setColorFilter(
                            unreadColor, PorterDuff.Mode.SRC_ATOP);
                    vh.unreadCountView.setText(String.valueOf(
                            entry.conversation.getUnread_count()));
                } else {
                    vh.unreadCountView.getBackground().setColorFilter(
                            readColor, PorterDuff.Mode.SRC_ATOP);
                    vh.unreadCountView.setText("");
                }
            } else if (vh.unreadBadgeView != null) {
                if (showUnread) {
                    vh.unreadBadgeView.setVisibility(View.VISIBLE);
                    vh.unreadBadgeView.setText(String.valueOf(
                            entry.conversation.getUnread_count()));
                } else {
                    vh.unreadBadgeView.setVisibility(View.INVISIBLE);
                }
            }

            int botId = GeneralPrefs.getBotDialogId();
            if (StringUtils.isDisabled() && botId > 0 && botId == entry.conversation.getId()) {
                vh.messageView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                vh.messageView.setTextColor(unreadColor);
                vh.messageView.setText(R.string.label_bot_is_on);
            } else {
                vh.messageView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                vh.messageView.setTextColor(TheApp.getAppContext().getResources().getColor(R.color.gray_a));
                vh.messageView.setText(MessageText.getMessageDisplayText(message, true, entry.authors));
            }

            if (showUnread) {
                vh.rootView.setBackgroundResource(ThemeUtils.resolveResourceId(context, R.attr.themeListUnreadColor));
                vh.messageView.setBackgroundColor(0);
            } else {
                vh.rootView.setBackgroundResource(ThemeUtils.resolveResourceId(context, R.attr.themeListColor));
                if (!isRead) {
                    vh.messageView.setBackgroundResource(ThemeUtils.resolveResourceId(context, R.attr.themeListUnreadColor));
                } else {
                    vh.messageView.setBackgroundColor(0);
                }
            }

            if (!TextUtils.isEmpty(avatar)) {
                if (entry.conversation.isChat()) {
                    getImageLoader().loadImage(avatar, vh.avatarView, R.drawable.ic_dialog_chat_default_svg);
                } else {
                    getImageLoader().loadImage(avatar, vh.avatarView, R.drawable.person_image_empty_small_svg);
                }
            } else {
                if (entry.conversation.isChat()) {
                    getImageLoader().loadImage(null, vh.avatarView, R.drawable.ic_dialog_chat_default_svg);
                } else {
                    getImageLoader().loadImage(null, vh.avatarView, R.drawable.person_image_empty_small_svg);
                }
            }

            vh.conversation = entry.conversation;
            vh.authors = entry.authors;
        } else if (holder instanceof ActionHolder) {
            ActionHolder vh = (ActionHolder) holder;
            ((RecyclerView.LayoutParams) vh.rootView.getLayoutParams()).setMargins(0, topMargin + extraTopPadding, 0, 0);

            vh.textView.setText(TheApp.getAppContext().getString(R.string.label_bot_talk));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            View v = inflater.inflate(TheApp.isReaderVariant() ? R.layout.list_item_dialog_black
                    : R.layout.list_item_dialog, parent, false);
            DialogHolder vh = new DialogHolder(v, listenerRef);

            if (vh.unreadBadgeView != null) {
                vh.unreadBadgeView.getBackground().setColorFilter(unreadColor, PorterDuff.Mode.SRC_ATOP);
            }

            return vh;
        } else {
            View v = inflater.inflate(R.layout.list_item_bot, parent, false);
            ActionHolder vh = new ActionHolder(v, listenerRef);
            return vh;
        }
    }

    public interface DialogsListener {
        void onRefresh();

        void onSearch(String query);

        void onDialogClick(VKApiConversation conversation);

        void onDialogUpdated(VKApiConversation conversation,
                             HashMap<Integer, AuthorHolder> authors);
    }
}
