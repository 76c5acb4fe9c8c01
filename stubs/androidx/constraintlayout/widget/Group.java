// Stand-in for androidx.constraintlayout:constraintlayout (Group): a view of no size whose
// visibility is applied to the views named in its app:constraint_referenced_ids, in its parent.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Takes its referenced ids only from the layout attribute, while the real Group can also be given
 * them in code through setReferencedIds.
 */
public class Group extends View {
    private final int[] referencedIds;

    public Group(Context context, AttributeSet attrs) {
        super(context, attrs);
        String names = "";
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++)
            if ("constraint_referenced_ids".equals(attrs.getAttributeName(i))) names = attrs.getAttributeValue(i);
        String[] parts = names.isEmpty() ? new String[0] : names.split(",");
        referencedIds = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            referencedIds[i] = getResources().getIdentifier(parts[i].trim(), "id", context.getPackageName());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    private void applyVisibility() {
        if (!(getParent() instanceof View)) return;
        for (int id : referencedIds) {
            View view = ((View) getParent()).findViewById(id);
            if (view != null) view.setVisibility(getVisibility());
        }
    }
}
