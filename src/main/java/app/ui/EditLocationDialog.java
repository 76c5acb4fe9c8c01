/*
 * Dialog fragment that lets the user rename a location held in a DiaryEntry or ask for it to be
 * deleted. The caller assigns locationData before the dialog is shown. Then onAttach binds the
 * host activity as the listener, onCreateDialog builds the views, onStart captures the Dialog and
 * onResume sets the save colour. Save writes the trimmed name into the entry, while delete only
 * sets deleteRequested. Both then call onFilterChanged with this fragment, so the host reads the
 * outcome from its public fields.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.model.DiaryEntry;
import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.R;

/**
 * Dialog for editing the name of a location
 */
public class EditLocationDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Set from requireContext() in onCreateDialog and used for colours in updateSaveButton.
     */
    public Context context;
    /**
     * Stays null until onStart runs, and all three buttons dismiss through it.
     */
    public Dialog dialog = null;
    /**
     * Edited in place on save; the dialog keeps no separate copy of the name.
     */
    public DiaryEntry locationData;
    public EditText nameEdit;
    public View dialogView;
    public DialogEditLocationListener listener;
    public TextView saveButton;
    /**
     * Last computed non-empty state of the trimmed name. It starts false, so an empty name on the
     * first check leaves the save button's layout colour untouched.
     */
    public boolean hasName = false;
    /**
     * Tells the listener which button fired: it is true after delete and reset to false on save.
     */
    public boolean deleteRequested = false;

    public interface DialogEditLocationListener {
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateDialog, so nameEdit and saveButton exist; this sets the colour for
        // the preset name.
        updateSaveButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        // prevent from being canceled
        dialog.setCanceledOnTouchOutside(false);
        // clear flags not_focusable + alt_focusable_im
        Window window = dialog.getWindow();
        if (window != null) {
            // Lets the name field take focus and bring up the soft keyboard inside the dialog
            // window.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Needs nameEdit, saveButton and context set by onCreateDialog. A whitespace-only name counts as no name
     * because it is trimmed. Without a name the hint colour follows night mode.
     */
    public final void updateSaveButton() {
        boolean hadName = hasName;
        String nameString = nameEdit.getText().toString().trim();
        hasName = !nameString.isEmpty();
        // The colour changes only on a transition, e.g. from "Paris" to "" or from "  " to "a";
        // further typing leaves it alone.
        if (hasName != hadName) {
            // update save button
            if (hasName)
                saveButton.setTextColor(AppSettings.resolveThemeColor(context, R.attr.themeColorAccent));
            else {
                if (AppSettings.nightMode)
                    saveButton.setTextColor(ContextCompat.getColor(context, R.color.textHintDialog));
                else
                    saveButton.setTextColor(ContextCompat.getColor(context, R.color.colorGris));
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; otherwise the cast fails and is
            // rethrown with a message naming the activity.
            listener = (DialogEditLocationListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement DialogEditLocationListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = requireContext();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // The buttons are views in this layout, not AlertDialog buttons, so they never dismiss on
        // their own and each one calls dialog.dismiss().
        dialogView = View.inflate(context, R.layout.dialog_edit_location, null);

        nameEdit = dialogView.findViewById(R.id.dialog_edit_name);
        // locationData must be assigned before onCreateDialog runs.
        nameEdit.setText(locationData.formatName(false));
        // update the save button when the name changes
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { updateSaveButton(); }
        });

        TextView buttonNegative = dialogView.findViewById(R.id.dialog_button_negative);
        buttonNegative.setText(R.string.cancel);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveButton = dialogView.findViewById(R.id.dialog_button_positive);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing while the trimmed name is empty. The name goes to exactly one
                // field: cityName if present, otherwise regionName, otherwise title.
                if (hasName) {
                    deleteRequested = false;
                    if (locationData.isCity) {
                        locationData.cityName = nameEdit.getText().toString().trim();
                    } else if (locationData.isRegion) {
                        locationData.regionName = nameEdit.getText().toString().trim();
                    } else {
                        locationData.title = nameEdit.getText().toString().trim();
                    }
                    // The listener runs before dismiss, with locationData already updated and
                    // deleteRequested false.
                    listener.onFilterChanged(EditLocationDialog.this);
                    dialog.dismiss();
                }
            }
        });

        // add "delete" button if the location is not bare
        if (!locationData.isCountry) {
            // Country entries get no delete button. Delete ignores hasName, so it works even with
            // an empty name field.
            TextView deleteButton = dialogView.findViewById(R.id.dialog_button_neutral);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setText(R.string.delete);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRequested = true;
                    listener.onFilterChanged(EditLocationDialog.this);
                    dialog.dismiss();
                }
            });
        }

        builder.setView(dialogView);

        // custom title
        final ConstraintLayout customTitle = (ConstraintLayout) View.inflate(getContext(),
                R.layout.dialog_title, null);
        TextView titleView = customTitle.findViewById(R.id.dialog_title);
        titleView.setText(R.string.edit_location);
        builder.setCustomTitle(customTitle);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps it from being sent when the
        // view is torn down.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
