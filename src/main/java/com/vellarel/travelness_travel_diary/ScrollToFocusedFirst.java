/*
 * Posted 200 ms after focus; scrolls the note to the edited field's top, read at run time.
 */
package com.vellarel.travelness_travel_diary;

public class ScrollToFocusedFirst
        implements Runnable {

    public final EditNoteFocusListener listener;

    public ScrollToFocusedFirst(EditNoteFocusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.noteScroll.scrollTo(0, listener.editText.getTop());
    }
}
