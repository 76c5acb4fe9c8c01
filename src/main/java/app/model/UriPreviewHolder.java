/*
 * Holds the views of a URI preview row: an icon, a title, a file name and a preview block. Each is
 * found by id once at construction, and no root reference is kept.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

public class UriPreviewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final TextView fileName;
    public final View preview;

    public final ImageView icon;

    public UriPreviewHolder(View view) {
        super(view);

        icon = view.findViewById(R.id.uri_icon);
        title = view.findViewById(R.id.note_title);
        fileName = view.findViewById(R.id.file_name);
        preview = view.findViewById(R.id.uri_preview);
    }
}
