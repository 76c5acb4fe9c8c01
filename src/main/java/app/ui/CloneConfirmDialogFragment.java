/*
 * Shows a confirmation dialog before cloning, built from the shared confirm layout with a custom
 * title. The hosting context must implement ConfirmDialogListener: onAttach casts it, and the
 * cancel and continue buttons report to onCancel and onFilterChanged before dismissing. onStart
 * stores the dialog in the field those buttons dismiss through and makes its window focusable. An
 * optional see-more button opens ActivityUriPermits, but only when checkApiLevel was called before
 * the dialog is built.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellarel.travelness_travel_diary.ActivityUriPermits;
import com.vellarel.travelness_travel_diary.R;

public class CloneConfirmDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Set in onStart. The button handlers dismiss through this field, so they depend on onStart
     * having run before any tap.
     */
    public Dialog dialog = null;
    public ConfirmDialogListener listener;
    /**
     * Stays false unless checkApiLevel runs before onCreateDialog, and while false the neutral
     * button is never wired.
     */
    public boolean apiAtLeast19 = false;

    @Override
    public void onStart() {
        super.onStart();

        dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Touches outside the dialog no longer dismiss it, so a choice has to come through its
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            // Clearing both flags lets the dialog window take focus and work with the soft
            // keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Call this before onCreateDialog builds the dialog. apiAtLeast19 starts false, and the see-more button
     * is not set up until it is true.
     */
    public void checkApiLevel() {
        this.apiAtLeast19 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // that carries the context's string form.
            listener = (ConfirmDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    public interface ConfirmDialogListener {
        void onCancel(androidx.fragment.app.DialogFragment confirmCloneDialogFragment);
        void onFilterChanged(androidx.fragment.app.DialogFragment confirmCloneDialogFragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        View v = View.inflate(context, R.layout.dialog_confirm, null);

        TextView dialogMsg = v.findViewById(R.id.dialog_confirm_msg);
        dialogMsg.setText(R.string.confirm_clone_msg);
        dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.text_sp17));

        TextView dialogNegative = v.findViewById(R.id.dialog_button_negative);
        dialogNegative.setText(R.string.cancel);
        dialogNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears about the choice first, and only then is the dialog
                // dismissed.
                listener.onCancel(CloneConfirmDialogFragment.this);

                dialog.dismiss();
            }
        });
        TextView dialogPositive = v.findViewById(R.id.dialog_button_positive);
        dialogPositive.setText(R.string.continue_);
        dialogPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterChanged(CloneConfirmDialogFragment.this);
                dialog.dismiss();
            }
        });

        // Both the stored flag and the runtime check must hold. Otherwise setVisibility is never
        // called and the button keeps whatever visibility the layout gives it.
        if (apiAtLeast19 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TextView dialogNeutral = v.findViewById(R.id.dialog_button_neutral);
            dialogNeutral.setVisibility(View.VISIBLE);
            dialogNeutral.setText(R.string.button_see_more);
            dialogNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // requireActivity throws if the fragment is detached when the tap arrives.
                    Intent permissions = new Intent(requireActivity(), ActivityUriPermits.class);
                    permissions.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    permissions.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    requireActivity().startActivity(permissions);
                }
            });
        }

        builder.setView(v);

        // Title
        ViewGroup title = (ConstraintLayout) View.inflate(context, R.layout.dialog_title, null);
        TextView titleText = title.findViewById(R.id.dialog_title);
        titleText.setText(R.string.confirm_clone_title);

        builder.setCustomTitle(title);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained instance, clearing the dismiss message keeps the destruction of the view
        // from dismissing the dialog.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
