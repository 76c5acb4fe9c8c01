package com.vellarel.travelness_travel_diary;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.DiaryEntry;
import app.model.DiaryRecord;
import app.model.PageRef;
import app.ui.ConfirmDialogFragment;
import app.ui.DeleteNoteClickListener;
import app.ui.DiaryDatabase;
import app.ui.NoteToAlbumClickListener;
import app.ui.PremiumDialogFragment;
import app.ui.ShareHelper;
import app.ui.ShareNoteClickListener;
import app.ui.ShowNoteEditClickListener;
import app.util.AppSettings;
import app.util.BitmapLoader;
import app.util.CategoryViews;
import app.util.DateAndTextUtils;
import app.util.DeleteFileTask;
import app.util.MediaThumbnailLoader;
import app.util.ThumbnailLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Displays a diary note / record.
 */
public class ActivityShowNote extends ShareHelper
        implements ConfirmDialogFragment.ConfirmListener, PremiumDialogFragment.ConfirmListener {

    public ActivityShowNote activity = this;
    /**
     * Static, so it is shared by every instance of this screen and outlives the activity. onResume
     * reloads from the database only while it is null, showNote replaces it, and onBackPressed
     * clears it so that the next open starts fresh.
     */
    public static DiaryRecord currentNote;
    /**
     * -1 until an intent supplies note_id.
     */
    public long noteId = -1;
    /**
     * Passed to ThumbnailLoader.loadThumbnail for the album thumbnail: three times spacing15.
     */
    public int sideMargin = AppSettings.spacing15 * 3;
    /**
     * Set from the first section that shows several media items and kept afterwards. Only the type
     * 0 mosaic share uses it.
     */
    public LinearLayout attachedShareContainer = null;   // container for attached photo share
    public View loadingBackground;
    public View randomHeader;
    public View randomAlbumMore;
    public TextView randomAlbumTitle;
    public ImageView randomAlbumImage;

    public View noteContainer;
    public View sharePanel;
    public View noteStar;
    public View notePrivate;
    public TextView noteDate;
    public TextView noteTitle;
    public TextView noteLocation;
    public LinearLayout sectionsContainer;

    public SparseArray<String> sectionTitles;
    public int sectionCount;
    public int noteBackgroundColor;
    public boolean storagePermitted;

    /**
     * Set from the "share" extra and consumed once in onResume.
     */
    public boolean shareOnStart = false;

    /**
     * Broadcast receiver listening to finish activity requests
     */
    public BroadcastReceiver finishReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_note);

        // a new opening starts without the note held by a previous screen
        if (savedInstanceState == null) {
            currentNote = null;
        }

        // set up window metrics
        updateScreenMetrics();

        //For finish activity notification
        finishReceiver = new BroadcastReceiver() {

            // Finishes on either a finishActivity extra or action. The local registration filters
            // on the action.
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extract data included in the Intent
                if (intent.hasExtra("finishActivity") || "finishActivity".equals(intent.getAction())) {
                    //close
                    finish();
                }

            }
        };


        //check if intent has an id of a note
        handleIntent(getIntent());

        storagePermitted = AppSettings.hasStoragePermission(activity);

        // The inherited mosaicView and noteContainer refer to the same view.
        mosaicView = noteContainer = findViewById(R.id.note_container);
        noteStar = findViewById(R.id.note_star);
        notePrivate = findViewById(R.id.note_private);
        noteDate = findViewById(R.id.note_date);
        noteTitle = findViewById(R.id.note_title);
        sectionsContainer = findViewById(R.id.sections_container);
        noteLocation = findViewById(R.id.note_location);
        findViewById(R.id.footer4);

        randomHeader = findViewById(R.id.random_header);
        randomAlbumImage = findViewById(R.id.random_album_image);
        randomAlbumTitle = findViewById(R.id.random_album_title);
        randomAlbumMore = findViewById(R.id.random_album_more);

        loadingBackground = findViewById(R.id.loading_background);

        sharePanel = findViewById(R.id.share_container);
        // In landscape the share panel width comes from screenHeight less two spacing15 margins.
        if (!isPortrait) {
            ViewGroup.LayoutParams lp = sharePanel.getLayoutParams();
            lp.width = screenHeight - AppSettings.spacing15 * 2;
            sharePanel.setLayoutParams(lp);
        }


        // set listeners
        View.OnClickListener toAlbumListener = new NoteToAlbumClickListener(this);
        // The album link is on the "more" view in portrait and on the whole header in landscape.
        if (isPortrait) {
            randomAlbumMore.setOnClickListener(toAlbumListener);
        } else {
            randomHeader.setOnClickListener(toAlbumListener);
        }
        findViewById(R.id.button_delete).setOnClickListener(new DeleteNoteClickListener(this));
        findViewById(R.id.button_send).setOnClickListener(new ShareNoteClickListener(this));
        findViewById(R.id.button_edit).setOnClickListener(new ShowNoteEditClickListener(this));

        noteBackgroundColor = ContextCompat.getColor(this, R.color.colorBlancoDark);
    }

    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);

        super.onDestroy();
    }

    /**
     * Handles intents received
     *
     * @param handlingIntent intent to process
     */
    public final void handleIntent(Intent handlingIntent) {

        // register receiver for finish requests
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finishActivity"));

        if (handlingIntent != null) {
            Bundle extras = handlingIntent.getExtras();
            if (extras != null) {
                if (handlingIntent.hasExtra("note_id")) {
                    this.noteId = extras.getLong("note_id");
                }
                this.shareOnStart = handlingIntent.hasExtra("share");
            }
        }

        // delete file recently shared not to save stuff
        if (sharedImageUri != null) {
            DeleteFileTask dft = new DeleteFileTask();
            dft.context = activity;
            dft.execute(sharedImageUri);
        }
    }

    @Override
    public void onNewIntent(Intent handlingIntent) {
        super.onNewIntent(handlingIntent);

        handleIntent(handlingIntent);
    }

    @Override
    public void updateScreenMetrics() {
        super.updateScreenMetrics();
        if (isPortrait) {
            int margin = AppSettings.spacing10;
        }
    }

    /**
     * Transitions are suppressed before super.onResume. Loading work runs only while
     * freshlyCreated is set.
     */
    @Override
    public void onResume() {
        overridePendingTransition(0, 0);

        super.onResume();

        if (freshlyCreated) {

            // get measures
            updateScreenMetrics();

            storagePermitted = AppSettings.hasStoragePermission(activity);

            // With no static note, the note id from the intent is loaded. With a note already
            // held, it is shown only if the loading overlay is still visible.
            if (currentNote == null) {
                Intent intent;
                if ((intent = getIntent()) != null) {

                    Bundle extras = intent.getExtras();

                    if (extras != null) {
                        // check if it has an id from another activity
                        if (extras.containsKey("note_id")) {
                            this.noteId = extras.getLong("note_id");
                            // clear note content
                            currentNote = null;
                            // reload note to current ensure up to date data from db
                            new LoadNoteTask(activity, noteId).execute();
                        }
                    }

                } else {
                    // Without an intent there is no note to show.
                    finish();
                }
            } else if (loadingBackground.getVisibility() == View.VISIBLE) {
                // loading background still visible - show the note
                showNote(currentNote);
            }


            if (shareOnStart) {
                shareOnStart = false;
                // Runs once, because shareOnStart is cleared first. After 200 ms it acts as if the
                // attached-share option had been pressed, using that view's tag as the share type.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareNote(findViewById(R.id.text_share_attached));
                    }
                }, 200);
            }
        }
    }

    /**
     * Handles the response from share dialog
     *
     * @param v pressed option
     */
    public void shareNote(View v) {
        if (currentNote == null) {
            return;
        }

        // Reset uri to avoid errors re-enter pickFile
        fileUri = null;
        // The view tag must be a numeric string, or this throws NumberFormatException. startShare
        // acts on 0 (attached media), 1 (capture and share) and 2 (save image).
        int shareType = Integer.parseInt((String) v.getTag());

        // Creates and starts an intent for user to choose a folder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && shareType == 2) {

            orientationLock = shareType;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

            // Filter to only show results that can be "opened", such as a file (as opposed to a list of contacts or timezones)
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Create a file with the requested MIME type
            intent.setType("image/png");

            // file name
            intent.putExtra(Intent.EXTRA_TITLE, currentNote.buildFileName(activity) + ".png");

            startActivityForResult(intent, 30);
        } else {
            startShare(shareType);
        }
    }

    /**
     * Takes all necessary steps to share the displayed note
     *
     * @param shareType type to share from the ones defined in {@link ShareHelper}
     */
    public final void startShare(final int shareType) {

        if (currentNote != null) {

            if (shareType == 2) {
                // The premium dialog's confirmation comes back through onFilterChanged, which
                // opens ActivityPremium.
                if (!AppSettings.hasShareFeature) {
                    try {
                        PremiumDialogFragment alert = new PremiumDialogFragment();
                        alert.messageResId = R.string.dialog_premium_share;
                        // can be cancelled with back
                        alert.setCancelable(true);
                        alert.show(activity.getSupportFragmentManager(), "DialogConfirm");
                    } catch (IllegalStateException ignored) {
                        //There's no way to avoid getting this if saveInstanceState has already been called.
                    }
                } else {

                    if (!storagePermitted) {
                        // Kept so that onRequestPermissionsResult can resume the same share type
                        // once permission is granted.
                        orientationLock = shareType;
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Show an explanation to the user *asynchronously*
                            try {
                                ConfirmDialogFragment alert = new ConfirmDialogFragment();
                                alert.configure(R.string.dialog_permits_title, R.string.dialog_permits_msg, R.string.continue_);
                                // can be cancelled with back
                                alert.setCancelable(true);
                                alert.show(activity.getSupportFragmentManager(), "DialogConfirm");
                            } catch (IllegalStateException ignored) {
                                //There's no way to avoid getting this if saveInstanceState has already been called.
                            }

                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                        }
                    } else {
                        // The tag, location and watermark views are hidden or shown according to
                        // the share settings before capture. They are not restored here.
                        applyCurrentOrientation();
                        final View tagScroll = findViewById(R.id.note_tag_scroll);
                        final View sharedFromBody = findViewById(R.id.shared_from_body);
                        //Hide tags for images with mosaic on if needed
                        if (!AppSettings.shareTags) {
                            tagScroll.setVisibility(View.GONE);
                        }
                        //hide location if needed
                        if (!AppSettings.shareLocation) {
                            noteLocation.setVisibility(View.GONE);
                        }
                        //hide app name if needed
                        if (AppSettings.shareWatermark) {
                            sharedFromBody.setVisibility(View.VISIBLE);
                        } else {
                            sharedFromBody.setVisibility(View.GONE);
                        }

                        // The views are handed to the task after a 50 ms post instead of inline,
                        // which leaves a layout pass for the visibility changes above. fileUri
                        // is the SAF destination on API 29 and above and null otherwise.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Launch async task to save an image and share it to other app
                                SaveImageTask sit = new SaveImageTask(activity, currentNote, tagScroll, noteLocation, sharedFromBody, fileUri);
                                sit.execute();

                            }
                        }, 50);
                    }

                }
            } else if (shareType == 1) {

                // Without hasShareFeature, type 1 does nothing but close the share panel; unlike
                // type 2 it shows no premium dialog.
                if (AppSettings.hasShareFeature) {

                    if (!storagePermitted) {
                        orientationLock = shareType;
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Show an explanation to the user *asynchronously*
                            try {
                                ConfirmDialogFragment alert = new ConfirmDialogFragment();
                                alert.configure(R.string.dialog_permits_title, R.string.dialog_permits_msg, R.string.continue_);
                                // can be cancelled with back
                                alert.setCancelable(true);
                                alert.show(activity.getSupportFragmentManager(), "DialogConfirm");
                            } catch (IllegalStateException ignored) {
                                //There's no way to avoid getting this if saveInstanceState has already been called.
                            }

                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                        }
                    } else {
                        applyCurrentOrientation();
                        final View tagScroll = findViewById(R.id.note_tag_scroll);
                        final View sharedFromBody = findViewById(R.id.shared_from_body);
                        //Hide tags for images with mosaic on if needed
                        if (!AppSettings.shareTags) {
                            tagScroll.setVisibility(View.GONE);
                        }
                        //hide location if needed
                        if (!AppSettings.shareLocation) {
                            noteLocation.setVisibility(View.GONE);
                        }
                        //hide app name if needed
                        if (AppSettings.shareWatermark) {
                            sharedFromBody.setVisibility(View.VISIBLE);
                        } else {
                            sharedFromBody.setVisibility(View.GONE);
                        }

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Launch async task to share an image to other app
                                CaptureShareTask cst = new CaptureShareTask(activity, currentNote, tagScroll, noteLocation, sharedFromBody);
                                cst.execute();

                            }
                        }, 50);
                    }
                }
            } else if (shareType == 0 && currentNote.mediaCount > 1
                    && currentNote.getPathCount() > 1 && !currentNote.multiType
                    && attachedShareContainer != null) {

                // Screenshot whole linearLayout sending it to share
                applyCurrentOrientation();
                final View sharedFrom = attachedShareContainer.findViewById(R.id.shared_from);
                //hide app name
                if (AppSettings.shareWatermark) {
                    sharedFrom.setVisibility(View.VISIBLE);
                } else {
                    sharedFrom.setVisibility(View.GONE);
                }
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The capture runs on the main thread inside the posted runnable and fills
                        // the background with noteBackgroundColor. Date and location are read as
                        // currently displayed text.
                        Bitmap screenShot = BitmapLoader.captureView(attachedShareContainer, noteBackgroundColor);

                        MosaicShareTask mst = new MosaicShareTask(activity, currentNote, screenShot, sharedFrom, noteDate.getText().toString(), noteLocation.getText().toString());
                        mst.execute();

                    }
                }, 50);

            } else if (shareType == 0 && !currentNote.multiType && currentNote.hasMedia() && currentNote.getFirstType() == 3) {
                // Share a photo
                RequestManager imageLoader = Glide.with(activity);
                String openPath = currentNote.getFirstPath();
                // configure to download instead of loading resources
                RequestBuilder<File> request = imageLoader.downloadOnly().load(openPath);

                request.listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // Returning false leaves Glide's default handling in place; on failure
                        // nothing is shared.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

                        // download file to share it
                        File file = resource;

                        // Only share if the activity is still alive
                        if (activity != null && !activity.isFinishing()) {
                            ShareImageTask iit = new ShareImageTask(activity, currentNote, file,
                                    noteDate.getText().toString(), noteLocation.getText().toString());
                            iit.execute();

                            return false;
                        } else {
                            return false;
                        }
                    }
                });

                // set size to load
                request.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            } else {
                shareItem(currentNote, noteDate.getText().toString(), noteLocation.getText().toString());
            }
        }

        // Runs for every share type and even when currentNote is null, so the panel is dismissed
        // whatever the outcome.
        animateSharePanel();
    }

    public final void animateSharePanel() {
        // Animate top to bottom
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            sharePanel.setVisibility(View.GONE);
        } else {
            TranslateAnimation animate = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0,                 // fromXDelta
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0,                 // toXDelta
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0,                 // fromYDelta
                    TranslateAnimation.RELATIVE_TO_SELF,
                    1);                 // toYDelta

            // side animation in horizontal
            if (!isPortrait) {
                animate = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF,
                        0,                 // fromXDelta
                        TranslateAnimation.RELATIVE_TO_SELF,
                        1,                 // toXDelta
                        TranslateAnimation.RELATIVE_TO_SELF,
                        0,                 // fromYDelta
                        TranslateAnimation.RELATIVE_TO_SELF,
                        0);             // toYDelta
            }
            animate.setDuration(300);
            sharePanel.startAnimation(animate);

            sharePanel.postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    sharePanel.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 5 with RESULT_OK reloads the note from the database and flags lists for
        // refresh. Other results are ignored.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // reload note to current ensure up to date data
                new LoadNoteTask(activity, noteId).execute();

                // Ensure note list refresh if needed (back pressed from here)
                AppSettings.defaultColorCount = true;
            }
        } else if (requestCode == 30 && resultCode == RESULT_OK) {

            // Code 30 is only requested on API 29 and above, so this check always passes on this
            // path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The document selected by the user won't be returned in the intent.
                // Instead, a URI to that document will be contained in the return intent
                // provided to this method as a parameter.
                // Pull that URI using resultData.getData().

                fileUri = resultData.getData();

                // A null URI abandons the share with a toast. orientationLock stays set.
                if (fileUri == null) {

                    Toast toast = Toast.makeText(activity, "SAF error", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } else {
                    // continue with save and share process
                    startShare(orientationLock);
                }
            }
        }
    }

    /**
     * currentNote is read for the album id before it is cleared. The album screen is brought to
     * the front instead of being recreated.
     */
    @Override
    public void onBackPressed() {
        // delete file recently shared not to save stuff
        if (sharedImageUri != null) {
            DeleteFileTask dft = new DeleteFileTask();
            dft.context = activity;
            dft.execute(sharedImageUri);
        }

        // back to album instead
        Intent intent = new Intent(getBaseContext(), ActivityShowAlbum.class);
        // Pass album id to refresh changes
        if (currentNote != null) {
            intent.putExtra("albumId", currentNote.albumId);
        }
        // avoids reloading entire activity
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);

        // Cleared so that the next opening of this screen reloads from the database instead of
        // showing this note.
        currentNote = null;
        finish();
    }

    /**
     * Both requestCode and grantResults are ignored; the permission is re-checked directly.
     * Granted resumes orientationLock, denied only closes the share panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        //storage
        storagePermitted = AppSettings.hasStoragePermission(activity);

        if (storagePermitted) {
            startShare(orientationLock);
        } else {
            // Only if selected a different option as share button should re-animate
            animateSharePanel();
        }

    }

    /**
     * Handles response from ConfirmDialogFragment
     *
     * @param dialog reference to which dialog is handling the method
     */
    @Override
    public void onFilterChanged(DialogFragment dialog) {
        // Exact class match, so subclasses of either dialog are ignored.
        if (ConfirmDialogFragment.class.equals(dialog.getClass())) {
            ConfirmDialogFragment dialogo = (ConfirmDialogFragment) dialog;
            long deleteId = dialogo.deleteId;
            // Only a non-negative deleteId starts a deletion.
            if (deleteId > -1) {
                // User touched the dialog's positive button
                new DeleteNoteTask(activity, deleteId).execute();
            }
        } else if (PremiumDialogFragment.class.equals(dialog.getClass())) {
            Intent intent = new Intent(getBaseContext(), ActivityPremium.class);
            // avoids reloading entire activity
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Pass direction from dialog - delegation
            intent.putExtra("FROM_DIALOG", true);
            startActivity(intent);
        }
    }

    /**
     * Display the selected note data
     */
    public void showNote(DiaryRecord data) {

        loadingBackground.setVisibility(View.GONE);

        currentNote = data;

        if (currentNote != null) {

            // load note album
            int albumId = currentNote.albumId;

            // album not cached yet
            if (AppSettings.noteStringCache.indexOfKey(albumId) < 0) {
                // fill caches asynchronously
                ThumbnailLoader al = new ThumbnailLoader(activity, albumId, activity.randomAlbumTitle, activity.randomAlbumImage);
                al.execute();
            } else {
                if (isPortrait && AppSettings.titleStringCache.indexOfKey(albumId) > -1)
                    activity.randomAlbumTitle.setText(AppSettings.titleStringCache.get(albumId));

                ThumbnailLoader.loadThumbnail(activity, albumId, sideMargin, activity.randomAlbumImage);
            }


            // show note header data
            noteDate.setText(DateAndTextUtils.formatStoredDate(currentNote.dateTime));

            // isLocked drives the star marker and isPrivate drives the private marker.
            if (currentNote.isStarred) {
                // starred
                noteStar.setVisibility(View.VISIBLE);
            } else {
                noteStar.setVisibility(View.GONE);
            }

            if (currentNote.isPrivate) {
                notePrivate.setVisibility(View.VISIBLE);
            } else {
                notePrivate.setVisibility(View.GONE);
            }

            // The title is set only when a folder name exists; otherwise the layout's text stays.
            if (currentNote.hasTitle()) {
                noteTitle.setText(DateAndTextUtils.parseStyledText(currentNote.title));
                // caption has style after
                DateAndTextUtils.applyTextStyle(activity, currentNote.caption, noteTitle);
            }

            // The location label is filled in later by LoadLocationTask using the note digest.
            new LoadLocationTask(activity, currentNote.locationId).execute();


            LinearLayout noteTagContainer = findViewById(R.id.note_tag_container);
            noteTagContainer.removeAllViews();

            ViewGroup categoryButton;
            CategoryViews cv = new CategoryViews(this);
            int margin = AppSettings.spacing5;
            int margin2 = AppSettings.spacing1;
            // Text categories pad tags 5/1 with no left margin on the button. Icon categories use
            // 3/2 padding and a spacing2 left margin.
            int cm = 0;
            if (!currentNote.category.hasIcon()) {
                categoryButton = cv.createSmallCategoryButton(noteTagContainer, currentNote.getCategoryId());
            } else {
                categoryButton = cv.addSmallIconCategory(noteTagContainer, currentNote.getCategoryId());
                margin = AppSettings.spacing3;
                margin2 = AppSettings.spacing2;
                cm = AppSettings.spacing2;
            }
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) categoryButton.getLayoutParams();
            layout.setMargins(cm, AppSettings.spacing2, AppSettings.spacing3, 0);
            categoryButton.setLayoutParams(layout);

            // footerText holds "#category" followed by " #path" for each page ref. For example, code
            // "trip" with paths "beach" and "food" gives "#trip #beach #food".
            StringBuilder builder = new StringBuilder();
            // Adds global category to tag follow up
            String tagName = "#" + currentNote.category.name;
            footerText = tagName;        // store for sharing note
            builder.append(tagName);

            for (PageRef pageRef : currentNote.getPageRefs()) {
                tagName = pageRef.path;

                builder.append(" #");
                builder.append(tagName);

                FrameLayout tagContainer;
                // In night mode the category's night color is used instead of its default color.
                int tagColor = currentNote.category.getColorRes();
                // night mode color
                if (AppSettings.nightMode) {
                    tagColor = currentNote.category.getColor();
                }
                tagContainer = cv.createTagView(pageRef.path, tagColor);
                // margin to avoid out of screen
                tagContainer.setPadding(0, margin, 0, margin2);
                noteTagContainer.addView(tagContainer);
            }
            // store tag
            footerText = builder.toString();


            sectionsContainer.removeAllViews();
            attachedShareContainer = null;
            // Without hasSectionsFeature only section 0 is shown, whatever pageCount says.
            sectionCount = currentNote.pageCount;
            // if not enabled, just parse first section
            if (!AppSettings.hasSectionsFeature) {
                sectionCount = 1;
            }

            sectionTitles = currentNote.noteLines;
            SparseArray<List<String>> sectionMedias = currentNote.pagePaths;
            SparseArray<List<Integer>> sectionTypes = currentNote.pageTypes;
            SparseArray<List<String>> sectionNames = currentNote.pageNames;
            SparseArray<String> sectionLabels = currentNote.pageLabels;
            SparseArray<String> caps = currentNote.captions;

            // Each SparseArray is read at keys 0 to sectionCount-1, and a missing key yields null.
            // A null media list counts as no media and null names as empty ones; the other lists
            // are used without null checks.
            for (int i = 0; i < sectionCount; i++) {

                String sectionTitle = sectionTitles.get(i);
                List<String> mediaPaths = sectionMedias.get(i);
                List<Integer> mediaTypes = sectionTypes.get(i);
                List<String> mediaNames = sectionNames.get(i);
                String pageLabel = sectionLabels.get(i);
                String cap = caps.get(i);

                ConstraintLayout sectionView;
                sectionView = (ConstraintLayout) View.inflate(this, R.layout.note_section_show, null);
                sectionView.setTag(i);
                sectionsContainer.addView(sectionView);

                TextView noteText = sectionView.findViewById(R.id.note_text);
                if (sectionTitle == null || sectionTitle.isEmpty()) {
                    noteText.setVisibility(View.GONE);
                } else {
                    // sets the section text
                    noteText.setText(DateAndTextUtils.parseStyledText(sectionTitle));

                    if (cap != null) {
                        // caption has style after
                        DateAndTextUtils.applyTextStyle(activity, cap, noteText);
                    }
                }

                int sizeMedia = 0;
                if (mediaPaths != null) {
                    sizeMedia = mediaPaths.size();
                }

                if (sizeMedia > 0) {

                    // send measure of linear layout to size containers
                    int cardMargin = AppSettings.spacing15 * 2;

                    // The width is derived from the screen. With screenWidth 1080 and spacing15 of
                    // 45, it is 1080 - 90 = 990. Landscape uses screenHeight instead.
                    int cardWidth = screenWidth - cardMargin;
                    // set a default cardWidth on horizontal
                    if (!isPortrait) {
                        cardWidth = screenHeight;
                    }

                    // A single item uses the first path, type and name; all three lists must hold
                    // index 0.
                    if (sizeMedia == 1) {

                        ConstraintLayout singlePageFrame = sectionView.findViewById(R.id.single_media_container);

                        // initialize single photo on note, async to set file size upon load
                        MediaThumbnailLoader ci = new MediaThumbnailLoader(activity, singlePageFrame, mediaPaths.get(0), mediaTypes.get(0), mediaNames != null ? mediaNames.get(0) : "", cardWidth, storagePermitted);
                        ci.execute();
                    } else {

                        // remove single photo layout state
                        sectionView.findViewById(R.id.single_media_container).setVisibility(View.GONE);

                        // In portrait without bigImages, four spacing10 margins are removed for
                        // the whole mosaic. With bigImages, only one spacing10 is removed, in the
                        // mosaic branch below.
                        if (isPortrait && !AppSettings.bigImages) {
                            // margin for entire mosaic
                            cardWidth = cardWidth - (AppSettings.spacing10 * 4);
                        }

                        // The mosaic feature plus a firstLetterKey page label shows a plain list
                        // of items instead of a mosaic.
                        if (AppSettings.hasMosaicFeature && pageLabel.equals(AppSettings.firstLetterKey)) {

                            // remove mosaic layout state
                            FrameLayout mosaicLayout = sectionView.findViewById(R.id.mosaic_container);
                            mosaicLayout.setVisibility(View.GONE);

                            // display as multiple photos
                            ViewGroup multiplePhotoFrame = sectionView.findViewById(R.id.multiple_media_container);

                            // Only the first multi-media section becomes the share container.
                            if (attachedShareContainer == null) {
                                attachedShareContainer = sectionView.findViewById(R.id.attached_share_container);
                            }

                            // recycle template
                            ConstraintLayout mediaLayout;

                            // Stops at the shorter of the path and type lists, and never shows
                            // more than 6 items.
                            for (int k = 0; k < mediaPaths.size() && k < mediaTypes.size() && k < 6; k++) {

                                // Despite the name, this holds the media path.
                                String caption = mediaPaths.get(k);
                                int type = mediaTypes.get(k);

                                String funnyName = "";
                                // A missing name becomes an empty string rather than skipping the
                                // item.
                                if (mediaNames != null && mediaNames.size() > k) {
                                    funnyName = mediaNames.get(k);
                                }

                                // add a container with an image and a text label
                                mediaLayout = (ConstraintLayout) View.inflate(this, R.layout.multiple_photo_show, null);
                                MediaThumbnailLoader ci2 = new MediaThumbnailLoader(activity, mediaLayout, caption, type, funnyName, cardWidth, storagePermitted);
                                ci2.execute();

                                multiplePhotoFrame.addView(mediaLayout);
                            }
                        } else {

                            if (AppSettings.bigImages) {
                                // margin for each mosaic
                                cardWidth = cardWidth - (AppSettings.spacing10);
                            }

                            ViewGroup multiplePhotoFrame = sectionView.findViewById(R.id.multiple_media_container);
                            multiplePhotoFrame.setVisibility(View.GONE);

                            FrameLayout mosaicLayout = sectionView.findViewById(R.id.mosaic_container);

                            if (attachedShareContainer == null) {
                                attachedShareContainer = sectionView.findViewById(R.id.attached_share_container);
                            }

                            // secondLetterKey is used unless the mosaic feature is on; then the
                            // page's own label applies.
                            String label = AppSettings.secondLetterKey;
                            if (AppSettings.hasMosaicFeature) {
                                label = currentNote.getPageLabel(i);
                            }

                            MediaThumbnailLoader.MosaicThumbnailLoader ti = new MediaThumbnailLoader.MosaicThumbnailLoader(activity, mosaicLayout, mediaPaths, mediaTypes, mediaNames, label, cardWidth, storagePermitted);
                            // uses a nice mosaic layout
                            ti.useMosaicLayout = true;
                            ti.execute();

                        }
                    }
                } else {
                    // Hide all containers
                    View v = sectionView.findViewById(R.id.single_media_container);
                    v.setVisibility(View.GONE);
                    v = sectionView.findViewById(R.id.multiple_media_container);
                    v.setVisibility(View.GONE);
                    v = sectionView.findViewById(R.id.mosaic_container);
                    v.setVisibility(View.GONE);
                    // little padding
                    v = sectionView.findViewById(R.id.media_margin);
                    v.setVisibility(View.GONE);
                }

            }

        } else {
            // no note to show: close
            finish();
        }
    }

    /**
     * Async task to load note user choice in showNote activity
     */
    public static class LoadNoteTask extends AsyncTask<Void, Void, DiaryRecord> {

        public final WeakReference<ActivityShowNote> activityRef;
        public long noteId;

        public LoadNoteTask(ActivityShowNote context, long id) {
            activityRef = new WeakReference<>(context);
            this.noteId = id;
        }

        @Override
        public DiaryRecord doInBackground(Void... unused) {
            ActivityShowNote activity = activityRef.get();

            if (activity != null && !activity.isFinishing()) {
                return DiaryDatabase.getInstance(activity).getNote(noteId);
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(DiaryRecord data) {
            super.onPostExecute(data);
            ActivityShowNote activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.showNote(data);
            }
        }
    }

    /**
     * Async task to delete a note
     */
    public static class DeleteNoteTask extends AsyncTask<Void, Void, Void> {

        public final WeakReference<ActivityShowNote> activityRef;
        public long noteId;

        public DeleteNoteTask(ActivityShowNote context, long id) {
            activityRef = new WeakReference<>(context);
            this.noteId = id;
        }

        @Override
        public Void doInBackground(Void... unused) {
            ActivityShowNote activity = activityRef.get();

            if (activity != null && !activity.isFinishing()) {
                // The note id is passed to deleteNoteById.
                DiaryDatabase.getInstance(activity).deleteNoteById(activity, noteId);
            }
            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            ActivityShowNote activity = activityRef.get();
            // RESULT_OK tells the caller the note was deleted, and defaultColorCount flags lists
            // for refresh.
            if (activity != null && !activity.isFinishing()) {
                // flag lists for refresh
                AppSettings.defaultColorCount = true;

                // mark as deleted to refresh
                activity.setResult(RESULT_OK);

                // back to previous, the deleted note no longer held for the next opening
                currentNote = null;
                activity.finish();
            }
        }
    }

    /**
     * Async task to load note location label
     */
    public static class LoadLocationTask extends AsyncTask<Void, Void, DiaryEntry> {

        public final WeakReference<ActivityShowNote> activityRef;
        public DiaryEntry location;
        public String placeId;

        public LoadLocationTask(ActivityShowNote context, String placeId) {
            activityRef = new WeakReference<>(context);
            this.placeId = placeId;
        }

        @Override
        public DiaryEntry doInBackground(Void... unused) {
            ActivityShowNote activity = activityRef.get();

            if (activity != null && !activity.isFinishing()) {
                location = DiaryDatabase.getInstance(activity).getLocation(placeId);
            }
            return null;
        }

        @Override
        public void onPostExecute(DiaryEntry data) {
            super.onPostExecute(data);
            ActivityShowNote activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.noteLocation.setText(location.getFullLabel());
            }
        }
    }
}
