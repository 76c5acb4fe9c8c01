package app.ui;

import android.graphics.Canvas;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

// ItemMoveCallback for reordering media label, position and type
public class ItemMoveCallback extends a.s.d.n.g {
    public final ReorderMediaDialog adapter;
    /**
     * Set to true by the three-argument a and cleared by the seven-argument a and by the delayed
     * check.
     */
    public boolean dragging = false;

    public ItemMoveCallback(ReorderMediaDialog adapter, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
    }


    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public int b(RecyclerView recyclerView, RecyclerView.a0 viewHolder) {
        // drag up and down, no swipe
        return 196608;
    }

    @Override
    public boolean a(RecyclerView recyclerView, RecyclerView.a0 viewHolder, RecyclerView.a0 target) {
        // visible feedback for drag
        final ReorderMediaDialog.ReorderAdapter.ReorderViewHolder holder = (ReorderMediaDialog.ReorderAdapter.ReorderViewHolder) viewHolder;
        holder.root.setActivated(true);
        dragging = true;
        // A no-argument Handler binds to the calling thread's looper, so this must run on a thread
        // that has one.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The highlight is cleared only if dragging was reset within the 100 ms; the flag
                // always ends false, so a later check can clear it.
                if (!dragging)
                    holder.root.setActivated(false);
                dragging = false;
            }
        }, 100);
        return true;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.a0 viewHolder, int i, RecyclerView.a0 target, int i2, int i3, int i4) {
        dragging = false;
        super.a(recyclerView, viewHolder, i, target, i2, i3, i4);
        // The adapter is told first; the three lists are then moved the same way and must stay the
        // same length and aligned by index.
        adapter.adapter.a_5.a(viewHolder.c(), target.c());
        // Remove, then add at the target, shifts the items in between, e.g. moving 0 to 2 turns
        // [A, B, C] into [B, C, A].
        String item = adapter.mediaPaths.remove(viewHolder.c());
        adapter.mediaPaths.add(target.c(), item);
        Integer type = adapter.types.remove(viewHolder.c());
        adapter.types.add(target.c(), type);
        String name = adapter.displayNames.remove(viewHolder.c());
        adapter.displayNames.add(target.c(), name);
    }

    @Override
    public void a(RecyclerView.a0 viewHolder, int direction) {

    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.a0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

}
