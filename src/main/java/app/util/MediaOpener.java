package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.vellarel.travelness_travel_diary.R;
import com.vellarel.travelness_travel_diary.utils.FullscreenImageActivity;

import java.io.File;

/**
 * Opens a tapped media item: picture files in the full-screen viewer, everything else with the app
 * that handles its type.
 */
public class MediaOpener {

    /**
     * online marks a web address and isUri a content URI; any other path is a file, whose kind is
     * read from its extension (type is not used for that: thumbnails bound without a mode pass 0).
     * name is shown when no app can open the item. Nothing opens when the item is not available
     * (missing file or locked feature) or while the list is still loading.
     */
    public static void open(Activity activity, String path, int type, String name, boolean online, boolean isUri, boolean available, boolean loading) {
        if (!available || loading) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (online) {
            intent.setData(Uri.parse(path));
        } else if (isUri) {
            Uri uri = Uri.parse(path);
            String mimeType = activity.getContentResolver().getType(uri);
            intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
            if (mimeType != null && mimeType.startsWith("image/")) {
                intent = new Intent(activity, FullscreenImageActivity.class);
                intent.putExtra("imgPath", path);
            } else {
                Uri uri = FileProvider.getUriForFile(activity, "com.vellarel.travelness_travel_diary.provider", new File(path));
                intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_app_for_intent, name), Toast.LENGTH_LONG).show();
        }
    }
}
