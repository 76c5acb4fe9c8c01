/*
 * Fills one album cell. A background query fetches the album at a position, then its path, picture
 * type and title are cached in AppSettings and an ImageLoadTask is started for the cell's image.
 * onPreExecute hides the views first, and the image task and the portrait title show them again.
 * loadThumbnail builds the same image task from values already cached for a position, with no
 * query.
 */
package app.util;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.EntryItem;
import app.ui.DiaryDatabase;
import app.ui.MediaActivity;

import java.lang.ref.WeakReference;

public class ThumbnailLoader extends AsyncTask<Void, Void, Void> {
    public final WeakReference<MediaActivity> activityRef;
    public final WeakReference<TextView> textRef;
    public final WeakReference<ImageView> imageRef;
    public int position;
    public int thumbSize = AppSettings.spacing15 * 3;
    public EntryItem note;

    public ThumbnailLoader(MediaActivity context, int position, TextView text, ImageView image) {
        this.activityRef = new WeakReference<>(context);
        this.textRef = new WeakReference<>(text);
        this.imageRef = new WeakReference<>(image);
        this.position = position;
    }
    public static void loadThumbnail(final MediaActivity activity, int position, int thumbSize, final ImageView thumbView){
        // Expects both caches to hold this position already, for example from an earlier
        // onPostExecute. Type 3 binds as GIF, 10 as URI, and anything else as an image with square
        // thumbnails.
        int type = AppSettings.intCache.get(position);
        ImageLoadTask task = new ImageLoadTask();
        if (type == 3){
            task.bindGif(activity, AppSettings.noteStringCache.get(position), thumbSize, true);
        } else if (type == 10){
            task.bindUri(activity, AppSettings.noteStringCache.get(position), thumbSize, true);
        } else {
            task.bindImage(activity, AppSettings.noteStringCache.get(position), thumbSize, false, true);
        }
        task.execute(thumbView);
    }
    @Override
    public void onPreExecute() {
        MediaActivity context = activityRef.get();
        if (context == null || context.isFinishing()) return;
        // In landscape the title view is left as it is.
        if (context.isPortrait) textRef.get().setVisibility(View.INVISIBLE);
        imageRef.get().setVisibility(View.INVISIBLE);
    }
    @Override
    public Void doInBackground(Void... voids) {
        MediaActivity context = activityRef.get();
        if (context == null || context.isFinishing()) return null;
        // note is written here and read in onPostExecute, which AsyncTask runs after this returns.
        note = DiaryDatabase.getInstance(context).getAlbum(position);
        return null;
    }
    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        final MediaActivity context = activityRef.get();
        if (context == null || context.isFinishing()) return;
        // Caching these lets loadThumbnail redraw this position later without another query.
        AppSettings.noteStringCache.put(position, note.getPath());
        AppSettings.intCache.put(position, note.pictureType);
        AppSettings.titleStringCache.put(position, note.title);

        ImageLoadTask task = new ImageLoadTask();
        if (note.pictureType == 3){
            task.bindGif(context, note.getPath(), thumbSize, true);
        } else if (note.pictureType == 10) {
            task.bindUri(context, note.getPath(), thumbSize, true);
        } else task.bindImage(context,  note.getPath(), thumbSize, false, true);
        task.execute(imageRef.get());
        // The title is shown only in portrait, matching the portrait-only hide in onPreExecute.
        if (context.isPortrait) {
            textRef.get().setVisibility(View.VISIBLE);
            textRef.get().setText(note.title);
        }
    }
}
