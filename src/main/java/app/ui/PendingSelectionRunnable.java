package app.ui;

import app.util.AppSettings;

/**
 * Scrolls the list to the pending position and then back to the top, and clears the pending position
 */
public class PendingSelectionRunnable implements Runnable {

    public final NoteListActivity owner;

    public PendingSelectionRunnable(NoteListActivity owner) {
        this.owner = owner;
    }


    @Override
    public void run() {

        // A value of -1 means nothing is pending. It is reset in every case, so each pending value
        // is acted on at most once.
        if(owner.scrollTarget>-1) {
            owner.recyclerLocations.scrollToPosition(owner.scrollTarget);
            owner.recyclerLocations.smoothScrollBy(0,AppSettings.spacing10);
        }
        owner.scrollTarget=-1;
    }
}
