/*
 * Opens the tapped thumbnail's media through MediaOpener. It combines the task's path, sizeMode
 * and mediaName with markers from the ThumbnailState the task produced.
 */
package app.util;

import android.view.View;

import app.model.ThumbnailState;
import app.ui.MediaActivity;

public class ThumbClickListener implements View.OnClickListener {
    public final MediaActivity activity;
    public final ImageLoadTask task;
    public final ThumbnailState item;

    public ThumbClickListener(ImageLoadTask task, MediaActivity activity, ThumbnailState item) {
        this.task = task;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // pinned and selected are merged into one flag.
        MediaOpener.open(activity, task.path, task.sizeMode, task.mediaName, item.pinned || item.selected, item.camera, item.isPending(), item.dirty);
    }
}
