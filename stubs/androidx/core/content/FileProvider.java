// Stand-in for androidx.core:core (FileProvider): a ContentProvider that serves the files under the
// roots its android.support.FILE_PROVIDER_PATHS meta-data lists, as content URIs of its authority:
// content://<authority>/<root name>/<path under the root>.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
    private static final Map<String, Map<String, File>> ROOTS = new HashMap<>();

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : getRoots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if (path.startsWith(rootPath + "/") && (best == null || rootPath.length() > best.getValue().getPath().length()))
                best = root;
        }
        if (best == null) throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        String rest = path.substring(best.getValue().getPath().length() + 1);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(rest, "/")).build();
    }

    /**
     * The real FileProvider's attachInfo throws SecurityException when the provider is exported or
     * does not grant URI permissions, but this stub checks neither.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFile(uri);
        if (projection == null) projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[projection.length];
        // A column this stub does not know stays in the cursor with a null value, while the real
        // class drops it from the projection.
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) row[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(projection[i])) row[i] = file.length();
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFile(uri).getName();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getFile(uri).delete() ? 1 : 0;
    }

    private File getFile(Uri uri) {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        File root = getRoots(getContext(), uri.getAuthority()).get(Uri.decode(path.substring(1, split)));
        // The decoded path is not checked against its root here, while the real class throws
        // SecurityException when the canonical file lies outside that root.
        return new File(root, Uri.decode(path.substring(split + 1)));
    }

    /** Name -> directory, from the <files-path name=".." path=".."/> (and like) tags of the meta-data. */
    private static synchronized Map<String, File> getRoots(Context context, String authority) {
        Map<String, File> roots = ROOTS.get(authority);
        if (roots != null) return roots;
        roots = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        // Missing meta-data makes loadXmlMetaData give null, so this stub fails with a
        // NullPointerException where the real class throws IllegalArgumentException.
        try (XmlResourceParser in = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS)) {
            for (int type = in.next(); type != XmlPullParser.END_DOCUMENT; type = in.next()) {
                File base = type == XmlPullParser.START_TAG ? baseDir(context, in.getName()) : null;
                if (base != null) roots.put(in.getAttributeValue(null, "name"), canonical(new File(base, in.getAttributeValue(null, "path"))));
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
        }
        ROOTS.put(authority, roots);
        return roots;
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "files-path": return context.getFilesDir();
            case "cache-path": return context.getCacheDir();
            case "external-path": return Environment.getExternalStorageDirectory();
            case "external-files-path": return context.getExternalFilesDir(null);
            case "external-cache-path": return context.getExternalCacheDir();
            // root-path and external-media-path tags are skipped here, while the real class
            // accepts them as roots.
            default: return null;
        }
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }
}
