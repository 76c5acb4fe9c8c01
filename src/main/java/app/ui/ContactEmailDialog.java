/*
 * Shows a one-button confirmation dialog with a feedback icon; pressing OK starts an e-mail to
 * support and then dismisses the dialog. The message text is formatted with the app name and a
 * version string. The e-mail intent is built on the first press and kept in emailIntent, so later
 * presses reuse it. onStart stores the shown dialog in the dialog field, which the OK handler
 * relies on for dismissing.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.R;

/**
 *  Confirmation dialog that opens an e-mail intent to contact support.
 *
 */
public class ContactEmailDialog extends androidx.fragment.app.DialogFragment {

    public Dialog dialog = null;
    public Intent emailIntent = null;

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();

        // getDialog can return null when the fragment is not showing a dialog, so both checks
        // guard the setup below.
        if ( dialog != null && dialog.getWindow() != null) {
            dialog.setCanceledOnTouchOutside(false);
            // Clearing both flags makes the window focusable, with normal input-method behaviour.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = View.inflate(context, R.layout.dialog_confirm, null);

        TextView body = contentView.findViewById(R.id.dialog_confirm_msg);
        body.setText(getString(R.string.dialog_contact_email_text, getString(R.string.app_name), "1.3.1"));

        // Only the positive button is used; the negative one is hidden.
        contentView.findViewById(R.id.dialog_button_negative).setVisibility(View.GONE);
        TextView ok = contentView.findViewById(R.id.dialog_button_positive);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Activity activity = requireActivity();

                if (emailIntent == null) {
                    // The recipient address embeds the code from AppSettings.buildSupportCode as a
                    // plus tag.
                    String recipient =  "support+" + AppSettings.buildSupportCode(activity) + "@mail.example";
                    String subject = "Example Studio " + activity.getString(R.string.app_name) + " " + "1.3.1";
                    String body = activity.getString(R.string.contact_email_body);

                    // A SENDTO selector with a bare mailto: URI limits the handlers to e-mail
                    // apps. The ACTION_SEND intent still carries the recipient, subject and body
                    // as extras.
                    Intent emailSelectorIntent = new Intent("android.intent.action.SENDTO");
                    emailSelectorIntent.setData( Uri.parse("mailto:"));

                    emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    emailIntent.setSelector(emailSelectorIntent);
                }

                // On Android 11 or later the intent starts directly; earlier versions wrap it in a
                // chooser titled with the contact string.
                if (AppSettings.isAndroid11OrLater) {
                    activity.startActivity(emailIntent);
                } else {
                    activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.contact_email_chooser)));
                }
                // Relies on onStart having already stored the dialog reference.
                dialog.dismiss();
            }
        });

        builder.setView(contentView);
        ConstraintLayout headerView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);

        TextView tv = headerView.findViewById(R.id.dialog_title);
        tv.setText(R.string.contact_email_chooser);

        ImageView icon = headerView.findViewById(R.id.dialog_title_icon);
        icon.setImageResource(R.drawable.ic_feedback);
        icon.setVisibility(View.VISIBLE);

        builder.setCustomTitle(headerView);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog shownDialog = getDialog();
        // Keep a retained dialog from being dismissed together with its view
        if (shownDialog != null && getRetainInstance()) {
            shownDialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
