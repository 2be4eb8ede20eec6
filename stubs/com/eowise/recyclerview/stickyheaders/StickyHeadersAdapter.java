/* Stand-in for the sticky-headers library's header adapter: see StickyHeadersItemDecoration. */
package com.eowise.recyclerview.stickyheaders;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeadersAdapter<T extends RecyclerView.ViewHolder> {
    T onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(T holder, int position);

    /** Items with the same id in a row share one header. */
    long getHeaderId(int position);
}
