/*
 * Hides the soft keyboard and closes the host's search when a text field reports the search, done
 * or go editor action.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class KeyboardDoneListener implements TextView.OnEditorActionListener {
    public final NoteListActivity host;

    public KeyboardDoneListener(NoteListActivity host){
        this.host = host;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO) {

            host.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            host.closeSearch();
        }
        // Returning false leaves the action unconsumed, so the field's default handling still
        // runs.
        return false;
    }
}
