/*
 * Makes a tapped layout cell the adapter's selection in place of the previous one.
 */
package app.ui;

import android.view.View;

public class LayoutItemClick implements View.OnClickListener{

    public final LayoutPickerDialog.LayoutAdapter adapter;
    public final LayoutPickerDialog.LayoutAdapter.LayoutViewHolder holder;

    public LayoutItemClick(LayoutPickerDialog.LayoutAdapter adapt, LayoutPickerDialog.LayoutAdapter.LayoutViewHolder hold) {
        adapter = adapt;
        holder = hold;
    }

    @Override
    public void onClick(View view) {
        //clear previous selection
        if (adapter.selectedView != null)
            adapter.selectedView.setActivated(false);
        //select this
        holder.selectorButton.setActivated(true);
        // Storing the selector lets the next tap, or onBindViewHolder, deactivate this one.
        adapter.selectedView = holder.selectorButton;
        // getAdapterPosition returns NO_POSITION (-1) if the holder is not bound to a position at
        // that moment.
        adapter.selectedIndex = holder.getAdapterPosition();
    }
}
