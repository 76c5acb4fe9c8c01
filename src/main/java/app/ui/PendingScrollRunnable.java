/*
 * Performs a pending scroll of the photo list once. When scrollTarget is set, the list jumps to
 * that position and then moves by spacing10 pixels. scrollTarget is reset to -1 in both cases.
 */
package app.ui;

import app.util.AppSettings;

public class PendingScrollRunnable implements Runnable {

    public final NoteListActivity host;

        public PendingScrollRunnable(NoteListActivity act) {
            host = act;
        }

        @Override
        public void run() {
            if (host.scrollTarget > -1) {
                host.recyclerPhotos.scrollToPosition(host.scrollTarget);
                host.recyclerPhotos.smoothScrollBy(0, AppSettings.spacing10);
            }

            host.scrollTarget = -1;
        }
}
