/*
 * Base activity that applies the saved app settings on creation and recreates itself when they
 * change. onCreate initializes AppSettings, measures the screen, and applies the stored theme,
 * night-mode scheme and language. It records the theme, dark mode and language it used. onResume
 * re-reads the settings and calls recreate when any of those three differ from the recorded
 * values.
 */
package app.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import app.util.AppSettings;

import java.util.Locale;

public class MediaActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * True after onCreate, and false once onResume has found changed settings and is about to
     * recreate.
     */
    public boolean freshlyCreated = true;
    public boolean isPortrait = true;
    /**
     * updateScreenMetrics sets all three fields. minDimension is the smaller screen side minus ten
     * spacing10 steps.
     */
    public int screenWidth, screenHeight, minDimension;

    public int savedThemeRes;
    public boolean savedDarkMode;
    public String savedLanguage;


    /** Device configuration */
    public void updateScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        minDimension = Math.min(screenWidth, screenHeight);
        // Example: a 1080 x 2280 screen with spacing10 of 30 gives 1080 - 300 = 780.
        minDimension -= AppSettings.spacing10 * 10;

        // A square screen counts as landscape, because only a strictly taller height gives
        // portrait.
        if(screenHeight > screenWidth) isPortrait = true;
        else isPortrait = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSettings.initialize(this);

        updateScreenMetrics();

        // onResume compares this value and the other saved settings against the current ones to
        // decide whether to recreate.
        savedThemeRes = AppSettings.currentTheme;

        setTheme(savedThemeRes);

        try {
            // On Android Q with scheme 0, -1 (AppCompatDelegate's follow-system mode) is used.
            // Otherwise the stored scheme is passed straight through. An IllegalStateException
            // from this call is ignored.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && AppSettings.colorScheme == 0)
                androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(-1);
            else androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(AppSettings.colorScheme);
        } catch (IllegalStateException ignored) {}

        savedDarkMode = AppSettings.nightMode;
        savedLanguage = AppSettings.languageCode;
        String language = savedLanguage;
        AppSettings.setLanguage(this, language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Resources res = getResources();
            Configuration configuration = new Configuration(res.getConfiguration());

            // Taking the layout direction from Locale.US makes layouts left-to-right even when the
            // chosen language is written right-to-left.
            configuration.setLayoutDirection(Locale.US);
            res.updateConfiguration(configuration, res.getDisplayMetrics());

        }

        freshlyCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppSettings.initialize(this);

        try {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && AppSettings.colorScheme == 0)
                androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(-1);
            else androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(AppSettings.colorScheme);
        } catch (IllegalStateException ignored) {}

        AppSettings.updateDarkMode(this);

        // A change to night mode, theme or language since onCreate triggers recreate, which runs
        // onCreate again and saves the new values.
        if(savedDarkMode != AppSettings.nightMode
                || savedThemeRes != AppSettings.currentTheme
                || !savedLanguage.equals(AppSettings.languageCode)) {
            freshlyCreated = false;
            // Below Lollipop, recreate is posted to run 50 ms later instead of being called inside
            // onResume.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recreate();
                    }
                }, 50);
            } else {
                recreate();
            }
        }
    }

    public void onTimeTick(long namesLoaded, int inTransition) {

    }


}
