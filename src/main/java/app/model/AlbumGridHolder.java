/*
 * Caches the views of one album grid cell, found by id once when the holder is created. Binding
 * code can then set the title, image, stats block, star group and star and note counts without
 * looking them up again.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

public class AlbumGridHolder extends RecyclerView.ViewHolder {

    public final TextView starCount;
    public final TextView noteCount;
    public final ImageView image;
    public final TextView title;
    public final View statsContainer;
    public final Group starGroup;

    public final View root;
    /**
     * Starts at -1, meaning no adapter position has been stored yet; nothing in this class changes
     * it.
     */
    public int position = -1;

    public AlbumGridHolder(View view) {
        super(view);

        root = view;
        title = view.findViewById(R.id.grid_title);

        image = view.findViewById(R.id.grid_img);
        statsContainer = view.findViewById(R.id.stats_container);
        starCount = view.findViewById(R.id.num_stars);
        noteCount = view.findViewById(R.id.num_notes);
        starGroup = view.findViewById(R.id.star_group);
    }
}
