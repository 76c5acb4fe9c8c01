/*
 * Feeds search text into the note list, reloading notes on every change and on submit, and closing
 * search after a submit.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final NoteListActivity searchFragment;

    public SearchQueryListener(NoteListActivity searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        searchFragment.suppressEmptyState = false;

        // reset the search if the last character was removed
        if (query.isEmpty() && searchFragment.searchQuery.length() == 1) {
            // reset search
            searchFragment.searchQuery = query;
            // Only a one-character query cleared to empty resets the search. "a" to "" stores ""
            // and suppresses the empty state, while "ab" cleared at once keeps "ab" as
            // searchQuery.
            searchFragment.searchView.setQuery(searchFragment.searchQuery, false);
            searchFragment.suppressEmptyState = true;
        }
        else if (!query.isEmpty())
            searchFragment.searchQuery = query;

        searchFragment.loadNotes(false);

        if (searchFragment.isPortrait)
            searchFragment.emptyOverlay.setVisibility(View.GONE);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {

        // update the query and reload the notes
        searchFragment.searchQuery = newText;
        // Submit stores the text as given, even when empty, before reloading.
        searchFragment.loadNotes(false);
        searchFragment.closeSearch();
        return true;
    }
}
