/*
 * Keeps the views of a date header row, each found by id once in the constructor: the header date
 * text, day number, weekday, location name and count, plus an icon and a line view. No reference
 * to the root view is kept.
 */
package app.model;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

public class DateHeaderHolder extends RecyclerView.ViewHolder {

    public View dateIcon;
    public View dateLine;

    public TextView headerDate;
    public TextView dateNum;
    public TextView dateDay;
    public TextView locationName;
    public TextView locationCount;

    public DateHeaderHolder(View view) {
        super(view);

        headerDate = view.findViewById(R.id.header_date);

        dateNum = view.findViewById(R.id.date_num);
        dateDay = view.findViewById(R.id.date_day);
        locationName = view.findViewById(R.id.location_name);
        locationCount = view.findViewById(R.id.location_count);

        dateIcon = view.findViewById(R.id.date_icon);
        dateLine = view.findViewById(R.id.date_line);
    }
}
