package com.welvevik.vkfree.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Gaps between the cells of a grid: {@code gap} across, {@code verticalGap} (the same by default) down. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int gap;
    private final int verticalGap;

    public SpacingDecoration(int gap) {
        this(gap, gap);
    }

    public SpacingDecoration(int gap, int verticalGap) {
        this.gap = gap;
        this.verticalGap = verticalGap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(gap / 2, verticalGap / 2, gap - gap / 2, verticalGap - verticalGap / 2);
    }
}
