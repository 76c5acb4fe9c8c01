/*
 * Inflates the feedback page, wires its buttons, and caches the views in fields that onResume
 * later toggles, so onCreateView must run before onResume. Each rating choice hides the chooser,
 * shows the message and the contact button, saves the rating and fills in the contact code. The
 * contact button hands an email intent to a dialog; with no mail app it copies the code and opens
 * the contact page instead. The share and rate buttons open a share dialog and the store page.
 * getContactCode builds the support code once per fragment and keeps it in contactCode.
 */
package app.ui;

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
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivityConfigFrame;
import com.vellarel.travelness_travel_diary.R;

import java.util.List;

/**
 * Config screen for rating the app and contacting support. The three rating buttons hide the
 * chooser and save ratings 1, 2 or 3. onResume rebuilds the visible state from AppSettings.lastRating.
 */
public class FeedbackFragment extends Fragment {
    /**
     * Filled from getActivity in onCreateView unless already set; the cast throws if the host is
     * not an ActivityConfigFrame.
     */
    public ActivityConfigFrame activity = null;
    public View feedbackChooserBox;
    public View contactButton;
    public View rateLoveBox;
    public TextView rateMessage;
    public TextView contactMessage;
    public TextView contactCodeView;
    /**
     * Null until getContactCode first runs, then reused for the life of the fragment.
     */
    public String contactCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (this.activity == null) this.activity = (ActivityConfigFrame) getActivity();

        View v = inflater.inflate(R.layout.frag_config_feedback, container, false);
        // When the host sets hideFragmentTitle, the page's own title is hidden.
        if (this.activity.hideFragmentTitle) v.findViewById(R.id.frag_title).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.app_version)).setText(getString(R.string.app_version, "1.3.1"));

        feedbackChooserBox = v.findViewById(R.id.feedback_rate_chooserbox);
        View feedbackNo = v.findViewById(R.id.rate_expect_no);
        View feedbackOk = v.findViewById(R.id.rate_expect_psha);
        View feedbackLove = v.findViewById(R.id.rate_expect_love);

        rateMessage = v.findViewById(R.id.rate_msg);
        contactMessage = v.findViewById(R.id.contact);
        contactCodeView = v.findViewById(R.id.contact_code);
        contactButton = v.findViewById(R.id.contact_button);
        rateLoveBox = v.findViewById(R.id.rate_love_box);

        // The "no" rating and the report-bug link share this handler, so both save rating 1 and
        // show the problem contact text.
        View.OnClickListener feedbackNoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackChooserBox.setVisibility(View.GONE);
                rateMessage.setVisibility(View.VISIBLE);
                rateMessage.setText(R.string.rate_msg_no);
                contactMessage.setVisibility(View.VISIBLE);
                contactMessage.setText(R.string.contact_text_problem);
                contactButton.setVisibility(View.VISIBLE);
                AppSettings.saveRating(activity, 1);
                // The code text is filled in, but contactCodeView is made visible only on the
                // contact button's no-mail-app path.
                contactCodeView.setText(getString(R.string.contact_code, getContactCode(FeedbackFragment.this)));
            }
        };

        feedbackNo.setOnClickListener(feedbackNoListener);
        TextView reportBug = v.findViewById(R.id.rate_report_bug);
        reportBug.setOnClickListener(feedbackNoListener);
        // The link is coloured with the theme accent, resolved through the host activity.
        reportBug.setTextColor(AppSettings.resolveThemeColor(this.activity,
                R.attr.themeColorAccent));

        feedbackOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackChooserBox.setVisibility(View.GONE);
                rateMessage.setVisibility(View.VISIBLE);
                rateMessage.setText(R.string.rate_msg_ok);
                contactMessage.setVisibility(View.VISIBLE);
                contactMessage.setText(R.string.contact_text);
                contactButton.setVisibility(View.VISIBLE);
                AppSettings.saveRating(activity, 2);
                contactCodeView.setText(getString(R.string.contact_code, getContactCode(FeedbackFragment.this)));
            }
        });
        feedbackLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackChooserBox.setVisibility(View.GONE);
                rateMessage.setVisibility(View.VISIBLE);
                rateMessage.setText(R.string.rate_msg_love);
                // Only the love choice reveals rateLoveBox. onResume shows it again when lastRating is
                // 3.
                rateLoveBox.setVisibility(View.VISIBLE);
                contactMessage.setVisibility(View.VISIBLE);
                contactMessage.setText(R.string.contact_text);
                contactButton.setVisibility(View.VISIBLE);
                contactCodeView.setText(getString(R.string.contact_code, getContactCode(FeedbackFragment.this)));
                // Rating 3 is the value onResume checks before showing the love box again.
                AppSettings.saveRating(activity, 3);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that arrives with no host activity is ignored.
                if (activity == null) return;

                // The contact code goes right after the plus sign in the local part of the support
                // address.
                String emailAddress = new StringBuilder("support+").append(getContactCode(FeedbackFragment.this))
                        .append("@mail.example").toString();

                String emailSubject = new StringBuilder("Acme ")
                        .append(activity.getString(R.string.app_name))
                        .append(" ").append("1.3.1").toString();

                String emailBody = activity.getString(R.string.contact_email_body);

                // The SENDTO mailto selector limits resolution to mail handlers, while the SEND
                // intent carries the recipient, subject and body extras.
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(Uri.parse("mailto:"));
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                emailIntent.setSelector(selectorIntent);
                ComponentName name = emailIntent.resolveActivity(activity.getPackageManager());
                // A resolution to the system fallback component counts as no mail app, so the
                // clipboard path runs.
                if (name != null && !name.getClassName().equals("com.android.fallback.Fallback")) {
                    ContactEmailDialog contactEmailDialog = new ContactEmailDialog();
                    // The dialog is handed the intent instead of it being launched here.
                    contactEmailDialog.emailIntent = emailIntent;
                    contactEmailDialog.setCancelable(true);
                    contactEmailDialog.show(activity.getSupportFragmentManager(), "DialogEmailInstructions");
                } else {
                    // No mail app: copy the contact code and open the contact page instead
                    ClipboardManager clipboard = (ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // If the clipboard service is null the code is not copied, but the contact
                    // page still opens.
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getString(R.string.app_name),
                                getContactCode(FeedbackFragment.this));
                        clipboard.setPrimaryClip(clip);
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(getString(R.string.contact_link)));
                    // With no app to view the link, a long toast names the contact link instead.
                    if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(browserIntent);
                    }
                    else
                        Toast.makeText(activity, activity.getString(R.string.no_app_for_intent,
                                getString(R.string.contact_link)), Toast.LENGTH_LONG).show();
                    // The code view is shown only on this path, so the user can read the code that
                    // was just copied.
                    contactCodeView.setVisibility(View.VISIBLE);
                }
            }
        });

        final View feedbackButtonShare = v.findViewById(R.id.dialog_feedback_button_share);
        feedbackButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show throws IllegalStateException once the activity state is saved; the tap is
                // then ignored.
                try {
                    FeedbackShareDialog feedbackShareDialog = new FeedbackShareDialog();
                    feedbackShareDialog.setCancelable(true);
                    feedbackShareDialog.show(activity.getSupportFragmentManager(), "DialogOptions");
                } catch (IllegalStateException ise) {}
            }
        });

        final View feedbackButtonRate = v.findViewById(R.id.dialog_feedback_button_rate);
        feedbackButtonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next rate prompt is scheduled from the stored rating before the store is
                // opened.
                AppSettings.scheduleRatePrompt(activity, AppSettings.lastRating);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                final String appPackageName = activity.getPackageName();
                // The market-scheme URI is tried first; if no activity handles it, the data
                // switches to the web store URI.
                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                List<ResolveInfo> intents = activity.getPackageManager().queryIntentActivities(
                        intent, 0);
                if (intents == null || intents.isEmpty()) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // The second query runs on the intent with its flags, exactly as it will be
                // launched.
                intents = activity.getPackageManager().queryIntentActivities(intent, 0);
                // The intent starts only if something resolves, so a device with neither handler
                // shows no reaction.
                if (intents != null && !intents.isEmpty()) {
                    activity.startActivity(intent);
                }
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A rating of 0 means no choice yet: the chooser is shown and every other feedback view is
        // hidden.
        if (AppSettings.lastRating == 0) {
            feedbackChooserBox.setVisibility(View.VISIBLE);
            rateMessage.setVisibility(View.GONE);
            rateLoveBox.setVisibility(View.GONE);
            contactMessage.setVisibility(View.GONE);
            contactButton.setVisibility(View.GONE);
            contactCodeView.setVisibility(View.GONE);
        }
        else {
            feedbackChooserBox.setVisibility(View.GONE);
            // After any earlier rating, the chooser and rating message stay hidden and only the
            // contact text and button return. The contact text's wording is not set here.
            rateMessage.setVisibility(View.GONE);
            contactMessage.setVisibility(View.VISIBLE);
            contactButton.setVisibility(View.VISIBLE);
            contactCodeView.setText(getString(R.string.contact_code, getContactCode(this)));
            // Only rating 3 brings the love box back; for ratings 1 or 2 its visibility is left
            // unchanged.
            if (AppSettings.lastRating == 3)
                rateLoveBox.setVisibility(View.VISIBLE);
        }
    }

    public static String getContactCode(FeedbackFragment fragment) {
        // The code is built lazily from fragment.activity, which is set in onCreateView, and every
        // later call returns the cached value.
        if (fragment.contactCode == null) {
            fragment.contactCode = AppSettings.buildSupportCode(fragment.activity);
        }
        return fragment.contactCode;
    }
}
