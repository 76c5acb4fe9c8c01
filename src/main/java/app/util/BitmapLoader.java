/*
 * Loads images and video frames from file paths and content URIs into size-limited bitmaps for
 * thumbnails, writes small square JPEG thumbnail files, captures views to bitmaps, saves bitmaps
 * as PNG and picks mosaic layouts. The loaders share one static LRU cache and a set of failed
 * keys. Each builds a key from the source, the requested mode and the size, and returns a cached
 * bitmap when one is present. Otherwise it decodes, downsamples, applies EXIF rotation, scales and
 * optionally center-crops the image, then caches the result. When decoding yields nothing, it
 * falls back to a saved thumbnail file that loadThumbFile finds in getThumbsDir under the name
 * saveThumbnail writes, and every loader calls initCache lazily, so no setup call is needed first.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Size;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.vellarel.travelness_travel_diary.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import app.model.ThumbnailState;

/**
 * All members are static, so the cache and the failed-key set are shared by every caller in the
 * process; a result decoded by one loader is visible to all others that build the same key.
 */
public class BitmapLoader {

    /**
     * Null until initCache runs; capacity is counted in kilobytes, not entries, so one large
     * full-size bitmap can evict many small thumbnails.
     */
    public static LruCache<String, Bitmap> bitmapCache = null;
    /**
     * Holds both source keys, such as URI_ plus the last path segment, and thumbnail keys; a key
     * stored here stops the matching decode path from being tried again until initCache replaces
     * the set.
     */
    public static HashSet<String> failedKeys = null;

    /**
     * Indexed by the letter offset computed in buildMosaicLayout; positions 0 and 1 hold the same
     * layout, so the first two codes give the same arrangement. There is one array for each photo
     * count from two to six.
     */
    public static final int[] layoutsTwo = {R.layout.photo2b, R.layout.photo2b, R.layout.photo2c};
    public static final int[] layoutsThree = {R.layout.photo3b, R.layout.photo3b, R.layout.photo3c, R.layout.photo3d,
            R.layout.photo3e, R.layout.photo3f, R.layout.photo3g};
    public static final int[] layoutsFour = {R.layout.photo4b, R.layout.photo4b, R.layout.photo4c, R.layout.photo4d,
            R.layout.photo4e, R.layout.photo4f, R.layout.photo4g, R.layout.photo4h, R.layout.photo4i, R.layout.photo4j};
    public static final int[] layoutsFive = {R.layout.photo5b, R.layout.photo5b, R.layout.photo5c, R.layout.photo5d,
            R.layout.photo5e, R.layout.photo5f, R.layout.photo5g, R.layout.photo5h};
    public static final int[] layoutsSix = {R.layout.photo6b, R.layout.photo6b, R.layout.photo6c, R.layout.photo6d,
            R.layout.photo6e, R.layout.photo6f, R.layout.photo6g, R.layout.photo6h, R.layout.photo6i, R.layout.photo6j,
            R.layout.photo6k, R.layout.photo6l, R.layout.photo6m, R.layout.photo6n, R.layout.photo6o};

    /**
     * Public Pictures directory from Environment; createVideoThumbnail and createPhotoThumbnail
     * build their thumbnail folder under it and write straight into it when that folder cannot be
     * made.
     */
    public static File getPicturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Creates the cache with one eighth of the heap limit. For example, a 256 MB heap gives 262144
     * KB, so the cache holds up to 32768 KB of bitmap pixels. Calling it again discards every
     * cached bitmap and every failed key.
     */
    public static void initCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measured in KB to match the capacity units; a 200x200 ARGB_8888 bitmap has
                // 160000 bytes and counts as 156.
                return value.getByteCount() / 1024;
            }
        };
        failedKeys = new HashSet<>(); // keys that did not load successfully, so they are not retried
    }


    /**
     * Created on first use by createMediaFileName with the default locale, then reused by every
     * later call.
     */
    public static SimpleDateFormat dateFormat = null;

    /**
     * Names carry the current time only to the second, as IMG_ plus yyyyMMdd_HHmmss plus .jpg or
     * the VID_ and .mp4 pair, so two calls within the same second return the same name.
     */
    public static String createMediaFileName(boolean isImg) {
        if (dateFormat == null) dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String sufix = dateFormat.format(new Date());
        return (isImg ? "IMG_" + sufix + ".jpg" : "VID_" + sufix + ".mp4");
    }


    public static Bundle createPictureFile(Context ctx) {
        File file = new File(FileStorage.getPicturesDir(ctx, null), createMediaFileName(true));
        Bundle bundle = new Bundle();
        bundle.putString("path", file.getAbsolutePath());
        bundle.putParcelable("uri", Uri.fromFile(file));
        return bundle;
    }

    /* ---------------------------------------------------------------------------------- *
     *  Load bitmap for thumbnail display
     *  isFull -- full size, cached under its own key
     *  isExact -- scaled to fit the requested size
     *  isCrop -- scaled and center-cropped to a square
     * ---------------------------------------------------------------------------------- */
    public static ThumbnailState loadUriBitmap(Context ctx, Uri fileUri, int thumbPx, boolean isFull, boolean isExact, boolean isCrop) {
        if (bitmapCache == null) initCache();
        // keyUri is shared by every size and mode of one URI, so a failure recorded under it
        // blocks all variants, while key keeps the cached results apart.
        String keyUri = "URI_" + fileUri.getLastPathSegment();
        String key = isFull ?
                keyUri + "_full" :
                ((isExact ?
                        keyUri + "_exact" :
                        keyUri) + (isCrop ? "_crop" : "") + "_" + thumbPx);

        Bitmap bitmap = bitmapCache.get(key); //get uri from cache
        ThumbnailState tn;
        // Decoding runs only on a cache miss for a URI that has not failed before; on a hit, the
        // else branch below wraps the cached bitmap with state 0.
        if (bitmap == null && !failedKeys.contains(keyUri)) {
            try {
                // From API level Q the content resolver supplies a thumbnail near the requested
                // square, and the steps below bring it to the size the flags ask for.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Size size = new Size(thumbPx, thumbPx);
                    bitmap = ctx.getContentResolver().loadThumbnail(fileUri, size, null);

                    if (isExact || isCrop) {
                        // Here smaller means the returned bitmap exceeds thumbPx on both sides, so
                        // it must be scaled down.
                        boolean smaller = bitmap.getWidth() > thumbPx && bitmap.getHeight() > thumbPx;
                        // If either side came back under thumbPx, double the size is requested so
                        // the later scale works from more pixels; after that reload the bitmap is
                        // always rescaled.
                        if (bitmap.getWidth() < thumbPx || bitmap.getHeight() < thumbPx) {
                            size = new Size(thumbPx * 2, thumbPx * 2);
                            bitmap = ctx.getContentResolver().loadThumbnail(fileUri, size, null);
                            smaller = true;
                        }

                        if (smaller) {
                            float scale;
                            if (isExact && !isCrop) {
                                // Exact fit makes the longer side thumbPx: 400x300 at thumbPx 200
                                // gives scale 0.5 and 200x150.
                                scale = thumbPx * 1.0f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
                            } else if (isCrop) { // scale, the square is cropped afterwards
                                // The shorter side becomes thumbPx so that a full square fits:
                                // 400x300 at 200 becomes 267x200, and cropCenterSquare later cuts
                                // 200x200 from it.
                                scale = thumbPx * 1.0f / Math.min(bitmap.getWidth(), bitmap.getHeight());
                                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
                            }
                        }
                    }

                } else {

                    // Before API level Q the image is decoded in two passes; this first pass only
                    // reads the dimensions into options, so the sample size can be chosen without
                    // allocating pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream input = null;
                    boolean failed;
                    try {
                        // Any of the caught exceptions leaves failed true and bitmap null, so the
                        // code below returns state 2 and records keyUri.
                        input = ctx.getApplicationContext().getContentResolver().openInputStream(fileUri); //OPEN
                        BitmapFactory.decodeStream(input, null, options); // loads bounds
                        if (input != null) input.close();
                        failed = false;
                    } catch (NullPointerException e) {
                        failed = true;
                    } catch (UnsupportedOperationException e) {
                        FileStorage.appendLog(ctx, "DImg", "Unsupported operation " + fileUri.toString() + " -- " + e.getMessage());
                        failed = true;
                    } catch (IllegalStateException e) {
                        FileStorage.appendLog(ctx, "DImg", "Illegal state: " + fileUri.toString() + " -- " + e.getMessage());
                        failed = true;
                    } catch (SecurityException e) {
                        FileStorage.appendLog(ctx, "DImg", "SecurityException: " + fileUri.toString() + " -- " + e.getMessage());
                        failed = true;
                    }
                    if (!failed) {
                        // Portrait means the height is more than one and a half times the width,
                        // in integer math: 1000x1600 gives 1066, which is greater than 1000, so it
                        // is portrait.
                        boolean portrait = options.outHeight * 2 / 3 > options.outWidth;
                        // max is thumbPx for any full, exact or crop request; otherwise it is two
                        // thirds of thumbPx for portrait and one third for the rest, so thumbPx
                        // 300 gives 200 or 100.
                        int max = isFull | isExact | isCrop ? thumbPx : portrait ? thumbPx / 3 * 2 : thumbPx / 3;

                        int scale = 1; // images very big -- just downscale until is smaller than packets of max size
                        // Doubles the power-of-two sample size while halving again would still
                        // leave both sides at least max: 4000x3000 with max 200 stops at 8, which
                        // decodes 500x375.
                        while (options.outWidth / scale / 2 >= max && options.outHeight / scale / 2 >= max) {
                            scale *= 2;
                        }

                        // Outside crop mode, when the sampled size still exceeds thumbPx on a
                        // side, the sample size is halved to keep more pixels, and the bitmap is
                        // scaled afterwards. Continuing the example, 500 is greater than 200, so
                        // scale becomes 4 and the decode is 1000x750. The guard keeps inSampleSize
                        // at least 1.
                        boolean useSmaller = !isCrop && (options.outWidth / scale > thumbPx || options.outHeight / scale > thumbPx);
                        if (useSmaller) {
                            scale = scale / 2;
                            if (scale == 0) scale = 1;
                        }
                        try {
                            // 1 is the EXIF value for no transformation, so the rotation step is
                            // skipped when the tag is absent or cannot be read.
                            int orient = 1;
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = scale;
                            try {
                                input = ctx.getContentResolver().openInputStream(fileUri);
                                bitmap = BitmapFactory.decodeStream(input, null, options);
                                if (input != null) input.close();
                                input = ctx.getContentResolver().openInputStream(fileUri); // second stream for EXIF
                                if (input != null) {
                                    ExifInterface exifInterface = new ExifInterface(input);
                                    orient = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                                }
                            } catch (OutOfMemoryError e) {
                            }
                            if (input != null) input.close();

                            // An out-of-memory error in the decode or the EXIF read is swallowed
                            // above, so bitmap may be null here, and orient holds either the
                            // default or the value that was read.
                            if (bitmap != null) {
                                if (orient != 1) { //need rotation, create, and overwrite bitmap
                                    Matrix m = new Matrix();
                                    // Only 90, 180 and 270 degree rotations change the matrix;
                                    // other non-default values, such as the mirrored ones, leave
                                    // it at identity.
                                    switch (orient) {
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            m.postRotate(270);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            m.postRotate(180);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            m.postRotate(90);
                                            break;
                                    }
                                    // Rotation comes before scaling in this path, so the width and
                                    // height below already match the displayed orientation.
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                                }

                                float scaleVal;
                                if (isExact && !isCrop) {
                                    // In exact mode max equals thumbPx, and the longer side is
                                    // scaled to it.
                                    scaleVal = max * 1.0f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleVal), Math.round(bitmap.getHeight() * scaleVal), false);
                                } else if (useSmaller || isCrop)
                                { //first scale image, then crop square
                                    // Otherwise the shorter side becomes max: the undersampled
                                    // 1000x750 from above becomes 267x200 when max is 200, and
                                    // crop mode then cuts the center square.
                                    scaleVal = max * 1.0f / Math.min(bitmap.getWidth(), bitmap.getHeight());
                                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleVal), Math.round(bitmap.getHeight() * scaleVal), false);
                                }
                            }

                        } catch (OutOfMemoryError e) {
                        } finally {
                            // Because this runs in finally, thumbPx is updated even after an
                            // out-of-memory error in the block above, before the crop and the
                            // fallback key use it.
                            thumbPx = max; // the decoded size is used for cropping and for the thumbnail fallback
                        }
                    }
                }

                // Any bitmap with positive dimensions counts as success and is cached under the
                // mode-specific key. Anything else returns state 2 and records keyUri, which
                // blocks every later size and mode for this URI at the check above.
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) { //image loaded
                    if (isCrop) bitmap = cropCenterSquare(ctx, bitmap, thumbPx);
                    tn = new ThumbnailState(bitmap, 0);
                    bitmapCache.put(key, bitmap); //add image
                } else {
                    tn = new ThumbnailState(null, 2);
                    failedKeys.add(keyUri);
                }
            } catch (IOException e) {
                // I/O and security errors return a default state without recording a failed key,
                // so the next call tries to decode again.
                tn = new ThumbnailState();
            } catch (SecurityException e) {
                tn = new ThumbnailState();
            }

        } else
            tn = new ThumbnailState(bitmap, 0);


        //IF BITMAP IS NULL, TRY TO LOAD THUMBNAIL FROM FILE
        if (bitmap == null) {
            // Fallback for every path that left bitmap null, including a URI that already failed:
            // it looks for a saved thumbnail, first in the cache under key plus _th_ plus the
            // size.
            String keyTh = key + "_th_" + thumbPx;
            Bitmap thumb = bitmapCache.get(keyTh); // try to load cache

            if (thumb != null) //ITEM FOUND as a THUMBNAIL
            {
                tn = new ThumbnailState(thumb, 1);
            } else if (!failedKeys.contains(key))
            {
                // The URI string is passed with video set, so loadThumbFile names the file from
                // the last path segment the same way saveThumbnail does; a URI ending in 57 maps
                // to th_ms_57.jpg.
                tn = loadThumbFile(ctx, fileUri.toString(), thumbPx, true); //load thumbnail
                if (tn.isLoaded())
                    failedKeys.add(keyTh);
                else
                    bitmapCache.put(keyTh, tn.bitmap); //cache bitmap thumbnail
            } else
                tn = new ThumbnailState();
        }
        // Set on every state this method returns, whichever branch produced it.
        tn.camera = true;

        return tn;
    }


    /* ---------------------------------------------------------------------------------- *
     *  Video Thumbnail
     * ---------------------------------------------------------------------------------- */
    public static ThumbnailState loadVideoThumbnail(Context ctx, String videoPath, int thumbPx) {
        // Starts from a default state so that a complete failure still returns a non-null
        // ThumbnailState.
        ThumbnailState tn = new ThumbnailState();
        if (bitmapCache == null) initCache();

        // A positive thumbPx asks for a square crop of that size and gives a size-specific key,
        // while zero or less keeps the plain path as the key and skips cropping. The minithumb
        // size gets a _mini suffix in both the main key and the thumbnail key.
        boolean crop = thumbPx > 0;
        String key = crop ? videoPath + "_crop" + thumbPx : videoPath;
        boolean minithumb = crop && thumbPx == AppSettings.minithumbSize;
        if (minithumb) key = key + "_mini";

        boolean match = false;
        Bitmap bitmap = bitmapCache.get(key); //get video from cache
        if (bitmap == null) {
            // getDimension returns pixels as a float. Larger sizes take a full-screen frame scaled
            // so its shorter side equals thumbPx, with the play icon drawn in the middle, and
            // other sizes take the mini frame with no icon. The icon is drawn before cropping, but
            // because the crop is also centered the icon stays centered in the square.
            if (crop && thumbPx > ctx.getResources().getDimension(R.dimen.minithumb))
            {
                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                if (bitmap != null) {
                    float scale = thumbPx * 1.0f / Math.min(bitmap.getWidth(), bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
                    //draw icon over
                    overlayBitmap(bitmap, loadDrawableBitmap(ctx, R.drawable.ic_video_play));
                }
                tn = new ThumbnailState(bitmap, 0);
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                tn = new ThumbnailState(bitmap, 0);
            }

            // When no frame could be made, a saved thumbnail for the same video is tried, first
            // from the cache under the path plus _th and then from its file. A failed file load
            // records keyTh so the file is not read again.
            if (bitmap == null) { //FAILED !

                String keyTh = videoPath + "_th";
                if (minithumb) keyTh = keyTh + "_mini";
                if (!failedKeys.contains(keyTh)) {
                    Bitmap thumb = bitmapCache.get(keyTh);
                    if (thumb != null) {
                        tn = new ThumbnailState(thumb, 1);
                        bitmap = thumb;
                    } else { //TRY TO LOAD thumbnail FILE
                        tn = loadThumbFile(ctx, videoPath, thumbPx, false);
                        // State 1 is what loadThumbFile returns when it produced a scaled bitmap;
                        // only then is the play icon considered.
                        if (tn.state == 1) { // icon + thumb
                            Bitmap icon = loadDrawableBitmap(ctx, R.drawable.ic_video_play);
                            if (!tn.isLoaded()) {
                                bitmap = tn.bitmap;
                                overlayBitmap(bitmap, icon);
                                tn.bitmap = bitmap;
                            }
                            // The bitmap from the thumbnail file is then cached under keyTh rather
                            // than under the main key.
                            key = keyTh; //save after crop
                            match = true;
                        } else {
                            failedKeys.add(keyTh);
                        }
                    }
                } else {
                    // keyTh has already failed, so nothing is loaded; match only marks the branch
                    // as settled, and with a null bitmap nothing is cached.
                    tn = new ThumbnailState();
                    match = true;
                }
            } else {
                match = true;
            }

            if (bitmap != null) { //CROP DIFFERENT SIZE IF NEEDED, BUT, ONLY CACHE ONE KEY VALUE

                if (crop) {
                    // Frames from every source are cut to a thumbPx square here; cropCenterSquare
                    // stretches a frame whose side is shorter than thumbPx, as a mini frame may
                    // be.
                    bitmap = cropCenterSquare(ctx, bitmap, thumbPx);
                    tn.bitmap = bitmap;
                }

                // match is false when the bitmap came from the keyTh cache entry, which is already
                // cached, or when the thumbnail file failed and bitmap is null.
                if (match) bitmapCache.put(key, bitmap);
            }

        } else { //Loaded from cache
            // On a cache hit the stored bitmap was already cropped and overlaid, so it is returned
            // as it is with state 0.
            tn.bitmap = bitmap;
            tn.state = 0;
        }
        tn.video = true;
        return tn;
    }


    /**
     * Writes a 100-pixel square JPEG at quality 25, named th_ plus the video's base name, into a
     * thumbs folder under the public Pictures directory; /x/VID_1.mp4 gives th_VID_1.jpg. Returns
     * false only when writing throws; an absent video, an existing thumbnail or a frame that
     * cannot be extracted all return true.
     */
    public static boolean createVideoThumbnail(Context ctx, String videoPath) {
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            File thumbDir = new File(BitmapLoader.getPicturesDir(), "Travelness/thumbs");
            boolean thumbDirExists = true;
            if (!thumbDir.exists()) {
                // A .nomedia marker is created together with the folder so media scanners skip
                // these thumbnails; if mkdirs fails, the thumbnail goes into the Pictures
                // directory itself.
                thumbDirExists = thumbDir.mkdirs();

                File nomedia = new File(thumbDir.getPath(), ".nomedia");
                try {
                    nomedia.createNewFile();//dont index this
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!thumbDirExists) thumbDir = BitmapLoader.getPicturesDir();
            String thumbFileName = "th_" + videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf("."));
            File thumbFile = new File(thumbDir.getPath(), thumbFileName + ".jpg");
            // An existing thumbnail is kept and never regenerated.
            if (!thumbFile.exists()) {
                int thumbPx = 100;
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                if (bitmap != null) {
                    // The shorter side is scaled to 100 and then the center square is cut: a
                    // 1920x1080 frame becomes 178x100 and then 100x100.
                    float scale = thumbPx * 1.0f / Math.min(bitmap.getWidth(), bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
                    bitmap = cropCenterSquare(ctx, bitmap, thumbPx);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(thumbFile); // overwrite
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /* ---------------------------------------------------------------------------------- *
     *  Load bitmap for thumbnail display
     * ---------------------------------------------------------------------------------- */
    public static ThumbnailState loadFileBitmap(Context ctx, final String filePath, int thumbPx, boolean isFull, boolean isExact, boolean isCrop) {
        // Uses the same key scheme as loadUriBitmap but built on the full path, so /p/a.jpg at 200
        // with crop gives /p/a.jpg_crop_200. max starts at thumbPx so the thumbnail key below
        // still has a size when no decode happened.
        if (bitmapCache == null) initCache();
        String key = isFull ? filePath + "_full" : ((isExact ? filePath + "_exact" : filePath) + (isCrop ? "_crop" : "") + "_" + thumbPx);
        Bitmap bitmap = bitmapCache.get(key);
        ThumbnailState tn;
        // Set only when this call produced something to record, either a fully decoded bitmap or
        // an attempt to load a thumbnail file.
        boolean makeCache = false;
        int max = thumbPx;

        // Decodes only on a cache miss for a path that exists; a file that does not exist goes
        // straight to the thumbnail fallback.
        if (bitmap == null && new File(filePath).exists()) {
                /*
                 * First decode with inJustDecodeBounds=true to check dimensions
                 * Calculate inSampleSize
                 */
            BitmapFactory.Options options;
            try {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options); // loads bounds
                boolean portrait = options.outHeight * 2 / 3 > options.outWidth;
                // Uses the same sizing rule as the pre-Q branch of loadUriBitmap: thumbPx for
                // full, exact or crop, otherwise a third or two thirds of it depending on the
                // portrait test.
                max = isFull | isExact | isCrop ? thumbPx : portrait ? thumbPx / 3 * 2 : thumbPx / 3;
                int scale = 1; // images very big -- just downscale until is smaller than packets of max size
                while (options.outWidth / scale / 2 >= max && options.outHeight / scale / 2 >= max) {
                    scale *= 2;
                }

                // Example in exact mode: a 3000x4000 photo at thumbPx 600 stops the loop at 4,
                // which decodes 750x1000. Since 1000 is greater than 600, 2 is used instead,
                // giving 1500x2000, and the longer side is then scaled to 600, giving 450x600.
                boolean useSmaller = !isCrop && (options.outWidth / scale > thumbPx || options.outHeight / scale > thumbPx);
                if (useSmaller) {
                    scale = scale / 2;
                    if (scale == 0) scale = 1;
                }

                options.inJustDecodeBounds = false; // Decode bitmap with inSampleSize set
                options.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(filePath, options);

                float scaleVal;
                if (isExact && !isCrop) {
                    // After a full decode, options.outWidth and outHeight hold the sampled
                    // bitmap's size, so they match the bitmap being scaled.
                    scaleVal = max * 1.0f / Math.max(options.outWidth, options.outHeight);
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleVal), Math.round(bitmap.getHeight() * scaleVal), false);
                } else if (useSmaller || isCrop)
                { //first scale image, then crop square
                    scaleVal = max * 1.0f / Math.min(options.outWidth, options.outHeight);
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleVal), Math.round(bitmap.getHeight() * scaleVal), false);
                }

                //check image orientation
                final ExifInterface exif = new ExifInterface(filePath);
                // Orientation is applied after scaling in this path; in exact mode the longer side
                // stays at max whichever way the image turns, and the crop below works on the
                // rotated result.
                int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                if (orient != 1) { //need rotation, create new bitmap and store it
                    Matrix m = new Matrix();
                    switch (orient) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            m.postRotate(270);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            m.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            m.postRotate(90);
                            break;
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }

                if (isCrop) bitmap = cropCenterSquare(ctx, bitmap, thumbPx);

                // Reached only when every step succeeded. Any Throwable, including out-of-memory,
                // skips it, so a bitmap decoded before the failure is still returned with state 0
                // but is not cached.
                makeCache = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            makeCache = false; // loaded from cache, or no file
        }


        if (bitmap == null) {
            // The fallback key uses max, which differs from thumbPx only for plain thumbnails
            // after the bounds were read.
            String keyTh = filePath + "_th_" + max;
            Bitmap thumb = bitmapCache.get(keyTh);
            if (thumb != null) {
                tn = new ThumbnailState(thumb, 1);
                makeCache = false;
            } else {
                // A path already recorded as failed under its main key gets an empty state.
                // Otherwise the saved thumbnail file is read at size max, and the key switches to
                // keyTh so the result or the failure is recorded under the thumbnail key.
                if (!failedKeys.contains(key)) { //TRY TO LOAD A FILE
                    tn = loadThumbFile(ctx, filePath, max, false);
                    key = keyTh; //loading a thumb
                } else {
                    tn = new ThumbnailState();
                }
                makeCache = true;
            }
        } else {
            tn = new ThumbnailState(bitmap, 0);
        }

        // Records either the bitmap in the cache or the key as failed; a cache hit or a thumbnail
        // found in the cache records nothing.
        if (makeCache) {
            if (tn.bitmap == null) {
                failedKeys.add(key);
            } else {
                bitmapCache.put(key, tn.bitmap);
            }
        }

        return tn;
    }


    /* ---------------------------------------------------------------------------------- *
     *  Try to load a saved thumbnail file for a path or a uri string
     * ---------------------------------------------------------------------------------- */
    public static ThumbnailState loadThumbFile(Context ctx, String fileDir, int thumbPx, boolean video)
    {

        // Caps the requested size at AppSettings.maxValue before scaling.
        if(thumbPx > AppSettings.maxValue) thumbPx = AppSettings.maxValue;
        File outDir = getThumbsDir(ctx);

        String thFileName = "th_";

        if(video){
            if (fileDir.endsWith("/")) fileDir = fileDir.substring(0, fileDir.length()-1);
            String fileName = fileDir.substring(fileDir.lastIndexOf("/")+1);  //from name to extension
            thFileName = "th_" + (fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : "ms_" + fileName);
        }
        else{ //IMAGES
            // Image names need both a slash and a dot: /p/IMG_1.jpg gives th_IMG_1, a dot only
            // before the last slash gives wrongFileName, and a string lacking either keeps th_
            // alone.
            if (fileDir.contains("/") && fileDir.contains(".")) {
                thFileName = fileDir.lastIndexOf("/") < fileDir.lastIndexOf(".") ?
                        "th_" + fileDir.substring(fileDir.lastIndexOf("/") + 1, fileDir.lastIndexOf(".")) : "wrongFileName";

            }

        }
        File thFile = new File(outDir, thFileName + ".jpg");
        ThumbnailState tn;
        if (thFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(thFile.getAbsolutePath(), options);
            // An undecodable file or a non-positive size returns an empty state, since
            // createScaledBitmap needs positive dimensions.
            if (bitmap == null || thumbPx <= 0 || bitmap.getWidth() <=0 || bitmap.getHeight() <=0) {
                tn = new ThumbnailState();
            } else {
                try {
                    // Scaled to a thumbPx square whatever its shape; files written by
                    // saveThumbnail are already square, so they keep their proportions.
                    bitmap = Bitmap.createScaledBitmap(bitmap, thumbPx, thumbPx, false);
                    tn = new ThumbnailState(bitmap, 1);
                }catch(OutOfMemoryError e){
                    tn = new ThumbnailState(); // no value
                }
            }
        } else {
            tn = new ThumbnailState();
        }

        return tn;
    }


    /**
     * Draws the view at its current size onto a bitmap filled first with the theme background
     * color, so transparent parts of the view come out in that color. The view must already have a
     * positive width and height for createBitmap to accept them.
     */
    public static Bitmap captureView(Context ctx, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        int color = ContextCompat.getColor(ctx, R.color.themeColorBgLight);
        Canvas c = new Canvas(bitmap);
        c.drawColor(color);
        view.draw(c);
        return bitmap;
    }

    /**
     * While drawing, padding is set to AppSettings.spacing3 on all sides, and afterwards it is set
     * to zero, not to any earlier value. Sizes are raised to at least 1x1, and null is returned
     * for a null view or when the bitmap cannot be allocated.
     */
    public static Bitmap captureView(View view, final int color) {
        Bitmap b = null;
        if (view != null) {
            try {
                int p = AppSettings.spacing3;
                view.setPadding(p, p, p, p);
                int w = view.getWidth();
                if (w < 1) w = 1;
                int h = view.getHeight();
                if (h < 1) h = 1;
                b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                c.drawColor(color);
                view.draw(c);
                view.setPadding(0, 0, 0, 0);
            } catch (OutOfMemoryError e) {
            }
        }
        return b;
    }

    /**
     * Writes the bitmap as PNG, where the quality argument has no effect, under name in
     * FileStorage's directory for path, replacing any file of that name. The content URI comes
     * from the FileProvider registered as the package name plus .provider, and any exception
     * returns null.
     */
    public static Uri saveBitmap(Context ctx, Bitmap bitmap, String path, String name) {
        File dir = FileStorage.getStorageDir(ctx, path);
        File file = new File(dir, name); //overwrites
        FileOutputStream fos = null;
        Uri uri = null;
        try {
            fos = new FileOutputStream(file); // overwrite
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            uri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".provider", file);
            if (!name.equals("mosaic.png") && uri != null) {
                //Instantiate the Intent
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                //Get the URI of the file to add to the media scanner
                Uri contentUri = Uri.fromFile(file);
                //Set the URI in the Intent
                intent.setData(contentUri);
                //Broadcast the Intent
                ctx.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }


    /**
     * When the bitmap covers cropSize on both sides, a square is cut from the center: 300x200 at
     * 200 starts at x 50. When one side is shorter, the largest centered square is cut from the
     * other side and stretched to cropSize: 150x300 at 200 takes 150x150 from y 75 and scales it
     * to 200x200. Null or empty bitmaps come back unchanged, and a crop error is logged, leaving b
     * as it stood.
     */
    public static Bitmap cropCenterSquare(Context ctx, Bitmap b, int cropSize) {
        if (b != null && b.getWidth() > 0 && b.getHeight() > 0) {
            int cropW = b.getWidth() > cropSize ? (b.getWidth() - cropSize) / 2 : 0;
            int cropH = b.getHeight() > cropSize ? (b.getHeight() - cropSize) / 2 : 0;
            // bigEnough is false exactly when a side is shorter than cropSize, because the offset
            // for such a side is zero.
            boolean bigEnough = !(cropW + cropSize > b.getWidth() || cropH + cropSize > b.getHeight()); //crop outside bounds
            try {
                if (bigEnough) {
                    b = Bitmap.createBitmap(b, cropW, cropH, cropSize, cropSize);
                } else if (b.getWidth() < cropSize) {
                    cropH = (b.getHeight() - b.getWidth()) / 2;
                    // A negative offset means the bitmap is wider than it is tall, so no square is
                    // cut and the whole bitmap is stretched to the square.
                    if (cropH >= 0) {
                        b = Bitmap.createBitmap(b, cropW, cropH, b.getWidth(), b.getWidth());
                    }
                    b = Bitmap.createScaledBitmap(b, cropSize, cropSize, false);
                } else if (b.getHeight() < cropSize) {
                    cropW = (b.getWidth() - b.getHeight()) / 2;
                    if (cropW >= 0) {
                        b = Bitmap.createBitmap(b, cropW, cropH, b.getHeight(), b.getHeight());
                    }
                    b = Bitmap.createScaledBitmap(b, cropSize, cropSize, false);
                }

            } catch (Exception e) {
                String msg = "crop: size=" + cropSize + " cropW=" + cropW + " cropH=" + cropH + " b.w=" + b.getWidth() + " b.h=" + b.getHeight() + e.getMessage();
                FileStorage.appendLog(ctx, "DImg", msg);
            }
        }
        return b;
    }


    /**
     * Renders a drawable resource at its intrinsic size, or into a 1x1 bitmap when it has none.
     * When the drawable already wraps a bitmap, that bitmap itself is returned rather than a copy.
     */
    public static Bitmap loadDrawableBitmap(Context ctx, final int resId) {
        Drawable d = VectorDrawableCompat.create(ctx.getResources(), resId, ctx.getTheme());
        Bitmap b;
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        } else if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); //this is when theDrawable is 0 px wide
        }
        Canvas canvas = new Canvas(b);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return b;
    }

    /**
     * The first character of code minus AppSettings.letterBase selects the variant, and
     * photoRequests selects the array: 2 to 5 each have their own array, and any other count uses
     * the six-photo set. The index must lie between 0 and the chosen array's length minus one.
     * View.inflate attaches the layout to parent and returns parent when parent is non-null.
     */
    public static FrameLayout buildMosaicLayout(Context ctx, FrameLayout parent, final int photoRequests, String code) {
        int charInt = (int) code.charAt(0) - AppSettings.letterBase;
        switch (photoRequests) {
            case 2: return (FrameLayout) View.inflate(ctx, layoutsTwo[charInt], parent);
            case 3: return (FrameLayout) View.inflate(ctx, layoutsThree[charInt], parent);
            case 4: return (FrameLayout) View.inflate(ctx, layoutsFour[charInt], parent);
            case 5: return (FrameLayout) View.inflate(ctx, layoutsFive[charInt], parent);
            default: return (FrameLayout) View.inflate(ctx, layoutsSix[charInt], parent);
        }
    }


    /**
     * Video counterpart of loadUriBitmap, keyed with the URI_V_ prefix. It returns a cached frame,
     * or else takes one from the content resolver from API level Q, or from MediaMetadataRetriever
     * before that, then scales it and can crop it and draw the play icon.
     */
    public static ThumbnailState loadUriThumb(Context ctx, Uri fileUri, int thumbPx, boolean isCrop)
    {
        if (bitmapCache == null) initCache();
        ThumbnailState tn = new ThumbnailState();

        String keyUri = ("URI_V_" + fileUri.getLastPathSegment());
        String key = isCrop ? keyUri + "_crop" + thumbPx : keyUri;
        boolean minithumb = isCrop && thumbPx == AppSettings.minithumbSize;
        if (minithumb) key = key + "_mini";

        Bitmap bitmap = bitmapCache.get(key); //get video from cache
        // As in loadUriBitmap, a failure is recorded under keyUri, which covers every size and
        // crop variant of this URI.
        if (bitmap == null && !failedKeys.contains(keyUri)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Size size = new Size(thumbPx, thumbPx);
                try {
                    bitmap = ctx.getContentResolver().loadThumbnail(fileUri, size, null);
                } catch (IOException ex) {
                    // A failed load leaves bitmap null, so the check below records the URI as
                    // failed.
                    tn = new ThumbnailState();
                }
            } else {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(ctx, fileUri);
                    bitmap = mediaMetadataRetriever.getFrameAtTime();
                } catch (SecurityException e) {
                    tn = new ThumbnailState();
                } catch (IllegalArgumentException e) {
                    tn = new ThumbnailState();
                } finally {
                    // Released in finally, so the retriever is freed whether or not a frame was
                    // extracted.
                    releaseRetriever(mediaMetadataRetriever);
                }

            }
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) { // ok, bitmaps exists
                float scale;
                // Crop mode scales the shorter side to thumbPx before the center square is cut,
                // and exact mode scales the longer side: 1280x720 at 200 gives 356x200 for crop
                // and 200x113 otherwise.
                if (isCrop) { // center square
                    scale = thumbPx * 1.0f / Math.min(bitmap.getWidth(), bitmap.getHeight());
                } else { // exact
                    scale = thumbPx * 1.0f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
                bitmap = isCrop ? cropCenterSquare(ctx, bitmap, thumbPx) : bitmap;
                // Only cropped thumbnails larger than the minithumb dimension get the play icon,
                // drawn after the crop so it sits in the center of the square.
                if (isCrop && thumbPx > ctx.getResources().getDimension(R.dimen.minithumb))
                {
                    //bitmap - draw play icon over
                    overlayBitmap(bitmap, loadDrawableBitmap(ctx, R.drawable.ic_video_play));
                }
                tn = new ThumbnailState(bitmap, 0);
                bitmapCache.put(key, bitmap);
            } else {
                // State 2 with keyUri recorded marks the URI as failed for all later calls.
                tn.state = 2;
                failedKeys.add(keyUri);
            }
        } else {
            tn = new ThumbnailState(bitmap, 0);
        }

        //AS A LAST OPTION, LOAD IT AS A THUMBNAIL
        if (bitmap == null) {

            // Falls back to a saved thumbnail. Unlike loadUriBitmap, this checks keyTh rather than
            // key against the failed set, and it draws the play icon on a thumbnail loaded from
            // file before caching it.
            String keyTh = key + "_th_" + thumbPx;
            Bitmap thumb = bitmapCache.get(keyTh);

            if (thumb != null) //THUMB FOUND IN CACHE
            {
                tn = new ThumbnailState(thumb, 1);

            } else if (!failedKeys.contains(keyTh)) //TRY TO LOAD THUMBNAIL FILE
            {
                tn = loadThumbFile(ctx, fileUri.toString(), thumbPx, true);
                if (tn.isLoaded()) {
                    failedKeys.add(keyTh);
                } else { //cache it
                    //draw icon over bitmap
                    Bitmap b = loadDrawableBitmap(ctx, R.drawable.ic_video_play);
                    thumb = tn.bitmap;
                    overlayBitmap(thumb, b);
                    bitmapCache.put(keyTh, thumb);
                    tn.bitmap = thumb;
                }
            } else {
                tn = new ThumbnailState();
            }
        }

        // Both flags are set on every state returned here.
        tn.camera = true;
        tn.video = true;
        return tn;
    }


    /**
     * Draws overlay centered on b and returns b itself; b must be mutable for the Canvas, and an
     * overlay larger than b is clipped at b's edges. A 100x100 icon on a 300x200 bitmap is drawn
     * at 100, 50.
     */
    public static Bitmap overlayBitmap(Bitmap b, Bitmap overlay) {
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(overlay,
                (b.getWidth() / 2) - (overlay.getWidth() / 2),
                (b.getHeight() / 2) - (overlay.getHeight() / 2),
                paint);
        return b;
    }


    /**
     * Any exception from release is swallowed, so this cleanup, which runs in finally blocks,
     * cannot replace the result or the exception of the try.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }


    /**
     * Returns the folder that loadThumbFile reads and saveThumbnail writes, creating a .nomedia
     * marker whenever it is absent so that media scanners skip the thumbnails.
     */
    public static File getThumbsDir(Context ctx){
        File thumbsDir = FileStorage.getPicturesDir(ctx, "thumbs");
        File nomedia = new File(thumbsDir, ".nomedia");
        if(!nomedia.exists()) {
            try {
                nomedia.createNewFile(); //dont index this
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return thumbsDir;
    }


    public static boolean saveThumbnail(Context ctx, String fileDir, int thumbPx)
    {  // fileDir is a path or a uri string; thumbPx selects the source type before Android 10 (10 image, 11 video)

        // The output is always a 100-pixel square. The naming matches the video branch of
        // loadThumbFile, so a URI ending in 57 is saved as th_ms_57.jpg and found there later.
        final int thumbSize = 100;
        File outDir = getThumbsDir(ctx);
            String thFileName = "th_";
            String name = fileDir;
            if (name.endsWith("/")) name = name.substring(0, name.length()-1);
            String fileName = name.substring(name.lastIndexOf("/")+1);  //from name to extension
            thFileName = thFileName + (fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : "ms_" + fileName);
        File thFile = new File(outDir, thFileName + ".jpg");
        // The same string is parsed as a URI for the content resolver and the retriever.
        Uri uri = Uri.parse(fileDir);

        Bitmap bitmap = null;
        try  {
            // From API level Q, thumbPx is not consulted, and the resolver's thumbnail is used for
            // images and videos alike.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                Size size = new Size(thumbSize, thumbSize);
                bitmap = ctx.getContentResolver().loadThumbnail(uri, size, null);
            }else{
                // Before API level Q, any value other than 10 or 11 leaves bitmap null, and the
                // method returns false.
                if (thumbPx == 10 )
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream input = ctx.getContentResolver().openInputStream(uri); //OPEN
                    BitmapFactory.decodeStream(input, null, options); // loads bounds
                    if(input != null) input.close();
                    int scale = 1; // images very big -- just downscale until is smaller than packets of max size
                    int max = 100;
                    // The sample size grows while both halved sides stay at least 100: 4000x3000
                    // stops at 16 and decodes about 250x187.
                    while (options.outWidth / scale / 2 >= max && options.outHeight / scale / 2 >= max) {
                        scale *= 2;
                    }
                    options.inJustDecodeBounds = false; // Decode bitmap with inSampleSize set
                    options.inSampleSize = scale;
                    input = ctx.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(input, null, options);
                    if(input != null) input.close();

                } else if(thumbPx == 11)
                {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(ctx, uri);
                        bitmap = mediaMetadataRetriever.getFrameAtTime();
                    } finally {
                        releaseRetriever(mediaMetadataRetriever);
                    }
                }
            }

            if(bitmap != null) {
                // The shorter side becomes 100 so the crop below yields a full square: 400x300
                // becomes 133x100, then 100x100 from x 16.
                float scaleVal = thumbSize * 1.0f / Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleVal), Math.round(bitmap.getHeight() * scaleVal), false);
            }

        } catch (FileNotFoundException e) {
            // These errors are only printed; when no bitmap was produced, the method returns false
            // below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (bitmap != null) { // everything went ok, save it
            bitmap = cropCenterSquare(ctx, bitmap, thumbSize);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(thFile); // overwrite thumbnail
                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, fos);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // True only after the JPEG was written without an exception.
            return true;
        }
        return  false;
    }


    /**
     * Image counterpart of createVideoThumbnail, writing to the same folder with the same name
     * scheme. It returns true when the photo does not exist or its thumbnail already exists, and
     * false when any step throws, including decoding and out-of-memory errors.
     */
    public static boolean createPhotoThumbnail(Context ctx, String filePath) {
        File videoFile = new File(filePath);
        if (videoFile.exists())
        {
            try {
                File thumbDir = new File(getPicturesDir(), "Travelness/thumbs");
                boolean thumbDirExists = true;
                if (!thumbDir.exists()) {
                    thumbDirExists = thumbDir.mkdirs();
                    File nomedia = new File(thumbDir.getPath(), ".nomedia");
                    nomedia.createNewFile();//dont index this
                }
                if (!thumbDirExists) thumbDir = getPicturesDir();
                String thumbFileName = "th_" + filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                File thumbFile = new File(thumbDir.getPath(), thumbFileName + ".jpg");
                if (!thumbFile.exists()) {
                    int thumbPx = 100;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true; // For loading size
                    BitmapFactory.decodeFile(filePath, options); // loads bounds
                    Bitmap bitmap;
                    // Images no larger than 100 on both sides are decoded at full size and not
                    // scaled.
                    if (options.outWidth <= thumbPx && options.outHeight <= thumbPx) { //no need to use memory
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 1;
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                    } else {
                        int scale = 1; // images very big -- just downscale until is smaller than packets of max size
                        while (options.outWidth / scale / 2 >= thumbPx && options.outHeight / scale / 2 >= thumbPx) {
                            scale *= 2;
                        }
                        // One doubling is undone so the decode keeps more pixels than needed:
                        // 4000x3000 stops the loop at 16, drops to 8, decodes 500x375 and scales
                        // it to 133x100.
                        scale =  scale / 2;
                        if (scale == 0) scale = 1;
                        options.inJustDecodeBounds = false; // Decode bitmap with inSampleSize set
                        options.inSampleSize = scale;
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                        // After the decode, options.outWidth and outHeight are the sampled size,
                        // so the shorter side ends at exactly 100.
                        float scaleVal = thumbPx * 1.0f / Math.min(options.outWidth, options.outHeight);
                        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleVal), Math.round(bitmap.getHeight() * scaleVal), false);
                    }

                    //check image orientation
                    final ExifInterface exif = new ExifInterface(filePath);
                    int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    if (orient != 1) { //need rotation, create, and overwrite bitmap
                        Matrix m = new Matrix();
                        switch (orient) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                m.postRotate(270);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                m.postRotate(180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                m.postRotate(90);
                                break;
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    }
                    // Cropped to a square of its own shorter side, so small images stay unscaled:
                    // 80x60 becomes 60x60 from x 10, and a scaled 133x100 becomes 100x100.
                    bitmap = cropCenterSquare(ctx, bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(thumbFile); // overwrite thumbnail
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }else{
                    return true; // already exists..
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Picks a name for a content URI in this order: before API level Q, the DATA column passed
     * through DateAndTextUtils.fileNameFromUri; then the DISPLAY_NAME of the first row when that
     * is null or empty; then the URI's last path segment; then copy. A name without a dot gets the
     * extension for mimeType, so copy with image/jpeg becomes copy.jpg.
     */
    public static String resolveFileName(ContentResolver cr, Uri uri, String mimeType){
        String fileName = null;

        Cursor c = null;
        try {
            // A SecurityException leaves the cursor null, which skips straight to the URI-based
            // fallbacks.
            c = cr.query(uri, null, null, null, null);
        } catch (SecurityException e) {}

        if (c != null) {
            boolean hasRow = c.moveToFirst();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Reading a column when the cursor has no row throws; the catch covers that and
                // every other failure, leaving fileName null.
                try {
                    int colIndex = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (colIndex > -1) {
                        fileName = c.getString(colIndex);
                        if (fileName != null) fileName = DateAndTextUtils.fileNameFromUri(fileName);
                    }
                } catch (Exception ignored) {}
            }

            if (hasRow && (fileName == null || fileName.isEmpty())) {
                try {
                    // Used only when a row exists and the earlier step gave nothing; an
                    // IllegalStateException leaves fileName as it was.
                    fileName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                } catch (IllegalStateException ignored) {}
            }
            c.close();
        }

        if (fileName == null) {
            fileName = uri.getLastPathSegment();
            if( fileName == null) fileName = "copy";
        }

        if(!fileName.contains(".")){
            // The lookup returns null for a MIME type it does not know, and the name then stays
            // without an extension.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if(ext != null && !ext.isEmpty()){
                fileName = fileName + "." + ext;
            }
        }
        return fileName; // never null
    }

}
