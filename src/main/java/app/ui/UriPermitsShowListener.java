/*
 * Switches the URI permissions screen to its list: each click shows uriList and hides
 * releasePermitsView and explanationView, and this listener never hides the list again.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityUriPermits;

public class UriPermitsShowListener implements View.OnClickListener {
    public final ActivityUriPermits permits;

    public UriPermitsShowListener(ActivityUriPermits $permits) {
        permits = $permits;
    }

    @Override
    public void onClick(View button) {
        permits.uriList.setVisibility(View.VISIBLE);
        permits.releasePermitsView.setVisibility(View.GONE);
        permits.explanationView.setVisibility(View.GONE);
    }
}
