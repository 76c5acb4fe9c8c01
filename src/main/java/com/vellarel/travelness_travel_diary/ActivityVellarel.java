/*
 * Shows a grid of apps and a contact and share area. onCreate inflates the body, sizes the grid's
 * columns from the screen width and builds the adapter, which reads three parallel arrays by
 * position. A tapped cell is handled by VellarelItemClick with the adapter and position. seeMore
 * opens a store page built from a view's tag, trying the market scheme before the web page. The
 * active index picks which per-app view is visible and survives recreation through the saved
 * instance state, and a submitted feedback dialog becomes a text share intent.
 */
package com.vellarel.travelness_travel_diary;

import androidx.fragment.app.DialogFragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringHelper;
import app.ui.DeveloperActivityClickListener;
import app.ui.VellarelItemClick;
import app.ui.EmailContactClickListener;
import app.ui.FeedbackShareDialog;
import app.ui.MediaActivity;
import app.ui.OptionsButtonListener;
import app.util.AppSettings;

import java.util.List;

public class ActivityVellarel
        extends MediaActivity
        implements FeedbackShareDialog.FeedbackShareListener {

    public RecyclerView appGrid;
    public View rateLoveBox;
    public AppGridAdapter appGridAdapter;
    /**
     * Index into appIds of the one per-app view currently shown; setActiveIndex keeps this value
     * and the views' visibility in step.
     */
    public int activeIndex = 0;
    public final ActionHandler actionHandler = new ActionHandler();

    /**
     * appIds, appIcons and appBackgrounds are parallel: entry i in each describes the same app, so
     * an app must be added or removed at the same position in all three. The grid's item count
     * comes from appIcons.
     */
    public int[] appIds = {
            R.id.app_travex,
            R.id.app_notes,
            R.id.app_jar,
            R.id.app_notemanager,
            R.id.app_sile,
            R.id.app_celebrate,
            R.id.app_quotepad,
            R.id.app_names,
    };

    public int[] appIcons = {
            R.drawable.ic_app_travex,
            R.drawable.ic_app_notes,
            R.drawable.ic_app_jar,
            R.drawable.ic_app_notemanager,
            R.mipmap.ic_launcher,
            R.drawable.ic_app_celebrate,
            R.drawable.ic_app_quotepad,
            R.drawable.ic_app_names,
    };

    /**
     * -1 marks an app whose icon gets no background; onBindViewHolder clears the background for
     * those entries.
     */
    public int[] appBackgrounds = {
            R.drawable.bg_app_travex,
            -1,
            R.drawable.bg_app_jar,
            -1,
            -1,
            R.drawable.bg_app_celebrate,
            -1,
            -1,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_text_header);

        ViewStub body = findViewById(R.id.body_stub);
        body.setLayoutResource(R.layout.activity_vellarel);
        body.inflate();

        // Restores the shown per-app view after recreation; on a fresh start activeIndex stays 0.
        if (savedInstanceState != null) {
            setActiveIndex(savedInstanceState.getInt("activeIndex", 0));
        }

        if (isPortrait) {
            TextView titleView = findViewById(R.id.headerTitle);
            titleView.setText(R.string.vellarel_apps);
            View homeButton = findViewById(R.id.icon_header_button);
            homeButton.setOnClickListener(new DeveloperActivityClickListener(this));
        }

        // Columns are the usable width (screen minus spacing6 on each side) divided by the cell's
        // maximum width, using integer division. For example, a 1080 px screen, spacing6 of 24 and
        // a 216 px box give (1080 - 48) / 216 = 4 columns, and the 168 px remainder is unused.
        int appBoxMaxWidth = (int) (getResources().getDimension(R.dimen.dp72));
        int appBoxColumns = (screenWidth - AppSettings.spacing6 * 2) / appBoxMaxWidth;
        appGrid = findViewById(R.id.app_grid);
        appGrid.setLayoutManager(new GridLayoutManager(this, appBoxColumns));
        appGridAdapter = new AppGridAdapter(this);
        appGrid.setAdapter(appGridAdapter);

        rateLoveBox = findViewById(R.id.vellarel_rate_love_box);

        // E-mail contact button
        View contactButton = findViewById(R.id.vellarel_contact_button);
        TextView codeTextView = findViewById(R.id.vellarel_contact_code);
        // The code view starts hidden; its text is filled in below, and the contact listener
        // receives the view.
        codeTextView.setVisibility(View.GONE);
        String contactCode = AppSettings.buildSupportCode(this);
        contactButton.setOnClickListener(new EmailContactClickListener(
                this, contactCode, this, codeTextView));
        codeTextView.setText(getString(R.string.contact_code, contactCode));
        // Share button
        View shareButton = findViewById(R.id.vellarel_button_share);
        shareButton.setOnClickListener(new OptionsButtonListener(this, this));

        // The rating box is shown only when the stored last rating equals 3.
        if (AppSettings.lastRating == 3) {
            rateLoveBox.setVisibility(View.VISIBLE);
        } else {
            rateLoveBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored index; setActiveIndex does nothing when the index equals the
        // current value.
        setActiveIndex(activeIndex);
    }

    // invoked when the activity may be temporarily destroyed, save the instance state here
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putInt("activeIndex", activeIndex);
    }

    /**
     * Hides the view at the old index, shows the one at the new index, then records it; an equal
     * index changes nothing. The index must lie within appIds, and both ids must exist in the
     * current layout.
     */
    public void setActiveIndex(int index) {
        if (index != activeIndex) {
            View oldView = findViewById(appIds[activeIndex]);
            View newView = findViewById(appIds[index]);

            oldView.setVisibility(View.GONE);
            newView.setVisibility(View.VISIBLE);

            activeIndex = index;
        }
    }

    /**
     * The View parameter matches the signature of a layout onClick handler; the dialog's result
     * arrives later through onFilterChanged.
     */
    public void feedbackButtonShare(View view) {
        try {
            FeedbackShareDialog dialog = new FeedbackShareDialog();
            dialog.setCancelable(true);
            dialog.show(getSupportFragmentManager(), "DialogOptions");
        } catch (IllegalStateException e) {
            // The dialog cannot be shown in the current state
        }
    }

    public void seeMore(View view) {
        // Taps without a tag are ignored, since the tag supplies the package suffix.
        if (view == null || view.getTag() == null) return;
        // Store ID of the tapped app
        String appId = StringHelper.newBuilder("com.exampledev.").append(view.getTag()).toString();
        if (view.getTag().equals("travelness_travel_diary")) {
            appId = StringHelper.newBuilder("com.examplestudio.").append(view.getTag()).toString();
            AppSettings.saveRating(this, 3);
        }
        Intent store = new Intent(Intent.ACTION_VIEW);
        // The market scheme is tried first; if no installed activity handles it, the same id is
        // pointed at the web store page.
        store.setData(Uri.parse("market://details?id=" + appId));
        List<ResolveInfo> storeActivities = getPackageManager()
                .queryIntentActivities(store, 0);
        if (storeActivities == null || storeActivities.isEmpty()) {
            // No available activity
            // Try open in browser
            store.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + appId));
        }
        // The store page opens as its own document in a separate task and is not kept in history
        // once the user leaves it.
        store.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Queried again because the data may now be the web URL; if nothing resolves either, the
        // tap does nothing.
        storeActivities = getPackageManager()
                .queryIntentActivities(store, 0);
        if (storeActivities == null || storeActivities.isEmpty()) {
            // Application not found
        } else {
            startActivity(store);
        }
    }

    @Override
    public void onFilterChanged(DialogFragment fragment) {
        // User submitted feedback form
        if (FeedbackShareDialog.class.equals(fragment.getClass())) {
            // Same share flow as the config screen: the rate prompt is scheduled, and a non-empty
            // message gets a blank line before the links text. The intent is started directly or
            // through the chooser depending on directShare, and only when a handler resolves.
            AppSettings.scheduleRatePrompt(this, 3);
            String feedback_extra = ((FeedbackShareDialog) fragment).message;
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
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                if (AppSettings.directShare) {
                    startActivity(shareIntent);
                } else {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
                }
            }
        }
    }

    /**
     * Action of the header's home button: leaves this screen.
     */
    public class ActionHandler {
        public void perform() {
            finish();
        }
    }

    /**
     * Looks up the cell's icon and tick views once, when the holder is created, so binding does
     * not search the layout again.
     */
    public class AppCellHolder extends RecyclerView.ViewHolder {
        public final View cellView;
        public final ImageView iconView;
        public final View tickView;

        public AppCellHolder(View cellView) {
            super(cellView);
            this.cellView = cellView;
            iconView = cellView.findViewById(R.id.icon);
            tickView = cellView.findViewById(R.id.tick);
        }
    }

    public class AppGridAdapter extends RecyclerView.Adapter {

        public Context context;

        public AppGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public AppCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // attachToRoot is false because RecyclerView attaches the cell itself; parent supplies
            // only the layout parameters.
            View view = layoutInflater.inflate(R.layout.cell_vellarel, parent, false);
            return new AppCellHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, final int position) {
            AppCellHolder holder = (AppCellHolder) rawHolder;

            // The position serves as both the view's tag and the click listener's argument, so it
            // must be a valid index into the three arrays.
            holder.cellView.setTag(position);
            holder.cellView.setOnClickListener(new VellarelItemClick(this, position));
            holder.iconView.setImageResource(appIcons[position]);

            // Holders are reused, so the background is cleared explicitly for -1 entries;
            // otherwise a recycled cell would keep the previous app's background.
            if (appBackgrounds[position] == -1) {
                holder.iconView.setBackground(null);
            } else {
                holder.iconView.setBackgroundResource(appBackgrounds[position]);
            }

            // Only position 4 shows the tick; setting GONE for every other position resets
            // recycled cells.
            holder.tickView.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return appIcons.length;
        }
    }
}
