/*
 * Handles the album editor's add-media button. While either first-image warning flag is set, it
 * shows MediaWarningDialog instead. Otherwise it opens the picture chooser when storage permission
 * is held. Without the permission, it either explains the need through a confirm dialog or
 * requests the permission directly.
 */
package app.ui;

import android.Manifest;
import android.view.View;
import androidx.core.app.ActivityCompat;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.R;

// OnClickListener for button to add photo or video
public class EditAlbumAddClickListener implements View.OnClickListener {
    public final ActivityEditAlbum album;

    public EditAlbumAddClickListener(ActivityEditAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        // Both warning flags must be cleared before any permission check or chooser runs.
        if (!AppSettings.warningFirstImage
                && !AppSettings.warningFirstImageAndroid11) {
            if (!album.hasStoragePermission) {
                // True when the user has refused the permission before without asking not to be
                // asked again; then a rationale dialog is shown instead of the system prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(album.self,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Explain why permissions must be granted
                    try {
                        // An IllegalStateException from show, such as one after the activity state
                        // is saved, is swallowed, so the tap just does nothing.
                        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                        dialog.configure(R.string.dialog_permits_title, R.string.dialog_permits_msg, R.string.continue_);
                        dialog.setCancelable(true);
                        dialog.show(album.self.getSupportFragmentManager(), "DialogConfirm");
                    } catch (IllegalStateException ignore) {
                    }
                } else {
                    // no explanation needed; request the permissions
                    ActivityCompat.requestPermissions(album.self,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            22);
                }
            } else {
                // With permission already held, the chooser opens directly.
                album.openPictureChooser();
            }
        } else {
            // As above, a failed show is ignored.
            try {
                new MediaWarningDialog().show(album.getSupportFragmentManager(), "DialogInfo");
            } catch (IllegalStateException ignore) {
            }
        }
    }


}
