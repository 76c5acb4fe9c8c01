/*
 * Edits one diary note made of numbered text sections, each holding up to six media items, along
 * with a title, tags, category, album, location, date and time. onCreate builds the views and
 * fills them from pendingNote (a stored note, or the state kept by onSaveInstanceState) or from a
 * share intent, and onResume then writes the section texts into the inflated fields. Media arrive
 * through showMediaPicker and onActivityResult, the online dialogs, or the background
 * ImportMediaTask, and all land in per-section SparseArrays keyed by section index, which
 * showMosaicAndThumbnails renders. buildNote gathers the views and those arrays into a
 * DiaryRecord, and saveAndExit either hands it to SaveNoteTask or calls discardAndExit when
 * nothing was entered. The static pending fields outlive the activity instance, so saveAndExit and
 * discardAndExit both reset them.
 */
package com.vellarel.travelness_travel_diary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import app.util.StringHelper;

import app.model.ColorItem;
import app.model.DiaryEntry;
import app.model.DiaryRecord;
import app.model.MediaItem;
import app.model.PageRef;

import app.ui.AlbumSelectDialog;
import app.ui.AmPmToggleListener;
import app.ui.CalendarDateClick;
import app.ui.CategoryTagUpdater;
import app.ui.ConfirmDialogFragment;
import app.ui.CloneConfirmDialogFragment;
import app.ui.DateInputDialog;
import app.ui.CalendarDialogFragment;
import app.ui.DiaryDatabase;
import app.ui.EditCategoryDialog;
import app.ui.EditNoteFocusListener;
import app.ui.EditNoteSaveListener;
import app.ui.EditNoteTextWatcher;
import app.ui.EditNoteToggleListener;
import app.ui.LayoutPickerDialog;
import app.ui.MediaActivity;
import app.ui.MediaWarningDialog;
import app.ui.MosaicPreviewDialog;
import app.ui.NoteActivatedListener;
import app.ui.NoteDateClickListener;
import app.ui.NoteEditorActionListener;
import app.ui.TitleNextActionListener;
import app.ui.TagDoneActionListener;
import app.ui.NoteFocusListener;
import app.ui.MinutesFocusListener;
import app.ui.TitleFocusListener;
import app.ui.AdvancedEditFocusListener;
import app.ui.NoteTagsFocusListener;
import app.ui.NoteTextWatcher;
import app.ui.NoteTimeTextWatcher;
import app.ui.NoteYesterdayClickListener;
import app.ui.OnlineMediaDialogFragment;
import app.ui.OpenLocationPickerClick;
import app.ui.ParentTouchListener;
import app.ui.PasswordDialogFragment;
import app.ui.PremiumDialogFragment;
import app.ui.ReorderMediaDialog;
import app.ui.SectionAddListener;
import app.ui.SetTodayDateClick;
import app.ui.TextStyleClickListener2;
import app.ui.TimeInputWatcher;

import app.util.AppSettings;
import app.util.BitmapLoader;
import app.util.CaptureFiles;
import app.util.CategoryCache;
import app.util.CategoryViews;
import app.util.DateAndTextUtils;
import app.util.FileStorage;
import app.util.MediaThumbnailLoader;
import app.util.SelectQuery;
import app.util.ThumbnailLoader;

import com.vellarel.travelness_travel_diary.utils.SmartEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Entry editor.
 *
 * Manages the text sections of a note (each with optional media), its category, tags, location,
 * date and time. Imports media from several sources (camera, video, audio recorder, files, online
 * media), optionally cloning the files, and saves the note to the database.
 */
public class ActivityEditNote extends MediaActivity implements CalendarDialogFragment.DateSelectListener,
        DateInputDialog.DateInputListener,
        EditCategoryDialog.CategorySaveListener, ConfirmDialogFragment.ConfirmListener,
        PremiumDialogFragment.ConfirmListener, PasswordDialogFragment.PasswordDialogListener,
        AlbumSelectDialog.OnAlbumSelectedListener, ReorderMediaDialog.ReorderListener,
        LayoutPickerDialog.LayoutPickerListener, MediaWarningDialog.NoticeDialogListener,
        OnlineMediaDialogFragment.OnlineMediaListener, CloneConfirmDialogFragment.ConfirmDialogListener {
    /**
     * Set to true whenever EditCategoryDialog returns a created, edited or deleted category, and
     * cleared by saveAndExit and discardAndExit. Being static, the value is still there after this
     * instance finishes.
     */
    public static boolean categoryEdited;
    /**
     * Output target of the last photo capture, either a MediaStore content URI string (API 24 and
     * up) or a file path from BitmapLoader.createPictureFile. It is static, so the target is still
     * known when the activity is recreated while the camera app runs, as long as the process
     * lives. showMediaPicker nulls pendingNoteVideoPath whenever it sets this field.
     */
    public static String pendingNotePicPath;
    /**
     * Output target of the last video capture, as a content URI string or an absolute file path.
     * showMediaPicker nulls pendingNotePicPath when it sets this field, and onActivityResult
     * checks this one second, so a video target wins when both are set.
     */
    public static String pendingNoteVideoPath;

    //Static fields to hold a pending note in memory if the user minimises the app while editing.
    public static DiaryRecord pendingNote;
    /**
     * True when pendingNote came from the database through the "note_id" extra. saveAndExit passes
     * it to SaveNoteTask as isUpdate, buildNote copies the stored entryId and lastSeen, and the
     * media date reading stays off for existing notes.
     */
    public static boolean hasPendingNote;

    /**
     * Attachments whose persistable URI permission was taken in addMediaFromUri. SaveNoteTask
     * stores them against the saved note id, while discardAndExit and the thumbnail delete button
     * release the permissions of those that no saved note uses. Because the list is static, it
     * spans recreations of the activity.
     */
    public static List<MediaItem> pendingAttachments = new ArrayList<>();

    /**
     * Reference handed to dialogs and listeners; onCreate assigns it again after super.onCreate.
     */
    public ActivityEditNote activity = this;
    /**
     * Fetched in onCreate. hideKeyboardAndReset and checkEditorFocus use it without a null check,
     * so they rely on onCreate having reached that assignment.
     */
    public InputMethodManager inputMethodManager;
    /**
     * checkEditorFocus keeps polling while this is set.
     */
    public boolean saving = false;
    /**
     * firstSectionEdit starts as section 0's field, but in hideNontext mode the beforeTextChanged
     * handler of any section repoints it to that section, and the advanced editor's text is later
     * copied back into whichever field it points to.
     */
    public EditText titleEdit, tagsEdit, firstSectionEdit, hoursEdit, minsEdit;
    public SmartEditText advancedEdit;
    public TextView locationText, dateDisplay, albumName, timeAm;
    public ImageView albumIcon, starIcon;
    public ScrollView noteScroll;
    public View okButton, titleContainer, nontextContainer, okFooter, editBack, addSectionButton,
            advancedEditContainer, locationView, dateTodayButton, dateYesterdayButton, dateCustomButton,
            dateLastButton, timeContainer;
    public ViewGroup selectedCategoryView, defaultCategoryView, longPressedCategoryView;
    public CategoryViews categoryPicker;

    public HorizontalScrollView tagScroll;
    public LinearLayout noteContainer, categoryContainer, tagContainer, sectionsContainer;

    /**
     * Pipe-delimited tags with a leading and a trailing pipe, and "|" alone means no tags. After
     * addTag("beach") and addTag("food") it reads "|beach|food|", and removing "beach" replaces
     * "|beach|" with "|", which leaves "|food|".
     */
    public String tagsSerialized = "|";
    /**
     * -1 means no album is chosen yet. onResume then shows the non-cancelable AlbumSelectDialog,
     * and an album result of -1 discards the note.
     */
    public int albumId = -1;
    public String albumTitle = "";
    /**
     * Date key of the note as produced by DateAndTextUtils. 0 means unset, and onCreate replaces
     * it with today's key for new notes.
     */
    public int noteDate = 0;
    /**
     * Computed once in onCreate. Media dates may only move noteDate while it still equals
     * todayDate, and applyMediaMetadata compares the result with both keys to pick the highlighted
     * date button.
     */
    public int todayDate, yesterdayDate;
    public boolean dateChosen;
    /**
     * locationId is the code of the chosen DiaryEntry. An empty string makes LoadLocationTask look
     * up the album's last used location instead.
     */
    public String locationId, locationName;

    /**
     * Working references rather than owned data: most callers first point them at the current
     * section's stored lists, so handleMediaUri and addMediaFromUri, which append to them, add
     * directly to that section.
     */
    public List<String> mediaFilePaths = new ArrayList<>();
    public List<String> captionStrings = new ArrayList<>();
    public List<Integer> mediaFileTypes = new ArrayList<>();
    /**
     * Source chosen from a media button's tag. showMediaPicker treats 1 as video, 2 as audio, 3 as
     * online pictures, 4 as files, 5 as online files and anything else as pictures, and
     * onActivityResult uses it to decide whether picked items are cloned.
     */
    public int pendingMediaSource;

    /**
     * Media button clicked while a warning or disclaimer dialog was shown; onFilterChanged calls
     * performClick on it again once the dialog is confirmed.
     */
    public View pendingClickedView = null;
    /**
     * Copied into the note's isPrivate flag by buildNote.
     */
    public boolean isLocked = false;
    /**
     * True when the editor was opened from a widget or a share, or restored with that flag. Exits
     * then also start ActivityMainAlbums, because there is no album screen underneath to return
     * to.
     */
    public boolean launchApp = false;

    /**
     * Background color given to buttons of features that are not unlocked.
     */
    public int backgroundLocked;

    //Width reduction of the category container when not in portrait.
    public int scrollOffset;

    /**
     * Per-section data, each keyed by the section's index among the inflated section views. Note
     * that buildNote replaces sectionTexts with a compacted copy that skips empty sections, while
     * the other arrays keep view indices.
     */
    public SparseArray<String> sectionTexts = new SparseArray<>();
    public SparseArray<List<String>> sectionPaths = new SparseArray<>();
    public SparseArray<List<Integer>> sectionTypes = new SparseArray<>();
    public SparseArray<List<String>> sectionCaptions = new SparseArray<>();
    public SparseBooleanArray sectionChecked = new SparseBooleanArray();
    public SparseArray<String> sectionMosaicLayouts = new SparseArray<>();
    public SparseArray<String> sectionTextStyles = new SparseArray<>();
    /**
     * Text style of the title; it is saved as the note's caption, and only when the title is not
     * empty.
     */
    public String textStyle = AppSettings.defaultNoteTitleStyle;
    /**
     * Section that media results and online media dialogs add to. It is set by a media button
     * click, and in hideNontext mode by typing into a section.
     */
    public int currentSection = 0;
    /**
     * Index of the last section rather than a count: onCreate adds pendingNote.pageCount sections
     * and then decrements it, and every loop over sections runs while i <= sectionCount. A note
     * with 3 pages gets sections 0, 1 and 2, and sectionCount 2.
     */
    public int sectionCount = 0;
    /**
     * Lets onResume write the stored section texts into their fields only once, so later resumes
     * do not overwrite edits.
     */
    public boolean isFirstResume = true;
    public boolean hasResumed = false;
    /**
     * 32% of the screen height, applied as the maximum height of each section field when
     * limitEditTextHeight is on.
     */
    public int maxSectionHeight;
    /**
     * Date key followed by two-digit hours and minutes. onCreate reads characters 8–9 as hours and
     * 10–11 as minutes, and falls back to 10:30 when the string is shorter than 12 characters.
     */
    public String dateString;
    /**
     * Text and title received through a share intent. The text goes into section 0 and the title
     * into the title field when no stored note supplies them.
     */
    public String sharedText, sharedTitle;

    /**
     * URIs waiting to be copied into app storage by ImportMediaTask. They are filled when cloning
     * is on, or when a persistable permission could not be taken, and cleared by
     * importPendingUris, the clone dialog's onCancel and discardAndExit.
     */
    public List<Uri> pendingUris = new ArrayList<>();

    //Used to check if media needs to be imported.
    public boolean hasStoragePermission;
    /**
     * Makes only the first onResume after a share launch offer the import of the shared URIs.
     */
    public boolean launchedWithShare = false;

    //Used to save hours / minutes setting.
    public boolean isPm = false;

    //Advanced text editing mode.
    public boolean isAdvancedEditing = false;

    /**
     * Static entry point so that listener classes can change the star icon and its activated
     * state.
     */
    public static void setStarredStateOf(ActivityEditNote note, boolean starred) {
        note.setStarredState(starred);
    }

    /**
     * Static entry point so that listener classes can start the polling loop of checkEditorFocus.
     */
    public static void watchKeyboardOf(ActivityEditNote note) {
        note.checkEditorFocus();
    }

    /**
     * Returns the stored list when there is one. Otherwise it returns a new empty list that is not
     * stored, so a caller that appends to it must put it back into sectionCaptions, as the
     * thumbnail delete listener does.
     */
    public final List<String> getSectionCaptions(int index) {
        List<String> list = sectionCaptions.get(index);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Same rule as getSectionCaptions: a missing section yields an unstored empty list, which is
     * why onActivityResult and the online media branch put mediaFilePaths back into sectionPaths
     * after adding.
     */
    public final List<String> getSectionMedia(int index) {
        List<String> list = sectionPaths.get(index);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Counterpart of getSectionMedia for the type codes. The type list and the path list of a
     * section are kept index-aligned by every adding and removing path in this class.
     */
    public final List<Integer> getSectionMediaTypes(int index) {
        List<Integer> list = sectionTypes.get(index);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Waits until the keyboard of the advanced editor is hidden, then copies its text back to the
     * section and restores the normal editor.
     */
    public final synchronized void checkEditorFocus() {
        // Polls every 300 ms while saving is set. Each pass that finds the keyboard still shown
        // posts a new pass rather than recursing on the stack, and anything that clears saving
        // (hideKeyboardAndReset does) ends the loop.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saving) {
                    // The keyboardHidden flag is set by SmartEditText; clearing it here consumes
                    // it, so the next editing session starts from false.
                    boolean hidden = advancedEdit.keyboardHidden;
                    if (hidden) {
                        advancedEdit.keyboardHidden = false;
                    }

                    if (!hidden) {
                        checkEditorFocus();
                    } else {
                        // Clears the flag before any other work, so that no further poll is
                        // scheduled once the keyboard is seen hidden.
                        saving = false;

                        if (AppSettings.hideNontext) {
                            // firstSectionEdit points at the section being edited, because
                            // beforeTextChanged repoints it, so the advanced text returns to that
                            // same section.
                            firstSectionEdit.setText(advancedEdit.getText());
                            inputMethodManager.hideSoftInputFromWindow(advancedEdit.getWindowToken(), 0);
                            showNormalEditor();
                            scrollToView(ActivityEditNote.this, firstSectionEdit);

                            // Captured now because currentSection may change during the 400 ms
                            // before the runnable reads it.
                            final int section = currentSection;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The section view is looked up by index, so this relies on
                                    // sectionsContainer children matching section indices, which
                                    // addSection keeps by only appending.
                                    EditText sectionEdit = ((ConstraintLayout) sectionsContainer.getChildAt(section))
                                            .findViewById(R.id.section_text);
                                    scrollToView(ActivityEditNote.this, sectionEdit);
                                    hideKeyboardAndReset();

                                    // A final reset 5 seconds later hides a keyboard that
                                    // reappeared after the scroll and clears saving again.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideKeyboardAndReset();
                                            saving = false;
                                        }
                                    }, 5000L);
                                }
                            }, 400L);
                        }

                        // Runs in both modes, so without hideNontext a hidden keyboard only ends
                        // the loop and the advanced state.
                        hideKeyboardAndReset();
                    }
                }
            }
        }, 300L);
    }

    /**
     * Sets up the editor views and loads the pending, edited or shared note.
     *
     * @param savedInstanceState Saved state of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);

        // Width taken off the category row in landscape by loadCategories: ten-unit spacing times
        // 5.
        scrollOffset = AppSettings.spacing10 * 5;

        updateScreenMetrics();

        // Starts from empty arrays; a stored note replaces them further down, before any section
        // view is inflated.
        sectionTexts = new SparseArray<>();
        sectionPaths = new SparseArray<>();
        sectionTypes = new SparseArray<>();

        categoryPicker = new CategoryViews(this);
        // Category 1 is the default selection and the fallback whenever a selected category
        // disappears; a stored note overrides it after the intent is read.
        categoryPicker.selectedId = 1;
        // albumId is still -1 at this point; it only takes the intent or note value further down.
        DiaryDatabase.getInstance(activity).loadCategories(albumId, categoryPicker);

        noteScroll = findViewById(R.id.note_scroll);
        tagScroll = findViewById(R.id.note_tag_scroll);
        noteContainer = findViewById(R.id.note_container);
        categoryContainer = findViewById(R.id.note_cat_container);
        tagContainer = findViewById(R.id.note_tag_container);

        titleEdit = findViewById(R.id.note_title);
        titleContainer = findViewById(R.id.title_container);
        advancedEditContainer = findViewById(R.id.advanced_edit_container);
        advancedEdit = findViewById(R.id.advanced_edit);
        editBack = findViewById(R.id.edit_back);
        nontextContainer = findViewById(R.id.note_nontext_container);

        starIcon = findViewById(R.id.note_star);
        locationView = findViewById(R.id.note_location);
        locationText = findViewById(R.id.location_text);

        dateDisplay = findViewById(R.id.date_display);
        dateTodayButton = findViewById(R.id.button_date_today);
        dateYesterdayButton = findViewById(R.id.button_date_yesterdate);
        dateCustomButton = findViewById(R.id.button_date_picker);
        dateLastButton = findViewById(R.id.button_date_last);
        timeContainer = findViewById(R.id.time_container);
        hoursEdit = findViewById(R.id.note_date_hours);
        minsEdit = findViewById(R.id.note_date_mins);
        timeAm = findViewById(R.id.time_am);

        albumName = findViewById(R.id.album_name);
        albumIcon = findViewById(R.id.album_icon);
        okFooter = findViewById(R.id.ok_footer);

        sectionsContainer = findViewById(R.id.sections_container);
        addSectionButton = findViewById(R.id.note_add_section);

        hasStoragePermission = AppSettings.hasStoragePermission(activity);

        // Restores the launch flag that onSaveInstanceState writes. A fresh start recomputes it
        // from the intent just below.
        launchApp = savedInstanceState != null && savedInstanceState.containsKey("launchApp");

        // The intent is only read on the first creation. On recreation the static pendingNote,
        // rebuilt in onSaveInstanceState, carries the edits instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            if (intent != null) {
                // A missing extra leaves -1, which makes onResume ask for an album.
                albumId = intent.getIntExtra("albumId", -1);
                albumTitle = intent.getStringExtra("albumTitle");

                // Launched from the widget; exits then open the album screen.
                launchApp = intent.hasExtra("WidgetAddNote");

                //If sharing.
                if (intent.getType() != null
                        && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))
                ) {
                    // A share also counts as an outside launch, so saving or discarding returns to
                    // the album list.
                    launchApp = true;
                    launchedWithShare = true;

                    sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (sharedText == null) sharedText = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
                    sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
                    if (sharedTitle == null) sharedTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);

                    // Below API 29 the shared streams are only read with the storage permission;
                    // on API 29 and later the import goes ahead without it.
                    if (hasStoragePermission || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Uri toImport;

                        if (Intent.ACTION_SEND.equals(intent.getAction())) {
                            toImport = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (toImport != null) {
                                // With photo cloning on, the URI is queued and copied later by
                                // ImportMediaTask, started from onResume. Otherwise handleMediaUri
                                // references it in place, appending to the working lists.
                                if (AppSettings.clonePhotos) {
                                    pendingUris.add(toImport);
                                } else {
                                    // Request code 11 is passed so the URI is handled like a
                                    // picture or video picked from the gallery.
                                    handleMediaUri(toImport, 11, intent);
                                }
                            }
                        } else {
                            ArrayList<Uri> urisToImport = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (urisToImport != null) {
                                for (Uri uri : urisToImport) {
                                    if (AppSettings.clonePhotos) {
                                        pendingUris.add(uri);
                                    } else {
                                        handleMediaUri(uri, 11, intent);
                                    }

                                    // Stops at six items counting both referenced and queued ones.
                                    // For 8 shared URIs with cloning off, the loop ends after the
                                    // sixth successful add; URIs that handleMediaUri rejects do
                                    // not count.
                                    if (mediaFilePaths.size() + pendingUris.size() >= 6) {
                                        break;
                                    }
                                }
                            }
                        }

                        // The share path filled the working lists directly, so they are attached
                        // to section 0 only when something was added, leaving the array empty
                        // otherwise.
                        if (mediaFilePaths.size() > 0) {
                            sectionPaths.put(0, mediaFilePaths);
                            sectionTypes.put(0, mediaFileTypes);
                        }
                    } else {
                        // Without the permission below API 29 no media is imported, but the shared
                        // text and title are still used.
                        Toast toast = Toast.makeText(activity, R.string.permits_msg_show, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("note_id")) {
                    // An existing note is loaded from the database and becomes the model for every
                    // field below.
                    pendingNote = DiaryDatabase.getInstance(this).getNote(extras.getLong("note_id"));

                    if (pendingNote != null) {
                        hasPendingNote = true;
                    }
                } else if (hasPendingNote) {
                    hasPendingNote = false;
                    pendingNote = null;
                }
            }
        }

        if (pendingNote != null) {
            // The stored note's album and category override the intent's album extra.
            albumId = pendingNote.albumId;

            categoryPicker.selectedId = pendingNote.getCategoryId();
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        activity = this;
        ContextCompat.getColor(this, R.color.colorGris);
        backgroundLocked = ContextCompat.getColor(this, R.color.colorBgLocked);

        // Derived from screen metrics refreshed by updateScreenMetrics above: for example a 2000
        // px tall screen gives 640 px.
        maxSectionHeight = (int) (screenHeight * 0.32f);

        // The title style is taken from the note's caption only together with its title, matching
        // buildNote, which stores the caption only for a non-empty title.
        if (pendingNote != null && pendingNote.title != null) {
            titleEdit.setText(pendingNote.title);
            textStyle = pendingNote.caption;
        } else if (sharedTitle != null) {
            titleEdit.setText(sharedTitle);
        }

        // Applies either the stored style or AppSettings.defaultNoteTitleStyle, the field's
        // initial value.
        DateAndTextUtils.applyTextStyle(activity, textStyle, titleEdit);

        titleEdit.setOnEditorActionListener(new TitleNextActionListener(this));

        titleEdit.setOnFocusChangeListener(new TitleFocusListener(this));

        // Text style button for title
        View titleStyle = findViewById(R.id.title_style);
        if (!AppSettings.hasTextStylesFeature) {
            titleStyle.setBackgroundColor(backgroundLocked);
        }
        titleStyle.setOnClickListener(new TextStyleClickListener2(this));


        tagsEdit = findViewById(R.id.note_tags_edit);

        if (pendingNote != null && pendingNote.tagsRaw != null) {
            // Each stored tag goes through addTag, which also appends it to tagsSerialized, so the
            // chips and the string stay in step.
            List<String> tagArray = pendingNote.getTags();

            for (String s : tagArray) {
                addTag(s);
            }
        }

        tagsEdit.setOnFocusChangeListener(new NoteTagsFocusListener(this));
        tagsEdit.addTextChangedListener(new EditNoteTextWatcher(this));
        tagsEdit.setOnEditorActionListener(new TagDoneActionListener(this));

        // In hideNontext mode the separate advanced editor is wired up. Each focus request moves
        // focus back to the container so no field opens the keyboard at start.
        if (AppSettings.hideNontext) {
            if (AppSettings.limitEditTextHeight) {
                // Caps the advanced editor at 47% of the screen height.
                advancedEdit.setMaxHeight((int) (screenHeight * 0.47f));
                noteContainer.requestFocus();
            }

            advancedEdit.setOnFocusChangeListener(new AdvancedEditFocusListener(this));
            noteContainer.requestFocus();

            advancedEdit.addTextChangedListener(new NoteTextWatcher(this));
            noteContainer.requestFocus();

            advancedEdit.setOnTouchListener(new ParentTouchListener(this));
            noteContainer.requestFocus();
        }

        // The same listener serves the container and the back arrow, so a click on either goes
        // through EditNoteSaveListener.
        EditNoteSaveListener saveNoteListener = new EditNoteSaveListener(this);
        noteContainer.setOnClickListener(saveNoteListener);
        editBack.setOnClickListener(saveNoteListener);
        noteContainer.requestFocus();

        if (pendingNote != null) {
            // Number of stored pages; it is turned into the last index after the loop.
            sectionCount = pendingNote.pageCount;

            // Without the sections feature only the first page gets a view, and buildNote reads
            // only views, so the other pages are not carried into a save.
            if (!AppSettings.hasSectionsFeature) sectionCount = 1;

            // Texts and their styles are taken together, and only when the stored note has a first
            // text.
            if (pendingNote.firstText != null) {
                sectionTexts = pendingNote.noteLines;
                sectionTextStyles = pendingNote.captions;
            }

            if (pendingNote.hasMedia()) {
                // These arrays must be assigned before the addSection loop, because addSection
                // reads them to draw each section's thumbnails and mosaic controls.
                sectionPaths = pendingNote.pagePaths;
                sectionTypes = pendingNote.pageTypes;
                sectionCaptions = pendingNote.pageNames;
                sectionMosaicLayouts = pendingNote.pageLabels;
            }

            for (int i = 0; i < sectionCount; ++i) {
                addSection(i, false);
            }

            // Turns the page count into the index of the last section, which is what every later
            // loop expects.
            --sectionCount;
        } else {
            if (sharedText != null)
                sectionTexts.put(0, sharedText);
            addSection(0, false);
        }


        if (!AppSettings.hasSectionsFeature) {
            addSectionButton.setBackgroundColor(backgroundLocked);
        }
        addSectionButton.setOnClickListener(new SectionAddListener(this));

        // A location kept in AppSettings.cachedLocation by setLocation wins over the stored
        // one, so a recreated editor keeps the user's pick.
        DiaryEntry cachedLocation = AppSettings.cachedLocation;
        if (cachedLocation != null) {
            setLocation(cachedLocation);
        } else {
            // An empty id makes LoadLocationTask fall back to the album's most recently used
            // location, or to the default location.
            locationId = "";

            if (pendingNote != null) {
                locationId = pendingNote.locationId;
            }

            // Loads the location in the background; setLocation runs in onPostExecute and ignores
            // a null result.
            new LoadLocationTask(activity, locationId, albumId).execute();
        }

        locationView.setOnClickListener(new OpenLocationPickerClick(this));

        // Get yesterday and today's dates
        Calendar cal = Calendar.getInstance();
        // Today's key is computed once; yesterday's comes from the calendar moved back one day,
        // after which cal is moved forward again so it stands on the current day for the checks
        // below.
        todayDate = DateAndTextUtils.toDateKeySafe(0);
        cal.add(Calendar.DAY_OF_YEAR, -1);
        yesterdayDate = DateAndTextUtils.toDateKeySafe(cal.getTimeInMillis());
        cal.add(Calendar.DAY_OF_YEAR, 1);

        int pendingDate;

        // A stored date of 0 or less counts as no date and takes the new-note branch.
        if (pendingNote != null && (pendingDate = pendingNote.date) > 0) {
            noteDate = pendingDate;

            dateString = pendingNote.dateTime;
            dateDisplay.setText(DateAndTextUtils.keyToShortDate(pendingDate));

            Calendar timestamp = Calendar.getInstance();
            timestamp.setTimeInMillis(DateAndTextUtils.keyToMillis(noteDate));

            // Compares day of year and year, so any time on the same calendar day highlights the
            // today button.
            if (cal.get(Calendar.DAY_OF_YEAR) == timestamp.get(Calendar.DAY_OF_YEAR)
                    && cal.get(Calendar.YEAR) == timestamp.get(Calendar.YEAR)
            ) {
                dateTodayButton.setActivated(true);
                ViewCompat.setElevation(dateTodayButton, AppSettings.spacing1);
            } else {
                // Steps back one day to test for yesterday, and the matching add afterwards
                // restores cal, which is later handed to CalendarDateClick.
                cal.add(Calendar.DATE, -1);
                if (cal.get(Calendar.DAY_OF_YEAR) == timestamp.get(Calendar.DAY_OF_YEAR)
                        && cal.get(Calendar.YEAR) == timestamp.get(Calendar.YEAR)
                ) {
                    dateYesterdayButton.setActivated(true);
                    ViewCompat.setElevation(dateYesterdayButton, AppSettings.spacing1);
                } else {
                    dateCustomButton.setActivated(true);
                    ViewCompat.setElevation(dateCustomButton, AppSettings.spacing1);
                }
                cal.add(Calendar.DATE, 1);
            }
        } else {
            int todayKey = DateAndTextUtils.toDateKeySafe(0);

            // Only reached when no stored date was used, so noteDate is normally still 0 and today
            // is chosen.
            if (noteDate > 0) {
                if (noteDate == todayKey) {
                    dateTodayButton.setActivated(true);
                    ViewCompat.setElevation(dateTodayButton, AppSettings.spacing1);
                } else if (noteDate == DateAndTextUtils.shiftDateKeyFrom(todayKey, -1, 0)) {
                    dateYesterdayButton.setActivated(true);
                    ViewCompat.setElevation(dateYesterdayButton, AppSettings.spacing1);
                } else {
                    dateCustomButton.setActivated(true);
                    ViewCompat.setElevation(dateCustomButton, AppSettings.spacing1);
                }
            } else {
                noteDate = todayKey;
                dateTodayButton.setActivated(true);
                ViewCompat.setElevation(dateTodayButton, AppSettings.spacing1);
            }

            // A new note takes its default time fields from the current date-time key.
            dateString = String.valueOf(DateAndTextUtils.currentDateTimeKey());

            if (AppSettings.firstRunTime > 0) {
                // The extra date button only appears once AppSettings.firstRunTime is greater than
                // 0.
                dateLastButton.setVisibility(View.VISIBLE);
                dateLastButton.setOnClickListener(new SetTodayDateClick(this));
            }
        }

        dateDisplay.setText(DateAndTextUtils.keyToShortDate(noteDate));

        // cal is back on the current day here after the yesterday check moved it.
        dateTodayButton.setOnClickListener(new CalendarDateClick(this, cal));

        ViewCompat.setElevation(dateYesterdayButton, AppSettings.spacing3);
        dateYesterdayButton.setOnClickListener(new NoteYesterdayClickListener(this));

        ViewCompat.setElevation(dateCustomButton, AppSettings.spacing3);
        dateCustomButton.setOnClickListener(new NoteDateClickListener(this));

        if (AppSettings.useDateTime) {
            // The time fields only get listeners when date-time entry is on; otherwise the whole
            // time row is hidden.
            hoursEdit.addTextChangedListener(new TimeInputWatcher(this));
            hoursEdit.setOnFocusChangeListener(new NoteFocusListener(this));
            minsEdit.addTextChangedListener(new NoteTimeTextWatcher(this));
            minsEdit.setOnEditorActionListener(new NoteEditorActionListener(this));
            minsEdit.setOnFocusChangeListener(new MinutesFocusListener(this));

            String[] timeValues = {"10", "30"};
            int l = dateString.length();
            if (l >= 12) {
                // Slices the time from the date-time string: characters 8–9 are the hours and
                // 10–11 the minutes.
                timeValues[0] = dateString.substring(8, 10);
                timeValues[1] = dateString.substring(10, 12);
            }

            int hours;
            if (AppSettings.time24h) {
                hoursEdit.setText(timeValues[0]);
            } else {
                hours = Integer.parseInt(timeValues[0]);

                // Hours from 12 on count as PM. A stored 15 shows as 3 PM, 12 as 12 PM, and 0 as 12 AM.
                isPm = hours >= 12;

                if (isPm) {
                    if (hours > 12) hours = hours - 12;
                    timeAm.setText(R.string.time_pm);
                } else if (hours == 0) {
                    hours = 12;
                }

                // In 12-hour mode the hour field shows the converted 1–12 value, and the AM/PM
                // label is toggled by AmPmToggleListener.
                hoursEdit.setText(String.valueOf(hours));

                timeAm.setVisibility(View.VISIBLE);
                timeAm.setOnClickListener(new AmPmToggleListener(this));
            }

            minsEdit.setText(timeValues[1]);

            // Pads a single-digit minute, so "5" becomes "05".
            if (minsEdit.getText().length() == 1) {
                minsEdit.getText().insert(0, "0");
            }
        } else {
            timeContainer.setVisibility(View.GONE);
        }

        updateAlbumDisplay();

        // Builds the category buttons and marks the one whose id is categoryPicker.selectedId.
        loadCategories(false);

        // Sets both the icon and the activated state, which buildNote reads as isStarred.
        setStarredState(pendingNote != null && pendingNote.isStarred);

        starIcon.setOnClickListener(new NoteActivatedListener(this));

        findViewById(R.id.button_cancel).setOnClickListener(new EditNoteFocusListener(this));
        (okButton = findViewById(R.id.button_ok)).setOnClickListener(new EditNoteToggleListener(this));

        // Leaves focus on the container so no text field opens the keyboard when the screen
        // appears.
        noteContainer.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, so any permission result re-reads the storage
        // permission and opens the picker for pendingMediaSource once it is granted.
        hasStoragePermission = AppSettings.hasStoragePermission(activity);

        if (hasStoragePermission) {
            showMediaPicker();
        }
    }

    /**
     * Restores the section texts on the first resume, offers the import of shared media and asks
     * for an album if the note has none.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Only acts when MediaActivity's freshlyCreated flag is set.
        if (freshlyCreated) {

            updateScreenMetrics();

            hasStoragePermission = AppSettings.hasStoragePermission(activity);

            if (isFirstResume) {
                isFirstResume = false;

                // Runs to sectionCount inclusive because it holds the last index. The section
                // views already exist from onCreate's addSection calls, so child i is section i.
                for (int i = 0; i <= sectionCount; ++i) {
                    String sectionText = sectionTexts.get(i);
                    if (sectionText != null) {
                        EditText sectionEdit = ((ConstraintLayout) sectionsContainer.getChildAt(i))
                                .findViewById(R.id.section_text);
                        sectionEdit.setText(sectionText);
                        // Reapplies the section's style decoration after setText, because setText
                        // replaces the content.
                        DateAndTextUtils.applyUnderline(getSectionTextStyle(i), sectionEdit);
                    }
                }
            }

            hideKeyboardAndReset();

            // Shared URIs are queued only when photo cloning is on, so they are imported directly.
            // The dialog branch asks first; confirming calls importPendingUris and cancelling
            // clears the queue in onCancel.
            if (!pendingUris.isEmpty() && launchedWithShare) {

                if (AppSettings.clonePhotos) {
                    importPendingUris();
                } else {
                    try {
                        CloneConfirmDialogFragment confirmationDialogFragment = new CloneConfirmDialogFragment();
                        confirmationDialogFragment.setCancelable(true);
                        confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogContentClone");
                    } catch (IllegalStateException ise) {
                        //Unable to show the dialog.
                    }
                }
            }

            launchedWithShare = false;
            hasResumed = true;

            if (albumId == -1) {
                // The dialog is not cancelable, so a note cannot be saved without an album.
                showConfirmDialog();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop the cached location is reapplied on every resume; setLocation
                // ignores null.
                setLocation(AppSettings.cachedLocation);
            }
        }
    }

    /**
     * Keeps the changes made in the note fields.
     *
     * @param outState Bundle to save the data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("albumTitle", albumTitle);
        // Only written when true, since onCreate tests the key's presence rather than its value.
        if (launchApp) outState.putBoolean("launchApp", true);

        if (AppSettings.hideNontext && isAdvancedEditing) {
            // The advanced editor's text is copied into the section field first, so buildNote,
            // which reads the section fields, captures it.
            firstSectionEdit.setText(advancedEdit.getText());
        }
        // buildNote reads the previous pendingNote's entryId (when hasPendingNote is set) before
        // this assignment replaces it, so a recreated editor still updates the same note. The
        // statics are not written to the bundle.
        pendingNote = buildNote(null);
    }

    /**
     * Asks the user to select an album for the note.
     */
    public final void showConfirmDialog() {
        try {
            AlbumSelectDialog confirmationDialogFragment = new AlbumSelectDialog();
            confirmationDialogFragment.context = activity;
            // Not cancelable, so the user must pick an album or leave through the dialog's own
            // actions.
            confirmationDialogFragment.setCancelable(false);
            confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
        } catch (IllegalStateException ise) {
            //Unable to show the dialog.
        }
    }

    /**
     * Actions on back button pressed.
     * Closes the advanced editing, or saves the note and goes back.
     */
    @Override
    public void onBackPressed() {
        // While the advanced editor's polling loop runs, back only closes the keyboard and that
        // editor instead of leaving.
        if (saving) {
            hideKeyboardAndReset();
        } else {
            saveAndExit();
        }
    }

    /**
     * Hides the virtual keyboard and the advanced editor.
     */
    public void hideKeyboardAndReset() {
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Clearing the flag also ends the checkEditorFocus loop at its next pass.
        saving = false;

        if (isAdvancedEditing) {
            showNormalEditor();
        }

        noteContainer.requestFocus();
    }

    public final void showNormalEditor() {

        // Only hideNontext mode swaps layouts, so outside it isAdvancedEditing is left as it is.
        if (AppSettings.hideNontext) {
            nontextContainer.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.VISIBLE);
            okFooter.setVisibility(View.VISIBLE);
            advancedEditContainer.setVisibility(View.GONE);
            isAdvancedEditing = false;
        }
    }

    /**
     * Removes the tag views and creates them again from the pipe separated tag string.
     */
    public final void rebuildTags() {
        // The last child is the tag input field, since addTag always inserts before it, so every
        // view except that field is removed.
        while (tagContainer.getChildCount() > 1) {
            tagContainer.removeViewAt(0);
        }

        // Splitting "|a|b|" gives "", "a", "b" (trailing empty strings are dropped), and addTag
        // skips the blank one. Each tag is re-added with the now selected category's color.
        String[] tagArray = tagsSerialized.split("\\|");
        tagsSerialized = "|";

        for (String s : tagArray) {
            addTag(s);
        }
    }

    /**
     * Finishes the activity without saving the note, releasing the unused URI permissions, and
     * launches the albums activity if the editor was launched from outside of it.
     */
    public final void discardAndExit() {
        // The static state is cleared first so a later editor does not reload this discarded note.
        pendingNote = null;
        pendingNotePicPath = null;
        pendingNoteVideoPath = null;
        categoryEdited = false;
        AppSettings.cachedLocation = null;

        hasPendingNote = false;

        // Releases only the permissions that no saved note uses; the list is cleared only on API
        // 19 and later, where persistable permissions exist.
        if (!pendingAttachments.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DiaryDatabase db = DiaryDatabase.getInstance(activity);
                for (MediaItem uriItem : pendingAttachments) {
                    if (db.isUriUnused(uriItem.uriString)) {
                        //Release URI permission if they were not used.
                        getContentResolver().releasePersistableUriPermission(
                                uriItem.getUri(),
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                    }
                }

                pendingAttachments.clear();
            }
        }

        pendingUris.clear();
        // Callers see RESULT_CANCELED with no data, unlike the RESULT_OK that SaveNoteTask sets.
        setResult(RESULT_CANCELED, null);

        if (launchApp) {
            openAlbums();
        }

        finish();
    }

    public final void openAlbums() {
        Intent intent = new Intent(activity, ActivityMainAlbums.class);

        // Brings an existing album task to the front when there is one instead of stacking a new
        // copy, without a transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Collects the note data and saves it only in case there is a text, a title or a media file,
     * otherwise discards it.
     */
    public final void saveAndExit() {

        // Copies the pending rating flag into ratePrompted on every save or discard through this
        // method.
        AppSettings.ratePrompted = AppSettings.ratePending;

        if (AppSettings.hideNontext && advancedEdit.hasFocus()) {
            // The advanced editor's text goes into the section field while it still has focus,
            // because buildNote reads the section fields.
            firstSectionEdit.setText(advancedEdit.getText());
        }

        DiaryRecord noteInfo = buildNote(null);
        // A note with no first text, no title and no media is discarded: for example a note
        // holding only tags and a location.
        if (TextUtils.isEmpty(noteInfo.firstText)
                && TextUtils.isEmpty(noteInfo.title)
                && noteInfo.mediaCount <= 0
        ) {
            discardAndExit();
        } else {
            // hasPendingNote decides between update and insert inside the task.
            SaveNoteTask task = new SaveNoteTask(activity, hasPendingNote);
            if (!pendingAttachments.isEmpty()) {
                // The attachments are handed over as the shared static list, which onPostExecute
                // clears after saving.
                task.attachments = pendingAttachments;
            }
            task.execute(noteInfo);
            // The statics are reset at once, before the task finishes, so a new editor opened
            // meanwhile starts clean. The task itself calls finish in onPostExecute.
            pendingNote = null;
            pendingNotePicPath = null;
            pendingNoteVideoPath = null;
            AppSettings.cachedLocation = null;
            hasPendingNote = false;
            categoryEdited = false;
            if (launchApp) {
                openAlbums();
            }
        }
    }

    /**
     * Opens a chooser for the selected media source, or the dialog of the online sources and the
     * premium dialog when the feature is locked.
     */
    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    public final void showMediaPicker() {
        ArrayList<Intent> initialIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        boolean hasCamera;
        // Above API 16 any camera counts, front ones included; older versions only check the main
        // camera feature.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            hasCamera = packageManager.hasSystemFeature("android.hardware.camera.any");
        } else {
            hasCamera = packageManager.hasSystemFeature("android.hardware.camera");
        }

        // Free slots in the current section: with 4 items this gives 2. The online dialogs receive
        // it through their mediaType field.
        int remaining = 6 - getSectionMedia(currentSection).size();

        Intent pickIntent;
        int titleRes;
        int requestCode;

        if (pendingMediaSource == 1) {
            if (AppSettings.hasPack1) {
                pickIntent = new Intent(Intent.ACTION_PICK);
                // The picker intent lists gallery videos; the capture apps found below are added
                // as extra entries of the same chooser.
                pickIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");

                if (hasCamera) {
                    Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    List<ResolveInfo> captureApps = packageManager.queryIntentActivities(captureIntent, 0);

                    Uri outputUri;
                    // From API 24 the capture is written to a new MediaStore row; on API 29 and
                    // later it also gets a generated name and a relative path under Movies in a
                    // folder named after the app. Providers that refuse the insert leave a null
                    // URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                values.put(MediaStore.MediaColumns.DISPLAY_NAME, BitmapLoader.createMediaFileName(false));
                                values.put("relative_path",
                                        Environment.DIRECTORY_MOVIES + File.separator + getString(R.string.app_name));
                                outputUri = getContentResolver()
                                        .insert(MediaStore.Video.Media.getContentUri("external"), values);
                            } else {
                                outputUri = getContentResolver()
                                        .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        } catch (UnsupportedOperationException e) {
                            outputUri = null;
                        }
                    } else {
                        outputUri = null;
                    }

                    if (outputUri != null) {
                        pendingNoteVideoPath = outputUri.toString();
                    } else {
                        // Without a MediaStore row the video goes to a file in the app's media
                        // directory, and a file URI to it is used as the capture output.
                        File file = new File(FileStorage.getMediaDir(activity), BitmapLoader.createMediaFileName(false));
                        Bundle bundle = new Bundle();
                        bundle.putString("path", file.getAbsolutePath());
                        bundle.putParcelable("uri", Uri.fromFile(file));
                        outputUri = (Uri) bundle.get("uri");
                        pendingNoteVideoPath = bundle.getString("path");
                    }

                    // Only one capture path stays set, which lets onActivityResult tell a video
                    // capture from a photo capture.
                    pendingNotePicPath = null;

                    // Each capture app gets its own explicit intent carrying the output URI, so
                    // whichever one is chosen writes to the same target.
                    for (ResolveInfo info : captureApps) {
                        String packageName = info.activityInfo.packageName;
                        Intent appIntent = new Intent(captureIntent);
                        appIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        appIntent.setPackage(packageName);
                        appIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                        appIntent.putExtra("isVideo", "isVideo");
                        initialIntents.add(appIntent);
                    }
                }

                titleRes = R.string.add_video;
            } else {
                try {
                    PremiumDialogFragment confirmationDialogFragment = new PremiumDialogFragment();
                    confirmationDialogFragment.messageResId = R.string.dialog_premium_media;
                    confirmationDialogFragment.setCancelable(true);
                    confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
                } catch (IllegalStateException ise) {
                    //Unable to show the dialog.
                }

                // A null pick intent means no chooser is started at the end of this method.
                pickIntent = null;
                titleRes = 0;
            }

            // Videos share request code 11 with pictures; onActivityResult tells them apart by
            // MIME type or by the capture path that is set.
            requestCode = 11;
        } else if (pendingMediaSource == 2) {
            if (AppSettings.hasPack1) {
                pickIntent = new Intent(Intent.ACTION_PICK);

                Intent contentIntent;
                // Before API 19 a plain GET_CONTENT intent is used; later versions ask for read,
                // write and persistable grants and allow picking several files.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                pickIntent.setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*");

                // Sound recorder apps come first, and any GET_CONTENT app whose package already
                // appears as a recorder is skipped so that no app is listed twice.
                Intent recordIntent = new Intent("android.provider.MediaStore.RECORD_SOUND");
                List<ResolveInfo> recorders = packageManager.queryIntentActivities(recordIntent, 0);
                ArrayList<String> addedPackages = new ArrayList<>();

                for (ResolveInfo info : recorders) {
                    String packageName = info.activityInfo.packageName;
                    Intent appIntent = new Intent(recordIntent);
                    appIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    appIntent.setPackage(packageName);
                    initialIntents.add(appIntent);
                    addedPackages.add(packageName);
                }

                contentIntent.setType("audio/*");

                for (ResolveInfo info : packageManager.queryIntentActivities(contentIntent, 0)) {
                    String packageName = info.activityInfo.packageName;
                    if (!addedPackages.contains(packageName)) {
                        Intent appIntent = new Intent(contentIntent);
                        appIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        appIntent.setPackage(packageName);
                        initialIntents.add(appIntent);
                    }
                }

                titleRes = R.string.add_audio;
                // Audio results use request code 24, which handleMediaUri and addMediaFromUri
                // require before accepting an audio type.
                requestCode = 24;
            } else {
                try {
                    PremiumDialogFragment confirmationDialogFragment = new PremiumDialogFragment();
                    confirmationDialogFragment.messageResId = R.string.dialog_premium_media;
                    confirmationDialogFragment.setCancelable(true);
                    confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
                } catch (IllegalStateException ise) {
                    //Unable to show the dialog.
                }

                pickIntent = null;
                titleRes = 0;
                requestCode = 11;
            }
        } else if (pendingMediaSource == 3) {
            if (!AppSettings.hasOnlinePicturesFeature) {
                try {
                    PremiumDialogFragment confirmationDialogFragment = new PremiumDialogFragment();
                    confirmationDialogFragment.messageResId = R.string.dialog_premium_online_pics;
                    confirmationDialogFragment.setCancelable(true);
                    confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
                } catch (IllegalStateException ise) {
                    //Unable to show the dialog.
                }

                pickIntent = null;
                titleRes = 0;
            } else {
                // Online pictures are chosen in a dialog instead of a chooser; its result arrives
                // in onFilterChanged as a list of URLs.
                titleRes = R.string.online_media_title;

                try {
                    OnlineMediaDialogFragment onlineDialog = new OnlineMediaDialogFragment();
                    onlineDialog.mediaType = remaining;
                    onlineDialog.setCancelable(true);
                    onlineDialog.show(activity.getSupportFragmentManager(), "DialogOnlineMedia");
                } catch (IllegalStateException ise) {
                    //Unable to show the dialog.
                }

                pickIntent = null;
            }

            requestCode = 11;
        } else if (pendingMediaSource == 4) {
            if (AppSettings.hasMediaFilesFeature) {
                // Before API 19 the chooser offers ACTION_PICK for application types plus
                // GET_CONTENT apps for text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setType("application/*");

                    Intent textIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    textIntent.setType("text/*");

                    for (ResolveInfo info : packageManager.queryIntentActivities(textIntent, 0)) {
                        String packageName = info.activityInfo.packageName;
                        Intent appIntent = new Intent(textIntent);
                        appIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                        appIntent.setPackage(packageName);
                        initialIntents.add(appIntent);
                    }
                } else {
                    // From API 19 the entries are gathered from four queries: OPEN_DOCUMENT and
                    // GET_CONTENT, each for application and text types. A HashSet of package names
                    // keeps each app listed once, and the contacts app is left out.
                    Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    openIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    openIntent.setType("application/*");

                    HashSet<String> addedPackages = new HashSet<>();

                    for (ResolveInfo info : packageManager.queryIntentActivities(openIntent, 0)) {
                        String packageName = info.activityInfo.packageName;
                        Intent appIntent = new Intent(openIntent);
                        appIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                        appIntent.setPackage(packageName);
                        initialIntents.add(appIntent);
                        addedPackages.add(packageName);
                    }

                    Intent openTextIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    openTextIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    openTextIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    openTextIntent.setType("text/*");

                    for (ResolveInfo info : packageManager.queryIntentActivities(openTextIntent, 0)) {
                        String packageName = info.activityInfo.packageName;

                        if (!addedPackages.contains(packageName) && !"com.android.contacts".equals(packageName)) {
                            Intent appIntent = new Intent(openTextIntent);
                            appIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                            appIntent.setPackage(packageName);
                            initialIntents.add(appIntent);
                            addedPackages.add(packageName);
                            continue;
                        }

                        //The documents app gets a second, labelled entry for text files.
                        if ("com.android.documentsui".equals(packageName)) {
                            Intent appIntent = new Intent(openTextIntent);
                            appIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                            appIntent.setPackage(packageName);
                            CharSequence label = TextUtils.concat(info.loadLabel(packageManager),
                                    " " + getString(R.string.media_file_text));
                            initialIntents.add(new LabeledIntent(appIntent, packageName, label, info.icon));
                        }
                    }

                    Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    contentIntent.setType("application/*");

                    for (ResolveInfo info : packageManager.queryIntentActivities(contentIntent, 0)) {
                        String packageName = info.activityInfo.packageName;

                        if (!addedPackages.contains(packageName) && !"com.android.contacts".equals(packageName)) {
                            Intent appIntent = new Intent(contentIntent);
                            appIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                            appIntent.setPackage(packageName);
                            initialIntents.add(appIntent);
                            addedPackages.add(packageName);
                        }
                    }

                    Intent contentTextIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentTextIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    contentTextIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    contentTextIntent.setType("text/*");

                    for (ResolveInfo info : packageManager.queryIntentActivities(contentTextIntent, 0)) {
                        String packageName = info.activityInfo.packageName;

                        if (!addedPackages.contains(packageName) && !"com.android.contacts".equals(packageName)) {
                            Intent appIntent = new Intent(contentTextIntent);
                            appIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                            appIntent.setPackage(packageName);
                            initialIntents.add(appIntent);
                            addedPackages.add(packageName);
                        }
                    }

                    // The last gathered intent becomes the chooser's main intent and is taken out
                    // of the extra entries, so it is not shown twice.
                    pickIntent = initialIntents.remove(initialIntents.size() - 1);
                }

                titleRes = R.string.add_file;
                // Files use request code 25, for which both import paths accept any MIME type.
                requestCode = 25;
            } else {
                try {
                    PremiumDialogFragment confirmationDialogFragment = new PremiumDialogFragment();
                    confirmationDialogFragment.messageResId = R.string.dialog_premium_media_files;
                    confirmationDialogFragment.setCancelable(true);
                    confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
                } catch (IllegalStateException ise) {
                    //Unable to show the dialog.
                }

                pickIntent = null;
                titleRes = 0;
                requestCode = 11;
            }
        } else if (pendingMediaSource == 5) {
            if (!AppSettings.hasMediaFilesFeature) {
                try {
                    PremiumDialogFragment confirmationDialogFragment = new PremiumDialogFragment();
                    confirmationDialogFragment.messageResId = R.string.dialog_premium_media_files;
                    confirmationDialogFragment.setCancelable(true);
                    confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
                } catch (IllegalStateException ise) {
                    //Unable to show the dialog.
                }

                pickIntent = null;
                titleRes = 0;
            } else {
                titleRes = R.string.add_online_file;

                try {
                    OnlineMediaDialogFragment onlineDialog = new OnlineMediaDialogFragment();
                    // Same dialog as online pictures, switched to file mode; onFilterChanged then
                    // stores its URLs with type 5 instead of 3.
                    onlineDialog.isFileMode = true;
                    onlineDialog.mediaType = remaining;
                    onlineDialog.setCancelable(true);
                    onlineDialog.show(activity.getSupportFragmentManager(), "DialogOnlineFiles");
                } catch (IllegalStateException ise) {
                    //Unable to show the dialog.
                }

                pickIntent = null;
            }

            requestCode = 11;
        } else {
            pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            if (hasCamera) {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // On API 18 and later both the capture intent and the gallery pick allow
                    // several items.
                    captureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                List<ResolveInfo> captureApps = packageManager.queryIntentActivities(captureIntent, 0);

                Uri outputUri;
                // Same output target scheme as for videos, under Pictures with a JPEG MIME type;
                // this branch also treats an IllegalArgumentException from the insert as a refused
                // row.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, BitmapLoader.createMediaFileName(true));
                            values.put("relative_path",
                                    Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
                            outputUri = getContentResolver()
                                    .insert(MediaStore.Images.Media.getContentUri("external"), values);
                        } else {
                            outputUri = getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    } catch (IllegalArgumentException | UnsupportedOperationException e) {
                        outputUri = null;
                    }
                } else {
                    outputUri = null;
                }

                if (outputUri != null) {
                    pendingNotePicPath = outputUri.toString();
                } else {
                    // The fallback Bundle carries the file URI under "uri" and its path under
                    // "path".
                    Bundle bundle = BitmapLoader.createPictureFile(activity);
                    outputUri = (Uri) bundle.get("uri");
                    pendingNotePicPath = bundle.getString("path");
                }

                pendingNoteVideoPath = null;

                for (ResolveInfo info : captureApps) {
                    String packageName = info.activityInfo.packageName;
                    Intent appIntent = new Intent(captureIntent);
                    appIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    appIntent.setPackage(packageName);
                    appIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    initialIntents.add(appIntent);
                }
            }

            titleRes = R.string.add_picture;
            requestCode = 11;
        }

        if (pickIntent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }

            Intent chooser = Intent.createChooser(pickIntent, getString(titleRes));
            // The capture, recorder or document entries appear beside the apps that answer the
            // main intent.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Parcelable[0]));
            startActivityForResult(chooser, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 11 for pictures and videos from camera or gallery, 24 for audio, 25 for
        // files, 14 for a text style, 7 for the location picker and 3 for the album picker.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                int mediaType = -1;

                // The working lists now reference the section's own lists, or unstored empty ones,
                // which are put back into the arrays further down.
                mediaFilePaths = getSectionMedia(currentSection);
                if ((mediaFileTypes = getSectionMediaTypes(currentSection)) == null) {
                    mediaFileTypes = new ArrayList<>();
                }

                ViewGroup section = (ConstraintLayout) sectionsContainer.getChildAt(currentSection);
                View mediaButtons = section.findViewById(R.id.media_buttons);
                ConstraintLayout mosaicView = section.findViewById(R.id.section_reorder_and_layouts_container);

                // Items at or after this index are new, so only their thumbnails are drawn and
                // created.
                int oldSize = mediaFilePaths.size();

                // Gallery picks are copied only for the picture source with photo cloning on or
                // the video source with video cloning on.
                boolean clone = pendingMediaSource == 0 && AppSettings.clonePhotos
                        || pendingMediaSource == 1 && AppSettings.cloneVideos;

                boolean captured;

                // A result carrying clip data or a URI is a gallery pick; anything else is treated
                // as a camera capture written to the pending target.
                if (data != null && (data.getClipData() != null || data.getData() != null)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // A pick was made instead of a capture, so the capture target prepared by
                        // showMediaPicker is deleted in the background.
                        new DeleteTempFilesTask(activity).execute();
                    }

                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        // Stops when the section holds six items; with cloning the queued URIs
                        // count too. For example, with 4 stored items and 5 picked, 2 are queued
                        // and the loop breaks.
                        for (int i = 0; i < clipData.getItemCount() && mediaFilePaths.size() < 6; i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            if (uri != null) {
                                if (clone) {
                                    pendingUris.add(uri);
                                    if (pendingUris.size() + mediaFilePaths.size() == 6) {
                                        break;
                                    }
                                } else {
                                    handleMediaUri(uri, requestCode, data);
                                }
                            }
                        }

                        // The media buttons are hidden and a notice shown only when the total
                        // reaches exactly six.
                        if (pendingUris.size() + mediaFilePaths.size() == 6) {
                            mediaButtons.setVisibility(View.GONE);
                            Toast toast = Toast.makeText(this, getString(R.string.msg_max_photos), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    } else {
                        Uri uri = data.getData();
                        if (uri != null) {
                            if (clone) {
                                pendingUris.add(uri);
                            } else {
                                handleMediaUri(uri, requestCode, data);
                            }

                            if (pendingUris.size() + mediaFilePaths.size() == 6) {
                                mediaButtons.setVisibility(View.GONE);
                            }
                        }
                    }

                    captured = false;
                } else {
                    //Picture or video taken with the camera.
                    String capturedPath;
                    if (pendingNotePicPath != null && !pendingNotePicPath.isEmpty()) {
                        // A photo target that is a media URI is kept as type 10; a plain file that
                        // exists becomes type 0. A missing file means the capture did not happen.
                        if (DateAndTextUtils.isMediaUri(pendingNotePicPath)) {
                            capturedPath = pendingNotePicPath;
                            clone = AppSettings.clonePhotos;
                            mediaType = 10;
                        } else if (new File(pendingNotePicPath).exists()) {
                            capturedPath = pendingNotePicPath;
                            clone = AppSettings.clonePhotos;
                            mediaType = 0;
                        } else {
                            capturedPath = null;
                        }
                    } else {
                        capturedPath = null;
                    }

                    boolean isPicture;
                    // A video target overrides the photo result, using types 11 and 1 in the same
                    // way; if its file does not exist, capturedPath keeps any photo value.
                    if (pendingNoteVideoPath != null && !pendingNoteVideoPath.isEmpty()) {
                        if (DateAndTextUtils.isMediaUri(pendingNoteVideoPath)) {
                            capturedPath = pendingNoteVideoPath;
                            clone = AppSettings.cloneVideos;
                            mediaType = 11;
                        } else if (new File(pendingNoteVideoPath).exists()) {
                            capturedPath = pendingNoteVideoPath;
                            clone = AppSettings.cloneVideos;
                            mediaType = 1;
                        }
                        isPicture = false;
                    } else {
                        isPicture = true;
                    }

                    if (capturedPath != null && !capturedPath.isEmpty()) {
                        String savedPath = capturedPath;

                        // Cloning copies the capture into the media directory under a new name,
                        // with the picture or video naming decided by isPicture.
                        if (clone) {
                            InputStream stream = null;
                            try {
                                if (DateAndTextUtils.isContentUri(capturedPath)) {
                                    stream = getContentResolver().openInputStream(Uri.parse(capturedPath));
                                } else {
                                    stream = new FileInputStream(new File(capturedPath));
                                }

                                savedPath = FileStorage.saveToMediaDir(activity, stream, BitmapLoader.createMediaFileName(isPicture));

                                // The copy is a plain file, so URI types 10 and 11 turn into 0 and
                                // 1. If opening the source fails, savedPath and the type keep the
                                // original values.
                                if (mediaType >= 10) {
                                    mediaType -= 10;
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        mediaFilePaths.add(savedPath);
                        mediaFileTypes.add(mediaType);

                        //Notify the media scanner.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // The scan targets the captured source, not the copy in savedPath. Content
                        // URIs are parsed as they are, while file paths are wrapped with
                        // Uri.fromFile.
                        scanIntent.setData(DateAndTextUtils.isContentUri(capturedPath)
                                ? Uri.parse(capturedPath) : Uri.fromFile(new File(capturedPath)));
                        sendBroadcast(scanIntent);

                        // The targets are consumed here, so a later result does not add them
                        // again.
                        pendingNotePicPath = null;
                        pendingNoteVideoPath = null;
                        captured = true;
                    } else {
                        captured = false;
                    }
                }

                // Writes the working lists back, which also stores lists that getSectionMedia had
                // created empty.
                sectionPaths.put(currentSection, mediaFilePaths);
                sectionTypes.put(currentSection, mediaFileTypes);

                if (AppSettings.saveThumbs && mediaFilePaths.size() > 0 && mediaFileTypes.size() > 0) {
                    // Copies of the lists are passed so the background loop is not affected by
                    // later edits; only items from oldSize on get thumbnails.
                    new SaveMediaFilesTask(activity, new ArrayList<>(mediaFilePaths),
                            new ArrayList<>(mediaFileTypes), oldSize).execute();
                }

                // With cloning the queue is imported right away. Without it, the queue can only
                // hold URIs whose permission could not be taken in addMediaFromUri, so the user is
                // asked whether to copy them.
                if (!pendingUris.isEmpty()) {
                    if (clone) {
                        importPendingUris();
                    } else {
                        try {
                            CloneConfirmDialogFragment confirmationDialogFragment = new CloneConfirmDialogFragment();
                            confirmationDialogFragment.checkApiLevel();
                            confirmationDialogFragment.setCancelable(true);
                            confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogContentClone");
                        } catch (IllegalStateException ise) {
                            //Unable to show the dialog.
                        }
                    }
                }

                // Cloned picks are drawn later by ImportMediaTask.onPostExecute; captures and
                // referenced picks are drawn now from oldSize.
                if (!clone || captured) {
                    showMosaicAndThumbnails(currentSection, oldSize, mediaButtons, mosaicView);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A cancelled or failed capture on API 24 and later leaves an empty target, which
                // is deleted.
                new DeleteTempFilesTask(activity).execute();
            }
        } else if (data != null && (requestCode == 24 || requestCode == 25)) {
            mediaFilePaths = getSectionMedia(currentSection);
            mediaFileTypes = getSectionMediaTypes(currentSection);

            ViewGroup section = (ConstraintLayout) sectionsContainer.getChildAt(currentSection);
            View mediaButtons = section.findViewById(R.id.media_buttons);
            ConstraintLayout mosaicView = section.findViewById(R.id.section_reorder_and_layouts_container);

            // Cloning for audio and file picks depends on the audio and file settings instead.
            boolean clone = pendingMediaSource == 2 && AppSettings.cloneAudio
                    || pendingMediaSource == 4 && AppSettings.cloneFiles;

            int oldSize = mediaFilePaths.size();

            ClipData clipData = data.getClipData();
            if (clipData != null) {
                // Same six-item cap as for pictures, though queued URIs are not counted inside
                // this loop; the check below uses >= 6.
                for (int i = 0; i < clipData.getItemCount() && mediaFilePaths.size() < 6; i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) {
                        if (clone) {
                            pendingUris.add(uri);
                        } else {
                            handleMediaUri(uri, requestCode, data);
                        }
                    }
                }

                if (pendingUris.size() + mediaFilePaths.size() >= 6) {
                    mediaButtons.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(this, getString(R.string.msg_max_photos), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            } else {
                Uri uri = data.getData();
                if (uri != null) {
                    if (clone) {
                        pendingUris.add(uri);
                    } else {
                        handleMediaUri(uri, requestCode, data);
                    }

                    if (pendingUris.size() + mediaFilePaths.size() >= 6) {
                        mediaButtons.setVisibility(View.GONE);
                    }
                }
            }

            sectionPaths.remove(currentSection);
            sectionPaths.put(currentSection, mediaFilePaths);
            sectionTypes.remove(currentSection);
            sectionTypes.put(currentSection, mediaFileTypes);

            if (!pendingUris.isEmpty()) {
                if (clone) {
                    importPendingUris();
                } else {
                    try {
                        CloneConfirmDialogFragment confirmationDialogFragment = new CloneConfirmDialogFragment();
                        confirmationDialogFragment.checkApiLevel();
                        confirmationDialogFragment.setCancelable(true);
                        confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogContentClone");
                    } catch (IllegalStateException ise) {
                        //Unable to show the dialog.
                    }
                }
            }

            if (!clone) {
                showMosaicAndThumbnails(currentSection, oldSize, mediaButtons, mosaicView);
            }
        } else if (requestCode == 14 && data != null) {
            int sectionIndex = data.getIntExtra("section", 0);
            String style = data.getStringExtra("textStyle");

            if (style != null) {
                //Index -1 is the title.
                if (sectionIndex == -1) {
                    // Section -1 updates the title's style, which buildNote saves as the note's
                    // caption.
                    textStyle = style;
                    DateAndTextUtils.applyTextStyle(activity, style, titleEdit);
                } else if (!getSectionTextStyle(sectionIndex).equals(style)) {
                    sectionTextStyles.put(sectionIndex, style);
                    EditText sectionEdit = ((ConstraintLayout) sectionsContainer.getChildAt(sectionIndex))
                            .findViewById(R.id.section_text);
                    sectionEdit.setText(sectionTexts.get(sectionIndex));
                    DateAndTextUtils.applyTextStyle(activity, style, sectionEdit);
                }
            }
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            // The location picker leaves its result in AppSettings.cachedLocation.
            setLocation(AppSettings.cachedLocation);
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                // A result without an album id, or a cancelled picker, discards the whole note.
                albumId = data.getIntExtra("albumId", -1);
                albumTitle = data.getStringExtra("albumTitle");

                if (albumId > -1) {
                    updateAlbumDisplay();
                } else {
                    discardAndExit();
                }
            } else {
                discardAndExit();
            }
        }
    }

    /**
     * Receives the values of the current location and updates the location label.
     *
     * @param location New current location.
     */
    public void setLocation(DiaryEntry location) {
        // A null location is ignored, so the previous label and id stay.
        if (location != null) {
            // Caching the location lets onCreate prefer it when the editor is recreated.
            AppSettings.cachedLocation = location;

            locationId = location.code;
            locationName = location.getFullLabel();

            locationText.setText(locationName);
        }
    }

    /**
     * Creates the category buttons again and sets their click and long click listeners.
     *
     * @param showPlaceholders Passed to the category views when populating them.
     */
    public void loadCategories(boolean showPlaceholders) {

        categoryContainer.removeAllViews();

        // Full width in portrait; in landscape the row loses scrollOffset pixels.
        int resetWidth = screenWidth;

        if (!isPortrait) {
            resetWidth = screenWidth - scrollOffset;
        }


        //Add the radio buttons for all the available categories.
        categoryPicker.populateCategories(this, categoryContainer, resetWidth,
                true, showPlaceholders, false, false, null);

        for (ViewGroup button : categoryPicker.categoryViews) {
            // Button tags read "cat" followed by the category id, so "cat12" yields 12.
            // SaveCategoryTask rewrites the tag when a new category receives its database id.
            ColorItem colorItem =
                    CategoryCache.getCategory(Integer.parseInt(button.getTag().toString().substring(3)));

            if (button.isActivated()) {
                selectedCategoryView = button;
            }

            // Category 1 is the default, kept as the fallback view for when the selected category
            // is deleted.
            if (colorItem.id == 1) {
                defaultCategoryView = button;
            }

            final ColorItem finalColorItem = colorItem;
            final ViewGroup finalButton = button;

            // selectCategory toggles, so the first call deactivates the old button and the second
            // activates the new one and stores its id; rebuildTags then recolors every tag chip.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboardAndReset();

                    // Unselects the previously selected category.
                    selectCategory(selectedCategoryView, categoryPicker.getSelectedCategory());

                    // Selects the new one.
                    selectCategory(finalButton, finalColorItem);

                    selectedCategoryView = finalButton;
                    rebuildTags();
                }
            });

            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Remembered so onFilterChanged can hide this button if the dialog deletes its
                    // category.
                    longPressedCategoryView = (ViewGroup) view;

                    try {
                        EditCategoryDialog categoryDialog = new EditCategoryDialog();
                        categoryDialog.setCancelable(true);
                        categoryDialog.category = finalColorItem;
                        categoryDialog.show(getSupportFragmentManager(), "DialogEditCat");
                    } catch (IllegalStateException ise) {
                        //Unable to show the dialog.
                    }

                    return true;
                }
            });
        }

        // The plus button opens the same dialog without a category, for creating a new one.
        categoryPicker.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardAndReset();

                try {
                    EditCategoryDialog categoryDialog = new EditCategoryDialog();
                    categoryDialog.setCancelable(true);
                    categoryDialog.show(getSupportFragmentManager(), "DialogNewCat");
                } catch (IllegalStateException ise) {
                    //Unable to show the dialog.
                }
            }
        });
    }

    /**
     * Toggles the selection of a category button and updates its colors and elevation.
     *
     * @param iconButton Category button.
     * @param colorItem  Category of the button.
     */
    public final void selectCategory(ViewGroup iconButton, ColorItem colorItem) {

        // Toggles the button's activated state, so calling it on the selected button deselects it.
        // Only activation changes categoryPicker.selectedId; deactivation leaves it for the
        // following call to set.
        if (iconButton != null) {
            TextView label = iconButton.findViewById(R.id.button_text);
            if (label != null) {
                // A fresh drawable is set first and then mutated, so color changes do not spread
                // to other buttons sharing the same drawable state.
                iconButton.setBackground(ContextCompat.getDrawable(activity,
                        R.drawable.button_icon_full));

                GradientDrawable drawable =
                        (GradientDrawable) ((GradientDrawable) iconButton.getBackground().getCurrent()).mutate();

                // Icon buttons: an active button gets the dark color and the higher elevation, and
                // deactivating restores the normal color and the lower elevation.
                if (iconButton.isActivated()) {
                    iconButton.setActivated(false);
                    drawable.setColor(colorItem.getColor());
                    ViewCompat.setElevation(iconButton, AppSettings.spacing1);

                } else {
                    iconButton.setActivated(true);
                    drawable.setColor(colorItem.getDarkColorRes());
                    ViewCompat.setElevation(iconButton, AppSettings.spacing3);

                    categoryPicker.selectedId = colorItem.id;
                }

                if (AppSettings.nightMode) {
                    ImageView icon = iconButton.findViewById(R.id.button_icon);
                    if (iconButton.isActivated()) {
                        icon.setColorFilter(ContextCompat.getColor(activity, R.color.colorBlancoLight));
                    } else {
                        icon.setColorFilter(ContextCompat.getColor(activity, R.color.textDarkGray));
                    }
                }

                iconButton.setBackground(drawable);

                //Sets the color of the category's label band.
                GradientDrawable textDrawable =
                        (GradientDrawable) ((GradientDrawable) label.getBackground().getCurrent()).mutate();

                // The label band is white in night mode or the category color when active, and the
                // dark background color when inactive.
                if (iconButton.isActivated()) {
                    if (AppSettings.nightMode) {
                        textDrawable.setColor(ContextCompat.getColor(this, R.color.colorBlanco));
                    } else {
                        textDrawable.setColor(colorItem.getColorRes());
                    }
                } else {
                    textDrawable.setColor(ContextCompat.getColor(this, R.color.darkBg));
                }

                label.setBackground(textDrawable);
            } else {
                // Buttons without a button_text label have the label as their first child and show
                // their state only through its fill and stroke.
                label = (TextView) iconButton.getChildAt(0);

                GradientDrawable textDrawable =
                        (GradientDrawable) ((GradientDrawable) label.getBackground().getCurrent()).mutate();

                // For these text buttons the elevation order is reversed: active ones sit lower
                // (spacing1) and inactive ones higher (spacing3).
                if (iconButton.isActivated()) {
                    iconButton.setActivated(false);
                    textDrawable.setColor(ContextCompat.getColor(this, R.color.darkBg));
                    textDrawable.setStroke(AppSettings.spacing4, colorItem.getColor());

                    ViewCompat.setElevation(iconButton, AppSettings.spacing3);

                } else {
                    iconButton.setActivated(true);

                    if (AppSettings.nightMode) {
                        textDrawable.setColor(ContextCompat.getColor(this, R.color.colorBlanco));
                    } else {
                        textDrawable.setColor(colorItem.getColorRes());
                    }

                    textDrawable.setStroke(AppSettings.spacing4, colorItem.getDarkColorRes());

                    ViewCompat.setElevation(iconButton, AppSettings.spacing1);

                    categoryPicker.selectedId = colorItem.id;
                }

                label.setBackground(textDrawable);
            }
        }
    }

    /**
     * Adds the string to the pipe-separated tag string and adds its view to the tag container,
     * before the EditText, then updates the scroll position.
     *
     * @param tagString String to add to the list of tags.
     */
    public final void addTag(String tagString) {

        // Blank input adds nothing, but the input field is still cleared and the row scrolled
        // below.
        if (!tagString.trim().isEmpty()) {
            // Straight double quotes are replaced with the left curly quote character, here and in
            // buildNote for unfinished input.
            String text = tagString.replace("\"", "\u201C");

            tagsSerialized += text + "|";

            //Falls back to the default category when the selected one is missing.
            if (CategoryCache.getCategory(categoryPicker.selectedId) == null) {
                categoryPicker.selectedId = 1;
                if (CategoryCache.getCategory(1) == null) {
                    CategoryCache.loadCategories(DiaryDatabase.getInstance(activity));
                }
            }

            // The chip takes the selected category's color resource, or its plain color in night
            // mode.
            int colorRes = CategoryCache.getCategory(categoryPicker.selectedId).getColorRes();

            FrameLayout tagLayout = categoryPicker.createTagView(text, AppSettings.nightMode ?
                    CategoryCache.getCategory(categoryPicker.selectedId).getColor() :
                    colorRes);

            final TextView tagLabel = (TextView) tagLayout.getChildAt(0);
            tagLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSizeSp14);

            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click handler drops the label's first character before matching the tag
                    // in tagsSerialized.
                    String textString = tagLabel.getText().toString().substring(1);
                    // Removing "a" from "|a|b|" leaves "|b|". A tag that is a substring of another
                    // is not matched, because the pipes are part of the pattern.
                    tagsSerialized = tagsSerialized.replace("|" + textString + "|", "|");

                    tagContainer.removeView(view);
                    tagScroll.smoothScrollTo(tagContainer.getRight(), 0);
                }
            });

            // Inserted before the last child, which is the tag input field.
            tagContainer.addView(tagLayout,
                    tagContainer.getChildCount() - 1);
        }

        tagsEdit.setText("");
        tagScroll.smoothScrollTo(tagContainer.getRight(), 0);
    }

    /**
     * Collects the user input into a note, creating it and reading the sections when none is given.
     */
    public final DiaryRecord buildNote(DiaryRecord newNote) {
        // With no note given, a new one is built from the section views; a note passed in only
        // gets the fields below filled in.
        if (newNote == null) {
            newNote = new DiaryRecord();
            // sectionTexts is replaced by the compacted texts, while sectionPaths and the other
            // arrays keep view indices.
            sectionTexts = new SparseArray<>();
            SparseArray<List<String>> dbPaths = new SparseArray<>();
            SparseArray<List<Integer>> dbTypes = new SparseArray<>();
            SparseArray<List<String>> dbCaptions = new SparseArray<>();
            SparseArray<String> dbLabels = new SparseArray<>();
            SparseArray<String> dbStyles = new SparseArray<>();
            SparseArray<String> dbLocations = new SparseArray<>();

            int writeIndex = 0;
            for (int i = 0; i <= sectionCount; ++i) {
                EditText editText = ((ConstraintLayout) sectionsContainer.getChildAt(i)).findViewById(R.id.section_text);
                String text = editText != null ? editText.getText().toString() : "";
                String trimmed = text.trim();
                boolean hasText = !trimmed.isEmpty();
                boolean hasMedia = !getSectionMedia(i).isEmpty();

                //Empty sections are skipped, except the first one.
                if (i == 0 || hasText || hasMedia) {
                    sectionTexts.put(writeIndex, trimmed);
                    dbPaths.put(writeIndex, getSectionMedia(i));
                    dbTypes.put(writeIndex, getSectionMediaTypes(i));
                    dbCaptions.put(writeIndex, getSectionCaptions(i));
                    dbLabels.put(writeIndex, getMosaicType(i));
                    dbStyles.put(writeIndex, getSectionTextStyle(i));
                    writeIndex++;
                }
            }
            if (sectionTexts.size() == 0) {
                sectionTexts.put(0, "");
                dbPaths.put(0, new ArrayList<>());
                dbTypes.put(0, new ArrayList<>());
                dbCaptions.put(0, new ArrayList<>());
                dbLocations.put(writeIndex, "");
            }
            newNote.noteLines = sectionTexts;
            // pageCount never shrinks below the value the DiaryRecord started with.
            newNote.pageCount = Math.max(newNote.pageCount, newNote.noteLines.size());

            newNote.firstText = newNote.noteLines.get(0);
            if (newNote.firstText == null) newNote.firstText = "";

            newNote.pagePaths = dbPaths;
            newNote.pageCount = Math.max(newNote.pageCount, newNote.pagePaths.size());
            // The note's main media list is the first page's; mediaCount is only set from it when
            // that page has a list.
            newNote.mediaPaths = newNote.pagePaths.get(0);
            if (newNote.mediaPaths == null) {
                newNote.mediaPaths = new ArrayList<>();
            } else {
                newNote.mediaCount = newNote.mediaPaths.size();
            }

            // When the first page has no media, the first non-empty page supplies mediaPaths and
            // mediaCount. For example, page 0 without media and page 1 with two items give a count
            // of 2, so saveAndExit keeps the note.
            if (newNote.mediaCount == 0) {
                for (int i = 0; i < dbPaths.size(); ++i) {
                    newNote.mediaPaths = dbPaths.get(dbPaths.keyAt(i));
                    if (newNote.mediaPaths != null && !newNote.mediaPaths.isEmpty()) {
                        newNote.mediaCount = newNote.mediaPaths.size();
                        break;
                    }
                }
            }

            newNote.pageTypes = dbTypes;
            newNote.mediaTypes = newNote.pageTypes.get(0);
            if (newNote.mediaTypes == null) {
                newNote.mediaTypes = new ArrayList<>();
            }

            newNote.pageNames = dbCaptions;
            newNote.pageLabels = dbLabels;
            newNote.captions = dbStyles;
            newNote.firstCaption = newNote.captions.get(0);
            if (newNote.firstCaption == null) newNote.firstCaption = "";
        }

        // An update keeps the stored note's id and last-seen value.
        if (hasPendingNote) {
            newNote.entryId = pendingNote.entryId;
            newNote.lastSeen = pendingNote.lastSeen;
        }

        newNote.albumId = albumId;
        newNote.date = noteDate;

        String hoursText = "10";
        String minutesText = "30";

        if (AppSettings.useDateTime) {

            // Without date-time entry the time stays at the defaults 10 and 30.
            hoursText = hoursEdit.getText().toString();

            if (!hoursText.isEmpty()) {
                if (!AppSettings.time24h) {
                    // Converts a 12-hour entry to 24 hours: 7 PM gives 7 % 12 + 12 = 19, and 12 AM
                    // gives 0.
                    hoursText = String.valueOf(Integer.parseInt(hoursText) % 12 + (isPm ? 12 : 0));
                }

                // Pads to two digits, so "7" becomes "07" and the time part of dateTime is always
                // four characters.
                if (hoursText.length() == 1) {
                    hoursText = "0" + hoursText;
                }
            } else {
                // An empty hour field falls back to 10, and an empty minute field to 30.
                hoursText = "10";
            }

            minutesText = minsEdit.getText().toString();
            if (!minutesText.isEmpty()) {
                if (minutesText.length() == 1) {
                    minutesText = "0" + minutesText;
                }
            } else {
                minutesText = "30";
            }
        }

        // dateTime is the date key followed by two-digit hours and minutes. onCreate reads
        // characters 8 to 11 back as the time, so the key is expected to fill the first 8
        // characters.
        newNote.dateTime = noteDate + hoursText + minutesText;

        String title = titleEdit.getText().toString().trim();
        // A blank title leaves title and caption unset, so the title's style is only saved
        // together with a title.
        if (!title.isEmpty()) {
            newNote.title = title;
            newNote.caption = textStyle;
        }

        newNote.locationId = locationId;
        newNote.isStarred = starIcon.isActivated();

        newNote.category = categoryPicker.getSelectedCategory();

        String tags = tagsSerialized;
        String tagText = tagsEdit.getText().toString().trim();
        // Text still in the tag input, not yet confirmed as a chip, is saved as one more tag.
        if (!tagText.isEmpty()) {

            tagText = tagText.replace("\"", "\u201C");
            tags += tagText + "|";
        }

        // "|" alone means no tags, and tagsRaw then stays unset.
        if (tags.length() > 1)
            newNote.tagsRaw = tags;

        newNote.isPrivate = isLocked;

        return newNote;
    }

    @Override
    public void onCancel(androidx.fragment.app.DialogFragment dialog) {
        // Cancelling the copy question drops the queued URIs, so they are neither imported nor
        // referenced.
        if (CloneConfirmDialogFragment.class.equals(dialog.getClass())) {
            pendingUris.clear();
        }
    }

    /**
     * Sets the listeners of the media buttons of a section, which ask for the storage permission
     * or open the media picker of the clicked source.
     *
     * @param sectionIndex    Index of the current section.
     * @param mediaButtonView Section view with the media buttons.
     */
    public final void setupMediaButtons(final int sectionIndex, final ConstraintLayout mediaButtonView) {

        View.OnClickListener mediaCaptureClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While either warning flag is set, the click only shows the warning and remembers
                // the button; onFilterChanged clears the flag and replays the click.
                if (AppSettings.warningFirstImage || AppSettings.warningFirstImageAndroid11) {
                    pendingClickedView = view;

                    try {
                        new MediaWarningDialog().show(getSupportFragmentManager(), "DialogInfo");
                    } catch (IllegalStateException e) {
                        //Unable to show the dialog.
                    }
                } else {
                    // The button's string tag becomes the source number that showMediaPicker and
                    // onActivityResult branch on.
                    pendingMediaSource = Integer.parseInt((String) view.getTag());

                    // Media results go to the section whose button was clicked.
                    currentSection = sectionIndex;

                    if (!hasStoragePermission) {
                        // With a rationale to show, a dialog explains first, and confirming it
                        // requests the permission in onFilterChanged. Otherwise the request is
                        // made directly with code 22, and the result reopens the picker in
                        // onRequestPermissionsResult.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            try {
                                ConfirmDialogFragment confirmationDialogFragment = new ConfirmDialogFragment();
                                confirmationDialogFragment.configure(R.string.dialog_permits_title,
                                        R.string.dialog_permits_msg, R.string.continue_);
                                confirmationDialogFragment.setCancelable(true);
                                confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
                            } catch (IllegalStateException e) {
                                //Unable to show the dialog.
                            }
                        } else {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    22);
                        }
                    } else {
                        showMediaPicker();
                    }
                }
            }
        };

        View cameraButton = mediaButtonView.findViewById(R.id.media_camera);
        View videoButton = mediaButtonView.findViewById(R.id.media_video);
        View audioButton = mediaButtonView.findViewById(R.id.media_recorder);
        View fileButton = mediaButtonView.findViewById(R.id.media_file);
        View onlinePicsButton = mediaButtonView.findViewById(R.id.media_online_pic);
        View onlineFilesButton = mediaButtonView.findViewById(R.id.media_online_file);

        cameraButton.setOnClickListener(mediaCaptureClick);
        videoButton.setOnClickListener(mediaCaptureClick);
        audioButton.setOnClickListener(mediaCaptureClick);
        fileButton.setOnClickListener(mediaCaptureClick);
        onlinePicsButton.setOnClickListener(mediaCaptureClick);
        onlineFilesButton.setOnClickListener(mediaCaptureClick);


        // Unlocked features lose the locked background, so the buttons look enabled.
        if (AppSettings.hasPack1) {
            videoButton.setBackground(null);
            audioButton.setBackground(null);
        }

        if (AppSettings.hasOnlinePicturesFeature) {
            onlinePicsButton.setBackground(null);
        }

        if (AppSettings.hasMediaFilesFeature) {
            fileButton.setBackground(null);
            onlineFilesButton.setBackground(null);
        }

        // Labels are shown only on the first section, and only when the setting asks for them.
        if (sectionIndex > 0 || !AppSettings.showMediaButtonLabels) {
            mediaButtonView.findViewById(R.id.media_camera_label).setVisibility(View.GONE);
            mediaButtonView.findViewById(R.id.media_video_label).setVisibility(View.GONE);
            mediaButtonView.findViewById(R.id.media_audio_label).setVisibility(View.GONE);
            mediaButtonView.findViewById(R.id.media_file_label).setVisibility(View.GONE);
            mediaButtonView.findViewById(R.id.media_online_pic_label).setVisibility(View.GONE);
            mediaButtonView.findViewById(R.id.media_online_file_label).setVisibility(View.GONE);
        }
    }

    /**
     * Updates the mosaic icon and thumbnail views, sets a listener on the mosaic icon to show which
     * layouts to choose, sets a listener to show the media reorder dialog, and appends the thumbnails.
     *
     * @param sectionIndex Current selected section's index.
     * @param startIndex   Index to start checking from the section's media paths list.
     * @param mediaView    Button views which will be hidden if the user reached the maximum
     *                     number of media files for the current section.
     * @param mosaicView   Mosaic buttons holder view which will be updated with the mosaic icon
     *                     according to the layout selected and the number of selected media items.
     */
    public final void showMosaicAndThumbnails(final int sectionIndex, int startIndex, final View mediaView, final ConstraintLayout mosaicView) {

        // The working lists are pointed at this section so that the delete listeners and callers
        // see the same lists.
        mediaFilePaths = getSectionMedia(sectionIndex);
        mediaFileTypes = getSectionMediaTypes(sectionIndex);
        captionStrings = getSectionCaptions(sectionIndex);

        // Mosaic layout and reorder controls only make sense with at least two items.
        if (mediaFilePaths != null && mediaFilePaths.size() > 1) {

            mosaicView.setVisibility(View.VISIBLE);

            ImageView layoutView = mosaicView.findViewById(R.id.section_mosaic_layout_icon);

            final String tag = getMosaicType(sectionIndex);

            // The icon depends on both the item count and the section's layout key.
            layoutView.setImageResource(AppSettings.getIconResource(mediaFilePaths.size(), tag));

            if (AppSettings.hasMosaicFeature) {
                // Clears the premium-dialog listener a locked state may have set on an earlier
                // call.
                mosaicView.setOnClickListener(null);

                final View.OnClickListener showLayouts = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            LayoutPickerDialog layoutPickerDialogFragment = new LayoutPickerDialog();
                            int index = sectionIndex;
                            int size = getSectionMediaOf(ActivityEditNote.this, sectionIndex).size();
                            String mosaicType = getMosaicType(sectionIndex);
                            // The dialog's fields are reused as carriers: titleResId holds the
                            // section index, currentLayout the item count, and selectedLayout the
                            // layout letter's offset from AppSettings.letterBase. onFilterChanged
                            // converts them back.
                            layoutPickerDialogFragment.titleResId = index;
                            layoutPickerDialogFragment.currentLayout = size;
                            layoutPickerDialogFragment.selectedLayout =
                                    mosaicType.charAt(0) - AppSettings.letterBase;

                            layoutPickerDialogFragment.setCancelable(true);
                            layoutPickerDialogFragment.show(activity.getSupportFragmentManager(), "DialogReorder");
                        } catch (IllegalStateException ise) {
                            //Unable to show the dialog.
                        }
                    }
                };

                final View.OnClickListener reorderPics = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            ReorderMediaDialog reorderMediaDialog = new ReorderMediaDialog();

                            // The dialog gets the section's lists and copies of them; the copies
                            // are what onFilterChanged reads back after reordering.
                            List paths = getSectionMediaOf(ActivityEditNote.this, sectionIndex);
                            List<Integer> types = getSectionMediaTypes(sectionIndex);
                            List<String> captions = getSectionCaptions(sectionIndex);

                            reorderMediaDialog.pendingIndex = sectionIndex;
                            reorderMediaDialog.mediaUris = paths;
                            reorderMediaDialog.mediaPaths = new ArrayList<>(paths);
                            reorderMediaDialog.typeIds = types;
                            reorderMediaDialog.types = new ArrayList<>(types);
                            reorderMediaDialog.displayNames = new ArrayList<>(captions);
                            while (reorderMediaDialog.displayNames.size() < paths.size()) reorderMediaDialog.displayNames.add("");
                            reorderMediaDialog.showThumbs = hasStoragePermission;

                            reorderMediaDialog.setCancelable(true);
                            reorderMediaDialog.show(activity.getSupportFragmentManager(), "DialogReorder");
                        } catch (IllegalStateException ise) {
                            //Unable to show the dialog.
                        }
                    }
                };

                layoutView.setOnClickListener(showLayouts);

                mosaicView.findViewById(R.id.section_mosaic_layout_text).setOnClickListener(showLayouts);

                mosaicView.findViewById(R.id.section_reorder_icon).setOnClickListener(reorderPics);

                mosaicView.findViewById(R.id.section_reorder_text).setOnClickListener(reorderPics);

                View previewButton = mosaicView.findViewById(R.id.section_mosaic_preview_icon);

                // The preview button is hidden for the layout key AppSettings.firstLetterKey.
                if (AppSettings.firstLetterKey.equals(tag)) {
                    previewButton.setVisibility(View.GONE);
                } else {
                    previewButton.setVisibility(View.VISIBLE);
                }

                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            MosaicPreviewDialog previewDialog = new MosaicPreviewDialog();

                            List paths = getSectionMediaOf(ActivityEditNote.this, sectionIndex);
                            List<Integer> types = getSectionMediaTypes(sectionIndex);
                            String mosaicType = getMosaicType(sectionIndex);

                            // The preview reuses the dialog's labels and typeCodes fields for the
                            // paths and types, and its cancelable field for the storage permission
                            // state.
                            previewDialog.labels = paths;
                            previewDialog.typeCodes = types;
                            previewDialog.count = paths.size();
                            previewDialog.tag = mosaicType;
                            previewDialog.cancelable = hasStoragePermission;
                            previewDialog.setCancelable(false);

                            previewDialog.setCancelable(false);
                            previewDialog.show(activity.getSupportFragmentManager(), "DialogPreviewMosaic");
                        } catch (IllegalStateException ise) {
                            //Unable to show the dialog.
                        }
                    }
                });
            } else {
                mosaicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            PremiumDialogFragment confirmationDialogFragment = new PremiumDialogFragment();
                            confirmationDialogFragment.messageResId = R.string.dialog_premium_mosaics;
                            confirmationDialogFragment.setCancelable(true);
                            confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
                        } catch (IllegalStateException ise) {
                            //Unable to show the dialog.
                        }
                    }
                });
            }
        } else {
            mosaicView.setVisibility(View.GONE);
        }

        // Only items from startIndex on are appended, since earlier ones already have views.
        if (mediaFilePaths != null && mediaFilePaths.size() > startIndex) {
            LinearLayout mediaViewsContainer = ((ConstraintLayout) sectionsContainer.getChildAt(sectionIndex))
                    .findViewById(R.id.section_multiple_photo_container);

            // Also bounded by the types list and by six, so a shorter types list cannot cause an
            // out-of-range read.
            for (int i = startIndex; i < mediaFilePaths.size() && i < mediaFileTypes.size() && i < 6; ++i) {
                final String path = mediaFilePaths.get(i);

                final ConstraintLayout photoLayout = (ConstraintLayout)
                        View.inflate(this,
                                R.layout.multiple_photo_edit, null);

                int mediaType = mediaFileTypes.get(i);

                String caption = "";
                if (!captionStrings.isEmpty() && captionStrings.size() > i) {
                    caption = captionStrings.get(i);
                }

                // The thumbnail loads in the background; minDimension is a size taken from
                // MediaActivity.
                new MediaThumbnailLoader(activity, photoLayout, path, mediaType,
                        caption, minDimension, hasStoragePermission)
                        .execute();

                photoLayout.findViewById(R.id.note_pic_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyboardAndReset();

                        // The view is only hidden, not removed, so the positions of the other
                        // children stay unchanged.
                        photoLayout.setVisibility(View.GONE);

                        mediaFilePaths = getSectionMedia(sectionIndex);
                        mediaFileTypes = getSectionMediaTypes(sectionIndex);
                        captionStrings = getSectionCaptions(sectionIndex);

                        int indexToDelete = 0;
                        // The item is found by path because earlier deletions may have shifted
                        // indices; the first equal path is taken, or indexToDelete ends equal to
                        // the size when none matches.
                        while (indexToDelete < mediaFilePaths.size()) {
                            if (path.equals(mediaFilePaths.get(indexToDelete))) {
                                break;
                            }

                            ++indexToDelete;
                        }

                        // For a media-store or downloads URI with queued attachments, the
                        // permission is released only when exactly one queued attachment has this
                        // URI and no saved note uses it; the attachment is dropped from the queue
                        // either way.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                && !pendingAttachments.isEmpty()
                                && DateAndTextUtils.isMediaOrDownloadsUri(path)) {
                            MediaItem itemToRemove = null;
                            int matchCount = 0;

                            for (MediaItem uriObj : pendingAttachments) {
                                if (path.equals(uriObj.uriString)) {
                                    matchCount++;
                                    itemToRemove = uriObj;
                                }
                            }

                            if (itemToRemove != null) {
                                if (matchCount == 1
                                        && DiaryDatabase.getInstance(activity)
                                        .isUriUnused(itemToRemove.uriString)
                                ) {
                                    //Removes URI permission if it was not assigned to any saved note.
                                    getContentResolver().releasePersistableUriPermission(
                                            itemToRemove.getUri(),
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    );
                                }

                                pendingAttachments.remove(itemToRemove);
                            }
                        }


                        // Paths, types and captions are removed at the same index to keep them
                        // aligned, then stored back into the arrays.
                        if (indexToDelete < mediaFilePaths.size()) {
                            mediaFilePaths.remove(indexToDelete);
                            mediaFileTypes.remove(indexToDelete);

                            if (captionStrings.size() > indexToDelete) {
                                captionStrings.remove(indexToDelete);
                            }

                            sectionPaths.put(sectionIndex, mediaFilePaths);
                            sectionTypes.put(sectionIndex, mediaFileTypes);
                            sectionCaptions.put(sectionIndex, captionStrings);
                        }

                        // Below two items the mosaic controls disappear; otherwise the layout is
                        // reset to AppSettings.secondLetterKey, since the old layout was chosen
                        // for a different count.
                        if (mediaFilePaths.size() < 2) {
                            mosaicView.setVisibility(View.GONE);
                        } else {
                            ImageView mosaicIcon = mosaicView.findViewById(R.id.section_mosaic_layout_icon);

                            String tagString = AppSettings.secondLetterKey;

                            sectionMosaicLayouts.put(sectionIndex, tagString);

                            mosaicIcon.setImageResource(AppSettings.getIconResource(mediaFilePaths.size(), tagString));
                        }

                        // Buttons hidden at the six-item limit never got listeners from
                        // addSection, so they are set up before being shown again.
                        if (mediaView.getVisibility() == View.GONE) {
                            setupMediaButtons(sectionIndex, (ConstraintLayout) sectionsContainer.getChildAt(sectionIndex));
                        }

                        mediaView.setVisibility(View.VISIBLE);
                    }
                });

                mediaViewsContainer.addView(photoLayout);
                // startIndex ends as the last index drawn. If that is 5, the sixth item is in
                // place: for example, starting at 3 with 6 paths draws indices 3, 4 and 5, and 5 +
                // 1 == 6 hides the buttons.
                startIndex = i;
            }

            if (startIndex + 1 == 6) {
                mediaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static access for listeners and dialogs; getSectionTextStyle applies the feature check.
     */
    public static String getSectionTextStyleOf(ActivityEditNote instance, int sectionIndex) {
        return instance.getSectionTextStyle(sectionIndex);
    }

    /**
     * Raw-typed static access for dialogs, returning the same possibly unstored list as
     * getSectionMedia.
     */
    public static List getSectionMediaOf(ActivityEditNote instance, int sectionIndex) {
        return instance.getSectionMedia(sectionIndex);
    }

    /**
     * Adds the views of a section.
     *
     * @param sectionIndex Index of the new section.
     * @param copyLayout   Whether the text style of the previous section is copied.
     */
    public final void addSection(final int sectionIndex, boolean copyLayout) {

        final ConstraintLayout sectionLayout =
                (ConstraintLayout) View.inflate(this, R.layout.note_section_edit, null);

        // The tag holds the section index, and the view is appended, so its child position equals
        // that index.
        sectionLayout.setTag(sectionIndex);

        sectionsContainer.addView(sectionLayout);

        final EditText sectionEdit = sectionLayout.findViewById(R.id.section_text);
        // The first section gets the note text hint, two lines at least, and becomes
        // firstSectionEdit.
        if (sectionIndex == 0) {
            sectionEdit.setHint(R.string.note_text);
            sectionEdit.setMinLines(2);

            firstSectionEdit = sectionEdit;
        }

        if (AppSettings.limitEditTextHeight) {
            sectionEdit.setMaxHeight(maxSectionHeight);
        }

        // This is the class from this package, not the app.ui listener of the same name that the
        // cancel button uses.
        sectionEdit.setOnFocusChangeListener(new com.vellarel.travelness_travel_diary.EditNoteFocusListener(this, sectionEdit, sectionIndex));

        sectionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // In hideNontext mode any edit switches to the advanced editor, loaded with this
                // section. firstSectionEdit is repointed to this field, and checkEditorFocus later
                // writes the advanced text back into it.
                if (AppSettings.hideNontext) {
                    firstSectionEdit = sectionEdit;
                    currentSection = sectionIndex;
                    advancedEdit.setText(firstSectionEdit.getText());
                    showAdvancedEdit(ActivityEditNote.this);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change scrolls the note to the top of this section unless autoscroll is
                // disabled.
                if (!AppSettings.disableAutoscroll) {
                    noteScroll.scrollTo(0, sectionEdit.getTop());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!AppSettings.disableAutoscroll) {
                    noteScroll.smoothScrollTo(0, sectionEdit.getTop());
                }
            }
        });

        sectionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While the finger drags inside the field, the parent chain is asked not to
                // intercept, so the field scrolls its own text instead of the note. Returning
                // false lets normal touch handling continue.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        if (AppSettings.extractUiEnabled) {
            // With the extract UI setting on, the keyboard's action key becomes Done.
            sectionEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        View textStyleButton = sectionLayout.findViewById(R.id.section_text_style);
        if (!AppSettings.hasTextStylesFeature) {
            textStyleButton.setBackgroundColor(backgroundLocked);
        }
        textStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.hasTextStylesFeature) {
                    // The style screen returns through request code 14 with the section index and
                    // the new style.
                    Intent intent = new Intent(getBaseContext(), ActivityTextStyle.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("section", sectionIndex);
                    intent.putExtra("textStyle", getSectionTextStyleOf(ActivityEditNote.this, sectionIndex));
                    startActivityForResult(intent, 14);
                } else {
                    try {
                        PremiumDialogFragment confirmationDialogFragment = new PremiumDialogFragment();
                        confirmationDialogFragment.messageResId = R.string.dialog_premium_text_styles;
                        confirmationDialogFragment.setCancelable(true);
                        confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
                    } catch (IllegalStateException ise) {
                        //Unable to show the dialog.
                    }
                }
            }
        });

        if (copyLayout) {
            // A section added by the user takes the previous section's style, which is also
            // stored, so buildNote saves it.
            String textStyle = getSectionTextStyle(sectionIndex - 1);

            sectionTextStyles.put(sectionIndex, textStyle);

            DateAndTextUtils.applyTextStyle(activity, textStyle, sectionEdit);

            hideKeyboardAndReset();

            // The 50 ms delay lets the new section be laid out, so its position is known when
            // scrolling to it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideKeyboardAndReset();

                    scrollToView(ActivityEditNote.this, sectionLayout);
                }
            }, 50L);
        } else {
            DateAndTextUtils.applyTextStyle(activity, getSectionTextStyle(sectionIndex), sectionEdit);
        }

        List<String> paths = getSectionMedia(sectionIndex);

        View sectionButtonsView = sectionLayout.findViewById(R.id.media_buttons);

        // A full section of six items gets no button listeners and hidden buttons; the delete
        // listener sets them up later if needed.
        if (!paths.isEmpty() && paths.size() == 6) {
            sectionButtonsView.setVisibility(View.GONE);
        } else {
            setupMediaButtons(sectionIndex, sectionLayout);
        }

        // All thumbnails are drawn from index 0 because the section is new.
        showMosaicAndThumbnails(sectionIndex, 0, sectionButtonsView, (ConstraintLayout) sectionLayout
                .findViewById(R.id.section_reorder_and_layouts_container)
        );
    }

    public final void setStarredState(boolean starred) {
        starIcon.setActivated(starred);

        if (starred) {
            starIcon.setImageResource(R.drawable.ic_star);
        } else {
            starIcon.setImageResource(R.drawable.ic_star_off);
        }
    }

    public final String getSectionTextStyle(int index) {
        String textStyle = AppSettings.defaultNoteTextStyle;
        // Without the text styles feature every section uses the default style, whatever is
        // stored.
        if (AppSettings.hasTextStylesFeature && sectionTextStyles.indexOfKey(index) > -1) {
            textStyle = sectionTextStyles.get(index);
        }
        return textStyle;
    }

    public final String getMosaicType(int index) {
        String tag = AppSettings.secondLetterKey;
        // Without the mosaic feature every section uses AppSettings.secondLetterKey, whatever is
        // stored.
        if (AppSettings.hasMosaicFeature && sectionMosaicLayouts.indexOfKey(index) > -1) {
            tag = sectionMosaicLayouts.get(index);
        }
        return tag;
    }

    /**
     * Handles the result of the dialogs shown by the editor.
     *
     * @param dialogFragment Dialog that returned the result.
     */
    @Override
    public void onFilterChanged(androidx.fragment.app.DialogFragment dialogFragment) {

        // Dispatches on the dialog's exact class; subclasses would match none of the branches.
        if (CalendarDialogFragment.class.equals(dialogFragment.getClass())) {
            noteDate = DateAndTextUtils.toDateKey(((CalendarDialogFragment) dialogFragment).timestamp);
            dateDisplay.setText(DateAndTextUtils.keyToShortDate(noteDate));
        } else if (DateInputDialog.class.equals(dialogFragment.getClass())) {
            noteDate = DateAndTextUtils.toDateKey(((DateInputDialog) dialogFragment).timestamp);
            dateDisplay.setText(DateAndTextUtils.keyToShortDate(noteDate));
        } else if (EditCategoryDialog.class.equals(dialogFragment.getClass())) {
            ColorItem colorItem = ((EditCategoryDialog) dialogFragment).category;

            categoryEdited = true;

            // An id of -1 marks a new category. It is cached under -1 and selected, and
            // SaveCategoryTask later retags its button and sets the real id.
            if (colorItem.id == -1) {

                CategoryCache.categories.add(colorItem);
                CategoryCache.categoriesById.put(colorItem.id, colorItem);

                categoryPicker.selectedId = colorItem.id;
                loadCategories(true);

            } else if (colorItem.name == null) {
                //Deleted the category.
                longPressedCategoryView.setVisibility(View.GONE);

                CategoryCache.categories.remove(CategoryCache.categoriesById.get(colorItem.id));
                CategoryCache.categoriesById.remove(colorItem.id);

                hideKeyboardAndReset();

                // If the deleted category was selected, selection falls back to the default
                // category and the tags are recolored.
                if (longPressedCategoryView.getTag().equals(selectedCategoryView.getTag())) {
                    selectedCategoryView.setVisibility(View.GONE);
                    selectCategory(defaultCategoryView, CategoryCache.getCategory(1));
                    selectedCategoryView = defaultCategoryView;
                    rebuildTags();
                }
            } else {
                // For an edited category the buttons are rebuilt, keeping the "more" container
                // open if it was visible.
                boolean showPlaceholders = categoryPicker.moreContainer != null
                        && categoryPicker.moreContainer.getVisibility() == View.VISIBLE;
                loadCategories(showPlaceholders);
            }
            // All three cases are stored in the background.
            new SaveCategoryTask(activity).execute(colorItem);
        } else if (ConfirmDialogFragment.class.equals(dialogFragment.getClass())) {
            ConfirmDialogFragment confirmationDialogFragment = (ConfirmDialogFragment) dialogFragment;
            if (confirmationDialogFragment.titleRes == R.string.dialog_permits_title) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        22);
            } else if (confirmationDialogFragment.titleRes == R.string.disclaimer_title) {
                // The disclaimer is confirmed: its setting is turned off and the pending media
                // click is replayed.
                AppSettings.saveBooleanSetting(activity, 26, false);

                if (pendingClickedView != null) {
                    //Repeats the click on the media button.
                    pendingClickedView.performClick();
                }
            } else if (confirmationDialogFragment.deleteHelper != null) {
                ColorItem colorItem = confirmationDialogFragment.deleteHelper.category;
                // Deletion confirmed from the nested helper dialog, which is dismissed, and the
                // category removed from the cache.
                confirmationDialogFragment.deleteHelper.dismiss();

                CategoryCache.categories.remove(CategoryCache.categoriesById.get(colorItem.id));
                CategoryCache.categoriesById.remove(colorItem.id);

                // A null name is the same deletion marker that EditCategoryDialog returns above.
                colorItem.name = null;

                if (editBack != null) {

                    // Without a selected category view the buttons are left as they are; the
                    // category is still removed from the cache and saved.
                    if (selectedCategoryView != null) {
                        longPressedCategoryView.setVisibility(View.GONE);
                        if (longPressedCategoryView.getTag().equals(selectedCategoryView.getTag())) {
                            hideKeyboardAndReset();

                            selectedCategoryView.setVisibility(View.GONE);
                            selectCategory(defaultCategoryView, CategoryCache.getCategory(1));
                            selectedCategoryView = defaultCategoryView;
                            rebuildTags();
                        }
                    }
                }

                new SaveCategoryTask(activity).execute(colorItem);
            }
        } else if (AlbumSelectDialog.class.equals(dialogFragment.getClass())) {

            albumId = ((AlbumSelectDialog) dialogFragment).selectedAlbumId;
            albumTitle = ((AlbumSelectDialog) dialogFragment).selectedTitle;
            updateAlbumDisplay();
            // The id used by LoadLocationTask's default-location query; when it is shown, the
            // location is looked up again for the newly chosen album.
            if (locationId.equals("000000000")) {
                new LoadLocationTask(activity, "", albumId).execute();
            }
        } else if (PremiumDialogFragment.class.equals(dialogFragment.getClass())) {
            Intent intent = new Intent(getBaseContext(), ActivityPremium.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("FROM_DIALOG", true);
            startActivity(intent);
        } else if (PasswordDialogFragment.class.equals(dialogFragment.getClass())) {
            //Nothing to do for the password dialog.
        } else if (OnlineMediaDialogFragment.class.equals(dialogFragment.getClass())) {
            OnlineMediaDialogFragment onlineDialog = (OnlineMediaDialogFragment) dialogFragment;

            // Online items go into the section that was current when the dialog opened.
            mediaFilePaths = getSectionMedia(currentSection);
            mediaFileTypes = getSectionMediaTypes(currentSection);

            ViewGroup section = (ConstraintLayout) sectionsContainer.getChildAt(currentSection);

            View sidePanelView = section.findViewById(R.id.media_buttons);

            if (sidePanelView != null) {
                int oldSize = mediaFilePaths.size();

                // Online pictures are stored with type 3 and online files with type 5, keeping the
                // URL as the path.
                int type = 3;
                if (onlineDialog.isFileMode) type = 5;

                for (String url : onlineDialog.urls) {
                    mediaFilePaths.add(url);
                    mediaFileTypes.add(type);
                }

                sectionPaths.remove(currentSection);
                sectionPaths.put(currentSection, mediaFilePaths);
                sectionTypes.remove(currentSection);
                sectionTypes.put(currentSection, mediaFileTypes);

                ConstraintLayout reorderConstraintLayout = section.findViewById(R.id.section_reorder_and_layouts_container);

                // Only the new URLs get thumbnails, starting at oldSize.
                showMosaicAndThumbnails(currentSection, oldSize, sidePanelView, reorderConstraintLayout);
            }
        } else if (ReorderMediaDialog.class.equals(dialogFragment.getClass())) {

            ReorderMediaDialog reorderDialogFragment = (ReorderMediaDialog) dialogFragment;

            // The section's lists are changed in place to the order returned by the dialog,
            // captions included.
            List<String> paths = getSectionMedia(reorderDialogFragment.pendingIndex);
            paths.clear();
            paths.addAll(reorderDialogFragment.mediaPaths);

            List<Integer> types = getSectionMediaTypes(reorderDialogFragment.pendingIndex);
            types.clear();
            types.addAll(reorderDialogFragment.types);

            List<String> names = getSectionCaptions(reorderDialogFragment.pendingIndex);
            names.clear();
            names.addAll(reorderDialogFragment.displayNames);

            ViewGroup section = (ConstraintLayout) sectionsContainer.getChildAt(reorderDialogFragment.pendingIndex);

            LinearLayout photoContainer = section.findViewById(R.id.section_multiple_photo_container);

            // The order changed, so every thumbnail is removed and redrawn from index 0.
            photoContainer.removeAllViews();

            View sidePanelView = section.findViewById(R.id.media_buttons);

            ConstraintLayout reorderConstraintLayout = section.findViewById(R.id.section_reorder_and_layouts_container);

            showMosaicAndThumbnails(reorderDialogFragment.pendingIndex, 0, sidePanelView, reorderConstraintLayout);

        } else if (LayoutPickerDialog.class.equals(dialogFragment.getClass())) {
            LayoutPickerDialog layoutPickerDialogFragment = (LayoutPickerDialog) dialogFragment;

            // titleResId carries the section index and selectedLayout the offset from
            // AppSettings.letterBase, the reverse of the conversion in showMosaicAndThumbnails.
            String tagString = getMosaicType(layoutPickerDialogFragment.titleResId);
            String selectedLayout =
                    String.valueOf((char) (AppSettings.letterBase + layoutPickerDialogFragment.selectedLayout));

            // Only a different layout is stored and its icon and preview button updated.
            if (!tagString.equals(selectedLayout)) {
                sectionMosaicLayouts.put(layoutPickerDialogFragment.titleResId, selectedLayout);

                ViewGroup mosaicLayout = (ConstraintLayout) ((ConstraintLayout) sectionsContainer
                        .getChildAt(layoutPickerDialogFragment.titleResId))
                        .findViewById(R.id.section_reorder_and_layouts_container);

                ImageView mosaicIcon = mosaicLayout.findViewById(R.id.section_mosaic_layout_icon);

                mosaicIcon.setImageResource(AppSettings.getIconResource(
                        getSectionMedia(layoutPickerDialogFragment.titleResId).size(), selectedLayout));

                View previewButton = mosaicLayout.findViewById(R.id.section_mosaic_preview_icon);

                if (AppSettings.firstLetterKey.equals(selectedLayout)) {
                    previewButton.setVisibility(View.GONE);
                } else {
                    previewButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (CloneConfirmDialogFragment.class.equals(dialogFragment.getClass())) {
            // Confirming the copy question imports the queue into the current section.
            importPendingUris();
        } else if (MediaWarningDialog.class.equals(dialogFragment.getClass())) {

            // Turns off whichever warning flag was set, the first-image warning taking precedence,
            // and then replays the pending media click.
            if (AppSettings.warningFirstImage) {
                AppSettings.saveBooleanSetting(activity, 26, false);
            } else if (AppSettings.warningFirstImageAndroid11) {
                AppSettings.saveBooleanSetting(activity, 29, false);
            }

            if (pendingClickedView != null) {
                //Repeats the click on the media button.
                pendingClickedView.performClick();
            }
        }
    }

    /**
     * Adds a media file URI to the current section, using the type given by the content resolver
     * for media URIs, or reading the media store otherwise.
     *
     * @param uri         Media file URI.
     * @param requestCode Distinguishes between the several options the user had when adding files.
     */
    public final void handleMediaUri(Uri uri, int requestCode, Intent intent) {
        // Appends to mediaFilePaths and mediaFileTypes, so callers point those at the target
        // section first.
        String uriString = uri.toString();

        // Before API 19, or for URIs that are not media-store URIs, the file path route of
        // addMediaFromUri is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || !DateAndTextUtils.isMediaUri(uriString)
        ) {
            addMediaFromUri(uri, requestCode, intent);
        } else {
            //Extracts an encoded media URI from the URI.
            if (uriString.contains("content%3A%2F%2Fmedia")) {
                uriString = uriString.substring(uriString.indexOf("content%3A%2F%2Fmedia"));

                try {
                    uriString = URLDecoder.decode(uriString, "UTF-8");
                    int dataIndex = uriString.indexOf("external");
                    int startIndex = Math.max(uriString.indexOf("media", dataIndex),
                            uriString.indexOf("file", dataIndex));

                    if (startIndex > 0) {

                        dataIndex = uriString.indexOf("/", uriString.indexOf("/", startIndex) + 1);
                        if (dataIndex > 0) uriString = uriString.substring(0, dataIndex);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The type comes from the original URI, not from the extracted string that is stored.
            String type = getContentResolver().getType(uri);

            if (type != null) {
                // Kept URIs use types 10 to 14: 10 for an image, 11 for a video (only with the
                // unlocked media pack), 12 for audio and 14 for a file. Each is followed by a date
                // read that only runs for new notes dated today.
                if (type.startsWith("image")) {
                    mediaFileTypes.add(10);
                    mediaFilePaths.add(uriString);

                    readMediaMetadata(uri, requestCode);
                } else if (type.startsWith("video")) {
                    if (AppSettings.hasPack1) {
                        mediaFileTypes.add(11);
                        mediaFilePaths.add(uriString);

                        readMediaMetadata(uri, requestCode);
                    } else {
                        try {
                            PremiumDialogFragment confirmationDialogFragment = new PremiumDialogFragment();
                            confirmationDialogFragment.messageResId = R.string.dialog_premium_media;
                            confirmationDialogFragment.setCancelable(true);
                            confirmationDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");
                        } catch (IllegalStateException ise) {
                            //Unable to show the dialog.
                        }
                    }
                } else if (requestCode == 24 && type.startsWith("audio")) {
                    mediaFileTypes.add(12);
                    mediaFilePaths.add(uriString);
                    readMediaMetadata(uri, requestCode);

                } else if (requestCode == 25) {
                    mediaFileTypes.add(14);
                    mediaFilePaths.add(uriString);
                    readMediaMetadata(uri, requestCode);
                } else {
                    // Any other type is rejected with a message that names it.
                    Toast toast = Toast.makeText(this,
                            getString(R.string.error_media_audio, type),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            } else {
                // Without a type from the resolver, the path-query route is tried.
                addMediaFromUri(uri, requestCode, intent);
            }
        }
    }

    /**
     * Shows the advanced editor and hides the other note views.
     *
     * @param activity The editor activity.
     */
    public static void showAdvancedEdit(ActivityEditNote activity) {

        // The flag lets hideKeyboardAndReset and onSaveInstanceState know that the advanced editor
        // holds the current text.
        activity.isAdvancedEditing = true;

        activity.advancedEditContainer.setVisibility(View.VISIBLE);
        activity.nontextContainer.setVisibility(View.GONE);
        activity.titleContainer.setVisibility(View.GONE);

        // The footer is hidden only in portrait; showNormalEditor shows it again in both
        // orientations.
        if (activity.isPortrait) {
            activity.okFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls the note to the given view.
     */
    public static void scrollToView(ActivityEditNote note, View view) {
        // A null view does nothing.
        if (view != null) {
            Point point = new Point();
            note.addTopOffsets(view.getParent(), view, point);
            note.noteScroll.smoothScrollTo(0, point.y);
        }
    }

    /**
     * Adds the top offsets of the view and its parents up to the note scroll view.
     */
    public final void addTopOffsets(ViewParent parent, View view, Point point) {
        // Sums getTop of the view and of each ancestor up to the note's scroll view. Each ancestor
        // is cast to ViewGroup, so the view must sit inside noteScroll. For example, a field at 40
        // inside a section at 300 inside a container at 0 gives y = 340.
        ViewGroup group = (ViewGroup) parent;
        point.y = view.getTop() + point.y;

        if (!group.equals(noteScroll)) {
            addTopOffsets(group.getParent(), group, point);
        }
    }

    /**
     * Imports the pending URIs into the current section, copying the files.
     */
    public final void importPendingUris() {
        if (pendingUris.size() > 0) {
            // The task gets a copy, since the queue is cleared right after and is filled again on
            // the main thread. The section index is fixed at this moment.
            ArrayList<Uri> uris = new ArrayList<>(pendingUris);
            new ImportMediaTask(this, uris, currentSection).execute();
            pendingUris.clear();
        }
    }

    /**
     * Updates the name and icon of the selected album.
     */
    public void updateAlbumDisplay() {
        if (albumId > -1) {
            // A missing title is read from the cached album titles.
            if (albumTitle == null || albumTitle.isEmpty()) {
                albumTitle = AppSettings.titleStringCache.get(albumId);
            }
            albumName.setText(getString(R.string.album_name, albumTitle));

            // The album thumbnail is loaded only when both caches know the album; otherwise a
            // placeholder image is shown.
            if (AppSettings.noteStringCache.indexOfKey(albumId) > -1
                    && AppSettings.intCache.indexOfKey(albumId) > -1
            ) {
                ThumbnailLoader.loadThumbnail(activity, albumId, AppSettings.spacing10 * 3, albumIcon);
            } else {
                albumIcon.setImageResource(R.drawable.ic_noimg_sqr);
            }
        } else {
            albumName.setText(R.string.title_select_album);
        }
    }

    /**
     * Shows an error message when the media data could not be read.
     */
    public final void showEmptyDataError() {
        Toast toast = Toast.makeText(this,
                R.string.error_empty_data,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Adds a media file using its path and type from the media store, or otherwise keeps its URI,
     * taking a persistable permission for it.
     *
     * @param uri         Source URI.
     * @param requestCode Distinguishes between several options the user had when adding files.
     */
    public final void addMediaFromUri(Uri uri, int requestCode, Intent intent) {

        // Starts true, so a failed query, missing columns or empty values all lead to the URI
        // fallback below.
        boolean readError = true;

        String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE};

        // Date columns are queried only for a new note still dated today, the only case where
        // media dates may change the note date; request 11 also asks for DATE_TAKEN.
        if (!hasPendingNote && noteDate == todayDate) {
            projection = new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_MODIFIED};

            if (requestCode == 11) {
                projection = new String[]{MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.DATE_TAKEN};
            }
        }

        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(
                    uri, projection,
                    null, null, null);
        } catch (IllegalArgumentException | SecurityException e) {
            //The URI could not be queried.
        }

        if (cursor != null) {

            // moveToFirst's result is not checked; reading from an empty cursor throws
            // CursorIndexOutOfBoundsException, caught below as a read error.
            cursor.moveToFirst();

            int pathCol = cursor.getColumnIndex(projection[0]);
            int typeCol = cursor.getColumnIndex(projection[1]);

            if (pathCol > -1 && typeCol > -1 && cursor.getColumnCount() > Math.max(pathCol, typeCol)) {
                try {
                    //Add the path and the file type to the lists so they can display on the section.
                    String path = cursor.getString(pathCol);
                    String type = cursor.getString(typeCol);
                    // A row without a MIME type falls back to the picker intent's type.
                    if (type == null) type = intent.getType();

                    if (path == null || path.isEmpty()
                            || type == null || type.isEmpty()
                    ) {
                        readError = true;
                    } else {

                        boolean saved = false;

                        // Items with a file path get types 0 (image), 1 (video, only with the
                        // media pack), 2 (audio, from request 24) and 4 (any file, from request
                        // 25).
                        if (requestCode == 11 && type.startsWith("image")) {
                            mediaFileTypes.add(0);
                            saved = true;
                        } else if (requestCode == 11 && type.startsWith("video")
                                && AppSettings.hasPack1) {
                            mediaFileTypes.add(1);
                            saved = true;
                        } else if (requestCode == 24 && type.startsWith("audio")) {
                            mediaFileTypes.add(2);
                            saved = true;
                        } else if (requestCode == 25) {
                            mediaFileTypes.add(4);
                            saved = true;
                        }

                        if (saved) {

                            mediaFilePaths.add(path);

                            if (!hasPendingNote && noteDate == todayDate) {
                                // The same cursor supplies the dates; applyMediaMetadata also
                                // closes it.
                                applyMediaMetadata(cursor, projection);
                            }
                        } else {
                            // A type the request does not accept is rejected with a message, but
                            // the row was read, so no URI fallback follows.
                            if (requestCode == 24) {
                                Toast toast = Toast.makeText(this,
                                        getString(R.string.error_media_audio, type),
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            } else {
                                showEmptyDataError();
                            }
                        }

                        readError = false;
                    }
                } catch (CursorIndexOutOfBoundsException cioobe) {
                    readError = true;
                }
            } else {
                readError = true;
            }

            cursor.close();
        }

        if (readError) {
            // The fallback keeps the content URI itself with a URI type code, and only on API 19
            // and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String type = getContentResolver().getType(uri);
                int mediaTypeId = -1;

                if (requestCode == 11 && type != null) {
                    if (type.startsWith("image"))
                        mediaTypeId = 10;
                    else if (AppSettings.hasPack1 && type.startsWith("video"))
                        mediaTypeId = 11;
                } else if (requestCode == 24 && type != null
                        && type.startsWith("audio")) {
                    mediaTypeId = 12;
                } else if (requestCode == 25) {
                    mediaTypeId = 14;
                }

                if (mediaTypeId > -1) {
                    try {
                        // Downloads provider URIs are stored without taking a persistable
                        // permission and without being queued as attachments.
                        if (!uri.toString().startsWith("content://com.android.providers.downloads")) {
                            // Only the read and write grants the picker actually gave are
                            // requested for persistence.
                            int takeFlags = intent.getFlags() & (
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            );

                            final String uriString = uri.toString();

                            boolean alreadyQueued = false;

                            // The permission is taken only for a URI that no saved note uses and
                            // that is not queued yet; a URI already in use keeps its earlier
                            // permission.
                            if (DiaryDatabase.getInstance(activity).isUriUnused(uriString)) {
                                for (MediaItem uriItem : pendingAttachments) {
                                    if (uriItem.uriString.equals(uriString)) {
                                        alreadyQueued = true;
                                        break;
                                    }
                                }

                                if (!alreadyQueued) {
                                    //Grant URI permission.
                                    ContentResolver resolver = getContentResolver();
                                    if (resolver != null) {
                                        resolver.takePersistableUriPermission(uri, takeFlags);
                                    }
                                }
                            }

                            // The attachment's timestamp field holds the note's entryId, or -1 for
                            // a new note; SaveNoteTask replaces it with the saved note id.
                            long timestamp = pendingNote != null ? pendingNote.entryId : -1L;
                            MediaItem item = new MediaItem(uri.toString(),
                                    0, timestamp, mediaTypeId);
                            // Added even when the URI was already queued, so one URI can appear
                            // twice; the delete listener counts the matches before releasing.
                            pendingAttachments.add(item);
                        }

                        // The URI string is stored as the path together with the URI type code.
                        mediaFilePaths.add(uri.toString());
                        mediaFileTypes.add(mediaTypeId);

                        // The first cursor is closed by now, so the dates are read with a new query.
                        if (cursor != null) {
                            readMediaMetadata(uri, requestCode);
                        }
                    } catch (SecurityException se) {
                        //The permission could not be taken; the URI is kept to be cloned.
                        pendingUris.add(uri);
                    }
                } else {
                    showEmptyDataError();
                }
            } else {
                showEmptyDataError();
            }
        }
    }

    /**
     * Reads the dates of a media file to set the note date, when the note is new and dated today.
     *
     * @param uri         Media source URI.
     * @param requestCode Distinguishes between several options the user had when adding files.
     */
    public final void readMediaMetadata(Uri uri, int requestCode) {

        // Same gating as in addMediaFromUri: only a new note that is still dated today takes its
        // date from media.
        if (!hasPendingNote && noteDate == todayDate) {
            String[] projection = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_MODIFIED};

            if (requestCode == 11) {
                projection = new String[]{MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.DATE_TAKEN};
            }
            Cursor cursor = null;

            try {
                cursor = getContentResolver().query(
                        uri, projection,
                        null, null, null);
            } catch (IllegalArgumentException iae) {
                //The URI could not be queried.
            }

            if (cursor != null) {
                cursor.moveToFirst();

                // applyMediaMetadata closes this cursor.
                applyMediaMetadata(cursor, projection);
            }
        }
    }

    /**
     * Sets the note date and time from the dates of the media file, and closes the cursor.
     */
    public final void applyMediaMetadata(Cursor cursor, String[] projection) {
        if (cursor != null) {
            int colCount = cursor.getColumnCount();
            // Columns 2 and 3 of the projection are DATE_ADDED and DATE_MODIFIED; column 4,
            // DATE_TAKEN, exists only for request 11.
            int addIndex = cursor.getColumnIndex(projection[2]);
            int modIndex = cursor.getColumnIndex(projection[3]);
            int picIndex = -1;

            if (projection.length > 4) {
                picIndex = cursor.getColumnIndex(projection[4]);
            }

            if (addIndex > -1 && colCount > addIndex && modIndex > -1 && colCount > modIndex) {
                long times = cursor.getLong(addIndex);
                long time2 = cursor.getLong(modIndex);

                if (times > 0 && time2 > 0) {
                    // The added and modified dates are in seconds, while DATE_TAKEN is in
                    // milliseconds, so the earlier of the first two is scaled before the
                    // comparison. For example, added 1000 s and modified 900 s give 900000 ms, and
                    // a DATE_TAKEN of 850000 ms wins.
                    long time = Math.min(times, time2) * 1000L;
                    if (picIndex > -1 && colCount > picIndex && cursor.getLong(picIndex) > 0) {
                        time = Math.min(time, cursor.getLong(picIndex));
                    }

                    noteDate = DateAndTextUtils.toDateKey(time);
                    dateDisplay.setText(DateAndTextUtils.keyToShortDate(noteDate));
                    if (AppSettings.useDateTime) {
                        // The formatted time loses its first two characters and is split on
                        // colons; the first part becomes the hours and the second the minutes.
                        String[] timeParts = DateAndTextUtils.timeFormat.format(time)
                                .substring(2).split(":");
                        String hoursString = timeParts[0];
                        int userTime;
                        if (!AppSettings.time24h) {
                            userTime = Integer.parseInt(hoursString);
                            // Hours from 12 on become PM: 18 shows as 6 PM, and 0 shows as 12 AM.
                            isPm = userTime >= 12;

                            if (isPm) {
                                if (userTime > 12) userTime = userTime - 12;
                                timeAm.setText(R.string.time_pm);
                            } else if (userTime == 0) {
                                userTime = 12;
                            }

                            hoursString = String.valueOf(userTime);
                        }

                        hoursEdit.setText(hoursString);
                        minsEdit.setText(timeParts[1]);
                    }
                    // The yesterday and custom buttons are cleared first; today's button is only
                    // dimmed when the new date is not today.
                    dateYesterdayButton.setActivated(false);
                    dateCustomButton.setActivated(false);
                    if (noteDate != todayDate) {
                        dateTodayButton.setActivated(false);
                        ViewCompat.setElevation(dateTodayButton, 0.0F);
                        if (noteDate == yesterdayDate) {
                            dateYesterdayButton.setActivated(true);
                            ViewCompat.setElevation(dateYesterdayButton, AppSettings.spacing1);
                        } else {
                            dateCustomButton.setActivated(true);
                            ViewCompat.setElevation(dateCustomButton, AppSettings.spacing1);
                        }
                    }

                } else if (times == 0 && time2 == 0 && picIndex > -1 && colCount > picIndex
                        && cursor.getLong(picIndex) > 0
                ) {
                    noteDate = DateAndTextUtils.toDateKey(cursor.getLong(picIndex));
                    dateDisplay.setText(DateAndTextUtils.keyToShortDate(noteDate));
                    if (noteDate != todayDate) {
                        dateTodayButton.setActivated(false);
                        dateYesterdayButton.setActivated(false);
                        dateCustomButton.setActivated(false);
                        ViewCompat.setElevation(dateTodayButton, 0.0F);
                        if (noteDate == yesterdayDate) {
                            dateYesterdayButton.setActivated(true);
                            ViewCompat.setElevation(dateYesterdayButton, AppSettings.spacing1);
                        } else {
                            dateCustomButton.setActivated(true);
                            ViewCompat.setElevation(dateCustomButton, AppSettings.spacing1);
                        }
                    }
                }
            }

            // The cursor is closed here for every caller, whether or not a date was applied.
            cursor.close();
        }
    }

    /**
     * Deletes the temporary files created for the camera captures.
     */
    public static class DeleteTempFilesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak references in the task classes let a destroyed activity be collected; each task
         * checks for null and isFinishing before touching it.
         */
        public final WeakReference<ActivityEditNote> noteRef;

        public DeleteTempFilesTask(ActivityEditNote context) {
            noteRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Activity activity = noteRef.get();

            // Runs on a background thread and deletes both static capture targets through
            // CaptureFiles, nulling each one, so a later result cannot pick them up.
            if (activity != null && !activity.isFinishing()) {
                String picPath = ActivityEditNote.pendingNotePicPath;
                if (picPath != null) {
                    CaptureFiles.delete(activity, picPath);
                    ActivityEditNote.pendingNotePicPath = null;
                }

                String videoPath = ActivityEditNote.pendingNoteVideoPath;
                if (videoPath != null) {
                    CaptureFiles.delete(activity, videoPath);
                    ActivityEditNote.pendingNoteVideoPath = null;
                }
            }

            return null;
        }
    }

    /**
     * Creates the thumbnails of the new media files of a section.
     */
    public static class SaveMediaFilesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Receives copies of a section's lists, so the loop reads a fixed snapshot.
         */
        public List<String> mediaList = null;
        public final WeakReference<ActivityEditNote> noteRef;
        public List<Integer> typeList;
        public int startIndex;

        public SaveMediaFilesTask(ActivityEditNote context, List<String> mediaList, List<Integer> typeList, int startIndex) {
            noteRef = new WeakReference<>(context);
            this.mediaList = mediaList;
            this.typeList = typeList;
            this.startIndex = startIndex;
        }

        @Override
        protected Void doInBackground(Void... data) {
            Activity activity = noteRef.get();

            if (activity != null && !activity.isFinishing()) {
                // Only items from startIndex on: type 0 gets a photo thumbnail, type 1 a video
                // thumbnail, and URI types 10 and 11 go to saveThumbnail with their type. Other
                // types get none.
                for (int i = startIndex; i < mediaList.size(); ++i) {
                    int mediaType = typeList.get(i);
                    if (mediaType == 0) {
                        BitmapLoader.createPhotoThumbnail(activity, mediaList.get(i));
                    } else if (mediaType == 1) {
                        BitmapLoader.createVideoThumbnail(activity, mediaList.get(i));
                    } else if (mediaType == 10 || mediaType == 11) {
                        BitmapLoader.saveThumbnail(activity, mediaList.get(i), mediaType);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Copies the media files of the given URIs and adds them to a section.
     */
    public static class ImportMediaTask extends AsyncTask<Void, Void, Void> {

        public List<Integer> typeList;
        public int oldSize;
        public List<String> mediaList = null;
        public final WeakReference<ActivityEditNote> noteRef;
        public List<Uri> uriList;
        public int sectionIndex;

        public ImportMediaTask(ActivityEditNote context, List<Uri> uriList, int sectionIndex) {
            noteRef = new WeakReference<>(context);
            this.uriList = uriList;
            this.sectionIndex = sectionIndex;
            // The section size at creation bounds how many items may still be copied.
            this.oldSize = context.getSectionMedia(sectionIndex).size();
        }

        @Override
        protected Void doInBackground(Void... data) {

            ActivityEditNote activity = noteRef.get();

            if (activity == null || activity.isFinishing()) return null;

            // Collects the copied items in new lists. onPostExecute appends them to the section's
            // stored lists on the main thread.
            mediaList = new ArrayList<>();
            typeList = new ArrayList<>();

            ContentResolver resolver = activity.getContentResolver();

            for (Uri uri : uriList) {
                if (uri != null) {
                    // Stops once the section would hold six items: with 4 already stored, two URIs
                    // are copied and the rest ignored. Returning early still lets onPostExecute
                    // add what was copied.
                    if (oldSize + mediaList.size() == 6) {
                        return null;
                    }

                    try {
                        InputStream is = resolver.openInputStream(uri);
                        if (is != null) {
                            String type = resolver.getType(uri);

                            // A missing MIME type is treated as plain text, so the item ends up as
                            // a generic file (type 4).
                            if (type == null) type = "text/plain";

                            String fileName = uri.getLastPathSegment();

                            if (fileName != null) {
                                // Keeps only the last name part, so a segment like "a/b.jpg"
                                // becomes "b.jpg".
                                fileName = new File(fileName).getName();
                            }

                            // A name without an extension, or one that is just "." or "..", is
                            // replaced by a name that BitmapLoader derives from the resolver and
                            // the type.
                            if (fileName == null || !fileName.contains(".")
                                    || fileName.equals(".") || fileName.equals("..")) {
                                fileName = BitmapLoader.resolveFileName(resolver, uri, type);
                            }

                            String savedPath = FileStorage.saveToMediaDir(activity, is, fileName);

                            // A failed save adds nothing, so the path and type lists stay aligned.
                            if (savedPath != null) {
                                mediaList.add(savedPath);

                                boolean notifyMediaScanner = false;

                                // Copied files use the file path types: 0 image, 1 video, 2 audio
                                // and 4 anything else. Images and videos also get thumbnails when
                                // saveThumbs is on.
                                if (type.startsWith("image")) {
                                    typeList.add(0);

                                    if (AppSettings.saveThumbs) {
                                        BitmapLoader.createPhotoThumbnail(activity, savedPath);
                                    }

                                    notifyMediaScanner = true;
                                } else if (!type.startsWith("video")) {
                                    if (type.startsWith("audio")) {
                                        typeList.add(2);
                                    } else {
                                        typeList.add(4);
                                    }
                                } else {
                                    typeList.add(1);

                                    if (AppSettings.saveThumbs) {
                                        BitmapLoader.createVideoThumbnail(activity, savedPath);
                                    }

                                    notifyMediaScanner = true;
                                }

                                // Only images and videos are announced to the media scanner, using
                                // a file URI to the copy.
                                if (notifyMediaScanner) {
                                    //Notify the media scanner.
                                    Intent mediaScanIntent = new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    mediaScanIntent.setData(Uri.fromFile(new File(savedPath)));
                                    activity.sendBroadcast(mediaScanIntent);
                                }
                            }
                        }
                    } catch (FileNotFoundException fnfe) {
                        fnfe.printStackTrace();
                    } catch (SecurityException se) {
                        se.printStackTrace();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);

            ActivityEditNote activity = noteRef.get();
            if (activity == null || activity.isFinishing()) return;

            if (mediaList != null && mediaList.size() > 0) {
                List<String> paths = activity.getSectionMedia(sectionIndex);
                List<Integer> types = activity.getSectionMediaTypes(sectionIndex);
                // Read again because the section may have changed while copying, so thumbnails
                // start at the first new item.
                oldSize = paths.size();
                paths.addAll(mediaList);
                types.addAll(typeList);

                // Puts the lists back in case getSectionMedia returned unstored empty ones.
                activity.sectionPaths.put(sectionIndex, paths);
                activity.sectionTypes.put(sectionIndex, types);

                ViewGroup section = (ConstraintLayout) activity.sectionsContainer.getChildAt(sectionIndex);

                View sidePanelView = section.findViewById(R.id.media_buttons);

                ConstraintLayout reorderConstraintLayout = section.findViewById(R.id.section_reorder_and_layouts_container);

                activity.showMosaicAndThumbnails(sectionIndex, oldSize, sidePanelView, reorderConstraintLayout);
            }
        }
    }

    /**
     * Loads the location of the note in a separate thread, or the last used one of the album
     * (or the default location) when no location is given.
     */
    public static class LoadLocationTask extends AsyncTask<Void, Void, Void> {

        public DiaryEntry location;
        public final WeakReference<ActivityEditNote> noteRef;
        public String locationId;
        public String albumId;

        public LoadLocationTask(ActivityEditNote context, String locationId, int albumId) {
            noteRef = new WeakReference<>(context);
            this.locationId = locationId;
            // Kept as a string because it is concatenated into the SQL condition below.
            this.albumId = String.valueOf(albumId);
        }

        @Override
        protected Void doInBackground(Void... data) {
            Activity activity = noteRef.get();

            if (activity != null && !activity.isFinishing()) {
                // With no id, the album's most recently used location is looked up through its
                // notes, newest lastUsed first, limited to one row.
                if (locationId.isEmpty()) {
                    DiaryDatabase database = DiaryDatabase.getInstance(activity);
                    String album = albumId;

                    database.database = database.getReadableDatabase();

                    SelectQuery query = new SelectQuery(database.locationSelectAll,
                            "Notes n INNER JOIN Locations l on n.locationId = l.locationId");
                    query.where("n.albumId = " + album);
                    query.orderBy("l.lastUsed DESC");
                    query.limit(1);

                    SQLiteDatabase db = database.database;
                    query.build();
                    Cursor cursor = db.rawQuery(query.sql, null);
                    cursor.moveToFirst();

                    DiaryEntry found;
                    if (!cursor.isAfterLast()) {
                        found = new DiaryEntry(cursor);
                        cursor.moveToNext();
                    } else {
                        found = null;
                    }
                    cursor.close();

                    //Falls back to the default location.
                    if (found == null) {
                        String[] columns = database.locationColumns;
                        String select;
                        if (columns == null) {
                            select = "SELECT *";
                        } else {
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < columns.length; i++) {
                                if (i > 0) {
                                    builder.append(",");
                                }
                                builder.append(" ");
                                builder.append(columns[i]);
                            }
                            select = "SELECT" + builder.toString();
                        }

                        SQLiteDatabase defaultDb = database.database;
                        Cursor defaultCursor = StringHelper.query(select + " FROM Locations"
                                + " WHERE (locationId = \"000000000\")" + "" + "", "", defaultDb, null);
                        if (!defaultCursor.isAfterLast()) {
                            found = new DiaryEntry(defaultCursor);
                            defaultCursor.moveToNext();
                        }
                        defaultCursor.close();
                    }

                    location = found;
                } else {
                    // A known id is loaded directly through DiaryDatabase.getLocation.
                    location = DiaryDatabase.getInstance(activity).getLocation(locationId);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);

            ActivityEditNote activity = noteRef.get();
            if (activity != null && !activity.isFinishing()) {
                // setLocation ignores null, so a lookup that found nothing leaves the label as it
                // was.
                activity.setLocation(location);
            }
        }
    }

    /**
     * Saves a single category in a separate thread.
     */
    public static class SaveCategoryTask extends AsyncTask<ColorItem, Void, Integer> {

        public ColorItem category;
        public DiaryDatabase database;
        public boolean isNew;
        public final WeakReference<ActivityEditNote> noteRef;

        public SaveCategoryTask(ActivityEditNote context) {
            noteRef = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(ColorItem... data) {
            Activity activity = noteRef.get();

            if (activity == null || activity.isFinishing()) return -1;

            category = data[0];
            // A category with id -1 is new; this decides whether it becomes the selected one
            // afterwards.
            isNew = (category.id == -1);

            database = DiaryDatabase.getInstance(activity);
            // The id returned by saveCategory drives onPostExecute, where -1 skips the retagging.
            return (int) database.saveCategory(category);
        }

        @Override
        protected void onPostExecute(Integer newCategoryId) {
            super.onPostExecute(newCategoryId);

            ActivityEditNote activity = noteRef.get();

            if (activity == null || activity.isFinishing()) return;

            if (newCategoryId > -1) {

                // The button still carries the old id in its tag (for example "cat-1" for a new
                // category) and is retagged with the returned id. If the buttons are being rebuilt
                // and it is not found, CategoryTagUpdater retries after one second.
                View tag = activity
                        .findViewById(R.id.note_cat_container)
                        .findViewWithTag("cat" + category.id);
                if (tag != null) {
                    tag.setTag("cat" + newCategoryId);
                } else {
                    new Handler().postDelayed(new CategoryTagUpdater(this, activity, newCategoryId),
                            1000L);
                }

                // Updated only after the lookup, because the lookup needs the old id.
                category.id = newCategoryId;

                if (isNew) {
                    activity.categoryPicker.selectedId = newCategoryId;
                }
            }

            // The category cache is reloaded from the database in every case that reaches this
            // line.
            CategoryCache.loadCategories(database);
        }
    }

    /**
     * Inserts or updates the note in a separate thread, with its tags and URI permissions.
     */
    public static class SaveNoteTask extends AsyncTask<DiaryRecord, Void, Void> {

        public List<MediaItem> attachments = null;
        public final WeakReference<ActivityEditNote> noteRef;
        public boolean isUpdate;

        public SaveNoteTask(ActivityEditNote context, boolean isUpdate) {
            noteRef = new WeakReference<>(context);
            this.isUpdate = isUpdate;
        }

        @Override
        protected Void doInBackground(DiaryRecord... data) {
            final Activity activity = noteRef.get();

            if (activity == null || activity.isFinishing()) return null;

            long noteId;
            DiaryRecord record = data[0];

            // Every tag reference gets the note's category id and album.
            int category = record.getCategoryId();

            // One reference per tag, with the category and the album (albumId).
            for (String locationId : record.getTags()) {
                PageRef pageRef = new PageRef(locationId, category, record.albumId);
                record.refs.add(pageRef);
            }

            DiaryDatabase database = DiaryDatabase.getInstance(activity);

            // An update keeps the stored id; an insert returns the new id and raises the entry
            // counter.
            if (isUpdate) {
                noteId = record.entryId;
                database.updateNote(activity, record);
            } else {
                noteId = database.insertNote(activity, record);
                AppSettings.entryCount += 1L;
            }

            ActivityEditNote.hasPendingNote = false;

            // Each queued attachment is linked to the saved note's id and stored.
            if (attachments != null) {
                for (MediaItem uri : attachments) {
                    uri.timestamp = noteId;
                    uri.orderIndex = 0;
                    database.insertUriPermission(uri);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);

            final ActivityEditNote activity = noteRef.get();
            // Nothing further happens if the activity is gone or already finishing, including the
            // clearing of the attachment list.
            if (activity == null || activity.isFinishing()) return;

            // Flags the lists elsewhere to refresh, then finishes with RESULT_OK after the
            // database work is done.
            AppSettings.needsRefresh = true;
            AppSettings.defaultColorCount = true;
            ActivityEditNote.pendingAttachments.clear();
            activity.setResult(Activity.RESULT_OK, null);

            if (activity.launchApp) {
                activity.openAlbums();
            }
            ActivityEditNote.hasPendingNote = false;
            activity.finish();
        }
    }
}
