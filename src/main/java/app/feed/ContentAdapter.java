/*
 * Wraps a subclass's content list and puts one blank spacer item at adapter position 0, with all
 * content items shifted down by one. Subclasses supply the count, view types, holders and binding
 * using zero-based content indexes, and this adapter adds or removes the one-item offset in each
 * direction. The spacer has its own view type, Integer.MAX_VALUE - 1, so subclasses must not use
 * that value for content.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ContentAdapter extends ImageLoadingAdapter<RecyclerView.ViewHolder> {

    private int footerHeight;

    public ContentAdapter(Context context, int footerHeight) {
        super(context);
        this.footerHeight = footerHeight;
    }

    @Override
    public int getItemCount() {
        // The extra item is the spacer, so an empty content list still gives a count of 1.
        return getContentCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the first item is an empty spacer view, content items follow it
        if (position == 0) {
            // This reserved type is matched in onCreateViewHolder to build the spacer instead of a
            // content holder.
            return Integer.MAX_VALUE - 1;
        }

        return getContentViewType(position - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spacer has no data, so position 0 is skipped; position 3 binds content index 2.
        if (position > 0) {
            bindContent(holder, position - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MAX_VALUE - 1) {
            View view = new View(parent.getContext());
            // The height is in pixels and is fixed when the holder is created.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
            return new FooterHolder(view);
        }

        return createContentViewHolder(parent, viewType);

    }

    protected abstract int getContentCount();

    protected abstract int getContentViewType(int position);

    protected abstract void bindContent(RecyclerView.ViewHolder holder, int position);

    protected abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);

    private static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View view) {
            super(view);
        }
    }
}
