/*
 * Closes the note list's search as soon as its search view no longer has focus; the hasFocus
 * argument and the changed view are not consulted.
 */
package app.ui;

import android.view.View;

public class SearchFocusListener implements View.OnFocusChangeListener {

    public final NoteListActivity searchFragment;

    public SearchFocusListener(NoteListActivity searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // close search widget if it lost focus
        if (!searchFragment.searchView.hasFocus())
            searchFragment.closeSearch();
    }
}
