/*
 * Holds the views of a location row in an editable list: a selection icon, the location name and
 * count, and an edit icon. Each is found by id once at construction.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

public class LocationEditHolder extends RecyclerView.ViewHolder {

    public ImageView selectIcon;
    public TextView locationName;
    public TextView locationCount;
    public View editIcon;

    public LocationEditHolder(View view) {
        super(view);

        selectIcon = view.findViewById(R.id.select_icon);
        locationName = view.findViewById(R.id.location_name);
        locationCount = view.findViewById(R.id.location_count);
        editIcon = view.findViewById(R.id.edit_icon);
    }
}
