/*
 * Shows a feedback dialog that first asks for one of three ratings, then swaps in follow-up
 * content for the chosen one. Each rating button saves a rating of 1, 2 or 3 and sets rated, which
 * decides whether the later button reschedules the prompt. The contact, store and share buttons
 * lead on to email or a contact link, the app store, or FeedbackShareDialog. The support code used
 * in the email address and clipboard is built once by getContactEmail and cached in contactEmail.
 * Most button listeners close through the dialog field, so they rely on onStart having stored it.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.fragment.app.DialogFragment;
import app.util.AppSettings;
import app.util.DateAndTextUtils;
import com.vellarel.travelness_travel_diary.R;

import java.util.List;

public class RateAppDialog extends DialogFragment {
	/**
	 * Set from requireContext in onCreateDialog and used by the listeners for settings calls and
	 * package queries.
	 */
	public Context context;
	/**
	 * Filled from getDialog in onStart; the button listeners dismiss through it, so it stays null
	 * until the dialog has started.
	 */
	public Dialog dialog = null;
	public View rootView;
    /**
     * Title text, assigned near the end of onCreateDialog and rewritten by the rating buttons,
     * which can only be clicked after that assignment.
     */
    public TextView titleView;

    public String contactEmail = null;
    /**
     * Set by any rating button; while false, the later button reschedules the prompt with rating
     * 0.
     */
    public boolean rated = false;
    /**
     * When true, the contact button also dismisses this dialog after showing the email
     * instructions dialog.
     */
    public boolean dismissAfterEmail = false;

    public RateAppDialog() { }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Taps outside the window no longer cancel it.
            dialog.setCanceledOnTouchOutside(false);
            // Clearing these flags lets the window take focus and work with the input method.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = requireContext();
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.dialog_rate_app2, null);

        // When firstRunTime is at or past the date key that shiftDateKeyFrom derives from
        // installationDate, the expectations line switches to the update wording.
        if (AppSettings.firstRunTime >= DateAndTextUtils.shiftDateKeyFrom(AppSettings.installationDate, 10, 2)) {
            ((TextView)rootView.findViewById(R.id.rate_expectations)).setText(R.string.dialog_rate_update);
        }

        final View chooserBox = rootView.findViewById(R.id.dialog_rate_chooserbox);
        final View loveBoxView = rootView.findViewById(R.id.rate_love_box);
        final View butnNo = rootView.findViewById(R.id.rate_expect_no);
        final View butnPsha = rootView.findViewById(R.id.rate_expect_psha);
        final View butnLove = rootView.findViewById(R.id.rate_expect_love);
        final TextView rateMsgView = (TextView)rootView.findViewById(R.id.rate_msg);
        final TextView contactView = (TextView)rootView.findViewById(R.id.contact);
        final TextView contactCodeView = (TextView)rootView.findViewById(R.id.contact_code);
        final View contactButton = rootView.findViewById(R.id.contact_button);

        // The three rating buttons share one pattern: hide the chooser, show a rating-specific
        // message, save the rating and set rated; the two lower ratings also reveal the contact
        // section with the support code filled in.
        butnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setText(R.string.your_opinion_counts);
                chooserBox.setVisibility(View.GONE);
                rateMsgView.setVisibility(View.VISIBLE);
                rateMsgView.setText(R.string.rate_msg_no);
                contactView.setVisibility(View.VISIBLE);
                contactView.setText(R.string.contact_text_problem);
                contactButton.setVisibility(View.VISIBLE);
                AppSettings.saveRating(context, 1);
                contactCodeView.setText(getString(R.string.contact_code, new Object[]{getContactEmail(RateAppDialog.this)}));
                rated = true;
            }});
        butnPsha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setText(R.string.your_opinion_counts);
                chooserBox.setVisibility(View.GONE);
                rateMsgView.setVisibility(View.VISIBLE);
                rateMsgView.setText(R.string.rate_msg_ok);
                contactView.setVisibility(View.VISIBLE);
                contactView.setText(R.string.contact_text);
                contactButton.setVisibility(View.VISIBLE);
                AppSettings.saveRating(context, 2);
                contactCodeView.setText(getString(R.string.contact_code, new Object[]{getContactEmail(RateAppDialog.this)}));
                rated = true;
            }});
        butnLove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                titleView.setText(R.string.your_opinion_counts);
                chooserBox.setVisibility(View.GONE);
                rateMsgView.setVisibility(View.VISIBLE);
                rateMsgView.setText(R.string.rate_msg_love);
                // The top rating shows loveBoxView and the fight_fake view instead of the contact
                // section.
                loveBoxView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.fight_fake).setVisibility(View.VISIBLE);
                AppSettings.saveRating(context, 3);
                rated = true;
        }});

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Activity act = requireActivity();

                // Contacting support reschedules the next prompt using the last saved rating; the
                // store button below does the same.
                AppSettings.scheduleRatePrompt(context, AppSettings.lastRating);

                String mailto = "mailto:";
                // The support code is added as a plus tag on the recipient's local part.
                String emailAddress = "appmaker.apps+"+getContactEmail(RateAppDialog.this)+"@mail.example";
                String subject = new StringBuilder("Appmaker ").append(act.getString(R.string.app_name))
                        .append(" ").append("1.3.1").toString();
                String body = act.getString(R.string.contact_email_body);

                Intent sendMailIntent = new Intent(Intent.ACTION_SENDTO);
                sendMailIntent.setData(Uri.parse(mailto));
                Intent genericMailIntent = new Intent(Intent.ACTION_SEND);
                genericMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                genericMailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                genericMailIntent.putExtra(Intent.EXTRA_TEXT, body);
                // The ACTION_SENDTO mailto selector limits resolution to apps that handle mailto,
                // while the ACTION_SEND intent still carries recipient, subject and body.
                genericMailIntent.setSelector(sendMailIntent);

                ComponentName ident = genericMailIntent.resolveActivity(act.getPackageManager());
                // A null result or the platform's fallback component means no real mail app is
                // available, so the clipboard-and-link path runs instead.
                if (ident != null && !ident.getClassName().equals("com.android.fallback.Fallback")) {
                    ContactEmailDialog emailDlg = new ContactEmailDialog();
                    // The email intent is handed to ContactEmailDialog rather than started here.
                    emailDlg.emailIntent = genericMailIntent;
                    emailDlg.setCancelable(true);
                    emailDlg.show(requireActivity().getSupportFragmentManager(), "DialogEmailInstructions");
                    if (dismissAfterEmail) dismiss();
                }
                else {
                    // copy the contact code to the clipboard
                    ClipboardManager clipboard = (ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Without a clipboard service the code is not copied, but the link and the
                    // code view still follow.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), getContactEmail(RateAppDialog.this)));
                    }
                    // open link
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.contact_link)));
                    // Starting only when a handler resolves avoids ActivityNotFoundException;
                    // otherwise a toast names the link.
                    if (i.resolveActivity(act.getPackageManager()) != null) {
                        act.startActivity(i);
                    }
                    else {
                        Toast.makeText(act, act.getString(R.string.no_app_for_intent, getString(R.string.contact_link)), Toast.LENGTH_LONG).show();
                    }
                    // Showing the code lets it be read off the screen when no mail app exists.
                    contactCodeView.setVisibility(View.VISIBLE);
                }
            }
        });

        View shareButton = rootView.findViewById(R.id.dialog_feedback_button_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Showing can throw IllegalStateException once the activity state is saved; that
                // is ignored and this dialog is dismissed regardless.
                try {
                    FeedbackShareDialog dlg = new FeedbackShareDialog();
                    dlg.setCancelable(true);
                    dlg.show(requireActivity().getSupportFragmentManager(), "DialogOptions");
                }
                catch(IllegalStateException iex) {  }
                dialog.dismiss();
            }
        });

        View rateButton = rootView.findViewById(R.id.dialog_feedback_button_rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                AppSettings.scheduleRatePrompt(context, AppSettings.lastRating);

                String packageName = context.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + packageName));
                // If nothing handles the market scheme, the intent is pointed at the store's web
                // page instead.
                List<ResolveInfo> marketInfos = context.getPackageManager().queryIntentActivities(i, 0);
                if (marketInfos == null || marketInfos.isEmpty()) {
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                }
                // NO_HISTORY keeps the launched store activity out of the history stack once it is
                // left.
                i.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // This second query guards startActivity, so when even the web page has no handler
                // nothing opens, and the dialog is dismissed either way.
                List<ResolveInfo> playStoreInfos = context.getPackageManager().queryIntentActivities(i, 0);
                if (playStoreInfos != null && !playStoreInfos.isEmpty())
                    context.startActivity(i);
                dialog.dismiss();
            }
        });

        TextView buttonNegative = (TextView)rootView.findViewById(R.id.dialog_button_negative);
        buttonNegative.setText(R.string.later);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After a rating has been chosen, later just closes without rescheduling.
                if (!rated) AppSettings.scheduleRatePrompt(getContext(), 0);
                dialog.dismiss();
            }
        });
        TextView buttonPositive = (TextView)rootView.findViewById(R.id.dialog_button_positive);
        buttonPositive.setVisibility(View.GONE);

        builder.setView(rootView);
        // The local titleView is the custom title layout and shadows the field; the field is set
        // to its inner TextView so the rating buttons can retitle the dialog.
        ConstraintLayout titleView = (ConstraintLayout)View.inflate(getContext(), R.layout.dialog_title, null);
        this.titleView = (TextView)titleView.findViewById(R.id.dialog_title);
        this.titleView.setText(R.string.dialog_rate_app_title);
        ImageView icon = (ImageView)titleView.findViewById(R.id.dialog_title_icon);
        icon.setImageResource(R.drawable.ic_feedback);
        icon.setVisibility(View.VISIBLE);
        builder.setCustomTitle(titleView);
        return builder.create();
    }

    /**
     * Builds the support code with AppSettings.buildSupportCode on the first call and caches it on
     * the given dialog, so later callers get the same code.
     */
    public static String getContactEmail(RateAppDialog rateDialog) {
        if (rateDialog.contactEmail == null)
            rateDialog.contactEmail = AppSettings.buildSupportCode(rateDialog.getActivity());
        return rateDialog.contactEmail;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops view teardown from
        // dismissing the dialog.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
