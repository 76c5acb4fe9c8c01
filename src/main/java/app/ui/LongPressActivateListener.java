/*
 * Lights a reorder row for 100 ms on a long press.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

// OnLongClickListener briefly activating the row after a long click
public class LongPressActivateListener implements View.OnLongClickListener {
    public final ReorderMediaDialog.ReorderAdapter.ReorderViewHolder holder;

    public LongPressActivateListener(ReorderMediaDialog.ReorderAdapter adapter, final ReorderMediaDialog.ReorderAdapter.ReorderViewHolder holder) {
        this.holder = holder;
    }


    @Override
    public boolean onLongClick(View v) {
        holder.root.setActivated(true);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.root.setActivated(false);
            }
        }, 100);
        // Returning false leaves the long press unconsumed, so other long-click handling on the
        // view still runs.
        return false;
    }
}
