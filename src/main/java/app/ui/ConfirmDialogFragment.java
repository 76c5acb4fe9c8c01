/*
 * Shows a confirmation dialog built from string resource ids set through configure, with an
 * optional title icon, and reports a confirming tap to the host activity. onAttach takes the host
 * as the ConfirmListener. onCreateDialog builds the views and wires the two buttons. onStart
 * stores the created dialog in a field that both button handlers use to dismiss it. The three
 * resource ids and either deleteId or selectedIds go into the saved state and are read back in
 * onCreateDialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.vellarel.travelness_travel_diary.R;

import java.util.List;

/**
 * Confirmation dialog with a title, a message and a positive button.
 */
public class ConfirmDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Defaults to 0, which onSaveInstanceState treats as set. Only a negative deleteId lets selectedIds be saved.
     */
    public long deleteId;
    public long[] selectedIds = null;  // checked item ids from the list
    public ConfirmListener listener;              // notified when confirmed

    public List<Integer> pendingIds;
    public EditCategoryDialog deleteHelper;
    public boolean hasIcon = false;         // if true, uses iconRes to set the icon
    public int iconRes;                            // For the dialog title

    public Resources resources;

    /**
     * Set in onStart from getDialog(). Both button handlers dismiss through this field, so they
     * depend on onStart having run.
     */
    public Dialog dialog = null;
    /**
     * Touches outside the dialog do not close it. Clearing the two not-focusable flags lets the
     * dialog window take focus and use the soft keyboard.
     */
    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        if ((dialog != null) && (dialog.getWindow() != null)) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public int messageRes;                 // dialog message string resource
    public int titleRes;                   // dialog title
    public int posButtonRes;               // description of positive response
    public boolean keepOpen = false;
    /**
     * Content view inflated in onCreateDialog and kept after that method returns.
     */
    public View dialogView;

    /**
     * Interface Confirmation
     */
    public interface ConfirmListener {
        /**
         * Called with this fragment when the positive button is tapped, just before the dialog is
         * dismissed.
         */
        public void onFilterChanged(androidx.fragment.app.DialogFragment filter);
    }

    /**
     * Takes string resource ids. onSaveInstanceState saves all three and onCreateDialog restores them.
     */
    public void configure(int title, int message, int posButton) {
        this.titleRes=title;
        this.messageRes=message;
        this.posButtonRes=posButton;
    }

    /**
     * Sets the title icon. onCreateDialog shows it, tinted textBlack, only when hasIcon is true.
     * Neither value is written to the saved state bundle.
     */
    public void setIcon(int iconRes) {
        this.iconRes=iconRes;
        hasIcon=true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // For example, deleteId -1 with three selected ids saves a SELECTED_IDS array of length 3.
        // With deleteId 5, only deleteId is saved.
        if (deleteId > -1) outState.putLong("deleteId", deleteId);
        else if (selectedIds != null) {
            outState.putLongArray("SELECTED_IDS", selectedIds);
        }
        outState.putInt("msg", messageRes);
        outState.putInt("title", titleRes);
        outState.putInt("posButton", posButtonRes);
    }

    /**
     * Builds the dialog from the configured or restored ids: a message, a cancel button that only
     * dismisses, a positive button that notifies the listener and then dismisses, and a custom
     * title with an optional icon.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        // Kept in a field because the message text size below is read from it.
        this.resources = getActivity().getResources();
        if (savedInstanceState != null) {
            // Restoring follows the same precedence as onSaveInstanceState, so only one of the two ids is brought
            // back.
            if (savedInstanceState.containsKey("deleteId")) deleteId = savedInstanceState.getLong("deleteId");
            else if (savedInstanceState.containsKey("SELECTED_IDS")) {
                selectedIds = savedInstanceState.getLongArray("SELECTED_IDS");
            }
            // onSaveInstanceState always writes these three keys. getInt returns 0 only if the bundle came from
            // elsewhere.
            messageRes = savedInstanceState.getInt("msg");
            titleRes = savedInstanceState.getInt("title");
            posButtonRes = savedInstanceState.getInt("posButton");
        }
        LayoutInflater i = getActivity().getLayoutInflater();
        View view = i.inflate(R.layout.dialog_confirm, null);
        this.dialogView = view;
        TextView messageView = (TextView) view.findViewById(R.id.dialog_confirm_msg);
        // With selected ids, the message string is a format that takes the count; three ids fill
        // its argument with 3. Otherwise the plain string is used.
        if (selectedIds != null) messageView.setText(getString(messageRes, selectedIds.length));
        else messageView.setText(messageRes);
        // getDimension already returns pixels for this screen, which is why the unit passed is
        // COMPLEX_UNIT_PX.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_sp17));
        TextView btnCancel = (TextView) view.findViewById(R.id.dialog_button_negative);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView btnSave = (TextView) view.findViewById(R.id.dialog_button_positive);
        btnSave.setText(posButtonRes);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss, so it can still read this fragment's
                // deleteId, selectedIds and dialogView.
                listener.onFilterChanged(ConfirmDialogFragment.this);
                dialog.dismiss();
            }
        });
        builder.setView(view);
        ConstraintLayout constraintLayout = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
        TextView titleView= (TextView) constraintLayout.findViewById(R.id.dialog_title);
        titleView.setText(this.titleRes);
        if (this.hasIcon) {
            ImageView icon= (ImageView) constraintLayout.findViewById(R.id.dialog_title_icon);
            icon.setImageResource(iconRes);
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textBlack));
            icon.setVisibility(View.VISIBLE);
        }
        builder.setCustomTitle(constraintLayout);
        return builder.create();
    }

    /**
     * When retain instance is on, the dismiss message is cleared, so destroying the view does not
     * send a dismiss for the dialog.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ConfirmListener. If it does not, attaching fails with a
        // ClassCastException that names the context.
        try {
            listener = (ConfirmListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

}
