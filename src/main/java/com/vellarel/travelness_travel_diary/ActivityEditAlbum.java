/*
 * Edits or creates one diary album with a title and text style, a color, a single picture, and a
 * date range that is either automatic or custom. onCreate fills the views from draftAlbum, which
 * is loaded by id from DiaryDatabase or kept across recreation by onSaveInstanceState. Picture
 * choices come back through onActivityResult and pass through handleSelectedUri, handleContentUri
 * and importUri, which set picturePath and pictureType before refreshPreview shows them. Dialog
 * results arrive in onFilterChanged, onTimeTick and onCancel. On back with a non-empty title,
 * collectAlbumData builds an EntryItem and SaveAlbumTask writes it off the main thread, then
 * either returns it to the caller or opens ActivityShowAlbum.
 */
package com.vellarel.travelness_travel_diary;

import androidx.core.view.ViewCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.ui.BaseDialogFragment;
import app.ui.ColorPickerDialog;
import app.ui.ConfirmDialogFragment;
import app.ui.CloneConfirmDialogFragment;
import app.ui.DateInputDialog;
import app.ui.CalendarDialogFragment;
import app.ui.DiaryDatabase;
import app.ui.EditAlbumAddClickListener;
import app.ui.EditAlbumClickFocusEditText;
import app.ui.AlbumColorPickerListener;
import app.ui.AlbumToggleClick;
import app.ui.EditAlbumClickListener2;
import app.ui.AlbumFocusClickListener;
import app.ui.AlbumFocusListener;
import app.ui.DatePickerClick;
import app.ui.AlbumDateClickListener;
import app.ui.EditAlbumClickListener;
import app.ui.AlbumSaveClickListener;
import app.ui.AlbumEditClickListener;
import app.ui.EditAlbumTextStyleClickListener;
import app.ui.MediaActivity;
import app.ui.MediaWarningDialog;
import app.ui.OnlineMediaClickListener;
import app.ui.OnlineMediaDialogFragment;
import app.ui.PasswordDialogFragment;
import app.ui.PremiumDialogFragment;
import app.model.EntryItem;
import app.model.MediaItem;
import app.util.AppSettings;
import app.util.BitmapLoader;
import app.util.CaptureFiles;
import app.util.ColorPalette;
import app.util.DateAndTextUtils;
import app.util.FileStorage;
import app.util.MediaThumbnailLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of the dialogs it opens; their results are routed into the
 * date, color, permission, online-picture and premium handling in onFilterChanged, onTimeTick and
 * onCancel.
 */
public class ActivityEditAlbum extends MediaActivity implements CalendarDialogFragment.DateSelectListener, ColorPickerDialog.ColorPickerListener, ConfirmDialogFragment.ConfirmListener, DateInputDialog.DateInputListener, PasswordDialogFragment.PasswordDialogListener, PremiumDialogFragment.ConfirmListener, CloneConfirmDialogFragment.ConfirmDialogListener, OnlineMediaDialogFragment.OnlineMediaListener, MediaWarningDialog.NoticeDialogListener {
    /**
     * Static, so it is shared by every instance. onCreate fills it from the database when an
     * "albumId" extra is given, and onSaveInstanceState overwrites it with collectAlbumData. A
     * recreated instance reads it back, because the saved Bundle only carries the EDIT flag.
     * saveAlbum and discardAndClose reset it to null.
     */
    public static EntryItem draftAlbum = null; // album kept while the Activity is recreated
    public static boolean draftActive = false;

    /**
     * Set by openPictureChooser to either a MediaStore Uri string or a file path. When the camera
     * returns no data, onActivityResult reads it back. It is cleared by ClearTempPathsTask,
     * saveAlbum, discardAndClose and after a capture has been taken over.
     */
    public static String pendingPicturePath = null; // capture target handed to the camera app
    /**
     * Handed to CaptureFiles.delete and nulled by ClearTempPathsTask; saveAlbum and
     * discardAndClose also null it.
     */
    public static String pendingTempPath = null;

    public View okFooter;
    public View okButton;
    public View colorButton;
    public View cameraButton;
    public View onlinePicButton;
    public View onlinePicLockedBg;
    public View fromButton;
    public View toButton;
    public View deletePicButton;
    public View automaticDatesButton;
    public View customRangeLayout;
    public CheckBox automaticDatesCheckBox;
    public TextView fromDateText;
    public TextView toDateText;
    public ConstraintLayout multiplePhotoLayout;
    public ImageView okIcon;

    public ActivityEditAlbum self = this;
    public LinearLayout albumContainer;
    public EditText titleEdit;
    public InputMethodManager inputMethodManager;
    /**
     * While true, the first back press only hides the keyboard instead of saving or closing.
     */
    public boolean keyboardShown = false;
    /**
     * Index into ColorPalette. It comes from draftAlbum or is chosen at random in onCreate, and is
     * replaced by the tag of the view picked in ColorPickerDialog.
     */
    public int colorIndex;

    public boolean fromNote = false; // started with "fromNote": the album is returned to the caller
    public boolean hasTitle = false; // the album has a title
    public boolean isEditing = false; // an existing album is being edited
    /**
     * Copied into album.isPrivate by collectAlbumData.
     */
    public boolean useDefaultStyle = false;
    public int photoWidth; // desired picture width
    /**
     * Date keys from DateAndTextUtils. They are written into the album only when automatic dates
     * are off.
     */
    public int fromDate, toDate;
    /**
     * When it equals 1 and a new album is inserted, SaveAlbumTask passes numAlbums 2 on to
     * ActivityShowAlbum.
     */
    public int albumCount = 0; // number of albums passed by the caller

    public String picturePath = null; // path/uri of the album picture
    public String pictureName; // resolved name of the album picture
    /**
     * -1 means no picture; refreshPreview shows a preview only for values above -1. Cloning a type
     * 10 picture turns it into 0, because the copy is a file.
     */
    public int pictureType = -1; // 0: file, 3: online, 10: media uri
    /**
     * Filled either when cloning is on or when importUri hits a SecurityException.
     * onActivityResult hands it to ImportPictureTask or to the clone dialog, and onCancel drops
     * it.
     */
    public Uri pendingUri = null; // picked Uri waiting to be copied
    /**
     * Built by importUri; SaveAlbumTask links it to the saved album id before inserting it.
     */
    public MediaItem importRecord = null; // Uri permission stored together with the album
    /**
     * Re-read in onCreate, onResume and onRequestPermissionsResult, and passed on to
     * MediaThumbnailLoader.
     */
    public boolean hasStoragePermission; // we have permissions to external storage (sd card)
    /**
     * Saved as album.dateFormat and applied to titleEdit through DateAndTextUtils.applyTextStyle.
     */
    public String textStyle = AppSettings.defaultAlbumTitleStyle;

    public int grayColor;
    /**
     * updateIconTint uses headerColor once there is a title, accentColor in night mode, and
     * otherwise inactiveColor, which onCreate sets to grayColor.
     */
    public int headerColor;
    public int inactiveColor;
    public int accentColor;
    public int lockedBgColor;

    /**
     * Static forwarders to the instance methods; ImportPictureTask.onPostExecute calls
     * refreshPreviewOf.
     */
    public static void hideKeyboardOf(ActivityEditAlbum activity) {
        activity.hideKeyboard();
    }

    public static void refreshPreviewOf(ActivityEditAlbum activity) {
        activity.refreshPreview();
    }

    /**
     * Builds thumbnails off the main thread for the chosen picture. Type 0 goes to
     * createPhotoThumbnail as a file path, type 10 goes to saveThumbnail as a media Uri, and any
     * other type, such as 3 for online, does nothing. onActivityResult starts it only when
     * AppSettings.saveThumbs is on.
     */
    public static class SaveToGalleryTask extends AsyncTask<Void, Void, Void> {
        public String picturePath;
        public int pictureType;
        /**
         * A weak reference, so a pending task does not keep a closed Activity in memory; each step
         * returns early once the Activity is gone or finishing.
         */
        public final WeakReference<ActivityEditAlbum> activityRef;

        public SaveToGalleryTask(ActivityEditAlbum activity, String picturePath, int pictureType) {
            activityRef = new WeakReference<>(activity);
            this.picturePath = picturePath;
            this.pictureType = pictureType;
        }

        @Override
        protected Void doInBackground(Void... urls) {
            ActivityEditAlbum activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return null;
            if (pictureType == 0) { // file path
                BitmapLoader.createPhotoThumbnail(activity, picturePath);
            }
            else if (pictureType == 10) { // media Uri
                BitmapLoader.saveThumbnail(activity, picturePath, pictureType);
            }
            return null;
        }
    }

    /**
     * Copies the content behind a Uri into the app media folder and points the Activity at the
     * copy. picturePath, and pictureType 0 for image MIME types, are written on the background
     * thread. onPostExecute then refreshes the preview and asks the media scanner to index the
     * file.
     */
    public static class ImportPictureTask extends AsyncTask<Void, Void, Void> {
        public Uri sourceUri;
        public String resultPath = null;
        public final WeakReference<ActivityEditAlbum> activityRef;

        public ImportPictureTask(ActivityEditAlbum activity, Uri sourceUri) {
            activityRef = new WeakReference<>(activity);
            this.sourceUri = sourceUri;
        }

        @Override
        protected Void doInBackground(Void... urls) {
            ActivityEditAlbum activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return null;
            ContentResolver resolver = activity.getContentResolver();
            // A null Uri leaves resultPath null, so onPostExecute does nothing.
            if (sourceUri == null) return null;
            InputStream inputStream = null;
            try {
                inputStream = resolver.openInputStream(sourceUri);
                if (inputStream == null) return null;
                String mimeType = resolver.getType(sourceUri);
                // With this fallback the image check below fails, so picturePath moves to the copy
                // while pictureType keeps its earlier value.
                if (mimeType == null) mimeType = "text/plain";
                String lastSegment = sourceUri.getLastPathSegment();
                // A last segment without a dot, for example "1234", carries no extension. A name
                // is then asked of BitmapLoader.resolveFileName, using the resolver and the MIME
                // type.
                if (lastSegment == null || !lastSegment.contains(".")) { // nontypical name
                    lastSegment = BitmapLoader.resolveFileName(resolver, sourceUri, mimeType);
                }
                // A null result leaves the Activity fields untouched, and onPostExecute then skips
                // the refresh and the scan broadcast.
                resultPath = FileStorage.saveToMediaDir(activity, inputStream, lastSegment);
                if (resultPath != null) {
                    activity.picturePath = resultPath;
                    if (mimeType.startsWith("image")) {
                        activity.pictureType = 0;
                        if (AppSettings.saveThumbs) {
                            BitmapLoader.createPhotoThumbnail(activity, resultPath);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            ActivityEditAlbum activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            // Runs on the main thread, so the preview can be updated here using the fields the
            // background step changed.
            if (resultPath != null) {
                // update image to match what was saved
                ActivityEditAlbum.refreshPreviewOf(activity);
                // let the media scanner index the copy
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(new File(resultPath)));
                activity.sendBroadcast(scanIntent);
            }
        }
    }

    /**
     * Hands each pending capture path to CaptureFiles.delete and then clears it, so each path is passed on
     * at most once.
     */
    public static class ClearTempPathsTask extends AsyncTask<Void, Void, Void> {
        public final WeakReference<ActivityEditAlbum> activityRef;

        public ClearTempPathsTask(ActivityEditAlbum activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... args) {
            ActivityEditAlbum activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return null;
            if (pendingPicturePath != null) {
                CaptureFiles.delete(activity, pendingPicturePath);
                pendingPicturePath = null;
            }
            if (pendingTempPath != null) {
                CaptureFiles.delete(activity, pendingTempPath);
                pendingTempPath = null;
            }
            return null;
        }
    }

    /**
     * Inserts a new album or updates the edited one in DiaryDatabase and returns its id, with -1
     * for failure or for an Activity that is gone. onPostExecute finishes the Activity whenever it
     * is still alive, whether or not the save succeeded.
     */
    public static class SaveAlbumTask extends AsyncTask<EntryItem, Void, Integer> {
        /**
         * Only set for new albums. When editing, the extras carry an empty title.
         */
        public String albumTitle = "";
        /**
         * Filled by saveAlbum from the Activity's importRecord before execute.
         */
        public MediaItem importRecord = null;
        public final WeakReference<ActivityEditAlbum> activityRef;

        public SaveAlbumTask(ActivityEditAlbum activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(EntryItem... albums) {
            int insertedId = -1;
            EntryItem album = albums[0];
            ActivityEditAlbum activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return insertedId;
            DiaryDatabase db = DiaryDatabase.getInstance(activity);
            // isEditing is read here on the background thread. onPostExecute resets it, so it must
            // not change while the task runs.
            if (activity.isEditing) {
                db.updateAlbum(activity, album);
                insertedId = album.id;
            }
            else {
                albumTitle = album.title;
                insertedId = db.insertAlbum(activity, album);
            }
            // Stores the Uri permission record with the album id just obtained, so it is written
            // only after the album row exists.
            if (importRecord != null) {
                importRecord.timestamp = insertedId;
                importRecord.mediaType = 1;
                db.insertUriPermission(importRecord);
            }
            return insertedId;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            ActivityEditAlbum activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            // Any id of 0 or more counts as a saved album; -1 skips both the result and the
            // navigation.
            if (result > -1) { // sanity check
                AppSettings.needsRefresh = true;
                // When opened with "fromNote", the caller gets the album id and title through
                // setResult instead of a new screen.
                if (activity.fromNote) {
                    Intent intent = new Intent();
                    intent.putExtra("albumId", result);
                    intent.putExtra("albumTitle", albumTitle);
                    activity.setResult(RESULT_OK, intent);
                }
                else {
                    Intent intent = new Intent(activity, ActivityShowAlbum.class);
                    intent.putExtra("albumId", result);
                    intent.putExtra("albumTitle", albumTitle);
                    // The extra is added only when the caller reported exactly one album and this
                    // run inserted a new one; otherwise it is left out.
                    if (activity.albumCount == 1 && !activity.isEditing) {
                        intent.putExtra("numAlbums", 2);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivityForResult(intent, 5);
                }
            }
            // Reset before finish so nothing later treats the finished Activity as still editing.
            activity.isEditing = false;
            activity.finish();
        }
    }

    // accept a content Uri as a media Uri, keeping a persistable permission when possible
    public final void importUri(Uri sourceUri, int requestCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContentResolver resolver = getContentResolver();
            String contentType = resolver.getType(sourceUri);
            int mediaType = -1;

            if (requestCode == 11 && contentType != null && contentType.startsWith("image")) {
                mediaType = 10; // most generic image
            }
            if (mediaType > -1) {
                try {
                    String sourceUriString = sourceUri.toString();
                    if (sourceUriString.startsWith("content://com.android.providers.downloads")) {
                        // blacklisted
                    }
                    else {
                        // Only the read and write grant bits of the returned Intent are passed on
                        // to takePersistableUriPermission.
                        int flags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        DiaryDatabase db = DiaryDatabase.getInstance(self);
                        // The permission is taken only when DiaryDatabase reports the Uri string
                        // as unused.
                        if (db.isUriUnused(sourceUriString)) {
                            getContentResolver().takePersistableUriPermission(sourceUri, flags);
                        }
                        // The record is linked to the edited album's id, or to -1 for a new album;
                        // SaveAlbumTask replaces it with the real id.
                        long itemId = draftAlbum != null ? draftAlbum.id : -1;
                        importRecord = new MediaItem(sourceUri.toString(), 1, itemId, mediaType);
                    }
                    picturePath = sourceUri.toString();
                    pictureType = mediaType;
                } catch (SecurityException e) {
                    // If the persistable permission is refused, picturePath is left unset and the
                    // Uri is kept for copying or for the clone prompt in onActivityResult.
                    pendingUri = sourceUri;
                }
            }
            else showEmptyDataError();
        }
        else showEmptyDataError();
    }

    /**
     * Asks the provider for a file path and MIME type. With both present and an image type under
     * request code 11, the picture becomes a plain file of type 0. A failed query, missing
     * columns, or an empty path or type all fall back to importUri.
     */
    public final void handleContentUri(Uri uri, int requestCode, Intent data) {
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE };
        Cursor cursor = null;
        // Providers that reject the projection or deny access throw here; the cursor then stays
        // null and the Uri is handed to importUri.
        try { cursor = getContentResolver().query(uri, projection, null, null, null); } catch (IllegalArgumentException | SecurityException ignored) {}

        if (cursor == null) importUri(uri, requestCode, data);
        else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            int typeColumnIndex = cursor.getColumnIndex(projection[1]);

            // Both columns must exist and fall inside the column count before getString is called
            // on them.
            if (columnIndex > -1 && typeColumnIndex > -1 && cursor.getColumnCount() > Math.max(columnIndex, typeColumnIndex)) {
                String filePath = cursor.getString(columnIndex);
                String contentType = cursor.getString(typeColumnIndex);
                // When the provider has no MIME type, the type of the returned Intent is used
                // instead.
                if (contentType == null) contentType = data.getType();

                if (filePath == null || filePath.isEmpty() || contentType == null || contentType.isEmpty()) importUri(uri, requestCode, data);
                else {
                    if (requestCode == 11 && contentType.startsWith("image")) {
                        pictureType = 0;
                        picturePath = filePath;
                    }
                    else showEmptyDataError();
                }
            }
            else importUri(uri, requestCode, data);
            // Closed on every branch that had a cursor, after the path or the fallback has been
            // handled.
            cursor.close();
        }
    }

    // resolve a picked Uri to a media Uri or a file path
    public final void handleSelectedUri(Uri sourceUri, int requestCode, Intent data) {
        String selectedPath = sourceUri.toString();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DateAndTextUtils.isMediaUri(selectedPath)) {

            if (selectedPath.contains("content%3A%2F%2Fmedia")) {
                // URL encoded media Uri inside the picked Uri
                selectedPath = selectedPath.substring(selectedPath.indexOf("content%3A%2F%2Fmedia"));
                try {
                    selectedPath = URLDecoder.decode(selectedPath, "UTF-8");
                    // cut the decoded path after the segment following "media" or "file"
                    int lastPart = selectedPath.indexOf("external");
                    // Continuing the example: "media" is found after "external" in "images/media",
                    // and "file" is not found at all, so maxPos points to "media/42/ORIGINAL".
                    int mPos = selectedPath.indexOf("media", lastPart);
                    int fPos = selectedPath.indexOf("file", lastPart);
                    int maxPos = Math.max(mPos, fPos);
                    if (maxPos > 0) {
                        int lastSlash = selectedPath.indexOf("/", maxPos);
                        lastSlash = selectedPath.indexOf("/", lastSlash + 1);
                        if (lastSlash > 0) selectedPath = selectedPath.substring(0, lastSlash);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            ContentResolver resolver = getContentResolver();
            String contentType = resolver.getType(sourceUri);
            // A known type that is not an image sets nothing, so picturePath stays as it was.
            if (contentType != null) {
                if (contentType.startsWith("image")) {
                    pictureType = 10;
                    picturePath = selectedPath;
                }
            }
            else handleContentUri(sourceUri, requestCode, data);
        }
        else {
            handleContentUri(sourceUri, requestCode, data);
        }
    };

    /**
     * The custom from and to buttons are visible only while automatic dates are unchecked.
     */
    public final void updateTimespanVisibility() {
        if (automaticDatesCheckBox.isChecked()) customRangeLayout.setVisibility(View.GONE);
        else customRangeLayout.setVisibility(View.VISIBLE);
    }

    // update colors depending on theme and content
    public final void updateIconTint() {
        if (hasTitle) okIcon.setColorFilter(headerColor);
        else {
            if (AppSettings.nightMode) okIcon.setColorFilter(accentColor);
            else okIcon.setColorFilter(inactiveColor);
        }
    }

    /**
     * Moving focus to albumContainer takes it away from titleEdit. The keyboard is hidden only if
     * some view had focus.
     */
    public final void hideKeyboard() {
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        keyboardShown = false;
        albumContainer.requestFocus();
    }

    /**
     * Clears the static draft and capture paths, so the next opening of this screen does not pick
     * up this session's data.
     */
    public final void discardAndClose() {
        draftAlbum = null;
        pendingPicturePath = null;
        pendingTempPath = null;
        draftActive = false;
        isEditing = false;
        keyboardShown = false;
        setResult(RESULT_CANCELED);
        finish();
    }

    public final void updateColorButton() {
        // mutate() gives this button its own drawable state, so the color change does not spread
        // to other views sharing the same background.
        GradientDrawable buttonBg =  (GradientDrawable) colorButton.getBackground().getCurrent().mutate();
        buttonBg.setColor(ColorPalette.getPrimaryColor(colorIndex));
        buttonBg.setStroke(AppSettings.spacing4, ColorPalette.getThemeColor(colorIndex));
        colorButton.setBackground(buttonBg);
        ViewCompat.setElevation(colorButton, (float) AppSettings.spacing3);
    }

    // show the picture preview or the picture buttons
    public final void refreshPreview() {
        // The layout is set INVISIBLE, keeping its space, and passed to MediaThumbnailLoader.
        if (picturePath != null && pictureType > -1) {
            // The loader runs asynchronously and receives the layout, the picture, the target
            // width and the permission flag.
            new MediaThumbnailLoader(self, multiplePhotoLayout, picturePath, pictureType, pictureName, photoWidth, hasStoragePermission).execute();
            multiplePhotoLayout.setVisibility(View.INVISIBLE);
            cameraButton.setVisibility(View.GONE);
            onlinePicButton.setVisibility(View.GONE);
            onlinePicLockedBg.setVisibility(View.GONE);
        }
        else {
            // With no picture, the add buttons come back, and the locked background returns only
            // when the online pictures feature is missing.
            multiplePhotoLayout.setVisibility(View.GONE);
            cameraButton.setVisibility(View.VISIBLE);
            onlinePicButton.setVisibility(View.VISIBLE);
            if (!AppSettings.hasOnlinePicturesFeature) onlinePicLockedBg.setVisibility(View.VISIBLE);
        }
    }

    // Launch the camera or system photo picker
    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    public final void openPictureChooser() {
        PackageManager packageManager = getPackageManager();
        boolean hasCamera;
        // FEATURE_CAMERA_ANY exists from API 17 on; older releases can only check for
        // FEATURE_CAMERA.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }
        else hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        Intent contentIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        contentIntent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        List<Intent> chooserIntents = new ArrayList<>();
        Uri target = null;
        if (hasCamera) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                captureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }

            // query the Activities that can handle the capture
            List<ResolveInfo> cameraActivities = packageManager.queryIntentActivities(captureIntent, 0);
            // From Android N on, the capture target is a new MediaStore row. From Q on it is
            // placed under Pictures/<app name> with a generated display name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, BitmapLoader.createMediaFileName(true));
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
                        target = getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
                    }
                    else {
                        target = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                } catch (IllegalArgumentException | UnsupportedOperationException ignored) {}
            }
            if (target != null) pendingPicturePath = target.toString();
            else {
                // The Bundle from createPictureFile supplies both the Uri for the camera and the
                // path to remember.
                Bundle tempBundle = BitmapLoader.createPictureFile(self);
                target = (Uri) tempBundle.get("uri");
                pendingPicturePath = tempBundle.getString("path");
            }

            for (ResolveInfo cameraActivity: cameraActivities) {
                String packageName = cameraActivity.activityInfo.packageName;
                Intent intent = new Intent(captureIntent);
                // The explicit component makes each entry open that specific camera app with the
                // shared EXTRA_OUTPUT target.
                intent.setComponent(new ComponentName(cameraActivity.activityInfo.packageName, cameraActivity.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, target);

                chooserIntents.add(intent);
            }
        }

        Intent chooserIntent = Intent.createChooser(contentIntent, getString(R.string.add_picture));
        // Without a camera the list is empty, and the chooser offers only the pick targets.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents.toArray(new Parcelable[0]));
        startActivityForResult(chooserIntent, 11);
    }

    public final void showEmptyDataError() {
        Toast toast = Toast.makeText(this, R.string.error_empty_data, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * The static draft and capture paths are cleared right after the task starts; the task reads
     * isEditing, fromNote and albumCount from the Activity itself, not from these.
     */
    public final void saveAlbum(EntryItem album) {
        keyboardShown = false;
        // save album
        SaveAlbumTask task = new SaveAlbumTask(self);
        if (importRecord != null) task.importRecord = importRecord;
        task.execute(album);
        AppSettings.needsRefresh = true;
        // clear static objects
        draftAlbum = null;
        pendingPicturePath = null;
        pendingTempPath = null;
    }

    /**
     * Builds a fresh EntryItem from the current views and fields. For an edit, the id and the
     * memory, video, audio and location counts are copied from draftAlbum so the update keeps
     * them.
     */
    public final EntryItem collectAlbumData() {
        EntryItem album = new EntryItem();
        if (isEditing && draftAlbum != null) {
            album.id = draftAlbum.id;
            album.memoryCount = draftAlbum.memoryCount;
            album.videoCount = draftAlbum.videoCount;
            album.audioCount = draftAlbum.audioCount;
            album.locationCount = draftAlbum.locationCount;
            if (album.automaticDates) {
                album.startDate = draftAlbum.startDate;
                album.endDate = draftAlbum.endDate;
            }
        }
        else AppSettings.ratePrompted = AppSettings.ratePending;
        album.title = titleEdit.getText().toString().trim();
        album.dateFormat = textStyle;
        album.colorId = colorIndex;
        // A missing picture is stored as an empty path, and album.pictureType carries the picture's type.
        album.path = picturePath == null ? "" : picturePath;
        album.pictureType = pictureType;
        // Automatic dates are read from the activated state of automaticDatesButton, not from the
        // checkbox.
        album.automaticDates = automaticDatesButton.isActivated();
        // The start and end dates are written only for a custom range, so with automatic dates
        // they keep whatever EntryItem starts with.
        if (!album.automaticDates) {
            album.startDate = fromDate;
            album.endDate = toDate;
        }
        album.isPrivate = this.useDefaultStyle;
        return album;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == 11) {
                String sourcePicturePath = null;
                int sourcePictureType = -1;
                boolean isSinglePicture = false;

                // No ClipData and no data Uri means the camera wrote into the pending target. A
                // media Uri string becomes type 10, and an existing file becomes type 0; anything
                // else is ignored.
                if (data == null || (data.getClipData() == null && data.getData() == null)) {
                    // the camera wrote into the pending capture target
                    if (pendingPicturePath != null && !pendingPicturePath.isEmpty()) {
                        if (DateAndTextUtils.isMediaUri(pendingPicturePath)) {
                            sourcePicturePath = pendingPicturePath;
                            sourcePictureType = 10;
                        }
                        else if (new File(pendingPicturePath).exists()) {
                            sourcePicturePath = pendingPicturePath;
                            sourcePictureType = 0;
                        }
                    }
                }
                else {
                    // A picked item means the capture target went unused, so the pending paths are
                    // cleared in the background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // clear the pending capture targets
                        ClearTempPathsTask task = new ClearTempPathsTask(self);
                        task.execute();
                    }

                    // import image
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        // Only the first item is used, even when several pictures were selected.
                        Uri selectedUri = clip.getItemAt(0).getUri();
                        if (selectedUri != null) {
                            // With cloning on, resolution waits for ImportPictureTask, so the
                            // buttons stay visible until that task's preview refresh.
                            if (AppSettings.clonePhotos) pendingUri = selectedUri; // adjust pictureType after clone
                            else handleSelectedUri(selectedUri, requestCode, data);
                        }
                        // hide selector buttons only if the picture has been added
                        if (picturePath != null && !picturePath.isEmpty()) {
                            cameraButton.setVisibility(View.GONE);
                            onlinePicButton.setVisibility(View.GONE);
                            onlinePicLockedBg.setVisibility(View.GONE);
                        }
                    }
                    else {
                        Uri uri = data.getData();
                        if (uri != null) {
                            if (AppSettings.clonePhotos) pendingUri = uri; // adjust pictureType after clone
                            else handleSelectedUri(uri, requestCode, data);

                            if (picturePath != null && !picturePath.isEmpty()) {
                                cameraButton.setVisibility(View.GONE);
                                onlinePicButton.setVisibility(View.GONE);
                                onlinePicLockedBg.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Example: a camera capture into a MediaStore Uri, with cloning on, is copied to
                // the media folder. sourcePictureType then goes from 10 to 0, and picturePath
                // becomes the path of the copy.
                if (sourcePicturePath != null && !sourcePicturePath.isEmpty()) {
                    String resultPath = sourcePicturePath;
                    if (AppSettings.clonePhotos) {
                        // copy the picture into the media folder
                        InputStream inputStream = null; // of the original picturePath
                        try {
                            // Content Uris are read through the resolver and plain paths through a
                            // FileInputStream; the stream is closed in the finally block either
                            // way.
                            if (DateAndTextUtils.isContentUri(sourcePicturePath)) {
                                inputStream = getContentResolver().openInputStream(Uri.parse(sourcePicturePath));
                            } else {
                                File sourceFile = new File(sourcePicturePath);
                                inputStream = new FileInputStream(sourceFile);
                            }
                            String savePath = FileStorage.saveToMediaDir(self, inputStream, BitmapLoader.createMediaFileName(true));
                            if (sourcePictureType >= 10) sourcePictureType -= 10; // the copy is a file
                            resultPath = savePath;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    picturePath = resultPath;
                    pictureType = sourcePictureType;
                    // Marks a camera result, so the preview is refreshed even with cloning on.
                    isSinglePicture = true;

                    // let the media scanner index the picture
                    Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri saveUri;
                    // The scanner is given the source path, not the copy. A content URI is parsed
                    // as it is and a file path is wrapped as a file Uri.
                    if (DateAndTextUtils.isContentUri(sourcePicturePath)) saveUri = Uri.parse(sourcePicturePath);
                    else saveUri = Uri.fromFile(new File(sourcePicturePath));
                    mediaScannerIntent.setData(saveUri);
                    sendBroadcast(mediaScannerIntent);
                    pendingPicturePath = null; // remove the lock
                }

                // Uses the final picturePath and pictureType, so a cloned copy is thumbnailed as a
                // file.
                if (AppSettings.saveThumbs && picturePath != null && !picturePath.isEmpty()){ // post-process saved files
                    SaveToGalleryTask task = new SaveToGalleryTask(self, picturePath, pictureType);
                    task.execute();
                }

                // pendingUri is set either by the clonePhotos branches above or by a
                // SecurityException in importUri. With cloning on, the copy runs in the background
                // and is consumed once. Otherwise the user is asked through
                // CloneConfirmDialogFragment, and cancelling clears it in onCancel.
                if (pendingUri != null) {
                    if (AppSettings.clonePhotos) {
                        // A picked Uri is copied in the background and consumed here, so it is not
                        // imported again.
                        ImportPictureTask task = new ImportPictureTask(this, pendingUri);
                        task.execute();
                        pendingUri = null;
                    }
                    else {
                        try {
                            CloneConfirmDialogFragment dialog = new CloneConfirmDialogFragment();
                            // The dialog is shown through the support FragmentManager; an
                            // IllegalStateException from show is ignored, leaving pendingUri set.
                            dialog.checkApiLevel();
                            dialog.setCancelable(true);
                            dialog.show(self.getSupportFragmentManager(), "DialogContentClone");
                        } catch (IllegalStateException ignored) {}
                    }
                }

                // With cloning on and a picked picture, the preview refresh comes from
                // ImportPictureTask.onPostExecute once the copy exists.
                if (!AppSettings.clonePhotos || isSinglePicture) refreshPreview();
            }

            // text style picked
            else if (requestCode == 14 && data != null) {
                data.getIntExtra("section", 0);
                String textStyle = data.getStringExtra("textStyle");
                // A null style means the picker made no change, so the current style stays.
                if (textStyle != null) { // no changes, null is returned
                    this.textStyle = textStyle;
                    DateAndTextUtils.applyTextStyle(self, textStyle, titleEdit);
                }
            }
        }
        else {
            // Hands the pending capture paths to ClearTempPathsTask when the chooser was cancelled
            // on Android N and above.
            if (requestCode == 11 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // clear the pending capture targets
                ClearTempPathsTask task = new ClearTempPathsTask(self);
                task.execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_album);
        hasStoragePermission = AppSettings.hasStoragePermission(self);
        int segmentPadding = AppSettings.spacing10;

        grayColor = ContextCompat.getColor(this, R.color.colorGris);
        headerColor = ContextCompat.getColor(this, R.color.themeColorHeaderButton);
        inactiveColor = grayColor;
        accentColor = ContextCompat.getColor(this, R.color.themeColorAccentDark);
        lockedBgColor = ContextCompat.getColor(this, R.color.colorBgLocked);

        updateScreenMetrics();

        ScrollView scrollView = (ScrollView) findViewById(R.id.note_scroll);
        albumContainer = (LinearLayout) findViewById(R.id.album_container);
        titleEdit = (EditText) findViewById(R.id.album_title);
        View titleStyle = findViewById(R.id.title_style);
        colorButton = findViewById(R.id.album_color);
        multiplePhotoLayout = (ConstraintLayout) findViewById(R.id.multiple_photo);
        deletePicButton = multiplePhotoLayout.findViewById(R.id.note_pic_delete);
        View addFab = findViewById(R.id.section_add_photo);
        cameraButton = findViewById(R.id.folder_camera_button);
        onlinePicButton = findViewById(R.id.folder_onlinepic_button);
        onlinePicLockedBg = findViewById(R.id.onlinepic_locked_bg);
        automaticDatesButton = findViewById(R.id.automatic_dates_button);
        automaticDatesCheckBox = (CheckBox) findViewById(R.id.automatic_dates_checkbox);
        customRangeLayout = findViewById(R.id.timespan_custom_range);
        fromButton = findViewById(R.id.timespan_from_button);
        fromDateText = (TextView) findViewById(R.id.timespan_from_date);
        toButton = findViewById(R.id.timespan_to_button);
        toDateText = (TextView) findViewById(R.id.timespan_to_date);
        okFooter = findViewById(R.id.ok_footer);
        okButton = okFooter.findViewById(R.id.button_ok);
        okIcon = (ImageView) okFooter.findViewById(R.id.icon_ok);

        albumContainer.setOnClickListener(new EditAlbumClickListener(this));

        // After recreation only the edit flag is restored; the album itself is still in the static
        // draftAlbum.
        if (savedInstanceState != null) {
            isEditing = savedInstanceState.getBoolean("EDIT");
        }
        else {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle passValues = intent.getExtras();
                if (passValues != null) {
                    // Editing starts only when the id is found in the database; otherwise the
                    // screen creates a new album.
                    if (passValues.containsKey("albumId")) {
                        DiaryDatabase db = DiaryDatabase.getInstance(this);
                        draftAlbum = db.getAlbum(passValues.getInt("albumId"));
                        if (draftAlbum != null) isEditing = true;
                    }
                    // Only the presence of "fromNote" matters, not its value.
                    fromNote = passValues.containsKey("fromNote");
                    albumCount = passValues.getInt("numAlbums", 0);
                }
                else if (isEditing) {
                    isEditing = false;
                    draftAlbum = null;
                }
            }
        }

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A draft with a title also restores its text style and marks hasTitle, which decides the
        // ok icon tint.
        if (draftAlbum != null && draftAlbum.title != null) {
            titleEdit.setText(draftAlbum.title);
            textStyle = draftAlbum.dateFormat;
            hasTitle = true;
        }
        DateAndTextUtils.applyTextStyle(self, textStyle, titleEdit);

        titleEdit.setOnFocusChangeListener(new AlbumFocusListener(this));
        titleEdit.addTextChangedListener(new EditAlbumClickFocusEditText(this));
        if (!AppSettings.hasTextStylesFeature) titleStyle.setBackgroundColor(lockedBgColor);
        titleStyle.setOnClickListener(new EditAlbumTextStyleClickListener(this));

        colorButton.setOnClickListener(new AlbumColorPickerListener(this));
        albumContainer.setOnClickListener(new AlbumEditClickListener(this));
        // A new album starts with a random palette color.
        if (draftAlbum != null) this.colorIndex = draftAlbum.getColorId();
        else this.colorIndex = ColorPalette.randomColorIndex();

        updateColorButton();

        if (draftAlbum != null) {
            this.picturePath = draftAlbum.getPath();
            this.pictureType = draftAlbum.pictureType;
            this.pictureName = draftAlbum.pictureName;
        }

        // picture buttons
        deletePicButton.setOnClickListener(new EditAlbumClickListener2(this));
        cameraButton.setOnClickListener(new EditAlbumAddClickListener(this));
        onlinePicButton.setOnClickListener(new OnlineMediaClickListener(this));
        if (AppSettings.hasOnlinePicturesFeature) onlinePicLockedBg.setVisibility(View.GONE);
        else onlinePicLockedBg.setVisibility(View.VISIBLE);
        // With a stored picture the add buttons are hidden at once; refreshPreview below then
        // starts the loader.
        if (picturePath != null && !picturePath.isEmpty()) {
            cameraButton.setVisibility(View.GONE);
            onlinePicButton.setVisibility(View.GONE);
        }
        else {
            cameraButton.setVisibility(View.VISIBLE);
            onlinePicButton.setVisibility(View.VISIBLE);
            multiplePhotoLayout.setVisibility(View.GONE);
        }

        // size of the picture
        int side = screenWidth - AppSettings.spacing16 * 4;
        photoWidth = isPortrait ? side : screenHeight;

        refreshPreview();

        // New albums start with automatic dates; an existing album keeps its own setting.
        boolean enabledDates = draftAlbum == null || draftAlbum.automaticDates;
        automaticDatesCheckBox.setChecked(enabledDates);
        automaticDatesButton.setActivated(enabledDates);
        updateTimespanVisibility();
        automaticDatesButton.setOnClickListener(new AlbumToggleClick(this));

        // Without a stored start date, both keys come from DateAndTextUtils.shiftDateKey, with
        // first argument 0 and 1.
        if (draftAlbum != null && draftAlbum.startDate > 0) {
            fromDate = draftAlbum.startDate;
            toDate = draftAlbum.endDate;
        }
        else {
            fromDate = DateAndTextUtils.shiftDateKey(0, 0);
            toDate = DateAndTextUtils.shiftDateKey(1, 0);
        }
        fromDateText.setText(DateAndTextUtils.formatRelativeDate(self, fromDate));
        toDateText.setText(DateAndTextUtils.formatRelativeDate(self, toDate));
        // Each end of the range has its own listener; the chosen date returns through onTimeTick
        // or onFilterChanged, where position 1 means the end date.
        fromButton.setOnClickListener(new DatePickerClick(this));
        toButton.setOnClickListener(new AlbumDateClickListener(this));

        findViewById(R.id.button_cancel).setOnClickListener(new AlbumFocusClickListener(this));
        okButton.setOnClickListener(new AlbumSaveClickListener(this));

        // update the ok icon tint
        updateIconTint();
        albumContainer.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        hasStoragePermission = AppSettings.hasStoragePermission(self);
        if (hasStoragePermission) openPictureChooser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission may change while the Activity is in the background, so it is read again
        // on each resume.
        hasStoragePermission = AppSettings.hasStoragePermission(self);
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        if (keyboardShown) hideKeyboard();
        else {
            EntryItem album = collectAlbumData();
            if (album.title.isEmpty()) {
                discardAndClose();
                super.onBackPressed();
            }
            else saveAlbum(album);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Snapshots the current edits into the static draft, which onCreate reads after
        // recreation; for an edit, the id and counts are copied from the previous draft.
        draftAlbum = collectAlbumData();
        outState.putBoolean("EDIT", isEditing);
    }

    @Override
    public void onFilterChanged(DialogFragment fragment) {
        Class currentDialog = fragment.getClass();
        if (fragment instanceof BaseDialogFragment) {
            BaseDialogFragment dialogFragment = (BaseDialogFragment) fragment;
            long timestamp = dialogFragment.timestamp;
            // Position 1 sets the end date; every other position sets the start date.
            if (dialogFragment.position == 1) {
                toDate = DateAndTextUtils.toDateKey(timestamp);
                toDateText.setText(DateAndTextUtils.formatRelativeDate(self, toDate));
            }
            else {
                fromDate = DateAndTextUtils.toDateKey(timestamp);
                fromDateText.setText(DateAndTextUtils.formatRelativeDate(self, fromDate));
            }
        }
        else if (ColorPickerDialog.class.equals(currentDialog)) {
            View selectedView = ((ColorPickerDialog) fragment).selectedView;
            // The tag of the chosen swatch is the palette index; with no selection the index falls
            // back to 0.
            colorIndex = selectedView != null ? (Integer) selectedView.getTag() : 0;
            updateColorButton();
        }
        else if (ConfirmDialogFragment.class.equals(currentDialog)) {
            int titleResource = ((ConfirmDialogFragment) fragment).titleRes;
            // Only the storage permission confirmation triggers a request; its answer arrives in
            // onRequestPermissionsResult.
            if (titleResource == R.string.dialog_permits_title) {
                ActivityCompat.requestPermissions(self, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
            }
        }
        else if (MediaWarningDialog.class.equals(currentDialog)) {
            // Clears whichever warning flag is set, the first before the second, then repeats the
            // camera button click so the add picture flow goes on.
            if (AppSettings.warningFirstImage) AppSettings.saveBooleanSetting(self, 26, false);
            else if (AppSettings.warningFirstImageAndroid11) AppSettings.saveBooleanSetting(self, 29, false);
            cameraButton.performClick();
        }
        else if (OnlineMediaDialogFragment.class.equals(currentDialog)) {
            List<String> onlineUrls = ((OnlineMediaDialogFragment) fragment).urls;
            // Only the first URL is used, stored as type 3 for an online picture.
            if (onlineUrls != null && onlineUrls.size() > 0) {
                picturePath = onlineUrls.get(0);
                pictureType = 3;
                refreshPreview();
            }
        }
        else if (PasswordDialogFragment.class.equals(currentDialog)) {
        }
        else if (PremiumDialogFragment.class.equals(currentDialog)) { // premiumClick
            // Opens ActivityPremium brought to the front without animation, marked as coming from
            // a dialog.
            Intent premiumIntent = new Intent(getBaseContext(), ActivityPremium.class);
            premiumIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            premiumIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            premiumIntent.putExtra("FROM_DIALOG", true);
            startActivity(premiumIntent);
        }
    }

    // dialog cancelled: drop the pending Uri
    @Override
    public void onCancel(DialogFragment dialog) {
        pendingUri = null;
    }

    // a date was picked for the given position (1: end date)
    public void onTimeTick(long timestamp, int position) {
        if (position == 1) {
            toDate = DateAndTextUtils.toDateKey(timestamp);
            toDateText.setText(DateAndTextUtils.formatRelativeDate(self, toDate));
        }
        else {
            fromDate = DateAndTextUtils.toDateKey(timestamp);
            fromDateText.setText(DateAndTextUtils.formatRelativeDate(self, fromDate));
        }
    }
}
