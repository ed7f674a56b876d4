/*
 * Gives ItemTouchHelper the allowed directions for each cell, applies its moves and swipes to the
 * list taken from the adapter's getDataList, then notifies the adapter. Long-press drag is off, so
 * drags begin only when ItemTouchHelper.startDrag is called.
 */
package com.welbelix.lib.recyclerview.recyevent;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.welbelix.lib.recyclerview.OcrAdapter;
import com.welbelix.lib.recyclerview.RecyAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Moves pages by drag (and removes them by swipe when enabled); the adapter's data list follows
 * each move. Only real pages move: any cell past the data list, such as a trailing add cell,
 * neither moves nor takes a page.
 */
public class RecyItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private RecyclerView.Adapter mAdapter;
    private List<?> mDataList;
    private boolean isSwipeEnable;
    private boolean isDragEnable;

    public RecyItemTouchHelperCallback(RecyAdapter adapter, boolean isSwipeEnable, boolean isDragEnable) {
        // Both public constructors take the data list once; if the adapter later replaces that
        // list object, this callback keeps the old one.
        this(adapter, adapter.getDataList(), isSwipeEnable, isDragEnable);
    }

    public RecyItemTouchHelperCallback(OcrAdapter adapter, boolean isSwipeEnable, boolean isDragEnable) {
        this(adapter, adapter.getDataList(), isSwipeEnable, isDragEnable);
    }

    private RecyItemTouchHelperCallback(RecyclerView.Adapter adapter, List<?> dataList, boolean isSwipeEnable, boolean isDragEnable) {
        mAdapter = adapter;
        mDataList = dataList;
        this.isSwipeEnable = isSwipeEnable;
        this.isDragEnable = isDragEnable;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Cells at or past the list's size get no flags, so they can neither be dragged nor
        // swiped.
        if (viewHolder.getAdapterPosition() >= mDataList.size()) {
            return 0;
        }
        int dragFlags = 0;
        if (isDragEnable) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // Grid cells can also move sideways into neighbouring columns; a plain list drags only
            // up and down.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
        }
        int swipeFlags = isSwipeEnable ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Rejecting a target past the data, such as a trailing add cell, keeps that cell last; a
        // position of -1 means the holder is not bound to a position.
        if (from < 0 || to < 0 || from >= mDataList.size() || to >= mDataList.size()) {
            return false;
        }
        // Swaps the two entries; for neighbouring cells this matches the moved animation, e.g.
        // from 2 to 3 the pages at 2 and 3 change places.
        Collections.swap(mDataList, from, to);
        mAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Removes by the holder's current position, so the data list and the adapter's rows must
        // line up index for index.
        mDataList.remove(position);
        mAdapter.notifyItemRemoved(position);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The cells bind their positions; bind them again once the drag ends.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Mirrors the flag used in getMovementFlags, so with swipe off no swipe starts.
        return isSwipeEnable;
    }
}
