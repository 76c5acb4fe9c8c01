/*
 * Holds the views of one timeline cell: the body, title, small image, date range, star icon with
 * star count, and note count. It also holds a header date inside its own container. All are looked
 * up by id once in the constructor.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

public class TimelineCellHolder extends RecyclerView.ViewHolder {

    public final View body;
    public final TextView starCount;
    public final TextView noteCount;
    public final View star;
    public final TextView title;
    public final ImageView smallImage;
    public final TextView dates;

    public final View headerDateContainer;
    public final TextView headerDate;

    /**
     * -1 means no adapter position has been stored yet.
     */
    public int position = -1;

    public TimelineCellHolder(View view) {
        super(view);

        body = view.findViewById(R.id.cell_body);
        title = view.findViewById(R.id.cell_title);
        smallImage = view.findViewById(R.id.cell_small_image);
        dates = view.findViewById(R.id.cell_dates);
        starCount = view.findViewById(R.id.num_stars);
        star = view.findViewById(R.id.star);
        noteCount = view.findViewById(R.id.num_notes);

        headerDateContainer = view.findViewById(R.id.header_date_container);
        headerDate = view.findViewById(R.id.header_date);
    }
}
