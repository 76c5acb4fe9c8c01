/*
 * Loads one thumbnail off the main thread, puts it into an ImageView and attaches click handlers.
 * A caller sets path, size and source flags with one of the bind methods, then calls execute with
 * the target view. doInBackground combines those flags with the AppSettings feature switches to
 * build a ThumbnailState. It either decodes a bitmap through BitmapLoader or only sets marker
 * flags and a state code. onPostExecute reads those markers to choose between a Glide load of
 * path, a fixed drawable or the decoded bitmap. It then attaches ThumbClickListener and
 * ThumbLongClickListener, which read path, sizeMode, mediaName, noteId and albumTitle back from
 * this task.
 */
package app.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.model.ThumbnailState;
import app.ui.MediaActivity;

import com.vellarel.travelness_travel_diary.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask<ImageView, Void, ThumbnailState> {
    /**
     * Target edge in pixels, passed to BitmapLoader and to Glide's override. Square layouts also
     * use it as the view's minimum width and height.
     */
    public int size;
    public boolean square, scaleDown;
    public boolean fitCenter;
    /**
     * Set only by bindWithMode. It feeds new ThumbnailState(sizeMode) in the raw branch and is
     * passed to MediaOpener on click.
     */
    public int sizeMode;
    public String path;
    /**
     * Weak references, so a pending task does not hold the activity or view alive. Each phase
     * returns early once the activity is gone or finishing.
     */
    public WeakReference<MediaActivity> activityRef;
    public WeakReference<ImageView> imageRef;
    public boolean useUriSource = false;
    public boolean isVideo = false;
    public boolean fromCloud = false;
    public boolean isAnimated = false;
    public boolean fromDrive = false;
    public boolean isMissing = false;
    public boolean fromFile = false;
    public boolean isRaw = false;
    public boolean hasClick = false;
    public boolean hasLongClick = false;
    /**
     * When false, the non-raw, non-animated, non-missing cases skip decoding and only mark the
     * item ready.
     */
    public boolean showPlaceholder = true;
    /**
     * noteId and albumTitle are sent as extras by ThumbLongClickListener.
     */
    public long noteId;
    public String albumTitle;
    /**
     * Name handed to MediaOpener on click. It stays empty unless a caller sets it.
     */
    public String mediaName = "";


    /**
     * Exactly one branch runs, tested in this order: raw source, animated, missing, placeholder
     * off, video, cloud or drive, then plain file. A branch whose feature switch is off sets state
     * to 2 instead of loading; 0 is the starting state.
     */
    @Override
    public ThumbnailState doInBackground(ImageView... images) {
        // Stored here rather than in a bind method, so onPostExecute can reach the view passed to
        // execute.
        imageRef = new WeakReference<>(images[0]);
        ThumbnailState newItem = new ThumbnailState();

        newItem.state = 0;
        MediaActivity context = activityRef.get();
        if (context == null || context.isFinishing()) return newItem;

        // The raw branch needs API 21 or later. On older versions a raw task falls through to the
        // later branches.
        if (isRaw && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (useUriSource) {
                boolean isGif = false;
                boolean isScoped = true;
                // Media store file URIs are read through the images collection
                if (path.startsWith("content://media/external/file/")){
                    path = path.replace("external/file", "external/images/media");
                    isScoped = false;
                }
                Uri uri = Uri.parse(path);

                // The MIME type is queried only for URIs that were not rewritten, and only when
                // online pictures are enabled.
                if (isScoped && AppSettings.hasOnlinePicturesFeature) {
                    String mimeType = context.getContentResolver().getType(uri);
                    if (mimeType != null && mimeType.contains("gif")) {
                        isGif = true;
                    }
                }

                // GIFs are not decoded here. hidden makes onPostExecute load the URI with Glide,
                // and camera is passed to MediaOpener on click.
                if (isGif) {
                    newItem.hidden = true;
                    newItem.camera = true;
                } else {
                    newItem = BitmapLoader.loadUriBitmap(context, uri, size, fitCenter, scaleDown, square);
                }
            } else if (isVideo) {
                if (AppSettings.hasMediaPack) {
                    newItem = BitmapLoader.loadUriThumb(context, Uri.parse(path), size, square);
                } else {
                    newItem.video = true;
                    newItem.state = 2;
                }
            } else {
                // Other raw sources get a state built from sizeMode alone, with no decode.
                newItem = new ThumbnailState(sizeMode);
                if (!AppSettings.hasMediaPack && !AppSettings.hasMediaFilesFeature) newItem.state = 2;
            }
        } else if (isAnimated) {
            // pinned makes onPostExecute load path with Glide. State 2 marks the feature as
            // unavailable.
            newItem.pinned = true;
            newItem.state = 0;
            if (!AppSettings.hasOnlinePicturesFeature) newItem.state = 2;
        } else if (isMissing) {
            newItem.bitmap = null;
            newItem.state = 0;
            // selected makes onPostExecute show the online-file icon, and it is passed to
            // MediaOpener merged with pinned.
            newItem.selected = true;
            if (!AppSettings.hasMediaFilesFeature) newItem.state = 2;
        } else if (!showPlaceholder) {
            if (isVideo)
                newItem.video = true;
            else if (fromCloud || fromDrive) newItem = new ThumbnailState(false, fromCloud);

            // The state is marked ready without any pixels being loaded.
            newItem.markReady();
        } else if (isVideo) {
            if(AppSettings.hasMediaPack) newItem = BitmapLoader.loadVideoThumbnail(context, path, size);
            else {
                newItem.video = true;
                newItem.state = 2;
            }
        } else if (fromCloud || fromDrive) {
            // The file is probed only when the matching feature is on; otherwise it counts as
            // absent.
            boolean exists = false;
            if ((AppSettings.hasMediaPack && fromCloud) || (AppSettings.hasMediaFilesFeature && fromDrive)) {
                exists = new File(path).exists();
            }
            newItem = new ThumbnailState(exists, fromCloud);
        } else {
            // GIF files are not decoded. locked lets onPostExecute load them with Glide, and a
            // missing GIF gets state 2.
            if (AppSettings.hasOnlinePicturesFeature && path.endsWith(".gif")){
                newItem.locked = true;
                if(!new File(path).exists()){
                    newItem.state = 2;
                } else newItem.state = 0;
            } else {
                newItem = BitmapLoader.loadFileBitmap(context, path, size, fitCenter, scaleDown, square);
            }
        }
        return newItem;
    }
    /**
     * Runs on the main thread and acts on the first marker set, in this order: pinned, hidden
     * (only with online pictures on), locked while pending and not dirty, the audio/other/selected
     * icons, and finally a fallback drawable or the decoded bitmap. Glide.with throws
     * IllegalArgumentException for a destroyed activity. Those calls are wrapped, so such a
     * failure leaves the view without a new image.
     */
    @Override
    public void onPostExecute(ThumbnailState newItem) {
        super.onPostExecute(newItem);

        MediaActivity context = activityRef.get();
        if (context == null || context.isFinishing() || imageRef.get() == null) return;
        // Clears any gray tint set on this view earlier.
        imageRef.get().setColorFilter(null);

        if (newItem.pinned) {
            try {
                // A pinned item that is neither dirty nor loaded gets the real image. Otherwise
                // the cloud fallback drawable is loaded as the image itself.
                if (!newItem.dirty && !newItem.isLoaded()) {
                    if (square){
                        imageRef.get().setMinimumWidth(size);
                        imageRef.get().setMinimumHeight(size);
                        Glide
                            .with(context)
                            .load(path)
                            .thumbnail(0.1F)
                            .centerCrop()
                            .override(size, size).placeholder(R.drawable.ic_media_online_pic).error(R.drawable.ic_noimg_cloud_sqr)
                            .into(imageRef.get());
                    } else {
                        // Non-square views take AppSettings.maxValue as their minimum size, while
                        // Glide is still asked for size by size pixels.
                        imageRef.get().setMinimumWidth(AppSettings.maxValue);
                        imageRef.get().setMinimumHeight(AppSettings.maxValue);
                        Glide.with(context)
                            .load(path)
                            .thumbnail(0.1F)
                            .override(size, size).placeholder(R.drawable.ic_media_online_pic).error(R.drawable.ic_noimg_cloud)
                            .into(imageRef.get());
                    }
                } else {
                    if (square){
                        imageRef.get().setMinimumWidth(size);
                        imageRef.get().setMinimumHeight(size);
                        Glide.with(context)
                            .load(Integer.valueOf(R.drawable.ic_noimg_cloud_sqr))
                            .thumbnail(0.1F)
                            .centerCrop()
                            .override(size, size).error(R.drawable.ic_noimg_cloud_sqr)
                            .into(imageRef.get());
                    } else {
                        imageRef.get().setMinimumWidth(AppSettings.maxValue);
                        imageRef.get().setMinimumHeight(AppSettings.maxValue);
                        Glide.with(context)
                            .load(Integer.valueOf(R.drawable.ic_noimg_cloud))
                            .thumbnail(0.1F)
                            .override(size, size).error(R.drawable.ic_noimg_cloud)
                            .into(imageRef.get());
                    }
                }
            } catch (IllegalArgumentException ignore) {
            }
        } else if (newItem.hidden && AppSettings.hasOnlinePicturesFeature) {
            try {
                // The layout here follows AppSettings.bigImages rather than this task's square
                // flag, and both variants center-crop.
                if (AppSettings.bigImages) {
                    imageRef.get().setMinimumWidth(size);
                    imageRef.get().setMinimumHeight(size);
                    Glide.with(context)
                        .load(Uri.parse(path))
                        .thumbnail(0.1F)
                        .centerCrop()
                        .override(size, size).placeholder(R.drawable.ic_media_online_pic).error(R.drawable.ic_noimg_sqr)
                        .into(imageRef.get());
                } else {
                    imageRef.get().setMinimumWidth(AppSettings.maxValue);
                    imageRef.get().setMinimumHeight(AppSettings.maxValue);
                    Glide.with(context)
                        .load(Uri.parse(path))
                        .thumbnail(0.1F)
                        .centerCrop()
                        .override(size, size).error(R.drawable.ic_noimg_sqr)
                        .into(imageRef.get());
                }

            } catch (IllegalArgumentException ignore) {
            }
        } else if (newItem.locked && newItem.isPending() && !newItem.dirty){
            try {
                if (square) {
                    imageRef.get().setMinimumWidth(size);
                    imageRef.get().setMinimumHeight(size);
                    try {
                        Glide.with(context)
                            .load(path)
                            .thumbnail(0.1F)
                            .centerCrop()
                            .override(size, size).error(R.drawable.ic_noimg_sqr)
                            .into(imageRef.get());
                    } catch (IllegalArgumentException ignore) {
                        // If loading the path throws IllegalArgumentException, the fallback
                        // drawable is tried instead. A second throw is caught by the outer catch.
                        Glide.with(context)
                            .load(Integer.valueOf(R.drawable.ic_noimg_sqr))
                            .override(size, size).error(R.drawable.ic_noimg_sqr)
                            .into(imageRef.get());
                    }
                } else {
                    imageRef.get().setMinimumWidth(AppSettings.maxValue);
                    imageRef.get().setMinimumHeight(AppSettings.maxValue);
                    Glide.with(context)
                        .load(path)
                        .thumbnail(0.1F)
                        .override(size, size).error(R.drawable.ic_noimg)
                        .into(imageRef.get());
                }
            } catch (IllegalArgumentException ignore) {
            }
        } else if (newItem.audio || newItem.other || newItem.selected) {

            if (newItem.audio) {
                imageRef.get().setImageResource(R.drawable.ic_audio);
                // Audio is tinted gray once loaded or when placeholders are off.
                if (newItem.isLoaded() || !showPlaceholder) {
                    imageRef.get().setColorFilter(AppSettings.grayColor);
                } else imageRef.get().setColorFilter(null);
            } else if (newItem.selected) {
                imageRef.get().setImageResource(R.drawable.ic_media_online_file);
                // A selected item switches to the cloud fallback icon once loaded.
                if (newItem.isLoaded()) {
                    imageRef.get().setImageResource(R.drawable.ic_noimg_cloud_sqr);
                } else imageRef.get().setColorFilter(null);
            } else {
                imageRef.get().setImageResource(R.drawable.ic_media_file);
                if (newItem.isLoaded() || !showPlaceholder) {
                    imageRef.get().setImageResource(R.drawable.ic_file);
                    imageRef.get().setColorFilter(AppSettings.grayColor);
                }
            }
            imageRef.get().setMinimumWidth(size);
            imageRef.get().setMinimumHeight(size);
            // CENTER keeps the icon at its own size inside the view.
            imageRef.get().setScaleType(ImageView.ScaleType.CENTER);
        } else {
            // Loaded or dirty states show a fallback drawable instead of the bitmap. Video wins
            // first, so video=true with square=true gives ic_novid; otherwise square picks
            // ic_noimg_sqr and non-square ic_noimg.
            if (newItem.isLoaded() || newItem.dirty) {
                int placeholderId = newItem.video ? R.drawable.ic_novid : square ? R.drawable.ic_noimg_sqr : R.drawable.ic_noimg;
                if (square) {
                    imageRef.get().setPadding(AppSettings.spacing2, AppSettings.spacing2, AppSettings.spacing2, AppSettings.spacing2);
                    ViewGroup.LayoutParams layoutParams = imageRef.get().getLayoutParams();
                    // Square mode fixes the layout to size by size, padded by spacing2 on every
                    // side.
                    layoutParams.width = size;
                    layoutParams.height = size;
                    imageRef.get().setScaleType(ImageView.ScaleType.FIT_XY);
                }
                imageRef.get().setImageResource(placeholderId);
            } else imageRef.get().setImageBitmap(newItem.bitmap);

        }
        // The view is made visible whichever branch ran, which undoes the hide done in
        // ThumbnailLoader.onPreExecute.
        imageRef.get().setVisibility(View.VISIBLE);

        // The long-click listener is attached only together with the click listener.
        if (hasClick) {
            imageRef.get().setOnClickListener(new ThumbClickListener(this, context, newItem));
            if (hasLongClick) {
                imageRef.get().setOnLongClickListener(new ThumbLongClickListener(this, context));
            }
        }
    }
    /**
     * Binders set fields without clearing other flags, so binding one task twice combines the
     * flags of both calls. Here scaleDown follows the square flag.
     */
    public void bindImage(MediaActivity context, String path, int thumbSize, boolean useFitCenter, boolean useSquareThumb){
        this.activityRef = new WeakReference<>(context);
        this.path = path;
        this.size = thumbSize;
        this.fitCenter = useFitCenter;
        this.square = useSquareThumb;
        this.useUriSource = true;
        this.scaleDown = useSquareThumb;
    }
    /**
     * isRaw sends this task, on API 21 and later, into the URI branch of doInBackground, with its
     * GIF check and BitmapLoader.loadUriBitmap.
     */
    public void bindUri(MediaActivity context, String path, int thumbSize, boolean useSquareThumb){
        this.activityRef = new WeakReference<>(context);
        this.path = path;
        this.size = thumbSize;
        this.useUriSource = true;
        this.isRaw = true;
        this.square = useSquareThumb;
        this.scaleDown = useSquareThumb;
    }
    /**
     * Raw video: a thumbnail is read from the URI when the media pack is available, otherwise
     * state 2 is set.
     */
    public void bindVideo(MediaActivity context, String path, int thumbSize, boolean useSquareThumb){
        this.activityRef = new WeakReference<>(context);
        this.path = path;
        this.size = thumbSize;
        this.isVideo = true;
        this.isRaw = true;
        this.square = useSquareThumb;
    }
    /**
     * A negative thumbSize leaves size at 0 and square false. For example, -1 leaves both unset,
     * while 96 gives a 96-pixel square.
     */
    public void bindVideoFile(MediaActivity context, String path, int thumbSize){
        this.activityRef = new WeakReference<>(context);
        this.path = path;
        this.isVideo = true;
        if (thumbSize > -1){
            this.size = thumbSize;
            this.square = true;
        }
    }
    /**
     * Derives the source flags from sizeMode: 2 means cloud, 4 drive, 5 missing, and 12 or 14 raw.
     * Any other value sets all four to false.
     */
    public void bindWithMode(MediaActivity context, String path, int thumbSize, int sizeMode){
        this.activityRef = new WeakReference<>(context);
        this.path = path;
        this.sizeMode = sizeMode;
        this.size = thumbSize;

        fromCloud = sizeMode == 2;
        fromDrive = sizeMode == 4;
        isMissing = sizeMode == 5;
        isRaw = sizeMode == 12 || sizeMode == 14;
    }
    /**
     * Animated images take the isAnimated branch and are later drawn by Glide through the pinned
     * marker.
     */
    public void bindGif(MediaActivity context, String path, int thumbSize, boolean useSquareThumb){
        this.activityRef = new WeakReference<>(context);
        this.path = path;
        this.isAnimated = true;
        this.size = thumbSize;
        this.square = useSquareThumb;
    }
}
