/*
 * Opens the color picker dialog on the text-style screen, with the activity's current colorId
 * preselected.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;

public class ColorPickerClick implements View.OnClickListener {

        public final ActivityTextStyle activity;

        public ColorPickerClick(ActivityTextStyle act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {

            // If show throws IllegalStateException, for example after the activity's state is
            // saved, the exception is caught and the tap opens nothing.
            try {
                ColorPickerDialog fragment = new ColorPickerDialog();
                fragment.setCancelable(true);
                fragment.selectedColorId = activity.colorId;
                fragment.show(activity.getSupportFragmentManager(), "DialogColorPicker");
            } catch (IllegalStateException iex) {}
        }
    }
