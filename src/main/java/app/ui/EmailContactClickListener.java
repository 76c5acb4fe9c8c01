/*
 * Handles a tap on the contact control by offering an email app with a prefilled message, or by
 * falling back to the clipboard and a web link when none is found. onClick builds an ACTION_SEND
 * intent with a mailto: ACTION_SENDTO selector and resolves it through the package manager. It
 * then either shows ContactEmailDialog with that intent, or copies getString, opens contact_link
 * (or shows a toast when nothing can open it) and makes statusView visible.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellarel.travelness_travel_diary.ActivityVellarel;
import com.vellarel.travelness_travel_diary.R;

public class EmailContactClickListener implements View.OnClickListener {

    public final TextView statusView;
    public final ActivityVellarel activity;
    public final String getString;
    public final ActivityVellarel appContext;

    public EmailContactClickListener(ActivityVellarel application, String auth, ActivityVellarel activityContext, TextView textView) {
        appContext = application;
        getString = auth;
        activity = activityContext;
        statusView = textView;
    }

    @Override
    public void onClick(View view) {
        // The getString value goes after a plus sign in the local part of the recipient address.
        String to = "examplesoft.apps+" + getString + "@mail.example";
        String subject = "Examplesoft " + activity.getString(R.string.app_name) + " "
                + "1.3.1";
        String body = activity.getString(R.string.contact_email_body);

        Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
        emailSelectorIntent.setData(Uri.parse("mailto:"));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The mailto: selector limits resolution to apps that handle mailto links, while the send
        // intent still carries the recipient, subject and body extras.
        emailIntent.setSelector(emailSelectorIntent);

        ComponentName emailAppAvailable = emailIntent.resolveActivity(activity.getPackageManager());
        final String FALLBACK = "com.android.fallback.Fallback";

        // A null component and the platform fallback class are both treated as having no usable
        // email app, so the fallback path runs.
        if (emailAppAvailable == null || emailAppAvailable.getClassName().equals(FALLBACK)) {
            ClipboardManager clipboard =
                    (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService may return null; the copy is then skipped, but the link and status
            // steps still run.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(
                        appContext.getString(R.string.app_name), getString);
                clipboard.setPrimaryClip(clip);
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(appContext.getString(R.string.contact_link)));
            if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(browserIntent);
            } else {
                Toast.makeText(
                        activity,
                        activity.getString(R.string.no_app_for_intent,
                                appContext.getString(R.string.contact_link)),
                        Toast.LENGTH_LONG)
                        .show();
            }
            statusView.setVisibility(View.VISIBLE);
        } else {
            ContactEmailDialog dialog = new ContactEmailDialog();
            dialog.emailIntent = emailIntent;
            dialog.setCancelable(true);
            dialog.show(activity.getSupportFragmentManager(), "DialogEmailInstructions");
        }
    }
}
