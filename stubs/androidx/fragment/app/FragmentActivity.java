// Stand-in for androidx.fragment:fragment (FragmentActivity): an activity that takes its
// FragmentManager's fragments through its own life-cycle.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Fragment state is neither saved nor restored here, unlike the real class, so fragments are not
 * re-created along with the activity.
 */
public class FragmentActivity extends Activity {
    final FragmentManager mFragments = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.dispatch(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatch(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatch(Fragment.INITIALIZING);
    }
}
