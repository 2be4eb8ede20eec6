/*
 * Pairs a string list with a parallel list of image addresses: each row shows its text and loads
 * the image at the same index through an ImageLoader that this adapter owns.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevik.vkfree.R;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;

/** A list of texts, each with an image loaded from its address. */
public class ImageListAdapter extends StringListAdapter {

    private final ImageLoader imageLoader = new ImageLoader();
    private List<String> imageUrls = new ArrayList<>();

    public ImageListAdapter(Context context, boolean showDrawables) {
        super(context, showDrawables);
    }

    /**
     * The address list is matched by index and may be shorter than the items.
     */
    public void setItems(List<String> items, List<String> imageUrls) {
        this.imageUrls = imageUrls;
        setItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_list_image, parent, false);
        ((TextView) view.findViewById(R.id.text)).setText(getItem(position));
        // Rows past the end of the address list get a null address, with bg_default_image as the
        // fallback resource.
        String url = position < imageUrls.size() ? imageUrls.get(position) : null;
        imageLoader.loadImage(url, (ImageView) view.findViewById(R.id.image), R.drawable.bg_default_image);
        return view;
    }
}
