/*
 * Feeds a RecyclerView with cached notification entries, turning each one into a row whose text,
 * avatar, preview image, icon and time line depend on the notification's type string. setItems
 * replaces the list and inserts a separator entry with a null notification between newer and
 * already seen notifications. appendItems adds more entries at the end. Separator entries get view
 * type 1, id -1 and the earlier-notifications layout, and binding returns at once for them.
 * onBindViewHolder reuses one shared SpannableStringBuilder and two span objects for every row,
 * clearing the builder at the start of each bind.
 */
package app.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.NotificationCache;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.vk.sdk.api.model.VKApiNotification;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;

import app.util.DimensionUtils;
import app.util.MediaUtils;
import app.util.MessageText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsAdapter extends ImageLoadingAdapter<NoteViewHolder> {

    /**
     * Rows in display order; after setItems this is the caller's own list object, including any
     * separator inserted into it.
     */
    private ArrayList<NotificationCache.NotificationEntry> items = new ArrayList<NotificationCache.NotificationEntry>();

    private LayoutInflater inflater;
    private Context context;

    /**
     * Held weakly and handed to each regular holder; separator holders get null instead.
     */
    private WeakReference<NotificationListener> listenerRef;

    /**
     * Shared scratch buffer for the styled row text, cleared at the start of every bind.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Extra top margin given only to the row at position 0.
     */
    private int topMargin;

    /**
     * Bold 16dp sans-serif span for the author name; the same instance is set again on every bind.
     */
    private TextAppearanceSpan authorSpan;
    /**
     * Accent-colored span for the note line taken from the notification's parent object.
     */
    private ForegroundColorSpan typeColorSpan;

    /**
     * The listener is kept only through a WeakReference, so the caller has to hold its own
     * reference for clicks to keep arriving; accentColor colors the note line.
     */
    public NotificationsAdapter(Context context, NotificationListener listener, boolean withTopMargin, int  accentColor) {
        super(context);

        this.context = context;
        this.listenerRef = new WeakReference<>(listener);

        inflater = LayoutInflater.from(context);

        setHasStableIds(true);

        topMargin = DimensionUtils.getTopPadding(context);

        authorSpan = new TextAppearanceSpan("sans-serif", Typeface.BOLD, DimensionUtils.dpToPx(16), null, null);
        typeColorSpan = new ForegroundColorSpan(accentColor);
    }

    /**
     * Asks the photo for a URL fitting maxSize. A width of 0 or less, as getWidth gives before
     * layout, falls back to 100 when dpToPx(2) is at most 1 and to 200 otherwise; e.g. an
     * unmeasured image view where dpToPx(2) is 4 asks for 200.
     */
    private String getPhotoUrl(VKApiPhoto photo, int maxSize) {
        if (maxSize <= 0) {
            int density = DimensionUtils.dpToPx(2);
            maxSize = (density <= 1 ? 100 : 200);
        }
        return photo.getBestPhotoUrl(maxSize);
    }

    /**
     * Same size fallback as getPhotoUrl, applied to the video's preview picture.
     */
    private String getVideoUrl(VKApiVideo video, int maxSize) {
        if (maxSize <= 0) {
            int density = DimensionUtils.dpToPx(2);
            maxSize = (density <= 1 ? 100 : 200);
        }

        return video.getBestPhotoUrl(maxSize);
    }

    /**
     * Maps a like type to the noun used in the liked text: like_photo gives the photo noun,
     * like_video the video noun, the four comment-like types the comment noun, and any other type,
     * like_post included, the post noun.
     */
    private String getTypeTitle(String type) {
        if (TextUtils.equals(type, "like_photo")) {
            return TheApp.getAppContext().getString(R.string.n_type_photo);
        } else if (TextUtils.equals(type, "like_video")) {
            return TheApp.getAppContext().getString(R.string.n_type_video);
        } else if (TextUtils.equals(type, "like_comment")
                || TextUtils.equals(type, "like_comment_photo") || TextUtils.equals(type, "like_comment_video") || TextUtils.equals(type, "like_comment_topic")) {
            return TheApp.getAppContext().getString(R.string.n_type_comment);
        }
        return TheApp.getAppContext().getString(R.string.n_type_post);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        NotificationCache.NotificationEntry entry = items.get(position);
        // Separators get -1; every other row is identified by its notification date in seconds.
        return entry.notification == null ? -1 : entry.notification.date;
    }

    @Override
    public int getItemViewType(int position) {
        NotificationCache.NotificationEntry entry = items.get(position);
        // 1 marks a separator with no notification and 0 a regular row; onCreateViewHolder picks
        // the layout from this value.
        return (entry.notification == null ? 1 : 0);
    }

    /**
     * Adds entries at the end and notifies only the inserted range, e.g. 20 existing plus 10 new
     * notifies 10 items starting at position 20. No separator is inserted here, unlike setItems.
     */
    public synchronized void appendItems(ArrayList<NotificationCache.NotificationEntry> items) {
        int sizeOld = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(sizeOld, items.size());
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {

        // Separator rows have nothing to bind; their whole look comes from the layout chosen in
        // onCreateViewHolder.
        if (items.get(position).notification == null) return;

        // Holders are recycled, so the margin is cleared for every other position as well as set
        // for the first one.
        if (position == 0) {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
        } else {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        // Fallback name used when a branch finds no author; in the comment and mention branches
        // text then stays null, and the styled text step below is skipped.
        String title = "DELETED";
        String text = null;
        String textLiked = null;
        String avatar = null;
        String image = null;

        NotificationCache.NotificationEntry entry = items.get(position);
        holder.attachment = entry;
        // Raw type string as placeholder text; it stays on screen when the title or text check
        // below skips building the styled text, or when no branch matches the type.
        holder.titleText.setText(entry.notification.type);

        String type = entry.notification.type;

        // Icon, liked avatars and builder are reset because a recycled holder still carries the
        // previous row's state.
        holder.icon.setVisibility(View.GONE);

        builder.clear();

        holder.likedContainer.removeAllViews();
        holder.likedContainer.setVisibility(View.GONE);
        // Friend and follow rows: the first id in f_users is the actor, stored in holder.position
        // and used as key into entry.authors. Without f_users, holder.position keeps the id the
        // holder already had.
        if (TextUtils.equals(type, "friend_accepted")
                || TextUtils.equals(type, "follow")) {
            if (entry.notification.f_users != null) {
                holder.position = entry.notification.f_users[0];
            }

            // 2 is the default when no author is found; only 1 selects the female string variants.
            int sex = 2;
            AuthorHolder author = entry.authors.get(holder.position);
            if (author != null) {
                title = author.getDisplayName();
                sex = author.sex;

                avatar = author.getAvatarUrl();
            }

            String fmt;
            if(TextUtils.equals(type, "follow")) {
                fmt = TheApp.getAppContext().getString(sex == 1 ? R.string.n_followed_female : R.string.n_followed_male);
            } else {
                fmt = TheApp.getAppContext().getString(sex == 1 ? R.string.n_accepted_female : R.string.n_accepted_male);
            }

            text = String.format(fmt, title);

            holder.icon.setImageResource(TextUtils.equals(type, "friend_accepted") ? R.drawable.ic_n_add : R.drawable.ic_n_follow);
            holder.icon.setVisibility(View.VISIBLE);

        } else if (TextUtils.equals(type, "like_post") || TextUtils.equals(type, "like_comment")
                || TextUtils.equals(type, "like_photo") || TextUtils.equals(type, "like_video")
                || TextUtils.equals(type, "like_comment_photo") || TextUtils.equals(type, "like_comment_video") || TextUtils.equals(type, "like_comment_topic")
                || TextUtils.equals(type, "copy_video") || TextUtils.equals(type, "copy_photo") || TextUtils.equals(type, "copy_post")) {

            // Likes and copies: f_users[0] is the user named in the text and shown as the avatar.
            int sex = 2;
            holder.position = entry.notification.f_users[0];
            AuthorHolder author = entry.authors.get(holder.position);
            if (author != null) {
                title = author.getDisplayName();
                sex = author.sex;

                avatar = author.getAvatarUrl();
            }

            // All copy types share one string that takes the name and the kind of copied item;
            // posts use their own n_type_post_p noun.
            if (TextUtils.equals(type, "copy_video") || TextUtils.equals(type, "copy_photo")
                    || TextUtils.equals(type, "copy_post")) {

                holder.icon.setImageResource(R.drawable.ic_n_repost);
                holder.icon.setVisibility(View.VISIBLE);

                String fmt = TheApp.getAppContext().getString(sex == 1 ? R.string.n_shared_female : R.string.n_shared_male);
                if (TextUtils.equals(type, "copy_video")) {

                    text = String.format(fmt, title, TheApp.getAppContext().getString(R.string.n_type_video));

                } else if (TextUtils.equals(type, "copy_photo")) {

                    text = String.format(fmt, title, TheApp.getAppContext().getString(R.string.n_type_photo));

                } else {

                    text = String.format(fmt, title, TheApp.getAppContext().getString(R.string.n_type_post_p));

                }
            } else {

                // count is the number of users in f_users; one user gets the single-person string,
                // more get the first name plus a plural for the rest.
                int count = entry.notification.f_users.length;
                if (count == 1) {
                    text = TheApp.getAppContext().getString(sex == 1 ? R.string.n_liked_female : R.string.n_liked_male, title, getTypeTitle(type));
                } else {
                    // --count runs before the next argument is read, so the quantity and the
                    // format value are both the count of other users: with 4 users the text names
                    // the first and counts 3 people.
                    String plurarl = TheApp.getAppContext().getResources().getQuantityString(R.plurals.plural_people, --count, count);
                    text = TheApp.getAppContext().getString(R.string.n_liked_more, title, plurarl, getTypeTitle(type));

                    // For a holder that has not been measured yet this width is 0.
                    int containerWidth = holder.likedContainer.getMeasuredWidth();
                    int totalWidth = 0;
                    int margin = DimensionUtils.dpToPx(32);
                    // Adds avatars for users after the first, counting 32dp each, and stops once
                    // one more would overflow the width. With a 200px container and 64px per
                    // avatar the sums go 64, 128, 192, and the loop stops after the third because
                    // 256 exceeds 200; with width 0 only one avatar is added. Users missing from
                    // authors are skipped without counting.
                    for (int i = 1, len = entry.notification.f_users.length; i < len; i++) {
                        AuthorHolder user = entry.authors.get(entry.notification.f_users[i]);
                        if (user != null) {
                            ImageView iv = (ImageView) inflater.inflate(R.layout.item_liked, holder.likedContainer, false);
                            holder.likedContainer.addView(iv);
                            getImageLoader().loadImage(user.getAvatarUrl(), iv, R.drawable.person_image_empty_small_svg);
                            totalWidth += margin;
                            if ((totalWidth + margin) > containerWidth) {
                                break;
                            }
                        }
                    }

                    holder.likedContainer.setVisibility(View.VISIBLE);
                }

                holder.icon.setImageResource(R.drawable.ic_n_like);
                holder.icon.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(type, "mention_comments") || TextUtils.equals(type, "comment_post")
                || TextUtils.equals(type, "comment_photo") || TextUtils.equals(type, "comment_video") || TextUtils.equals(type, "reply_comment") || TextUtils.equals(type, "reply_comment_photo") || TextUtils.equals(type, "reply_comment_video")
                || TextUtils.equals(type, "reply_comment_market") || TextUtils.equals(type, "reply_topic") || TextUtils.equals(type, "mention_comment_photo") || TextUtils.equals(type, "mention_comment_video")) {

            // Comment rows: the second line is the comment text, and the author comes from the
            // comment's from_id, not from f_users.
            textLiked = MessageText.getCommentText(entry.notification.f_comment);

            holder.position = entry.notification.f_comment.from_id;
            AuthorHolder author = entry.authors.get(holder.position);
            if (author != null) {
                title = author.getDisplayName();
                // text is the name alone, so the bold span below covers all of it.
                text = title;

                avatar = author.getAvatarUrl();
            }

            holder.icon.setImageResource(R.drawable.ic_n_comment);
            holder.icon.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(type, "mention") || TextUtils.equals(type, "wall") || TextUtils.equals(type, "wall_publish")) {

            // Mention and wall rows take their author from the post; wall_publish then replaces
            // the post text with a fixed label.
            textLiked = MessageText.getPostText(entry.notification.f_post);

            holder.position = entry.notification.f_post.from_id;
            AuthorHolder author = entry.authors.get(holder.position);
            if (author != null) {
                title = author.getDisplayName();
                text = title;

                avatar = author.getAvatarUrl();
            }

            if (TextUtils.equals(type, "wall_publish")) {
                textLiked = TheApp.getAppContext().getString(R.string.label_published_your_post);
            }

            holder.icon.setImageResource(R.drawable.ic_n_check);
            holder.icon.setVisibility(View.VISIBLE);
        }

        // The parent object supplies the colored note and the preview image, chosen by type
        // separately from the branches above.
        String note = null;
        if (TextUtils.equals(type, "mention_comments")
                || TextUtils.equals(type, "comment_post") || TextUtils.equals(type, "like_post") || TextUtils.equals(type, "copy_post")) {
            note = entry.notification.p_post.text_unwrap;
            VKList attachments = entry.notification.p_post.attachments;
            // Only the first attachment is used, and only when it is a photo or a video.
            if (attachments != null && attachments.size() > 0) {
                VKAttachments.VKApiAttachment attachment = entry.notification.p_post.attachments.get(0);
                if (attachment instanceof VKApiPhoto) {
                    // getWidth is 0 before layout, which triggers the size fallback inside
                    // getPhotoUrl.
                    image = getPhotoUrl((VKApiPhoto) attachment, holder.image.getWidth());
                } else if (attachment instanceof VKApiVideo) {
                    image = getVideoUrl((VKApiVideo) attachment, holder.image.getWidth());
                }
            }
        } else if (TextUtils.equals(type, "comment_photo") || TextUtils.equals(type, "like_photo") || TextUtils.equals(type, "copy_photo") || TextUtils.equals(type, "mention_comment_photo")) {
            image = getPhotoUrl(entry.notification.p_photo, holder.image.getWidth());
        } else if (TextUtils.equals(type, "comment_video") || TextUtils.equals(type, "like_video") || TextUtils.equals(type, "copy_video") || TextUtils.equals(type, "mention_comment_video")) {
            note = entry.notification.p_video.title;
            image = getVideoUrl(entry.notification.p_video, holder.image.getWidth());
        } else if (TextUtils.equals(type, "like_comment") || TextUtils.equals(type, "like_comment_photo") || TextUtils.equals(type, "like_comment_video") || TextUtils.equals(type, "like_comment_topic")) {
            note = entry.notification.p_comment.text_unwrap;
        } else if (TextUtils.equals(type, "reply_topic")) {
            note = entry.notification.p_topic.title;
        }

        // text is null when no branch matched or when the comment and mention branches found no
        // author; title is null when getDisplayName returned null.
        if (title == null || text == null) {
            // skip incorrect item
        } else {
            builder.append(text);
            // Bolds the first title.length() characters of text; in the comment and mention
            // branches text is exactly the name.
            builder.setSpan(authorSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (!TextUtils.isEmpty(textLiked)) {
                builder.append('\n');
                builder.append(textLiked);
            }

            if (!TextUtils.isEmpty(note)) {
                builder.append('\n');
                // Start offset taken after the newline, so only the note itself gets the accent
                // color.
                int len = builder.length();
                builder.append(note);
                builder.setSpan(typeColorSpan, len, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.titleText.setText(builder);
        }

        // Avatars load only for rows whose author was found in entry.authors.
        if (avatar != null) {
            getImageLoader().loadImage(avatar, holder.avatar, R.drawable.person_image_empty_small_svg);
        }

        // The preview view is hidden when no image URL was derived for the type.
        if (image != null) {
            getImageLoader().loadImage(image, holder.image, R.drawable.bg_default_image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Notification dates are in seconds and the time helpers take milliseconds, e.g. 1000
        // becomes 1000000.
        long time = entry.notification.date * 1000L;
        String timeString = MediaUtils.getRelativeTimeString(time, TheApp.getAdjustedTimeFor(time), DateUtils.SECOND_IN_MILLIS).toString();

        String typeTitle = null;
        // Like and copy rows already name the item in their text, so only other types get a target
        // noun, chosen by suffix: comment_photo gives the photo noun and reply_topic the topic
        // noun, while mention_comments and mention match no suffix and get none.
        if (!type.startsWith("copy_") && !type.startsWith("like_")) {

            if (type.endsWith("_topic")) {
                typeTitle = TheApp.getAppContext().getString(R.string.n_type_topic_to);
            } else if (type.endsWith("_video")) {
                typeTitle = TheApp.getAppContext().getString(R.string.n_type_video_to);
            } else if (type.endsWith("_photo")) {
                typeTitle = TheApp.getAppContext().getString(R.string.n_type_photo_to);
            } else if (type.endsWith("_post")) {
                typeTitle = TheApp.getAppContext().getString(R.string.n_type_post_to);
            }
        }
        // wall and wall_publish use their own date strings; other types join time and noun only
        // when a noun was found.
        if (TextUtils.equals(type, "wall")) {
            timeString = TheApp.getAppContext().getString(R.string.n_date_wall, timeString);
        } else if (TextUtils.equals(type, "wall_publish")) {
            timeString = TheApp.getAppContext().getString(R.string.n_date_wall_publish, timeString);
        } else if (typeTitle != null) {
            timeString = TheApp.getAppContext().getString(R.string.n_date, timeString, typeTitle);
        }

        holder.subtitleText.setText(timeString);
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 rows get the click listener; separator holders get none and are marked selected.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.list_item_notification, parent, false);
            return new NoteViewHolder(itemView, listenerRef);
        } else {
            View itemView = inflater.inflate(R.layout.list_item_notifications_earlier, parent, false);
            NoteViewHolder holder = new NoteViewHolder(itemView, null);
            holder.selected = true;
            return holder;
        }
    }

    /**
     * Callbacks for row clicks; the listener is reached only through the adapter's weak reference.
     */
    public interface NotificationListener {
        void onNotificationClick(VKApiNotification notify, HashMap<Integer, AuthorHolder> authors);

        void onItemClick(int position);
    }

    /**
     * Date boundary from the last setItems call; entries with a later date count as new.
     */
    private long lastSeenDate;

    /**
     * Replaces the whole list, keeping the caller's list object, and marks where the already seen
     * notifications begin.
     */
    public synchronized void setItems(ArrayList<NotificationCache.NotificationEntry> items, long lastSeenDate) {
        this.items = items;
        this.lastSeenDate = lastSeenDate;

        // insert an empty separator entry between the new and the already seen notifications
        boolean hasNewItem = false;
        int pos = 0;
        // With dates 50, 40, 30 and lastSeenDate 35, positions 0 and 1 are new and the separator
        // goes in at 2, giving 50, 40, separator, 30. If every entry is new, or none is, no
        // separator is added.
        for (NotificationCache.NotificationEntry entry : items) {
            if (entry.notification.date > this.lastSeenDate) {
                hasNewItem = true;
            } else if (hasNewItem) {
                this.items.add(pos, new NotificationCache.NotificationEntry(null, null));
                // The break follows the insert at once, so the for-each iterator is never advanced
                // over the changed list.
                break;
            }

            pos++;
        }

        // A full refresh covers both the new list and the inserted separator.
        notifyDataSetChanged();
    }
}
