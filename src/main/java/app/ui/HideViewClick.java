package app.ui;

import android.view.View;

public class HideViewClick implements View.OnClickListener{

        public final NoteListActivity panel;

        public HideViewClick(NoteListActivity pan) {
            panel = pan;
        }

        @Override
        public void onClick(View view) {
            // Hides the empty overlay only while isPortrait is set; otherwise the click does
            // nothing.
            if (panel.isPortrait)
                panel.emptyOverlay.setVisibility(View.GONE);
        }
}
