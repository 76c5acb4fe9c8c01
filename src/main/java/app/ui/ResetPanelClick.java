/*
 * Scrolls the photo list back to the first item. When isPortrait is false, it also expands the app
 * bar with animation.
 */
package app.ui;

import android.view.View;

public class ResetPanelClick implements View.OnClickListener{

        public final NoteListActivity panel;

        public ResetPanelClick(NoteListActivity pan) {
            panel = pan;
        }

        @Override
        public void onClick(View view) {

            panel.recyclerPhotos.scrollToPosition(0);
            if (!panel.isPortrait)
                panel.appBarLayout.setExpanded(true, true);
        }
}
