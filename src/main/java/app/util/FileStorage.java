/*
 * Picks and creates the directories the app stores files in, by Android version and by whether
 * external storage is mounted, and reads and writes UTF-8 text files line by line, appends
 * timestamped log lines, copies streams and clears folders. Directory lookups fall back in a fixed
 * order: a named folder under the external storage root, then its lowercase spelling, then the app
 * files directory or the app-specific external directories from getCacheDir, and the fallback
 * taken is logged through appendLog. The shared static cachePath is filled lazily by
 * initCachePath; readCacheLines, writeLines and readLines call it first, while clearCache reads
 * cachePath as it stands. Several line and log methods are static synchronized, so they share the
 * class lock.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.vellarel.travelness_travel_diary.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileStorage {
    /**
     * Null until initCachePath first runs, then the path of getStorageDir(context, null); no
     * method here sets it back to null, not even clearCache.
     */
    public static String cachePath;

    /**
     * Prefix for each appendLog line; the pattern ends in three spaces, so the log text follows
     * the timestamp after a gap.
     */
    public static SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS   ", Locale.getDefault());

    /**
     * Creates only the last path element with mkdir, so the parent of path must already exist;
     * returns null when the directory neither exists nor could be made.
     */
    public static File ensureDir(String path, String folderToAdd) {
        File rslt = null;
        if (folderToAdd != null) {
            // Recursing with null makes sure the base directory exists before the subfolder is
            // made under it; its result is ignored, so a failure here shows up as mkdir failing
            // below.
            ensureDir(path, null);
            // For example path "/x/y" with folderToAdd "temp" becomes "/x/y/temp".
            path += "/" + folderToAdd;
        }
        File dir = new File(path);
        if (dir.exists() || dir.mkdir()) rslt = dir;
        return rslt;
    }

    /**
     * Chooses the base by platform: the external storage folder when the AppSettings flag is set,
     * the app-specific external dirs on Android 10, and resolveStorageDir on older versions.
     */
    public static File getStorageDir(Context context, String folderToAdd) {
        File rslt;
        if (AppSettings.isAndroid11OrLater) {
            String path = "";
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Travelness";
                rslt = ensureDir(path, folderToAdd);
                // The capitalized folder could not be made, so the lowercase spelling is tried
                // before any fallback.
                if (rslt == null) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/travelness";
                    rslt = ensureDir(path, folderToAdd);
                }
            } else {
                rslt = null;
            }
            // path is still "" when storage was not mounted, so the log line then reads just
            // "failed paths: ".
            if (rslt == null) {
                rslt = getCacheDir(context, folderToAdd);
                if (rslt == null) {
                    appendLog(context, "storage", "failed paths: " + path);
                } else {
                    appendLog(context, "storage", "alt path: " + rslt.getAbsolutePath());
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // android 10
            rslt = getCacheDir(context, folderToAdd);
        } else {
            // use external storage directory if possible
            rslt = resolveStorageDir(context, folderToAdd);
        }
        // The temp folder gets an empty .nomedia marker so media scanners skip its files;
        // clearTempDir leaves this marker in place.
        if ((folderToAdd != null) && folderToAdd.equals("temp")) {
            File noMediaFile = new File(rslt, ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    // The boolean result is ignored; if creation fails the folder simply has no
                    // marker.
                    noMediaFile.createNewFile();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return rslt;
    }

    /**
     * Tries, in order, the external named folder, its lowercase spelling, the files directory plus
     * folderToAdd, the bare files directory, and finally getCacheDir.
     */
    public static File resolveStorageDir(Context context, String folderToAdd) {
        File rslt = null;
        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory() + "/Travelness";
            rslt = ensureDir(path, folderToAdd);
            if (rslt == null) {
                path = Environment.getExternalStorageDirectory() + "/travelness";
                rslt = ensureDir(path, folderToAdd);
            }
        }
        if (rslt == null) {
            // internal storage is used if external is not available
            path = context.getFilesDir().getPath();
            rslt = ensureDir(path, folderToAdd);

            // The caller then gets the files directory itself, without the requested subfolder.
            if ((rslt == null) && (folderToAdd != null)) {
                // subdirectory could not be created, fall back to the files directory itself
                path = context.getFilesDir().getPath();
                rslt = ensureDir(path, null);
            }
        }

        // path here holds the last path tried, which is what the failure log reports.
        if (rslt == null) {
            // if failed, fall back to the app-specific directories
            rslt = getCacheDir(context, folderToAdd);
            if (rslt == null) {
                appendLog(context, "storage", "failed paths: " + path);
            } else {
                appendLog(context, "storage", "alt path: " + rslt.getAbsolutePath());
            }
        }
        return rslt;
    }

    /**
     * Only the first call resolves the path; later calls keep it even if the directory changes. A
     * null from getStorageDir would throw NullPointerException on getPath.
     */
    public static void initCachePath(Context context) {
        if (cachePath == null) {
            cachePath = getStorageDir(context, null).getPath();
        }
    }

    /**
     * On Android 9 and later the pictures folder is app-specific external storage; below that it
     * is a named folder inside the shared public Pictures directory.
     */
    public static File getPicturesDir(Context context, String folderToAdd) {
        File rslt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9 and above
            String picsSubdirName = Environment.DIRECTORY_PICTURES;
            if (folderToAdd != null) {
                // For example folderToAdd "trip" gives the type "Pictures/trip", which
                // getExternalFilesDirs resolves under each external files root.
                picsSubdirName += "/" + folderToAdd;
            }
            rslt = getCacheDir(context, picsSubdirName);
        } else {
            // below Android 9
            rslt = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String dirName = "/Travelness";
            if (folderToAdd != null) {
                dirName += "/" + folderToAdd;
            }
            rslt = new File(rslt, dirName);
            // ensureDir with null makes only the last level, so with folderToAdd set the named
            // parent must already exist; rslt is returned whether or not creation worked.
            ensureDir(rslt.getPath(), null);
        }
        return rslt;
    }

    /**
     * Reads a file from the shared cache path, resolving that path first if needed.
     */
    public static synchronized ArrayList<String> readCacheLines(Context context, String fileName) {
        initCachePath(context);
        return readLines(context, cachePath, fileName);
    }

    /**
     * Returns every line of an asset; on a read error it returns the lines read so far, and a
     * missing asset gives an empty list apart from the countries entry below.
     */
    public static synchronized ArrayList<String> readAssetLines(Context context, String fileName) {
        ArrayList<String> rslt = new ArrayList<>();
        InputStream inputStream = null;
        String charset = "UTF-8";

        AssetManager assetManager = context.getAssets();
        BufferedReader bufferedReader;
        // The countries asset is read as UTF-16 and gets a synthetic first entry, the
        // unknown_place string plus ";--;1", so index 0 is always that entry.
        if (fileName.equals("countries")) {
            rslt.add(context.getString(R.string.unknown_place) + ";--;1");
            charset = "UTF-16";
        }
        try {
            inputStream = assetManager.open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
            bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                rslt.add(line);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            // Closing the underlying stream releases the asset; the reader wrapping it is not
            // closed on its own.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return rslt;
    }

    public static File getCacheDir(Context context, String folderToAdd) {
        // last external files dir, then last external cache dir, then the code cache dir
        File fileToCheck = null;
        // getExternalFilesDirs has one entry per external volume, and an entry is null when that
        // volume is unavailable; the last entry is the secondary volume when there is one.
        File[] externalFiles = ContextCompat.getExternalFilesDirs(context, folderToAdd);
        if (externalFiles.length > 0) {
            fileToCheck = externalFiles[externalFiles.length - 1];
        }
        if (fileToCheck == null) {
            // From here on folderToAdd is not used, so these fallbacks return a root directory
            // without the subfolder.
            File[] externalCacheFiles = ContextCompat.getExternalCacheDirs(context);
            if (externalCacheFiles.length > 0) {
                fileToCheck = externalCacheFiles[externalCacheFiles.length - 1];
            }
            if (fileToCheck == null) {
                // On older APIs the ContextCompat helper supplies the code cache directory
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fileToCheck = context.getCodeCacheDir();
                } else {
                    fileToCheck = ContextCompat.getCodeCacheDir(context);
                }
            }
        }
        return fileToCheck;
    }

    /**
     * Replaces fileName under cachePath with the given lines, each ended by the platform line
     * separator; errors are logged under "DFile" and the File is still returned, possibly empty or
     * partial.
     */
    public static synchronized File writeLines(Context context, List<String> lines, final String fileName) {
        File rslt;

        initCachePath(context);
        File targetFile = new File(cachePath, fileName);
        if (targetFile.exists()) {
            // Removing the old file first means stale content never survives; its boolean result
            // is ignored.
            targetFile.delete();
        }

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            fos = new FileOutputStream(targetFile);
            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            for (final String line : lines) {
                bw.write(line);
                bw.newLine();
            }
        } catch (FileNotFoundException e) {
            Log.e("DFile", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e("DFile", e.getMessage());
        } catch (IOException e) {
            Log.e("DFile", e.getMessage());
        } finally {
            // Closing bw also flushes and closes osw and fos beneath it; the later closes matter
            // when an exception stopped bw or osw from being built.
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException ignored) {
                    Log.e("DFile", ignored.getMessage());
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException ignored) {
                    Log.e("DFile", ignored.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                    Log.e("DFile", ignored.getMessage());
                }
            }
        }
        rslt = targetFile;
        return rslt;
    }

    /**
     * Android 9 and later uses the app-specific external "media" folder; older versions go through
     * resolveStorageDir, which may end in the files directory.
     */
    public static File getMediaDir(Context context) {
        File rslt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rslt = getCacheDir(context, "media");
        } else {
            rslt = resolveStorageDir(context, "media");
        }
        return rslt;
    }

    public static void clearTempDir(Context context) {
        try {
            // getStorageDir creates temp if it is missing, so it normally exists here; a null
            // result throws and is caught below.
            File dir = getStorageDir(context, "temp");
            if (dir.exists()) {
                // list() returns null on an I/O error, which is treated as no children.
                String[] children = dir.list();
                if (children == null) {
                    children = new String[0];
                }
                for (String child : children) {
                    if (!child.equals(".nomedia")) {
                        File file = new File(dir, child);
                        // Only plain files are deleted; subdirectories and their contents stay.
                        if (!file.isDirectory()) file.delete();
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one timestamped line to logs/<logName>.log under the app files directory. Java locks
     * are reentrant, so reaching this from another synchronized method through getStorageDir does
     * not deadlock.
     */
    public static synchronized void appendLog(Context context, final String logName, final String logText) {
        File logDir = new File(context.getFilesDir() + "/logs/");
        if (!logDir.exists()) {
            // The mkdir result is ignored; if the folder is missing, opening the file fails and is
            // logged.
            logDir.mkdir();
        }

        File log = new File(logDir, logName + ".log");

        FileOutputStream out = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            // true opens in append mode, so earlier entries are kept.
            out = new FileOutputStream(log, true);
            osw = new OutputStreamWriter(out, "UTF-8");
            bw = new BufferedWriter(osw);
            bw.write(logDateFormat.format(new Date()) + logText);
            bw.newLine();
        } catch (FileNotFoundException ignored) {
            Log.e("DFile", ignored.getMessage());
        } catch (UnsupportedEncodingException ignored) {
            Log.e("DFile", ignored.getMessage());
        } catch (IOException ignored) {
            Log.e("DFile", ignored.getMessage());
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException ignored) {
                    Log.e("DFile", ignored.getMessage());
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException ignored) {
                    Log.e("DFile", ignored.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    Log.e("DFile", ignored.getMessage());
                }
            }
        }
    }

    /**
     * Each line is written in UTF-8 and ended with a line break. The stream is
     * flushed every 200 lines. Returns true only if the stream opened and every line was written.
     */
    public static synchronized boolean writeLinesToUri(final Context context, final Uri uri, final List<String> lines) {
        boolean processed = false;
        OutputStream out = null;
        try {
            // openOutputStream can return null, in which case nothing is written and false is
            // returned.
            out = context.getContentResolver().openOutputStream(uri);
            if (out != null) {
                int count = 0;
                for (String line : lines) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    count++;

                    if (count % 200 == 0) {
                        out.flush();
                    }
                }
                out.flush();
                out.close();
                processed = true;
            }
        } catch (IOException ignored) {
        } finally {
            // On success the stream was already closed above; this close covers only the failure
            // paths.
            if ((out != null) && !processed) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        try {
            // The persisted write grant for the URI is released whether or not writing worked; any
            // exception, such as when no grant is held, is ignored.
            context.getContentResolver().releasePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        return processed;
    }

    /**
     * Reads path/fileName as UTF-8 lines; a missing file gives an empty list and a read error
     * gives the lines read so far. initCachePath runs only for its side effect, since the given
     * path is used as is.
     */
    public static synchronized ArrayList<String> readLines(Context context, String path, String fileName) {
        ArrayList<String> rslt;

        initCachePath(context);
        File targetFile = new File(path, fileName);
        rslt = new ArrayList<>();

        if (targetFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(targetFile);
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                BufferedReader br = new BufferedReader(isr);

                String line;
                while ((line = br.readLine()) != null) {
                    rslt.add(line);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("DFile", e.getMessage());
            } catch (FileNotFoundException e) {
                Log.e("DFile", e.getMessage());
            } catch (IOException e) {
                Log.e("DFile", e.getMessage());
            } finally {
                // Only the file stream is closed; the reader objects over it hold no separate
                // resources.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e("DFile", e.getMessage());
                    }
                }
            }
        }
        return rslt;
    }

    /**
     * Deletes the plain files in the pictures folder and then the folder, which stays if
     * subdirectories remain; true only means no exception occurred, not that the folder is gone.
     */
    public static boolean deletePicturesDir(final Context context, final String folderName) {
        boolean res = true;
        try {
            File dir = getPicturesDir(context, folderName);
            if (dir.exists()) {
                String[] children = dir.list();
                // If list() returns null, this loop throws NullPointerException, which is caught
                // and yields false.
                for (int i = 0; i < children.length; i++) {
                    File file = new File(dir, children[i]);
                    if (!file.isDirectory()) file.delete();
                }
                final String dirPath = dir.getAbsolutePath();
                dir.delete();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.parse("file://" + dirPath));
                    context.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * Deletes each entry of cachePath and then the folder itself, but non-empty subdirectories
     * stay; cachePath keeps its value afterwards. A null cachePath makes new File throw, which is
     * caught and returns false.
     */
    public static boolean clearCache(Context context) {
        boolean res = true;
        try {
            File obj = new File(cachePath);
            if (obj.exists()) {
                String[] children = obj.list();
                for (String child : children) {
                    File file = new File(obj, child);
                    file.delete();
                }
                obj.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * Copies source to dest in 1024-byte chunks, flushing after each; true only when the whole
     * copy finished, and dest is created or truncated as soon as it opens.
     */
    public static boolean copyFile(final File source, final File dest) {
        boolean rslt = false;
        byte[] buf = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);
            buf = new byte[1024];

            int bytes;
            while ((bytes = fis.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, bytes);
                fos.flush();
            }
            rslt = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rslt;
    }

    public static String saveToMediaDir(Context context, final InputStream inputStream, final String fileName) {
        // Files the stream under getMediaDir by fileName and returns the saved path, or null on
        // failure.
        return writeStreamToFile(context, inputStream, getMediaDir(context), fileName);
    }

    /**
     * Returns the file path when the file already existed or was written in full, and null on any
     * I/O error; the input stream is always closed.
     */
    public static String writeStreamToFile(Context context, final InputStream inputStream, final File dir, final String fileName) {
        String rslt = null;
        File file;
        FileOutputStream fos = null;
        byte[] buf;
        int bytes;
        try {
            file = new File(dir, fileName);
            // An existing file is kept as is and its path returned without reading the stream.
            if (!file.exists()) {
                fos = new FileOutputStream(file);
                buf = new byte[1024];
                bytes = 0;
                while ((bytes = inputStream.read(buf, 0, buf.length)) != -1) {
                    fos.write(buf, 0, bytes);
                    fos.flush();
                }
            }
            rslt = file.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // fos is non-null only when this call created the file, so only a partly written
                // new file is removed, never one that existed before.
                if (rslt == null) {
                    new File(dir, fileName).delete();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rslt;
    }
}
