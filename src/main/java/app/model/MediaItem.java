/*
 * Describes one media item by its URI string, timestamp, type code and order index. It is built
 * directly from those values or from a cursor row, whose type code picks an icon resource.
 */
package app.model;

import android.database.Cursor;
import android.net.Uri;

import com.vellarel.travelness_travel_diary.R;

public class MediaItem {
    public String uriString;
    public long timestamp;
    public int iconRes;
    public String label;
    public int mediaType;
    public int orderIndex;

    /**
     * The int argument becomes orderIndex; iconRes and label keep their defaults.
     */
    public MediaItem(String _uri, int _id, long _timestamp, int _mediaType) {
        uriString = _uri;
        timestamp = _timestamp;
        mediaType = _mediaType;
        orderIndex = _id;
    }

    public Uri getUri() {
        return Uri.parse(uriString);
    }

    public MediaItem(Cursor cursor) {
        // Column 0 is read but not kept; orderIndex comes from column 4.
        cursor.getInt(0);
        uriString = cursor.getString(1);
        timestamp = cursor.getLong(2);
        mediaType = cursor.getInt(3);
        // Codes 10, 11 and 12 pick the camera, video and audio icons; any other code gets the
        // generic file icon.
        if (mediaType == 10)
            iconRes = R.drawable.ic_camera;
        else if (mediaType == 11)
            iconRes = R.drawable.ic_video_play;
        else if (mediaType == 12)
            iconRes = R.drawable.ic_audio;
        else
            iconRes = R.drawable.ic_media_file;

        orderIndex = cursor.getInt(4);
        // The label is read only when the cursor has a sixth column; otherwise it stays null.
        if (cursor.getColumnCount() > 5)
            label = cursor.getString(5);
    }
}
