/*
 * Reacts to focus changes by checking the search field of the given list screen. When that field
 * has focus, portrait mode hides the empty overlay and the keyboard is requested. Otherwise the
 * rest runs only if the input method is active and accepting text. Both branches set
 * keyboardWaiting and call hideKeyboardDelayed.
 */
package app.ui;

import android.view.View;

public class FocusSearchListener implements View.OnFocusChangeListener {

    public final NoteListActivity fragment;

    public FocusSearchListener(NoteListActivity fragment) { this.fragment = fragment; }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Reads focus from searchEditText rather than from the hasFocus argument, so every view
        // this listens to triggers the same check.
        if(fragment.searchEditText.hasFocus()) {
            if(fragment.isPortrait) { fragment.emptyOverlay.setVisibility(View.GONE); }
            fragment.inputMethodManager.showSoftInput(view.findFocus(), 0);
            fragment.keyboardWaiting = true;
            fragment.hideKeyboardDelayed();
        } else {
            if(fragment.inputMethodManager.isActive() && fragment.inputMethodManager.isAcceptingText()) {
                fragment.keyboardWaiting = true;
                fragment.hideKeyboardDelayed();
            }
        }
    }
}
