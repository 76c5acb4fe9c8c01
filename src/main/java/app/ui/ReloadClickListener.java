/*
 * Click listener that makes the search area of the given NoteListActivity visible, whatever state
 * it was in.
 */
package app.ui;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {
    public final NoteListActivity target;

    public ReloadClickListener(NoteListActivity v) {
        target = v;
    }

    @Override
    public void onClick(View view) {
        target.setSearchVisible(true);
    }
}
