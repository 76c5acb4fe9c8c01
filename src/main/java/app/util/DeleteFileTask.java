/*
 * Deletes, on a background thread, the file at the path of the first Uri passed to execute. It
 * then sends a media-scanner broadcast through the context field, which must be set before
 * execution. Returns Boolean true when the file was deleted or did not exist.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

public class DeleteFileTask extends AsyncTask {

	public Context context; // for the media scanner broadcast

	@Override
	public Object doInBackground(Object[] objects) {
		Uri[] params = (Uri[]) objects;
		Context context = this.context;
		boolean success = false;

		Uri uri = params[0];
		File f;
		try {
			f = new File(uri.getPath());
			if (f.exists()) {
				if (!f.delete()) {
					return success;
				}
				Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				i.setData(uri);
				context.sendBroadcast(i);
			}
			success = true; // nothing to delete counts as success too
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
}
