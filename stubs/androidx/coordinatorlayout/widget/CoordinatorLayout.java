// Stand-in for androidx.coordinatorlayout:coordinatorlayout (CoordinatorLayout): a vertical
// LinearLayout that holds an AppBarLayout and the scrolling list below it. It takes the list's
// vertical nested scrolls: scrolling down collapses the bar before the list moves, and what the
// list can't scroll back up expands the bar again. The bar's weighted sibling takes the room it frees.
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
