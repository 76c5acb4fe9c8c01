/*
 * Returns a note-list screen's location tree to its top on click, and in landscape also expands
 * the app bar with animation.
 */
package app.ui;

import android.view.View;

public class PanelClickListener implements View.OnClickListener {
    public final NoteListActivity panel;

    public PanelClickListener(NoteListActivity activity) {
        this.panel = activity;
    }

    @Override
    public void onClick(View view) {
        panel.recyclerLocationTree.scrollToPosition(0);
        // In portrait only the tree scrolls; the app bar is left as it is.
        if (!panel.isPortrait) {
            panel.appBarLayout.setExpanded(true, true);
        }
    }
}
