/*
 * Wraps Glide behind one shared instance that is created lazily; the context given to the getters
 * is not used. Every call builds a Glide request tied to the target view. The placeholder, when
 * nonzero, also serves as the error image, and an optional listener relays the outcome to an
 * ImageLoadCallback. The request then applies any requested scale type and loads into the view.
 * The plain load calls differ from the display calls only in the cross-fade. displayPhoto also
 * center-crops, and displayLocalImage decodes a file at a fixed size.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Loads pictures by URL (or local path) into image views through Glide. A null or failed URL leaves the
 * placeholder resource (drawable or colour; 0 for none) in the view. The display* calls fade the picture in.
 */
public class ImageLoader {

    private static ImageLoader shared;

    /**
     * The instance is created on the first call and reused after that; with, get and from all
     * return this same object.
     */
    public static ImageLoader getInstance(Context context) {
        if (shared == null) {
            shared = new ImageLoader();
        }
        return shared;
    }

    public static ImageLoader with(Context context) {
        return getInstance(context);
    }

    public static ImageLoader get(Context context) {
        return getInstance(context);
    }

    public static ImageLoader from(Context context) {
        return getInstance(context);
    }

    public void load(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder);
    }

    /**
     * Makes exactly the same request as load; no smaller size is requested.
     */
    public void loadSmall(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder);
    }

    public void loadImage(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder, null);
    }

    public void loadImage(String url, ImageView view, int placeholder, ImageView.ScaleType scaleType) {
        show(request(url, view, placeholder, null), view, scaleType);
    }

    /** The placeholder here is a colour resource the picture is shown over. */
    public void loadImageOnColor(String url, ImageView view, int colorRes) {
        // The colour drawable serves as both placeholder and error image, so the colour stays
        // whenever no picture arrives.
        Drawable color = new ColorDrawable(ContextCompat.getColor(view.getContext(), colorRes));
        show(Glide.with(view).load(url).placeholder(color).error(color), view, null);
    }

    public void display(String url, ImageView view, int placeholder) {
        displayImage(url, view, placeholder);
    }

    public void displayImage(String url, ImageView view, int placeholder) {
        displayImage(url, view, placeholder, null, null);
    }

    public void displayImage(String url, ImageView view, int placeholder, ImageLoadCallback cb, ImageView.ScaleType scaleType) {
        show(request(url, view, placeholder, cb).transition(DrawableTransitionOptions.withCrossFade()), view, scaleType);
    }

    public void displayPhoto(String url, ImageView view, int placeholder) {
        show(request(url, view, placeholder, null).centerCrop().transition(DrawableTransitionOptions.withCrossFade()), view, null);
    }

    public void displayLocalImage(String path, ImageView view, int placeholder, int width, int height) {
        // A null path loads null and so keeps the placeholder. override fixes the decoded size at
        // width by height before the center-crop.
        RequestBuilder<Drawable> req = Glide.with(view).load(path == null ? null : new File(path)).override(width, height).centerCrop();
        show(placeholder != 0 ? req.placeholder(placeholder).error(placeholder) : req, view, null);
    }

    private static RequestBuilder<Drawable> request(String url, ImageView view, int placeholder, final ImageLoadCallback cb) {
        RequestBuilder<Drawable> req = Glide.with(view).load(url);
        // A value of 0 skips both the placeholder and the error drawable.
        if (placeholder != 0) {
            req = req.placeholder(placeholder).error(placeholder);
        }
        if (cb != null) {
            req = req.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    cb.onFailed(model, e);
                    // Returning false lets Glide carry on with its normal target handling, so the
                    // picture or error image is still set after the callback runs.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    cb.onLoaded(model, resource);
                    return false;
                }
            });
        }
        return req;
    }

    private static void show(RequestBuilder<Drawable> req, ImageView view, ImageView.ScaleType scaleType) {
        // A null scale type keeps whatever the view already has.
        if (scaleType != null) {
            view.setScaleType(scaleType);
        }
        // into(view) also replaces any earlier Glide request on this same view.
        req.into(view);
    }
}
