/*
 * Toggles the old-backup-system option from a checkbox tap and shows or hides the backup path view
 * to match. The new value is written through AppSettings.saveBooleanSetting, then read back from
 * AppSettings.useOldBackupSystem, which drives both the checkbox and the path view.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityBackupAndRestore;

import app.util.AppSettings;

public class BackupToggleClick implements View.OnClickListener{

        public final android.widget.CheckBox checkBox;
        public final ActivityBackupAndRestore activity;

        public BackupToggleClick(ActivityBackupAndRestore act, android.widget.CheckBox cbox) {
            activity = act;
            checkBox = cbox;
        }

        @Override
        public void onClick(View view) {
            // Saves the inverted option under key 45. The checkbox is then set from
            // AppSettings.useOldBackupSystem, so it shows whatever value the save left there.
            AppSettings.saveBooleanSetting(activity.activity, 45, !AppSettings.useOldBackupSystem);
            checkBox.setChecked(AppSettings.useOldBackupSystem);
            if (AppSettings.useOldBackupSystem) {
                // While pathLoaded is false a LoadPathTask is started with the path view; after
                // that the view is only made visible again.
                if (!activity.pathLoaded)
                    new ActivityBackupAndRestore.LoadPathTask(activity.activity, activity.backupPathView).execute();
                else
                    activity.backupPathView.setVisibility(View.VISIBLE);
            } else
                activity.backupPathView.setVisibility(View.GONE);
        }
}
