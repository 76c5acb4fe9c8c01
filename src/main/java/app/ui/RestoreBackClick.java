/*
 * Click handler that passes a tap on the restore screen's back control to the activity's
 * onBackPressed, so it acts like the system back key.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityBackupAndRestore;

public class RestoreBackClick implements View.OnClickListener{

        public final ActivityBackupAndRestore activity;

        public RestoreBackClick(ActivityBackupAndRestore act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {
            activity.onBackPressed();
        }
}
