/*
 * Opens an options dialog for text alignment. It lists the activity's textAlignLabels under option
 * key 28, with the current alignment preselected.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;
import com.vellarel.travelness_travel_diary.R;

public class TextAlignDialogClick implements View.OnClickListener{

        public final ActivityTextStyle activity;

        public TextAlignDialogClick(ActivityTextStyle act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {

            // If show throws IllegalStateException, the exception is caught and the tap opens
            // nothing.
            try {
                OptionsDialogFragment optionsDialog = new OptionsDialogFragment();
                optionsDialog.titleResId = R.string.text_align;
                optionsDialog.labels = activity.textAlignLabels;
                optionsDialog.optionKey = 28;
                int current;
                // Linear search for textAlignValue in textAlignCodes; codes {3, 5, 17} with value
                // 5 give 1. If nothing matches, current ends equal to the array length, one past
                // the last label.
                for (current = 0; current < activity.textAlignCodes.length; current++)
                    if (activity.textAlignValue == activity.textAlignCodes[current])
                        break;
                optionsDialog.optionValue = current;
                optionsDialog.setCancelable(true);
                optionsDialog.show(activity.getSupportFragmentManager(), "DialogOptions");
            } catch (IllegalStateException iex) {}
        }
}
