/*
 * Robolectric tests drive the backup-and-restore screen through its buttons, option and confirm
 * dialogs and document pickers, then compare the Albums and Notes rows before and after. The setup
 * method makes a fresh-install state with two albums of two notes. restoreDevice waits out
 * background work and puts back the data directory and SDK level that the tests change. export and
 * restore each run a full round: they click a button, answer the picker with a file URI and poll
 * the main looper through idleUntil until the progress dialog is gone. rows flattens both tables
 * into strings, so a restore is checked by plain list equality.
 */
package com.vellarel.travelness_travel_diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.model.DiaryRecord;
import app.model.EntryItem;
import app.ui.DiaryDatabase;
import app.util.AppSettings;
import app.util.FileStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Backup (operation 0), CSV export (1) and restore (2) of a diary with two albums of two notes, on the
 * document picker path, with a single archive or three picked parts, and on the legacy backup folder path.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * The real data directory, kept so that restoreDevice can put it back after setup swaps in the
     * temporary one.
     */
    private File androidData;
    /**
     * The SDK level read when the test object is built; legacyScreen overwrites the static field
     * and restoreDevice writes this value back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void diaryWithTwoAlbums() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test in Robolectric's shared class loader: start as a fresh install.
        AppSettings.installationDate = null;
        DiaryDatabase.instance = null;
        FileStorage.cachePath = null;
        // As on a device, <data directory>/<package> is the app's own data folder.
        androidData = Environment.getDataDirectory();
        File data = tmp.newFolder("data");
        Files.createSymbolicLink(new File(data, app.getPackageName()).toPath(), app.getDataDir().toPath());
        // The reflective swap makes Environment report the temporary folder, where the symbolic
        // link above leads back to the app's real data folder.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        // The app is started before any rows are written, so its first-run work cannot disturb the
        // notes added below.
        AppRunner.start(null);
        DiaryDatabase db = DiaryDatabase.getInstance(app);
        for (int a = 1; a <= 2; a++) {
            EntryItem album = new EntryItem();
            album.title = "Trip " + a;
            int albumId = db.insertAlbum(app, album);
            for (int n = 1; n <= 2; n++) {
                DiaryRecord note = new DiaryRecord();
                note.albumId = albumId;
                // Notes get dates 20240101 and 20240102.
                note.date = 20240100 + n;
                note.title = "Day " + n + " of trip " + a;
                note.noteLines.put(0, "Walked " + n + " km");
                // The date-time for note n of album a is, for n=1 and a=2, "2024010" + 1 + "120" +
                // 2 = "202401011202", so each note's value is distinct and the CSV order can be
                // predicted.
                note.dateTime = "2024010" + n + "120" + a;
                db.insertNote(app, note);
            }
        }
    }

    @After
    public void restoreDevice() throws Exception {
        // Background tasks finish first, so none of them runs after the real data directory and
        // SDK level are put back.
        AppRunner.finishBackgroundWork();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", androidData);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void backupRestoresSameRowsIntoEmptiedDatabase() throws Exception {
        List<String> before = rows();
        ActivityBackupAndRestore screen = Robolectric.buildActivity(ActivityBackupAndRestore.class).setup().get();
        File backup = tmp.newFile("Travelness.bkp");
        export(screen, 0, Uri.fromFile(backup));
        // The expected toast includes the backup's path, so it also proves the file went to the
        // picked document.
        assertEquals(app.getString(R.string.backup_export_success, backup.getPath()), ShadowToast.getTextOfLatestToast());

        // The tables are emptied so that only the restore can bring the rows back.
        emptyDatabase();
        restore(screen, new Intent().setData(Uri.fromFile(backup)));
        assertEquals(before, rows());
    }

    @Test
    public void csvExportHoldsOneLinePerNote() throws Exception {
        ActivityBackupAndRestore screen = Robolectric.buildActivity(ActivityBackupAndRestore.class).setup().get();
        File csv = tmp.newFile("Travelness.csv");
        export(screen, 1, Uri.fromFile(csv));
        // Newest first: date-time, album, title, text, category, then tags, media, location and star.
        List<String> lines = Files.readAllLines(csv.toPath());
        // Four lines means one per note and no header line.
        assertEquals(4, lines.size());
        // "202401021202" is note 2 of album 2, the largest date-time, so it comes first; the
        // date-times then fall to 202401011201.
        assertTrue(lines.get(0), lines.get(0).startsWith("202401021202;Trip 2;Day 2 of trip 2;Walked 2 km;General;"));
        assertTrue(lines.get(1), lines.get(1).startsWith("202401021201;Trip 1;Day 2 of trip 1;Walked 2 km;General;"));
        assertTrue(lines.get(2), lines.get(2).startsWith("202401011202;Trip 2;Day 1 of trip 2;Walked 1 km;General;"));
        assertTrue(lines.get(3), lines.get(3).startsWith("202401011201;Trip 1;Day 1 of trip 1;Walked 1 km;General;"));
    }

    @Test
    public void legacyBackupFolderIsUsedWithoutPicker() throws Exception {
        List<String> before = rows();
        ActivityBackupAndRestore screen = legacyScreen();
        export(screen, 0, null);
        for (int part = 0; part < 3; part++) {
            // Parts 0 to 2 must all exist under FileStorage.cachePath, the legacy backup folder.
            assertTrue(new File(FileStorage.cachePath, ActivityBackupAndRestore.backupFileName(part)).exists());
        }

        emptyDatabase();
        // A null intent means the legacy path opens no picker, and the restore reads the backup
        // folder.
        restore(screen, null);
        assertEquals(before, rows());
    }

    @Test
    public void threePickedPartsAreRestoredNotTheBackupFolder() throws Exception {
        // Parts of a legacy backup of the whole diary, moved out of the backup folder.
        List<String> whole = rows();
        ActivityBackupAndRestore screen = legacyScreen();
        export(screen, 0, null);
        ClipData picked = null;
        for (int part = 0; part < 3; part++) {
            File moved = new File(tmp.getRoot(), ActivityBackupAndRestore.backupFileName(part));
            // Moving the parts out leaves the backup folder free for the later, smaller backup.
            Files.move(new File(FileStorage.cachePath, moved.getName()).toPath(), moved.toPath());
            ClipData.Item item = new ClipData.Item(Uri.fromFile(moved));
            // The first part creates the ClipData and each later part is added to it, so one
            // result carries all three.
            if (picked == null) picked = new ClipData("parts", new String[]{"application/octet-stream"}, item);
            else picked.addItem(item);
        }
        // A later legacy backup of one album stays in the backup folder.
        DiaryDatabase.getInstance(app).getWritableDatabase().execSQL("DELETE FROM Notes WHERE albumId = 2");
        export(screen, 0, null);
        // The real SDK level is back before the restore, which then goes through the document
        // picker, as restore asserts.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);

        emptyDatabase();
        Intent result = new Intent();
        result.setClipData(picked);
        restore(screen, result);
        assertEquals(whole, rows());
    }

    @Test
    public void documentThatIsNoBackupChangesNothing() throws Exception {
        List<String> before = rows();
        ActivityBackupAndRestore screen = Robolectric.buildActivity(ActivityBackupAndRestore.class).setup().get();
        File other = tmp.newFile("notes.bkp");
        Files.write(other.toPath(), "not a backup".getBytes());
        click(screen, "Restore");
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        // The import runs in the background, so the looper is polled until the progress dialog is
        // cleared.
        idleUntil(() -> ActivityBackupAndRestore.progressDialog == null);
        assertEquals(app.getString(R.string.backup_import_missing), ShadowToast.getTextOfLatestToast());
        // No confirm dialog was added, so nothing was offered for replacement.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("DialogConfirm"));
        assertEquals(before, rows());
    }

    /** The screen as on Android 9 with the old backup system chosen by its switch. */
    private ActivityBackupAndRestore legacyScreen() {
        // SDK 28 is set before the screen is built so that it is built under that level;
        // restoreDevice resets it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityBackupAndRestore screen = Robolectric.buildActivity(ActivityBackupAndRestore.class).setup().get();
        // The click toggles the switch, and the assert checks that it ended up on.
        screen.findViewById(R.id.use_old_bkp_system).performClick();
        assertTrue(AppSettings.useOldBackupSystem);
        return screen;
    }

    /** Backup or CSV export (the export dialog's option), to the picked document or, without one, the backup folder. */
    private void export(ActivityBackupAndRestore screen, int option, Uri document) throws Exception {
        click(screen, "Backup");
        // The options dialog is shown asynchronously, so it is polled for by its tag.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("DialogOptions") != null);
        DialogFragment options = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DialogOptions");
        ViewGroup group = options.getDialog().findViewById(R.id.radio_group);
        // The option is the radio button's index in the group: 0 for backup, 1 for CSV.
        group.getChildAt(option).performClick();
        if (document != null) {
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
            // CSV asks for a text/csv document and a backup for a binary one.
            assertEquals(option == 1 ? "text/csv" : "application/octet-stream", picker.getType());
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        }
        idleUntil(() -> ActivityBackupAndRestore.progressDialog == null);
    }

    /** Picks the restore document(s) if a picker is used, confirms the replacement and waits for the restore. */
    private void restore(ActivityBackupAndRestore screen, Intent picked) throws Exception {
        click(screen, "Restore");
        if (picked != null) {
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
        }
        // The confirm dialog comes after the picked documents are checked, so it is polled for.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("DialogConfirm") != null);
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DialogConfirm");
        // Without a launch intent the restored app is not restarted (which would end the test's process).
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, ActivityLauncher.class));
        confirm.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        idleUntil(() -> ActivityBackupAndRestore.progressDialog == null);
        // The restarted app opens the restored database afresh.
        DiaryDatabase.getInstance(app).close();
        DiaryDatabase.instance = null;
    }

    private void emptyDatabase() {
        DiaryDatabase.getInstance(app).getWritableDatabase().execSQL("DELETE FROM Notes");
        DiaryDatabase.getInstance(app).getWritableDatabase().execSQL("DELETE FROM Albums");
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (String table : new String[]{"Albums", "Notes"}) {
            // Ordering by _id gives the same row order before and after a restore.
            Cursor c = DiaryDatabase.getInstance(app).getReadableDatabase().rawQuery("SELECT * FROM " + table + " ORDER BY _id", null);
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(table);
                // Every column is read as a string, and a null column appends "null", so the
                // comparison includes nulls as well.
                for (int i = 0; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
                rows.add(row.toString());
            }
            c.close();
        }
        return rows;
    }

    private static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the label, ignoring case; the check below
        // keeps only buttons whose text equals it exactly, and each of them is clicked.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) view.performClick();
        }
    }

    /**
     * Unlike BooleanSupplier, this lets a condition throw checked exceptions.
     */
    interface Check {
        boolean done() throws Exception;
    }

    private static void idleUntil(Check check) throws Exception {
        // The check comes before each idle, for up to 500 rounds of 20 ms (about ten seconds).
        for (int i = 0; i < 500 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A condition that never held fails the test here rather than letting it go on.
        assertTrue(check.done());
    }
}
