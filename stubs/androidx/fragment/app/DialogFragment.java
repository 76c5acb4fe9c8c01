// Stand-in for androidx.fragment:fragment (DialogFragment): a fragment that shows the dialog made by
// its onCreateDialog while it is started, and leaves its FragmentManager when that dialog goes.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    Dialog mDialog;
    boolean mCancelable = true;
    boolean mViewDestroyed;
    boolean mDismissed;

    public DialogFragment() {
    }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    /** Closes the dialog and removes this fragment from its FragmentManager. */
    public void dismiss() {
        if (mDismissed) return;
        mDismissed = true;
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        mViewDestroyed = true;
        if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) mDialog.setCancelable(cancelable);
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public boolean getShowsDialog() {
        return true;
    }

    public int getTheme() {
        return 0;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme());
    }

    /** The dialog is made here, before onCreateView, and its inflater is the one handed on. */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        mDialog = onCreateDialog(savedInstanceState);
        return (LayoutInflater) mDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) mDialog.setContentView(view);
        mDialog.setOwnerActivity(getActivity());
        mDialog.setCancelable(mCancelable);
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            mViewDestroyed = false;
            mDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) mDialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            mViewDestroyed = true;
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /** The dialog was closed by the user or by its own buttons: this fragment goes too. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) dismiss();
    }
}
