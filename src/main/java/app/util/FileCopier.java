package app.util;

import java.io.File;

/**
 * File copies for backup and restore. Results follow the backup codes: -1 means success and any
 * other value is the error code shown to the user.
 */
public class FileCopier {

    public static int copy(File source, File dest) {
        // 1 when the source is missing or the copy fails part way.
        return FileStorage.copyFile(source, dest) ? -1 : 1;
    }

    /**
     * Writes source to dest, overwriting it. The source is left in place: callers delete it
     * themselves when it is a temporary file, and keep it when it is a live data file.
     */
    public static int moveOrCopy(File source, File dest) {
        return copy(source, dest);
    }
}
