package app.feed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.image.ImageLoader;

/**
 * Base of the list adapters that load images: owns the image loader and pauses it while the list flings or the
 * screen is hidden.
 */
public abstract class ImageLoadingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ImageLoader imageLoader;
    private final Context context;

    public ImageLoadingAdapter(Context context) {
        imageLoader = new ImageLoader();
        this.context = context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    // scroll state of the list: no new loads while it flings
    public void onItemSelected(int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            onPause();
        } else {
            onResume();
        }
    }

    public void onPause() {
        Glide.with(context).pauseRequests();
    }

    public void onResume() {
        Glide.with(context).resumeRequests();
    }

    public void onClear() {
        onPause();
    }

    public void onRefresh() {
        onResume();
    }

    // Glide ends the screen's loads with its lifecycle (the activity is already destroyed here)
    public void destroy() {
    }
}
