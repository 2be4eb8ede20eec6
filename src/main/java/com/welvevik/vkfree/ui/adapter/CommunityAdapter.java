/*
 * Shows communities and personal profiles as rows in a RecyclerView, backed by a list of
 * CommunityHolder. Each CommunityHolder is a parcelable row built from a VK community, a VK user
 * or a CommunityCache cursor row. Binding a row sets its name, a subtitle chosen by type (or the
 * start date for events) and an avatar loaded through the inherited image loader. Taps travel
 * through CommunityViewHolder to a weakly held CommunityListener. Each synchronized mutator
 * changes the list and then sends the matching notify call, so RecyclerView updates only the
 * affected rows.
 */
package com.welvevik.vkfree.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.CommunityCache;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiUserFull;

import app.util.DimensionUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.feed.ImageLoadingAdapter;
import app.feed.IndexListener;

public class CommunityAdapter extends ImageLoadingAdapter<CommunityViewHolder> implements IndexListener {

    /**
     * setHolders replaces this with the caller's own list reference, so later addAll and
     * insertSorted calls modify that list too.
     */
    private List<CommunityHolder> holders = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * The adapter holds the listener weakly so it does not keep the listener alive. Once the
     * listener is collected, CommunityViewHolder ignores taps.
     */
    private WeakReference<CommunityListener> listener;

    /**
     * Applied only as the top margin of row 0.
     */
    private int paddingTop;
    /**
     * A value of 1 selects the join layout. A value of 0 uses the normal layout with a subtitle,
     * and any other value uses the normal layout without a subtitle.
     */
    private final int joinMode;

    /**
     * Passed unchanged to every view holder this adapter creates.
     */
    private int holderFlags;

    public interface CommunityListener {
        void onCommunityClick(CommunityHolder holder);

        void onCommunityLongClick(CommunityHolder holder);
    }

    /**
     * The type field follows getTypeLabel: -1 is a personal profile, 1 a closed group, 2 a public
     * page, 3 an event, and any other value an open group.
     */
    static public class CommunityHolder implements Parcelable {
        public int id;
        public String name;
        public int type;
        public String photo;
        public int startDate;


        public CommunityHolder() {
        }

        /**
         * A highlighted holder is a second copy of a community. getItemId negates its id so the
         * copy gets a stable id distinct from the plain row, and equals also compares this flag.
         */
        private boolean highlighted;
        static boolean isHighlighted(CommunityHolder holder) {
            return holder.highlighted;
        }

        public void fillFrom(VKApiCommunityFull c) {
            id = c.id;
            name = c.name;
            type = CommunityCache.computeCommunityType(c);
            // Picks the 100px photo on screens of 2x density or more, otherwise the 50px one.
            photo = (DimensionUtils.dpToPx(1) >= 2) ? c.photo_100 : c.photo_50;
            // The start date is narrowed to int seconds; onBindViewHolder multiplies it by 1000L
            // to get milliseconds.
            startDate = (int) c.start_date;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (obj == this) return true;
            if (obj.getClass() != getClass()) return false;

            CommunityHolder rhs = (CommunityHolder) obj;
            // Two holders are equal only when all six fields match, highlighted included.
            return new EqualsBuilder()
                    .append(this.id, rhs.id)
                    .append(this.name, rhs.name)
                    .append(this.type, rhs.type)
                    .append(this.photo, rhs.photo)
                    .append(this.startDate, rhs.startDate)
                    .append(this.highlighted, rhs.highlighted)
                    .isEquals();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.photo);
            dest.writeInt(this.startDate);
            dest.writeByte(this.highlighted ? (byte) 1 : (byte) 0);
        }

        public CommunityHolder(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.type = in.readInt();
            this.photo = in.readString();
            this.startDate = in.readInt();
            this.highlighted = in.readByte() == 1;
        }

        public static Parcelable.Creator<CommunityHolder> CREATOR = new Parcelable.Creator<CommunityHolder>() {
            @Override
            public CommunityHolder createFromParcel(Parcel source) {
                return new CommunityHolder(source);
            }

            @Override
            public CommunityHolder[] newArray(int size) {
                return new CommunityHolder[size];
            }
        };

        /**
         * Reads the row the cursor is currently positioned on, using CommunityCache's column
         * accessors. highlighted stays false.
         */
        public CommunityHolder(Cursor cursor) {
            id = CommunityCache.getCommunityId(cursor);
            photo = CommunityCache.getCommunityAvatar(cursor);
            type = CommunityCache.getCommunityType(cursor);
            name = CommunityCache.getCommunityName(cursor);
            startDate = CommunityCache.getCommunityTime(cursor);
        }

        public CommunityHolder(VKApiCommunityFull u) {
            this.fillFrom(u);
        }

        public CommunityHolder(VKApiCommunityFull u, boolean highlighted) {
            this(u);
            this.highlighted = highlighted;
        }

        /**
         * The profile name is upper-cased, and an empty or null full_name becomes "". startDate
         * stays 0, so insertSorted treats the row as the earliest possible.
         */
        public CommunityHolder(VKApiUserFull user) {
            id = user.getId();
            if (!TextUtils.isEmpty(user.full_name)) {
                name = user.full_name.toUpperCase();
            } else {
                name = "";
            }
            photo = (DimensionUtils.dpToPx(1) >= 2) ? user.photo_100 : user.photo_50;

            // -1 marks a personal profile
            type = -1;
        }
    }

    /**
     * Type 0 and any unknown value fall through to the open-group label.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case -1:
                return TheApp.getAppContext().getString(R.string.label_personal_profile);
            case 1:
                return TheApp.getAppContext().getString(R.string.label_group_closed);
            case 2:
                return TheApp.getAppContext().getString(R.string.label_public_page);
            case 3:
                return TheApp.getAppContext().getString(R.string.label_event);
        }

        return TheApp.getAppContext().getString(R.string.label_group_open);
    }

    private int sortOrder;
    private int filterType;
    private int totalCount;

    /**
     * The IndexListener callbacks only store the index. onSelected writes the same field as
     * setSortOrder, so whichever call runs last decides its value.
     */
    @Override
    public void onSelected(int index) {
        sortOrder = index;
    }

    @Override
    public void onDismissed(int index) {
        filterType = index;
    }

    /**
     * Uses joinMode 0 and holderFlags 0, which gives the normal layout with subtitles.
     */
    public CommunityAdapter(Context context, CommunityListener listener, boolean progressMode) {
        this(context, 0, listener, progressMode, 0);
    }

    public CommunityAdapter(Context context, int joinMode, CommunityListener listener, boolean progressMode, int holderFlags) {
        super(context);

        this.joinMode = joinMode;
        this.listener = new WeakReference<>(listener);
        inflater = LayoutInflater.from(context);

        // Stable ids depend on getItemId being unique per row, which is why highlighted copies get
        // negated ids.
        setHasStableIds(true);

        int height = 0;
        // In progress mode the first row is pushed down by the status bar height plus 48dp, added
        // on top of the dialogs_padding_top_extra dimension.
        if (progressMode) {
            height = DimensionUtils.getStatusBarHeight(context) + DimensionUtils.dpToPx(48);
        }

        paddingTop = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.dialogs_padding_top_extra) + height;

        this.holderFlags = holderFlags;
    }

    @Override
    public int getItemCount() {
        return (holders == null) ? 0 : holders.size();
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /** How many rows of the global search are loaded: the offset of its next page. */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** How many communities the global search finds in all. */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void clear() {
        holders.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        final CommunityHolder i = holders.get(position);
        // For example, community 42 gets id 42 and its highlighted copy gets -42.
        return CommunityHolder.isHighlighted(i) ? -i.id : i.id;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(CommunityViewHolder vh, int position) {
        // The margin is reset on every other position because views are recycled, so a view that
        // once sat at position 0 would otherwise keep the extra top padding.
        if (position == 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
            lp.setMargins(0, paddingTop, 0, 0);
        } else {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }

        final CommunityHolder chat = holders.get(position);
        vh.holder = chat;
        vh.titleView.setText(chat.name);
        if (joinMode == 0) {
            if (chat.type == 3) {
                // Multiplying by 1000L turns seconds into milliseconds in long arithmetic, which
                // avoids int overflow.
                vh.subtitleView.setText(DateUtils.formatDateTime(TheApp.getAppContext(), chat.startDate * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            } else {
                vh.subtitleView.setText(getTypeLabel(chat.type));
            }
        }
        // The placeholder drawable shows while the photo loads or when no photo is available.
        getImageLoader().loadImage(chat.photo, vh.avatarView, R.drawable.person_image_empty_small_svg);
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final View view = inflater.inflate((joinMode == 1) ? R.layout.list_item_community_join : R.layout.list_item_community, parent, false);
        return new CommunityViewHolder(view, listener, holderFlags);
    }

    public synchronized void setHolders(List<CommunityHolder> holders) {
        this.holders = holders;
        notifyDataSetChanged();
    }

    /**
     * Appends rows and announces only the new range. For example, 10 rows plus 5 new ones gives
     * notifyItemRangeInserted(10, 5).
     */
    public synchronized void addAll(List<CommunityHolder> newHolders) {
        final int start = holders.size();
        holders.addAll(newHolders);
        notifyItemRangeInserted(start, newHolders.size());
    }

    /**
     * Keeps rows with startDate at or after sort at the head in ascending order, and earlier rows
     * after them in descending order; a holder that finds no slot is appended. For example, with
     * sort 100 and the list [100, 150, 90, 80], a holder at 120 goes before 150, giving [100, 120,
     * 150, 90, 80]. A holder at 85 goes before 80, giving [100, 150, 90, 85, 80].
     */
    public synchronized void insertSorted(CommunityHolder holder, int sort) {
        if (holder.startDate >= sort) {
            for (int i = 0; i < holders.size(); i++) {
                if (holders.get(i).startDate > holder.startDate || holders.get(i).startDate < sort) {
                    holders.add(i, holder);
                    notifyItemInserted(i);
                    return;
                }
            }
        } else {
            for (int i = 0; i < holders.size(); i++) {
                if (holders.get(i).startDate < holder.startDate) {
                    holders.add(i, holder);
                    notifyItemInserted(i);
                    return;
                }
            }
        }
        holders.add(holder);
        notifyItemInserted(holders.size() - 1);
    }

    /**
     * Only the first row whose id matches is refilled and redrawn, so a later highlighted copy of
     * the same community keeps its old data.
     */
    public synchronized void updateHolder(VKApiCommunityFull community) {
        for (int i = 0; i < holders.size(); ++i) {
            final CommunityHolder holder = holders.get(i);
            if (holder.id == community.id) {
                holder.fillFrom(community);
                notifyItemChanged(i);
                break;
            }
        }
    }

}
