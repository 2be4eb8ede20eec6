/*
 * Shows catalog entries in a RecyclerView, one row per VKApiCatalog with its title, genre, member
 * and friend counts and an icon. setCatalogs replaces the backing list and addCatalogs appends to
 * it. Both run under the adapter's lock and send the matching change notice. onCreateViewHolder
 * builds each row and hands it a weak reference to the click listener, so holders never keep the
 * listener alive.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiCatalog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CatalogAdapter
    extends ImageLoadingAdapter<CatalogViewHolder>
    implements IndexListener
{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<VKApiCatalog> catalogs = new ArrayList<>();
    private WeakReference<CatalogClickListener> listenerRef;
    private int horizontalPadding;
    private int verticalPadding;
    private int topMargin;

    public CatalogAdapter(Context context, CatalogClickListener listener)
    {
        this(context, listener, false);
    }

    public CatalogAdapter(Context context, CatalogClickListener listener, boolean addMargin)
    {
        super(context);
        this.context = context;
        // The listener is held weakly, and every holder gets this same reference.
        listenerRef = new WeakReference<>(listener);
        inflater = LayoutInflater.from(context);
        // Stable ids come from the catalog id in getItemId, which lets RecyclerView match rows
        // across full data set changes.
        setHasStableIds(true);

        topMargin = 0;
    }

    @Override
    public void onSelected(int offset)
    {
        horizontalPadding = offset;
    }

    @Override
    public void onDismissed(int offset)
    {
        verticalPadding = offset;
    }

    @Override
    public int getItemCount()
    {
        // A null list, as setCatalogs(null) would leave, counts as empty.
        return (catalogs == null) ? 0 : catalogs.size();
    }

    @Override
    public long getItemId(int position)
    {
        return catalogs.get(position).get_id();
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    public synchronized void addCatalogs(ArrayList<VKApiCatalog> catalogs)
    {
        // The old size is the first new position: with 20 rows and 10 added, positions 20 to 29
        // are reported inserted.
        int pos = this.catalogs.size();
        this.catalogs.addAll(catalogs);
        notifyItemRangeInserted(pos, catalogs.size());
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, int position)
    {
        // Holders are recycled, so the margin is set on every bind. Otherwise a holder that once
        // showed row 0 would keep that top margin at other positions.
        if (position == 0)
        {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
        }
        else
        {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        holder.catalog = catalogs.get(position);
        holder.titleText.setText(holder.catalog.getTitle());
        holder.genreText.setText(holder.catalog.getGenre());
        // A catalog with no friends array reports zero friends instead of failing on null.
        int friendsCount = holder.catalog.getFriends() == null ? 0 : holder.catalog.getFriends().length;
        holder.infoText.setText(TheApp.getAppContext().getString(R.string.apps_info, holder.catalog.getMembers_count(), friendsCount));

        getImageLoader().loadImage(holder.catalog.getIcon_278(), holder.image, R.color.black);
    }

    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        TheApp.isReaderVariant();
        View view = inflater.inflate(R.layout.list_item_app, parent, false);
        if (TheApp.isReaderVariant())
        {
            // In the reader variant the row loses its top, left and right padding, and the bottom
            // padding stays.
            view.setPadding(0, 0, 0, view.getPaddingBottom());
        }

        return new CatalogViewHolder(view, listenerRef);
    }

    public synchronized void setCatalogs(ArrayList<VKApiCatalog> catalogs)
    {
        // The given list is kept, not copied, so later addCatalogs calls append into the caller's
        // list.
        this.catalogs = catalogs;
        notifyDataSetChanged();
    }
}
