/*
 * Restores app data from a zip archive and reports when the diary database was last changed.
 * restoreBackup walks the archive's entries. When the archive has a "meta" entry, every entry is
 * extracted into the app's temp storage directory. Otherwise each entry is written into the data
 * folder that resolveDataDir picks from its file name. Before an entry other than meta is written,
 * its target is checked with isInsideDir, an existing file is moved aside to a ".tmp" sibling, and
 * that sibling is deleted once the new bytes are in place. DATA_PATHS and DATA_FILE_NAMES are
 * parallel arrays: index 0 is the preferences file and index 1 the database.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import app.util.StringHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BackupUtils {
    public static int restoreCount;
    public static long cachedTime;
    /**
     * The folder at each index here holds the file at the same index of DATA_FILE_NAMES, relative
     * to the data directory.
     */
    public static final String[] DATA_PATHS = {"/com.vellarel.travelness_travel_diary/shared_prefs/", "/com.vellarel.travelness_travel_diary/databases/"};
    public static final String[] DATA_FILE_NAMES = {"com.vellarel.travelness_travel_diary_preferences.xml", "traveldiary.db"};

    /**
     * Checks the database under the data directory first, then under the
     * StringHelper.newBuilder("/data") path; if neither exists, returns the current time, so a
     * missing database reads as just modified.
     */
    public static long getDbLastModified(){
        File file = new File(Environment.getDataDirectory(), BackupUtils.DATA_PATHS[1] + BackupUtils.DATA_FILE_NAMES[1]);
        if (!file.exists()){
            file = new File(StringHelper.newBuilder("/data").append(file.getPath()).toString());
        }
        if (file.exists()) {
            return file.lastModified();
        } else {
            return new Date().getTime();
        }
    }
    /**
     * Returns false when restoreFile is null, or when opening, reading or writing throws an
     * IOException (FileNotFoundException included). Otherwise it returns true, even if the
     * directory check skipped some entries. Entries written before a failure stay written.
     */
    public static boolean restoreBackup(Context context, File restoreFile){
        boolean status = true;
        if (restoreFile != null) {
            try {
                ZipFile zipFile = new ZipFile(restoreFile);
                try {
                // The presence of a "meta" entry sends every entry to the temp directory instead
                // of the live data folders.
                boolean isNew = zipFile.getEntry("meta") != null;
                Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                // One 4 KB buffer is reused for all entries.
                byte[] buffer = new byte[4096];
                int count;
                File tempDir = FileStorage.getStorageDir(context, "temp");
                while (zipEntries.hasMoreElements()) {
                    ZipEntry zipEntry = zipEntries.nextElement();
                    String fileName = zipEntry.getName();

                    File dataFile;
                    File backupPrevFile = null;
                    // The meta entry goes straight to the temp directory, and backupPrevFile stays
                    // null, so no .tmp copy is made for it.
                    if (fileName.equals("meta")) {
                        dataFile = new File(tempDir, fileName);
                    } else {
                        if (isNew){
                            dataFile = new File(tempDir, fileName);
                            backupPrevFile = new File(tempDir, fileName  + ".tmp");
                        } else {
                            dataFile = new File(resolveDataDir(fileName), fileName);
                            backupPrevFile = new File(resolveDataDir(fileName), fileName  + ".tmp");
                        }
                        // This is the same root that dataFile was built from, so each target is
                        // compared with its own parent root.
                        File baseDir = isNew ? tempDir : resolveDataDir(fileName);
                        // An entry whose name resolves, through parts such as "../", outside the
                        // base directory is skipped without changing the returned status. The same
                        // applies when its .tmp sibling falls outside.
                        if (!isInsideDir(baseDir, dataFile) || !isInsideDir(baseDir, backupPrevFile)) {
                            continue;
                        }
                        if (dataFile.exists()) {
                            dataFile.renameTo(backupPrevFile);
                        }
                    }
                    // The parent folder must already exist, or this throws FileNotFoundException,
                    // which ends the whole restore with false.
                    FileOutputStream fos = new FileOutputStream(dataFile);
                    try {
                        InputStream inputStream = zipFile.getInputStream(zipEntry);
                        try {
                            // read returns -1 at end of stream, and the loop also stops on 0.
                            while ((count = inputStream.read(buffer)) > 0) {
                                fos.write(buffer, 0, count);
                            }
                        } finally {
                            inputStream.close();
                        }
                    } finally {
                        fos.close();
                    }

                    // The .tmp copy is removed only after the entry has been fully written. If
                    // writing throws, the loop is left and the .tmp copy remains beside the partly
                    // written file.
                    if (backupPrevFile != null && backupPrevFile.exists()) backupPrevFile.delete();
                }
                } finally {
                    zipFile.close();
                }
            } catch (FileNotFoundException e) {
                status = false;
                e.printStackTrace();
            } catch (IOException e){
                status = false;
                e.printStackTrace();
            }
        } else status = false;
        return status;
    }
    /**
     * Compares canonical paths, which resolve "." and ".." segments. For example, base /data/x
     * with file /data/x/../y gives /data/y, which lacks the prefix "/data/x/" and is rejected. The
     * added separator stops a sibling such as /data/xy from matching base /data/x. A file equal to
     * the base itself does not match.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }
    /**
     * The preferences name gives index 0, the database name index 1, and any other name falls to a
     * fixed folder. As in getDbLastModified, the folder under the data directory is tried first.
     * If it is missing, the StringHelper-built path under "/data" is returned without checking
     * that it exists.
     */
    public static File resolveDataDir(String fileName){
        int index = fileName.equals(DATA_FILE_NAMES[0])? 0 : fileName.equals(DATA_FILE_NAMES[1])? 1 : 2;
        String path;
        if (index == 1) {
            path = DATA_PATHS[1];
        } else if (index == 0){
            path = DATA_PATHS[0];
        } else path = "/com.example.travelness_travel_diary/";
        File file = new File(Environment.getDataDirectory(), path);
        if (!file.exists()){
            file = new File(StringHelper.newBuilder("/data").append(file.getPath()).toString());
        }
        return file;
    }
}
