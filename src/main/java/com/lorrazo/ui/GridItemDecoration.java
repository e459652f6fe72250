package com.lorrazo.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gap around the cells of a grid (the staggered two-column lists): half the gap on each side of
 * every cell, so neighbouring cells are one gap apart.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
	private static final int HALF_GAP_DIP = 5;

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int half = (int) (HALF_GAP_DIP * view.getResources().getDisplayMetrics().density + 0.5f);
		outRect.set(half, half, half, half);
	}
}
