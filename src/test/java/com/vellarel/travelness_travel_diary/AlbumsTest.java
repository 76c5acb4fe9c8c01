/*
 * Robolectric tests that drive the albums screen, the album editor, the album screen and the note
 * editor the way a user would. Each test clicks a view, captures the intent the activity started,
 * and builds the next activity from that intent. It then compares the shown texts and adapter
 * contents with rows that the helpers seed or count through DiaryDatabase. The statics
 * AppSettings.installationDate and DiaryDatabase.instance are cleared before each test, and
 * AppRunner.finishBackgroundWork runs after each one. Asynchronous loads are waited out by idle,
 * which pumps the main looper until a condition holds.
 */
package com.vellarel.travelness_travel_diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DiaryRecord;
import app.model.EntryItem;
import app.ui.DiaryDatabase;
import app.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The albums screen, the album editor and the album screen, over the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Before
    public void newProcess() {
        // The app keeps its settings and database helper in statics, which outlive a Robolectric test.
        AppSettings.installationDate = null;
        DiaryDatabase.instance = null;
    }

    /**
     * JUnit runs this after every test, failed ones too, so work a test started in the background
     * ends before the next test clears the statics.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        AppRunner.finishBackgroundWork();
    }

    @Test
    public void createdAlbumWithTwoNotesShowsOnAlbumsAndAlbumScreens() throws Exception {
        // The controller is kept, not just the activity, so the test can later pause and resume
        // the albums screen to make it reload.
        ActivityController<ActivityMainAlbums> screen = openAlbums();
        ActivityMainAlbums albums = screen.get();

        albums.findViewById(R.id.button_add).performClick();
        // The editor is started for a result, so it appears among started-for-result intents
        // rather than plain started ones.
        ShadowActivity.IntentForResult add = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals(ActivityEditAlbum.class.getName(), add.intent.getComponent().getClassName());
        // Building the editor from the captured intent passes it the same extras the albums screen
        // put in.
        ActivityEditAlbum edit = Robolectric.buildActivity(ActivityEditAlbum.class, add.intent).setup().get();
        ((TextView) edit.findViewById(R.id.album_title)).setText("Lisbon");
        edit.findViewById(R.id.button_ok).performClick();
        // Saving finishes the editor only once its work completes, so idle polls isFinishing
        // instead of checking right away.
        idle(edit::isFinishing);
        Intent show = shadowOf(edit).getNextStartedActivity();
        assertEquals(ActivityShowAlbum.class.getName(), show.getComponent().getClassName());
        // -1 is read only when the extra is absent, so a real album id here shows the editor
        // passed the new album on.
        int albumId = show.getIntExtra("albumId", -1);

        DiaryDatabase db = DiaryDatabase.getInstance(edit);
        // Notes are inserted straight into the database after the album exists. The expected
        // counts follow from them: 2 memories, 1 starred (Castle) and 1 photo (castle.jpg).
        db.insertNote(edit, note(albumId, 20240510, "Castle", true, "/sdcard/castle.jpg"));
        db.insertNote(edit, note(albumId, 20240512, "Tram", false, null));

        ActivityShowAlbum album = Robolectric.buildActivity(ActivityShowAlbum.class, show).setup().get();
        // The note list loads asynchronously, so the counters are read only after the adapter has
        // items.
        idle(() -> album.noteAdapter != null && album.noteAdapter.getItemCount() > 0);
        assertEquals("Lisbon", text(album, R.id.album_title));
        assertEquals("2", text(album, R.id.album_memories_num));
        assertEquals("1", text(album, R.id.album_super_num));
        // The album shows 3 here for notes on the 10th and 12th. The all-albums screen in the next
        // test shows 2 for notes on the same two dates.
        assertEquals("3", text(album, R.id.album_dates_num));
        assertEquals("1", text(album, R.id.album_photos_num));
        assertEquals(2, album.noteAdapter.getItemCount());
        // Add from the new album's screen: the editor names the album.
        album.findViewById(R.id.button_add).performClick();
        ActivityEditNote editor = Robolectric.buildActivity(ActivityEditNote.class, shadowOf(album).getNextStartedActivity()).setup().get();
        assertEquals("Album: Lisbon", text(editor, R.id.album_name));

        // Pause then resume makes the albums screen refresh, and idle waits for the first grid
        // cell to show the new title.
        screen.pause().resume();
        RecyclerView grid = albums.findViewById(R.id.album_grid);
        idle(() -> grid.getChildCount() > 0 && "Lisbon".equals(text(grid.getChildAt(0), R.id.grid_title)));
        assertEquals("Lisbon", text(grid.getChildAt(0), R.id.grid_title));
        assertEquals("2", text(grid.getChildAt(0), R.id.num_notes));
        // One album, and no memory when the app started: both buttons hide with their words.
        assertFalse(AppRunner.labelled(albums.findViewById(R.id.button2), "Statistics").isShown());
        assertFalse(AppRunner.labelled(albums.findViewById(R.id.button3), "Random").isShown());
    }

    @Test
    public void statsOfAllNotesAndTheStarFilterCountFromTheDatabase() throws Exception {
        // Seeding comes before openAlbums so the screen's first load already sees two albums,
        // which keeps the Statistics button shown.
        seedTwoAlbums();
        ActivityMainAlbums albums = openAlbums().get();
        RecyclerView grid = albums.findViewById(R.id.album_grid);
        idle(() -> grid.getChildCount() > 0);
        assertTrue(AppRunner.labelled(albums.findViewById(R.id.button2), "Statistics").isShown());

        albums.findViewById(R.id.button2).performClick();
        Intent all = shadowOf(albums).getNextStartedActivity();
        // The default of 0 means -1 is read only if the button put -1 in itself, which is the
        // all-albums request.
        assertEquals(-1, all.getIntExtra("albumId", 0));
        ActivityShowAlbum stats = Robolectric.buildActivity(ActivityShowAlbum.class, all).setup().get();
        idle(() -> stats.noteAdapter != null && stats.noteAdapter.getItemCount() > 0);
        assertEquals("All albums (2)", text(stats, R.id.all_albums_title));
        // Across both albums there are 3 notes, 2 starred (Castle and Bridge) and 1 photo
        // (castle.jpg).
        assertEquals("3", text(stats, R.id.album_memories_num));
        assertEquals("2", text(stats, R.id.album_super_num));
        assertEquals("2", text(stats, R.id.album_dates_num));
        assertEquals("1", text(stats, R.id.album_photos_num));
        assertEquals(3, stats.noteAdapter.getItemCount());

        stats.findViewById(R.id.button2).performClick();
        Dialog filters = dialog(stats, "DialogFilters");
        filters.findViewById(R.id.dialog_filter_super).performClick();
        filters.findViewById(R.id.dialog_button_positive).performClick();
        idle(() -> stats.noteAdapter.getItemCount() == 2);
        // The filtered count is checked against a direct SQL count of starred notes, not just
        // against the number waited for.
        assertEquals(count("SELECT count(*) FROM Notes WHERE star = 1"), stats.noteAdapter.getItemCount());
        for (DiaryRecord note : stats.noteAdapter.items) assertTrue(note.isStarred);

        // The photos tab filters to photos; with no videos anywhere, the dialog's remove clears that.
        stats.findViewById(R.id.album_photos_button).performClick();
        assertTrue(stats.photoOnly);
        stats.findViewById(R.id.button2).performClick();
        filters = dialog(stats, "DialogFilters");
        filters.findViewById(R.id.filter_remove).performClick();
        filters.findViewById(R.id.dialog_button_positive).performClick();
        idle(() -> !stats.photoOnly);
        assertFalse(stats.photoOnly);
    }

    @Test
    public void savingAnAlbumWithoutTitleOnlyAsksForOne() throws Exception {
        ActivityMainAlbums albums = openAlbums().get();
        albums.findViewById(R.id.button_add).performClick();
        ActivityEditAlbum edit = Robolectric.buildActivity(ActivityEditAlbum.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        ((TextView) edit.findViewById(R.id.album_title)).setText("   ");

        edit.findViewById(R.id.button_ok).performClick();
        assertEquals(edit.getString(R.string.missing_album_title), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // Back with no title discards the album instead of saving it.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        idle(() -> false);
        assertEquals(0, count("SELECT count(*) FROM Albums"));
    }

    @Test
    public void shiftedAudioTabOutlivesRecreationAndItsListTakesTheFilter() throws Exception {
        // Each album gets an audio note dated the 11th, Fado starred in Lisbon and Choir unstarred
        // in Porto, so the star filter must keep exactly one.
        int[] ids = seedTwoAlbums();
        Context app = RuntimeEnvironment.getApplication();
        for (DiaryRecord audio : Arrays.asList(note(ids[0], 20240511, "Fado", true, "/sdcard/fado.mp3"),
                note(ids[1], 20240511, "Choir", false, "/sdcard/choir.mp3"))) {
            // note() gave the path type 0 on page 0, and this replaces that type with 2.
            audio.pageTypes.put(0, new ArrayList<>(Arrays.asList(2)));
            DiaryDatabase.getInstance(app).insertNote(app, audio);
        }
        ActivityMainAlbums albums = openAlbums().get();
        albums.findViewById(R.id.button2).performClick();
        ActivityController<ActivityShowAlbum> screen = Robolectric.buildActivity(ActivityShowAlbum.class,
                shadowOf(albums).getNextStartedActivity()).setup();
        idle(() -> screen.get().currentAlbum != null);
        // The shift is clicked before the photos tab, and the media list is then expected to hold
        // the 2 audio files.
        screen.get().findViewById(R.id.album_stats_shift).performClick();
        screen.get().findViewById(R.id.album_photos_button).performClick();
        idle(() -> screen.get().mediaAdapter != null && screen.get().mediaAdapter.getItemCount() == 2);

        // recreate destroys the activity and builds a new one, so the checks below show that the
        // shifted tab and its list survive recreation.
        ActivityShowAlbum stats = screen.recreate().get();
        idle(() -> stats.mediaAdapter != null && stats.mediaAdapter.getItemCount() == 2);
        assertEquals(2, stats.mediaAdapter.getItemCount());
        stats.findViewById(R.id.button2).performClick();
        Dialog filters = dialog(stats, "DialogFilters");
        filters.findViewById(R.id.dialog_filter_super).performClick();
        filters.findViewById(R.id.dialog_button_positive).performClick();
        idle(() -> stats.mediaAdapter.getItemCount() == 1);
        // Only Fado is starred, so it is the single item left after the super filter.
        assertEquals("/sdcard/fado.mp3", stats.mediaAdapter.items.get(0).path);
        assertEquals(View.VISIBLE, stats.recyclerNoteGrid.getVisibility());
    }

    @Test
    public void listLayoutSortedByTitleShowsInitialsAndDatesAndOpensTheAlbum() throws Exception {
        int[] ids = seedTwoAlbums();
        // Settings 41 and 42 are saved before the screen opens so its first layout reads them.
        AppSettings.saveIntSetting(RuntimeEnvironment.getApplication(), 41, 1);
        AppSettings.saveIntSetting(RuntimeEnvironment.getApplication(), 42, 3);
        ActivityMainAlbums albums = openAlbums().get();

        RecyclerView list = albums.findViewById(R.id.album_list);
        assertEquals(View.GONE, albums.findViewById(R.id.album_grid).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        View lisbon = list.getChildAt(0), porto = list.getChildAt(1);
        // Each list row opens with the title's initial in header_date, L for Lisbon and P for
        // Porto.
        assertEquals("L", text(lisbon, R.id.header_date));
        assertEquals("Lisbon", text(lisbon, R.id.cell_title));
        // Lisbon's notes on the 10th and 12th give a range, while Porto's single note date gives
        // one date.
        assertEquals("2024/05/10 - 2024/05/12", text(lisbon, R.id.cell_dates));
        assertEquals("2", text(lisbon, R.id.num_notes));
        assertEquals("P", text(porto, R.id.header_date));
        assertEquals("Porto", text(porto, R.id.cell_title));
        assertEquals("2024/05/12", text(porto, R.id.cell_dates));

        // Tapping cell_body opens the album, and the started intent carries that album's id.
        lisbon.findViewById(R.id.cell_body).performClick();
        Intent show = shadowOf(albums).getNextStartedActivity();
        assertEquals(ActivityShowAlbum.class.getName(), show.getComponent().getClassName());
        assertEquals(ids[0], show.getIntExtra("albumId", -1));
    }

    @Test
    public void defaultOrderPutsAlbumsWithoutDatesFirstThenTheLatestEnd() throws Exception {
        seedTwoAlbums();
        // Rome is added with no notes, so it has no dates. It is expected first, ahead of Porto
        // and Lisbon.
        DiaryDatabase.getInstance(RuntimeEnvironment.getApplication()).insertAlbum(RuntimeEnvironment.getApplication(), album("Rome"));
        ActivityMainAlbums albums = openAlbums().get();

        RecyclerView grid = albums.findViewById(R.id.album_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) titles.add(text(grid.getChildAt(i), R.id.grid_title));
        // The grid ends with one more cell titled with the new_album string after the three
        // albums.
        assertEquals(Arrays.asList("Rome", "Porto", "Lisbon", albums.getString(R.string.new_album)), titles);
    }

    @Test
    public void oldestFirstFromTheFiltersReordersTheNotes() throws Exception {
        seedTwoAlbums();
        ActivityMainAlbums albums = openAlbums().get();
        albums.findViewById(R.id.button2).performClick();
        ActivityShowAlbum stats = Robolectric.buildActivity(ActivityShowAlbum.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        idle(() -> stats.noteAdapter != null && stats.noteAdapter.getItemCount() > 0);
        // In the default order Castle, dated the 10th, is the last of the three notes.
        assertEquals("Castle", stats.noteAdapter.items.get(2).title);

        stats.findViewById(R.id.button2).performClick();
        Dialog filters = dialog(stats, "DialogFilters");
        filters.findViewById(R.id.orderby_more).performClick();
        filters.findViewById(R.id.orderby_date_old).performClick();
        filters.findViewById(R.id.dialog_button_positive).performClick();
        // After choosing oldest first, Castle moves to the top and all three notes stay.
        idle(() -> "Castle".equals(stats.noteAdapter.items.get(0).title));
        assertEquals("Castle", stats.noteAdapter.items.get(0).title);
        assertEquals(3, stats.noteAdapter.getItemCount());
    }

    @Test
    public void deletingAnAlbumRemovesItsNotesAndCountsAndLeavesTheOther() throws Exception {
        int[] ids = seedTwoAlbums();
        ActivityController<ActivityMainAlbums> screen = openAlbums();
        RecyclerView grid = screen.get().findViewById(R.id.album_grid);
        // Porto sorts before Lisbon, so Lisbon is grid child 1.
        assertEquals("Lisbon", text(grid.getChildAt(1), R.id.grid_title));
        grid.getChildAt(1).performClick();
        ActivityShowAlbum album = Robolectric.buildActivity(ActivityShowAlbum.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        idle(() -> album.currentAlbum != null);

        // On the album screen button2 asks to delete, and the DialogConfirm positive button
        // carries that out.
        album.findViewById(R.id.button2).performClick();
        dialog(album, "DialogConfirm").findViewById(R.id.dialog_button_positive).performClick();
        idle(album::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // Raw counts check that the album row and its notes are gone while Porto's note remains.
        assertEquals(0, count("SELECT count(*) FROM Albums WHERE _id = " + ids[0]));
        assertEquals(0, count("SELECT count(*) FROM Notes WHERE albumId = " + ids[0]));
        assertEquals(1, count("SELECT count(*) FROM Notes WHERE albumId = " + ids[1]));
        // Cats row 1 then holds only Porto's note, which is starred, so both of its totals are 1.
        assertEquals(1, count("SELECT numTotal FROM Cats WHERE _id = 1"));
        assertEquals(1, count("SELECT numStars FROM Cats WHERE _id = 1"));

        screen.pause().resume();
        // After the refresh the grid holds Porto and the new-album cell, so it has 2 children.
        idle(() -> grid.getChildCount() == 2);
        assertEquals("Porto", text(grid.getChildAt(0), R.id.grid_title));
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void editedAlbumWithoutAutomaticDatesKeepsItsRangeWhenNotesAreAdded() throws Exception {
        int[] ids = seedTwoAlbums();
        // Grid index 1 is Lisbon under the default order, so editorOfAlbumAt opens Lisbon's
        // editor.
        ActivityEditAlbum edit = editorOfAlbumAt(1);
        assertEquals("Lisbon", text(edit, R.id.album_title));

        ((TextView) edit.findViewById(R.id.album_title)).setText("Lisboa");
        // Turning automatic dates off shows the custom range, whose dates stay fixed afterwards.
        edit.findViewById(R.id.automatic_dates_button).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.timespan_custom_range).getVisibility());
        // OK in the start date's calendar without tapping a day keeps the album's day; back saves.
        edit.findViewById(R.id.timespan_from_button).performClick();
        dialog(edit, "DialogCalendar").findViewById(R.id.dialog_button_positive).performClick();
        edit.onBackPressed();
        idle(edit::isFinishing);
        Context app = RuntimeEnvironment.getApplication();
        // A later note, dated 1 June, goes into each album. Lisbon keeps 10 to 12 May while its
        // memory count rises to 3, and Porto's end moves to 20240601.
        for (int id : ids) DiaryDatabase.getInstance(app).insertNote(app, note(id, 20240601, "Later", false, null));

        EntryItem lisboa = DiaryDatabase.getInstance(app).getAlbum(ids[0]);
        assertEquals("Lisboa", lisboa.title);
        assertEquals(20240510, lisboa.startDate);
        assertEquals(20240512, lisboa.endDate);
        assertEquals(3, lisboa.memoryCount);
        assertEquals(20240601, DiaryDatabase.getInstance(app).getAlbum(ids[1]).endDate);
    }

    @Test
    public void typedEndDateBeforeTheStartWithNoMonthClearsTheDayAndTakesALaterOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        // Setting 8 is saved before the album is inserted and the editor opens.
        AppSettings.saveIntSetting(app, 8, 1);
        EntryItem winter = album("Winter");
        winter.automaticDates = false;
        winter.startDate = 20231120;
        winter.endDate = 20240205;
        DiaryDatabase.getInstance(app).insertAlbum(app, winter);
        // Winter is the only album, so it sits at grid index 0.
        ActivityEditAlbum edit = editorOfAlbumAt(0);

        // The end's year typed as the start's, the month left empty (February), a day before the start.
        edit.findViewById(R.id.timespan_to_button).performClick();
        Dialog input = dialog(edit, "DialogDateInput");
        TextView month = input.findViewById(R.id.input_month), day = input.findViewById(R.id.input_day);
        ((TextView) input.findViewById(R.id.input_year)).setText("2023");
        // Year 2023 with the month left at February and day 10 gives 10 February 2023, which is
        // before the 20 November 2023 start. The day field is therefore cleared and a from/to
        // error toast shows.
        day.setText("10");
        assertEquals("", day.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(edit.getString(R.string.error_date_from_to, "")));
        // Month 12 with day 24 gives 24 December 2023, after the start, so the positive button
        // accepts it and toDate becomes 20231224.
        month.setText("12");
        day.setText("24");
        input.findViewById(R.id.dialog_button_positive).performClick();
        assertFalse(input.isShowing());
        assertEquals(20231224, edit.toDate);
    }

    @Test
    public void scrollingAnAlbumsNotesCollapsesTheHeaderAndTheFooterFiltersThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        DiaryDatabase db = DiaryDatabase.getInstance(app);
        int lisbon = db.insertAlbum(app, album("Lisbon"));
        // Days 1 to 12 are starred when divisible by 3, so days 3, 6, 9 and 12 make the 4 starred
        // notes expected after filtering.
        for (int day = 1; day <= 12; day++) db.insertNote(app, note(lisbon, 20240500 + day, "Day " + day, day % 3 == 0, null));
        ActivityMainAlbums albums = openAlbums().get();
        ((RecyclerView) albums.findViewById(R.id.album_grid)).getChildAt(0).performClick();
        ActivityShowAlbum album = Robolectric.buildActivity(ActivityShowAlbum.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        RecyclerView notes = album.recyclerPhotos;
        idle(() -> album.noteAdapter != null && notes.getChildCount() > 0);
        // Open, the header's footer deletes and edits the album, and the mini header stays hidden.
        assertEquals(R.drawable.ic_delete, shadowOf(album.filterIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_edit, shadowOf(album.searchIcon.getDrawable()).getCreatedFromResId());
        assertFalse(album.expandedPanel.isShown());

        // The header takes the first of the scroll, the list only what is left.
        notes.scrollBy(0, 10);
        assertEquals(0, notes.getScrollY());
        // After only 10 px the flag is still false, since the header absorbed the scroll.
        assertFalse(album.appBarExpanded);
        // 2000 px is more than the header can absorb, so the list itself scrolls and
        // appBarExpanded turns true.
        notes.scrollBy(0, 2000);
        assertTrue(notes.getScrollY() > 0);
        assertTrue(album.appBarExpanded);
        album.findViewById(R.id.button2).performClick();
        Dialog filters = dialog(album, "DialogFilters");
        filters.findViewById(R.id.dialog_filter_super).performClick();
        filters.findViewById(R.id.dialog_button_positive).performClick();
        idle(() -> album.noteAdapter.getItemCount() == 4);
        for (DiaryRecord note : album.noteAdapter.items) assertTrue(note.isStarred);

        // Back at the top of the list, the header comes back and the footer edits the album again.
        notes.scrollBy(0, -5000);
        assertFalse(album.appBarExpanded);
        assertFalse(album.alwaysShowList);
    }

    @Test
    public void aNewNoteFromTheAlbumsScreenAsksForItsAlbum() throws Exception {
        // With two albums present, a note started from the albums screen has no album yet, so the
        // note editor asks for one in a DialogConfirm list.
        int[] ids = seedTwoAlbums();
        ActivityMainAlbums albums = openAlbums().get();
        albums.findViewById(R.id.button_add).performClick();
        Intent add = shadowOf(albums).getNextStartedActivity();
        assertEquals(ActivityEditNote.class.getName(), add.getComponent().getClassName());
        ActivityEditNote note = Robolectric.buildActivity(ActivityEditNote.class, add).setup().get();

        Dialog select = dialog(note, "DialogConfirm");
        RecyclerView list = select.findViewById(R.id.dialog_reorder_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Positive with no album chosen leaves the dialog open.
        select.findViewById(R.id.dialog_button_positive).performClick();
        assertTrue(select.isShowing());
        View porto = list.getChildAt(0);
        assertEquals("Porto", text(porto, R.id.album_title));
        // Porto is the first row. Tapping it and confirming sets the note's albumId and the album
        // name label.
        porto.performClick();
        select.findViewById(R.id.dialog_button_positive).performClick();
        assertEquals(ids[1], note.albumId);
        assertEquals("Album: Porto", text(note, R.id.album_name));
    }

    /** Starts the app from its launcher and returns the albums screen it opens. */
    private static ActivityController<ActivityMainAlbums> openAlbums() throws InterruptedException {
        // The launcher only starts the next screen, so its started intent is polled from the
        // application and then built as the albums screen.
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        // A one-element array lets the lambda store the intent it found, since lambdas cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        idle(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ActivityMainAlbums.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMainAlbums.class, next[0]).setup();
    }

    /** Two albums with three notes: two starred, one with a photo, on two distinct dates. */
    private static int[] seedTwoAlbums() {
        Context app = RuntimeEnvironment.getApplication();
        // AppSettings is initialized before the database is used, as the screens would have done
        // on launch.
        AppSettings.initialize(app);
        DiaryDatabase db = DiaryDatabase.getInstance(app);
        int lisbon = db.insertAlbum(app, album("Lisbon"));
        int porto = db.insertAlbum(app, album("Porto"));
        db.insertNote(app, note(lisbon, 20240510, "Castle", true, "/sdcard/castle.jpg"));
        db.insertNote(app, note(lisbon, 20240512, "Tram", false, null));
        db.insertNote(app, note(porto, 20240512, "Bridge", true, null));
        return new int[] {lisbon, porto};
    }

    private static EntryItem album(String title) {
        EntryItem album = new EntryItem();
        album.title = title;
        return album;
    }

    /**
     * Returns column 0 of the first row, so it also reads plain values such as numTotal, not only
     * counts. try-with-resources closes the cursor.
     */
    private static int count(String sql) {
        try (Cursor c = DiaryDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static Dialog dialog(FragmentActivity activity, String tag) throws InterruptedException {
        // Dialog fragments are added asynchronously, so this waits for the tag. A fragment that
        // never appears fails the assertion, with the tag as the message.
        idle(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    /**
     * dateTime appends a time of day to the date, e.g. 20240510 gives "202405101030". Page 0 gets
     * the text "About " plus the title.
     */
    private static DiaryRecord note(int albumId, int date, String title, boolean star, String photo) {
        DiaryRecord note = new DiaryRecord();
        note.albumId = albumId;
        note.date = date;
        note.dateTime = date + "1030";
        note.title = title;
        note.noteLines.put(0, "About " + title);
        note.isStarred = star;
        // A photo path goes on page 0 with type 0, the same type code bindType maps to a picture
        // file.
        if (photo != null) {
            note.pagePaths.put(0, new ArrayList<>(Arrays.asList(photo)));
            note.pageTypes.put(0, new ArrayList<>(Arrays.asList(0)));
        }
        return note;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while background tasks finish, until done holds or about two seconds pass. */
    /** Opens the album at this grid position from the albums screen, then its editor from there. */
    private ActivityEditAlbum editorOfAlbumAt(int index) throws Exception {
        // Each call starts the app again from the launcher and opens the album at that grid index,
        // where button3 starts the album editor.
        ActivityMainAlbums albums = openAlbums().get();
        ((RecyclerView) albums.findViewById(R.id.album_grid)).getChildAt(index).performClick();
        ActivityShowAlbum album = Robolectric.buildActivity(ActivityShowAlbum.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        // button3 is clicked only after currentAlbum is loaded.
        idle(() -> album.currentAlbum != null);
        album.findViewById(R.id.button3).performClick();
        return Robolectric.buildActivity(ActivityEditAlbum.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
    }

    /**
     * At most 100 rounds of 20 ms is about 2 seconds. Running out of rounds does not fail
     * anything, so callers assert afterwards, and idle(() -> false) simply waits the whole period.
     */
    private static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs even when the condition already held, so work queued by the last round
        // is processed before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
