package com.welvevik.vkfree.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/* 
 * Надстройка над GridLayoutManager с возможностью указать 
 * количество 'хэдеров' в списке. Позволяет использовать
 * любое количество отдельных хэдеров для списка 
 */
public class GridLayoutManagerWithHeader extends GridLayoutManager {

    private int headerCount = 1;

    public GridLayoutManagerWithHeader(Context context, int spanCount) {
        super(context, spanCount);

        initSpanSizeLookup();
    }

    private void initSpanSizeLookup() {
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first headerCount positions span the whole row, and every later item takes
                // one cell.
                return position < headerCount ? getSpanCount() : 1;
            }
        });
    }

    /* 
     * Указываем, сколько элементов занимает хэдер
     */
    public void setHeaderCount(int count) {
        // Read on each span lookup, so a change applies on the next layout. 0 means no headers.
        headerCount = count;
    }

}
