/*
 * Click handler on the edit-note screen that starts ActivitySelectLocation for a result.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class OpenLocationPickerClick implements View.OnClickListener{

        public final ActivityEditNote activity;

        public OpenLocationPickerClick(ActivityEditNote act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity.activity, ActivitySelectLocation.class);
            // The edit-note activity's onActivityResult must match request code 7 to handle the
            // result of this launch.
            activity.startActivityForResult(intent, 7);
        }
}
