/*
 * Drives swiping through a stack of random notes, where the first swipe direction becomes the
 * forward side. A forward swipe takes the head record off and puts it back according to listMode,
 * and holds it in sharedNote. The opposite swipe restores that held record to the front. The
 * opposite swipe with nothing held instead discards or moves records and resets the remembered
 * direction.
 */
package app.ui;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.ActivityRandomNote;

import app.model.DiaryRecord;

import java.util.List;

public class RandomNoteSwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final ActivityRandomNote note;

    public RandomNoteSwipeCallback(ActivityRandomNote note, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.note = note;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A fixed flag value is returned, overriding the directions passed to the constructor.
        return 12336;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder1, @NonNull RecyclerView.ViewHolder holder2) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The first swipe direction becomes lastPosition,
        // unusedPosition is the opposite side of lastPosition
        if (note.lastPosition == -1) {
            note.lastPosition = direction;
            if (direction == 16) {
                note.unusedPosition = 32;
            } else {
                note.unusedPosition = 16;
            }
        }
        final boolean isShared = (direction == note.unusedPosition && ActivityRandomNote.sharedNote == null);

        if (direction == note.lastPosition || isShared) {
            final int listMode = ActivityRandomNote.listMode;
            ActivityRandomNote.NoteAdapter noteAdapter = note.noteAdapter;

            // notes must hold at least one record here, and two for an opposite-side swipe in list
            // modes 1 and 2, or remove(0) throws.
            DiaryRecord record = noteAdapter.notes.remove(0);
            if (isShared && listMode != 0) {  // a second record is taken off the list as well
                DiaryRecord promoted = noteAdapter.notes.remove(0);
                if (listMode == 1) noteAdapter.insertRandom(promoted);
            }
            // In mode 0 the head cycles to the end, e.g. [A,B,C] becomes [B,C,A] with A held; mode
            // 1 reinserts it randomly, and mode 2 drops it.
            if (listMode == 0) noteAdapter.notes.add(record);
            else if (listMode == 1) noteAdapter.insertRandom(record);

            // sharedNote keeps the removed record, except for a shared swipe outside list mode 0
            DiaryRecord sharedNote = null;
            if (!isShared || listMode == 0) sharedNote = record;

            noteAdapter.notifyDataSetChanged();
            ActivityRandomNote.sharedNote = sharedNote;

            // Forgetting the direction lets the next swipe choose the forward side anew.
            if (isShared) note.lastPosition = -1;
            if (ActivityRandomNote.listMode == 2) {
                List<DiaryRecord> records = note.noteAdapter.notes;
                int listSize = records == null ? 0 : records.size();
                // In mode 2 records are consumed, so fewer than five left triggers an appending
                // reload.
                if (listSize < 5) {
                    note.appendingNotes = true;
                    note.reloadNotes();
                }
            }
        } else if (direction == note.unusedPosition) {
            DiaryRecord record = ActivityRandomNote.sharedNote;

            ActivityRandomNote.NoteAdapter noteAdapter = note.noteAdapter;
            if (ActivityRandomNote.listMode != 2) {
                // Removing first avoids a duplicate. Continuing the mode-0 example, [B,C,A]
                // returns to [A,B,C]. In mode 2 the record was already dropped, so it is only
                // reinserted.
                noteAdapter.notes.remove(record);
            }
            // insert at the front of the list
            noteAdapter.notes.add(0, record);
            noteAdapter.notifyDataSetChanged();
            // Clearing the held record allows a single step back per forward swipe.
            ActivityRandomNote.sharedNote = null;
        }
        // Reset after every swipe, whichever branch ran.
        note.unusedFlag = false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
