// Stand-in for androidx recyclerview (androidx.recyclerview.widget.ItemTouchHelper): attached to a
// RecyclerView, it lets a long press pick an item up and drag it over others (onMove/onMoved), and
// a sideways drag swipe an item away (onSwiped), as its Callback allows.
package androidx.recyclerview.widget;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper {
    public static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, START = LEFT << 2, END = RIGHT << 2;
    public static final int ACTION_STATE_IDLE = 0, ACTION_STATE_SWIPE = 1, ACTION_STATE_DRAG = 2;

    final Callback callback;
    RecyclerView recyclerView;
    RecyclerView.ViewHolder selected;
    private int actionState, selectedFlags, slop;
    private float startX, startY, dx, dy, selectedLeft, selectedTop;
    private GestureDetector gestures;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) this.recyclerView.touchHelper = null;
        this.recyclerView = recyclerView;
        if (recyclerView == null) return;
        recyclerView.touchHelper = this;
        slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        gestures = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder holder = ItemTouchHelper.this.recyclerView.findHolderUnder(e.getX(), e.getY());
                if (selected == null && holder != null && callback.isLongPressDragEnabled()
                        && (flags(holder) >> 16 & 0xFF) != 0) select(holder, ACTION_STATE_DRAG);
            }
        });
    }

    /** The movement flags of an item, START and END turned into LEFT and RIGHT. */
    private int flags(RecyclerView.ViewHolder holder) {
        int flags = callback.getMovementFlags(recyclerView, holder);
        boolean rtl = recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int absolute = flags & ~0x303030;
        for (int shift = 0; shift <= 16; shift += 8) {
            if ((flags & START << shift) != 0) absolute |= (rtl ? RIGHT : LEFT) << shift;
            if ((flags & END << shift) != 0) absolute |= (rtl ? LEFT : RIGHT) << shift;
        }
        return absolute;
    }

    private void select(RecyclerView.ViewHolder holder, int state) {
        selected = holder;
        actionState = state;
        selectedFlags = flags(holder) >> (state * 8) & 0xFF;
        selectedLeft = holder.itemView.getLeft();
        selectedTop = holder.itemView.getTop();
        dx = dy = 0;
        if (recyclerView.getParent() != null) recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        recyclerView.invalidate();
    }

    /** Sees every touch event of the recycler; true while an item is held. */
    boolean onTouch(MotionEvent e) {
        boolean held = selected != null;
        gestures.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = e.getX();
                startY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    if (callback.isItemViewSwipeEnabled() && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING)
                        checkSwipe(e);
                    break;
                }
                dx = e.getX() - startX;
                dy = e.getY() - startY;
                if ((selectedFlags & LEFT) == 0) dx = Math.max(0, dx);
                if ((selectedFlags & RIGHT) == 0) dx = Math.min(0, dx);
                if ((selectedFlags & UP) == 0) dy = Math.max(0, dy);
                if ((selectedFlags & DOWN) == 0) dy = Math.min(0, dy);
                if (actionState == ACTION_STATE_DRAG) moveIfNecessary();
                recyclerView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selected != null) release(e.getActionMasked() == MotionEvent.ACTION_UP);
                break;
        }
        return held || selected != null;
    }

    private void checkSwipe(MotionEvent e) {
        float mx = e.getX() - startX, my = e.getY() - startY;
        if (Math.max(Math.abs(mx), Math.abs(my)) <= slop) return;
        RecyclerView.ViewHolder holder = recyclerView.findHolderUnder(startX, startY);
        if (holder == null) return;
        int direction = Math.abs(mx) > Math.abs(my) ? (mx < 0 ? LEFT : RIGHT) : (my < 0 ? UP : DOWN);
        if ((flags(holder) >> 8 & direction) != 0) select(holder, ACTION_STATE_SWIPE);
    }

    /** Moves the dragged item over the item under its middle, as the callback agrees. */
    private void moveIfNecessary() {
        if (recyclerView.isLayoutRequested()) return;
        View view = selected.itemView;
        int x = (int) (selectedLeft + dx), y = (int) (selectedTop + dy);
        float centerX = x + view.getWidth() / 2f, centerY = y + view.getHeight() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == view || centerX < child.getLeft() || centerX >= child.getRight()
                    || centerY < child.getTop() || centerY >= child.getBottom()) continue;
            RecyclerView.ViewHolder target = null;
            for (RecyclerView.ViewHolder h : recyclerView.holders) if (h != null && h.itemView == child) target = h;
            if (target == null) return;
            int from = selected.getAdapterPosition(), to = target.getAdapterPosition();
            if (callback.onMove(recyclerView, selected, target))
                callback.onMoved(recyclerView, selected, from, target, to, x, y);
            return;
        }
    }

    private void release(boolean up) {
        RecyclerView.ViewHolder holder = selected;
        int state = actionState;
        selected = null;
        actionState = ACTION_STATE_IDLE;
        if (state == ACTION_STATE_SWIPE && up) {
            boolean sideways = Math.abs(dx) >= Math.abs(dy);
            float moved = sideways ? dx : dy, size = sideways ? recyclerView.getWidth() : recyclerView.getHeight();
            if (Math.abs(moved) >= size * callback.getSwipeThreshold(holder)) {
                int direction = sideways ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN);
                // Reported as START or END where the callback asked for those.
                int asked = callback.getMovementFlags(recyclerView, holder) >> 8 & 0xFF;
                if ((asked & direction) == 0 && direction >= LEFT) {
                    boolean rtl = recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    direction = (direction == LEFT) != rtl ? START : END;
                }
                callback.onSwiped(holder, direction);
            }
        }
        callback.clearView(recyclerView, holder);
        recyclerView.requestLayout();
    }

    void onDraw(Canvas c) {
        if (selected == null) return;
        View view = selected.itemView;
        float x = (selectedFlags & (LEFT | RIGHT)) != 0 ? selectedLeft + dx - view.getLeft() : view.getTranslationX();
        float y = (selectedFlags & (UP | DOWN)) != 0 ? selectedTop + dy - view.getTop() : view.getTranslationY();
        callback.onChildDraw(c, recyclerView, selected, x, y, actionState, true);
    }

    public abstract static class Callback {

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return .5f;
        }

        /** Called once onMove agreed; the stand-in's layout keeps the list where it is. */
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
                            RecyclerView.ViewHolder target, int toPos, int x, int y) {
        }

        /** Moves the held item by dX, dY, raised over the other items while it is held. */
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View view = viewHolder.itemView;
            if (isCurrentlyActive && view.getTranslationZ() == 0) {
                float top = 0;
                for (int i = 0; i < recyclerView.getChildCount(); i++)
                    if (recyclerView.getChildAt(i) != view) top = Math.max(top, recyclerView.getChildAt(i).getZ());
                view.setTranslationZ(top - view.getElevation() + 1f);
            }
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            View view = viewHolder.itemView;
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setTranslationZ(0);
        }
    }

    public abstract static class SimpleCallback extends Callback {
        private final int dragDirs, swipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.dragDirs = dragDirs;
            this.swipeDirs = swipeDirs;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return (swipeDirs | dragDirs) | swipeDirs << 8 | dragDirs << 16;
        }
    }
}
