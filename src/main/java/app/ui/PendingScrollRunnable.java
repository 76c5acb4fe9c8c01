package app.ui;

import app.ui.util.Globals;

public class PendingScrollRunnable implements Runnable {

    public final NoteListActivity host;

        public PendingScrollRunnable(NoteListActivity act) {
            host = act;
        }

        @Override
        public void run() {
            // -1 means no scroll is pending. The value is reset after every run, so each request
            // scrolls only once.
            if (host.pendingScroll > -1) {
                host.recyclerPhotos.scrollToPosition(host.pendingScroll);
                host.recyclerPhotos.smoothScrollBy(0, Globals.scrollOffset);
            }

            host.pendingScroll = -1;
        }
}
