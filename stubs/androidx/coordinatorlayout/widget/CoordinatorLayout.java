// Stand-in for androidx.coordinatorlayout:coordinatorlayout (CoordinatorLayout): a vertical
// LinearLayout that holds an AppBarLayout and the scrolling list below it. It takes the list's
// vertical nested scrolls: scrolling down collapses the bar before the list moves, and what the
// list can't scroll back up expands the bar again. The bar's weighted sibling takes the room it frees.
// Each layout tells the bar's offset listeners its current offset; what they change is measured and
// laid out in that same pass, so telling asks for no further layout.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.appbar.AppBarLayout;

public class CoordinatorLayout extends LinearLayout {

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private AppBarLayout appBar() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof AppBarLayout) return (AppBarLayout) getChildAt(i);
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        AppBarLayout bar = appBar();
        if (bar == null) return;
        bar.tellOffset();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isLayoutRequested()) {
                onMeasure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
                super.onLayout(true, l, t, r, b);
                return;
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & SCROLL_AXIS_VERTICAL) != 0 && appBar() != null;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0) consumed[1] = appBar().collapseBy(dy);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed < 0) appBar().collapseBy(dyUnconsumed);
    }
}
