/*
 * Links ItemTouchHelper gestures on a RecyclerView to a PageListener. Long-press drags up or down
 * reorder items through onItemMove. Swipes to either side remove items through onItemDismiss.
 * Selection and release are passed to the view holder so it can change its look. Every view holder
 * is cast to ItemTouchViewHolder, so each one must implement it.
 */
package app.ui.common;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.listeners.ItemTouchViewHolder;
import app.chat.listeners.PageListener;

public class SwipeDeleteCallback extends ItemTouchHelper.Callback {
    private final PageListener adapter;

    public SwipeDeleteCallback(PageListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // With the idle state the holder passed in can be null, so it is cast only while a drag or
        // swipe is active.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A drag over an item of another view type is refused, and no move is reported.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Returning true tells ItemTouchHelper that the move took place, so it keeps dragging from
        // the new position.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // START and END follow layout direction, so swipes work the same in right-to-left layouts.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The swipe direction is ignored: both directions dismiss the item.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Runs after every gesture ends, so the holder can undo what onItemSelected changed.
        ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
        itemViewHolder.onItemClear();
    }


}
