/*
 * Caches the views of a note row in a list: the date, title, location, star and private markers, a
 * sections container, a tag container, a background space and a shared-from block. Besides the
 * views, it carries mutable per-row state for binding code.
 */
package app.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

public class NoteHolder extends RecyclerView.ViewHolder {

    public final TextView date;
    public final TextView title;
    public final LinearLayout sectionsContainer;
    public final TextView location;
    public final View star;
    public final LinearLayout bgSpace;
    public final View sharedFromBody;
    public final View privateIcon;

    public final LinearLayout tagContainer;
    public final View root;

    /**
     * Starts empty rather than null, so it can be read before binding code assigns it.
     */
    public String summary = "";
    /**
     * Null until binding code assigns a parent; nothing in this class sets it.
     */
    public ViewGroup expandedParent = null;

    public NoteHolder(View view) {
        super(view);

        root = view;

        privateIcon = view.findViewById(R.id.note_private);

        date = view.findViewById(R.id.note_date);
        star = view.findViewById(R.id.note_star);
        title = view.findViewById(R.id.note_title);
        sectionsContainer = view.findViewById(R.id.sections_container);
        location = view.findViewById(R.id.note_location);
        tagContainer = view.findViewById(R.id.note_tag_container);
        sharedFromBody = view.findViewById(R.id.shared_from_body);
        bgSpace = view.findViewById(R.id.bg_space);
    }
}
