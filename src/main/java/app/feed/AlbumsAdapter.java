/*
 * Feeds a ContentAdapter with an owner's market: content position 0 is always the album row,
 * rebuilt with one card per album, and every later position is an item cell bound from items at
 * position minus one. setItems and addItems replace or append items, setAlbums swaps the album
 * list, and each change redraws everything. Cards and cells carry their model as the view tag, and
 * the shared onClick tells albums from items by that tag before calling the weakly held listener.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiMarketAlbum;
import com.vk.sdk.api.model.VKMarketAlbumArray;
import com.vk.sdk.api.model.VKMarketArray;
import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;

import app.ui.fragments.MarketAlbumsFragment;

/** The market of an owner: a row of its albums above a grid of its items; a click opens the album or the item. */
public class AlbumsAdapter extends ContentAdapter implements View.OnClickListener {
    private final VKMarketArray items = new VKMarketArray();
    private VKMarketAlbumArray albums;
    private final WeakReference<MarketAlbumsFragment.OnMarketClickListener> listenerRef;

    public AlbumsAdapter(Context context, int headerHeight, WeakReference<MarketAlbumsFragment.OnMarketClickListener> listenerRef, int columns) {
        super(context, headerHeight);
        this.listenerRef = listenerRef;
    }

    public void setItems(VKMarketArray list) {
        // Clears, then reuses addItems, so one notify covers the whole swap.
        items.clear();
        addItems(list);
    }

    public void addItems(VKMarketArray list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setAlbums(VKMarketAlbumArray albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public int loadedCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
        albums = null;
        notifyDataSetChanged();
    }

    // the albums row comes first, then one cell per item
    @Override
    protected int getContentCount() {
        // The +1 is the album row, counted even when albums is null or empty: with 10 items the
        // count is 11 and the first item sits at position 1.
        return items.size() + 1;
    }

    @Override
    protected int getContentViewType(int position) {
        // Type 0 inflates market_list for the album row, type 1 item_market for an item.
        return position == 0 ? 0 : 1;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.market_list : R.layout.item_market, parent, false);
        // An anonymous subclass, since RecyclerView.ViewHolder is abstract; views are found again
        // on each bind rather than cached.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void bindContent(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            ViewGroup row = view.findViewById(R.id.list);
            // The row is emptied on every bind, so a recycled holder never keeps cards from
            // earlier albums.
            row.removeAllViews();
            if (albums != null) {
                for (VKApiMarketAlbum album : albums) {
                    View card = LayoutInflater.from(row.getContext()).inflate(R.layout.list_item_album, row, false);
                    ((TextView) card.findViewById(R.id.album_title)).setText(album.title);
                    ((TextView) card.findViewById(R.id.album_photo_count)).setText(Integer.toString(album.count));
                    // An album without a photo passes null as the url, with bg_default_image as
                    // the placeholder.
                    getImageLoader().loadImage(album.photo != null ? album.photo.getBestPhotoUrl() : null,
                            (ImageView) card.findViewById(R.id.album_image), R.drawable.bg_default_image);
                    // The album tag is what onClick checks to route the click to onAlbumClick.
                    card.setTag(album);
                    card.setOnClickListener(this);
                    row.addView(card);
                }
            }
            return;
        }

        // Shifted by one past the album row: position 3 reads items[2].
        VKApiMarket market = items.get(position - 1);
        ((TextView) view.findViewById(R.id.text1)).setText(market.title);
        ((TextView) view.findViewById(R.id.text2)).setText(market.price != null ? market.price.text : null);
        getImageLoader().loadImage(market.thumb_photo, (ImageView) view.findViewById(R.id.icon), R.drawable.bg_default_image);
        view.setTag(market);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MarketAlbumsFragment.OnMarketClickListener listener = listenerRef == null ? null : listenerRef.get();
        // A null reference or a collected listener ignores the click.
        if (listener == null) {
            return;
        }
        // Any tag that is not an album is taken as a market item, which item cells always carry.
        if (v.getTag() instanceof VKApiMarketAlbum) {
            listener.onAlbumClick((VKApiMarketAlbum) v.getTag());
        } else {
            listener.onMarketClick((VKApiMarket) v.getTag());
        }
    }
}
