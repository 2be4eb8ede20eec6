/*
 * Holds the views of one catalog row and forwards row taps to a listener that is held only weakly.
 * The binding code is expected to set the public catalog field, which is passed back unchanged on
 * click. If the listener has been collected, taps are ignored.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiCatalog;

import java.lang.ref.WeakReference;

public class CatalogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set by the binding code; onClick passes whatever value it holds, including null if it was
     * never set.
     */
    public VKApiCatalog catalog;

    View itemView;

    ImageView image;
    TextView titleText;
    TextView genreText;
    TextView infoText;

    private WeakReference<CatalogClickListener> listener;

    public CatalogViewHolder(View itemView,
                             WeakReference<CatalogClickListener> listener) {
        super(itemView);

        this.itemView = itemView;

        image = (ImageView) itemView.findViewById(R.id.image);
        titleText = (TextView) itemView.findViewById(R.id.title);
        genreText = (TextView) itemView.findViewById(R.id.genre);
        infoText = (TextView) itemView.findViewById(R.id.info);

        this.listener = listener;

        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CatalogClickListener l = (listener == null) ? null : listener.get();
        if (l != null) {
            // Every view id falls to the default branch, so any click reports the same catalog.
            switch (v.getId()) {
                default: {
                    l.onCatalogClicked(catalog);
                    break;
                }
            }
        }
    }
}
