/*
 * Checks the shared core under Robolectric. Each test first resets the static settings and
 * database helper, then builds notes and albums with the small builders at the bottom. It saves
 * them through DiaryDatabase and reads back both the loaded record and the raw counter tables
 * through ints(). The counter checks follow one note through insert, update, a move to another
 * category or album, and deletion, so a change to any of those save paths shows up as a wrong
 * count. The other tests drive the date helpers, styled text parsing, the dark mode and language
 * switches on a live albums screen, and BitmapLoader's thumbnail cache on real JPEG files.
 */
package com.vellarel.travelness_travel_diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import app.model.DiaryRecord;
import app.model.EntryItem;
import app.model.ThumbnailState;
import app.ui.DiaryDatabase;
import app.util.AppSettings;
import app.util.BitmapLoader;
import app.util.CategoryCache;
import app.util.DateAndTextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Rules of the shared core that the screens rest on: the database's saves, date keys, the theme switch, thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private Application app;
    private DiaryDatabase db;

    @Before
    public void firstRun() {
        // Clearing both statics makes initialize and getInstance start over instead of reusing
        // what an earlier test in the same JVM left behind; db is taken only after initialize so
        // both work from the same fresh settings.
        AppSettings.installationDate = null;
        DiaryDatabase.instance = null;
        app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        db = DiaryDatabase.getInstance(app);
    }

    @After
    public void leaveNoSettings() throws Exception {
        AppRunner.leaveNoSettings();
    }

    @Test
    public void noteSavesLoadAndKeepTheCounts() {
        // An empty EntryItem is enough to get an album id for the notes to belong to.
        int albumId = db.insertAlbum(app, new EntryItem());
        // A starred note in category 3 tagged tram and view; the builder dates it 20240315 and
        // gives it two photos on page 1.
        long id = db.insertNote(app, note(albumId, 3, "|tram|view|", true));

        DiaryRecord back = db.getNote(id);
        assertEquals("Day one", back.title);
        // The two noteLines come back joined by a newline.
        assertEquals("Tram 28\nCastle", back.notes);
        // The raw "|tram|view|" comes back as the two names between its bars.
        assertEquals(Arrays.asList("tram", "view"), back.getTags());
        assertEquals(3, back.getCategoryId());
        assertTrue(back.isStarred);
        assertEquals("001000000", back.locationId);
        // "00" is the sort key of the first note on its date; the second note below gets "01".
        assertEquals("00", back.sortKey);
        assertEquals(2, back.pageCount);
        // Only page 1 is checked, since page 0 was saved empty; the names are the last part of
        // each path.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), back.pagePaths.get(1));
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), back.pageNames.get(1));
        assertEquals("c", back.pageLabels.get(1));
        // ints flattens row by row, so this reads [numTotal, numStars] of category 3: one note,
        // one starred.
        assertEquals(Arrays.asList(1, 1), ints("SELECT numTotal, numStars FROM Cats WHERE _id = 3"));
        // In name order, tram then view, each counted once.
        assertEquals(Arrays.asList(1, 1), ints("SELECT num FROM Tags WHERE catId = 3 AND albumId = " + albumId + " ORDER BY name"));
        // The album takes the note's date as both its start and its end, and takes two photos from
        // the note's mediaCount.
        assertEquals(Arrays.asList(1, 1, 2, 20240315, 20240315),
                ints("SELECT numMemories, numStars, numPhotos, startDate, endDate FROM Albums WHERE _id = " + albumId));
        assertEquals(Arrays.asList(1), ints("SELECT num FROM Locations WHERE locationId = '001000000'"));
        // A second note of the same day is placed after the first.
        assertEquals("01", db.getNote(db.insertNote(app, note(albumId, 3, null, false))).sortKey);

        // Moved to another category with other tags: counts follow the note, once.
        DiaryRecord edited = note(albumId, 2, "|view|beach|", true);
        // Reusing the saved id makes updateNote replace the first note rather than add one.
        edited.entryId = id;
        db.updateNote(app, edited);
        // Rows come as category 3 then 2: the unstarred second note keeps 3 at [1, 0], and 2 gains
        // the starred moved note, [1, 1].
        assertEquals(Arrays.asList(1, 0, 1, 1), ints("SELECT numTotal, numStars FROM Cats WHERE _id IN (3, 2) ORDER BY _id DESC"));
        // With catId DESC, name DESC the rows are 3/view, 3/tram, 2/view, 2/beach: both old tags
        // drop to 0, and view is counted once under category 2, not twice.
        assertEquals(Arrays.asList(0, 0, 1, 1), ints("SELECT num FROM Tags WHERE albumId = " + albumId + " ORDER BY catId DESC, name DESC"));

        db.deleteNoteById(app, id);
        assertNull(db.getNote(id));
        // Deleting takes the note's category, star and tag counts back to zero.
        assertEquals(Arrays.asList(0, 0), ints("SELECT numTotal, numStars FROM Cats WHERE _id = 2"));
        assertEquals(Arrays.asList(0, 0), ints("SELECT num FROM Tags WHERE catId = 2 AND albumId = " + albumId));
        // Only the second note remains: one memory and its two photos.
        assertEquals(Arrays.asList(1, 2), ints("SELECT numMemories, numPhotos FROM Albums WHERE _id = " + albumId));
        // The remaining note shares the location, so its count stays at 1.
        assertEquals(Arrays.asList(1), ints("SELECT num FROM Locations WHERE locationId = '001000000'"));
    }

    @Test
    public void noteMovedToAnotherAlbumOrDeletedWithItsAlbumTakesItsCounts() {
        int from = db.insertAlbum(app, new EntryItem());
        int to = db.insertAlbum(app, new EntryItem());
        // Reloaded from the database so the update works on a record that carries its saved id.
        DiaryRecord moved = db.getNote(db.insertNote(app, note(from, 3, "|tram|", true)));
        moved.albumId = to;
        db.updateNote(app, moved);
        // The old album goes back to all zeros, dates included, once its only note leaves.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0),
                ints("SELECT numMemories, numStars, numPhotos, startDate, endDate FROM Albums WHERE _id = " + from));
        // Tag counts are kept per album: ordered by album id, the old album's tram row reads 0 and
        // the new one's reads 1.
        assertEquals(Arrays.asList(0, 1), ints("SELECT num FROM Tags WHERE catId = 3 AND name = 'tram' ORDER BY albumId"));
        // A move between albums leaves the category counts as they were.
        assertEquals(Arrays.asList(1, 1), ints("SELECT numTotal, numStars FROM Cats WHERE _id = 3"));

        // Deleting the album takes its note's counts with it, so the category and location both
        // drop to zero.
        db.deleteAlbum(app, to);
        assertEquals(Arrays.asList(0, 0), ints("SELECT numTotal, numStars FROM Cats WHERE _id = 3"));
        assertEquals(Arrays.asList(0), ints("SELECT num FROM Locations WHERE locationId = '001000000'"));
    }

    @Test
    public void mediaNamesKeepPercentSignsAndOldNotesWithoutNamesLoad() {
        DiaryRecord note = note(db.insertAlbum(app, new EntryItem()), 3, null, false);
        // The stored name must keep the percent sign as it appears in the path.
        note.pagePaths.put(1, Arrays.asList("/sdcard/DCIM/50%off.jpg", "/sdcard/DCIM/b.jpg"));
        long id = db.insertNote(app, note);
        assertEquals(Arrays.asList("50%off.jpg", "b.jpg"), db.getNote(id).pageNames.get(1));

        // As the database upgrade leaves notes saved before media names were stored.
        db.getWritableDatabase().execSQL("UPDATE Notes SET mediaNames = ? WHERE _id = ?", new Object[]{"", id});
        DiaryRecord back = db.getNote(id);
        assertEquals(Arrays.asList("/sdcard/DCIM/50%off.jpg", "/sdcard/DCIM/b.jpg"), back.pagePaths.get(1));
        // Paths still load, and each gets an empty name, so the name list stays as long as the
        // path list.
        assertEquals(Arrays.asList("", ""), back.pageNames.get(1));
    }

    @Test
    public void aCategoryWhoseIconIsGoneLoadsWithoutIcon() {
        // Writes an icon name that the app has no icon for.
        db.getWritableDatabase().execSQL("UPDATE Cats SET iconName = ? WHERE _id = 3", new Object[]{"icon_gone"});
        // The app starts again.
        AppSettings.installationDate = null;
        // The checks rely on initialize reloading the category cache from the changed row: the
        // name is kept as stored, and iconId falls back to -1.
        AppSettings.initialize(app);
        assertEquals("icon_gone", CategoryCache.getCategory(3).iconName);
        assertEquals(-1, CategoryCache.getCategory(3).iconId);
    }

    @Test
    public void albumSavesLoadAndListUndatedFirst() {
        // Albums are saved out of date order, and one is undated, with 0 as start and end.
        int january = db.insertAlbum(app, album("Porto", 20240101, 20240110));
        int undated = db.insertAlbum(app, album("Someday", 0, 0));
        int march = db.insertAlbum(app, album("Lisbon", 20240301, 20240305));

        EntryItem back = db.getAlbum(january);
        assertEquals("Porto", back.title);
        assertEquals(4, back.colorId);
        assertEquals(20240101, back.startDate);
        assertEquals(20240110, back.endDate);
        // The builder sets no dateFormat, so the saved album carries the default title style.
        assertEquals(AppSettings.defaultAlbumTitleStyle, back.dateFormat);
        back.title = "Porto again";
        db.updateAlbum(app, back);
        assertEquals("Porto again", db.getAlbumTitle(january));

        List<Integer> order = new ArrayList<>();
        // As called here, getAlbums lists undated albums first and then later start dates first:
        // Someday, Lisbon (March), Porto (January).
        for (EntryItem item : db.getAlbums(null, 0, 0)) order.add(item.id);
        assertEquals(Arrays.asList(undated, march, january), order);
    }

    @Test
    public void dateKeysShiftAndFormat() {
        // The third argument adds months: 31 January plus one month ends on 29 February in a leap
        // year.
        assertEquals(20240229, DateAndTextUtils.shiftDateKeyFrom(20240131, 0, 1));
        // The second argument adds days: one day after 20231231 crosses into 20240101.
        assertEquals(20240101, DateAndTextUtils.shiftDateKeyFrom(20231231, 1, 0));
        // Minus one day from 1 March 2024 lands on the leap day.
        assertEquals(20240229, DateAndTextUtils.shiftDateKeyFrom(20240301, -1, 0));
        // keyToMillis and toDateKey round-trip a key.
        assertEquals(20240315, DateAndTextUtils.toDateKey(DateAndTextUtils.keyToMillis(20240315)));

        // The test takes toDateKey(0) as today's key.
        int today = DateAndTextUtils.toDateKey(0);
        assertEquals(app.getString(R.string.today), DateAndTextUtils.formatRelativeDate(app, today));
        assertEquals(app.getString(R.string.yesterday),
                DateAndTextUtils.formatRelativeDate(app, DateAndTextUtils.shiftDateKeyFrom(today, -1, 0)));
        // Dates older than yesterday fall back to a year/month/day form.
        assertEquals("2020/01/05", DateAndTextUtils.formatRelativeDate(app, 20200105));
        // formatStoredDate takes the key as a string and spells it out with the month and the
        // weekday.
        assertEquals("2020 Jan 5, Sunday", DateAndTextUtils.formatStoredDate("20200105"));
    }

    @Test
    public void styledTextKeepsTheCharBeforeItsMarkers() {
        // The "(" before the markers and the ")" after them survive, while the ** pairs are
        // removed.
        SpannableString styled = DateAndTextUtils.parseStyledText("(**bold**)");
        assertEquals("(bold)", styled.toString());
        CharacterStyle[] spans = styled.getSpans(0, styled.length(), CharacterStyle.class);
        assertEquals(1, spans.length);
        // The span found is a wrapper, and getUnderlying gives the StyleSpan inside it.
        assertEquals(Typeface.BOLD, ((StyleSpan) spans[0].getUnderlying()).getStyle());
        // Span 1 to 5 covers exactly "bold" in "(bold)", right after the kept "(".
        assertEquals(Arrays.asList(1, 5), Arrays.asList(styled.getSpanStart(spans[0]), styled.getSpanEnd(spans[0])));
    }

    @Test
    public void darkModeSwitchRecreatesAnOpenScreenOnce() throws Exception {
        ActivityController<ActivityMainAlbums> controller = Robolectric.buildActivity(ActivityMainAlbums.class).setup();
        ActivityMainAlbums before = controller.get();
        // The setting is changed while the screen is paused, so the switch is seen only when it
        // resumes.
        controller.pause();

        // Saves setting 2 as 2; the checks below expect night mode to be on after resume.
        AppSettings.saveIntSetting(app, 2, 2);
        controller.resume();
        // Twenty rounds of idling and 20 ms sleeps give queued and background work about 400 ms of
        // real time to recreate the screen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The controller now holds the recreated instance.
        ActivityMainAlbums after = controller.get();
        assertNotSame(before, after);
        assertTrue(before.isDestroyed());
        assertTrue(after.savedDarkMode);
        // The new screen's resources carry night mode, not just the saved flag.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, after.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // A plain pause and resume with the setting unchanged must keep the same instance: one
        // change recreates the screen once.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(after, controller.get());
    }

    @Test
    public void languageSwitchRecreatesAnOpenScreenAndDatesFollow() throws Exception {
        ActivityController<ActivityMainAlbums> controller = Robolectric.buildActivity(ActivityMainAlbums.class).setup();
        ActivityMainAlbums before = controller.get();
        controller.pause();
        // Kept so the finally block can put back the process default.
        Locale locale = Locale.getDefault();
        try {
            // As the settings screen does on picking a language.
            AppSettings.saveStringSetting(app, 20, "es");
            AppSettings.setLanguage(app, "es");
            // On resume the screen must notice the saved language and recreate.
            controller.resume();
            shadowOf(Looper.getMainLooper()).idle();

            assertNotSame(before, controller.get());
            assertEquals("es", controller.get().savedLanguage);
            // The stored-date pattern now uses the new locale's month and weekday names.
            assertEquals(new SimpleDateFormat("yyyy MMM d, EEEE", new Locale("es")).format(DateAndTextUtils.keyToMillis(20200105)),
                    DateAndTextUtils.formatStoredDate("20200105"));
        } finally {
            // Restored in finally so that later tests run in the starting language even if an
            // assertion fails; the JVM default is reset too in case the switch changed it.
            AppSettings.saveStringSetting(app, 20, locale.getLanguage());
            AppSettings.setLanguage(app, locale.getLanguage());
            Locale.setDefault(locale);
        }
    }

    /**
     * NATIVE graphics mode makes Bitmap encode and decode real pixels, which the size checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsAreCroppedOrTakenFromSavedThumbs() throws Exception {
        // A photo 300 by 200, wider than it is tall.
        File photo = new File(app.getFilesDir(), "IMG_1.jpg");
        writeJpeg(photo, 300, 200);
        // Asked for 100, the landscape photo comes back as a 100 by 100 square, so it is cropped
        // and not just scaled.
        ThumbnailState thumb = BitmapLoader.loadFileBitmap(app, photo.getPath(), 100, false, false, true);
        assertEquals(Arrays.asList(100, 100), Arrays.asList(thumb.bitmap.getWidth(), thumb.bitmap.getHeight()));
        // A second load of the same path and size returns the very same Bitmap object.
        assertSame(thumb.bitmap, BitmapLoader.loadFileBitmap(app, photo.getPath(), 100, false, false, true).bitmap);

        // A photo gone from the device still shows its saved thumbnail.
        writeJpeg(new File(BitmapLoader.getThumbsDir(app), "th_IMG_2.jpg"), 100, 100);
        // IMG_2.jpg itself was never written, so only the th_ copy in the thumbs dir can supply
        // it; the result is expected with state 1 and scaled from 100 down to the asked width of
        // 80.
        ThumbnailState saved = BitmapLoader.loadFileBitmap(app, new File(app.getFilesDir(), "IMG_2.jpg").getPath(), 80, false, false, true);
        assertEquals(1, saved.state);
        assertEquals(80, saved.bitmap.getWidth());
    }

    /**
     * Builds an unsaved note for 20240315 with two pages: page 0 is empty and page 1 holds two
     * photos, which are also its media. Tags are passed raw with bars around each name, and may be
     * null, as the second note in the first test uses.
     */
    private DiaryRecord note(int albumId, int categoryId, String tags, boolean star) {
        DiaryRecord note = new DiaryRecord();
        note.albumId = albumId;
        note.date = 20240315;
        note.dateTime = "202403151030";
        note.title = "Day one";
        note.noteLines.put(0, "Tram 28");
        note.noteLines.put(1, "Castle");
        note.pagePaths.put(0, new ArrayList<String>());
        note.pagePaths.put(1, Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        note.pageTypes.put(0, new ArrayList<Integer>());
        note.pageTypes.put(1, Arrays.asList(0, 0));
        note.pageLabels.put(0, "b");
        note.pageLabels.put(1, "c");
        // mediaPaths shares page 1's list, and mediaCount matches its size; the album photo counts
        // checked above rely on that 2.
        note.mediaPaths = note.pagePaths.get(1);
        note.mediaCount = 2;
        note.category = CategoryCache.getCategory(categoryId);
        note.tagsRaw = tags;
        note.locationId = "001000000";
        note.isStarred = star;
        return note;
    }

    /**
     * automaticDates is off so the dates read back are the ones given here.
     */
    private static EntryItem album(String title, int start, int end) {
        EntryItem album = new EntryItem();
        album.title = title;
        album.colorId = 4;
        album.startDate = start;
        album.endDate = end;
        album.automaticDates = false;
        return album;
    }

    /**
     * Runs a raw query and returns every int column of every row in one flat list, row by row, so
     * two rows of two columns read as [r1c1, r1c2, r2c1, r2c2].
     */
    private List<Integer> ints(String sql) {
        List<Integer> values = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) values.add(c.getInt(i));
            }
        }
        return values;
    }

    /**
     * Writes a blank JPEG of the given size; only its dimensions matter to the thumbnail checks.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
