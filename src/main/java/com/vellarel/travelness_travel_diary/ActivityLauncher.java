/*
 * Shows a launch layout while a background task prepares settings. It then routes to the note
 * editor when opened with the widget's add-note extra, or to the albums screen otherwise, and
 * finishes itself. The task holds the activity only weakly and checks isFinishing on both threads,
 * so a closed launcher is neither initialized nor used to start the next screen.
 */
package com.vellarel.travelness_travel_diary;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.util.AppSettings;

import java.lang.ref.WeakReference;

public class ActivityLauncher
        extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);

        LaunchTask launcher = new LaunchTask(this);
        launcher.execute();
    }

    public static class LaunchTask
            extends AsyncTask<Void, Void, Void> {

        public boolean launched = false;

        /**
         * Weak so the pending task does not keep a destroyed activity in memory; get returns null
         * once the activity is collected.
         */
        public final WeakReference<ActivityLauncher> launcherRef;

        public LaunchTask(ActivityLauncher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public Void doInBackground(Void... voidz) {
            ActivityLauncher launcher = launcherRef.get();

            if (launcher != null && !launcher.isFinishing()) {
                // A null installation date triggers first-time initialization, and launched
                // records this so that onPostExecute applies the colour scheme only in that case.
                if (AppSettings.installationDate == null) {
                    launched = true;
                    AppSettings.initialize(launcher);
                }

                if (AppSettings.verifyPremium) {
                    ActivityPremium.checkPremium(launcher);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);

            ActivityLauncher launcher = launcherRef.get();

            // onPostExecute runs on the main thread, so the next activity is started here rather
            // than in doInBackground.
            if (launcher != null && !launcher.isFinishing()) {
                if (launched) {
                    AppCompatDelegate.setDefaultNightMode(AppSettings.colorScheme);
                    AppSettings.updateDarkMode(launcher);
                }

                Intent launchIntent = new Intent();
                Intent receivedIntent = launcher.getIntent();

                if (receivedIntent != null) {
                    // Only the presence of the extra is checked; its value is not read, and the
                    // editor always receives true.
                    if (receivedIntent.hasExtra("WidgetAddNote")) {
                        launchIntent.setClass(launcher, ActivityEditNote.class);
                        launchIntent.putExtra("WidgetAddNote", true);
                    } else {
                        launchIntent.setClass(launcher, ActivityMainAlbums.class);
                    }
                } else {
                    launchIntent.setClass(launcher, ActivityMainAlbums.class);
                }

                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                launcher.startActivity(launchIntent);
                launcher.finish();
            }
        }
    }
}
