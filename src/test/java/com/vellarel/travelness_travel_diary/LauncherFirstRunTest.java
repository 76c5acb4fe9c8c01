/*
 * Starts the app through its launcher under Robolectric and checks what a first start leaves
 * behind: preference values, the seeded Cats, Locations and Mosaics tables, empty Albums and Notes
 * tables, and the welcome dialog on the albums screen. newProcess clears the statics before each
 * test. It is called again inside a test to imitate a second process start, so the test can check
 * that a second launch counts itself without seeding twice. A widget start is followed by polling
 * for the activity the launcher hands off to.
 */
package com.vellarel.travelness_travel_diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.ui.DiaryDatabase;
import app.util.AppSettings;
import app.util.DateAndTextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

/** The launcher's first start: settings and database made, then the albums screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherFirstRunTest {

    private Application app;

    @Before
    public void newProcess() {
        // The app keeps its settings and database helper in statics, which outlive a Robolectric test.
        AppSettings.installationDate = null;
        DiaryDatabase.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void leaveNoSettings() throws Exception {
        AppRunner.leaveNoSettings();
    }

    @Test
    public void firstRunMakesSettingsAndDatabaseThenShowsAlbums() throws Exception {
        // The tests take the activity that start returns as the screen the launch ends on, here
        // the albums screen.
        Activity last = AppRunner.start(null);

        assertTrue(last instanceof ActivityMainAlbums);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The install date is stored as today's date key.
        assertEquals(DateAndTextUtils.toDateKey(0), prefs.getInt("installationDate", 0));
        assertEquals(9, prefs.getInt("lastUpDate", 0));
        // ldata counts launches: 1 after the first.
        assertEquals(1L, prefs.getLong("ldata", 0));
        // The welcome dialog shows once, and is not asked for again.
        assertNotNull(((ActivityMainAlbums) last).getSupportFragmentManager().findFragmentByTag("DialogComment"));
        assertFalse(prefs.getBoolean("showWelcome", true));

        SQLiteDatabase db = DiaryDatabase.getInstance(app).getReadableDatabase();
        String[] cats = app.getResources().getStringArray(R.array.default_cats);
        String[] icons = app.getResources().getStringArray(R.array.array_icon_names);
        // ORDER BY _id keeps the rows in seeding order, so row i matches default_cats[i].
        try (Cursor c = db.rawQuery("SELECT name, iconName, numTotal FROM Cats ORDER BY _id", null)) {
            assertEquals(cats.length, c.getCount());
            for (int i = 0; c.moveToNext(); i++) {
                assertEquals(cats[i], c.getString(0));
                // Icon names are offset by one: category i takes icon name i + 1.
                assertEquals(icons[i + 1], c.getString(1));
                assertEquals(0, c.getInt(2));
            }
        }
        // One location for an unknown place, then one for each line of the countries asset.
        assertEquals(1 + assetLines("countries", "UTF-16"), count(db, "Locations"));
        assertEquals(Arrays.asList("Unknown place", "", "\ud83d\uddfa"), location(db, "000000000"));
        assertEquals(Arrays.asList("Afghanistan", "AF", "\ud83c\udde6\ud83c\uddeb"), location(db, "001000000"));
        // One mosaic row per line of the UTF-8 asset.
        assertEquals(assetLines("mosaics", "UTF-8"), count(db, "Mosaics"));
        assertEquals(Arrays.asList(0.6667f, 0.3333f, 0.3333f), DiaryDatabase.getInstance(app).getMosaicFactors(3, "c"));
        // Seeding adds no albums and no notes.
        assertEquals(0, count(db, "Albums"));
        assertEquals(0, count(db, "Notes"));
    }

    @Test
    public void laterStartKeepsDataAndCountsTheLaunch() throws Exception {
        AppRunner.start(null);
        // Clearing the statics between the two starts makes the second start rebuild its settings
        // and helper from what the first one stored.
        newProcess();

        Activity last = AppRunner.start(null);

        assertTrue(last instanceof ActivityMainAlbums);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The second start is counted, bringing ldata to 2.
        assertEquals(2L, prefs.getLong("ldata", 0));
        SQLiteDatabase db = DiaryDatabase.getInstance(app).getReadableDatabase();
        // Table sizes equal the first run's, so seeding is not repeated.
        assertEquals(app.getResources().getStringArray(R.array.default_cats).length, count(db, "Cats"));
        assertEquals(1 + assetLines("countries", "UTF-16"), count(db, "Locations"));
        assertEquals(assetLines("mosaics", "UTF-8"), count(db, "Mosaics"));
        // No welcome dialog after the first start.
        assertNull(((ActivityMainAlbums) last).getSupportFragmentManager().findFragmentByTag("DialogComment"));
    }

    @Test
    public void widgetStartOpensTheNoteEditor() throws Exception {
        // The app's own launch intent, so ActivityLauncher is started the way the system starts
        // it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The extra is put with the value false; the forwarded intent below is still expected to
        // carry it as true.
        intent.putExtra("WidgetAddNote", false);
        Activity launcher = Robolectric.buildActivity(ActivityLauncher.class, intent).setup().get();

        Intent next = null;
        // The hand-off comes later, so the loop polls up to 500 times with 20 ms sleeps, about ten
        // seconds, for the next started activity.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }

        assertEquals(ActivityEditNote.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("WidgetAddNote", false));
        // The launcher finishes itself once it has handed off.
        assertTrue(launcher.isFinishing());
    }

    private int assetLines(String name, String charset) throws Exception {
        // Reads the asset in the given charset and counts its lines; countries must be read as
        // UTF-16 to count correctly.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open(name), charset))) {
            int lines = 0;
            while (in.readLine() != null) lines++;
            return lines;
        }
    }

    /**
     * Number of rows in a table, by COUNT(*).
     */
    private static int count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * The name, code and flag columns of one location id.
     */
    private static java.util.List<String> location(SQLiteDatabase db, String id) {
        try (Cursor c = db.rawQuery("SELECT countryName, countryCode, flag FROM Locations WHERE locationId = ?", new String[]{id})) {
            c.moveToFirst();
            return Arrays.asList(c.getString(0), c.getString(1), c.getString(2));
        }
    }
}
