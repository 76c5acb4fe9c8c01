package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Disposes of a capture target that the camera app was given but that was not used: a media
 * store row made for it, or a temporary file.
 */
public class CaptureFiles {

	public static void delete(Context context, String path) {
		if (DateAndTextUtils.isMediaUri(path)) {
			try {
				context.getContentResolver().delete(Uri.parse(path), null, null);
			} catch (SecurityException ignored) {
			}
		} else {
			new File(path).delete();
		}
	}
}
