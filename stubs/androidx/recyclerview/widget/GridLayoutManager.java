// Stand-in for androidx recyclerview (androidx.recyclerview.widget.GridLayoutManager): lays the
// items out row by row, spanCount cells of equal width to a row, each row as tall as its tallest
// item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        this.spanCount = spanCount;
    }

    @Override
    int layoutItems(List<RecyclerView.ViewHolder> holders, int crossSpec) {
        int size = View.MeasureSpec.getSize(crossSpec), mode = View.MeasureSpec.getMode(crossSpec);
        int main = 0, rowLength = 0;
        for (int i = 0; i < holders.size(); i++) {
            int span = i % spanCount;
            if (span == 0) {
                main += rowLength;
                rowLength = 0;
            }
            int start = span * size / spanCount, end = (span + 1) * size / spanCount;
            int cellSpec = mode == View.MeasureSpec.UNSPECIFIED ? crossSpec
                    : View.MeasureSpec.makeMeasureSpec(end - start, View.MeasureSpec.EXACTLY);
            rowLength = Math.max(rowLength, measure(holders.get(i), cellSpec));
            place(holders.get(i), main, start);
        }
        return main + rowLength;
    }
}
