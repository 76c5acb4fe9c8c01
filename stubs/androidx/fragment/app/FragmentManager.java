// Stand-in for androidx.fragment:fragment (FragmentManager): keeps an activity's (or a fragment's)
// fragments, runs committed transactions on the main looper, and moves each fragment through its
// life-cycle calls as far as its host has gone.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity mHost;
    final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    int mCurState = Fragment.INITIALIZING;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; i >= 0; i--)
            if (tag != null && tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    /** Runs the committed transactions now instead of on the next turn of the main looper. */
    public boolean executePendingTransactions() {
        boolean ran = !mPending.isEmpty();
        while (!mPending.isEmpty()) mPending.remove(0).run();
        return ran;
    }

    void enqueue(FragmentTransaction transaction) {
        mPending.add(transaction);
        mHandler.post(mExecCommit);
    }

    void addFragment(Fragment f) {
        // The same fragment added twice is kept twice in this list, while the real class throws
        // IllegalStateException.
        mAdded.add(f);
        moveToState(f, mCurState);
    }

    void removeFragment(Fragment f) {
        if (mAdded.remove(f)) moveToState(f, Fragment.INITIALIZING);
    }

    /** Called by the host as it goes through its own life-cycle. */
    void dispatch(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mAdded)) if (mAdded.contains(f)) moveToState(f, state);
    }

    private void moveToState(Fragment f, int target) {
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = mHost;
                    f.mFragmentManager = this;
                    f.mParentFragment = mParent;
                    f.onAttach(mHost);
                    // Every creation call gets null saved state, and onSaveInstanceState is never
                    // called, unlike the real class.
                    f.onCreate(null);
                    break;
                case Fragment.CREATED:
                    // The container is looked up in the whole activity, even for child fragments,
                    // and a missing one leaves the view unattached, while the real class searches
                    // the parent fragment's view and throws IllegalArgumentException.
                    if (f.mContainerId != 0) f.mContainer = mHost.findViewById(f.mContainerId);
                    f.mView = f.onCreateView(f.onGetLayoutInflater(null), f.mContainer, null);
                    if (f.mView != null) {
                        if (f.mContainer != null) f.mContainer.addView(f.mView);
                        f.onViewCreated(f.mView, null);
                    }
                    f.onActivityCreated(null);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onStart();
                    break;
                case Fragment.STARTED:
                    f.onResume();
                    break;
            }
            f.mState++;
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.dispatch(f.mState);
        }
        while (f.mState > target) {
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.dispatch(f.mState - 1);
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.onStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onDestroyView();
                    if (f.mContainer != null && f.mView != null) f.mContainer.removeView(f.mView);
                    f.mView = null;
                    f.mContainer = null;
                    break;
                case Fragment.CREATED:
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
                    f.mFragmentManager = null;
                    f.mParentFragment = null;
                    break;
            }
            f.mState--;
        }
    }
}
