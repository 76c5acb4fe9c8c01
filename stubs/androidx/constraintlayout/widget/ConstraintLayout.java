// Stand-in for androidx.constraintlayout:constraintlayout (ConstraintLayout): a LinearLayout,
// vertical unless the layout gives android:orientation.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stacks its children in a line, unlike the real ConstraintLayout, which places each child by its
 * layout constraints.
 */
public class ConstraintLayout extends LinearLayout {

    public ConstraintLayout(Context context) {
        this(context, null);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null)
            setOrientation(VERTICAL);
    }
}
