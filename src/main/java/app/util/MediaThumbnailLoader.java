package app.util;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ThumbnailState;
import app.ui.DiaryDatabase;
import app.ui.MediaActivity;

import com.vellarel.travelness_travel_diary.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows one media item in a media cell (single_media_container, multiple_photo_show or
 * multiple_photo_edit): the thumbnail in cell_img, at most width wide, and the name in file_name.
 * The cell is made visible once loaded. Without storage permission only placeholders are shown.
 */
public class MediaThumbnailLoader extends ImageLoadTask {
    public final WeakReference<ViewGroup> layoutRef;
    public final WeakReference<ImageView> cellRef;
    public String name;

    public MediaThumbnailLoader(MediaActivity activity, ViewGroup layout, String path, int type, String name, int width, boolean storagePermitted) {
        this.layoutRef = new WeakReference<>(layout);
        this.cellRef = new WeakReference<>((ImageView) layout.findViewById(R.id.cell_img));
        this.name = name;
        bindType(this, activity, path, type, width, false);
        showPlaceholder = storagePermitted;
        hasClick = true;
    }

    /**
     * Same type-to-bind mapping as the mosaic preview. A picture file in a cell is decoded at full
     * width; in a mosaic it is a square tile.
     */
    public static void bindType(ImageLoadTask task, MediaActivity activity, String path, int type, int size, boolean square) {
        if (type == 10) {
            task.bindUri(activity, path, size, square);
        } else if (type == 11) {
            task.bindVideo(activity, path, size, square);
        } else if (type == 0) {
            task.bindImage(activity, path, size, !square, square);
        } else if (type == 1) {
            task.bindVideoFile(activity, path, size);
        } else if (type == 3) {
            task.bindGif(activity, path, size, square);
        } else {
            task.bindWithMode(activity, path, size, type);
        }
    }

    @Override
    public ThumbnailState doInBackground(ImageView... images) {
        // Called through execute() with no view: the cell's own image is loaded.
        return super.doInBackground(cellRef.get());
    }

    @Override
    public void onPostExecute(ThumbnailState newItem) {
        ViewGroup layout = layoutRef.get();
        if (layout != null) {
            TextView label = layout.findViewById(R.id.file_name);
            label.setText(name);
            label.setVisibility(name == null || name.isEmpty() ? View.GONE : View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
        }
        super.onPostExecute(newItem);
    }

    /**
     * Fills a mosaic container with the layout for the label and the number of items; each tile
     * gets its share of width from the mosaic factors.
     */
    public static class MosaicThumbnailLoader extends AsyncTask<Void, Void, List<Float>> {
        public final WeakReference<MediaActivity> activityRef;
        public final WeakReference<FrameLayout> containerRef;
        public List<String> paths;
        public List<Integer> types;
        public String label;
        public int width;
        public boolean storagePermitted;
        /**
         * Replaces whatever the container shows with the mosaic layout; otherwise the layout is
         * added to it.
         */
        public boolean useMosaicLayout = false;

        public MosaicThumbnailLoader(MediaActivity activity, FrameLayout container, List<String> paths, List<Integer> types, List<String> names, String label, int width, boolean storagePermitted) {
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.paths = paths;
            this.types = types;
            this.label = label;
            this.width = width;
            this.storagePermitted = storagePermitted;
        }

        @Override
        public List<Float> doInBackground(Void... voids) {
            MediaActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return null;
            return DiaryDatabase.getInstance(activity).getMosaicFactors(paths.size(), label);
        }

        @Override
        public void onPostExecute(List<Float> factors) {
            MediaActivity activity = activityRef.get();
            FrameLayout container = containerRef.get();
            if (activity == null || activity.isFinishing() || container == null || factors == null) return;
            if (useMosaicLayout) container.removeAllViews();
            BitmapLoader.buildMosaicLayout(activity, container, paths.size(), label);
            // Tiles without a factor or a type stay empty.
            for (int i = 0; i < paths.size() && i < factors.size() && i < types.size(); i++) {
                ImageLoadTask task = new ImageLoadTask();
                bindType(task, activity, paths.get(i), types.get(i), Math.round(width * factors.get(i)), true);
                task.showPlaceholder = storagePermitted;
                task.hasClick = true;
                task.execute((ImageView) container.findViewWithTag("img" + i));
            }
        }
    }
}
