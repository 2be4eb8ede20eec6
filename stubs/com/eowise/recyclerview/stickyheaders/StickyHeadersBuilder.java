/* Stand-in for the sticky-headers library's builder: see StickyHeadersItemDecoration. */
package com.eowise.recyclerview.stickyheaders;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeadersBuilder {

    private RecyclerView.Adapter<?> adapter;
    private RecyclerView recyclerView;
    private StickyHeadersAdapter<?> headersAdapter;

    public StickyHeadersBuilder setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        return this;
    }

    public StickyHeadersBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public StickyHeadersBuilder setStickyHeadersAdapter(StickyHeadersAdapter<?> headersAdapter) {
        this.headersAdapter = headersAdapter;
        return this;
    }

    public StickyHeadersItemDecoration build() {
        return new StickyHeadersItemDecoration(adapter, recyclerView, headersAdapter);
    }
}
