/*
 * Handles a tap on one cell of the category dialog's icon grid, reading and writing the dialog's
 * shared selection state through adapter.owner. The tapped icon is tinted with the accent and
 * raised, and the dialog's header icon image and its tag switch to the tapped name. The previously
 * selected icon goes back to the black tint with no elevation.
 */
package app.ui;

import android.view.View;
import androidx.core.view.ViewCompat;

import app.util.AppSettings;
import app.util.CategoryCache;

public class IconClickListener implements View.OnClickListener {
    public final EditCategoryDialog.IconAdapter adapter;
    public final EditCategoryDialog.IconHolder holder;

    public IconClickListener(EditCategoryDialog.IconAdapter adapter, EditCategoryDialog.IconHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Icons are compared by their name tag, so tapping the icon that is already selected
        // changes nothing.
        if (null == adapter.owner.selectedIconView || ! holder.iconView.getTag().equals(adapter.owner.selectedIconView.getTag())) {
            holder.iconView.setColorFilter(adapter.owner.accentColor);
            ViewCompat.setElevation((View) holder.iconView, (float) AppSettings.spacing5);
            // The name is looked up in iconNames from the clicked view's adapter position in the
            // recycler.
            int adapterPosition = adapter.owner.iconRecycler.getChildAdapterPosition(view);
            String iconName = adapter.owner.iconNames[adapterPosition];
            adapter.owner.iconImageView.setImageResource(CategoryCache.getIconId(iconName));
            adapter.owner.iconImageView.setTag(iconName);
            if (null != adapter.owner.selectedIconView) {
                adapter.owner.selectedIconView.setColorFilter(adapter.owner.blackColor);
                ViewCompat.setElevation((View) adapter.owner.selectedIconView, 0f);
            }
            adapter.owner.selectedIconView = holder.iconView;
        }
    }
}
