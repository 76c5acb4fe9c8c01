/*
 * Robolectric tests of the menu and the screens behind it. They cover which screen each menu row
 * opens, an option saved and read back after a restart, the text style editor's result and how the
 * settings screen stores it, the password length rule, deleting data by kind, the app grid, and
 * the list of file access permits. Before each test the app's static singletons are cleared and
 * AppRunner.start(null) starts it as a fresh install; after each test
 * AppRunner.finishBackgroundWork runs. Screens load on the main looper, so the tests call idle
 * before reading views or dialogs.
 */
package com.vellarel.travelness_travel_diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DiaryRecord;
import app.model.EntryItem;
import app.model.MediaItem;
import app.ui.DiaryDatabase;
import app.ui.FeedbackFragment;
import app.ui.HowToFragment;
import app.ui.LanguageFragment;
import app.ui.PasswordDialogFragment;
import app.ui.PrivacyPolicyFragment;
import app.ui.UpdatesFragment;
import app.util.AppSettings;
import app.util.FileStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Menu, settings, text styles, the password dialog and data clean-up. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, fetched before each test. It supplies strings, colours and
     * preferences, and its shadow holds the record of started activities.
     */
    private Application app;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test in Robolectric's shared class loader: start as a fresh install.
        AppSettings.installationDate = null;
        DiaryDatabase.instance = null;
        FileStorage.cachePath = null;
        // Starts the app once with no extra, so each test begins from what a plain launch sets up.
        AppRunner.start(null);
    }

    @After
    public void finishBackgroundWork() throws Exception {
        // Runs after each test, so background work a screen started is brought to an end before
        // the next test clears the singletons.
        AppRunner.finishBackgroundWork();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void menuOpensEachScreen() throws Exception {
        Locale locale = Locale.getDefault();
        // A first start on a device in Italian: the menu has a language entry in languages other than English and Spanish.
        Locale.setDefault(Locale.ITALY);
        try {
            // installationDate is cleared again so that this restart reads the settings under the
            // Italian locale, instead of keeping those loaded in freshInstall.
            AppSettings.installationDate = null;
            AppRunner.start(null);
            ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
            // Each row holds, in order: the menu view id, the screen class the click must start,
            // the expected intent action (null for none), the fragment the frame must show, and
            // the string id of that page's body text. The last value is null where no text is
            // checked.
            Object[][] entries = {
                    {R.id.config_config, ActivityConfig.class, null, null, null},
                    {R.id.config_howto, ActivityConfigFrame.class, "howto", HowToFragment.class, R.string.howto_text},
                    {R.id.config_legal, ActivityConfigFrame.class, "privPol", PrivacyPolicyFragment.class, R.string.privacy_text},
                    {R.id.config_feedback, ActivityConfigFrame.class, "feedback", FeedbackFragment.class, null},
                    {R.id.menu_lang, ActivityConfigFrame.class, "lang", LanguageFragment.class, R.string.lang_text},
                    {R.id.menu_updates, ActivityConfigFrame.class, "updates", UpdatesFragment.class, R.string.updates_text},
                    {R.id.config_premium, ActivityPremium.class, null, null, null},
                    {R.id.menu_vellarel, ActivityVellarel.class, null, null, null}};
            for (Object[] entry : entries) {
                menu.findViewById((Integer) entry[0]).performClick();
                // getNextStartedActivity removes the intent it returns, so each row sees only the
                // start made by its own click.
                Intent started = shadowOf(app).getNextStartedActivity();
                assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
                assertEquals(entry[2], started.getAction());
                // The screen is built from the very intent the menu started, so the action checked
                // above reaches it.
                FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity((Class<? extends Activity>) entry[1], started).setup().get();
                idle();
                if (entry[3] != null) {
                    // The page is shown in the frame's container.
                    Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
                    assertEquals(entry[3], page.getClass());
                    assertEquals(screen.findViewById(R.id.frag_container), page.getView().getParent());
                    // Information pages show their body text.
                    if (entry[4] != null) {
                        // AppRunner.labelled is given the page's root view and the body string.
                        // The check needs the view it returns to exist and to be shown.
                        View body = AppRunner.labelled(page.getView(), app.getString((Integer) entry[4]));
                        assertTrue(body != null && body.isShown());
                    }
                    if (page instanceof PrivacyPolicyFragment) {
                        TextView link = page.getView().findViewById(R.id.privacy_link);
                        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
                        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
                        // Only the first span is checked. If the text had no link, getSpans would
                        // give an empty array and spans[0] would throw.
                        assertEquals(app.getString(R.string.contact_link), spans[0].getURL());
                    }
                }
                // Only the menu's own starts are checked: drop any the opened screen made.
                while (shadowOf(app).getNextStartedActivity() != null) {
                }
            }
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            // Otherwise later tests would run in Italian.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void optionChangedIsSavedAndReadBack() throws Exception {
        ActivityConfig config = Robolectric.buildActivity(ActivityConfig.class).setup().get();
        CheckBox bigImages = config.findViewById(R.id.config_big_images_checkbox);
        // A fresh install starts with big images off. A click on the row, not on the box, toggles
        // the box and writes bigImages straight away.
        assertFalse(bigImages.isChecked());
        config.findViewById(R.id.config_big_images).performClick();
        assertTrue(bigImages.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bigImages", false));
        config.findViewById(R.id.config_album_sort).performClick();
        idle();
        // The sort row opens an options dialog tagged DialogOptions, and its title shows which
        // list it holds.
        DialogFragment order = (DialogFragment) config.getSupportFragmentManager().findFragmentByTag("DialogOptions");
        assertEquals(app.getString(R.string.order_by), ((TextView) order.getDialog().findViewById(R.id.dialog_title)).getText().toString());

        // A new start of the app reads the option back.
        AppSettings.installationDate = null;
        // bigImages is reset in memory, so a checked box after the restart can only come from the
        // stored preference.
        AppSettings.bigImages = false;
        AppRunner.start(null);
        config = Robolectric.buildActivity(ActivityConfig.class).setup().get();
        assertTrue(((CheckBox) config.findViewById(R.id.config_big_images_checkbox)).isChecked());
    }

    @Test
    public void editedTextStyleIsReturnedAndSavedByTheCaller() throws Exception {
        // The intent the settings screen starts the editor with, for a note text style.
        Intent intent = new Intent(app, ActivityTextStyle.class);
        intent.putExtra("section", 2);
        // The style has seven fields separated by |. After the bold click the fifth field changes
        // from 0 to 1, which gives 0|0|1|5|1|0|0.
        intent.putExtra("textStyle", "0|0|1|5|0|0|0");
        // With requireConfirm set, OK does not finish the editor at once. It shows DialogConfirm,
        // and that dialog's positive button finishes the editor.
        intent.putExtra("requireConfirm", true);
        ActivityTextStyle editor = Robolectric.buildActivity(ActivityTextStyle.class, intent).setup().get();
        editor.findViewById(R.id.bold_text).performClick();
        editor.findViewById(R.id.button_ok).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DialogConfirm");
        confirm.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("0|0|1|5|1|0|0", result.getStringExtra("textStyle"));
        assertEquals(2, result.getIntExtra("section", -1));

        ActivityConfig config = Robolectric.buildActivity(ActivityConfig.class).setup().get();
        // The result is passed in by hand with request code 14. Together with section 2 inside the
        // result, this makes the settings screen save the style under defaultNoteTextStyle.
        config.onActivityResult(14, Activity.RESULT_OK, result);
        assertEquals("0|0|1|5|1|0|0", PreferenceManager.getDefaultSharedPreferences(app).getString("defaultNoteTextStyle", null));
    }

    @Test
    public void passwordShorterThanEightCannotBeConfirmed() throws Exception {
        ActivityConfig config = Robolectric.buildActivity(ActivityConfig.class).setup().get();
        PasswordDialogFragment dialog = new PasswordDialogFragment();
        dialog.show(config.getSupportFragmentManager(), "DialogPwd");
        idle();
        EditText password = dialog.getDialog().findViewById(R.id.dialog_pwd_edit);
        // With seven characters the positive button leaves the dialog open. Eight characters are
        // enough to close it.
        password.setText("1234567");
        dialog.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        assertTrue(dialog.getDialog().isShowing());
        password.setText("12345678");
        dialog.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        idle();
        // After dismissal getDialog may return null, so the check accepts either a null dialog or
        // one that is no longer showing.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    @Test
    public void manageSpaceDeletesOnlyTheChosenKind() throws Exception {
        DiaryDatabase db = DiaryDatabase.getInstance(app);
        EntryItem album = new EntryItem();
        album.title = "Trip";
        DiaryRecord note = new DiaryRecord();
        // The album's returned id becomes the note's albumId, so the note belongs to a stored
        // album.
        note.albumId = db.insertAlbum(app, album);
        note.noteLines.put(0, "Walked");
        db.insertNote(app, note);
        File thumb = new File(FileStorage.getPicturesDir(app, "thumbs"), "1.jpg");
        File copy = new File(FileStorage.getMediaDir(app), "1.jpg");
        // createNewFile returns false for a file that already exists, so both files must be newly
        // created for the setup to pass.
        assertTrue(thumb.createNewFile() && copy.createNewFile());

        ActivityController<ActivityManageSpace> controller = Robolectric.buildActivity(ActivityManageSpace.class).setup();
        // Each row is a CheckBox tagged with its option index, from 0 to the row count minus one.
        // The loops below rely on that numbering.
        ViewGroup rows = controller.get().findViewById(R.id.manage_space_container);
        // Every kind starts chosen. With all unchecked, turning the device keeps them unchecked and Delete does nothing.
        for (int option = 0; option < rows.getChildCount(); option++) rows.findViewWithTag(option).performClick();
        // recreate rebuilds the activity the way a configuration change does, so the unchecked
        // states must survive through the saved instance state.
        ActivityManageSpace screen = controller.recreate().get();
        rows = screen.findViewById(R.id.manage_space_container);
        for (int option = 0; option < rows.getChildCount(); option++) assertFalse(((CheckBox) rows.findViewWithTag(option)).isChecked());
        screen.findViewById(R.id.dialog_button_positive).performClick();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("DialogConfirm"));
        // Keep only the thumbnails (option 3).
        rows.findViewWithTag(3).performClick();
        screen.findViewById(R.id.dialog_button_positive).performClick();
        idle();
        // Deletion runs only after the confirm dialog's positive button is pressed, and the toast
        // shows that it finished.
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DialogConfirm");
        confirm.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        assertEquals(app.getString(R.string.config_msg_deleted_ok), ShadowToast.getTextOfLatestToast());
        // Only the thumbnails go. The media copy stays, and so does the note, leaving a note count
        // of 1.
        assertFalse(thumb.exists());
        assertTrue(copy.exists());
        assertEquals(1, db.getNoteCount());
    }

    @Test
    public void appGridShowsOneDetailPageAtATime() throws Exception {
        ActivityVellarel screen = Robolectric.buildActivity(ActivityVellarel.class).setup().get();
        idle();
        ViewGroup grid = screen.findViewById(R.id.app_grid);
        // The grid holds 8 app tiles. The first detail page, app_travex, is shown before any
        // click.
        assertEquals(8, grid.getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_travex).getVisibility());
        // Clicking the third tile, at index 2, shows app_jar and hides app_travex, so one detail
        // page is visible at a time.
        grid.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_jar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.app_travex).getVisibility());
    }

    @Test
    public void uriPermitsListsNotesAndAlbumsAgainstTheGrants() throws Exception {
        DiaryDatabase db = DiaryDatabase.getInstance(app);
        String photo = "content://com.example.docs/document/beach.jpg";
        String cover = "content://com.example.docs/document/cover.jpg";
        EntryItem album = new EntryItem();
        album.title = "Trip";
        album.path = cover;
        int albumId = db.insertAlbum(app, album);
        DiaryRecord note = new DiaryRecord();
        note.albumId = albumId;
        note.noteLines.put(0, "Swam");
        note.title = "Beach";
        note.pagePaths.put(0, new ArrayList<>(Arrays.asList(photo)));
        note.pageTypes.put(0, new ArrayList<>(Arrays.asList(10)));
        long noteId = db.insertNote(app, note);
        // Permits of a note and of an album with the same id stay apart.
        assertEquals(albumId, noteId);
        // The rows the note and album editors write for a picked file: table 0 for a note, 1 for an album.
        db.insertUriPermission(new MediaItem(photo, 0, noteId, 10));
        db.insertUriPermission(new MediaItem(cover, 1, albumId, 1));
        // The system holds the note's grant only.
        app.getContentResolver().takePersistableUriPermission(Uri.parse(photo), Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ActivityConfig config = Robolectric.buildActivity(ActivityConfig.class).setup().get();
        config.findViewById(R.id.config_uri_permits).performClick();
        ActivityUriPermits screen = Robolectric.buildActivity(ActivityUriPermits.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The list loads in the background. Each idle call runs ten looper rounds, so this waits
        // up to 1000 rounds for the adapter to fill.
        for (int i = 0; i < 100 && screen.uriAdapter.isEmpty(); i++) idle();
        TextView count = screen.findViewById(R.id.uri_count);
        // The count reads 1: two permits are stored, but the system holds only the photo's grant.
        assertEquals(app.getString(R.string.uri_permits_granted, 1), count.getText().toString());
        // A first visit shows the explanation, with the way to the list.
        screen.findViewById(R.id.see_permits).performClick();
        idle();
        RecyclerView list = screen.findViewById(R.id.uri_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Both stored permits get a row, the note first and the album second, whether or not their
        // grant is held.
        assertEquals(2, list.getChildCount());
        int held = app.getColor(R.color.textDarkGray);
        int notHeld = app.getColor(R.color.textHint);
        String[][] rows = {{"Beach", "beach.jpg"}, {"Trip", "cover.jpg"}};
        for (int i = 0; i < rows.length; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.note_title);
            assertEquals(rows[i][0], title.getText().toString());
            // The file name shown is the last segment of the content URI, for example beach.jpg.
            assertEquals(rows[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
            // The title colour marks whether the grant is held: dark grey for the note's photo,
            // and the hint colour for the album cover, whose grant was never taken.
            assertEquals(i == 0 ? held : notHeld, title.getCurrentTextColor());
        }

        // A long press on the count gives up the grants and forgets the permits.
        count.performLongClick();
        assertTrue(app.getContentResolver().getPersistedUriPermissions().isEmpty());
        assertEquals(app.getString(R.string.uri_permits_granted, 0), count.getText().toString());
        assertTrue(db.isUriUnused(photo) && db.isUriUnused(cover));
    }

    /**
     * Runs ten rounds of the main looper with a 20 ms sleep after each, about 200 ms in all, with
     * no stop condition. Callers that need longer waits call it in a loop.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
