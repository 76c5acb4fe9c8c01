/*
 * Drives the location picker and the tag picker through their activities under Robolectric, and
 * feeds each result back to the screen that asked for it with receiveResult. Picker updates arrive
 * later than the click or text change that causes them. So the helpers at the bottom pair setText
 * or performClick with idle, which advances the main looper and sleeps, or with waitFor, which
 * polls a condition for about ten seconds and then asserts it. rows and texts read what is on
 * screen by laying out the window and walking its views.
 */
package com.vellarel.travelness_travel_diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.DiaryDatabase;
import app.ui.EditLocationDialog;
import app.ui.FilterDialogFragment;
import app.ui.OptionsDialogFragment;
import app.util.AppSettings;

/** The location picker and the tag filter picker, each through the path the app takes to it. */
@RunWith(RobolectricTestRunner.class)
public class LocationsAndTagsTest {

    @Before
    public void freshApp() {
        // Static state outlives a test in Robolectric's sandbox; a new app starts without it.
        AppSettings.installationDate = null;
        // The old helper is closed before it is dropped, so its connection does not stay open into
        // the next test.
        if (DiaryDatabase.instance != null) DiaryDatabase.instance.close();
        DiaryDatabase.instance = null;
        // These filter and location statics would otherwise carry the previous test's picks.
        AppSettings.cachedLocation = null;
        AppSettings.secondaryList = new ArrayList<>();
        AppSettings.filterText = "";
    }

    @After
    public void finishBackgroundWork() throws Exception {
        AppRunner.finishBackgroundWork();
    }

    @Test
    public void locationFoundBySearchIsChosenForTheNote() throws Exception {
        // Starting with the widget extra lands on the note editor, which the test then uses.
        ActivityEditNote editor = (ActivityEditNote) AppRunner.start("WidgetAddNote");
        editor.findViewById(R.id.note_location).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The note's location field opens the picker with request code 7.
        assertEquals(7, started.requestCode);
        // The picker is built from the very intent the editor started, so it sees the editor's
        // extras.
        ActivitySelectLocation picker = Robolectric.buildActivity(ActivitySelectLocation.class, started.intent).setup().get();

        // Country, then two cities saved under a new region of it
        type(picker.searchText, "Fran");
        click(picker, "France");
        // On the region level of France, the next name added becomes a new region.
        picker.findViewById(R.id.region_header_text).performClick();
        addLocation(picker, "Provence");
        picker.findViewById(R.id.city_header_text).performClick();
        addLocation(picker, "Lyon");
        addLocation(picker, "Nice");
        // Both cities are listed under Provence.
        assertEquals(Arrays.asList("Lyon", "Nice"), rows(picker));

        type(picker.searchText, "Ly");
        // Filtering arrives later, so the test waits for the list to narrow to Lyon.
        waitFor(() -> rows(picker).equals(Collections.singletonList("Lyon")));
        click(picker, "Lyon");
        picker.findViewById(R.id.button_ok).performClick();
        assertTrue(picker.isFinishing());

        // The picker's result code and intent are handed to the editor as if the system had
        // returned them.
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String chosen = shadowOf(picker).getResultIntent().getStringExtra("locationId");
        // The editor keeps the location id that the picker returned.
        assertEquals(chosen, editor.locationId);
        // endsWith is used because the label may carry text before the place, which reads city,
        // region, then country in brackets.
        assertTrue(((TextView) editor.findViewById(R.id.location_text)).getText().toString().endsWith("Lyon, Provence (France)"));
    }

    @Test
    public void regionsCreatedInEditModeAreRenamed() throws Exception {
        AppRunner.start(null);
        // As the settings screen opens the picker
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectLocation.class);
        // The editLocations extra puts the picker in edit mode.
        intent.putExtra("editLocations", true);
        ActivitySelectLocation editor = Robolectric.buildActivity(ActivitySelectLocation.class, intent).setup().get();

        type(editor.searchText, "Fran");
        click(editor, "France");
        editor.findViewById(R.id.region_header_text).performClick();
        addLocation(editor, "Alsace");
        // With a region selected, a name added on the region level is a region as well
        addLocation(editor, "Provence");
        // Provence's id is kept so its database row can be checked after the rename.
        String id = editor.locationId;
        editor.findViewById(R.id.city_header_text).performClick();
        addLocation(editor, "Nice");
        editor.findViewById(R.id.region_header_text).performClick();
        // Back on the region level both regions are listed alphabetically; Provence's edit icon is
        // then found through the parent of its name's text view.
        waitFor(() -> rows(editor).equals(Arrays.asList("Alsace", "Provence")));

        ((View) findText(editor.allRecycler, "Provence").getParent()).findViewById(R.id.edit_icon).performClick();
        idle();
        EditLocationDialog dialog = (EditLocationDialog) editor.getSupportFragmentManager().findFragmentByTag("DialogEditLocation");
        dialog.nameEdit.setText("Alpes");
        dialog.saveButton.performClick();
        // Renamed to Alpes, Provence now sorts before Alsace.
        waitFor(() -> rows(editor).equals(Arrays.asList("Alpes", "Alsace")));

        // The rename is saved in the region column of the same location id.
        Cursor cursor = DiaryDatabase.getInstance(editor).getReadableDatabase()
                .rawQuery("SELECT region FROM Locations WHERE locationId = ?", new String[]{id});
        assertTrue(cursor.moveToFirst());
        assertEquals("Alpes", cursor.getString(0));
        cursor.close();
        // Its city is shown under the new name as well.
        editor.findViewById(R.id.city_header_text).performClick();
        click(editor, "Nice");
        // Clicking Nice selects it, and the header shows its region under the new name.
        assertEquals(editor.getString(R.string.selected_region, "Alpes"), editor.regionHeaderText.getText().toString());
    }

    @Test
    public void clearedLocationSearchListsEveryCountryAgain() throws Exception {
        AppRunner.start(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectLocation.class);
        intent.putExtra("editLocations", true);
        ActivitySelectLocation picker = Robolectric.buildActivity(ActivitySelectLocation.class, intent).setup().get();
        type(picker.searchText, "Fr");
        // The prefix "Fr" matches these four, in this order.
        waitFor(() -> rows(picker).equals(Arrays.asList("France", "French Guiana", "French Polynesia", "French Southern Territories")));

        // The search view's close button clears the query.
        picker.searchView.findViewById(R.id.search_close_btn).performClick();
        assertEquals("", picker.searchQuery);
        // With no query the list starts from Afghanistan again.
        waitFor(() -> rows(picker).indexOf("Afghanistan") == 0);
    }

    @Test
    public void pickedTagsReachTheAlbumFilter() throws Exception {
        AppRunner.start(null);
        addTags("beach", "museum", "hiking");
        Intent show = new Intent(RuntimeEnvironment.getApplication(), ActivityShowAlbum.class);
        show.putExtra("albumId", -1);
        show.putExtra("numAlbums", 2);
        ActivityShowAlbum album = Robolectric.buildActivity(ActivityShowAlbum.class, show).setup().get();
        idle();

        // Nothing in the app starts the tag picker (the filter dialog hides its tag button); the
        // album screen's request 6 is where its result is read.
        album.startActivityForResult(new Intent(album, ActivityTagSearch.class), 6);
        ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        ActivityTagSearch search = Robolectric.buildActivity(ActivityTagSearch.class, started.intent).setup().get();
        // Clicking a chip in the search list adds it to the selected list, shown with a #.
        chip(search.searchTagsContainer, "beach").performClick();
        chip(search.searchTagsContainer, "museum").performClick();
        assertEquals(Arrays.asList("#beach", "#museum"), texts(search.selectedTagsContainer));
        // Clicking a selected chip takes it out again.
        chip(search.selectedTagsContainer, "beach").performClick();
        assertEquals(Collections.singletonList("#museum"), texts(search.selectedTagsContainer));
        search.okButton.performClick();
        assertTrue(search.isFinishing());

        shadowOf(album).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        // The result opens the filter dialog, which holds the picked tags.
        FilterDialogFragment filters = (FilterDialogFragment) album.getSupportFragmentManager().findFragmentByTag("DialogFilters");
        assertNotNull(filters);
        assertEquals(Collections.singletonList("#museum"), texts(filters.tagContainer));
        filters.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        // Confirming the dialog puts the tag names, without the #, into primaryList.
        assertEquals(Collections.singletonList("museum"), AppSettings.primaryList);
    }

    @Test
    public void tagSuggestionsFollowTheChosenOrder() throws Exception {
        AppRunner.start(null);
        // boat is counted three times and beach once.
        addTags("beach", "boat", "boat", "boat");
        ActivityTagSearch search = Robolectric.buildActivity(ActivityTagSearch.class).setup().get();
        type(search.searchEditText, "b");
        // The default order lists the more used tag first.
        assertEquals(Arrays.asList("#boat", "#beach"), texts(search.searchTagsContainer));

        // The header button opens the order options dialog.
        search.headerButton.performClick();
        idle();
        OptionsDialogFragment options = (OptionsDialogFragment) search.getSupportFragmentManager().findFragmentByTag("DialogOptions");
        findText(options.getDialog().getWindow().getDecorView(), "Alphabetical").performClick();
        // Picking Alphabetical stores order 1 and reorders the chips at once.
        assertEquals(1, AppSettings.orderTagsBy);
        assertEquals(Arrays.asList("#beach", "#boat"), texts(search.searchTagsContainer));
    }

    @Test
    public void emptyTagSearchListsEveryTagAndNoNoResultsMessage() throws Exception {
        AppRunner.start(null);
        addTags("beach", "museum", "museum");
        ActivityTagSearch search = Robolectric.buildActivity(ActivityTagSearch.class).setup().get();
        // No tag matches "zz": the list is empty and the no-results view shows.
        type(search.searchEditText, "zz");
        assertTrue(texts(search.searchTagsContainer).isEmpty());
        assertEquals(View.VISIBLE, search.noResultsView.getVisibility());

        search.searchView.findViewById(R.id.search_close_btn).performClick();
        assertEquals("", search.searchText);
        assertEquals(View.GONE, search.noResultsView.getVisibility());
        // The cleared search lists every tag again, museum with two uses ahead of beach with one,
        // and hides the message.
        assertEquals(Arrays.asList("#museum", "#beach"), texts(search.searchTagsContainer));
    }

    // Tags as a saved note leaves them: one count per use, in category 1 of album 1.
    private static void addTags(String... names) {
        DiaryDatabase db = DiaryDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (String name : names) db.insertOrIncrementTag(1, 1, name);
    }

    /**
     * Types the name and taps add, then waits until the picker's locationId has changed and the
     * name is listed. That way the new place is both saved and selected before the next step.
     */
    private static void addLocation(ActivitySelectLocation picker, String name) throws InterruptedException {
        String before = picker.locationId;
        ((EditText) picker.findViewById(R.id.location_edittext)).setText(name);
        picker.findViewById(R.id.location_add_button).performClick();
        waitFor(() -> !picker.locationId.equals(before) && rows(picker).contains(name));
    }

    /**
     * setText followed by idle, so the work started by the text change has run before the caller
     * reads the screen.
     */
    private static void type(EditText field, String text) throws InterruptedException {
        field.setText(text);
        idle();
    }

    /** Clicks the row of the picker's full list whose name ends with the text. */
    private static void click(ActivitySelectLocation picker, String name) throws InterruptedException {
        // Waits for the row before clicking, because lists fill in later.
        waitFor(() -> rows(picker).contains(name));
        findText(picker.allRecycler, name).performClick();
        idle();
    }

    /** The names shown in the picker's full list, without a country's flag. */
    private static List<String> rows(ActivitySelectLocation picker) {
        // Lays out the window first so the list's rows exist to be read.
        layout(picker);
        List<String> names = new ArrayList<>();
        // Drops the text up to the first space, so a flag, a space and a name leaves the name; a
        // name with no space gives index -1 and is kept whole.
        for (String text : texts(picker.allRecycler)) names.add(text.substring(text.indexOf(' ') + 1));
        return names;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the window at exactly 1080 by 1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Hidden views and their children are skipped, and so is the row's edit icon.
        if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.edit_icon) return out;
        // Input fields and location counts are left out, so only names and chip labels are
        // collected; empty texts are dropped.
        if (view instanceof TextView && !(view instanceof EditText) && view.getId() != R.id.location_count) {
            if (((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        }
        // Children are walked in order, so the list follows the views' child order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The tag chip of that name in a container. */
    private static View chip(ViewGroup container, String tag) {
        // Chips are matched by their view tag, the bare name, not by their "#name" text; the
        // result is null if none matches.
        for (int i = 0; i < container.getChildCount(); i++)
            if (tag.equals(container.getChildAt(i).getTag())) return container.getChildAt(i);
        return null;
    }

    /** The text view whose text ends with the text. */
    private static View findText(View view, String text) {
        // Depth-first, so the first TextView whose text ends with the text wins, checked before
        // its children.
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void idle() throws InterruptedException {
        // Ten rounds, each advancing the main looper clock by 50 ms and sleeping 10 ms of real
        // time, so that both delayed posts and results from other threads get a chance to land.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 rounds, about ten seconds of real sleep, and stops early once the
        // condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The final check fails the test if the condition never came true.
        assertTrue(done.getAsBoolean());
    }
}
