/*
 * Exercises the diary app's note editor, note viewer and random-note screen under Robolectric by
 * clicking their real views and dialogs. It then checks the visible text, the intents the screens
 * start and the SQLite tables that saved notes update. Before each test, freshStart clears the
 * static settings, database and draft state and inserts one album that every new note is filed
 * under. After each test, purchases recorded through the billing client are forgotten. Saving and
 * loading finish on background threads, so the helpers drain the main looper repeatedly until a
 * given condition holds, and assertions run only after that wait.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.DiaryRecord;
import app.model.EntryItem;
import app.ui.AlbumSelectDialog;
import app.ui.ConfirmDialogFragment;
import app.ui.DateInputDialog;
import app.ui.DiaryDatabase;
import app.ui.EditCategoryDialog;
import app.ui.FilterDialogFragment;
import app.ui.LayoutPickerDialog;
import app.ui.MediaWarningDialog;
import app.ui.OnlineMediaDialogFragment;
import app.ui.ReorderMediaDialog;
import app.util.AppSettings;
import app.util.DateAndTextUtils;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;

import com.vellarel.travelness_travel_diary.utils.FullscreenImageActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Writing a note, showing it, sharing it and the random note, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * The Robolectric application, fetched again in each freshStart; it is the context for the
     * database, the settings and every intent built here.
     */
    private Application app;
    /**
     * Id that insertAlbum returned for the "Lisbon" album; newNoteEditor passes it to the editor,
     * and tests compare it with the album ids that saved notes and started intents carry.
     */
    private int albumId;

    /**
     * The static fields are cleared before AppSettings.initialize and DiaryDatabase.getInstance
     * run, so both start from empty state rather than from whatever the previous test left behind.
     */
    @Before
    public void freshStart() {
        // settings, database and drafts live in statics for the life of a process: each test starts as a new one
        AppSettings.installationDate = null;
        // The old database is closed before its reference is dropped, so its connection is
        // released; the null check covers the first test of a run, when no instance exists yet.
        if (DiaryDatabase.instance != null) DiaryDatabase.instance.close();
        DiaryDatabase.instance = null;
        ActivityEditNote.pendingNote = null;
        ActivityEditNote.hasPendingNote = false;
        ActivityShowNote.currentNote = null;
        AppSettings.cachedLocation = null;
        app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        // One album exists before any note is written; the delete test later reads its numMemories
        // counter through this id.
        EntryItem album = new EntryItem();
        album.title = "Lisbon";
        albumId = DiaryDatabase.getInstance(app).insertAlbum(app, album);
    }

    /**
     * Runs even when a test fails, so a product bought with buy cannot unlock features in the next
     * test.
     */
    @After
    public void forgetRecordedPurchases() throws Exception {
        AppRunner.forgetRecordedPurchases();
    }

    /**
     * Polls at most 500 times, each time draining the main looper and then sleeping 20 ms, which
     * gives background threads about ten seconds to post their results. It does not fail on
     * timeout; callers assert after it returns. The final idle also runs the callbacks posted just
     * as the condition became true.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the step while the background tasks it starts wait, then lets them run to their end. */
    private static void withBackgroundWorkHeld(Runnable step) throws InterruptedException {
        // Every AsyncTask started during the step is handed to this list instead of to an
        // executor, so the step returns before any of its background work has begun.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        step.run();
        // The override is removed before the held tasks are released, so tasks they start in turn
        // go to the normal executor and are not caught in the list, where they would never run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Each held task now runs on the real thread pool, in the order it was started.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        AppRunner.finishBackgroundWork();
    }

    /** A product bought through the billing client and read by the app's own premium check. */
    private void buy(String sku, BooleanSupplier unlocked) throws Exception {
        // Only the product id changes with sku; the order id, purchase time, token and signature
        // are fixed values the recorded purchase needs.
        BillingClientImpl.recordPurchaseForTest(new Purchase("{\"orderId\":\"GPA.7\",\"productId\":\"" + sku + "\","
                + "\"purchaseTime\":1500000000000,\"purchaseToken\":\"token-7\"}", "signature"));
        ActivityPremium.checkPremium(app);
        // The premium check completes asynchronously, so the flag is polled; the assert makes a
        // test stop here if the sku unlocked nothing, instead of failing later with a less obvious
        // error.
        idleUntil(unlocked);
        assertTrue(unlocked.getAsBoolean());
    }

    /** The first media button press of a section, which shows the media warning first; returns the dialog shown next. */
    private static Fragment pressMediaButton(ActivityEditNote editor, int button, String nextTag) {
        // Only section 0's button is pressed. The idle lets the fragment transaction that adds the
        // warning dialog run, so it can be found under "DialogInfo".
        editor.sectionsContainer.getChildAt(0).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaWarningDialog warning = (MediaWarningDialog) editor.getSupportFragmentManager().findFragmentByTag("DialogInfo");
        // The read confirmation is ticked before the positive button is pressed, the order a user
        // takes.
        warning.getDialog().findViewById(R.id.read_confirmation_button).performClick();
        warning.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera test passes null because its button starts an activity for a result instead
        // of showing a dialog.
        return nextTag == null ? null : editor.getSupportFragmentManager().findFragmentByTag(nextTag);
    }

    /** The editor as the album screen's add button starts it. */
    private ActivityEditNote newNoteEditor() {
        // The extras carry the album id and title; setup() runs create, start and resume, so the
        // editor's views exist when this returns.
        Intent intent = new Intent(app, ActivityEditNote.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("albumTitle", "Lisbon");
        return Robolectric.buildActivity(ActivityEditNote.class, intent).setup().get();
    }

    /**
     * Section 0 exists as soon as the editor opens; higher indexes appear only after
     * addSectionButton has been clicked.
     */
    private static EditText section(ActivityEditNote editor, int index) {
        return editor.sectionsContainer.getChildAt(index).findViewById(R.id.section_text);
    }

    /**
     * Returns the text of matching TextViews in depth-first view order. For example, the tag
     * container of a note tagged beach and market gives ["#beach", "#market"].
     */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text in hidden
        // children never counts.
        if (view.getVisibility() != View.VISIBLE) return;
        // An id of 0 collects every TextView; EditText and Button are TextView subclasses, so they
        // are collected too.
        if (view instanceof TextView && (id == 0 || view.getId() == id)) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** A one-section note written in the editor and saved with OK; returns its id. */
    private long saveNote(String title, String text, String category, String tag, boolean starred) throws InterruptedException {
        // Title, text, category, tag and star are all set before OK is pressed, because OK starts
        // the save and the editor finishes.
        ActivityEditNote editor = newNoteEditor();
        editor.titleEdit.setText(title);
        section(editor, 0).setText(text);
        ((View) AppRunner.labelled(editor.categoryContainer, category).getParent()).performClick();
        // The trailing comma is what turns the typed text into a tag; the first test sets "beach,"
        // and then "market," and the shown note lists both.
        editor.tagsEdit.setText(tag + ",");
        if (starred) editor.starIcon.performClick();
        editor.okButton.performClick();
        idleUntil(editor::isFinishing);
        // The newest id is this note's id only because each save is waited on until the editor
        // finishes, so saves within a test never overlap.
        return DiaryDatabase.getInstance(app).getLatestNoteId();
    }

    /**
     * Returns the first column of the first row as an int. Queries must match a row, because
     * getInt is called whether or not moveToFirst succeeded.
     */
    private int count(String sql, String... args) {
        Cursor cursor = DiaryDatabase.getInstance(app).getReadableDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    /**
     * The screen picks its note in the background; a non-null currentHolder marks the moment a
     * note is shown and its fields can be read.
     */
    private ActivityRandomNote randomNote() throws InterruptedException {
        ActivityRandomNote random = Robolectric.buildActivity(ActivityRandomNote.class, new Intent(app, ActivityRandomNote.class)).setup().get();
        idleUntil(() -> random.currentHolder != null);
        return random;
    }

    /** A finger drawn sideways across the shown note, from one edge to the other. */
    private static void swipe(View list, boolean toLeft) {
        // A left swipe runs from 90% to 5% of the list width, and a right swipe from 10% to 95%,
        // at a fixed height of 20 px. For a 400 px wide list, a left swipe goes from 360 to 20, so
        // each of the ten moves shifts the touch by 34 px, one every 10 ms, with the UP event at
        // 120 ms.
        float from = list.getWidth() * (toLeft ? 0.9f : 0.1f), to = list.getWidth() * (toLeft ? 0.05f : 0.95f), y = 20;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, to, y, 0));
    }

    private ActivityShowNote showNote(long noteId) throws InterruptedException {
        Intent intent = new Intent(app, ActivityShowNote.class);
        intent.putExtra("note_id", noteId);
        ActivityShowNote show = Robolectric.buildActivity(ActivityShowNote.class, intent).setup().get();
        // The loading background is hidden once the note has loaded, so after this wait its title,
        // date, sections and footer are filled in.
        idleUntil(() -> show.loadingBackground.getVisibility() == View.GONE);
        return show;
    }

    @Test
    public void noteWithTwoSectionsCategoryTagsAndDateIsSavedShownAndFoundByRandomNote() throws Exception {
        // Adding a second section needs the sections feature, so it is bought before the editor
        // opens.
        buy("p_ts_sections", () -> AppSettings.hasSectionsFeature);
        ActivityEditNote editor = newNoteEditor();
        section(editor, 0).setText("Morning at the harbour");
        editor.addSectionButton.performClick();
        section(editor, 1).setText("Custard tarts in Belem");
        ((View) AppRunner.labelled(editor.categoryContainer, "Food").getParent()).performClick();
        editor.tagsEdit.setText("beach,");
        editor.tagsEdit.setText("market,");
        editor.dateYesterdayButton.performClick();
        editor.okButton.performClick();
        idleUntil(editor::isFinishing);
        assertTrue(editor.isFinishing());

        long noteId = DiaryDatabase.getInstance(app).getLatestNoteId();
        ActivityShowNote show = showNote(noteId);
        // The expected date is built by appending a fixed time to the editor's own yesterdayDate
        // and formatting the result, so the test does not depend on the day it runs.
        String yesterday = DateAndTextUtils.formatStoredDate(editor.yesterdayDate + "1030");
        assertEquals(yesterday, show.noteDate.getText().toString());
        assertEquals(List.of("#beach", "#market"), texts(show.findViewById(R.id.note_tag_container), 0));
        assertEquals(List.of("Morning at the harbour", "Custard tarts in Belem"), texts(show.sectionsContainer, R.id.note_text));
        // The footer lists the category first and then the tags in the order they were entered,
        // each with a leading #.
        assertEquals("#Food #beach #market", show.footerText);

        ActivityRandomNote random = randomNote();
        // With only one note in the diary, the random note must pick this one.
        assertEquals(noteId, random.selectedNote.entryId);
        assertEquals(yesterday, random.currentHolder.date.getText().toString());
        assertEquals(List.of("Morning at the harbour", "Custard tarts in Belem"), texts(random.currentHolder.sectionsContainer, R.id.note_text));
        assertEquals("#Food #beach #market", random.currentHolder.summary);
        // The "more" view of the random note opens that note's album, identified by albumId.
        random.albumMoreView.performClick();
        Intent album = shadowOf(random).getNextStartedActivity();
        assertEquals(ActivityShowAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals(albumId, album.getIntExtra("albumId", -1));
    }

    @Test
    public void shareFromShownNoteSendsTextBuiltFromTheNote() throws Exception {
        long noteId = saveNote("Harbour day", "Boats at dawn", "Food", "beach", false);
        // A share target is registered that accepts ACTION_SEND with text/plain, so the package
        // manager can resolve the share intent that the viewer starts.
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);

        ActivityShowNote show = showNote(noteId);
        show.findViewById(R.id.button_send).performClick();
        assertEquals(View.VISIBLE, show.sharePanel.getVisibility());
        show.findViewById(R.id.text_share_attached).performClick();

        Intent sent = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Travel Diary: Harbour day", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The expected text is title, date, section text, location, then the category and tag
        // line, a blank line and a fixed closing line. The date and location are read from the
        // screen itself, so they do not have to be predicted.
        assertEquals("Harbour day\n" + show.noteDate.getText() + "\nBoats at dawn\n" + show.noteLocation.getText()
                + "\n#Food #beach\n\nShared from my travel diary.", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyNoteIsDiscardedNotSaved() throws Exception {
        ActivityEditNote editor = newNoteEditor();
        // OK with no title and no text finishes the editor with RESULT_CANCELED, and no row is
        // written.
        editor.okButton.performClick();
        idleUntil(editor::isFinishing);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(0, DiaryDatabase.getInstance(app).getNoteCount());
    }

    @Test
    public void backPressSavesTheNote() throws Exception {
        ActivityEditNote editor = newNoteEditor();
        section(editor, 0).setText("Boats at dawn");
        // The save started by the back press is held until onBackPressed has returned, so the
        // checks below show that the screen finishes first and the note is still written
        // afterwards.
        withBackgroundWorkHeld(editor::onBackPressed);

        assertTrue(editor.isFinishing());
        assertEquals(1, DiaryDatabase.getInstance(app).getNoteCount());
        assertEquals("Boats at dawn", DiaryDatabase.getInstance(app).getNote(DiaryDatabase.getInstance(app).getLatestNoteId()).firstText);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void editFromShownNoteStarsItAndTheShownNoteReloads() throws Exception {
        long noteId = saveNote("Harbour day", "Boats at dawn", "Food", "beach", false);
        ActivityShowNote show = showNote(noteId);
        assertEquals(View.GONE, show.noteStar.getVisibility());
        show.findViewById(R.id.button_edit).performClick();
        // Robolectric only records the activity a screen starts. The test therefore builds the
        // editor from that intent itself, and later hands the editor's result back to the viewer
        // through receiveResult.
        ShadowActivity.IntentForResult edit = shadowOf(show).getNextStartedActivityForResult();
        ActivityEditNote editor = Robolectric.buildActivity(ActivityEditNote.class, edit.intent).setup().get();
        assertEquals("Boats at dawn", section(editor, 0).getText().toString());
        editor.starIcon.performClick();
        editor.okButton.performClick();
        idleUntil(editor::isFinishing);
        shadowOf(show).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        idleUntil(() -> show.noteStar.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, show.noteStar.getVisibility());
        // The count stays at 1 because editing updates the existing note instead of inserting a
        // second one; the Notes and Cats queries confirm that the star reached both tables.
        assertEquals(1, DiaryDatabase.getInstance(app).getNoteCount());
        assertEquals(1, count("SELECT star FROM Notes WHERE _id = ?", String.valueOf(noteId)));
        assertEquals(1, count("SELECT numStars FROM Cats WHERE name = ?", "Food"));
    }

    @Test
    public void deleteFromShownNoteRemovesTheNoteAndItsCounts() throws Exception {
        // A second note in the same album is saved so that, after the delete, the album count
        // falls from 2 to 1 rather than to 0.
        long other = saveNote("Night market", "Grilled sardines", "Sightseeing", "market", false);
        long noteId = saveNote("Harbour day", "Boats at dawn", "Food", "beach", true);
        assertEquals(1, count("SELECT numStars FROM Cats WHERE name = ?", "Food"));
        ActivityShowNote show = showNote(noteId);
        show.findViewById(R.id.button_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) show.getSupportFragmentManager().findFragmentByTag("DialogConfirm");
        // The confirmation dialog holds the id of the note it will delete; it must be the shown
        // note's id.
        assertEquals(noteId, confirm.deleteId);
        confirm.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        idleUntil(show::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
        assertNull(DiaryDatabase.getInstance(app).getNote(noteId));
        // Deleting the note lowers every counter it raised: the category total and star count, the
        // tag count and the album's note count.
        assertEquals(0, count("SELECT numTotal FROM Cats WHERE name = ?", "Food"));
        assertEquals(0, count("SELECT numStars FROM Cats WHERE name = ?", "Food"));
        assertEquals(0, count("SELECT num FROM Tags WHERE name = ?", "beach"));
        assertEquals(1, count("SELECT numMemories FROM Albums WHERE _id = ?", String.valueOf(albumId)));
        // The next note opened is that note, not the deleted one.
        assertEquals("Night market", showNote(other).noteTitle.getText().toString());
    }

    @Test
    public void backOnShownNoteBeforeItLoadsReturnsToTheAlbum() throws Exception {
        long noteId = saveNote("Harbour day", "Boats at dawn", "Food", "beach", false);
        Intent intent = new Intent(app, ActivityShowNote.class);
        intent.putExtra("note_id", noteId);
        ActivityController<ActivityShowNote> screen = Robolectric.buildActivity(ActivityShowNote.class, intent);
        // Back is pressed inside setup while the note's load is still held, so the screen finishes
        // before any note has been read.
        withBackgroundWorkHeld(() -> screen.setup().get().onBackPressed());

        ActivityShowNote show = screen.get();
        assertTrue(show.isFinishing());
        assertEquals(ActivityShowAlbum.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        // currentNote stays null because the held load had not run when the screen finished.
        assertNull(ActivityShowNote.currentNote);
    }

    @Test
    public void typedDateRejectsADayTheMonthLacksAndSetsTheNoteDate() throws Exception {
        // A stored int setting is written before the editor opens; the test relies on it when the
        // editor sets up its date input.
        AppSettings.saveIntSetting(app, 8, 1);
        ActivityEditNote editor = newNoteEditor();
        editor.dateCustomButton.performClick();
        DateInputDialog dialog = (DateInputDialog) editor.getSupportFragmentManager().findFragmentByTag("DialogDateInput");
        // Typing 1, 8, 1 and 9 one character at a time leaves only "19" in the year field.
        for (char c : "1819".toCharArray()) dialog.yearInput.append(String.valueOf(c));
        assertEquals("19", dialog.yearInput.getText().toString());
        dialog.yearInput.setText("");
        for (char c : "2019".toCharArray()) dialog.yearInput.append(String.valueOf(c));
        dialog.monthInput.append("0");
        dialog.monthInput.append("2");
        // February 2019 has 28 days, so typing 2 and then 9 in the day field leaves it empty,
        // while 2 then 8 is accepted.
        dialog.dayInput.append("2");
        dialog.dayInput.append("9");
        assertEquals("", dialog.dayInput.getText().toString());
        dialog.dayInput.append("2");
        dialog.dayInput.append("8");
        dialog.positiveButton.performClick();

        // The chosen date is stored as a yyyyMMdd integer: 2019, 02, 28 gives 20190228.
        assertEquals(20190228, editor.noteDate);
        assertEquals(DateAndTextUtils.keyToShortDate(20190228), editor.dateDisplay.getText().toString());
        assertTrue(editor.dateCustomButton.isActivated());
    }

    @Test
    public void hourAbove23InTwelveHourModeKeepsItsFirstDigit() throws Exception {
        // Two stored boolean settings are set before the editor opens; the test relies on them for
        // the twelve-hour behaviour it checks.
        AppSettings.saveBooleanSetting(app, 35, true);
        AppSettings.saveBooleanSetting(app, 36, false);
        ActivityEditNote editor = newNoteEditor();
        editor.hoursEdit.setText("");
        // Typing 1 then 5 gives hour 15, which is shown as "3" with isPm set, that is 3 PM.
        editor.hoursEdit.append("1");
        editor.hoursEdit.append("5");
        assertEquals("3", editor.hoursEdit.getText().toString());
        assertTrue(editor.isPm);
        editor.timeAm.performClick();
        assertFalse(editor.isPm);
        editor.hoursEdit.setText("");
        // Typing 2 then 5 gives 25, which is above 23, so only the first digit "2" stays and the
        // AM choice is kept.
        editor.hoursEdit.append("2");
        editor.hoursEdit.append("5");
        assertEquals("2", editor.hoursEdit.getText().toString());
        assertFalse(editor.isPm);
    }

    @Test
    public void twelveHourModeSavesTwelveAmAsMidnightAndTwelvePmAsNoon() throws Exception {
        AppSettings.saveBooleanSetting(app, 35, true);
        AppSettings.saveBooleanSetting(app, 36, false);
        ActivityEditNote editor = newNoteEditor();
        section(editor, 0).setText("Night tram");
        // Hour "12" means noon in PM and midnight in AM; a new note starts at the current time, so
        // the PM state has to be set explicitly.
        editor.hoursEdit.setText("12");
        // a new note starts at the current time, AM or PM
        if (!editor.isPm) editor.timeAm.performClick();
        editor.okButton.performClick();
        idleUntil(editor::isFinishing);
        long noteId = DiaryDatabase.getInstance(app).getLatestNoteId();
        // The stored dateTime begins with the eight yyyyMMdd digits, so characters 8 and 9 hold
        // the hour: "12" for noon here and "00" for midnight below.
        assertEquals("12", DiaryDatabase.getInstance(app).getNote(noteId).dateTime.substring(8, 10));

        // reopened, noon shows as 12 PM; switched to AM it is saved as midnight
        ActivityShowNote show = showNote(noteId);
        show.findViewById(R.id.button_edit).performClick();
        ActivityEditNote again = Robolectric.buildActivity(ActivityEditNote.class, shadowOf(show).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("12", again.hoursEdit.getText().toString());
        assertTrue(again.isPm);
        again.timeAm.performClick();
        again.okButton.performClick();
        idleUntil(again::isFinishing);
        assertEquals("00", DiaryDatabase.getInstance(app).getNote(noteId).dateTime.substring(8, 10));
    }

    @Test
    public void cameraPictureInShownNoteOpensFullScreen() throws Exception {
        // Declaring a camera feature and a jpg MIME mapping lets the editor offer the camera and
        // treat the saved file as an image.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        ActivityEditNote editor = newNoteEditor();
        section(editor, 0).setText("Sunset");
        pressMediaButton(editor, R.id.media_camera, null);

        // the camera app writes its picture where the editor asked, and answers without data
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        // The activity started for the result must use request code 11.
        assertEquals(11, chooser.requestCode);
        Uri target = Uri.parse(ActivityEditNote.pendingNotePicPath);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // Content registered at the editor's pendingNotePicPath stands in for the camera's
        // picture, because the result below carries no data.
        shadowOf(app.getContentResolver()).registerInputStream(target, new ByteArrayInputStream(bytes.toByteArray()));
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // A camera picture is expected as one media item of type 0, held as a local file copy.
        assertEquals(List.of(0), editor.getSectionMediaTypes(0));
        String copy = editor.getSectionMedia(0).get(0);
        assertTrue(new File(copy).exists());
        editor.okButton.performClick();
        idleUntil(editor::isFinishing);

        ActivityShowNote show = showNote(DiaryDatabase.getInstance(app).getLatestNoteId());
        View image = show.sectionsContainer.getChildAt(0).findViewById(R.id.single_media_container).findViewById(R.id.cell_img);
        // The picture's click listener is attached only after the image loads, so the click waits
        // for it.
        idleUntil(image::hasOnClickListeners);
        // Earlier started activities are cleared, so the next started activity read below is the
        // one opened by the image click.
        shadowOf(show).clearNextStartedActivities();
        image.performClick();
        Intent full = shadowOf(show).getNextStartedActivity();
        assertEquals(FullscreenImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(copy, full.getStringExtra("imgPath"));
        FullscreenImageActivity screen = Robolectric.buildActivity(FullscreenImageActivity.class, full).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.fullscreen_img)).getDrawable());
        // Tapping the full-screen picture closes that screen.
        screen.findViewById(R.id.fullscreen_img).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void randomNoteStarFilterKeepsOnlyStarredNotes() throws Exception {
        saveNote("Harbour day", "Boats at dawn", "Food", "beach", false);
        long starred = saveNote("Night market", "Grilled sardines", "Sightseeing", "market", true);
        ActivityRandomNote random = randomNote();
        // Before filtering, the adapter holds both saved notes.
        assertEquals(2, random.noteAdapter.notes.size());
        random.findViewById(R.id.button2).performClick();
        FilterDialogFragment filter = (FilterDialogFragment) random.getSupportFragmentManager().findFragmentByTag("DialogFilters");
        // The random note offers no order.
        assertEquals(View.GONE, filter.getDialog().findViewById(R.id.orderby_container).getVisibility());
        assertEquals(View.GONE, filter.getDialog().findViewById(R.id.orderby_more).getVisibility());
        // A category ticked and tapped again is unticked.
        View category = filter.catFilter.categoryViews.get(1);
        category.performClick();
        category.performClick();
        assertFalse(category.isActivated());
        assertTrue(filter.catFilter.selectedIds.isEmpty());
        filter.getDialog().findViewById(R.id.dialog_filter_super).performClick();
        // After the filter is applied, only the starred note may remain, and the screen shows it
        // with its star visible.
        filter.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        idleUntil(() -> random.noteAdapter.notes.size() == 1);

        assertEquals(1, random.noteAdapter.notes.size());
        assertEquals(starred, random.selectedNote.entryId);
        assertEquals("Night market", random.currentHolder.title.getText().toString());
        assertEquals(View.VISIBLE, random.currentHolder.star.getVisibility());
    }

    @Test
    public void randomNoteSwipeShowsTheNextNoteAndSwipingBackReturns() throws Exception {
        saveNote("Harbour day", "Boats at dawn", "Food", "beach", false);
        saveNote("Night market", "Grilled sardines", "Sightseeing", "market", true);
        ActivityRandomNote random = randomNote();
        long first = random.selectedNote.entryId;
        swipe(random.noteList, true);
        // A left swipe shows a different note, which becomes the first entry in the adapter's
        // list; a right swipe returns to the note shown before.
        idleUntil(() -> random.selectedNote.entryId != first);
        long second = random.selectedNote.entryId;
        assertTrue(first != second);
        assertEquals(second, random.noteAdapter.notes.get(0).entryId);
        swipe(random.noteList, false);
        idleUntil(() -> random.selectedNote.entryId == first);
        assertEquals(first, random.selectedNote.entryId);
    }

    @Test
    public void randomNoteEditDoesNothingWithAnEmptyDiary() throws Exception {
        ActivityRandomNote random = Robolectric.buildActivity(ActivityRandomNote.class, new Intent(app, ActivityRandomNote.class)).setup().get();
        // With no notes, loading ends with the loading view hidden and no selected note, so the
        // edit button has nothing to open.
        idleUntil(() -> random.loadingView.getVisibility() == View.GONE);
        assertNull(random.selectedNote);
        random.findViewById(R.id.button4).performClick();
        assertNull(shadowOf(random).getNextStartedActivity());
    }

    @Test
    public void newCategoryMadeInTheEditorIsSavedAndGivenToTheNote() throws Exception {
        ActivityEditNote editor = newNoteEditor();
        editor.categoryPicker.plusButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditCategoryDialog dialog = (EditCategoryDialog) editor.getSupportFragmentManager().findFragmentByTag("DialogNewCat");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_edit_cat_name)).setText("Museums");
        dialog.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        // The new category is selected once its id rises above 1, and only then is its label
        // present in the category container.
        idleUntil(() -> editor.categoryPicker.selectedId > 1);
        assertNotNull(AppRunner.labelled(editor.categoryContainer, "Museums"));
        section(editor, 0).setText("Tiles museum");
        editor.okButton.performClick();
        idleUntil(editor::isFinishing);

        DiaryRecord note = DiaryDatabase.getInstance(app).getNote(DiaryDatabase.getInstance(app).getLatestNoteId());
        assertEquals("Museums", note.category.name);
        // The new category's total counts the saved note, so it reads 1.
        assertEquals(1, count("SELECT numTotal FROM Cats WHERE name = ?", "Museums"));
    }

    @Test
    public void onlineMediaReorderedAndLaidOutIsSavedInThatOrderAndLayout() throws Exception {
        // Online pictures and mosaic layouts each need a bought feature, so the test waits until
        // both flags are set.
        buy("p_ts_pack2", () -> AppSettings.hasOnlinePicturesFeature && AppSettings.hasMosaicFeature);
        ActivityEditNote editor = newNoteEditor();
        OnlineMediaDialogFragment online = (OnlineMediaDialogFragment) pressMediaButton(editor, R.id.media_online_pic, "DialogOnlineMedia");
        online.urlInput0.setText("https://example.org/tram.jpg");
        online.urlInput1.setText("https://example.org/castle.jpg");
        online.saveButton.performClick();
        assertEquals(List.of("https://example.org/tram.jpg", "https://example.org/castle.jpg"), editor.getSectionMedia(0));
        // Each online URL is stored as its own media item of type 3, in the order the URLs were
        // entered.
        assertEquals(List.of(3, 3), editor.getSectionMediaTypes(0));

        View mosaic = editor.sectionsContainer.getChildAt(0).findViewById(R.id.section_reorder_and_layouts_container);
        mosaic.findViewById(R.id.section_reorder_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReorderMediaDialog reorder = (ReorderMediaDialog) editor.getSupportFragmentManager().findFragmentByTag("DialogReorder");
        View first = reorder.recycler.getChildAt(0), second = reorder.recycler.getChildAt(1);
        long down = SystemClock.uptimeMillis();
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        reorder.recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the touch longer than the long-press timeout starts the drag; the touch is then
        // moved over the second item and lifted, which swaps the two items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        float x2 = second.getLeft() + second.getWidth() / 2f, y2 = second.getTop() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reorder.recycler.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x2, y2, 0));
        reorder.recycler.dispatchTouchEvent(MotionEvent.obtain(down, now + 10, MotionEvent.ACTION_UP, x2, y2, 0));
        reorder.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        assertEquals(List.of("https://example.org/castle.jpg", "https://example.org/tram.jpg"), editor.getSectionMedia(0));

        mosaic.findViewById(R.id.section_mosaic_layout_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The layout picker is looked up under the same "DialogReorder" tag that the reorder
        // dialog used.
        LayoutPickerDialog layouts = (LayoutPickerDialog) editor.getSupportFragmentManager().findFragmentByTag("DialogReorder");
        ViewGroup grid = layouts.getDialog().findViewById(R.id.dialog_layouts_recycler);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        layouts.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        // The chosen layout is expected as a letter offset from letterBase by its position in the
        // grid. With five layouts, picking the last one gives letterBase + 4.
        String layout = String.valueOf((char) (AppSettings.letterBase + grid.getChildCount() - 1));
        assertEquals(layout, editor.getMosaicType(0));
        editor.okButton.performClick();
        idleUntil(editor::isFinishing);

        DiaryRecord note = DiaryDatabase.getInstance(app).getNote(DiaryDatabase.getInstance(app).getLatestNoteId());
        // The saved note keeps the swapped media order and the chosen layout letter for section 0.
        assertEquals(List.of("https://example.org/castle.jpg", "https://example.org/tram.jpg"), note.pagePaths.get(0));
        assertEquals(layout, note.getPageLabel(0));
    }

    @Test
    public void noteStartedFromTheWidgetAsksForItsAlbumAndReturnsToTheAlbums() throws Exception {
        // Started as the widget starts it, the editor has no album yet and asks for one, in a
        // dialog found under "DialogConfirm".
        ActivityEditNote editor = (ActivityEditNote) AppRunner.start("WidgetAddNote");
        AlbumSelectDialog albums = (AlbumSelectDialog) editor.getSupportFragmentManager().findFragmentByTag("DialogConfirm");
        albums.recyclerView.getChildAt(0).performClick();
        albums.selectButton.performClick();
        assertEquals(albumId, editor.albumId);
        assertEquals(editor.getString(R.string.album_name, "Lisbon"), editor.albumName.getText().toString());
        section(editor, 0).setText("Tram 28 to the castle");
        editor.okButton.performClick();
        idleUntil(editor::isFinishing);

        // A note written from the widget returns to the albums list after saving, not to a single
        // album.
        assertEquals(ActivityMainAlbums.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        DiaryRecord note = DiaryDatabase.getInstance(app).getNote(DiaryDatabase.getInstance(app).getLatestNoteId());
        assertEquals(albumId, note.albumId);
        assertEquals("Tram 28 to the castle", note.firstText);
    }
}
