/*
 * Grid cell click handler that passes its fixed position to ActivityVellarel.setActiveIndex. The
 * adapter's context must be that activity, or the cast throws.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityVellarel;

public class VellarelItemClick implements View.OnClickListener{

    public final ActivityVellarel.AppGridAdapter adapter;
    public final int position;

    public VellarelItemClick(ActivityVellarel.AppGridAdapter sch, int pos) {
        adapter = sch;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        ((ActivityVellarel) adapter.context).setActiveIndex(position);
    }
}
