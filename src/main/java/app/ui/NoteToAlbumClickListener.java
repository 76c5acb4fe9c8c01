package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;
import com.vellarel.travelness_travel_diary.ActivityShowNote;

public class NoteToAlbumClickListener implements View.OnClickListener {
	public final ActivityShowNote activity;

	public NoteToAlbumClickListener(ActivityShowNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// open parent album
		Intent intent = new Intent(activity.getBaseContext(), ActivityShowAlbum.class);
		// albumId must be read before currentNote is cleared below, and only once the note has
		// loaded.
		if (ActivityShowNote.currentNote != null) {
			intent.putExtra("albumId", ActivityShowNote.currentNote.albumId);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		ActivityShowNote.currentNote = null;
		activity.finish();
	}
}
