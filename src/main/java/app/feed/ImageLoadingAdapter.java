package app.feed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;

/**
 * Base of the list adapters that load images: owns the image loader and pauses it while the list flings or the
 * screen is hidden.
 */
public abstract class ImageLoadingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ImageLoader imageLoader;

    public ImageLoadingAdapter(Context context) {
        imageLoader = new ImageLoader();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    // scroll state of the list: no new loads while it flings
    public void onItemSelected(int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            imageLoader.pause();
        } else {
            imageLoader.resume();
        }
    }

    public void onPause() {
        imageLoader.pause();
    }

    public void onResume() {
        imageLoader.resume();
    }

    public void onClear() {
        onPause();
    }

    public void onRefresh() {
        onResume();
    }

    public void destroy() {
        imageLoader.destroy();
    }
}
