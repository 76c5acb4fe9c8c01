/*
 * Shows a message dialog with a single OK button. The message and title string ids, and optionally
 * an icon via setIconResId, are set on the public fields before showing. onCreateDialog inflates
 * the confirm layout, hides its negative button and builds an AlertDialog with a custom title
 * view. onStart then stores the shown dialog in the dialog field, which the OK button and
 * onDestroyView dismiss. Only the message and title ids go into the saved state; the icon id and
 * hasIcon do not.
 */
package app.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellarel.travelness_travel_diary.R;

public class MessageDialogFragment extends androidx.fragment.app.DialogFragment {

    public int messageResId;
    public int titleResId;
    public int iconResId;
    public Resources resources;
    public boolean hasIcon = false;

    /**
     * Stays null until onStart runs; the OK click listener reads it only after the dialog is
     * showing.
     */
    public Dialog dialog=null;

    public MessageDialogFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();

        dialog = getDialog();
        // Clearing both flags makes the dialog window focusable and lets it interact with the
        // input method.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        );
    }

    public void setIconResId (int id) {
        iconResId = id;
        hasIcon = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("msg", messageResId);
        outState.putInt("title", titleResId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( getActivity() );
        resources = getActivity().getResources();
        // After recreation the saved ids replace the field values, which are otherwise whatever
        // was set before show.
        if (savedInstanceState != null) {
            messageResId = savedInstanceState.getInt("msg");
            titleResId = savedInstanceState.getInt("title");
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View layout = inflater.inflate( R.layout.dialog_confirm, null);
        TextView msgTv = layout.findViewById(R.id.dialog_confirm_msg);
        msgTv.setText(messageResId);
        // getDimension returns pixels, so the size is given in COMPLEX_UNIT_PX rather than sp.
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_sp17));

        layout.findViewById(R.id.dialog_button_negative).setVisibility(View.GONE);

        TextView okButton = layout.findViewById(R.id.dialog_button_positive);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Set the dialog layout
        builder.setView(layout);

        ConstraintLayout titleView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
        ((TextView)titleView.findViewById(R.id.dialog_title)).setText(titleResId);
        // hasIcon is set only by setIconResId, so assigning iconResId directly shows no icon.
        if (hasIcon) {
            ImageView icon = titleView.findViewById(R.id.dialog_title_icon);
            icon.setImageResource(iconResId);
            icon.setVisibility(View.VISIBLE);
        }
        builder.setCustomTitle(titleView);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
        // Dismisses the dialog stored in onStart, not the local dialog read above.
        this.dialog.dismiss();
    }
}
