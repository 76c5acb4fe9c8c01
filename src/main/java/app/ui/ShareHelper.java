/*
 * Builds and launches Android share intents for a diary record, and saves or shares a rendered
 * image of it. shareItem runs on the calling thread: it turns the record's media paths into
 * content URIs, builds a body text as the AppSettings share flags allow, and starts the share
 * directly or through a chooser. Each static AsyncTask does file or bitmap work in doInBackground,
 * then builds the intent or shows a toast in onPostExecute, stopping if the activity is gone or
 * finishing. MosaicShareTask and CaptureShareTask pass their saved image between phases through
 * the static sharedImageUri.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.vellarel.travelness_travel_diary.R;

import app.model.DiaryRecord;
import app.util.AppSettings;
import app.util.BitmapLoader;
import app.util.DateAndTextUtils;
import app.util.FileStorage;
import app.util.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class ShareHelper extends MediaActivity {

    public Uri fileUri;
    /**
     * Points at this instance, so shareItem and the orientation methods use the activity itself as
     * their Context.
     */
    public ShareHelper context = this;

    /**
     * Added as the last body section, before any watermark, only when shareTags is on.
     */
    public String footerText;
    public int orientationLock;
    /**
     * View that SaveImageTask and CaptureShareTask capture into a bitmap.
     */
    public View mosaicView;
    /**
     * Static, so it is shared by every MosaicShareTask and CaptureShareTask. doInBackground writes
     * it and onPostExecute of the same task reads it.
     */
    public static Uri sharedImageUri;


    public ShareHelper() {
    }

    /**
     * Only builds and launches intents; the one file it writes is the .txt body in multiple-send
     * mode. The record's media decide between a single ACTION_SEND and an ACTION_SEND_MULTIPLE
     * whose text is also attached as a file.
     */
    public void shareItem(@NonNull DiaryRecord item, String caption, @Nullable String caption2) {
        boolean sendAsText = false;
        StringBuilder builder = new StringBuilder();
        ArrayList<Uri> imageUris = new ArrayList<>();
        ArrayList<String> urlLinks = new ArrayList<>();

        // Create intent
        // -------------
        Intent sharingIntent;

        if (item.hasMedia()) {
            // Only a record with exactly one path and multiType false takes the single-item route.
            // Two or more paths, or a multi-type record, fall to the multiple-send branch below.
            if (item.getPathCount() == 1 && !item.multiType) {
                sharingIntent = new Intent(Intent.ACTION_SEND);
                String path = item.getFirstPath();
                // Web links are not attached as streams. They are collected into urlLinks and end
                // up in the body text.
                if (path.startsWith("http")) {
                    urlLinks.add(path);
                    sharingIntent.setType("text/plain");
                } else {
                    Uri uriToImage = null;
                    // Content URIs are used as they are. File paths are wrapped by the
                    // FileProvider, which throws IllegalArgumentException for files outside its
                    // configured roots, leaving uriToImage null.
                    if (DateAndTextUtils.isContentUri(path)) {
                        uriToImage = Uri.parse(path);
                    } else {
                        try {
                            uriToImage = FileProvider.getUriForFile(
                                    this.context,
                                    "com.vellarel.travelness_travel_diary.provider",
                                    new File(path));
                        } catch (IllegalArgumentException e) {
                            // Nothing to show
                        }
                    }
                    if (uriToImage == null) {
                        // Without a URI the intent carries no stream and no MIME type, but the
                        // method still goes on to build the title and body and try to send them.
                        Toast error = Toast.makeText(context, "Error 43", Toast.LENGTH_SHORT);
                        error.setGravity(Gravity.CENTER, 0, 0);
                        error.show();
                    } else {
                        if (item.getFirstType() == 0 || item.getFirstType() == 10) {
                            sharingIntent.setType("image/*");
                        } else if (item.getFirstType() == 1 || item.getFirstType() == 11) {
                            sharingIntent.setType("video/*");
                        } else {
                            sharingIntent.setType(this.context.getContentResolver().getType(uriToImage));
                        }
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                    }
                }
            } else {
                // The user is told the items go out together, and the method switches to text mode
                // with a text/plain multiple send.
                Toast error = Toast.makeText(this.context, R.string.error_multiple_send, Toast.LENGTH_LONG);
                error.setGravity(Gravity.CENTER, 0, 0);
                error.show();

                // Makes the body text get written into a .txt file further down, attached next to
                // the media URIs.
                sendAsText = true;
                sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.setType("text/plain");
                SparseArray<List<String>> pagePaths = item.pagePaths;
                // SparseArray.valueAt walks entries by position in key order, so every page is
                // visited whatever its key. The null check covers pages stored as null.
                for (int page = 0; page < pagePaths.size(); page++) {
                    List<String> paths = pagePaths.valueAt(page);
                    if (paths != null) {
                        // Each path is sorted as in the single case: http links go to urlLinks,
                        // content URIs are parsed directly, and files are wrapped by the
                        // FileProvider. A file the provider rejects is skipped with no message.
                        for (int j = 0; j < paths.size(); j++) {
                            String currentPath = paths.get(j);
                            if (currentPath.startsWith("http")) {
                                urlLinks.add(currentPath);
                            } else {
                                if (DateAndTextUtils.isContentUri(currentPath)) {
                                    imageUris.add(Uri.parse(currentPath));
                                } else {
                                    try {
                                        imageUris.add(FileProvider.getUriForFile(
                                                this.context,
                                                "com.vellarel.travelness_travel_diary.provider",
                                                new File(currentPath)));
                                    } catch (IllegalArgumentException e) {
                                        // Nothing to show
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A record without media shares plain text only.
            sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
        }

        // Add title and subject
        // ---------------------
        String title;
        // With a title and shareWatermark on, the app name is prefixed, e.g. title 'Rome' becomes
        // '<app name>: Rome'.
        if (item.hasTitle()) {
            title = item.title;
            if (AppSettings.shareWatermark) {
                title = this.context.getString(R.string.app_name) + ": " + title;
            }
        } else {
            // Without a title, the shared-from string resource is formatted with an empty argument
            // and trimmed, and then its last character is cut off.
            title = this.context.getString(R.string.shared_from_my_app, "").trim();
            title = title.substring(0, title.length() - 1);
        }
        sharingIntent.putExtra(Intent.EXTRA_TITLE, title);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        // Set the extra-flags for the intent
        // ----------------------------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Marks the launched activity to be cleared from this task when the task is reset.
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        // Lets the receiving app read the content URIs placed in EXTRA_STREAM.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Add the body text
        // -----------------
        String intentText = "";
        // Body order: folder name, caption, notes (only when hasFirstText() is true), caption2
        // (only with shareLocation), links, footer (only with shareTags).
        if (item.hasTitle()) {
            // The builder holds the title and a newline here. It is cleared before being reused
            // for links, so its content must be copied into intentText first.
            intentText = builder.append(item.title).append("\n").toString();
        }
        intentText = StringHelper.concat(intentText, caption);
        if (item.hasFirstText()) {
            intentText = StringHelper.newBuilder(intentText, "\n").append(item.notes).toString();
        }
        if (AppSettings.shareLocation) {
            intentText = StringHelper.concat(intentText, "\n", caption2);
        }
        if (!urlLinks.isEmpty()) {
            // Links are joined with single newlines and have no leading or trailing one, e.g. two
            // links give 'a\nb'.
            builder.setLength(0);
            for (String link : urlLinks) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(link);
            }
            intentText = StringHelper.appendTo(builder, StringHelper.newBuilder(intentText));
        }
        if (AppSettings.shareTags) {
            intentText = StringHelper.newBuilder(intentText, "\n").append(footerText).toString();
        }
        if (AppSettings.shareWatermark) {
            // The whole body becomes the format argument of the shared-from string resource, so
            // that resource decides where the body appears in the final text.
            intentText = this.context.getString(R.string.shared_from_my_app, intentText);
        }

        // Create text file with the body text
        // -----------------------------------
        if (sendAsText) {
            // Only in multiple-send mode: the body is saved through FileStorage as the record's
            // built file name plus '.txt'.
            ArrayList<String> lines = new ArrayList<>(1);
            lines.add(intentText);
            File txtFile = FileStorage.writeLines(this.context, lines, item.buildFileName(this.context) + ".txt");
            // The text file's URI joins the media URIs, and the whole list goes into EXTRA_STREAM.
            imageUris.add(FileProvider.getUriForFile(
                    this.context,
                    "com.vellarel.travelness_travel_diary.provider",
                    txtFile));
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        }

        // Check if someone can handle it
        // ------------------------------
        if (sharingIntent.resolveActivity(this.context.getPackageManager()) != null) {
            // EXTRA_TEXT is added only after a handler is found. In multiple-send mode the same
            // text also travels in the .txt attachment.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, intentText);
            // On Android 11 or later the intent is started as it is. Earlier versions wrap it in a
            // chooser titled with the send_to string.
            if (AppSettings.isAndroid11OrLater) {
                this.context.startActivity(sharingIntent);
            } else {
                this.context.startActivity(Intent.createChooser(sharingIntent, this.context.getString(R.string.send_to)));
            }
        } else if (sendAsText) {
            Intent sendTextIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sendTextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            sendTextIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendTextIntent.putExtra(Intent.EXTRA_TITLE, title);
            sendTextIntent.putExtra(Intent.EXTRA_SUBJECT, title);

            String path = item.getFirstPath();
            if (path.startsWith("http")) {
                sendTextIntent.setType("text/plain");
            } else {
                Uri uriToImage = null;
                if (DateAndTextUtils.isContentUri(path)) {
                    uriToImage = Uri.parse(path);
                } else {
                    try {
                        uriToImage = FileProvider.getUriForFile(
                                this.context,
                                "com.vellarel.travelness_travel_diary.provider",
                                new File(path));
                    } catch (IllegalArgumentException e) {
                        // Nothing to show
                    }
                }

                // Unlike the single-item branch, an unusable path gives a text/plain intent
                // instead of an error toast, and EXTRA_STREAM then holds null.
                if (uriToImage == null) {
                    sendTextIntent.setType("text/plain");
                } else if (item.getFirstType() == 0 || item.getFirstType() == 10) {
                    sendTextIntent.setType("image/*");
                } else if (item.getFirstType() == 1 || item.getFirstType() == 11) {
                    sendTextIntent.setType("video/*");
                } else {
                    sendTextIntent.setType(this.context.getContentResolver().getType(uriToImage));
                }
                sendTextIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            }
            sendTextIntent.putExtra(Intent.EXTRA_TEXT, intentText);
            // The fallback intent is checked for a handler separately, since it differs in action
            // and type from the one that failed.
            if (sendTextIntent.resolveActivity(this.context.getPackageManager()) != null) {
                if (AppSettings.isAndroid11OrLater) {
                    this.context.startActivity(sendTextIntent);
                } else {
                    this.context.startActivity(Intent.createChooser(sendTextIntent, this.context.getString(R.string.send_to)));
                }
            }
        }
    }

    /**
     * Locks the activity to the orientation the screen has now, derived from the configuration
     * orientation and the display rotation.
     */
    public void applyCurrentOrientation() {

        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            int rotation = windowManager.getDefaultDisplay().getRotation();
            int currentOrientation = this.context.getResources().getConfiguration().orientation;

            // Stays landscape when the configuration reports neither portrait nor landscape.
            int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            switch (currentOrientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // In portrait, rotation 0 or 270 gives portrait, and 90 or 180 gives reverse
                    // portrait. For example, a device held upside down reports ROTATION_180 and is
                    // locked to reverse portrait.
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // In landscape, rotation 0 or 90 gives landscape, and 180 or 270 gives reverse
                    // landscape.
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                    break;
            }
            this.context.setRequestedOrientation(orientation);
        }
    }

    /**
     * Releases the lock so the system chooses again: API 18 and later get FULL_USER, and older
     * versions get UNSPECIFIED.
     */
    public void unlockOrientation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        } else {
            this.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Shares the image of a single note. The image file is copied in a background thread
     * before the share intent is built.
     */
    public static class ShareImageTask extends AsyncTask<Void, Object, Object> {
        /**
         * Weak, so a pending task does not keep a closed activity in memory. Both phases check it
         * before use.
         */
        public final WeakReference<ShareHelper> activityRef;
        public DiaryRecord item;
        public File imageFile;
        /**
         * Placed right after the title line in the body text.
         */
        public String bodyPrefix;
        /**
         * Appended to the body only when shareLocation is on.
         */
        public String bodySuffix;
        /**
         * Set by doInBackground and read in onPostExecute. It stays null if doInBackground
         * returned early.
         */
        public Uri imageUri = null;

        public ShareImageTask(@NonNull ShareHelper activity,
                              @NonNull DiaryRecord item,
                              File imageFile,
                              String caption,
                              String bodySuffix) {
            this.activityRef = new WeakReference<>(activity);
            this.item = item;
            this.imageFile = imageFile;
            this.bodyPrefix = caption;
            this.bodySuffix = bodySuffix;
        }

        // Copy image in background.
        @Override
        public Object doInBackground(Void... params) {
            ShareHelper activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            if (this.item == null) {
                return null;
            }

            // Copy image file
            String path = this.item.getFirstPath();
            // The copy keeps the last segment of the record's first path as its name, e.g.
            // '/x/trip/photo.jpg' gives 'photo.jpg' inside the media directory.
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            File tempImageFile = new File(FileStorage.getMediaDir(activity), fileName);
            FileStorage.copyFile(this.imageFile, tempImageFile);
            // The provider authority here is the package name plus '.provider', while shareItem
            // passes a fixed authority string.
            this.imageUri = FileProvider.getUriForFile(
                    activity,
                    activity.getApplicationContext().getPackageName() + ".provider",
                    tempImageFile);
            return null;
        }


        @Override
        public void onPostExecute(Object stopAsyncTask) {
            super.onPostExecute((Void) stopAsyncTask);

            ShareHelper activity = activityRef.get();
            // Stops without sharing when the activity has been destroyed or is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Build the intent
            // ----------------
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);

            // Set the extra-flags for the intent
            // ----------------------------------
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, this.imageUri);

            String title;
            // With shareTags on, the title starts with the category name joined by ': ', e.g.
            // category 'Food' and title 'Lunch' give 'Food: Lunch'. With it off, an untitled
            // record gets an empty title.
            if (AppSettings.shareTags) {
                title = this.item.category.name;
                if (this.item.hasTitle()) {
                    title = StringHelper.newBuilder(title, ": ").append(this.item.title).toString();
                }
            } else {
                title = this.item.hasTitle() ? this.item.title : "";
            }

            sharingIntent.putExtra(Intent.EXTRA_TITLE, title);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);

            // Create a text description of the diary record
            // ---------------------------------------------
            String intentText = this.item.hasTitle() ? this.item.title : "";
            // A title gets a newline after it so bodyPrefix starts on its own line. Without a
            // title the body starts directly with bodyPrefix.
            if (!intentText.isEmpty()) {
                intentText = StringHelper.concat(intentText, "\n");
            }
            intentText = StringHelper.newBuilder(intentText).append(this.bodyPrefix).toString();
            if (this.item.hasFirstText()) {
                intentText = StringHelper.newBuilder(intentText, "\n").append(this.item.notes).toString();
            }
            if (AppSettings.shareLocation) {
                intentText = StringHelper.newBuilder(intentText, "\n").append(this.bodySuffix).toString();
            }
            // Sections follow in a fixed order: notes, bodySuffix, footer. The watermark then
            // wraps the whole text.
            if (AppSettings.shareTags) {
                intentText = StringHelper.newBuilder(intentText, "\n").append(activity.footerText).toString();
            }
            if (AppSettings.shareWatermark) {
                intentText = activity.getString(R.string.shared_from_my_app, intentText);
            }

            // Check if someone can handle it
            // ------------------------------
            if (sharingIntent.resolveActivity(activity.getPackageManager()) != null) {
                // The body is attached only after a handler is found, and launch follows the same
                // Android 11 rule as shareItem.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, intentText);
                if (AppSettings.isAndroid11OrLater) {
                    activity.startActivity(sharingIntent);
                } else {
                    activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.send_to)));
                }
            }
        }
    }

    /**
     * Captures the activity's mosaicView in the background and saves it as PNG, either to a
     * caller-chosen URI or to the default saved-notes directory. It then reports the result in a
     * toast, restores the passed views and releases the orientation lock.
     */
    public static class SaveImageTask extends AsyncTask<Void, Object, Object> {
        public final WeakReference<ShareHelper> activityRef;
        public DiaryRecord item;
        public final WeakReference<View> primaryViewRef;
        public final WeakReference<View> secondaryViewRef;
        public final WeakReference<View> tertiaryViewRef;
        /**
         * Location of the saved image. Null means failure and selects the error message.
         */
        public Uri savedUri = null;
        /**
         * In the error message, false marks a failed capture and true a failed save.
         */
        public boolean hasBitmap = false;
        /**
         * When null, the image goes to the default directory under a name built from the record.
         */
        public Uri targetUri;

        public SaveImageTask(@NonNull ShareHelper activity,
                             @NonNull DiaryRecord item,
                             @NonNull View primaryView,
                             @NonNull View secondaryView,
                             @NonNull View tertiaryView,
                             Uri targetUri) {
            this.activityRef = new WeakReference<>(activity);
            this.item = item;
            this.primaryViewRef = new WeakReference<>(primaryView);
            this.secondaryViewRef = new WeakReference<>(secondaryView);
            this.tertiaryViewRef = new WeakReference<>(tertiaryView);
            this.targetUri = targetUri;
        }

        @Override
        public Object doInBackground(Void... params) {
            ShareHelper activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            if (this.item == null) {
                return null;
            }

            // The capture uses mosaicView, not any of the views passed to the constructor.
            Bitmap bitmap = BitmapLoader.captureView(activity, activity.mosaicView);
            if (bitmap != null) {
                hasBitmap = true;
                if (this.targetUri != null) {
                    // Save to the specified directory
                    Uri targetUri = this.targetUri;
                    OutputStream out = null;
                    try {
                        out = activity.getContentResolver().openOutputStream(targetUri);
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while opening or writing clears the local URI, so savedUri
                        // below records the failure.
                        targetUri = null;
                    } finally {
                        if (out != null) {
                            try {
                                // Closed in finally so the stream is released on success and
                                // failure alike.
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    this.savedUri = targetUri;
                } else {
                    // Save to the default directory
                    String dirName = activity.getString(R.string.saved_notes_dir);
                    // The file name is the record's built file name plus '.png'. Whatever
                    // saveBitmap returns becomes savedUri, and null is reported as failure.
                    String fileName = this.item.buildFileName(activity) + ".png";
                    this.savedUri = BitmapLoader.saveBitmap(activity, bitmap, dirName, fileName);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((Void) result);

            ShareHelper activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            String message;
            if (this.savedUri == null) {
                File parentDir = FileStorage.getStorageDir(activity, activity.getString(R.string.saved_notes_dir));
                // Error text: no bitmap gives 'no memory'. A bitmap that failed to save gives the
                // saved-notes directory path, or 'path error' if that directory cannot be
                // resolved.
                String errorPath = this.hasBitmap ?
                        parentDir != null ? parentDir.getPath() : "path error"
                        : "no memory";
                message = activity.getString(R.string.msg_save_error, errorPath);
            } else {
                message = activity.getString(R.string.msg_save_ok, this.savedUri.getPath());
            }
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
            toast.show();

            // Restore views
            if (!AppSettings.shareTags) {
                // The primary view is made visible only when shareTags is off, and the secondary
                // only when shareLocation is off. The tertiary view is hidden on every run.
                this.primaryViewRef.get().setVisibility(View.VISIBLE);
            }
            if (!AppSettings.shareLocation) {
                this.secondaryViewRef.get().setVisibility(View.VISIBLE);
            }
            this.tertiaryViewRef.get().setVisibility(View.INVISIBLE);

            // Releases the orientation lock once the save has finished, whatever its outcome.
            activity.unlockOrientation();
        }
    }

    /**
     * Saves the given mosaic bitmap in a background thread and shares it together with
     * the note text.
     */
    public static class MosaicShareTask extends AsyncTask<Void, Object, Object> {
        public final WeakReference<ShareHelper> activityRef;
        /**
         * Progress view, hidden in onPostExecute after both success and failure.
         */
        public final WeakReference<View> progressRef;
        public DiaryRecord item;
        public boolean hasBitmap = false;
        public String bodyPrefix;
        public String bodySuffix;
        /**
         * Bitmap supplied by the caller. Unlike CaptureShareTask, this task does not capture a
         * view itself.
         */
        public Bitmap bitmap;

        public MosaicShareTask(@NonNull ShareHelper activity,
                               @NonNull DiaryRecord item,
                               @NonNull Bitmap bitmap,
                               @NonNull View progressView,
                               String caption,
                               String bodySuffix) {
            this.activityRef = new WeakReference<>(activity);
            this.item = item;
            this.bitmap = bitmap;
            this.progressRef = new WeakReference<>(progressView);
            this.bodyPrefix = caption;
            this.bodySuffix = bodySuffix;
        }

        @Override
        public Object doInBackground(Void... params) {
            ShareHelper activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            if (this.item == null) {
                return null;
            }

            // The static URI is cleared first, so a failed save here cannot leave an earlier
            // share's URI in place for onPostExecute.
            sharedImageUri = null;
            if (this.bitmap != null) {
                hasBitmap = true;
                String dirName = "temp";
                String fileName = "mosaic.png";
                // Saved as temp/mosaic.png, the same directory and name CaptureShareTask uses.
                sharedImageUri = BitmapLoader.saveBitmap(activity, this.bitmap, dirName, fileName);
                if (sharedImageUri == null) {
                    FileStorage.getStorageDir(activity, dirName);
                }
            }
            return null;
        }


        @Override
        public void onPostExecute(Object stopAsyncTask) {
            super.onPostExecute((Void) stopAsyncTask);

            ShareHelper activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Build the intent
            // ----------------
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);

            // Set the extra-flags for the intent
            // ----------------------------------
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            sharingIntent.setType("image/*");
            // Title, body and launch happen only when the image was saved. Otherwise the else
            // branch shows an error toast instead.
            if (sharedImageUri != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, sharedImageUri);

                // Set post's description as title of the shared message
                String title;
                if (this.item.hasTitle()) {
                    title = this.item.title;
                    if (AppSettings.shareWatermark) {
                        title = activity.getString(R.string.app_name) + ": " + title;
                    }
                } else {
                    title = activity.getString(R.string.shared_from_my_app, "").trim();
                    // Here the last two characters are cut off the trimmed shared-from string.
                    title = title.substring(0, title.length() - 2);
                }
                sharingIntent.putExtra(Intent.EXTRA_TITLE, title);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);

                // Create a text description of the diary record
                // ---------------------------------------------
                String intentText = this.item.hasTitle() ? this.item.title : "";
                // The body is built as in ShareImageTask: optional title line, bodyPrefix, then
                // notes, bodySuffix and footer as the settings allow, and finally the watermark.
                if (!intentText.isEmpty()) {
                    intentText = StringHelper.concat(intentText, "\n");
                }
                intentText = StringHelper.newBuilder(intentText).append(this.bodyPrefix).toString();
                if (this.item.hasFirstText()) {
                    intentText = StringHelper.newBuilder(intentText, "\n").append(this.item.notes).toString();
                }
                if (AppSettings.shareLocation) {
                    intentText = StringHelper.newBuilder(intentText, "\n").append(this.bodySuffix).toString();
                }
                if (AppSettings.shareTags) {
                    intentText = StringHelper.newBuilder(intentText, "\n").append(activity.footerText).toString();
                }
                if (AppSettings.shareWatermark) {
                    intentText = activity.getString(R.string.shared_from_my_app, intentText);
                }

                // Check if someone can handle it
                // ------------------------------
                if (sharingIntent.resolveActivity(activity.getPackageManager()) != null) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, intentText);
                    if (AppSettings.isAndroid11OrLater) {
                        activity.startActivity(sharingIntent);
                    } else {
                        activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.send_to)));
                    }
                }

            }else {
                // Same error-text rule as SaveImageTask, but it reports the temp directory.
                File parentDir = FileStorage.getStorageDir(activity, "temp");
                String errorPath = this.hasBitmap ?
                        parentDir != null ? parentDir.getPath() : "path error"
                        : "no memory";
                String message = activity.getString(R.string.msg_save_error, errorPath);
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                toast.show();
            }

            // Hide the progress view
            // ----------------------
            this.progressRef.get().setVisibility(View.GONE);
            // Runs after success and failure alike, together with hiding the progress view.
            activity.unlockOrientation();
        }
    }

    /**
     * Captures the mosaic view in a background thread and shares the resulting image.
     */
    public static class CaptureShareTask extends AsyncTask<Void, Object, Object> {
        /**
         * Weak references to the activity and to the three views restored after sharing.
         */
        public final WeakReference<ShareHelper> activityRef;
        public final WeakReference<View> primaryViewRef;
        public final WeakReference<View> secondaryViewRef;
        public final WeakReference<View> tertiaryViewRef;
        /**
         * Set when the capture produced a bitmap. It picks the error text when sharedImageUri
         * stays null.
         */
        public boolean hasBitmap = false;
        public DiaryRecord item;

        public CaptureShareTask(@NonNull ShareHelper activity,
                                @NonNull DiaryRecord item,
                                @NonNull View primaryView,
                                @NonNull View secondaryView,
                                @NonNull View tertiaryView) {
            this.activityRef = new WeakReference<>(activity);
            this.item = item;
            this.primaryViewRef = new WeakReference<>(primaryView);
            this.secondaryViewRef = new WeakReference<>(secondaryView);
            this.tertiaryViewRef = new WeakReference<>(tertiaryView);
        }

        @Override
        public Object doInBackground(Void... params) {
            ShareHelper activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            if (this.item == null) {
                return null;
            }

            // Captures mosaicView and saves it as temp/mosaic.png. The static URI is reset first,
            // so a failed capture or save leaves it null for onPostExecute.
            Bitmap bitmap = BitmapLoader.captureView(activity, activity.mosaicView);
            sharedImageUri = null;
            if (bitmap != null) {
                hasBitmap = true;
                String dirName = "temp";
                String fileName = "mosaic.png";
                sharedImageUri = BitmapLoader.saveBitmap(activity, bitmap, dirName, fileName);
            }
            return null;
        }


        @Override
        public void onPostExecute(Object stopAsyncTask) {
            super.onPostExecute((Void) stopAsyncTask);

            ShareHelper activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Build the intent
            // ----------------
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);

            // Set the extra-flags for the intent
            // ----------------------------------
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            sharingIntent.setType("image/*");

            // Set post's description as title of the shared message
            String title;
            if (this.item.hasTitle()) {
                title = this.item.title;
                if (AppSettings.shareWatermark) {
                    title = activity.getString(R.string.app_name) + ": " + title;
                }
            } else {
                title = activity.getString(R.string.shared_from_my_app, "").trim();
                title = title.substring(0, title.length() - 2);
            }
            sharingIntent.putExtra(Intent.EXTRA_TITLE, title);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);

            // Only the image and title are sent. This task adds no EXTRA_TEXT body.
            if (sharedImageUri != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, sharedImageUri);

                // Check if someone can handle it
                // ------------------------------
                if (sharingIntent.resolveActivity(activity.getPackageManager()) != null) {
                    if (AppSettings.isAndroid11OrLater) {
                        activity.startActivity(sharingIntent);
                    } else {
                        activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.send_to)));
                    }
                }
            } else {
                // Same error-text rule as the other tasks, reporting the temp directory.
                File parentDir = FileStorage.getStorageDir(activity, "temp");
                String errorPath = this.hasBitmap ?
                        parentDir != null ? parentDir.getPath() : "path error"
                        : "no memory";
                String message = activity.getString(R.string.msg_save_error, errorPath);
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                toast.show();
            }

            // Restore views
            // -------------
            if (!AppSettings.shareTags) {
                // Same view restoration as SaveImageTask: primary shown unless shareTags is on,
                // secondary shown unless shareLocation is on, tertiary hidden.
                this.primaryViewRef.get().setVisibility(View.VISIBLE);
            }
            if (!AppSettings.shareLocation) {
                this.secondaryViewRef.get().setVisibility(View.VISIBLE);
            }
            this.tertiaryViewRef.get().setVisibility(View.INVISIBLE);

            // The orientation lock is released whether or not the share started.
            activity.unlockOrientation();
        }
    }
}
