// Stand-in for androidx.appcompat:appcompat (AppCompatDelegate): keeps the app's night mode and
// sets the night bits of the uiMode in the resources of the live and later AppCompatActivities.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    private static int sDefaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;
    static final ArrayList<Activity> sActiveActivities = new ArrayList<>();

    /** Modes other than YES and NO take the system's night setting. */
    public static void setDefaultNightMode(int mode) {
        if (sDefaultNightMode == mode) return;
        sDefaultNightMode = mode;
        for (Activity activity : sActiveActivities) applyDayNight(activity);
    }

    static void applyDayNight(Activity activity) {
        int night = sDefaultNightMode == MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES
                : sDefaultNightMode == MODE_NIGHT_NO ? Configuration.UI_MODE_NIGHT_NO
                : Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == night) return;
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
