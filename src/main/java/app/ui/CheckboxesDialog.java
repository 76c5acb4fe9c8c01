/*
 * Shows one checkbox per entry in labels inside a titled dialog. On confirm, it hands itself back
 * to the host's OnCheckboxesConfirmedListener so the host can read checkedOptions, the indexes of
 * the ticked boxes. The caller sets labels and titleResId before showing, and onCreateDialog
 * restores those and checkedOptions from saved state. Each box tap keeps hasSelection and the
 * confirm button's color in step with whether any box is ticked. With no labels, the dialog is
 * created empty and dismissed in onStart.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.util.AppSettings;
import app.util.DateAndTextUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckboxesDialog extends androidx.fragment.app.DialogFragment {

    public OnCheckboxesConfirmedListener listener;
    public String[] labels;
    public LinearLayout container;
    /**
     * View ids generated per checkbox, in label order. updateCheckedOptions walks them to rebuild
     * checkedOptions.
     */
    public List<Integer> checkBoxIds;
    /**
     * Indexes of the ticked labels, in label order after each rebuild. A caller may preset it, and
     * it is saved across recreation.
     */
    public ArrayList<Integer> checkedOptions;
    public int titleResId;
    public TextView positiveButton;
    public Dialog dialog = null;
    /**
     * False only while no box is ticked. The positive button ignores taps then.
     */
    public boolean hasSelection = true;
    /**
     * Set when onCreateDialog found no labels, so onStart dismisses the empty dialog.
     */
    public boolean noOptions = false;


    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        // For an empty dialog, the window flags are never touched.
        if(noOptions) getDialog().dismiss();
        // Clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM
        else dialog.getWindow().clearFlags(131080);
    }


    /**
     * Rebuilds checkedOptions from the current box states, taking each index from the box's tag.
     * It must run after the rows are added to container. Example: boxes 0 and 2 ticked give [0,
     * 2].
     */
    private void updateCheckedOptions(){
        checkedOptions.clear();
        for(int id : checkBoxIds){
            CheckBox checkBox = container.findViewById(id);
            if(checkBox.isChecked()) checkedOptions.add((Integer)checkBox.getTag());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            listener = (OnCheckboxesConfirmedListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement DialogCheckboxesListener");
        }
    }

    /** The system calls this to get the dialog's layout, when it's first creating the Dialog. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(com.vellarel.travelness_travel_diary.R.layout.dialog_checkboxes, null);

        container = view.findViewById(com.vellarel.travelness_travel_diary.R.id.container);

        // State is restored only when "labels" was saved. Restoring replaces any labels, title and
        // checked indexes the caller had set.
        if(savedInstanceState != null && savedInstanceState.containsKey("labels")){
            labels = savedInstanceState.getStringArray("labels");
            titleResId = savedInstanceState.getInt("title");
            checkedOptions = savedInstanceState.getIntegerArrayList("checkedOptions");
        }

        if(labels != null) {
            int numLabels =  labels.length;
            checkBoxIds = new ArrayList<>(numLabels);
            // Created empty only when neither the caller nor saved state supplied a list.
            if (checkedOptions == null) checkedOptions = new ArrayList<>(numLabels);
            for (int i = 0; i < numLabels; i++) {
                LinearLayout item = (LinearLayout) inflater.inflate(com.vellarel.travelness_travel_diary.R.layout.cell_checkbox,null);
                ((TextView)item.findViewById(com.vellarel.travelness_travel_diary.R.id.checkboxcell_label)).setText(labels[i]);
                CheckBox checkBox = item.findViewById(com.vellarel.travelness_travel_diary.R.id.checkboxcell_checkbox);
                // On a fresh start an empty checkedOptions means every box starts checked;
                // otherwise only the listed indexes do. Example: 3 labels with checkedOptions [2]
                // checks only the third box.
                checkBox.setChecked(checkedOptions.isEmpty() && savedInstanceState == null || checkedOptions.contains(i));
                // Generated ids keep the boxes from sharing the layout id, so
                // container.findViewById can tell them apart. The tag carries the label index that
                // ends up in checkedOptions.
                checkBox.setId(DateAndTextUtils.newViewId());
                checkBoxIds.add(checkBox.getId());
                checkBox.setTag(i);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap rebuilds the whole list. The positive button then shows the
                        // hint or gray color (depending on night mode) when nothing is ticked, and
                        // the theme accent otherwise.
                        updateCheckedOptions();
                        if(checkedOptions.isEmpty()){
                            hasSelection = false;
                            if(AppSettings.nightMode) {
                                positiveButton.setTextColor(ContextCompat.getColor(getContext(), com.vellarel.travelness_travel_diary.R.color.textHintDialog));
                            } else {
                                positiveButton.setTextColor(ContextCompat.getColor(getContext(), com.vellarel.travelness_travel_diary.R.color.colorGris));
                            }
                        } else {
                            hasSelection = true;
                            positiveButton.setTextColor(AppSettings.resolveThemeColor(getContext(), com.vellarel.travelness_travel_diary.R.attr.themeColorAccent));
                        }
                    }
                });
                container.addView(item);
            }

            // Syncs checkedOptions with the boxes as drawn, so a fresh start with no preset
            // reports every index. Example: 3 labels and no preset give [0, 1, 2], and
            // hasSelection is true.
            updateCheckedOptions();
            hasSelection = !checkedOptions.isEmpty();

            TextView negativeButton = view.findViewById(com.vellarel.travelness_travel_diary.R.id.dialog_button_negative);
            negativeButton.setText(com.vellarel.travelness_travel_diary.R.string.cancel);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            positiveButton = view.findViewById(com.vellarel.travelness_travel_diary.R.id.dialog_button_positive);
            positiveButton.setText(com.vellarel.travelness_travel_diary.R.string.delete);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports only when at least one box is ticked. The host reads checkedOptions
                    // from this instance.
                    if (hasSelection) {
                        listener.onFilterChanged(CheckboxesDialog.this);
                        dialog.dismiss();
                    }
                }
            });

            // Build the dialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setView(view);

            ConstraintLayout view1 = (ConstraintLayout) View.inflate(getContext(), com.vellarel.travelness_travel_diary.R.layout.dialog_title,null);
            TextView label = view1.findViewById(com.vellarel.travelness_travel_diary.R.id.dialog_title);
            label.setText(titleResId);
            builder.setCustomTitle(view1);


            return builder.create();

        } else {
            // An empty dialog is still returned, since onCreateDialog must return one. noOptions
            // then makes onStart dismiss it.
            noOptions = true;
            // Build the dialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            return builder.create();
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // These keys must match the ones read in onCreateDialog. Restoring depends on the "labels" key being
        // present.
        state.putIntegerArrayList("checkedOptions", checkedOptions);
        state.putStringArray("labels", labels);
        state.putInt("title", titleResId);



    }

    /**
     * Implemented by the host activity and checked in onAttach.
     */
    public interface OnCheckboxesConfirmedListener {
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

}
