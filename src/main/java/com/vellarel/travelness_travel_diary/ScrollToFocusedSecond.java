/*
 * Posted 300 ms after focus; repeats the scroll so a field position changed since the first is
 * applied.
 */
package com.vellarel.travelness_travel_diary;

public class ScrollToFocusedSecond
        implements Runnable {

    public final EditNoteFocusListener listener;

    public ScrollToFocusedSecond(EditNoteFocusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.noteScroll.scrollTo(0, listener.editText.getTop());
    }
}
