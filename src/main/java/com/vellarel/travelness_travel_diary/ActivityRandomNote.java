/*
 * Shows one randomly chosen diary note at a time, drawn from up to 50 non-private notes that the
 * database returns in random order, optionally narrowed to starred notes and to selected
 * categories. reloadNotes turns the filter state into SQL fragments and starts
 * LoadRandomNotesTask, whose result replaces the adapter's list, or is appended to it while
 * appendingNotes is set. NoteAdapter binds the first note of that list and records it in
 * selectedNote and currentHolder, which the edit and share actions then read. The static
 * excludedNoteId carries one note id across reloads and recreation so that note is shown first
 * again. Editing, sharing and saving state set it; filter changes, deletion and a new launch
 * intent clear it. Sharing runs through shareNote and performShare, which may first ask for
 * storage permission or a target document and then resume from onRequestPermissionsResult or
 * onActivityResult.
 */
package com.vellarel.travelness_travel_diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.ui.MessageDialogFragment;
import app.ui.ConfirmDialogFragment;
import app.ui.DelayedMeasureRunnable;
import app.ui.DiaryDatabase;
import app.ui.FeedbackShareDialog;
import app.ui.FilterDialogFragment;
import app.ui.MediaActivity;
import app.ui.OpenAlbumClickListener;
import app.ui.OptionsDialogFragment;
import app.ui.PremiumDialogFragment;
import app.ui.RandomNoteResizeRunnable;
import app.ui.RandomNoteSwipeCallback;
import app.ui.RandomNoteTouchListener;
import app.ui.ShareHelper;
import app.model.ColorItem;
import app.model.DiaryEntry;
import app.model.DiaryRecord;
import app.model.NoteHolder;
import app.model.PageRef;
import app.util.AppSettings;
import app.util.BitmapLoader;
import app.util.CategoryViews;
import app.util.DateAndTextUtils;
import app.util.DeleteFileTask;
import app.util.MediaThumbnailLoader;
import app.util.SelectQuery;
import app.util.ThumbnailLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the listener for several dialogs; onFilterChanged handles both filter results and
 * delete confirmations.
 */
public class ActivityRandomNote extends ShareHelper implements ConfirmDialogFragment.ConfirmListener, OptionsDialogFragment.OptionDialogListener, FeedbackShareDialog.FeedbackShareListener, FilterDialogFragment.FilterListener, PremiumDialogFragment.ConfirmListener {

    /**
     * Lets anonymous listeners, Glide callbacks and the inner adapter reach this activity without
     * a qualified this.
     */
    public final ActivityRandomNote activity = this;
    /**
     * Static, so it outlives any one instance; onCreate resets it to null each time the screen is
     * created.
     */
    public static DiaryRecord sharedNote;
    public DiaryRecord selectedNote = null;
    /**
     * Holds the last launch intent seen; the exclusion is cleared only when an intent differs from
     * this one, so recreating with the same intent keeps the pinned note.
     */
    public static Intent lastIntent;
    public View shareContainer;

    public View headerView, albumMoreView, loadingView;
    public ImageView albumImage, filterIcon;
    public TextView albumTitle;
    public RecyclerView noteList;
    /**
     * List modes are picked from the size of a freshly loaded result: 50 or more gives
     * DEFAULT_MODE, 4 to 49 gives MEDIUM_MODE, 3 or fewer gives LOW_MODE.
     */
    private static final int DEFAULT_MODE = 2;
    private static final int MEDIUM_MODE = 1;

    private static final int LOW_MODE = 0;
    public static int listMode = DEFAULT_MODE;
    /**
     * Refreshed in onCreate, onResume and after a permission answer; it gates the share paths and
     * is passed to every thumbnail loader.
     */
    public boolean storagePermitted;
    public int contentWidth;
    /**
     * Id of the note to pin at the front of the next load; -1 means none. Static, so it survives
     * activity recreation.
     */
    public static long excludedNoteId = -1;

    public boolean filterStars = false;
    /**
     * SQL fragment such as "(catId = 3 OR catId = 7)", or null when no category is selected.
     */
    public String filterClause;
    public CategoryViews categoryHelper;
    /**
     * Set by performShare and cleared by reloadNotes; onResume reads it to decide whether to skip
     * a reload.
     */
    public static boolean needsReload;

    public NoteAdapter noteAdapter;

    public int backgroundColor;
    /**
     * currentAlbumId starts at -1 so the first bound note always loads the album header;
     * lastCheckedTime holds a day key from DateAndTextUtils.toDateKey.
     */
    public int currentAlbumId = -1, lastCheckedTime;
    /**
     * Size passed to ThumbnailLoader.loadThumbnail for the album image: three times spacing15.
     */
    public int pageSize = (AppSettings.spacing15 * 3);
    /**
     * While true, the next load result is appended to the adapter's list instead of replacing it;
     * the append branch sets it back to false.
     */
    public boolean appendingNotes = false;
    public int lastPosition = RecyclerView.NO_POSITION;

    public int unusedPosition = RecyclerView.NO_POSITION;
    public boolean unusedFlag;

    /**
     * Holder of the most recently bound note; performShare hides and captures its views.
     */
    public NoteHolder currentHolder;

    /**
     * Dispatches on the exact dialog class, so subclasses match neither branch. For a filter
     * dialog with categories 3 and 7 selected, the loop builds "(catId = 3" and then " OR catId =
     * 7", and the closing parenthesis gives "(catId = 3 OR catId = 7)".
     */
    @Override
    public void onFilterChanged(DialogFragment dialog) {
        if (FilterDialogFragment.class.equals(dialog.getClass())) {
            FilterDialogFragment filterFragment = (FilterDialogFragment) dialog;
            filterStars = filterFragment.onlyStars;
            String selectedIds = filterFragment.catFilter.getSelectedIdString();
            // Reset first, so an empty category selection removes the category filter entirely.
            filterClause = null;
            StringBuilder filterQuery = new StringBuilder();
            // The field copy keeps the selection for onSaveInstanceState and for seeding the next
            // filter dialog.
            categoryHelper.setSelectedIds(selectedIds);
            List<ColorItem> selectedCats = categoryHelper.getSelectedCategories(false);
            if (!selectedCats.isEmpty()){
                for (int i = 0; i < selectedCats.size(); i++) {
                    if (i == 0) {
                        filterQuery.append("(catId = " + selectedCats.get(i).id);
                    } else {
                        filterQuery.append(" OR catId = " + selectedCats.get(i).id);
                    }
                }
                filterClause = (filterQuery.toString() + ")");
            }
            // A changed filter pins nothing, so the reload is fully random.
            excludedNoteId = -1;
            reloadNotes();
        } else if (ConfirmDialogFragment.class.equals(dialog.getClass())) {
            long deleteId = ((ConfirmDialogFragment) dialog).deleteId;
            // A deleteId of -1 or lower means the confirm dialog was not about a deletion.
            if (deleteId > -1) {
                new DeleteNoteTask(activity, deleteId).execute();
            }
        }
    }

    /**
     * Deletes one note off the main thread and then reloads. It keeps only a weak reference, so a
     * closed activity is not held, and both phases do nothing once the activity is gone or
     * finishing.
     */
    public static class DeleteNoteTask extends AsyncTask<Void, Void, Void> {
        public final WeakReference<ActivityRandomNote> activityRef;
        public long targetId;

        public DeleteNoteTask(ActivityRandomNote context, long id) {
            activityRef = new WeakReference<>(context);
            targetId = id;
        }

        @Override
        public Void doInBackground(Void... voids) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                DiaryDatabase.getInstance(activity).deleteNoteById(activity, targetId);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            ActivityRandomNote activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The deleted note must not stay selected or pinned; otherwise the next load would
                // fetch it again by id.
                activity.selectedNote = null;
                excludedNoteId = -1;
                activity.reloadNotes();
            }
        }
    }

    /**
     * contentWidth is the shorter screen side minus dp60, and AppSettings.maxValue is 4/9 of that
     * in integer math. For example, a 1080 px short side with dp60 at 180 px gives 900, and
     * maxValue becomes 400.
     */
    @Override
    public void updateScreenMetrics() {
        super.updateScreenMetrics();
        contentWidth = Math.min(screenWidth, screenHeight) - (int) getResources().getDimension(R.dimen.dp60);
        AppSettings.maxValue = contentWidth * 4 / 9;
    }

    /**
     * Hands any leftover shared image to DeleteFileTask. A genuinely new intent clears the pinned
     * note so the next load is random.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadSharedImage();
        if (intent != null && !intent.equals(lastIntent)) {
            lastIntent = intent;
            excludedNoteId = -1;
        }
    }

    /**
     * Request 30 is the document picker started in shareNote. The chosen URI becomes fileUri, and
     * performShare resumes with the method stored in orientationLock. A missing URI only shows a
     * centered toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 30 && resultCode == RESULT_OK) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                fileUri = resultData.getData();
                if (fileUri==null) {
                    Toast toast = Toast.makeText(activity, "SAF error", Toast.LENGTH_LONG);
                    toast.setGravity(android.view.Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    performShare(orientationLock);
                }
            }
        }
    }

    /**
     * Order matters here: settings and screen metrics are initialized before any sizes are read,
     * and the adapter is attached before onResume triggers the first reload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_note);
        AppSettings.initialize(this);
        loadSharedImage();
        updateScreenMetrics();
        storagePermitted = AppSettings.hasStoragePermission(activity);
        categoryHelper = new CategoryViews(this);
        setupButtons();
        DateAndTextUtils.toDateKey(0);
        Intent intent = getIntent();
        // Same rule as onNewIntent: only an intent not seen before clears the pinned note.
        if (intent != null && !intent.equals(lastIntent)) {
            lastIntent = intent;
            excludedNoteId = -1;
        }
        // Restores the filter state under the same keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            filterStars = savedInstanceState.getBoolean("filterOnlyStars", false);
            categoryHelper.setSelectedIds(savedInstanceState.getString("selectedCats", ""));
        }
        headerView = findViewById(R.id.random_header);
        albumImage = findViewById(R.id.random_album_image);
        albumTitle = findViewById(R.id.random_album_title);
        albumMoreView = findViewById(R.id.random_album_more);

        loadingView = findViewById(R.id.loading_background);
        noteList = findViewById(R.id.random_note);
        filterIcon = findViewById(R.id.footer_icon2);
        shareContainer = findViewById(R.id.share_container);
        // In landscape the share panel is sized from screenHeight, minus a spacing15 margin on
        // each side.
        if (!isPortrait) {
            ViewGroup.LayoutParams lp = shareContainer.getLayoutParams();
            lp.width = screenHeight - (AppSettings.spacing15 * 2);
            shareContainer.setLayoutParams(lp);
        }
        // The header stays hidden until a load returns at least one note.
        headerView.setVisibility(View.GONE);
        OpenAlbumClickListener openAlbumListener = new OpenAlbumClickListener(activity);

        // In portrait only the "more" view opens the album; in landscape the whole header does.
        if (isPortrait) {
            albumMoreView.setOnClickListener(openAlbumListener);
        } else {
            headerView.setOnClickListener(openAlbumListener);
        }

        // The loading view covers the list until LoadRandomNotesTask posts its result.
        loadingView.setVisibility(View.VISIBLE);
        noteList.setVisibility(View.GONE);
        noteAdapter = new NoteAdapter(this);
        noteList.setAdapter(noteAdapter);
        sharedNote = null;

        // Drag directions are 0 and swipe directions are left and right, so only swipes reach
        // RandomNoteSwipeCallback.
        RandomNoteSwipeCallback swipeHandler = new RandomNoteSwipeCallback(this, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(noteList);
        setupButtons();
        lastCheckedTime = DateAndTextUtils.toDateKey(0);
        AppSettings.resolveThemeColor(activity, R.attr.themeColorBg);
        // Background color used when capturing the media container to a bitmap in performShare.
        backgroundColor = ContextCompat.getColor(this, R.color.colorBlancoDark);
    }

    /**
     * Holds the loaded notes but reports at most one item, so only the note at position 0 is ever
     * bound.
     */
    public class NoteAdapter extends RecyclerView.Adapter<NoteHolder> {

        public ActivityRandomNote activity;
        public List<DiaryRecord> notes = null;
        /**
         * Set during each bind when the measured width of the tag row exceeds the available text
         * width.
         */
        public boolean tagsOverflow = false;
        public boolean tapValid;
        public float downY, downX;

        public NoteAdapter(Context context) {
            activity = (ActivityRandomNote) context;
        }

        // Inserts the note at a random position near the end of the list
        public void insertRandom(DiaryRecord mediaNote) {
            // Puts the note in roughly the last fifth of the list. With 10 notes, insertPoint is
            // 8, and the index is 9 plus (int) of a random value below 2, so it is 9 or 10; 10
            // appends at the end.
            int insertPoint = (int) (notes.size() * 0.8);
            notes.add(insertPoint + 1 + (int) (Math.random() * (notes.size() - insertPoint)), mediaNote);
        }

        @Override
        public NoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.cell_note_random, parent, false);
            return new NoteHolder(v);
        }

        @Override
        public void onBindViewHolder(final NoteHolder holder, int position) {
            currentHolder = holder;
            selectedNote = notes.get(holder.getAdapterPosition());
            // Space left for text: screen width minus two spacing14 and two spacing5 margins;
            // landscape also subtracts five spacing10 from the width.
            int textWidth = screenWidth - (AppSettings.spacing14 * 2) - (AppSettings.spacing5 * 2);
            int textHeight = screenHeight - (AppSettings.spacing10 * 5) - (AppSettings.spacing10 * 6) - (AppSettings.spacing10 * 4);
            if (!isPortrait) {
                textWidth = screenWidth - (AppSettings.spacing10 * 5) - (AppSettings.spacing14 * 2) - (AppSettings.spacing5 * 2);
                textHeight = screenHeight - (AppSettings.spacing10 * 6);
            }
            // The header is reloaded only on an album change. Without a noteStringCache entry,
            // ThumbnailLoader fetches both title and image; otherwise the cached title is used in
            // portrait and the thumbnail is loaded at pageSize.
            if (selectedNote.albumId != currentAlbumId) {
                currentAlbumId = selectedNote.albumId;
                if (AppSettings.noteStringCache.indexOfKey(currentAlbumId) < 0) {
                    new ThumbnailLoader(activity, currentAlbumId, albumTitle, albumImage).execute();
                } else {
                    if (isPortrait) {
                        if (AppSettings.titleStringCache.indexOfKey(currentAlbumId) > -1) {
                            activity.albumTitle.setText(AppSettings.titleStringCache.get(currentAlbumId));
                        }
                    }
                    ThumbnailLoader.loadThumbnail(activity, currentAlbumId, pageSize, albumImage);
                }
            }
            final DiaryRecord c = selectedNote;
            if (c.isPrivate) {
                holder.privateIcon.setActivated(true);
                holder.privateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.privateIcon.setVisibility(View.GONE);
            }
            String dateString = DateAndTextUtils.formatStoredDate(c.dateTime);
            holder.date.setText(dateString);

            if (c.isStarred) {
                holder.star.setVisibility(View.VISIBLE);
            } else {
                holder.star.setVisibility(View.GONE);
            }
            if (c.hasTitle()) {
                holder.title.setText(c.title);
                holder.title.setVisibility(View.VISIBLE);
                DateAndTextUtils.applyTextStyle(activity, c.caption, holder.title);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // The location label is filled in asynchronously from the database.
            new LoadAlbumTitleTask(activity, c.locationId, holder.location).execute();

            HorizontalScrollView noteScrollView = (HorizontalScrollView) holder.tagContainer.getParent();
            noteScrollView.setOnTouchListener(new RandomNoteTouchListener(this));
            // Holders are reused, so chips from a previously bound note are cleared first.
            holder.tagContainer.removeAllViews();

            // A fresh local CategoryViews is used here; it shadows the activity field, which keeps
            // the filter selection.
            CategoryViews categoryHelper = new CategoryViews(activity);
            ViewGroup categoryView;
            int leftMargin, topMargin = AppSettings.spacing5, bottomMargin = AppSettings.spacing1;
            // Icon categories get tighter spacing (top spacing3, bottom spacing2, left spacing2);
            // other categories use left 0, top spacing5 and bottom spacing1. The top and bottom
            // values become the padding of each tag chip.
            if (c.category.hasIcon()) {
                categoryView = categoryHelper.addSmallIconCategory(holder.tagContainer, c.getCategoryId());
                bottomMargin = AppSettings.spacing2;
                topMargin = AppSettings.spacing3;
                leftMargin = AppSettings.spacing2;
            } else {
                categoryView = categoryHelper.createSmallCategoryButton(holder.tagContainer, c.getCategoryId());
                leftMargin = 0;
            }

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) categoryView.getLayoutParams();
            lp.setMargins(leftMargin, AppSettings.spacing2, AppSettings.spacing3, 0);
            categoryView.setLayoutParams(lp);
            // Builds the summary used as footer text when sharing. For category "Food" with pages
            // "Rome" and "Paris", it becomes "#Food #Rome #Paris".
            String catName = "#" + c.category.name;

            StringBuilder pathBuilder = new StringBuilder(catName);

            for (PageRef path : c.getPageRefs()) {

                String fileName = path.path;
                pathBuilder.append(" #");
                pathBuilder.append(fileName);
                // Night mode takes the category's color value instead of its color resource id.
                int colorId = c.category.getColorRes();
                if (AppSettings.nightMode) {
                    colorId = c.category.getColor();
                }
                FrameLayout tagButton = categoryHelper.createTagView(path.path, colorId);
                holder.tagContainer.addView(tagButton);
                tagButton.setPadding(0, topMargin, 0, bottomMargin);
            }
            holder.summary = pathBuilder.toString();
            holder.tagContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); // Use measure spec with unspecified size and mode to get actual size needed
            int tagsWidth = holder.tagContainer.getMeasuredWidth();
            // Measured width is compared with textWidth to record whether the tags overflow.
            tagsOverflow = tagsWidth > textWidth;
            holder.sectionsContainer.removeAllViews();
            // Reset so that it points at the attached share container of the first multi-media
            // section bound below.
            holder.expandedParent = null;
            holder.sectionsContainer.setVisibility(View.VISIBLE);
            // Each SparseArray is keyed by section index, from 0 to pageCount - 1.
            int paths = c.pageCount;
            SparseArray<String> texts = c.noteLines;

            SparseArray<List<String>> mediaPaths = c.pagePaths;

            SparseArray<List<Integer>> mediaTypes = c.pageTypes;

            SparseArray<List<String>> mediaNames = c.pageNames;

            SparseArray<String> mediaLayouts = c.pageLabels;

            SparseArray<String> captions = c.captions;

            for (int i = 0; i < paths; i++) {
                ConstraintLayout singleMediaContainer = (ConstraintLayout) View.inflate(activity, R.layout.note_section_show, null);
                // The section index is stored as the view tag.
                singleMediaContainer.setTag(i);

                List<String> pathItems = mediaPaths.get(i);
                String sectionText = texts.get(i);

                List<Integer> mediaTypeItems = mediaTypes.get(i);

                List<String> mediaNameItems = mediaNames.get(i);

                String layoutName = mediaLayouts.get(i);


                String sectionCaption = captions.get(i);
                TextView notePara = singleMediaContainer.findViewById(R.id.note_text);

                // Null or empty text hides the paragraph; otherwise the styled text is shown,
                // formatted with the section caption when one exists.
                if (!(sectionText == null) && !sectionText.isEmpty()) {
                    notePara.setText(DateAndTextUtils.parseStyledText(sectionText));

                    if (sectionCaption != null) {
                        DateAndTextUtils.applyTextStyle(activity, sectionCaption, notePara);
                    }

                } else {
                    notePara.setVisibility(View.GONE);
                }

                int mediaTotal = 0;
                if (pathItems != null) {
                    mediaTotal = pathItems.size();
                }
                // One media item goes to a single loader. Several items with layoutName equal to
                // firstLetterKey become a row of up to six thumbnails. Any other layoutName
                // becomes a mosaic; on this multi-item path layoutName must be non-null.
                if (mediaTotal > 0) {
                    int maxWidth = screenWidth-(AppSettings.spacing15 * 2);

                    if (!isPortrait) {
                        // Landscape bases the media width on screenHeight rather than the screen
                        // width.
                        maxWidth = screenHeight;
                    }
                    // With no names stored, one empty name per path keeps the name list
                    // index-aligned with the paths.
                    if (mediaNameItems == null) {
                        mediaNameItems = new ArrayList<>(Collections.nCopies(pathItems.size(), ""));
                    }
                    if (mediaTotal == 1) {
                        new MediaThumbnailLoader(activity, (ConstraintLayout) singleMediaContainer.findViewById(R.id.single_media_container), pathItems.get(0), mediaTypeItems.get(0), mediaNameItems.get(0), maxWidth, storagePermitted).execute();
                    } else {
                        singleMediaContainer.findViewById(R.id.single_media_container).setVisibility(View.GONE);
                        singleMediaContainer.findViewById(R.id.media_margin).setVisibility(View.GONE);
                        int offset = 0;
                        // Portrait without bigImages reserves four spacing10 units from the width.
                        if (isPortrait && !AppSettings.bigImages) {
                            offset = (AppSettings.spacing10 * 4);
                        }
                        maxWidth = maxWidth - offset;
                        if (layoutName.equals(AppSettings.firstLetterKey)) {
                            singleMediaContainer.findViewById(R.id.mosaic_container).setVisibility(View.GONE);
                            final LinearLayout multipleMediaContainer = singleMediaContainer.findViewById(R.id.multiple_media_container);
                            if (holder.expandedParent == null) {
                                holder.expandedParent = singleMediaContainer.findViewById(R.id.attached_share_container);
                            }
                            // The index is bounded by both lists and by 6, so mismatched list
                            // lengths never read past either list.
                            for (int j = 0; j < pathItems.size() && j < mediaTypeItems.size() && j < 6; j++) {
                                String path = pathItems.get(j);
                                final ConstraintLayout multiPhotoLayout = (ConstraintLayout) View.inflate(activity, R.layout.multiple_photo_show, null);
                                int mediaType = mediaTypeItems.get(j);

                                new MediaThumbnailLoader(activity, multiPhotoLayout, path, mediaType, mediaNameItems.get(j), maxWidth, storagePermitted).execute();

                                multipleMediaContainer.addView(multiPhotoLayout);
                            }
                        } else {
                            // With bigImages the mosaic is narrowed by a further spacing10.
                            if (AppSettings.bigImages) {
                                maxWidth = maxWidth - (AppSettings.spacing10);
                            }
                            singleMediaContainer.findViewById(R.id.multiple_media_container).setVisibility(View.GONE);
                            final FrameLayout mosaicContainer = singleMediaContainer.findViewById(R.id.mosaic_container);
                            if (holder.expandedParent == null) {
                                holder.expandedParent = singleMediaContainer.findViewById(R.id.attached_share_container);
                            }
                            MediaThumbnailLoader.MosaicThumbnailLoader mosaicTask = new MediaThumbnailLoader.MosaicThumbnailLoader(activity, mosaicContainer, pathItems, mediaTypeItems, mediaNameItems, layoutName, maxWidth, storagePermitted);
                            mosaicTask.useMosaicLayout = true;
                            mosaicTask.execute();
                        }
                    }
                } else {
                    // Sections without media hide every media container, so only the text remains.
                    singleMediaContainer.findViewById(R.id.single_media_container).setVisibility(View.GONE);
                    singleMediaContainer.findViewById(R.id.attached_share_container).setVisibility(View.GONE);
                    singleMediaContainer.findViewById(R.id.media_margin).setVisibility(View.GONE);
                }
                holder.sectionsContainer.addView(singleMediaContainer);
            }

            // A spacer of spacing5; performShare hides it before capturing.
            ViewGroup.LayoutParams bgLp = holder.bgSpace.getLayoutParams();
            bgLp.height = AppSettings.spacing5;
            holder.bgSpace.setLayoutParams(bgLp);

            // Notes with media wait 700 ms so the thumbnails can load before measuring; text-only
            // notes resize after 100 ms. The width gets two spacing14 back, then loses two
            // spacing6 in portrait or gains spacing14 + 2 in landscape.
            if (selectedNote.hasMedia()) {
                int adjustedWidth = textWidth + (AppSettings.spacing14 * 2);
                int adjustedHeight = textHeight;

                if (isPortrait) {
                    adjustedWidth = adjustedWidth - (AppSettings.spacing6 * 2);
                } else {
                    adjustedWidth += AppSettings.spacing14 + 2;
                }
                new Handler().postDelayed(new DelayedMeasureRunnable(this, holder, adjustedWidth, adjustedHeight), 700);
            } else {
                new Handler().postDelayed(new RandomNoteResizeRunnable(this, textHeight, holder), 100);
            }
            // Keeps the single visible note scrolled to its top after every bind.
            noteList.scrollToPosition(0);
        }

        // Only one random note is shown at a time
        @Override
        public int getItemCount() {
            // A null or empty list reports 0, which leaves nothing to bind.
            return (notes != null && !notes.isEmpty()) ? 1 : 0;
        }
    }

    /**
     * Looks up a DiaryEntry by the given name off the main thread and writes its full label into
     * the TextView. Both the activity and the view are held weakly.
     */
    public static class LoadAlbumTitleTask extends AsyncTask<Void, Void, Void> {
        public final WeakReference<MediaActivity> activityRef;
        public String locationName;
        public DiaryEntry albumEntry;
        public final WeakReference<TextView> textRef;

        public LoadAlbumTitleTask(MediaActivity context, String locationName, TextView textView) {
            activityRef = new WeakReference<>(context);
            this.locationName = locationName;
            textRef = new WeakReference<>(textView);
        }

        @Override
        public Void doInBackground(Void... voids) {
            MediaActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                DiaryDatabase db = DiaryDatabase.getInstance(activity);
                albumEntry = db.getLocation(locationName);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            MediaActivity activity = activityRef.get();
            // The label is written only while the activity is alive.
            if (activity != null && !activity.isFinishing()) {
                TextView target = textRef.get();
                target.setText(albumEntry.getFullLabel());
            }
        }
    }

    /**
     * If a shared image URI is set, it is passed to a DeleteFileTask bound to this activity.
     */
    public void loadSharedImage() {

        if (sharedImageUri != null) {
            DeleteFileTask task = new DeleteFileTask();
            task.context = this;
            task.execute(sharedImageUri);
        }

    }

    /**
     * Hides the share panel. Before Lollipop it is hidden at once; otherwise it slides out over
     * 300 ms, down in portrait or right in landscape. Visibility is set to GONE both on the next
     * animation frame and after 401 ms, which is past the animation's end.
     */
    public final void animateShareContainer() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            shareContainer.setVisibility(View.GONE);
        } else {
            TranslateAnimation shareAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f);
            if (!isPortrait) {
                shareAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            }
            shareAnimation.setDuration(300);
            shareContainer.startAnimation(shareAnimation);
            shareContainer.postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    shareContainer.setVisibility(View.GONE);
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareContainer.setVisibility(View.GONE);
                }
            }, 401);
        }
    }

    /**
     * Collects WHERE fragments for the load. Stars plus categories 3 and 7 give ["star = 1",
     * "(catId = 3 OR catId = 7)"]. The filter icon switches to its "on" drawable whenever the list
     * is not empty.
     */
    public void reloadNotes() {
        needsReload = false;
        ArrayList<String> queryFilters = new ArrayList<>();
        if (filterStars) {
            queryFilters.add("star = 1");
        }
        if (filterClause != null) {
            queryFilters.add(filterClause);
        }
        int iconId = R.drawable.ic_filter;
        if (!queryFilters.isEmpty()) {
            iconId = R.drawable.ic_filter_on;
        }
        filterIcon.setImageResource(iconId);
        new LoadRandomNotesTask(activity, queryFilters).execute();
    }

    /**
     * Loads the notes to show. The pinned note, if any, comes first, followed by up to 50 random,
     * non-private, filter-matching notes. The adapter is then updated on the main thread.
     */
    public static class LoadRandomNotesTask extends AsyncTask<Void, Void, List<DiaryRecord>> {

        public final WeakReference<ActivityRandomNote> activityRef;
        public List<String> filters;

        public LoadRandomNotesTask(ActivityRandomNote context, List<String> filters) {
            activityRef = new WeakReference<>(context);
            this.filters = filters;
        }

        @Override
        public List<DiaryRecord> doInBackground(Void... voids) {
            List<DiaryRecord> resultItems = new ArrayList<>();
            ActivityRandomNote activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                DiaryDatabase db = DiaryDatabase.getInstance(activity);
                List<String> queryFilters = filters;
                // The static exclusion is read once, so later changes do not affect this load.
                long excludedId = excludedNoteId;
                resultItems = new ArrayList<>();
                db.database = db.getReadableDatabase();
                SelectQuery query = new SelectQuery(db.noteColumns, "Notes");
                if (queryFilters != null) {
                    for (String filter : queryFilters) {
                        query.where(filter);
                    }
                }
                // The excluded note is put first and left out of the random selection
                if (excludedId > -1) {
                    // The pinned note is fetched by id and added ahead of the query results,
                    // without the private check, while "_id != id" keeps it from appearing twice.
                    resultItems.add(db.getNote(excludedId));
                    query.where("_id != " + excludedId);
                }
                AppSettings.placeholderValue();
                // Private notes never enter the random selection.
                query.where("private = 0");
                // SQLite orders the matching rows randomly and keeps at most 50. With 120 matches
                // and a pinned note, the result holds 51 notes.
                query.orderBy("RANDOM()");
                query.limit(50);
                SQLiteDatabase database = db.database;
                query.build();
                Cursor cursor = database.rawQuery(query.sql, null);
                // An empty cursor leaves only the pinned note, or nothing.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    resultItems.add(new DiaryRecord(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // Returns an empty list when the activity is already gone.
            return resultItems;
        }

        @Override
        public void onPostExecute(List<DiaryRecord> mediaNotes) {
            super.onPostExecute(mediaNotes);
            ActivityRandomNote activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.loadingView.setVisibility(View.GONE);
                if (mediaNotes.isEmpty()) {
                    activity.noteList.setVisibility(View.GONE);
                } else {
                    activity.headerView.setVisibility(View.VISIBLE);
                    activity.noteList.setVisibility(View.VISIBLE);
                    DiaryRecord firstNote = mediaNotes.get(0);

                    if (activity.appendingNotes) {
                        NoteAdapter adapter = activity.noteAdapter;
                        long firstId = mediaNotes.get(0).entryId;
                        List<DiaryRecord> currentNotes = adapter.notes;
                        // Avoid showing the same note twice in a row
                        if (firstId == currentNotes.get(currentNotes.size() - 1).entryId) {
                            // The repeated note is moved to the end of the new batch rather than
                            // dropped.
                            mediaNotes.add(mediaNotes.remove(0));
                        }
                        adapter.notes.addAll(mediaNotes);
                        adapter.notifyDataSetChanged();
                        activity.appendingNotes = false;
                    } else {
                        activity.lastPosition = RecyclerView.NO_POSITION;
                        // Only a replacing load chooses listMode. For example, 50 or 51 notes give
                        // DEFAULT_MODE, 10 give MEDIUM_MODE and 3 give LOW_MODE.
                        if (mediaNotes.size() < 50) {
                            if (mediaNotes.size() <= 3) {
                                listMode = LOW_MODE;
                            } else {
                                listMode = MEDIUM_MODE;
                            }
                        } else {
                            listMode = DEFAULT_MODE;
                        }
                        NoteAdapter adapter = activity.noteAdapter;
                        adapter.notes = mediaNotes;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Turns off the transition animation when returning to this screen.
        overridePendingTransition(0, 0);
        super.onResume();
        // Runs only when freshlyCreated, which is inherited from ShareHelper, is set.
        if (freshlyCreated) {
            storagePermitted = AppSettings.hasStoragePermission(activity);
            int today = DateAndTextUtils.toDateKey(0);
            if (today > lastCheckedTime) {
                lastCheckedTime = today;
            }
            // After a share has set needsReload, and storage is not marked ready, the current list
            // is kept and a reload happens only if no list exists yet. Every other case reloads.
            // Both paths clear storageReady.
            if (!AppSettings.storageReady && needsReload) {
                if (noteAdapter == null || noteAdapter.notes==null) {
                    AppSettings.storageReady = false;
                    reloadNotes();
                }
            } else {
                AppSettings.storageReady = false;
                reloadNotes();
            }
            // Shows the introduction dialog once: setting 23 is saved as false. An
            // IllegalStateException from showing the dialog is swallowed, so the dialog is
            // skipped.
            if (AppSettings.showFirstRandom) {
                try {
                    MessageDialogFragment dialog = new MessageDialogFragment();
                    dialog.titleResId = R.string.first_random_title;
                    dialog.messageResId = R.string.first_random_msg;
                    dialog.setIconResId(R.drawable.ic_notes_random);
                    dialog.show(getSupportFragmentManager(), "DialogComment");
                    AppSettings.saveBooleanSetting(activity, 23, false);
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    /**
     * Pins the bound note so a recreated activity shows it first. The filter is saved under the
     * keys that onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (selectedNote != null) {
            excludedNoteId = selectedNote.entryId;
        }
        savedInstanceState.putBoolean("filterOnlyStars", filterStars);
        savedInstanceState.putString("selectedCats", categoryHelper.getSelectedIdString());
    }

    /**
     * Ignores the request code and rechecks permission. If granted, the share resumes with the
     * method kept in orientationLock; if not, the panel is closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        storagePermitted = AppSettings.hasStoragePermission(activity);
        if (storagePermitted) {
            performShare(orientationLock);
        } else {
            animateShareContainer();

        }
    }

    public void setupButtons() {
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//go to main menu
                // Brings the main albums screen to the front without animation and closes this
                // one.
                startActivity(new Intent(getBaseContext(), ActivityMainAlbums.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finish();
            }
        });

        View filterButton = findViewById(R.id.button2);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter dialog is seeded with the current category selection and star flag,
                // with ordering options hidden. executePendingTransactions shows it immediately.
                DialogFragment dialog = new FilterDialogFragment();
                dialog.setCancelable(true);
                ((FilterDialogFragment) dialog).initFilterState(activity, categoryHelper.getSelectedIdString(), -1, false);
                if (filterStars) {
                    ((FilterDialogFragment) dialog).onlyStars = true;
                }
                ((FilterDialogFragment) dialog).showOrderBy = false;
                dialog.show(getSupportFragmentManager(), "DialogFilters");
                getSupportFragmentManager().executePendingTransactions();
            }
        });

        View shareButton = findViewById(R.id.button3);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the share panel: a visible panel is animated out, and a hidden one
                // slides in from the bottom in portrait or from the right in landscape.
                if (shareContainer.getVisibility() == View.VISIBLE) {
                    animateShareContainer();
                } else {
                    TranslateAnimation shareAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F);
                    if (!isPortrait) {
                        shareAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);
                    }
                    shareAnimation.setDuration(300);
                    shareAnimation.setFillEnabled(true);
                    shareContainer.setVisibility(View.VISIBLE);
                    shareContainer.startAnimation(shareAnimation);
                }
            }
        });

        View editButton = findViewById(R.id.button4);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedNote == null) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), ActivityEditNote.class);
                intent.putExtra("note_id", selectedNote.entryId);
                // The edited note is pinned so it stays in front after the list reloads.
                startActivityForResult(intent, 5);
                //exclude clicked item from the next list update
                excludedNoteId = selectedNote.entryId;
            }
        });
    }

    /**
     * The share method comes from the clicked view's tag string, for example "2". fileUri is
     * cleared so a document picked earlier is not reused.
     */
    public void shareNote(View v) {
        if (selectedNote == null) {
            return;
        }
        fileUri = null;
        int method = Integer.parseInt((String) v.getTag());
        // Saving as image on Android Q and later lets the user pick the target document
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && method==2) {
            // The method is stored for onActivityResult, and the suggested file name is the note's
            // built name plus ".png".
            orientationLock = method;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_TITLE, selectedNote.buildFileName(activity) + ".png");
            startActivityForResult(intent, 30);
        } else {
            performShare(method);
        }
    }

    /**
     * Dispatches on method: 1 shares and 2 saves the note as an image (2 uses fileUri), 0 shares media
     * directly when possible, and any other value falls back to shareItem. Every path needs a
     * bound note.
     */
    public final void performShare(int method) {
        if (selectedNote != null) {
            // Marks the list to be kept on return and pins the note, so coming back from a share
            // shows the same note.
            needsReload = true;
            excludedNoteId = selectedNote.entryId;
            // The bound holder's root becomes the view captured by ShareHelper.
            mosaicView = currentHolder.root;
            if (method == 1) {
                if (AppSettings.hasShareFeature) {
                    // Without permission, the method is kept in orientationLock and either a
                    // rationale dialog or a request with code 22 follows;
                    // onRequestPermissionsResult resumes the share.
                    if (!storagePermitted) {
                        orientationLock = method;
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            try {
                                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                                dialog.configure(R.string.dialog_permits_title, R.string.dialog_permits_msg, R.string.continue_);
                                dialog.setCancelable(true);
                                dialog.show(activity.getSupportFragmentManager(), "DialogConfirm");
                            } catch (IllegalStateException ignored) {
                            }

                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                        }
                    } else {
                        // Views are hidden or shown according to the share settings, and the 50 ms
                        // delay lets that layout apply before CaptureShareTask captures the views.
                        applyCurrentOrientation();
                        currentHolder.bgSpace.setVisibility(View.GONE);
                        if (!AppSettings.shareTags) {
                            currentHolder.tagContainer.setVisibility(View.GONE);
                        }
                        if (!AppSettings.shareLocation) {
                            currentHolder.location.setVisibility(View.GONE);
                        }
                        if (AppSettings.shareWatermark) {
                            currentHolder.sharedFromBody.setVisibility(View.VISIBLE);
                        } else {
                            currentHolder.sharedFromBody.setVisibility(View.GONE);
                        }
                        Handler shareHandler = new Handler();
                        shareHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new ShareHelper.CaptureShareTask(activity, selectedNote, currentHolder.tagContainer, currentHolder.location, currentHolder.sharedFromBody).execute();
                            }
                        }, 50);
                    }
                }
            } else if (method == 2) {
                // Method 1 does nothing when hasShareFeature is off, while method 2 shows the
                // premium dialog instead.
                if (AppSettings.hasShareFeature) {
                    if (!storagePermitted) {
                        orientationLock = method;
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            try {
                                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                                dialog.configure(R.string.dialog_permits_title, R.string.dialog_permits_msg, R.string.continue_);
                                dialog.setCancelable(true);
                                dialog.show(activity.getSupportFragmentManager(), "DialogConfirm");
                            } catch (IllegalStateException ignored) {
                            }

                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                        }
                    } else {
                        applyCurrentOrientation();
                        currentHolder.bgSpace.setVisibility(View.GONE);
                        if (!AppSettings.shareTags) {
                            currentHolder.tagContainer.setVisibility(View.GONE);
                        }
                        if (!AppSettings.shareLocation) {
                            currentHolder.location.setVisibility(View.GONE);
                        }
                        if (AppSettings.shareWatermark) {
                            currentHolder.sharedFromBody.setVisibility(View.VISIBLE);
                        } else {
                            currentHolder.sharedFromBody.setVisibility(View.GONE);
                        }
                        Handler shareHandler = new Handler();
                        shareHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // fileUri is still null unless a document was chosen through the
                                // picker on Android Q and later.
                                new ShareHelper.SaveImageTask(activity, selectedNote, currentHolder.tagContainer, currentHolder.location, currentHolder.sharedFromBody, fileUri).execute();
                            }
                        }, 50);
                    }
                } else {
                    try {
                        PremiumDialogFragment dialog = new PremiumDialogFragment();
                        dialog.messageResId = R.string.dialog_premium_share;
                        dialog.setCancelable(true);
                        dialog.show(activity.getSupportFragmentManager(), "DialogConfirm");
                    } catch (IllegalStateException ignored) {
                    }
                }
            } else {
                // The tag summary built during binding becomes the footer text of the share.
                footerText = currentHolder.summary;
                // The mosaic capture needs method 0, more than one media item and path, a single
                // media type, and a bound multi-media container.
                if (method == 0 && selectedNote.mediaCount > 1 && selectedNote.getPathCount() > 1 && !selectedNote.multiType && currentHolder.expandedParent != null) {
                    // Several media items: share a capture of the attached container
                    applyCurrentOrientation();
                    final View locationView = currentHolder.expandedParent.findViewById(R.id.shared_from);
                    if (AppSettings.shareWatermark) {
                        locationView.setVisibility(View.VISIBLE);
                    } else {
                        locationView.setVisibility(View.GONE);
                    }

                    Handler shareHandler = new Handler();
                    shareHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The container is drawn into a bitmap over backgroundColor, and the
                            // date and location texts go along with it.
                            Bitmap bitmap = BitmapLoader.captureView(currentHolder.expandedParent, backgroundColor);
                            MosaicShareTask task = new MosaicShareTask(activity, selectedNote, bitmap, locationView, currentHolder.date.getText().toString(), currentHolder.location.getText().toString());
                            task.execute();
                        }
                    }, 50);
                } else if (method == 0 && !selectedNote.multiType && selectedNote.hasMedia() && selectedNote.getFirstType() == 3) {
                    // Single image: share the original file
                    final String dateStamp = currentHolder.date.getText().toString();
                    // Glide downloads the first media file into its cache. Only onResourceReady
                    // starts ShareImageTask, so a failed load shares nothing; returning false
                    // leaves Glide's default handling in place.
                    final String locations = currentHolder.location.getText().toString();

                    Glide.with(activity)
                            .downloadOnly()
                            .load(selectedNote.getFirstPath())
                            .listener(new RequestListener<File>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

                                    if (activity != null && !activity.isFinishing()) {
                                        ShareHelper.ShareImageTask shareTask = new ShareHelper.ShareImageTask(activity, selectedNote, resource, dateStamp, locations);
                                        shareTask.execute();
                                    }
                                    return false;
                                }


                            }).submit();

                } else {
                    // Every other case, including methods other than 0, 1 and 2, falls back to
                    // shareItem with the shown date and location.
                    shareItem(selectedNote, currentHolder.date.getText().toString(), currentHolder.location.getText().toString());
                }
            }
        }
        // The panel is closed after every dispatch, including when the share is still waiting for
        // permission.
        animateShareContainer();
    }
}
