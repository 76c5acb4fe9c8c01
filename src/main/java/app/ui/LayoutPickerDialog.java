/*
 * Shows a two-column grid of layout icons and reports the user's pick to the host activity.
 * onAttach takes the host as LayoutPickerListener. onCreateDialog builds a LayoutAdapter from
 * AppSettings.getLayoutIcons(currentLayout), starting at index selectedLayout. The positive button
 * copies the adapter's selectedIndex into selectedLayout before calling the listener.
 * currentLayout and selectedLayout must be set before the dialog is created, because neither is
 * saved in state.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

import app.util.AppSettings;

public class LayoutPickerDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Set in onStart; both buttons dismiss the dialog through this field.
     */
    public Dialog dialog=null;

    /**
     * Selects which icon set AppSettings.getLayoutIcons returns for the grid.
     */
    public int currentLayout;
    /**
     * Index highlighted when the grid first binds; after a positive tap, it holds the picked
     * index.
     */
    public int selectedLayout;
    public int titleResId;

    public interface LayoutPickerListener {
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

    public LayoutPickerListener listener;

    public LayoutPickerDialog() {

    }

    /**
     * Outside touches do not close the dialog, and clearing the not-focusable flags lets its
     * window take focus and the soft keyboard.
     */
    @Override
    public void onStart() {
        super.onStart();

        dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            listener = (LayoutPickerListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    public LayoutAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Context context = requireContext();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        View layout = View.inflate(context, R.layout.dialog_layouts, null);
        RecyclerView recycler = layout.findViewById(R.id.dialog_layouts_recycler);
        // Two columns, so the number of icons sets the row count; five icons fill three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recycler.setLayoutManager(layoutManager);
        // Kept in a field so the positive button can read its selectedIndex.
        adapter = new LayoutPickerDialog.LayoutAdapter(getContext(), selectedLayout);
        recycler.setAdapter(adapter);

        TextView cancelButton = layout.findViewById(R.id.dialog_button_negative);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView filterButton = layout.findViewById(R.id.dialog_button_positive);
        filterButton.setText(R.string.filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is copied only here, so cancelling leaves selectedLayout unchanged.
                selectedLayout = adapter.selectedIndex;
                listener.onFilterChanged( LayoutPickerDialog.this );
                dialog.dismiss();
            }
        });

        // Set the dialog layout
        builder.setView(layout);

        ConstraintLayout titleView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
        ((TextView)titleView.findViewById(R.id.dialog_title)).setText(R.string.dialog_layouts_title);

        builder.setCustomTitle(titleView);
        return builder.create();
    }

    /**
     * With retain instance on, the dismiss message is cleared so tearing down the view sends no
     * dismiss.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    //handles recycler view population, one at the time
    public class LayoutAdapter extends RecyclerView.Adapter {

        /**
         * Drawable ids, one per cell; the array's length is the item count.
         */
        public int[] layoutIcons;

        /**
         * Selector of the currently activated cell, kept so it can be deactivated when another
         * cell is chosen.
         */
        public View selectedView;
        /**
         * Adapter position of the chosen cell, read by the positive button.
         */
        public int selectedIndex;

        /**
         * Reads currentLayout from the enclosing dialog, so that field must be set before
         * onCreateDialog builds the adapter.
         */
        public LayoutAdapter(Context context, int index) {
            // The context must be a MediaActivity, or this cast throws.
            MediaActivity activity = (MediaActivity)context;
            layoutIcons = AppSettings.getLayoutIcons(currentLayout);
            selectedIndex = index;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new LayoutPickerDialog.LayoutAdapter.LayoutViewHolder( inflater.inflate(R.layout.cell_select_layout, parent, false) );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The cell at selectedIndex becomes selectedView and any earlier selector is
            // deactivated. Every other cell is deactivated, which also clears recycled holders
            // that were activated for another position.
            LayoutViewHolder holder = (LayoutViewHolder) viewHolder;

            if (position == selectedIndex) {
                if (selectedView != null)
                    selectedView.setActivated(false);
                holder.selectorButton.setActivated(true);
                selectedView = holder.selectorButton;
            } else
                holder.selectorButton.setActivated(false);
            holder.layoutImage.setImageResource(layoutIcons[position]);

            // A new LayoutItemClick on each bind ties the listener to this holder and its current
            // position.
            holder.root.setOnClickListener( new LayoutItemClick(this, holder) );
        }

        @Override
        public int getItemCount() {
            return layoutIcons.length;
        }

        /**
         * Holds the cell root, which receives the click, the selector indicator and the icon
         * image.
         */
        public class LayoutViewHolder extends RecyclerView.ViewHolder {

            public final View root;
            public final View selectorButton;
            public final ImageView layoutImage;

            public LayoutViewHolder(View rootView) {
                super(rootView);
                root = rootView;
                selectorButton = rootView.findViewById(R.id.selector_button);
                layoutImage = rootView.findViewById(R.id.layout_img);
            }
        }
    }
}
