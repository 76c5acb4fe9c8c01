/*
 * Lets the user reorder rows of ReorderMediaDialog by long-press drag, with swiping off. onMove
 * lights the dragged row and arms a 100 ms check. onMoved applies each move to the adapter and to
 * the three parallel lists mediaPaths, types and displayNames, which must keep the same length and
 * order. The dragging flag is the state shared by onMove, onMoved and the delayed check.
 */
package app.ui;

import android.graphics.Canvas;
import android.os.Handler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

// ItemMoveCallback for reordering media label, position and type
public class ItemMoveCallback extends ItemTouchHelper.SimpleCallback {
    public final ReorderMediaDialog adapter;
    /**
     * Set to true by onMove and cleared by onMoved and by the delayed
     * check.
     */
    public boolean dragging = false;

    public ItemMoveCallback(ReorderMediaDialog adapter, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
    }


    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging starts on a long press of the row itself.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag up and down, no swipe
        return 196608;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // visible feedback for drag
        final ReorderMediaDialog.ReorderAdapter.ReorderViewHolder holder = (ReorderMediaDialog.ReorderAdapter.ReorderViewHolder) viewHolder;
        holder.root.setActivated(true);
        dragging = true;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The row goes dark only if onMoved or an earlier check has cleared the flag since
                // it was set; the check then clears it, so a later check darkens the row unless
                // another onMove sets it again.
                if (!dragging)
                    holder.root.setActivated(false);
                dragging = false;
            }
        }, 100);
        // Returning true tells ItemTouchHelper the move is accepted, which leads to onMoved with
        // the old and new positions.
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int i, RecyclerView.ViewHolder target, int i2, int i3, int i4) {
        dragging = false;
        super.onMoved(recyclerView, viewHolder, i, target, i2, i3, i4);
        // Tells the adapter that the row moved from i to i2.
        adapter.adapter.notifyItemMoved(i, i2);
        // Each list moves its entry by remove then add; for example, i=0 and i2=2 turn [a, b, c]
        // into [b, c, a], keeping paths, types and names aligned by index.
        String item = adapter.mediaPaths.remove(i);
        adapter.mediaPaths.add(i2, item);
        Integer type = adapter.types.remove(i);
        adapter.types.add(i2, type);
        String name = adapter.displayNames.remove(i);
        adapter.displayNames.add(i2, name);
    }

    /**
     * Swiping is disabled above, so nothing happens here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

}
