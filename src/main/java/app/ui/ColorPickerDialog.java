/*
 * Shows a grid of color swatches in a dialog and reports the chosen index to the host through
 * ColorPickerListener. The folderColors and notesBgColor flags choose which ColorPalette array
 * supplies the swatches; with neither set, the default palette is used. Tapping a swatch changes
 * selectedColorId and redraws the grid. Save calls onFilterChanged with this fragment, so the host
 * reads selectedColorId from it. The two flags and the selection are saved in the instance state
 * and restored in onCreateDialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;

import com.vellarel.travelness_travel_diary.R;

import app.util.AppSettings;
import app.util.ColorPalette;

public class ColorPickerDialog extends androidx.fragment.app.DialogFragment {
    public Dialog dialog = null;

    @Override
    public void onStart() {
        super.onStart();
        // Caches the dialog here, because both button listeners dismiss through this field.
        dialog = getDialog();
        if ((dialog != null) && (dialog.getWindow() != null)) {
            // Keeps the picker open on outside taps; clearing the two focus flags lets the dialog
            // window take focus and keyboard input.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public boolean folderColors = false;
    public boolean notesBgColor = false;
    public int selectedColorId;
    /**
     * These colors are resolved in onCreateDialog and then used by getView to draw the swatch
     * borders.
     */
    public int accentColor;                            // selected accent color
    public int textColor;                              // unselected border color

    public Context activityContext;
    /**
     * Holds the tagged swatch view whose tag is compared on each click; it is also updated
     * whenever getView draws the selected position.
     */
    public View selectedView = null;                   // selected item in the color GridView
    public ColorPickerListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ColorPickerListener; any other context makes attach
            // fail with ClassCastException.
            listener = (ColorPickerListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values let onCreateDialog rebuild the same palette mode and highlight after the
        // fragment is recreated.
        outState.putBoolean("isFolderColors", folderColors);
        // These flags, together with selectedColorId, let a recreated fragment rebuild the same
        // palette and highlight.
        outState.putBoolean("isNotesBgColor", notesBgColor);
        outState.putInt("selectedColorId", selectedColorId);
    }

    public interface ColorPickerListener {
        public void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

    public GridView colorGrid;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activityContext = requireContext();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activityContext);

        if (savedInstanceState != null) {
            // Restored values replace any set by the caller, so they must be read before the
            // adapter below is built with selectedColorId.
            selectedColorId = savedInstanceState.getInt("selectedColorId", 0);
            folderColors = savedInstanceState.getBoolean("isFolderColors", false);
            notesBgColor = savedInstanceState.getBoolean("isNotesBgColor", false);
        }

        accentColor = AppSettings.resolveThemeColor(activityContext, R.attr.themeColorAccent);
        // The unselected border color depends on the mode: note backgrounds use a dark or light
        // gray for night or day, and the other palettes use the hint color.
        if (notesBgColor) {
            if (AppSettings.nightMode) textColor= ContextCompat.getColor(activityContext, R.color.textDarkGray);
            else textColor= ContextCompat.getColor(activityContext, R.color.colorGris);
        }
        else {
            textColor= ContextCompat.getColor(activityContext, R.color.textHint);
        }

        View v = View.inflate(activityContext, R.layout.dialog_edit_cat, null);
        // Reuses the category-edit layout, hiding its container and icon so only the color grid
        // and buttons remain.
        v.findViewById(R.id.dialog_edit_cat_container).setVisibility(View.GONE);

        // hide the default icon image
        v.findViewById(R.id.dialog_edit_cat_icon).setVisibility(View.GONE);

        // pick a color
        colorGrid = (GridView) v.findViewById(R.id.dialog_edit_cat_color_picker);
        final ColorAdapter adapter = new ColorAdapter(selectedColorId);
        colorGrid.setAdapter(adapter);
        colorGrid.setVisibility(View.VISIBLE);
        colorGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FrameLayout clickableFrame = (FrameLayout) view;
                View colorBox = clickableFrame.getChildAt(0);
                // if selection has changed, get selected colorId
                // and update the adapter and color Grid
                if (selectedView == null || (!colorBox.getTag().equals(selectedView.getTag()))) {
                    // The position becomes both the highlight index and the stored color id;
                    // invalidateViews then reruns getView so the old and new swatches repaint
                    // their borders.
                    adapter.selectedPosition = (int) colorBox.getTag();
                    selectedColorId = adapter.selectedPosition;
                    selectedView = colorBox;
                    colorGrid.invalidateViews();
                }
            };
        });

        // cancel button
        TextView btnCancel = (TextView) v.findViewById(R.id.dialog_button_negative);
        btnCancel.setText(android.R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // save button
        TextView btnSave = (TextView) v.findViewById(R.id.dialog_button_positive);
        btnSave.setText(R.string.save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies the host before dismissing, while the fragment's fields still hold the
                // choice.
                listener.onFilterChanged(ColorPickerDialog.this);
                dialog.dismiss();
            }
        });

        builder.setView(v);

        ConstraintLayout constraintLayout = (ConstraintLayout) View.inflate(activityContext, R.layout.dialog_title, null);
        TextView titleView = (TextView) constraintLayout.findViewById(R.id.dialog_title);
        titleView.setText(R.string.pick_color);

        builder.setCustomTitle(constraintLayout);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained fragment, clearing the dismiss message keeps the view teardown from
        // sending a dismiss for the dialog.
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Adapter for the color selector Grid
     */
    public class ColorAdapter extends BaseAdapter {
        /**
         * Grid position to draw highlighted; it starts from selectedColorId and is changed by the
         * click listener.
         */
        public int selectedPosition;

        public ColorAdapter(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            // Both special modes use the primaryColors length, and the default mode uses the
            // colorHexes size.
            return (folderColors || notesBgColor) ? ColorPalette.primaryColors.length : ColorPalette.colorHexes.size();
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are needed; colors are looked up by position directly in
            // getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout colorView;
            if (convertView == null) {
                // Recycled frames are reused as they are; only the tag, color, stroke, elevation
                // and day/night marker are reset below.
                colorView = (FrameLayout) View.inflate(activityContext, R.layout.btn_colorpicker, null);
            } else {
                colorView = (FrameLayout) convertView;
            }
            final TextView viewToSet = (TextView) colorView.getChildAt(0);
            // Storing the position as the tag is what the click listener compares and casts back
            // to an int.
            viewToSet.setTag(position);

            // get color
            GradientDrawable drawable = (GradientDrawable) ((GradientDrawable) viewToSet.getBackground().getCurrent()).mutate();

            if (folderColors) {
                // In night mode the same index reads darkColors instead of backgroundColors; for
                // example, position 2 takes darkColors[2].
                int colorIndex = (position > ColorPalette.backgroundColors.length) ? 0 : position;
                final String colorHex = ColorPalette.backgroundColors[colorIndex];
                drawable.setColor(Color.parseColor(AppSettings.nightMode ? ColorPalette.darkColors[colorIndex] : colorHex));
            } else if (notesBgColor) {
                final String colorHex = ColorPalette.primaryColors[position];
                // Note backgrounds take primaryColors by day and tagColors at night, at the same
                // position.
                drawable.setColor(Color.parseColor(AppSettings.nightMode ? ColorPalette.tagColors[position] : colorHex));
            } else {
                drawable.setColor(ColorPalette.getHexColor(position));
            }

            // if position is selected, add a highlight
            if (position == selectedPosition) {
                // Selected swatch: a thicker spacing4 stroke in the accent color and a raised
                // spacing3 elevation. Others get a spacing2 stroke in textColor with no elevation.
                drawable.setStroke(AppSettings.spacing4, accentColor);     // Selected border - Accent color
                ViewCompat.setElevation((View) viewToSet, (float) AppSettings.spacing3);
                selectedView = viewToSet;
            } else {
                drawable.setStroke(AppSettings.spacing2, textColor);        // unselected border
                ViewCompat.setElevation((View) viewToSet, (float)0);
            }
            viewToSet.setBackground(drawable);

            // In the default palette, positions at or past defaultColorIndex hide the day/night
            // marker; both special modes always show it.
            if (!folderColors && !notesBgColor && position >= ColorPalette.defaultColorIndex) {
                colorView.findViewById(R.id.daynight).setVisibility(View.GONE);
            } else {
                colorView.findViewById(R.id.daynight).setVisibility(View.VISIBLE);
            }

            return colorView;
        }

    }
}
