// Stand-in for androidx.fragment:fragment (Fragment): a piece of an activity's screen whose
// life-cycle calls are made by the FragmentManager that holds it.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;
    int mContainerId;
    String mTag;
    ViewGroup mContainer;
    View mView;

    public Fragment() {
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The inflater that onCreateView gets. */
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return mHost.getLayoutInflater();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public final String getTag() {
        return mTag;
    }

    public View getView() {
        return mView;
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    /** Holds the fragments nested in this one; they follow this fragment's life-cycle. */
    public final FragmentManager getChildFragmentManager() {
        // Made even before the fragment is attached, with a null host, while the real class throws
        // IllegalStateException in that case.
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mHost, this);
            mChildFragmentManager.dispatch(mState);
        }
        return mChildFragmentManager;
    }

    public final boolean isAdded() {
        return mHost != null;
    }

    public final boolean isVisible() {
        return isAdded() && mView != null && mView.getWindowToken() != null && mView.getVisibility() == View.VISIBLE;
    }

    /** No fragment here is kept across an activity's re-creation. */
    public final boolean getRetainInstance() {
        return false;
    }
}
