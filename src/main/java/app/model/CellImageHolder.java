/*
 * Holds one image cell for a RecyclerView: the item view itself as root and its cell_img
 * ImageView, found once at construction.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

public class CellImageHolder extends RecyclerView.ViewHolder {

    public final View root;
    public ImageView image;

    public CellImageHolder(View view) {
        super(view);

        root = view;
        image = view.findViewById(R.id.cell_img);
    }
}
