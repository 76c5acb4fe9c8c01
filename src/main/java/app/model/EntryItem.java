package app.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.util.AppSettings;
import app.util.ColorPalette;
import app.util.DateAndTextUtils;

/**
 *  Album list entry
 */
public class EntryItem {

    public int id = 0;
    public int parentId = -1;
    public String title = "";
    public String dateFormat = "";
    public int colorId = -1;
    public int pictureType = -1;
    public int startDate = 0;
    public int endDate = 0;
    public boolean automaticDates = true;
    public int memoryCount;
    public int starCount;
    public int videoCount;
    public int audioCount;
    public int locationCount;
    public int photoCount;
    public int fileCount;
    public boolean isPrivate;
    public String pictureName;
    public int cityId;
    public int countryId;
    public int sortIndex = -1;
    public int displayMode = 0;
    public String path = "";

    // New entry with the default title style
    public EntryItem() {
        dateFormat = AppSettings.defaultAlbumTitleStyle;
    }

    /**
     * Turns a null path into an empty string, so callers never receive null.
     */
    public String getPath() {
        if (path == null) {
            path = "";
        }
        return path;
    }

    /**
     * -1 means unassigned. The first call picks a random palette index and keeps it, so later
     * calls return the same color.
     */
    public int getColorId() {
        if (colorId == -1) {
            colorId = ColorPalette.randomColorIndex();
        }
        return colorId;
    }

    /**
     * Gives the section initial for the current album order. Order 3 gives the upper-cased first
     * title letter, or "-" when the title is empty. Order 1 gives endDate/10000 and order 2 gives
     * startDate/10000; for example, 123456 gives "12". Any other order returns null.
     */
    public String getInitial() {
        String initial = null;
        if (AppSettings.albumOrderBy == 3) {
            initial = (title != null && title.length() > 0) ? title.substring(0, 1).toUpperCase() : "-";
        } else if (AppSettings.albumOrderBy == 1) {
            initial = String.valueOf(endDate / 10000);
        } else if (AppSettings.albumOrderBy == 2) {
            initial = String.valueOf(startDate / 10000);
        }
        return initial;
    }

    public boolean hasPath() {
        return path != null && !path.isEmpty();
    }

    public String getMediaName(Context context) {
        // The path is resolved through the content resolver only when pictureType is at least 10 and
        // it is a media or downloads URI. Otherwise just the file name is taken from the string.
        boolean isExternal = pictureType >= 10 && DateAndTextUtils.isMediaOrDownloadsUri(path);
        if ( isExternal ) {
            pictureName = DateAndTextUtils.resolveDisplayName(context, Uri.parse(path));
        } else {
            pictureName = DateAndTextUtils.fileNameFromUri(path);
        }
        return pictureName;
    }

    /**
     * Column positions follow the album query: 0 to 14 and 16 to 20 are read, and 15 is skipped.
     */
    public EntryItem(Cursor cursor) {
        id = cursor.getInt(0);
        parentId = cursor.getInt(1);

        title = cursor.getString(2);

        // A null title gets a placeholder, so getInitial and display code always see a string.
        if (title == null) {
            title = "Error";
        }

        colorId = cursor.getInt(3);

        path = cursor.getString(4);
        startDate = cursor.getInt(5);
        endDate = cursor.getInt(6);
        automaticDates = cursor.getInt(7) == 1;
        displayMode = cursor.getInt(8);
        memoryCount = cursor.getInt(9);
        starCount = cursor.getInt(10);
        photoCount = cursor.getInt(11);
        videoCount = cursor.getInt(12);
        locationCount = cursor.getInt(13);
        isPrivate = cursor.getInt(14) == 1;

        // Column 16 is read only for a non-empty path. A null or empty value gives 0, and any
        // other value must parse as an int. With an empty path, pictureType stays -1.
        if (!getPath().isEmpty()) {
            String externalDir = cursor.getString(16);
            pictureType = externalDir != null && !externalDir.isEmpty() ? Integer.parseInt(externalDir) : 0;
        }

        dateFormat = cursor.getString(17);

        // Fall back to the default style when none is set or styles are unavailable
        if (dateFormat == null || dateFormat.isEmpty() || !AppSettings.hasTextStylesFeature) {
            dateFormat = AppSettings.defaultAlbumTitleStyle;
        }


        audioCount = cursor.getInt(18);
        fileCount = cursor.getInt(19);
        pictureName = cursor.getString(20);
    }
}
