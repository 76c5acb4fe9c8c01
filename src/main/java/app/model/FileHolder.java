/*
 * Holds a file row's views for a RecyclerView: the row itself as root, plus its icon and its name
 * label. Each is looked up by id once when the holder is built.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

/**
 * Holder for a file row with icon and name
 */
public class FileHolder extends RecyclerView.ViewHolder {

    public final TextView name;
    public final View root;
    public final ImageView icon;

    public FileHolder(View view) {
        super(view);

        root = view;
        icon = view.findViewById(R.id.file_icon);
        name = view.findViewById(R.id.file_name);
    }
}
