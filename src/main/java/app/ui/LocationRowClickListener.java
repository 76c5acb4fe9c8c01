package app.ui;

import android.os.Handler;
import android.view.View;

import app.model.DiaryEntry;
import app.model.LocationEditHolder;
import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

/**
 * Implements the listener for clicking a location on the list
 */
public class LocationRowClickListener implements View.OnClickListener {

    public final ActivitySelectLocation.LocationAdapter section;
    public final LocationEditHolder group;
    public final DiaryEntry location;

    public LocationRowClickListener(ActivitySelectLocation.LocationAdapter section, LocationEditHolder group, DiaryEntry location) {
        this.section = section;
        this.group = group;
        this.location = location;
    }

    /**
     * Collapses whichever list the location came from, marks this row's icon as the only selected
     * one, passes the location to the activity and then scrolls to the header and later to the top
     * or details.
     */
    @Override
    public void onClick(View v) {

        //Close the sections
        if(section.freq) {
            section.activity.allAdapter.clearSelection();
            section.activity.setLocationEditVisible(false);
            section.activity.setFreqHeaderActive(false);

            // Scrolls at once, then again after 300 ms unless isCity is set. getTop()
            // is read again at that point, so the second scroll uses the header's position after
            // the collapse has been laid out.
            section.activity.scrollView.smoothScrollTo(0,section.activity.headerFreq.getTop());
            if(!section.activity.isCity)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        section.activity.scrollView.smoothScrollTo(0, section.activity.headerFreq.getTop());
                    }
                }, 300);
        }
        else {
            section.activity.freqAdapter.clearSelection();
            section.activity.setLocationEditVisible(false);
            section.activity.setAllHeaderActive(false);

            // Same two-step scroll as the first list, aimed at the second list's header.
            section.activity.scrollView.smoothScrollTo(0,section.activity.headerAll.getTop());
            if(!section.activity.isCity)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        section.activity.scrollView.smoothScrollTo(0,section.activity.headerAll.getTop());
                    }
                }, 300);
        }

        //Manage selected icon
        if(section.selectedView !=null)
            section.selectedView.setActivated(false);
        // The previous icon is cleared first so that only one row stays activated.
        section.selectedView = group.selectIcon;
        section.selectedView.setActivated(true);
        // The clicked view's tag must be a String, or this cast throws ClassCastException.
        section.activity.locationId = (String)v.getTag();

        section.activity.bindEntry(location);

        // updateOkIconTint runs only on the first selection. The flag is set before the call.
        if(!section.activity.hasLocations){
            section.activity.hasLocations =true;
            section.activity.updateOkIconTint();
        }

        section.activity.addLocation.setActivated(false);
        section.activity.addLocation.setCompoundDrawablesWithIntrinsicBounds(null,null,section.activity.moreIcon,null);
        section.activity.resetSearchFocus();

        // Runs 100 ms later, after resetSearchFocus. isCountry wins over isRegion, and if
        // neither is set nothing scrolls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (section.activity.isCountry)
                    section.activity.scrollView.scrollTo(0,0);
                else if(section.activity.isRegion)
                    section.activity.scrollView.smoothScrollTo(0,section.activity.cityHeaderButton.getTop());
            }
        },100);
    }
}
