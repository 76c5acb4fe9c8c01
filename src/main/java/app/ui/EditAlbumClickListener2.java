/*
 * Clears the album editor's chosen photo or video. It hides the keyboard, shows the camera and
 * online-picture buttons again (and the locked background when the online feature is absent), and
 * hides the multi-photo layout. When the cleared path came from the import record, it gives back
 * the persisted read and write URI permission if the database reports the URI unused. It then
 * drops the record and resets picturePath and pictureType.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityEditAlbum;

// OnClickListener for button to remove photo or video
public class EditAlbumClickListener2 implements View.OnClickListener {
    public final ActivityEditAlbum album;

    public EditAlbumClickListener2(ActivityEditAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        ActivityEditAlbum.hideKeyboardOf(album);
        album.cameraButton.setVisibility(View.VISIBLE);
        album.onlinePicButton.setVisibility(View.VISIBLE);
        if (!AppSettings.hasOnlinePicturesFeature)
            album.onlinePicLockedBg.setVisibility(View.VISIBLE);
        album.multiplePhotoLayout.setVisibility(View.GONE);
        // release permission for imported items, except if used elsewhere
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only a path equal to the import record's URI string was granted through that record;
            // any other path leaves the record in place.
            if (album.importRecord != null
                    && album.picturePath.equals(album.importRecord.uriString)) {
                DiaryDatabase db = DiaryDatabase.getInstance(album.self);
                // A URI still in use elsewhere keeps its permission, so other entries keep their
                // access.
                if (db.isUriUnused(album.picturePath)) {
                    album.getContentResolver().releasePersistableUriPermission(album
                                    .importRecord.getUri(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                                    .FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                album.importRecord = null;
            }
        }
        album.picturePath = null;
        // -1 goes with the null path as the cleared state.
        album.pictureType = -1;
    }
}
