/*
 * Holds one media file's row id, path, display name and type code, and sorts type codes into
 * classes: images 0, 3 and 10, videos 1 and 11, audio 2 and 12, documents 4, 5 and 14.
 */
package app.model;

public class MediaFile {
    public long rowId;
    public String name;
    public String path;
    public int type;
    public boolean flagged = false;
    public boolean starred = false;
    public int extra;

    /**
     * Only image and video codes count as media here; audio and documents do not.
     */
    public boolean isMedia() {
        return isImage(type) || isVideo(type);
    }

    public static boolean isImage(int mediaCode) {
        return (mediaCode == 10) || (mediaCode == 0) || (mediaCode == 3);
    }

    public static boolean isVideo(int mediaCode) {
        return (mediaCode == 11) || (mediaCode == 1);
    }

    public static boolean isDocument(int mediaCode) {
        return (mediaCode == 14) || (mediaCode == 4)
                || (mediaCode == 5);
    }

    public static boolean isAudio(int mediaCode) {
        return (mediaCode == 12) || (mediaCode == 2);
    }

    public MediaFile(long _rowId, String _path, int _type, String _name) {
        rowId = _rowId;
        path = _path;
        type = _type;
        // An empty name is replaced by the text after the last '/' in the path. Example:
        // "/a/b.jpg" gives "b.jpg", and a path without '/' is used whole.
        if (_name.isEmpty())
            name = _path.substring(_path.lastIndexOf("/") + 1);
        else
            name = _name;
    }
}
