/*
 * Lists a diary's notes, their attached files and their locations in several RecyclerViews,
 * reading each page from SQLite in a background AsyncTask. Each load method turns the activity's
 * filter flags, album id and search text into WHERE clauses, picks a limit and an offset, and
 * starts a task. The task runs its query in doInBackground. In onPostExecute, and only if the
 * activity is still alive, it resets pageLimit to 100, clears loadingMore, and then replaces its
 * adapter's items, appends to them or shows the empty-state view. Paging relies on shared
 * counters: the per-list row offsets, pageLimit, scrollTarget and loadingMore. The inner adapters
 * draw those lists, using position sets, fold lists and a location-name cache kept beside the
 * items.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;

import com.vellarel.travelness_travel_diary.R;
import com.google.android.material.appbar.AppBarLayout;

import app.model.CellImageHolder;
import app.model.ColorItem;
import app.model.DateHeaderHolder;
import app.model.DiaryEntry;
import app.model.DiaryRecord;
import app.model.EntryItem;
import app.model.FileHolder;
import app.model.GridNoteHolder;
import app.model.MediaFile;
import app.model.TreeBranchHolder;
import app.util.AppSettings;
import app.util.CategoryViews;
import app.util.DateAndTextUtils;
import app.util.ImageLoadTask;
import app.util.SelectQuery;
import app.util.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the state shared by the load methods, the static load tasks and the inner adapters. The
 * tasks reach the activity through weak references and write its public fields directly from
 * onPostExecute, which runs on the main thread.
 */
public class NoteListActivity extends MediaActivity {

    /**
     * Hidden by NoteLoadTask once a page of notes arrives, whatever the outcome.
     */
    public View loadingView;
    /**
     * NoteLoadTask treats a null album as an empty result. PhotoAdapter reads its title on every
     * bind, so it must be set before photos are bound.
     */
    public EntryItem currentAlbum;
    public NoteListActivity self = this;
    public AppBarLayout appBarLayout;
    public RecyclerView recyclerNoteGrid;
    public MediaAdapter mediaAdapter;

    /**
     * Values above -1 limit every load to that album, and loadNotes also accepts notes whose
     * parentId matches. The album clause is added after hasFilter is computed, so the album alone
     * never turns the filter icon on.
     */
    public int albumId;
    /**
     * Set by updateScreenMetrics and applied to recyclerNoteGrid's height in setupLists, so
     * updateScreenMetrics has to run first.
     */
    public int listHeight;
    /**
     * When true and appBarExpanded is false, showing the search panel in portrait collapses the
     * app bar and sets appBarExpanded. It happens again only after that flag is cleared.
     */
    public boolean autoCollapse     = false;
    /**
     * Set by the note-grid scroll listener before it asks for the next page, and cleared by every
     * load task's onPostExecute. While it is set, onScrollStateChanged neither starts another page
     * nor schedules a button hide.
     */
    public boolean loadingMore      = false;
    /**
     * Rows per page. A load grows it by scrollTarget when scrollTarget is larger, so the position
     * to restore falls inside the first page, and every load task puts it back to 100 when it
     * finishes.
     */
    public int pageLimit            = 100;
    /**
     * First-visible position above which scrolling up shows the scroll-to-top button; at 15 the
     * button appears once position 16 or later is the first child.
     */
    public int scrollThreshold      = 15;
    // Posts the scroll-to-top button's delayed hides, so that a show can cancel them.
    public final Handler hideHandler = new Handler(Looper.getMainLooper());
    /**
     * Adapter position to return to after a load. Values above 0 make the location and note tasks
     * scroll there, and values above pageLimit also widen the page.
     */
    public int scrollTarget         = -1;

    /**
     * Read by setSearchVisible to choose VISIBLE or INVISIBLE for the header, and set to true
     * there when autoCollapse collapses the bar.
     */
    public boolean appBarExpanded   = false;
    /**
     * Recomputed by each load method from its own clauses, before the album and search clauses are
     * added. NoteLoadTask checks it first when picking the empty-state message.
     */
    public boolean hasFilter        = false;
    public boolean keyboardWaiting  = false;
    /**
     * When true, NoteLoadTask passes false to setSearchVisible even with no search text.
     */
    public boolean suppressEmptyState = false;
    public boolean searchCollapsed;
    public View headerView;
    public RecyclerView recyclerLocationTree;
    public RecyclerView recyclerDates;
    public RecyclerView recyclerLocations;
    public RecyclerView recyclerPhotos;
    public View focusSink;

    /**
     * Empty means no search. Otherwise loadNotes adds a GLOB clause for it and NoteAdapter
     * highlights it in titles and text.
     */
    public String searchQuery       = "";
    public int restoreIndex         = -1;
    /**
     * When not null, this SQL is added as it stands to the WHERE clauses of every load.
     */
    public String extraSqlFilter    = null;
    /**
     * Adds star = 1 to every load; loadNotes adds the same clause for includeStarredFolders.
     */
    public boolean starredOnly      = false;
    public boolean fullScreen       = false;

    /**
     * Drawable id shown by searchIcon, switched by loadNotes according to searchQuery.
     */
    public int searchIconOnOff          = R.drawable.ic_search;
    public int filterIconRes;
    public int imageCount;
    public int mediaIconRes;
    public int locationIconRes;
    public int sortIconRes;

    /**
     * Set to true by updateScreenMetrics in landscape and not cleared there when the screen
     * returns to portrait.
     */
    public boolean alwaysShowList   = false;
    /**
     * photoOnly, videoOnly and imageOnly choose the mediaTypes clause in loadPhotos, with
     * photoOnly taking precedence. photoOnly and videoOnly are also passed to PhotoLoadTask as its
     * type switches.
     */
    public boolean photoOnly        = false;
    public boolean videoOnly        = false;
    public boolean includeStarredFolders = false;
    public boolean imageOnly        = false;
    /**
     * audioFilter and videoFilter choose the mediaTypes clause in loadAudio, audioFilter first.
     * Both are passed to AudioLoadTask to decide which files it keeps.
     */
    public boolean audioFilter;
    public boolean videoFilter;

    public PhotoAdapter photoAdapter;
    public LocationTreeAdapter locationTreeAdapter;
    public LocationDateAdapter locationDateAdapter;
    public NoteAdapter noteAdapter;
    public RecyclerView recyclerNotes;
    public View emptyOverlay;
    public View emptyStateView;
    public View searchPanel;
    public SearchView searchView;
    public EditText searchEditText;
    public View scrollToTopButton;
    public CategoryViews categoryViews;
    /**
     * Formatted location names keyed by locationId. AddressLoadTask fills it, and NoteAdapter
     * checks it before starting another lookup.
     */
    public HashMap<String, String> addressCache;
    public View expandedPanel;
    public TextView emptyText;
    public ImageView emptyIcon;
    public ImageView filterIcon;
    public ImageView searchIcon;
    public InputMethodManager inputMethodManager;
    /**
     * Both are set by updateScreenMetrics: the full width in portrait, and a 70/30 split in
     * landscape.
     */
    public int mainPanelWidth;
    public int leftPanelWidth;
    public boolean hasLoadedAll;  // Storage permission, read when opening media files
    public boolean hasFiles;
    public boolean restoringState;
    public boolean pickMode;
    public boolean hasAudios;
    public boolean albumMode;
    public boolean sortChanged;
    public boolean filterChanged;
    /**
     * These three offsets count the Notes rows already read by the audio, photo and location-tree
     * tasks. They are kept apart from the adapters' sizes because one row can give several files,
     * no files, or extra parent rows.
     */
    private int audioRowOffset;
    private int photoRowOffset;
    private int treeRowOffset;

    /**
     * Set on the empty-state view by the tasks: retry after a filtered note load and after any
     * empty fresh load of the other lists, search when a note search found nothing, and add when
     * there were no notes at all.
     */
    public View.OnClickListener retryClickListener;
    public View.OnClickListener searchEmptyClickListener;
    public View.OnClickListener addEmptyClickListener;

    /**
     * Requests a page of files for the media list. The type switches, the starred flag and the
     * extra filter decide hasFilter, and the album clause is added afterwards. With append true
     * the page continues from audioRowOffset; with false it starts at offset 0 and the task
     * replaces the list.
     */
    public void loadAudio(boolean append) {
        List<String> whereClauses = new ArrayList<>();
        // audioFilter takes precedence when both switches are set.
        if (audioFilter) {
            whereClauses.add("mediaTypes LIKE \"%2%\"");
        } else if (videoFilter) {
            whereClauses.add("mediaTypes LIKE \"%4%\" OR mediaTypes LIKE \"%5%\"");
        }
        if (starredOnly) {
            whereClauses.add("star = 1");
        }
        if (extraSqlFilter != null) {
            whereClauses.add(extraSqlFilter);
        }
        hasFilter = !whereClauses.isEmpty();
        updateFilterIcon(hasFilter);
        if (albumId > -1) {
            whereClauses.add(StringHelper.newBuilder("albumId = ").append(albumId).toString());
        }

        int offset = 0;
        // When appending, the offset is the number of note rows already read, so the next page
        // starts after the notes already shown.
        if (append) {
            offset = audioRowOffset;
        }

        // Worked example: with pageLimit 100 and scrollTarget 250 the limit becomes 350 and is
        // stored back in pageLimit until the task resets it. With scrollTarget 80 the limit stays
        // 100.
        int limit = pageLimit;
        if (scrollTarget > limit) {
            limit += scrollTarget;
        }
        pageLimit = limit;

        // The task runs the query off the main thread and updates mediaAdapter in onPostExecute.
        new AudioLoadTask(this, whereClauses, limit, offset, append, audioFilter, videoFilter).execute(new Void[0]);
    }

    /**
     * Requests a page of files for the photo list in the same way, continuing from photoRowOffset
     * when appending.
     */
    public void loadPhotos(boolean append) {
        List<String> whereClauses = new ArrayList<>();
        // photoOnly takes precedence over videoOnly and imageOnly, which share one clause.
        if (photoOnly) {
            whereClauses.add("mediaTypes LIKE \"%0%\" OR mediaTypes LIKE \"%3%\"");
        } else if (videoOnly || imageOnly) {
            whereClauses.add("mediaTypes = 1 OR mediaTypes LIKE \"%11%\" OR mediaTypes LIKE \"%|1\" OR mediaTypes LIKE \"1|%\"");
        }
        if (starredOnly) {
            whereClauses.add("star = 1");
        }
        if (extraSqlFilter != null) {
            whereClauses.add(extraSqlFilter);
        }
        hasFilter = !whereClauses.isEmpty();
        updateFilterIcon(hasFilter);
        if (albumId > -1) {
            whereClauses.add(StringHelper.newBuilder("albumId = ").append(albumId).toString());
        }

        int offset = 0;
        // Uses the same row-based offset as loadAudio, kept in photoRowOffset rather than taken
        // from the number of photos shown.
        if (append) {
            offset = photoRowOffset;
        }

        int limit = pageLimit;
        if (scrollTarget > limit) {
            limit += scrollTarget;
        }
        pageLimit = limit;

        new PhotoLoadTask(this, whereClauses, limit, offset, append, photoOnly, videoOnly).execute(new Void[0]);
    }

    /**
     * Requests a page of location-by-date rows. Only the starred flag and the extra filter count
     * as filters here.
     */
    public void loadLocations(boolean append) {
        List<String> whereClauses = new ArrayList<>();
        if (starredOnly) {
            whereClauses.add("star = 1");
        }
        if (extraSqlFilter != null) {
            whereClauses.add(extraSqlFilter);
        }
        hasFilter = !whereClauses.isEmpty();
        updateFilterIcon(hasFilter);
        if (albumId > -1) {
            whereClauses.add(StringHelper.newBuilder("albumId = ").append(albumId).toString());
        }

        int offset = 0;
        // LocationLoadTask adds one entry per grouped row, so the adapter's size equals the number
        // of grouped rows already read and serves as the offset.
        if (append) {
            offset = locationDateAdapter.getItemCount();
        }

        int limit = pageLimit;
        if (scrollTarget > limit) {
            limit += scrollTarget;
        }
        pageLimit = limit;

        new LocationLoadTask(this, whereClauses, limit, offset, append).execute(new Void[0]);
    }

    /**
     * Requests a page of the location tree. The offset comes from treeRowOffset because the
     * adapter also holds country and region rows that the task inserts without reading them from
     * this query.
     */
    public void loadLocationTree(boolean append) {
        List<String> whereClauses = new ArrayList<>();
        if (starredOnly) {
            whereClauses.add("star = 1");
        }
        if (extraSqlFilter != null) {
            whereClauses.add(extraSqlFilter);
        }
        hasFilter = !whereClauses.isEmpty();
        updateFilterIcon(hasFilter);
        if (albumId > -1) {
            whereClauses.add(StringHelper.newBuilder("albumId = ").append(albumId).toString());
        }

        int offset = 0;
        if (append) {
            offset = treeRowOffset;
        }

        int limit = pageLimit;
        if (scrollTarget > limit) {
            limit += scrollTarget;
        }
        pageLimit = limit;

        new LocationTreeLoadTask(this, whereClauses, limit, offset, append).execute(new Void[0]);
    }

    /**
     * Requests a page of notes for the note grid, and also adds the search clause and updates the
     * search icon.
     */
    public void loadNotes(boolean append) {
        List<String> whereClauses = new ArrayList<>();
        // Either flag adds the same star = 1 clause.
        if (starredOnly || includeStarredFolders) {
            whereClauses.add("star = 1");
        }
        if (extraSqlFilter != null) {
            whereClauses.add(extraSqlFilter);
        }
        hasFilter = !whereClauses.isEmpty();
        updateFilterIcon(hasFilter);
        // The OR is built into one string, so the clause matches notes whose albumId or parentId
        // equals albumId.
        if (albumId > -1) {
            whereClauses.add(StringHelper.newBuilder("albumId = ")
                    .append(albumId)
                    .append(" OR parentId = ")
                    .append(albumId)
                    .toString());
        }

        // The search clause is added after hasFilter is set. A search alone therefore leaves the
        // filter icon off and lets NoteLoadTask fall through to the search message.
        boolean hasSearch = !searchQuery.isEmpty();
        if (hasSearch) {
            String escaped = DateAndTextUtils.accentInsensitiveGlob(searchQuery);
            // Each column is lowercased because SQLite GLOB is case-sensitive. A term matches at
            // the start of the title or text or right after a space, and in tags right after '|'
            // or a space. The pattern comes from DateAndTextUtils.accentInsensitiveGlob and is
            // placed inside double quotes.
            whereClauses.add(StringHelper.newBuilder("lower(n.title) GLOB \"",
                            escaped,
                            "*\" OR lower(n.title) GLOB \"* ",
                            escaped,
                            "*\"")
                    .append(" OR lower(text) GLOB \"")
                    .append(escaped)
                    .append("*\" OR lower(text) GLOB \"* ")
                    .append(escaped)
                    .append("*\"")
                    .append(" OR lower(tags) GLOB \"*|")
                    .append(escaped)
                    .append("*\" OR lower(tags) GLOB \"* ")
                    .append(escaped)
                    .append("*\"")
                    .toString());
        }

        if (hasSearch) {
            searchIconOnOff = R.drawable.ic_search_on;
        } else {
            searchIconOnOff = R.drawable.ic_search;
        }
        searchIcon.setImageResource(searchIconOnOff);

        int offset = 0;
        if (append) {
            // NoteLoadTask adds one record per row, so the adapter's size is the number of notes
            // already read.
            offset = noteAdapter.getItemCount();
        }

        int limit = pageLimit;
        if (scrollTarget > limit) {
            limit += scrollTarget;
        }
        pageLimit = limit;

        new NoteLoadTask(this, whereClauses, limit, offset, append).execute(new Void[0]);
    }

    /**
     * Stores the chosen drawable id in filterIconRes and shows it on filterIcon. Every load method
     * calls it after working out hasFilter.
     */
    public final void updateFilterIcon(boolean filtered) {
        if (filtered) {
            filterIconRes = R.drawable.ic_filter_on;
        } else {
            filterIconRes = R.drawable.ic_filter;
        }
        filterIcon.setImageResource(filterIconRes);
    }

    /**
     * Shows or hides the search panel. With true it hides the panel and clears searchCollapsed; in
     * portrait the header becomes VISIBLE or INVISIBLE (INVISIBLE keeps its space), and in
     * landscape the expanded panel is shown. With false it shows the panel, sets searchCollapsed
     * and, in portrait, removes the header.
     */
    public void setSearchVisible(boolean searchIdle) {
        if (searchIdle) {
            searchCollapsed = false;
            if (isPortrait) {
                searchPanel.setVisibility(View.GONE);
                if (appBarExpanded) {
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.INVISIBLE);
                }
            } else {
                expandedPanel.setVisibility(View.VISIBLE);
                searchPanel.setVisibility(View.GONE);
            }
        } else {
            searchCollapsed = true;
            if (isPortrait) {
                searchPanel.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
                // The collapse happens only while appBarExpanded is false and then sets it to
                // true, so repeated calls collapse the bar once.
                if (autoCollapse && !appBarExpanded) {
                    appBarExpanded = true;
                    appBarLayout.setExpanded(false, true);
                }
            } else {
                searchPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Derives the list height and the panel widths from the screen size after the base class has
     * updated it.
     */
    @Override
    public void updateScreenMetrics() {
        super.updateScreenMetrics();
        if (isPortrait) {
            // Example: screenHeight 2000, spacing1 8 and toolbarHeight 112 give 2000 - 72 - 112 =
            // 1816.
            listHeight = screenHeight - AppSettings.spacing1 * 9 - AppSettings.toolbarHeight;
            mainPanelWidth = leftPanelWidth = screenWidth;
        } else {
            listHeight = screenHeight;
            alwaysShowList = true;
            int width = screenWidth;
            // side-by-side panels: 30% left, 70% main
            leftPanelWidth = (int) (width * 0.3);
            // Example: screenWidth 2000 and spacing1 8 give leftPanelWidth 600 and mainPanelWidth
            // 1400 - 40 = 1360; the int casts truncate.
            mainPanelWidth = (int) (width * 0.7) - AppSettings.spacing1 * 5;
        }
        Math.min(mainPanelWidth, screenHeight);
        getResources().getDimension(R.dimen.dp60);
    }

    /**
     * Waits for the soft keyboard before closing search. Each run checks again after 300 ms and
     * calls itself while keyboardWaiting is set and the input method still accepts text. Once
     * either condition stops, it clears keyboardWaiting and calls closeSearch. new Handler() binds
     * to the calling thread's looper, so the caller needs one, such as the main thread.
     * synchronized covers only the posting, not the later runs.
     */
    public final synchronized void hideKeyboardDelayed() {
        // poll until the keyboard no longer accepts text, then hide it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteListActivity owner = NoteListActivity.this;
                if (owner.keyboardWaiting && owner.inputMethodManager.isAcceptingText()) {
                    NoteListActivity.this.hideKeyboardDelayed();
                } else {
                    NoteListActivity current = NoteListActivity.this;
                    current.keyboardWaiting = false;
                    current.closeSearch();
                }
            }
        }, 300L);
    }

    /**
     * Hides the soft keyboard, drops focus from the search view and moves focus to focusSink, so
     * no text field keeps it. Clearing keyboardWaiting also ends any hideKeyboardDelayed polling
     * at its next check.
     */
    public void closeSearch() {
        // The keyboard can only be hidden through a focused view's window token, so this step is
        // skipped when nothing has focus.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        searchView.clearFocus();
        keyboardWaiting = false;
        if (isPortrait) {
            expandedPanel.setVisibility(View.VISIBLE);
        }
        focusSink.requestFocus();
    }

    /**
     * Sizes the note grid to listHeight, attaches a new MediaAdapter, and wires paging and the
     * scroll-to-top button. Call it after updateScreenMetrics and after scrollToTopButton is set.
     */
    public void setupLists() {
        ViewGroup.LayoutParams layoutParams = recyclerNoteGrid.getLayoutParams();
        layoutParams.height = listHeight;
        recyclerNoteGrid.setLayoutParams(layoutParams);
        MediaAdapter adapter = mediaAdapter = new MediaAdapter(this);
        recyclerNoteGrid.setAdapter(adapter);
        recyclerNoteGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While a page is loading, neither another page nor a button hide is started from
                // here.
                if (!NoteListActivity.this.loadingMore) {
                    // getChildAt(0) is the first attached child view, which stands for the top of
                    // the visible list.
                    int firstVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                    int itemCount = NoteListActivity.this.mediaAdapter.getItemCount();
                    // load the next page when close to the end of the list
                    if (itemCount > 30 && itemCount - firstVisible < 30) {
                        // Example: with 120 items and position 95 first, 25 remain, which is below
                        // 30, so the next page is requested. Lists of 30 items or fewer never page
                        // from here. loadingMore is set before the call so later scroll events
                        // wait for the task.
                        NoteListActivity owner = NoteListActivity.this;
                        owner.loadingMore = true;
                        owner.loadAudio(true);
                    }
                    // Once scrolling stops, the button is hidden half a second later unless a show
                    // cancels the pending hide first.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        hideHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NoteListActivity.this.scrollToTopButton.setVisibility(View.GONE);
                            }
                        }, 500L);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                // Scrolling up past scrollThreshold cancels the pending hides and shows the
                // button. Any other movement, including scrolling down or scrolling up near the
                // top, schedules another hide in 500 ms.
                if (dy < 0) {
                    NoteListActivity owner = NoteListActivity.this;
                    if (firstVisible > owner.scrollThreshold) {
                        // removeCallbacksAndMessages(null) clears every hide posted to hideHandler
                        // so far.
                        hideHandler.removeCallbacksAndMessages(null);
                        owner.scrollToTopButton.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoteListActivity.this.scrollToTopButton.setVisibility(View.GONE);
                    }
                }, 500L);
            }
        });
        // Jumps straight to the top without animation; in landscape it also expands the app bar.
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoteListActivity.this.recyclerNoteGrid.scrollToPosition(0);
                NoteListActivity owner = NoteListActivity.this;
                if (!owner.isPortrait) {
                    owner.appBarLayout.setExpanded(true, true);
                }
            }
        });
    }

    /**
     * Background load for the media list (mediaAdapter). It reads notes that have media paths,
     * expands each row's packed path, type and name strings into MediaFile items, and keeps those
     * that match the type switches. The activity is held weakly so a running task does not keep it
     * alive.
     */
    public static class AudioLoadTask
            extends AsyncTask<Void, Void, List<MediaFile>> {

        public final WeakReference<NoteListActivity> activityRef;
        public List<String> whereClauses;
        public int limit;
        public int offset;
        public boolean append;
        public boolean includeAudio;
        public boolean includeVideo;
        /**
         * Counts cursor rows read, including rows that gave no files, so onPostExecute can advance
         * audioRowOffset by rows rather than by items.
         */
        public int rowCount;

        public AudioLoadTask(NoteListActivity owner,
                             List<String> whereClauses,
                             int limit,
                             int offset,
                             boolean append,
                             boolean includeAudio,
                             boolean includeVideo) {
            this.activityRef = new WeakReference<>(owner);
            this.whereClauses = whereClauses;
            this.limit = limit;
            this.offset = offset;
            this.append = append;
            this.includeAudio = includeAudio;
            this.includeVideo = includeVideo;
        }

        @Override
        public List<MediaFile> doInBackground(Void... voids) {
            List<MediaFile> results = new ArrayList<>();
            NoteListActivity owner = activityRef.get();
            // A collected or finishing activity gets an empty list, which onPostExecute then
            // ignores because it checks the same condition.
            if (owner == null || owner.isFinishing()) {
                return results;
            }

            DiaryDatabase db = DiaryDatabase.getInstance(owner);
            List<String> whereClauses = this.whereClauses;
            int limit = this.limit;
            int offset = this.offset;
            boolean includeAudio = this.includeAudio;
            boolean includeVideo = this.includeVideo;

            if (db == null) {
                throw null;
            }

            results = new ArrayList<>();
            // 1 when either switch is on. With both off, only files for which isMedia() is false
            // are kept.
            int filterMode = includeAudio || includeVideo ? 1 : 0;

            SelectQuery query = new SelectQuery(db.mosaicPathColumns, "Notes");
            // Rows without a mediaPaths value are excluded in SQL, before paging, so the offsets
            // count only notes with media.
            query.where("mediaPaths NOT NULL");
            for (String clause : whereClauses) {
                if (!clause.isEmpty()) {
                    query.where(clause);
                }
            }
            // A limit of 0 or less reads every row from the start and ignores the offset.
            if (limit > 0) {
                query.limit(limit);
                query.offset(offset);
            }

            // filterOrderBy 3 sorts ascending and every other value sorts descending, on date and
            // pos joined as text.
            if (AppSettings.filterOrderBy == 3) {
                query.orderBy("(date||pos) ASC");
            } else {
                query.orderBy("(date||pos) DESC");
            }

            SQLiteDatabase database = db.getReadableDatabase();
            // The open database is also stored on the shared DiaryDatabase instance.
            db.database = database;

            query.build();
            Cursor cursor = database.rawQuery(query.sql, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Columns are read by index, so mosaicPathColumns must list the id, paths, types
                // and names in this order.
                long noteId = cursor.getLong(0);
                String paths = cursor.getString(1);
                String types = cursor.getString(2);
                String names = cursor.getString(3);
                // A null names column becomes empty so the split below still works; files without
                // a name then get an empty string.
                if (names == null) {
                    names = "";
                }
                rowCount++;
                if (!paths.isEmpty()) {
                    // Paths, types and names are packed the same way: groups separated by ↩, and
                    // files within a group separated by |. Example: paths "a|b↩c" with types
                    // "0|2↩1" yield a with type 0, b with type 2 and c with type 1. Types need an
                    // entry at the same position as each path.
                    List<String> pathList = DateAndTextUtils.splitKeepingEmpty(paths, "↩");
                    List<String> typeList = DateAndTextUtils.splitKeepingEmpty(types, "↩");
                    List<String> nameList = DateAndTextUtils.splitKeepingEmpty(names, "↩");

                    for (int i = 0; i < pathList.size(); i++) {
                        // split takes a regular expression, hence the escaped bar. Java's split
                        // also drops trailing empty pieces.
                        String[] pathParts = pathList.get(i).split("\\|");
                        String[] typeParts = typeList.get(i).split("\\|");
                        String[] nameParts = nameList.size() > i
                                ? nameList.get(i).split("\\|")
                                : null;

                        for (int fileIndex = 0; fileIndex < pathParts.length; fileIndex++) {
                            // Empty path slots are skipped, but their position still counts when
                            // matching types and names.
                            if (pathParts[fileIndex].isEmpty()) {
                                continue;
                            }
                            String extra;
                            if (nameParts != null && nameParts.length > fileIndex) {
                                extra = nameParts[fileIndex];
                            } else {
                                extra = "";
                            }
                            // Integer.parseInt throws NumberFormatException for an empty or
                            // non-numeric type slot; unlike PhotoLoadTask, no default is applied
                            // here.
                            MediaFile media = new MediaFile(noteId, pathParts[fileIndex],
                                    Integer.parseInt(typeParts[fileIndex]), extra);
                            // A file is kept if it is audio with includeAudio set, a document per
                            // MediaFile.isDocument with includeVideo set, or a non-media file when
                            // neither switch is set.
                            if ((includeAudio && MediaFile.isAudio(media.type))
                                    || (includeVideo && MediaFile.isDocument(media.type))
                                    || (filterMode == 0 && !media.isMedia())) {
                                results.add(media);
                            }
                        }
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
            return results;
        }

        @Override
        public void onPostExecute(List<MediaFile> results) {
            super.onPostExecute(results);
            NoteListActivity owner = activityRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            boolean append = this.append;
            owner.pageLimit = 100;
            owner.loadingMore = false;
            // Example: appending a page that read 100 rows onto an offset of 100 gives 200. A
            // fresh load sets the offset to its own row count.
            owner.audioRowOffset = append ? owner.audioRowOffset + rowCount : rowCount;
            // An empty appended page changes nothing, which is how the end of the list is reached.
            // An empty fresh load shows the empty state with the retry listener.
            if (results.size() > 0) {
                owner.emptyStateView.setVisibility(View.GONE);
                owner.recyclerNoteGrid.setVisibility(View.VISIBLE);
                if (append) {
                    owner.mediaAdapter.items.addAll(results);
                    // The start is computed after addAll: 150 items after adding 50 gives a start
                    // of 100.
                    owner.mediaAdapter.notifyItemRangeInserted(owner.mediaAdapter.items.size() - results.size(), results.size());
                } else {
                    // The task's list becomes the adapter's list, so later appends add to this
                    // same object.
                    owner.mediaAdapter.items = results;
                    owner.mediaAdapter.notifyDataSetChanged();
                }
            } else if (!append) {
                owner.recyclerNoteGrid.setVisibility(View.GONE);
                owner.emptyStateView.setVisibility(View.VISIBLE);
                owner.emptyIcon.setImageResource(R.drawable.ic_filter_on);
                owner.emptyText.setText(R.string.no_res_change);
                owner.emptyStateView.setOnClickListener(owner.retryClickListener);
            }
        }
    }

    /**
     * Background load for the photo list, built like AudioLoadTask but keeping images and videos.
     * Its results fill photoAdapter and make recyclerLocationTree visible.
     */
    public static class PhotoLoadTask
            extends AsyncTask<Void, Void, List<MediaFile>> {

        public final WeakReference<NoteListActivity> activityRef;
        public List<String> whereClauses;
        public int limit;
        public int offset;
        public boolean append;
        public boolean includePhotos;
        public boolean includeOther;
        public int rowCount;

        public PhotoLoadTask(NoteListActivity owner,
                             List<String> whereClauses,
                             int limit,
                             int offset,
                             boolean append,
                             boolean includePhotos,
                             boolean includeOther) {
            this.activityRef = new WeakReference<>(owner);
            this.whereClauses = whereClauses;
            this.limit = limit;
            this.offset = offset;
            this.append = append;
            this.includePhotos = includePhotos;
            this.includeOther = includeOther;
        }

        @Override
        public List<MediaFile> doInBackground(Void... params) {
            List<MediaFile> results = new ArrayList<>();
            NoteListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return results;
            }

            DiaryDatabase db = DiaryDatabase.getInstance(activity);
            List<String> whereClauses = this.whereClauses;
            int limit = this.limit;
            int offset = this.offset;
            boolean includePhotos = this.includePhotos;
            boolean includeOther = this.includeOther;

            if (db == null) {
                throw null;
            }

            results = new ArrayList<>();
            // 1 when either switch is on. With both off, every file for which isMedia() is true is
            // kept.
            int hasExtra = includePhotos || includeOther ? 1 : 0;

            SelectQuery query = new SelectQuery(db.mosaicPathColumns, "Notes");
            query.where("mediaPaths NOT NULL");
            for (String clause : whereClauses) {
                if (!clause.isEmpty()) {
                    query.where(clause);
                }
            }
            if (limit > 0) {
                query.limit(limit);
                query.offset(offset);
            }

            if (AppSettings.filterOrderBy == 3) {
                query.orderBy("(date||pos) ASC");
            } else {
                query.orderBy("(date||pos) DESC");
            }

            SQLiteDatabase database = db.getReadableDatabase();
            db.database = database;

            query.build();
            Cursor cursor = database.rawQuery(query.sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long noteId = cursor.getLong(0);
                String paths = cursor.getString(1);
                String types = cursor.getString(2);
                String names = cursor.getString(3);
                if (names == null) {
                    names = "";
                }
                rowCount++;
                if (!paths.isEmpty()) {
                    List<String> pathList = DateAndTextUtils.splitKeepingEmpty(paths, "↩");
                    List<String> typeList = DateAndTextUtils.splitKeepingEmpty(types, "↩");
                    List<String> nameList = DateAndTextUtils.splitKeepingEmpty(names, "↩");

                    for (int i = 0; i < pathList.size(); i++) {
                        String[] pathParts = pathList.get(i).split("\\|");
                        String[] typeParts = typeList.get(i).split("\\|");
                        String[] nameParts = nameList.size() > i
                                ? nameList.get(i).split("\\|")
                                : null;

                        for (int fileIndex = 0; fileIndex < pathParts.length; fileIndex++) {
                            String extra = nameParts != null && nameParts.length > fileIndex
                                    ? nameParts[fileIndex]
                                    : "";
                            if (pathParts[fileIndex].isEmpty()) {
                                continue;
                            }
                            String typeStr = typeParts[fileIndex];
                            // An empty type slot defaults to 0, so parseInt does not fail on it.
                            if (typeStr.isEmpty()) {
                                typeStr = "0";
                            }
                            MediaFile media = new MediaFile(noteId, pathParts[fileIndex],
                                    Integer.parseInt(typeStr), extra);
                            // A file is kept if it is an image with includePhotos set, a video
                            // with includeOther set, or any media file when neither is set.
                            if ((includePhotos && MediaFile.isImage(media.type))
                                    || (includeOther && MediaFile.isVideo(media.type))
                                    || (hasExtra == 0 && media.isMedia())) {
                                results.add(media);
                            }
                        }
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
            return results;
        }

        @Override
        public void onPostExecute(List<MediaFile> results) {
            super.onPostExecute(results);
            NoteListActivity owner = activityRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            boolean append = this.append;
            owner.pageLimit = 100;
            owner.loadingMore = false;
            // Advanced by rows read, as in AudioLoadTask.
            owner.photoRowOffset = append ? owner.photoRowOffset + rowCount : rowCount;
            if (results.size() > 0) {
                owner.emptyStateView.setVisibility(View.GONE);
                owner.recyclerLocationTree.setVisibility(View.VISIBLE);
                if (append) {
                    owner.photoAdapter.items.addAll(results);
                    owner.photoAdapter.notifyItemRangeInserted(owner.photoAdapter.items.size() - results.size(), results.size());
                } else {
                    owner.photoAdapter.items = results;
                    owner.photoAdapter.notifyDataSetChanged();
                }
            } else if (!append) {
                owner.recyclerLocationTree.setVisibility(View.GONE);
                owner.emptyStateView.setVisibility(View.VISIBLE);
                owner.emptyIcon.setImageResource(R.drawable.ic_filter_on);
                owner.emptyText.setText(R.string.no_res_change);
                owner.emptyStateView.setOnClickListener(owner.retryClickListener);
            }
        }
    }

    /**
     * Background load for the note grid. It joins notes to their category and album, applies the
     * clauses plus private = 0, orders by the saved sort setting, and builds one DiaryRecord per
     * row. The inner joins drop notes whose catId or albumId has no matching row.
     */
    public static class NoteLoadTask
            extends AsyncTask<Void, Void, List<DiaryRecord>> {

        public final WeakReference<NoteListActivity> activityRef;
        public List<String> whereClauses;
        public int limit;
        public int offset;
        public boolean append;

        public NoteLoadTask(NoteListActivity owner,
                            List<String> whereClauses,
                            int limit,
                            int offset,
                            boolean append) {
            this.activityRef = new WeakReference<>(owner);
            this.whereClauses = whereClauses;
            this.limit = limit;
            this.offset = offset;
            this.append = append;
        }

        @Override
        public List<DiaryRecord> doInBackground(Void... params) {
            List<DiaryRecord> results = new ArrayList<>();
            NoteListActivity owner = activityRef.get();
            if (owner == null || owner.isFinishing()) {
                return results;
            }

            DiaryDatabase db = DiaryDatabase.getInstance(owner);
            List<String> whereClauses = this.whereClauses;
            int limit = this.limit;
            int offset = this.offset;

            if (db == null) {
                throw null;
            }

            results = new ArrayList<>();
            SelectQuery query = new SelectQuery(
                    db.noteSelectAll,
                    "Notes n INNER JOIN Cats c on n.catId = c._id "
                            + "INNER JOIN Albums a on n.albumId = a._id");

            // A null list is treated as no clauses.
            if (whereClauses == null) {
                whereClauses = new ArrayList<>();
            }

            for (String clause : whereClauses) {
                if (!clause.isEmpty()) {
                    query.where(clause);
                }
            }

            AppSettings.placeholderValue();
            // Added on every load, so notes whose private column is not 0 are not listed here.
            query.where("private = 0");

            String orderBy;
            // With useDateTime and sort index 0 or 3, rows are ordered by dateTime and pos with
            // n._id as tie-breaker: 3 ascending, 0 descending. Every other case looks up
            // orderByValues, which must have an entry at filterOrderBy.
            if (AppSettings.useDateTime) {
                if (AppSettings.filterOrderBy == 0
                        || AppSettings.filterOrderBy == 3) {
                    if (AppSettings.filterOrderBy == 3) {
                        orderBy = "(dateTime||pos) ASC, n._id ASC";
                    } else {
                        orderBy = "(dateTime||pos) DESC, n._id DESC";
                    }
                } else {
                    orderBy = AppSettings.orderByValues[AppSettings.filterOrderBy];
                }
            } else {
                orderBy = AppSettings.orderByValues[AppSettings.filterOrderBy];
            }
            query.orderBy(orderBy);
            if (limit > 0) {
                query.limit(limit);
                query.offset(offset);
            }

            SQLiteDatabase database = db.getReadableDatabase();
            db.database = database;

            // An SQLiteException is caught: the SQL is rebuilt and logged, and the records read
            // before the failure, possibly none, are returned.
            try {
                query.build();
                Cursor cursor = database.rawQuery(query.sql, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // DiaryRecord reads its fields from the current cursor row, whose columns come
                    // from noteSelectAll.
                    results.add(new DiaryRecord(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (SQLiteException e) {
                query.build();
                Log.e("DQueryException", query.sql);
            }
            return results;
        }

        @Override
        public void onPostExecute(List<DiaryRecord> results) {
            super.onPostExecute(results);
            NoteListActivity owner = activityRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            boolean append = this.append;
            owner.loadingView.setVisibility(View.GONE);
            owner.pageLimit = 100;
            owner.loadingMore = false;

            // A null currentAlbum is handled like an empty page, since the album's displayMode
            // decides how rows are shown.
            if (results.size() <= 0 || owner.currentAlbum == null) {
                if (!append) {
                    owner.recyclerPhotos.setVisibility(View.GONE);
                    owner.recyclerNotes.setVisibility(View.GONE);
                    owner.emptyStateView.setVisibility(View.VISIBLE);
                    // Message precedence: an active filter first, then a non-empty search, then
                    // the prompt to add a note.
                    if (owner.hasFilter) {
                        owner.emptyIcon.setImageResource(R.drawable.ic_filter_on);
                        owner.emptyText.setText(R.string.no_res_change);
                        owner.emptyStateView.setOnClickListener(owner.retryClickListener);
                    } else if (!owner.searchQuery.isEmpty()) {
                        owner.emptyIcon.setImageResource(R.drawable.ic_search_on);
                        owner.emptyText.setText(R.string.no_res_search);
                        owner.emptyStateView.setOnClickListener(owner.searchEmptyClickListener);
                    } else {
                        owner.emptyIcon.setImageResource(R.drawable.ic_add);
                        owner.emptyText.setText(R.string.no_res_add);
                        owner.emptyStateView.setOnClickListener(owner.addEmptyClickListener);
                    }
                }
            } else {
                owner.emptyStateView.setVisibility(View.GONE);
                // Rows are applied only when the album's displayMode is 0; other modes leave
                // recyclerPhotos untouched here.
                if (owner.currentAlbum.displayMode == 0) {
                    owner.recyclerPhotos.setVisibility(View.VISIBLE);
                    if (append) {
                        owner.noteAdapter.items.addAll(results);
                        owner.noteAdapter.notifyItemRangeInserted(owner.noteAdapter.items.size() - results.size(), results.size());
                    } else {
                        owner.noteAdapter.items = results;
                        owner.noteAdapter.notifyDataSetChanged();
                    }

                    // After the rows are in place, the list jumps to scrollTarget and a
                    // PendingScrollRunnable is posted 100 ms later.
                    if (owner.scrollTarget > 0) {
                        owner.recyclerPhotos.scrollToPosition(owner.scrollTarget);
                        new Handler().postDelayed(new PendingScrollRunnable(owner), 100L);
                    }
                }
            }

            // Runs for every outcome, appended or not. Search text or suppressEmptyState keeps the
            // search panel showing; otherwise it is hidden.
            boolean showSearch = owner.searchQuery.isEmpty() && !owner.suppressEmptyState;
            owner.setSearchVisible(showSearch);
        }
    }

    /**
     * Background load for the location tree. Rows are grouped by location and sorted by country,
     * region and city. A country or region row is inserted before the first child of a group that
     * has no such row yet. Inserted parents get pageCount 0, so they add nothing to the totals
     * that tallyNotes builds from the rows below them.
     */
    public static class LocationTreeLoadTask
            extends AsyncTask<Void, Void, List<DiaryEntry>> {

        public final WeakReference<NoteListActivity> activityRef;
        public List<String> whereClauses;
        public int limit;
        public int offset;
        public boolean append;

        /**
         * Counts query rows only, not inserted parents, so treeRowOffset stays in step with the
         * SQL offset.
         */
        public int rowCount;

        public LocationTreeLoadTask(NoteListActivity owner,
                                    List<String> whereClauses,
                                    int limit,
                                    int offset,
                                    boolean append) {
            this.activityRef = new WeakReference<>(owner);
            this.whereClauses = whereClauses;
            this.limit = limit;
            this.offset = offset;
            this.append = append;
        }

        @Override
        public List<DiaryEntry> doInBackground(Void... params) {
            List<DiaryEntry> results = new ArrayList<>();
            NoteListActivity owner = activityRef.get();
            if (owner == null || owner.isFinishing()) {
                return results;
            }

            DiaryDatabase db = DiaryDatabase.getInstance(owner);
            List<String> whereClauses = this.whereClauses;
            int limit = this.limit;
            int offset = this.offset;

            if (db == null) {
                throw null;
            }

            results = new ArrayList<>();
            HashSet<String> seenCountries = new HashSet<>();
            HashSet<String> seenRegions = new HashSet<>();
            // When appending, the countries and regions already shown are marked as seen, so a
            // page that continues a group does not insert its parent again.
            if (this.append) {
                for (DiaryEntry shown : owner.locationTreeAdapter.items) {
                    seenCountries.add(shown.getCountryPart());
                    if (!shown.getRegionPart().equals("000")) {
                        seenRegions.add(shown.getCountryRegionPart());
                    }
                }
            }

            SQLiteDatabase database = db.getReadableDatabase();
            db.database = database;

            SelectQuery query = new SelectQuery(
                    db.locationJoinColumns,
                    "Notes n INNER JOIN Locations l on n.locationId = l.locationId");

            for (String clause : whereClauses) {
                if (!clause.isEmpty()) {
                    query.where(clause);
                }
            }

            // One row per locationId; the columns come from locationJoinColumns.
            query.groupBy("n.locationId");
            query.orderBy("countryName ASC, region ASC, city ASC");
            if (limit > 0) {
                query.limit(limit);
                query.offset(offset);
            }

            query.build();
            Cursor cursor = database.rawQuery(query.sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DiaryEntry entry = new DiaryEntry(cursor);
                // Example: if the first row is a city in a country and region not seen yet,
                // results get the country row, the region row and then the city, which is three
                // items for one counted row.
                rowCount++;
                // insert missing country and region parent rows before their children
                if (!seenCountries.contains(entry.getCountryPart())) {
                    seenCountries.add(entry.getCountryPart());
                    // A row that is itself the country only marks the country as seen; no parent
                    // is fetched for it.
                    if (!entry.isCountry) {
                        // The country row is looked up by the country part with six zeros appended.
                        DiaryEntry parent = db.getLocation(entry.getCountryPart() + "000000");
                        parent.pageCount = 0;
                        results.add(parent);
                    }
                }
                // Entries whose region part is "000" never trigger a region parent.
                if (!entry.getRegionPart().equals("000")
                        && !seenRegions.contains(entry.getCountryRegionPart())) {
                    seenRegions.add(entry.getCountryRegionPart());
                    // Likewise, a region row needs no separate parent. The region key is the
                    // country-region part with three zeros appended.
                    if (!entry.isRegion) {
                        DiaryEntry parent = db.getLocation(entry.getCountryRegionPart() + "000");
                        parent.pageCount = 0;
                        results.add(parent);
                    }
                }
                results.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return results;
        }

        @Override
        public void onPostExecute(List<DiaryEntry> results) {
            super.onPostExecute(results);
            NoteListActivity owner = activityRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            boolean append = this.append;
            owner.pageLimit = 100;
            owner.loadingMore = false;
            owner.treeRowOffset = append ? owner.treeRowOffset + rowCount : rowCount;
            if (results.size() > 0) {
                owner.emptyStateView.setVisibility(View.GONE);
                owner.recyclerLocations.setVisibility(View.VISIBLE);
                if (append) {
                    owner.locationTreeAdapter.items.addAll(results);
                    // Only the new rows are tallied, adding to the existing totals.
                    owner.locationTreeAdapter.tallyNotes(results);
                    owner.locationTreeAdapter.notifyItemRangeInserted(owner.locationTreeAdapter.items.size() - results.size(), results.size());
                } else {
                    owner.locationTreeAdapter.items = results;
                    owner.locationTreeAdapter.expandedCountries = new ArrayList<>();
                    owner.locationTreeAdapter.expandedRegions = new ArrayList<>();
                    owner.locationTreeAdapter.countryCounts = new HashMap<>();
                    owner.locationTreeAdapter.regionCounts = new HashMap<>();
                    owner.locationTreeAdapter.tallyNotes(results);
                    owner.locationTreeAdapter.notifyDataSetChanged();
                }

                // Jumps to scrollTarget and posts a PendingSelectionRunnable 100 ms later.
                if (owner.scrollTarget > 0) {
                    owner.recyclerLocations.scrollToPosition(owner.scrollTarget);
                    new Handler().postDelayed(new PendingSelectionRunnable(owner), 100L);
                }
            } else if (!append) {
                owner.recyclerLocations.setVisibility(View.GONE);
                owner.emptyStateView.setVisibility(View.VISIBLE);
                owner.emptyIcon.setImageResource(R.drawable.ic_filter_on);
                owner.emptyText.setText(R.string.no_res_change);
                owner.emptyStateView.setOnClickListener(owner.retryClickListener);
            }
        }
    }

    /**
     * Background load for the location-by-date list: one row per date and location, newest first.
     * Its onPostExecute also records where headers, sub-headers and dividers fall.
     */
    public static class LocationLoadTask
            extends AsyncTask<Void, Void, List<DiaryEntry>> {

        public final WeakReference<NoteListActivity> activityRef;
        public List<String> whereClauses;
        public int limit;
        public int offset;
        public boolean append;

        public LocationLoadTask(NoteListActivity owner,
                                List<String> whereClauses,
                                int limit,
                                int offset,
                                boolean append) {
            this.activityRef = new WeakReference<>(owner);
            this.whereClauses = whereClauses;
            this.limit = limit;
            this.offset = offset;
            this.append = append;
        }

        @Override
        public List<DiaryEntry> doInBackground(Void... params) {
            List<DiaryEntry> results = new ArrayList<>();
            NoteListActivity owner = activityRef.get();
            if (owner == null || owner.isFinishing()) {
                return results;
            }

            DiaryDatabase db = DiaryDatabase.getInstance(owner);
            List<String> whereClauses = this.whereClauses;
            int limit = this.limit;
            int offset = this.offset;

            if (db == null) {
                throw null;
            }

            results = new ArrayList<>();
            SQLiteDatabase database = db.getReadableDatabase();
            db.database = database;

            SelectQuery query = new SelectQuery(
                    db.locationJoinDateColumns,
                    "Notes n INNER JOIN Locations l on n.locationId = l.locationId");

            for (String clause : whereClauses) {
                if (!clause.isEmpty()) {
                    query.where(clause);
                }
            }

            // Grouping by date and location makes each result row one date-location pair, and the
            // offset in loadLocations counts these groups.
            query.groupBy("date, n.locationId");
            query.orderBy("(date||pos) DESC");
            if (limit > 0) {
                query.limit(limit);
                query.offset(offset);
            }

            query.build();
            Cursor cursor = database.rawQuery(query.sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // One DiaryEntry per grouped row, built from the columns in
                // locationJoinDateColumns.
                results.add(new DiaryEntry(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return results;
        }

        @Override
        public void onPostExecute(List<DiaryEntry> results) {
            super.onPostExecute(results);
            NoteListActivity owner = activityRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            boolean append = this.append;
            owner.pageLimit = 100;
            owner.loadingMore = false;
            if (results.size() > 0) {
                owner.emptyStateView.setVisibility(View.GONE);
                owner.recyclerDates.setVisibility(View.VISIBLE);
                if (append) {
                    // For an appended page, positions continue from the current size and compare
                    // against the last shown row, so a header is not repeated where a group
                    // carries over the page boundary.
                    List<DiaryEntry> shown = owner.locationDateAdapter.items;
                    owner.locationDateAdapter.markPositions(results, shown.size(),
                            shown.isEmpty() ? null : shown.get(shown.size() - 1));
                    owner.locationDateAdapter.items.addAll(results);
                    owner.locationDateAdapter.notifyItemRangeInserted(owner.locationDateAdapter.items.size() - results.size(), results.size());
                } else {
                    owner.locationDateAdapter.items = results;
                    // A fresh load replaces all three position sets before marking.
                    owner.locationDateAdapter.headerPositions = new HashSet<>();
                    owner.locationDateAdapter.subHeaderPositions = new HashSet<>();
                    owner.locationDateAdapter.dividerPositions = new HashSet<>();

                    int folderChanges = owner.locationDateAdapter.markPositions(results, 0, null);
                    // Exactly one folder change, as when every row shares one non-empty folder,
                    // clears the dividers so no label gets the folder prefix. Appended pages do
                    // not get this treatment.
                    if (folderChanges == 1) {
                        owner.locationDateAdapter.dividerPositions.clear();
                    }
                    owner.locationDateAdapter.notifyDataSetChanged();
                }

                if (owner.scrollTarget > 0) {
                    owner.recyclerDates.scrollToPosition(owner.scrollTarget);
                    // Jumps to scrollTarget and posts a SelectionResetRunnable 100 ms later.
                    new Handler().postDelayed(new SelectionResetRunnable(owner), 100L);
                }
            } else if (!append) {
                owner.recyclerDates.setVisibility(View.GONE);
                owner.emptyStateView.setVisibility(View.VISIBLE);
                owner.emptyIcon.setImageResource(R.drawable.ic_filter_on);
                owner.emptyText.setText(R.string.no_res_change);
                owner.emptyStateView.setOnClickListener(owner.retryClickListener);
            }
        }
    }

    /**
     * Draws the location tree from items in query order, including the inserted parent rows.
     * Country and region codes listed in expandedCountries and expandedRegions fold their groups.
     * countryCounts and regionCounts hold note totals per code, used for labels and for deciding
     * whether a row has anything under it.
     */
    public class LocationTreeAdapter
            extends RecyclerView.Adapter {

        public Context context;
        public List<DiaryEntry> items = null;
        public ArrayList<String> expandedCountries;
        public ArrayList<String> expandedRegions;
        public HashMap<String, Integer> countryCounts;
        public HashMap<String, Integer> regionCounts;

        public LocationTreeAdapter(Context context) {
            this.context = context;
        }

        /**
         * Both lookups return 0 for an unknown code and need the maps that LocationTreeLoadTask
         * creates on a fresh load.
         */
        public final int regionCount(String code) {
            if (regionCounts.containsKey(code)) {
                return regionCounts.get(code).intValue();
            }
            return 0;
        }

        public final int countryCount(String code) {
            if (countryCounts.containsKey(code)) {
                return countryCounts.get(code).intValue();
            }
            return 0;
        }

        /**
         * Adds each entry's pageCount to its country total and, unless the entry is a country row,
         * to its region total. Example: a region row with 2 and a city under it with 3 give that
         * country 5 and that region 5; inserted parents add 0.
         */
        public void tallyNotes(List<DiaryEntry> entries) {
            for (DiaryEntry entry : entries) {
                String countryCode = entry.getCountryPart();
                int countryTotal = countryCount(countryCode) + entry.pageCount;
                countryCounts.put(countryCode, countryTotal);

                if (!entry.isCountry) {
                    String regionCode = entry.getCountryRegionPart();
                    int regionTotal = regionCount(regionCode) + entry.pageCount;
                    regionCounts.put(regionCode, regionTotal);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.cell_location_tree, group, false);
            return new TreeBranchHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TreeBranchHolder holder = (TreeBranchHolder) viewHolder;
            int adapterPos = holder.getAdapterPosition();
            DiaryEntry entry = items.get(adapterPos);
            boolean hasChild = false;

            holder.marginCountry.setVisibility(View.VISIBLE);
            holder.marginRegion.setVisibility(View.VISIBLE);
            holder.treeButton.setVisibility(View.VISIBLE);
            holder.branchName.setVisibility(View.VISIBLE);
            holder.branchCount.setVisibility(View.VISIBLE);
            holder.treeButton.setText("−");

            // A code in either list folds its group. The group's own row stays, with a plus sign
            // and the group total, and the rows under it lose all their views.
            boolean countryExpanded = expandedCountries.contains(entry.getCountryPart());
            boolean regionExpanded = expandedRegions.contains(entry.getCountryRegionPart());

            boolean countryLeaf = entry.isCountry && countryExpanded;
            boolean regionLeaf = entry.isRegion && regionExpanded;

            if (countryExpanded || regionExpanded) {
                // A row is hidden unless it is a listed country, or a listed region whose country
                // is not listed. A listed country therefore hides its region rows even when they
                // are listed too.
                if (!countryLeaf && (!regionLeaf || countryExpanded)) {
                    holder.marginCountry.setVisibility(View.GONE);
                    holder.marginRegion.setVisibility(View.GONE);
                    holder.treeButton.setVisibility(View.GONE);
                    holder.branchName.setVisibility(View.GONE);
                    holder.branchCount.setVisibility(View.GONE);
                } else {
                    hasChild = true;
                    holder.treeButton.setText("+");
                    holder.root.setVisibility(View.VISIBLE);
                }
            } else {
                // With nothing folded, the row is drawn normally with the minus sign.
                hasChild = true;
            }

            if (hasChild) {
                holder.root.setVisibility(View.VISIBLE);
                if (entry.isCountry) {
                    holder.marginCountry.setVisibility(View.GONE);
                    holder.marginRegion.setVisibility(View.GONE);
                    // If the row's own count equals the whole country total, as with pageCount 4
                    // and total 4, no row below it adds to the total. The button is then kept
                    // INVISIBLE so it still holds its space.
                    if (entry.pageCount == countryCount(entry.getCountryPart())) {
                        holder.treeButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.treeButton.setVisibility(View.VISIBLE);
                    }
                } else if (entry.isRegion) {
                    holder.marginCountry.setVisibility(View.VISIBLE);
                    holder.marginRegion.setVisibility(View.GONE);
                    if (entry.pageCount == regionCount(entry.getCountryRegionPart())) {
                        holder.treeButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.treeButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // City rows are indented twice and have no button.
                    holder.marginCountry.setVisibility(View.VISIBLE);
                    holder.marginRegion.setVisibility(View.VISIBLE);
                    holder.treeButton.setVisibility(View.INVISIBLE);
                }

                holder.branchName.setText(entry.getShortLabel());
                if (entry.isCountry) {
                    holder.branchName.setTypeface(null, Typeface.BOLD);
                } else if (entry.isRegion) {
                    holder.branchName.setTypeface(null, Typeface.ITALIC);
                } else {
                    holder.branchName.setTypeface(null, Typeface.NORMAL);
                }

                // A folded row shows its group total instead of its own count, and a count of 0
                // shows nothing.
                int count = entry.pageCount;
                if (countryLeaf) {
                    count = countryCount(entry.getCountryPart());
                } else if (regionLeaf) {
                    count = regionCount(entry.getCountryRegionPart());
                }
                if (count > 0) {
                    holder.branchCount.setText("(" + count + ")");
                } else {
                    holder.branchCount.setText("");
                }
            }

            holder.treeButton.setOnClickListener(new CheckableItemClickListener(this, holder, entry));
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
    }

    /**
     * Looks up a location off the main thread and caches its formatted name by key. It shows the
     * name on the TextView only if the view's tag still holds that key. Example: if the holder has
     * been rebound to a note with another locationId, the text is left alone but the cache still
     * gains the name. The view is held weakly, like the activity.
     */
    public static class AddressLoadTask
            extends AsyncTask<Void, Void, Void> {

        public final WeakReference<NoteListActivity> activityRef;
        public String placeKey;
        public final WeakReference<TextView> textRef;
        public DiaryEntry note;

        public AddressLoadTask(NoteListActivity activity, String placeKey, TextView target) {
            this.activityRef = new WeakReference<>(activity);
            this.placeKey = placeKey;
            this.textRef = new WeakReference<>(target);
        }

        @Override
        public Void doInBackground(Void... params) {
            NoteListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            // The result is kept in a field for onPostExecute, since the task's result type is
            // Void.
            note = DiaryDatabase.getInstance(activity).getLocation(placeKey);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            NoteListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.addressCache.put(placeKey, note.formatName(true));
            TextView target = textRef.get();
            if (target != null && placeKey.equals(target.getTag())) {
                target.setText(note.formatName(true));
            }
        }
    }

    /**
     * Draws the media-file list. Each MediaFile's icon is chosen once and stored on the item:
     * extra holds the drawable id, flagged marks the item as resolved, and starred marks it for a
     * gray tint.
     */
    public class MediaAdapter
            extends RecyclerView.Adapter {

        public Context context;
        public NoteListActivity activity = NoteListActivity.this;
        public List<MediaFile> items = null;

        public MediaAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.cell_media_file, group, false);
            return new FileHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FileHolder holder = (FileHolder) viewHolder;
            int adapterPos = holder.getAdapterPosition();
            MediaFile entry = items.get(adapterPos);
            ImageView icon = holder.icon;

            // resolve the icon once per item
            if (!entry.flagged) {
                if (MediaFile.isAudio(entry.type)) {
                    entry.extra = R.drawable.ic_audio;
                    // Audio files are tinted gray when AppSettings.hasMediaPack is off.
                    if (!AppSettings.hasMediaPack) {
                        entry.starred = true;
                    }
                } else {
                    // Types 3 and 5 take the online-file icons. Other files take the file icons
                    // and are tinted gray when extractUiEnabled is off.
                    boolean isOnlineFile = entry.type == 3 || entry.type == 5;
                    if (isOnlineFile) {
                        if (AppSettings.extractUiEnabled) {
                            entry.extra = R.drawable.ic_media_online_file;
                        } else {
                            entry.extra = R.drawable.ic_noimg_cloud_sqr;
                        }
                    } else if (AppSettings.extractUiEnabled) {
                        entry.extra = R.drawable.ic_media_file;
                    } else {
                        entry.extra = R.drawable.ic_file;
                        entry.starred = true;
                    }
                }
                // Because the choice is stored, later changes to AppSettings do not alter the
                // icons of items already bound.
                entry.flagged = true;
            }

            icon.setImageResource(entry.extra);
            // The tint is set both ways because recycled views keep the last filter.
            if (entry.starred) {
                holder.icon.setColorFilter(AppSettings.grayColor);
            } else {
                holder.icon.setColorFilter(null);
            }

            holder.name.setText(entry.name);
            holder.root.setOnClickListener(new FilterClickListener(this, entry));
            holder.root.setOnLongClickListener(new NoteLongClickListener(this, entry));
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
    }

    /**
     * Draws square photo cells whose thumbnails are handed to ImageLoadTask.
     */
    public class PhotoAdapter
            extends RecyclerView.Adapter {

        public MediaActivity activity;
        public int cellWidth;
        public int imageSize;
        public List<MediaFile> items = null;

        public PhotoAdapter(MediaActivity activity, int cellWidth) {
            this.activity = activity;
            this.cellWidth = cellWidth;
            // Example: cellWidth 300 and spacing4 32 give an image of 268 by 268. The cell itself
            // is cellWidth wide and cellWidth - spacing3 high.
            this.imageSize = cellWidth - AppSettings.spacing4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.cell_photo, group, false);
            CellImageHolder holder = new CellImageHolder(view);
            ViewGroup.LayoutParams params = holder.root.getLayoutParams();
            params.width = cellWidth;
            params.height = cellWidth - AppSettings.spacing3;
            holder.root.setLayoutParams(params);

            ViewGroup.LayoutParams imageParams = holder.image.getLayoutParams();
            imageParams.width = imageSize;
            imageParams.height = imageSize;
            holder.image.setLayoutParams(imageParams);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CellImageHolder holder = (CellImageHolder) viewHolder;
            int adapterPos = holder.getAdapterPosition();
            MediaFile file = items.get(adapterPos);
            // The image is hidden at bind, before ImageLoadTask is handed the view, so a recycled
            // cell does not show the previous thumbnail in the meantime.
            holder.image.setVisibility(View.INVISIBLE);

            ImageLoadTask loader = new ImageLoadTask();
            int type = file.type;
            // Types 10, 11, 1, 0 and 3 each have their own binder; any other type goes to
            // bindWithMode with the type passed on.
            if (type == 10) {
                loader.bindUri(activity, file.path, imageSize, true);
            } else if (type == 11) {
                loader.bindVideo(activity, file.path, imageSize, true);
            } else if (type == 1) {
                loader.bindVideoFile(activity, file.path, imageSize);
            } else if (type == 0) {
                loader.bindImage(activity, file.path, imageSize, false, true);
            } else if (type == 3) {
                loader.bindGif(activity, file.path, imageSize, true);
            } else {
                loader.bindWithMode(activity, file.path, imageSize, type);
            }

            String name = file.name;
            if (name == null) {
                name = "";
            }
            loader.mediaName = name;
            loader.hasClick = true;
            long noteId = file.rowId;
            // currentAlbum is read on every bind, so it must be non-null whenever photos are
            // shown.
            String albumTitle = NoteListActivity.this.currentAlbum.title;
            loader.hasLongClick = true;
            loader.noteId = noteId;
            loader.albumTitle = albumTitle;
            loader.execute(new ImageView[]{ holder.image });
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
    }

    /**
     * Draws location rows by date, using the header, sub-header and divider position sets filled
     * by markPositions.
     */
    public class LocationDateAdapter
            extends RecyclerView.Adapter {

        public Context context;
        public List<DiaryEntry> items = null;
        public HashSet<Integer> headerPositions;
        public HashSet<Integer> subHeaderPositions;
        public HashSet<Integer> dividerPositions;

        public LocationDateAdapter(Context context) {
            this.context = context;
        }

        /**
         * Records the rows from pos on: headers go where major changes and sub-headers where minor
         * changes, dividers where the folder changes, each compared with the row before. Without a
         * row before, major and minor start at 0, so the first row gets a header unless its value
         * is 0, and the folder starts as "", so the first row normally counts as a folder change.
         * Returns the number of folder changes.
         */
        public int markPositions(List<DiaryEntry> rows, int pos, DiaryEntry before) {
            int prevMajor = before != null ? before.majorIndex : 0;
            int prevMinor = before != null ? before.minorIndex : 0;
            String prevFolder = before != null ? before.folder : "";
            int folderChanges = 0;
            for (DiaryEntry entry : rows) {
                if (entry.majorIndex != prevMajor) {
                    headerPositions.add(pos);
                    prevMajor = entry.majorIndex;
                }
                if (entry.minorIndex != prevMinor) {
                    subHeaderPositions.add(pos);
                    prevMinor = entry.minorIndex;
                }
                if (!entry.folder.equals(prevFolder)) {
                    prevFolder = entry.folder;
                    dividerPositions.add(pos);
                    folderChanges++;
                }
                pos++;
            }
            return folderChanges;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.cell_location_date, group, false);
            return new DateHeaderHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            DateHeaderHolder holder = (DateHeaderHolder) viewHolder;
            int adapterPos = holder.getAdapterPosition();
            DiaryEntry entry = items.get(adapterPos);

            // The sets hold adapter positions, so they stay correct only while rows are appended
            // at the end or the whole list is replaced.
            if (headerPositions.contains(adapterPos)) {
                holder.headerDate.setVisibility(View.VISIBLE);
                holder.headerDate.setText(DateAndTextUtils.formatMonthYear(entry.position));
            } else {
                holder.headerDate.setVisibility(View.GONE);
            }

            if (subHeaderPositions.contains(adapterPos)) {
                holder.dateNum.setVisibility(View.VISIBLE);
                holder.dateDay.setVisibility(View.VISIBLE);
                holder.dateIcon.setVisibility(View.VISIBLE);
                holder.dateLine.setVisibility(View.GONE);
                holder.dateNum.setText(String.valueOf(entry.minorIndex));
                holder.dateDay.setText(DateAndTextUtils.dayOfWeekName(entry.position));
            } else {
                // INVISIBLE keeps the date column's width so rows without a sub-header stay
                // aligned, and the line is drawn in its place.
                holder.dateNum.setVisibility(View.INVISIBLE);
                holder.dateDay.setVisibility(View.INVISIBLE);
                holder.dateIcon.setVisibility(View.INVISIBLE);
                holder.dateLine.setVisibility(View.VISIBLE);
            }

            String label;
            // Label precedence is title for country rows, then region name, then city name.
            if (entry.isCountry) {
                label = StringHelper.newBuilder("").append(entry.title).toString();
            } else if (entry.isRegion) {
                label = entry.regionName;
            } else if (entry.isCity) {
                label = entry.cityName;
            } else {
                label = "";
            }
            // Dividers put the folder name in front of the label.
            if (dividerPositions.contains(Integer.valueOf(adapterPos))) {
                label = entry.folder + " " + label;
            }
            holder.locationName.setText(label);

            int count = entry.pageCount;
            // A count is shown only when it is above 1.
            if (count > 1) {
                holder.locationCount.setText("(" + count + ")");
            } else {
                holder.locationCount.setText("");
            }
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
    }

    /**
     * Draws note cards for the grid: a category-coloured outline, the title or its fallback, the
     * first media thumbnail, a text preview, the location, flags, the date and a category button.
     */
    public class NoteAdapter
            extends RecyclerView.Adapter {

        public List<DiaryRecord> items = null;
        public NoteListActivity activity;
        public int cellWidth;
        public int imageSize;

        public NoteAdapter(NoteListActivity activity, int cellWidth) {
            this.activity = activity;
            this.cellWidth = cellWidth;
            this.imageSize = cellWidth - AppSettings.spacing5;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            GridNoteHolder holder = (GridNoteHolder) viewHolder;
            ViewGroup.LayoutParams layoutParams = holder.card.getLayoutParams();
            // A card without layout params gets a square cellWidth box. Otherwise only the width
            // is fixed and the height wraps its content (-2 is WRAP_CONTENT).
            if (layoutParams == null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cellWidth, cellWidth);
                holder.card.setLayoutParams(params);
            } else {
                layoutParams.width = cellWidth;
                layoutParams.height = -2;
            }
            // The position is stored on the holder as well.
            int adapterPos = holder.position = holder.getAdapterPosition();
            DiaryRecord note = items.get(adapterPos);

            // outline the card in the category colour
            GradientDrawable drawable = (GradientDrawable) ((GradientDrawable) holder.card.getBackground().getCurrent())
                    .mutate();
            // mutate() above gives this card its own drawable state, so setting the stroke colour
            // here does not change other cards that share the background. The background's current
            // drawable must be a GradientDrawable for the casts to work.
            drawable.setStroke(AppSettings.spacing3, note.category.getColor());
            holder.card.setBackground(drawable);

            String title = note.title;
            // A titled note uses textGray and its caption style. Otherwise the tags joined with ",
            // ", or the category name when there are no tags, stand in for the title in colorGris.
            if (title != null && !title.isEmpty()) {
                holder.title.setTextColor(ContextCompat.getColor(activity, R.color.textGray));
                DateAndTextUtils.applyTextStyle(activity, note.caption, holder.title);
            } else {
                String tags = note.tagsRaw;
                if (tags != null && !tags.isEmpty()) {
                    StringBuilder builder = new StringBuilder("");
                    for (String tag : note.getTags()) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(tag);
                    }
                    title = builder.toString();
                } else {
                    title = note.category.name;
                }
                holder.title.setTextColor(ContextCompat.getColor(activity, R.color.colorGris));
            }
            // With a search active, the same styled text also gets its matches highlighted.
            if (NoteListActivity.this.searchQuery.isEmpty()) {
                holder.title.setText(DateAndTextUtils.parseStyledText(title));
            } else {
                TextView titleView = holder.title;
                NoteListActivity owner = activity;
                SpannableString text = DateAndTextUtils.parseStyledText(title);
                DateAndTextUtils.highlightMatches(owner, text, NoteListActivity.this.searchQuery);
                titleView.setText(text);
            }

            if (note.hasMedia()) {
                holder.thumbnail.setVisibility(View.INVISIBLE);
                // Example: mediaCount 4 shows "+3" beside the thumbnail, and a count of 1 hides
                // the label.
                boolean hasMore = note.mediaCount > 1;
                ImageLoadTask loader = new ImageLoadTask();
                // The first file's type picks the binder, as in PhotoAdapter.
                int type = note.getFirstType();
                if (type == 10) {
                    loader.bindUri(activity, note.getFirstPath(), imageSize, true);
                } else if (type == 11) {
                    loader.bindVideo(activity, note.getFirstPath(), imageSize, true);
                } else if (type == 0) {
                    loader.bindImage(activity, note.getFirstPath(), imageSize, false, true);
                } else if (type == 1) {
                    loader.bindVideoFile(activity, note.getFirstPath(), imageSize);
                } else if (type == 3) {
                    loader.bindGif(activity, note.getFirstPath(), imageSize, true);
                } else {
                    loader.bindWithMode(activity, note.getFirstPath(), imageSize, type);
                }
                loader.execute(new ImageView[]{ holder.thumbnail });
                if (hasMore) {
                    String moreLabel = StringHelper.newBuilder("+").append(note.mediaCount - 1).toString();
                    holder.mediaCount.setText(moreLabel);
                    holder.mediaCount.setVisibility(View.VISIBLE);
                } else {
                    holder.mediaCount.setVisibility(View.GONE);
                }
            } else {
                holder.thumbnail.setVisibility(View.GONE);
                holder.mediaCount.setVisibility(View.GONE);
            }

            holder.text.setVisibility(View.VISIBLE);
            if (note.hasFirstText()) {
                if (NoteListActivity.this.searchQuery.isEmpty()) {
                    holder.text.setText(DateAndTextUtils.parseStyledText(note.notes));
                } else {
                    TextView textView = holder.text;
                    NoteListActivity owner = activity;
                    SpannableString text = DateAndTextUtils.parseStyledText(note.notes);
                    DateAndTextUtils.highlightMatches(owner, text, NoteListActivity.this.searchQuery);
                    textView.setText(text);
                }
                DateAndTextUtils.applyTextStyle(activity, note.firstCaption, holder.text);
                // vary the preview length so the grid looks staggered
                if (note.hasMedia()) {
                    // Math.round(Math.random()) is 0 or 1, giving 2 or 3 lines with media; without
                    // media the range is 6 to 12. New values are drawn on every bind, so a rebound
                    // card can change height.
                    holder.text.setMaxLines((int) Math.round(Math.random()) + 2);
                } else {
                    int maxLines = (int) Math.round(Math.random() * 6.0) + 6;
                    holder.text.setMaxLines(maxLines);
                }
            } else {
                holder.text.setVisibility(View.GONE);
            }

            // The tag is set before any lookup so AddressLoadTask can tell whether the view still
            // belongs to this note.
            holder.location.setTag(note.locationId);
            // A cached name is shown at once. Otherwise a lookup starts on each bind until the
            // cache holds the name, so several may run for the same location.
            if (NoteListActivity.this.addressCache.containsKey(note.locationId)) {
                holder.location.setText(NoteListActivity.this.addressCache.get(note.locationId));
            } else {
                new AddressLoadTask(activity, note.locationId, holder.location).execute(new Void[0]);
            }

            if (note.isStarred) {
                holder.starIcon.setVisibility(View.VISIBLE);
            } else {
                holder.starIcon.setVisibility(View.GONE);
            }
            if (note.isPrivate) {
                holder.flagIcon.setVisibility(View.VISIBLE);
            } else {
                holder.flagIcon.setVisibility(View.GONE);
            }

            holder.date.setText(DateAndTextUtils.formatStoredDate(note.dateTime));

            if (note.category.hasIcon()) {
                ColorItem category = note.category;
                holder.categoryButton.setVisibility(View.VISIBLE);
                ((ImageView) holder.categoryButton.findViewById(R.id.button_icon))
                        .setImageResource(category.iconId);
                // A fresh background drawable is set and then mutated below, so the fill colour
                // applies to this button alone.
                holder.categoryButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_icon_full));
                ((GradientDrawable) ((GradientDrawable) holder.categoryButton.getBackground().getCurrent()).mutate())
                        .setColor(category.getColor());
                // Raised by spacing1 pixels.
                ViewCompat.setElevation((View) holder.categoryButton, (float) AppSettings.spacing1);
            } else {
                holder.categoryButton.setVisibility(View.GONE);
            }

            holder.card.setOnClickListener(new ShowNoteClickListener(this, note));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return new GridNoteHolder(LayoutInflater.from(group.getContext())
                    .inflate(R.layout.cell_note_grid, group, false));
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
    }
}
