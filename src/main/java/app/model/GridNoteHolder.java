/*
 * Caches the views of one note card in a grid: the title, text preview, thumbnail with its media
 * count, location, date, star and private markers, and the category button. The card field is the
 * item view itself. Every lookup happens once in the constructor.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

public class GridNoteHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final TextView date;
    public final View starIcon;
    public final View flagIcon;
    public final TextView location;

    public final TextView text;
    public final ImageView thumbnail;

    public final ConstraintLayout categoryButton;
    public final TextView mediaCount;

    public final View card;

    /**
     * Stays -1 until binding code records the adapter position for this card.
     */
    public int position = -1;

    public GridNoteHolder(View view) {
        super(view);

        card = view;

        title = view.findViewById(R.id.grid_title);
        text = view.findViewById(R.id.grid_text);
        thumbnail = view.findViewById(R.id.grid_img);
        mediaCount = view.findViewById(R.id.grid_img_count);
        location = view.findViewById(R.id.grid_location);
        starIcon = view.findViewById(R.id.grid_star);
        flagIcon = view.findViewById(R.id.grid_private);
        date = view.findViewById(R.id.grid_date);
        categoryButton = view.findViewById(R.id.grid_cat_icon);
    }
}
