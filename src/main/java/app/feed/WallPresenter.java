/*
 * Merges a content adapter with ads into one list. Ads sit in a sorted map keyed by list position,
 * and every other position maps to a content position by subtracting the ads stored before it. Any
 * change the content adapter reports, and every ad the loader delivers, triggers a full refresh.
 * Ad rows take their view type from the placement. Only type -4 is created here; all other types
 * are created and bound by the content adapter, which also receives the pause, resume, clear and
 * refresh calls.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.TreeMap;

import ads.AdLoadManager;
import ads.AdPlacement;
import app.ads.admob.AdmobUnifiedAdViewHolder;
import com.welvevik.vkfree.R;

/**
 * The list of the wall or the news feed with ads: the posts of the content adapter, and each ad the ad loader
 * delivers at its position of the list (as far as the posts reach).
 */
public class WallPresenter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdLoadManager.AdLoadedListener {

    private final ImageLoadingAdapter<RecyclerView.ViewHolder> content;
    private final TreeMap<Integer, AdPlacement<?>> ads = new TreeMap<>();

    public WallPresenter(Context context, ImageLoadingAdapter<RecyclerView.ViewHolder> content) {
        this.content = content;
        content.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAdReady(int position, AdPlacement<?> adPlacement) {
        // An ad that arrives for a position already taken replaces the earlier one.
        ads.put(position, adPlacement);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts each ad whose position is at most the running total, so an ad can sit just after
        // the last post but no further. With 3 posts and ads at 1 and 10, the ad at 1 raises the
        // count to 4, and 10 exceeds 4, so the result is 4.
        int count = content.getItemCount();
        for (int position : ads.keySet()) {
            if (position > count) {
                break;
            }
            count++;
        }
        return count;
    }

    /** The content adapter's position of a list position, -1 for an ad. */
    public int adapterPosition(int position) {
        // A position is an ad only if the map holds it and it falls within the counted items.
        // Otherwise it is a content position shifted back by the ads before it: with ads at 1 and
        // 3, position 4 becomes 2.
        if (ads.containsKey(position) && position < getItemCount()) {
            return -1;
        }
        return position - ads.headMap(position).size();
    }

    @Override
    public int getItemViewType(int position) {
        int contentPosition = adapterPosition(position);
        return contentPosition < 0 ? ads.get(position).getType() : content.getItemViewType(contentPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // the feed's ads come from AdMob (AdsFactory), whose placements have the type -4
        if (viewType == -4) {
            return new AdmobUnifiedAdViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_admob_unified_layout, parent, false));
        }
        return content.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int contentPosition = adapterPosition(position);
        if (contentPosition < 0) {
            ((AdPlacement<RecyclerView.ViewHolder>) ads.get(position)).bind(holder);
        } else {
            content.onBindViewHolder(holder, contentPosition);
        }
    }

    public void onPause() {
        content.onPause();
    }

    public void onResume() {
        content.onResume();
    }

    public void onClear() {
        content.onClear();
    }

    public void onRefresh() {
        content.onRefresh();
    }

    public void destroy() {
        // Stored ads are dropped before the content adapter is destroyed.
        ads.clear();
        content.destroy();
    }
}
