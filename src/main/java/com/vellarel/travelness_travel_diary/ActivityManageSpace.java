/*
 * Lets the user pick which kinds of stored data to delete from a list of checkboxes built from the
 * delete_labels string array, then confirms and runs the deletion. onCreate inflates one row per
 * label. Each checkbox gets a generated view id, kept in checkBoxIds, and its label index as its
 * tag. collectCheckedOptions turns the current check states back into label indices in
 * checkedOptions, and updateDeleteButton reruns it after every click to grey out or enable the
 * delete button. The delete button opens a ConfirmDialogFragment holding the chosen indices;
 * onFilterChanged then calls DateAndTextUtils.resetAppData with them and closes the screen after a
 * short delay.
 */
package com.vellarel.travelness_travel_diary;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.ui.ConfirmDialogFragment;
import app.util.DateAndTextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityManageSpace extends AppCompatActivity implements ConfirmDialogFragment.ConfirmListener {
    /**
     * Mirrors whether checkedOptions was non-empty at the last updateDeleteButton call; the delete
     * click handler does nothing while it is false.
     */
    public boolean hasSelection=true;
    /**
     * checkedOptions holds 0-based positions in delete_labels of the checked boxes, in row order;
     * checkBoxIds holds the generated view ids of all boxes in the same row order, so the boxes
     * can be found again.
     */
    public ArrayList<Integer> checkedOptions, checkBoxIds;
    public TextView deleteButton;

    /**
     * Static so the anonymous listeners can pass the activity in. The list is rebuilt before the
     * flag and colour are set; for example, unticking the last checked box leaves the list empty,
     * so the button turns grey and its clicks are ignored.
     */
    public static void updateDeleteButton(ActivityManageSpace activity) {
        activity.collectCheckedOptions();
        if (activity.checkedOptions.isEmpty()) {
            activity.hasSelection = false;
            activity.deleteButton.setTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.colorGris));
        } else {
            activity.hasSelection = true;
            activity.deleteButton.setTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.themeColorAccent));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_manage_space);
        setTitle(R.string.app_name);
        LinearLayout container = (LinearLayout) findViewById(R.id.manage_space_container);
        String[] options = getResources().getStringArray(R.array.delete_labels);
        int option, optionsCount = options.length;
        checkBoxIds = new ArrayList<>(optionsCount);
        checkedOptions = new ArrayList<>(optionsCount);
        if (bundle != null) {
            // The restored indices only decide each box's initial state below;
            // collectCheckedOptions rebuilds the list from the boxes afterwards.
            checkedOptions = bundle.getIntegerArrayList("checkedOptions");
        }
        for (option = 0; option < optionsCount; option++) {
            LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.cell_checkbox, null);
            ((TextView) row.findViewById(R.id.checkboxcell_label)).setText(options[option]);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkboxcell_checkbox);
            // A fresh start, with no saved state, checks every box.
            checkBox.setChecked(bundle == null || checkedOptions.contains(option));
            // Every row comes from the same layout and would share one checkbox id, so each box
            // gets a new id to make findViewById in collectCheckedOptions find exactly that box.
            checkBox.setId(DateAndTextUtils.newViewId());
            checkBoxIds.add(checkBox.getId());
            // The tag carries the label index, which is what collectCheckedOptions records instead
            // of the view id.
            checkBox.setTag(option);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDeleteButton(ActivityManageSpace.this);
                }
            });
            container.addView(row);
        }
        collectCheckedOptions();
        TextView button = (TextView) findViewById(R.id.dialog_button_negative);
        button.setText(R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton = (TextView) findViewById(R.id.dialog_button_positive);
        deleteButton.setText(R.string.delete);
        // Must come after deleteButton is assigned, since it recolours that view.
        updateDeleteButton(this);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityManageSpace.this.hasSelection) {
                    // checkedOptions is in row order, so its first element equals 0 only when the
                    // first label is checked. hasSelection guarantees the list is not empty here.
                    boolean diaryEntriesSelected = ActivityManageSpace.this.checkedOptions.get(0).equals(0);
                    // Message choice: first option unchecked gives dialog_delete_all_files; only
                    // the first option checked gives dialog_delete_just_db; the first plus any
                    // other, e.g. [0, 2], keeps dialog_delete_all.
                    int messageRes = R.string.dialog_delete_all;
                    if (!diaryEntriesSelected) {
                        messageRes = R.string.dialog_delete_all_files;
                    } else if (ActivityManageSpace.this.checkedOptions.size() == 1) {
                        messageRes = R.string.dialog_delete_just_db;
                    }
                    try {
                        ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                        confirmDialog.configure(R.string.dialog_confirm_delete, messageRes, R.string.delete);
                        confirmDialog.setIcon(R.drawable.ic_delete);
                        // The dialog receives the checkedOptions list object itself, which
                        // collectCheckedOptions clears and refills in place.
                        confirmDialog.pendingIds = ActivityManageSpace.this.checkedOptions;
                        confirmDialog.setCancelable(true);
                        // If show throws IllegalStateException, it is swallowed, no dialog appears
                        // and nothing is deleted.
                        confirmDialog.show(ActivityManageSpace.this.getSupportFragmentManager(), "DialogConfirm");
                    } catch (IllegalStateException e2) {
                    }
                }
            }
        });
    }

    /**
     * Clears and refills the same list object. Because it walks checkBoxIds in row order, the
     * result is ascending by label index, e.g. boxes 0 and 2 ticked give [0, 2].
     */
    public final void collectCheckedOptions() {
        checkedOptions.clear();
        Iterator<Integer> it = checkBoxIds.iterator();
        while (it.hasNext()) {
            CheckBox checkbox = (CheckBox) findViewById(it.next().intValue());
            if (checkbox.isChecked()) {
                checkedOptions.add((Integer) checkbox.getTag());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the indices are saved; onCreate uses them to re-tick the boxes.
        outState.putIntegerArrayList("checkedOptions", checkedOptions);
    }

    @Override
    public void onFilterChanged(DialogFragment dialog) {
        // An exact class comparison, so a subclass of ConfirmDialogFragment would not pass.
        if (ConfirmDialogFragment.class.equals(dialog.getClass())) {
            ConfirmDialogFragment confirmDialog = (ConfirmDialogFragment) dialog;
            // Only a dialog whose positive button is delete, as configured in the delete click
            // handler, triggers the reset.
            if (confirmDialog.posButtonRes == R.string.delete) {
                // The boolean result of resetAppData picks the success or failure message.
                Toast.makeText(this, DateAndTextUtils.resetAppData(this, confirmDialog.pendingIds) ? R.string.config_msg_deleted_ok : R.string.config_msg_deleted_ko, 0).show();
                // The screen closes 1500 ms later, so the toast is shown while this activity is
                // still open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManageSpace.this.finish();
                    }
                }, 1500);
            }
        }
    }
}
