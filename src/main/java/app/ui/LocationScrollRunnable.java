/*
 * Scrolls ActivitySelectLocation's scroll view so that headerFreq sits at the top. It reads
 * headerFreq's position only at the moment it runs.
 */
package app.ui;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationScrollRunnable implements Runnable {

    public final ActivitySelectLocation location;


    public LocationScrollRunnable(ActivitySelectLocation activity){
        this.location = activity;
    }

    @Override
    public void run() {
        location.scrollView.scrollTo(0, location.headerFreq.getTop());
    }
}
