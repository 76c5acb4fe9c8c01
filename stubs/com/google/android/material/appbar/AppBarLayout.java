// Stand-in for com.google.android.material:material (AppBarLayout): a vertical LinearLayout that
// keeps an offset, from 0 (expanded) down to -getTotalScrollRange() (collapsed), set by
// setExpanded or by the nested scrolls that a CoordinatorLayout hands on, and told to its offset
// listeners as it moves and each time the CoordinatorLayout lays it out. The offset is its top
// margin, so it and its children move up as it collapses. The snap flag is not applied.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();
    private int offset;

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        setOffset(expanded ? 0 : -getTotalScrollRange());
    }

    /** Collapses the bar by dy (expands it when negative) within its range; returns the part it took. */
    public int collapseBy(int dy) {
        int before = offset;
        setOffset(Math.max(-getTotalScrollRange(), Math.min(0, offset - dy)));
        return before - offset;
    }

    private void setOffset(int newOffset) {
        if (newOffset == offset) return;
        offset = newOffset;
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).topMargin = offset;
            requestLayout();
        }
        tellOffset();
    }

    /** Tells the offset listeners the current offset. */
    public void tellOffset() {
        for (OnOffsetChangedListener listener : new ArrayList<>(listeners)) listener.onOffsetChanged(this, offset);
    }

    /** The height of the leading shown children that scroll, less the minimum height of one that exits until collapsed. */
    public int getTotalScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if ((lp.scrollFlags & LayoutParams.SCROLL_FLAG_SCROLL) == 0) break;
            range += child.getHeight() + lp.topMargin + lp.bottomMargin;
            if ((lp.scrollFlags & LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                range -= child.getMinimumHeight();
                break;
            }
        }
        return Math.max(0, range);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public static final int SCROLL_FLAG_SCROLL = 0x1;
        public static final int SCROLL_FLAG_EXIT_UNTIL_COLLAPSED = 0x2;
        public static final int SCROLL_FLAG_ENTER_ALWAYS = 0x4;
        public static final int SCROLL_FLAG_SNAP = 0x10;

        private int scrollFlags;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++)
                if ("layout_scrollFlags".equals(attrs.getAttributeName(i))) scrollFlags = attrs.getAttributeIntValue(i, 0);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public void setScrollFlags(int flags) {
            scrollFlags = flags;
        }
    }
}
