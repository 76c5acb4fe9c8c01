/*
 * Lets the user build a set of selected tags by searching stored tag names and tapping
 * suggestions. The selection lives in selectedTags and is mirrored as clickable chips in
 * selectedTagsContainer. Tapping a chip removes it, and tapping a suggestion moves it into the
 * selection; both set filterActive and recolour the OK icon. loadSuggestions queries the Tags
 * table through DiaryDatabase and SelectQuery, narrowed by the category ids in
 * AppSettings.filterText and by searchText, then rebuilds the suggestion chips. resetSearchView
 * hides the keyboard and restores header and footer, while query, focus, sort and confirm handling
 * is wired to separate listener classes that each receive this activity.
 */
package com.vellarel.travelness_travel_diary;

import androidx.fragment.app.DialogFragment;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import app.ui.ClearSearchListener;
import app.ui.DiaryDatabase;
import app.ui.MediaActivity;
import app.ui.OptionsDialogFragment;
import app.ui.TagSearchDoneClickListener;
import app.ui.TagSearchConfirmListener;
import app.ui.TagSearchEditorListener;
import app.ui.TagSearchFocusListener;
import app.ui.TagSearchOrderListener;
import app.ui.TagSearchQueryListener;
import app.ui.TagSearchRefreshListener;
import app.ui.TagSearchScrollClickListener;
import app.ui.TagSearchSortListener;
import app.ui.TagSearchTextFocusListener;
import app.util.AppSettings;
import app.util.CategoryViews;
import app.util.SelectQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityTagSearch extends MediaActivity implements OptionsDialogFragment.OptionDialogListener {
    /**
     * tempSelectedTags is only the starting list that onCreate turns into chips. selectedTags is
     * the live selection, kept free of duplicates by addSelectedTag, and is what gets saved.
     */
    public List<String> tempSelectedTags, selectedTags;
    /**
     * searchPending keeps checkKeyboardState polling. filterActive turns true on any chip tap and
     * comes back from saved state, and it decides the OK icon colour.
     */
    public boolean searchPending=false, filterActive=false;
    public DiaryDatabase tagDb;
    public ScrollView scrollView;
    public SearchView searchView;
    public EditText searchEditText;
    public InputMethodManager inputMethodManager;
    public LinearLayout selectedTagsContainer, searchTagsContainer;
    public View container, header, footer, sortButton, okButton, noResultsView, tagDeleteMessage, tagScroll, headerButton;
    public TextView headerTitle, tagTitle;
    /**
     * sqlFilter is built lazily by loadSuggestions and then reused: null means not built yet, ""
     * means no category filter. searchText is the query loadSuggestions matches; when it is empty,
     * the most used tags are listed.
     */
    public String sqlFilter=null, searchText="";
    public ImageView okIcon;

    /**
     * Static entry point that only forwards to loadSuggestions, for callers that hold the activity
     * reference.
     */
    public static void refreshSuggestions(ActivityTagSearch activity) {
        activity.loadSuggestions();
    }

    /**
     * Checks every 300 ms until the keyboard is no longer in use, then resets the search view.
     */
    public final synchronized void checkKeyboardState() {
        // Each poll creates a Handler bound to the calling thread's Looper and re-posts itself, so
        // polling continues on that thread until one of the two conditions fails.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityTagSearch.this.searchPending && inputMethodManager.isAcceptingText()) {
                    checkKeyboardState();
                } else {
                    // Reached once either condition fails; resetSearchView also clears
                    // searchPending.
                    searchPending = false;
                    resetSearchView();
                }
            }
        }, 300);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_footer_ok);
        ViewStub viewStub = (ViewStub) findViewById(R.id.body_stub);
        viewStub.setLayoutResource(R.layout.activity_body_tag_search);
        viewStub.inflate();
        this.selectedTags = new ArrayList();
        // On restore, only the presence of the "active" key matters; on a fresh start filterActive
        // stays false.
        if (savedInstanceState != null && savedInstanceState.containsKey("tempSelectedTags")) {
            this.tempSelectedTags = savedInstanceState.getStringArrayList("tempSelectedTags");
            this.filterActive = savedInstanceState.containsKey("active");
        } else {
            // A fresh start takes its initial tags from AppSettings.getSectionList(true).
            this.tempSelectedTags = AppSettings.getSectionList(true);
        }
        this.container = findViewById(R.id.container);
        scrollView = container.findViewById(R.id.scroll);
        this.header = this.container.findViewById(R.id.header);
        this.headerTitle = this.container.findViewById(R.id.headerTitle);
        this.headerButton = findViewById(R.id.icon_header_button);
        this.sortButton = findViewById(R.id.icon_sort_button);
        // With a header, ordering goes through the header button and the sort button is hidden;
        // without one, the sort button is shown instead.
        if (this.header != null) {
            this.headerTitle.setText(R.string.filter_by_tags);
            this.headerButton.setVisibility(View.VISIBLE);
            this.headerButton.setOnClickListener(new TagSearchOrderListener(this));
            this.sortButton.setVisibility(View.GONE);
        } else {
            this.sortButton.setVisibility(View.VISIBLE);
            this.sortButton.setOnClickListener(new TagSearchSortListener(this));
        }
        this.footer = this.container.findViewById(R.id.footer);
        this.tagTitle = container.findViewById(R.id.tag_title);
        this.tagDeleteMessage = container.findViewById(R.id.tag_msg_delete);
        this.tagScroll = container.findViewById(R.id.tag_scroll);
        this.selectedTagsContainer = container.findViewById(R.id.selected_tags);
        this.searchTagsContainer = container.findViewById(R.id.search_tags);
        this.searchView = container.findViewById(R.id.tags_searchbox);
        this.searchEditText = searchView.findViewById(R.id.search_src_text);
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.okButton = findViewById(R.id.button_ok);
        this.okIcon = (ImageView) findViewById(R.id.icon_ok);
        findViewById(R.id.body_tag_search).setOnClickListener(new TagSearchRefreshListener(this));
        this.noResultsView = findViewById(R.id.search_tags_no_res);
        // Chips are rebuilt from tempSelectedTags; repeated names collapse to one chip because
        // addSelectedTag skips tags already in selectedTags.
        this.selectedTagsContainer.removeAllViews();
        if (!this.tempSelectedTags.isEmpty()) {
            Iterator<String> it = this.tempSelectedTags.iterator();
            while (it.hasNext()) {
                addSelectedTag(it.next());
            }
        }
        // Needed explicitly: addSelectedTag updates the header only when the list has fewer than
        // two entries, and with no tags at all it is never called.
        updateSelectedTagsHeader();
        // Expands the search box; the clearFocus below keeps the keyboard closed at start.
        this.searchView.setIconified(false);
        this.searchView.setQuery(this.searchText, false);
        this.searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        this.searchView.setOnQueryTextListener(new TagSearchQueryListener(this));
        ((ImageView) this.searchView.findViewById(R.id.search_close_btn)).setOnClickListener(new ClearSearchListener(this));
        this.searchView.setOnFocusChangeListener(new TagSearchFocusListener(this));
        this.searchEditText.setTextSize(0, getResources().getDimension(R.dimen.text_sp18));
        // Sets a search action key and turns off the fullscreen and extract editing modes, so the
        // screen stays visible while typing.
        this.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        this.searchEditText.setOnFocusChangeListener(new TagSearchTextFocusListener(this));
        this.searchEditText.setOnEditorActionListener(new TagSearchEditorListener(this));
        this.searchEditText.setOnClickListener(new TagSearchScrollClickListener(this));
        this.searchView.clearFocus();
        if (this.searchText.isEmpty()) {
            resetSearchView();
        }
        // Must be set before loadSuggestions, which reads tagDb.
        this.tagDb = DiaryDatabase.getInstance(this);
        loadSuggestions();
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearchView();
            }
        });
        this.container.findViewById(R.id.button_cancel).setOnClickListener(new TagSearchDoneClickListener(this));
        this.okButton.setOnClickListener(new TagSearchConfirmListener(this));
        updateFilterIconColor();
        updateFilterIconColor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen hides the keyboard, shows header and footer and scrolls back
        // to the top.
        resetSearchView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live selection under the key onCreate reads back as tempSelectedTags; the cast
        // holds because selectedTags is created as an ArrayList.
        outState.putStringArrayList("tempSelectedTags", (ArrayList) this.selectedTags);
        // "active" is written only when true; its absence restores filterActive as false.
        if (this.filterActive) {
            outState.putBoolean("active", true);
        }
    }

    @Override
    public void onFilterChanged(DialogFragment dlg) {
        // Only an OptionsDialogFragment, by exact class, triggers a reload of the suggestions.
        if (OptionsDialogFragment.class.equals(dlg.getClass())) {
            loadSuggestions();
        }
    }

    /**
     * Three states: a changed selection takes the header button colour; otherwise night mode takes
     * the dark accent, and day mode takes grey.
     */
    public final void updateFilterIconColor() {
        if (this.filterActive) {
            this.okIcon.setColorFilter(AppSettings.resolveThemeColor(this, R.attr.themeColorHeaderButton));
        } else if (AppSettings.nightMode) {
            this.okIcon.setColorFilter(AppSettings.resolveThemeColor(this, R.attr.themeColorAccentDark));
        } else {
            this.okIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorGris));
        }
    }

    public final void addSelectedTag(String tag) {
        if (!this.selectedTags.contains(tag)) {
            this.selectedTags.add(tag);
            // After an add, a size below two means the list was empty; e.g. the first tag gives
            // size 1 and switches the header, and a second gives 2 and skips it.
            if (this.selectedTags.size() < 2) {
                updateSelectedTagsHeader();
            }
            FrameLayout tv = CategoryViews.createTag(this, tag);
            // The tag text is stored on the chip so the click handler can remove it from
            // selectedTags by value.
            tv.setTag(tag);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityTagSearch.this.selectedTags.remove((String) v.getTag());
                    ActivityTagSearch.this.selectedTagsContainer.removeView(v);
                    // Covers the list becoming empty, when the header must return to the no-tags
                    // state.
                    if (ActivityTagSearch.this.selectedTags.size() < 2) {
                        updateSelectedTagsHeader();
                    }
                    if (!filterActive) {
                        filterActive = true;
                        updateFilterIconColor();
                    }
                }
            });
            this.selectedTagsContainer.addView(tv);
        }
    }

    public final void loadSuggestions() {
        this.searchTagsContainer.removeAllViews();
        this.noResultsView.setVisibility(View.GONE);
        DiaryDatabase db = this.tagDb;
        String search = this.searchText;
        // Built only once; later calls reuse the cached clause even if AppSettings.filterText
        // changes.
        if (this.sqlFilter == null) {
            // Builds "(_idCat = x OR _idCat = y ...)" from the ";"-separated category ids
            String filter = AppSettings.filterText;
            if (!filter.isEmpty()) {
                // E.g. filterText "3;7" yields "(_idCat = 3 OR _idCat = 7)"; the ids are inserted
                // as they are.
                String[] ids = filter.split(";");
                StringBuilder sql = new StringBuilder("");
                for (String id : ids) {
                    if (sql.length() > 0) {
                        sql.append(" OR ");
                    }
                    sql.append("_idCat = ");
                    sql.append(id);
                }
                this.sqlFilter = "(" + sql.toString() + ")";
            } else {
                this.sqlFilter = "";
            }
        }
        String categoryFilter = this.sqlFilter;
        ArrayList<String> labels = new ArrayList<>();
        // Stores a readable database on db.database, which the rawQuery call below uses.
        db.database = db.getReadableDatabase();
        SelectQuery query = new SelectQuery(db.nameColumns, "Tags");
        query.where(categoryFilter);
        // Only tags whose num is above zero are suggested.
        query.where("num > 0");
        if (!search.isEmpty()) {
            // Double quotes delimit the GLOB patterns, so they are doubled inside the search text
            String quoted = search.replace("\"", "\"\"");
            // GLOB is case sensitive and uses * as a wildcard, so lower(name) must match the
            // search text as typed, either at the start of the name or after a space. E.g. "bea"
            // matches "beach" and "sunny beach".
            query.where("lower(name) GLOB \"" + quoted + "*\" OR lower(name) GLOB \"* " + quoted + "*\"");
            String[] orders = AppSettings.tagOrderByQuery;
            // The order clause is picked by AppSettings.orderTagsBy from tagOrderByQuery; with no
            // array, an empty order is passed.
            query.orderBy(orders != null ? orders[AppSettings.orderTagsBy] : "");
        } else {
            // With no query, tags are ranked by num summed over the rows that share a name.
            query.orderBy("sum(num) DESC");
        }
        // Grouping by name merges rows with the same name into one suggestion; at most 20 are
        // listed.
        query.groupBy("name");
        query.limit(20);
        SQLiteDatabase database = db.database;
        query.build();
        Cursor cursor = database.rawQuery(query.sql, null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs; only the first column is read.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            labels.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        if (!labels.isEmpty()) {
            Iterator<String> it = labels.iterator();
            while (it.hasNext()) {
                String cat = it.next();
                FrameLayout custom = CategoryViews.createTag(this, cat);
                custom.setTag(cat);
                custom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped suggestion leaves the list and joins the selection, where
                        // addSelectedTag ignores a tag that is already selected.
                        ActivityTagSearch.this.searchTagsContainer.removeView(v);
                        ActivityTagSearch.this.resetSearchView();
                        ActivityTagSearch.this.addSelectedTag((String) v.getTag());
                        if (!filterActive) {
                            filterActive = true;
                            updateFilterIconColor();
                        }
                    }
                });
                this.searchTagsContainer.addView(custom);
                // The layout params are read after addView, which gives the chip params from the
                // container, so the bottom margin can be set.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) custom.getLayoutParams();
                layoutParams.bottomMargin = AppSettings.spacing12;
                custom.setLayoutParams(layoutParams);
            }
            // Returning here keeps the no-results view hidden once any suggestion exists.
            return;
        }
        // The no-results view appears only for a non-empty query; an empty query with no tags
        // shows nothing.
        if (!this.searchText.isEmpty()) {
            this.noResultsView.setVisibility(View.VISIBLE);
        }
    }

    public final void updateSelectedTagsHeader() {
        if (this.selectedTags.isEmpty()) {
            this.tagTitle.setText(R.string.no_tags_selected);
            this.tagDeleteMessage.setVisibility(View.GONE);
            this.tagScroll.setVisibility(View.GONE);
            return;
        }
        this.tagTitle.setText(R.string.selected_tags);
        this.tagDeleteMessage.setVisibility(View.VISIBLE);
        this.tagScroll.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard, clears focus, stops keyboard polling by clearing searchPending, restores
     * header and footer when the header layout is used, and scrolls to the top.
     */
    public void resetSearchView() {
        if (getCurrentFocus() != null) {
            this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        this.searchView.clearFocus();
        this.searchPending = false;
        View headerView = this.header;
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
            this.footer.setVisibility(View.VISIBLE);
        }
        // Focus moves to the container so the search box does not take it back.
        this.container.requestFocus();
        this.scrollView.scrollTo(0, 0);
    }
}
