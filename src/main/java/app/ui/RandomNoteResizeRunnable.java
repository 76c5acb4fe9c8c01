/*
 * Pads a random-note cell to a target height, then scrolls the note list back to its first item.
 * bgSpace gets the shortfall only when it exceeds spacing5. For example, a height of 1200 with a
 * measured cell of 1000 sets bgSpace to 200, while a gap at or below spacing5 leaves it unchanged.
 */
package app.ui;

import android.view.ViewGroup;

import com.vellarel.travelness_travel_diary.ActivityRandomNote;

import app.model.NoteHolder;
import app.util.AppSettings;

public class RandomNoteResizeRunnable implements Runnable {
	
	public final ActivityRandomNote.NoteAdapter note;
	public final int height;
	public final NoteHolder cell;
	
	public RandomNoteResizeRunnable(ActivityRandomNote.NoteAdapter note, int height,
									NoteHolder cell) {
		
		this.note = note;
		this.height = height;
		this.cell = cell;
		
	}
	
	@Override
	public void run() {
		
		if ((height - cell.root.getMeasuredHeight()) > AppSettings.spacing5) {
			
			ViewGroup.LayoutParams params = cell.bgSpace.getLayoutParams();
			params.height = height - cell.root.getMeasuredHeight();
			cell.bgSpace.setLayoutParams(params);
			
		}
		
		note.activity.noteList.scrollToPosition(0);
		
	}
	
}
