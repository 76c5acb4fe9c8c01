/*
 * Hosts one settings page chosen by the launch intent's action. onCreate inflates the
 * header-and-body layout and, in portrait, wires the header button. onResume maps the action to a
 * fragment, swaps it into the container and sets the header title. The header button, back, and
 * the activity stopping all go through returnToMenu, which brings the menu forward and finishes
 * this screen. It also receives the submitted feedback dialog and turns its message into a
 * plain-text share intent.
 */
package com.vellarel.travelness_travel_diary;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.StringHelper;
import app.ui.FeedbackFragment;
import app.ui.FeedbackShareDialog;
import app.ui.HowToFragment;
import app.ui.LanguageFragment;
import app.ui.MediaActivity;
import app.ui.PrivacyPolicyFragment;
import app.ui.UpdatesFragment;
import app.util.AppSettings;

public class ActivityConfigFrame
        extends MediaActivity
        implements FeedbackShareDialog.FeedbackShareListener {

    public Intent launchIntent;
    public TextView headerTitleView;
    public Fragment currentFragment = null;
    /** The header shows the page title in portrait, so the fragments then hide their own. */
    public boolean hideFragmentTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_text_header);

        ViewStub body = findViewById(R.id.body_stub);
        body.setLayoutResource(R.layout.activity_body_frag);
        body.inflate();

        launchIntent = getIntent();
        headerTitleView = findViewById(R.id.headerTitle);

        // isPortrait is read only after this call, both for hideFragmentTitle and for the header
        // setup below.
        updateScreenMetrics();
        hideFragmentTitle = isPortrait;

        // In landscape no click listener is attached to the header button.
        if (isPortrait) {
            View homeButton = findViewById(R.id.icon_header_button);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleHeaderClick(ActivityConfigFrame.this);
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced; onResume acts on it only while freshlyCreated is
        // set, so otherwise a new action does not change the page.
        launchIntent = intent;
    }

    @Override
    public void onResume() {
        // Passing 0 for both the enter and exit animations suppresses the transition before the
        // screen resumes.
        overridePendingTransition(0,0);
        super.onResume();

        if (freshlyCreated && launchIntent != null) {
            // Default title, overwritten by whichever case matches; an action with no case leaves
            // currentFragment null, so nothing is replaced and the header keeps its text.
            int titleId = R.string.config_howto;

            if (launchIntent.getAction() != null) {
                // Reset so that a fragment from an earlier pass is not added again when the action
                // matches no case.
                currentFragment = null;

                switch (launchIntent.getAction()) {
                    case "howto":
                        titleId = R.string.config_howto;
                        currentFragment = new HowToFragment();
                        break;
                    case "feedback":
                        titleId = R.string.config_feedback;
                        FeedbackFragment fragment = new FeedbackFragment();
                        fragment.activity = this;
                        currentFragment = fragment;
                        break;
                    case "lang":
                        titleId = R.string.config_lang;
                        currentFragment = new LanguageFragment();
                        break;
                    case "updates":
                        titleId = R.string.config_app_updates;
                        currentFragment = new UpdatesFragment();
                        break;
                    case "privPol":
                        titleId = R.string.privacy_title;
                        currentFragment = new PrivacyPolicyFragment();
                        break;
                }

                if (currentFragment != null) {
                    FragmentManager transaction = getSupportFragmentManager();
                    FragmentTransaction trans = transaction.beginTransaction();
                    trans.replace(R.id.frag_container, currentFragment);
                    trans.commit();

                    // Only portrait puts the title in the header, matching the value stored in
                    // hideFragmentTitle.
                    if (isPortrait)
                        headerTitleView.setText(titleId);
                }
            }
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing menu instance forward instead of stacking a new one,
     * NO_ANIMATION skips the transition, and finish removes this page so it is not left behind the
     * menu.
     */
    public final void returnToMenu() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivityMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Static entry point used by the header click listener; it forwards to the given activity's
     * returnToMenu.
     */
    public static void handleHeaderClick(ActivityConfigFrame activity) {
        activity.returnToMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop of this screen, including another activity taking the foreground, closes the
        // page and brings the menu forward.
        returnToMenu();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the header button instead of the default back behaviour.
        returnToMenu();
    }

    @Override
    public void onFilterChanged(DialogFragment fragment) {
        // User submitted feedback form
        if (FeedbackShareDialog.class.equals(fragment.getClass())) {
            // The rate prompt is scheduled before the share text is built, so it happens even when
            // no share activity resolves below.
            AppSettings.scheduleRatePrompt(this, 3);
            String feedback_extra = ((FeedbackShareDialog) fragment).message;
            // A non-empty message is followed by a blank line before the links text; an empty
            // message leaves only the links text.
            if (!feedback_extra.isEmpty()) {
                feedback_extra = StringHelper.concat(feedback_extra, "\n\n");
            }

            StringBuilder share_text = StringHelper.newBuilder(feedback_extra);
            share_text.append(getString(R.string.feedback_share_msg_links, getPackageName()));
            String tag_subject = getString(R.string.feedback_share_subject);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TITLE, tag_subject);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, tag_subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, share_text.toString());
            // Nothing is started when no activity handles a text/plain send; directShare chooses
            // between opening that handler directly and showing the system chooser.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                if (AppSettings.directShare) {
                    startActivity(shareIntent);
                } else {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
                }
            }
        }
    }
}
