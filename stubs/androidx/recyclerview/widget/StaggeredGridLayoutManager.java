// Stand-in for androidx recyclerview (androidx.recyclerview.widget.StaggeredGridLayoutManager):
// spanCount lanes of equal breadth (columns when VERTICAL, rows when HORIZONTAL); each item goes
// to the end of the shortest lane.
package androidx.recyclerview.widget;

import android.view.View;

import java.util.List;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0, VERTICAL = 1;
    private final int orientation;
    private int spanCount;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) throw new IllegalArgumentException("invalid orientation.");
        this.orientation = orientation;
        setSpanCount(spanCount);
    }

    /**
     * Unlike the library's setSpanCount, which invalidates its span assignments and requests a new
     * layout when the count changes, this stub only stores the new count.
     */
    public void setSpanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        this.spanCount = spanCount;
    }

    @Override
    boolean vertical() {
        return orientation == VERTICAL;
    }

    @Override
    int layoutItems(List<RecyclerView.ViewHolder> holders, int crossSpec) {
        int size = View.MeasureSpec.getSize(crossSpec), mode = View.MeasureSpec.getMode(crossSpec);
        int[] ends = new int[spanCount];
        for (RecyclerView.ViewHolder holder : holders) {
            int lane = 0;
            for (int i = 1; i < spanCount; i++) if (ends[i] < ends[lane]) lane = i;
            int start = lane * size / spanCount, end = (lane + 1) * size / spanCount;
            int laneSpec = mode == View.MeasureSpec.UNSPECIFIED ? crossSpec
                    : View.MeasureSpec.makeMeasureSpec(end - start, View.MeasureSpec.EXACTLY);
            int length = measure(holder, laneSpec);
            place(holder, ends[lane], start);
            ends[lane] += length;
        }
        int longest = 0;
        for (int end : ends) longest = Math.max(longest, end);
        return longest;
    }
}
