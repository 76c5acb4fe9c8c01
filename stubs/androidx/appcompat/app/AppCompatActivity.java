// Stand-in for androidx.appcompat:appcompat (AppCompatActivity): a FragmentActivity that uses the
// night mode set with AppCompatDelegate.setDefaultNightMode.
package androidx.appcompat.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.sActiveActivities.add(this);
        AppCompatDelegate.applyDayNight(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppCompatDelegate.sActiveActivities.remove(this);
    }
}
