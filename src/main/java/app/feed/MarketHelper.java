/*
 * Fills a view group with one inflated card per market item, showing its title, price text and
 * thumbnail. Card clicks are reported through a weak listener that is set separately.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKMarketArray;
import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;

import app.image.ImageLoader;

/** The row of market items of a community wall: one card per item, a click opens it. */
public class MarketHelper extends RecyclerView.ViewHolder {

    public interface MarketListener {
        void onMarketClick(VKApiMarket market, int quantity);
    }

    private final ViewGroup container;
    private WeakReference<MarketListener> listenerRef;

    public MarketHelper(View root) {
        super(root);
        View list = root.findViewById(R.id.list);
        // Falls back to the root itself when the layout has no view with the list id.
        container = (ViewGroup) (list != null ? list : root);
    }

    public void setListener(WeakReference<MarketListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    public void bind(final VKMarketArray items, ImageLoader imageLoader) {
        // Old cards are removed first, so rebinding a recycled holder doesn't stack cards; null
        // items leave the group empty.
        container.removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (final VKApiMarket market : items) {
            View card = inflater.inflate(R.layout.item_market, container, false);
            ((TextView) card.findViewById(R.id.text1)).setText(market.title);
            ((TextView) card.findViewById(R.id.text2)).setText(market.price != null ? market.price.text : null);
            imageLoader.loadImage(market.thumb_photo, (ImageView) card.findViewById(R.id.icon), R.drawable.bg_default_image);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setListener may come before or after
                    // bind; if it is unset or collected, the click is ignored.
                    MarketListener listener = listenerRef == null ? null : listenerRef.get();
                    if (listener != null) {
                        // quantity is the size of the whole array, not the index of the card.
                        listener.onMarketClick(market, items.size());
                    }
                }
            });
            container.addView(card);
        }
    }
}
