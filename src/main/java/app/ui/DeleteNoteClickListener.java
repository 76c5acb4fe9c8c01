/*
 * Asks for confirmation before deleting the note currently shown. It closes the share panel, then
 * opens a cancelable confirm dialog that carries the note's entry id, and it opens nothing when
 * there is no current note.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowNote;
import com.vellarel.travelness_travel_diary.R;

/**
 * Listens to click on delete button and shows the dialog to confirm deletion
 */
public class DeleteNoteClickListener implements View.OnClickListener {

    public final ActivityShowNote activity;

    public DeleteNoteClickListener(ActivityShowNote activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        //Close the sharing panel
        if(activity.sharePanel.getVisibility()==View.VISIBLE) {
            activity.sharePanel.setVisibility(View.GONE);
        }

        // currentNote is static on ActivityShowNote, so this check reads shared state, not
        // anything held by this listener's activity.
        if(ActivityShowNote.currentNote !=null)
            try {
                //Confirmation needed
                ConfirmDialogFragment fragment = new ConfirmDialogFragment();
                fragment.configure(R.string.dialog_confirm_delete, R.string.dialog_delete_note, R.string.delete);
                fragment.setIcon(R.drawable.ic_delete);
                fragment.deleteId = ActivityShowNote.currentNote.entryId;
                fragment.setCancelable(true);
                // show can throw IllegalStateException, such as when the fragment manager has
                // already saved its state; the catch drops the click instead of crashing.
                fragment.show(activity.activity.getSupportFragmentManager(), "DialogConfirm");
            } catch (IllegalStateException ise) {
                //ignored
            }
    }
}
