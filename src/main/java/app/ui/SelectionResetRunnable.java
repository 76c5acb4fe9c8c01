/*
 * One-shot task that scrolls the host's date list back to a saved index and then clears it.
 */
package app.ui;

import app.util.AppSettings;

public class SelectionResetRunnable implements Runnable {
    public final NoteListActivity host;

    public SelectionResetRunnable(NoteListActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Scroll back to the saved position once, then forget it
        if (host.restoreIndex > -1) {
            host.recyclerDates.scrollToPosition(host.restoreIndex);
            // The list is scrolled first to the item and then by AppSettings.spacing10 pixels.
            host.recyclerDates.scrollBy(0, AppSettings.spacing10);
        }
        // The index is reset even when nothing was scrolled, so -1 means there is nothing to
        // restore.
        host.restoreIndex = -1;
    }
}
