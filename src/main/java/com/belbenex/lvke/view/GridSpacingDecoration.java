/*
 * Adds the same pixel inset, given once to the constructor, to all four sides of every
 * RecyclerView item whatever its position or span, so the grid's outer edge is inset by space as
 * well.
 */
package com.belbenex.lvke.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表的间距：每个格子四周各留 space，相邻两格之间即为 2 * space
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridSpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
