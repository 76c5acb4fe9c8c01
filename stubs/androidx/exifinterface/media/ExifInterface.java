// Stand-in for androidx.exifinterface:exifinterface (ExifInterface): wraps android.media.ExifInterface.
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    public static final String TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION;
    public static final int ORIENTATION_ROTATE_90 = android.media.ExifInterface.ORIENTATION_ROTATE_90;
    public static final int ORIENTATION_ROTATE_180 = android.media.ExifInterface.ORIENTATION_ROTATE_180;
    public static final int ORIENTATION_ROTATE_270 = android.media.ExifInterface.ORIENTATION_ROTATE_270;

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public ExifInterface(InputStream inputStream) throws IOException {
        exif = new android.media.ExifInterface(inputStream);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
