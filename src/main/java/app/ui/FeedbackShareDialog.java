/*
 * Lets the user type a feedback message and hands it to the host activity. The host is captured as
 * the listener in onAttach, so it must implement FeedbackShareListener. Pressing share stores the
 * input in message, calls onFilterChanged with this dialog so the host can read message, then
 * dismisses; cancel only dismisses. onStart keeps the dialog reference that both buttons use.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellarel.travelness_travel_diary.R;

/**
 *  Dialog for entering a message to share as feedback.
 */
public class FeedbackShareDialog extends androidx.fragment.app.DialogFragment {

    public interface FeedbackShareListener {
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

    public FeedbackShareListener listener;
    public String message;

    public Dialog dialog = null;
    public EditText messageInput;
    public View contentView;

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        // Clearing these flags lets the window take focus and show the keyboard for the message
        // field.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FeedbackShareListener) context;
        } catch (ClassCastException e) {
            // A host that does not implement the interface fails at attach time, with the context
            // named in the message.
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(@SuppressWarnings("unused") Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        contentView = inflater.inflate(R.layout.dialog_feedback_share, null);
        messageInput = contentView.findViewById(R.id.feedback_share_msg);

        TextView negative = contentView.findViewById(R.id.dialog_button_negative);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView positive = contentView.findViewById(R.id.dialog_button_positive);
        positive.setText(R.string.share_button);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // message is set before the callback so the host reads the current text.
                message = messageInput.getText().toString();
                listener.onFilterChanged(FeedbackShareDialog.this);
                dialog.dismiss();
            }
        });


        builder.setView(contentView);
        ConstraintLayout headerView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);

        TextView tv = headerView.findViewById(R.id.dialog_title);
        tv.setText(getString(R.string.feedback_share_title));

        builder.setCustomTitle(headerView);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog shownDialog = getDialog();
        // Keep a retained dialog from being dismissed together with its view
        if ( shownDialog != null && getRetainInstance()) {
            shownDialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }


}
