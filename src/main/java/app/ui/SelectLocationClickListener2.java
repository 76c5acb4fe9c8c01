package app.ui;

import android.os.Handler;
import android.view.View;

import app.model.DiaryEntry;
import app.model.LocationEditHolder;
import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

/**
 * Implements the listener for clicking a location on the list
 */
public class SelectLocationClickListener2 implements View.OnClickListener {

    public final ActivitySelectLocation.LocationAdapter section;
    public final LocationEditHolder group;
    public final DiaryEntry location;

    public SelectLocationClickListener2(ActivitySelectLocation.LocationAdapter section, LocationEditHolder group, DiaryEntry location) {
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
        if(section.isFirstList) {
            section.activity.firstListExpander.b();
            section.activity.setPanelsExpanded(false);
            section.activity.setFirstListExpanded(false);

            // Scrolls at once, then again after 300 ms unless skipDelayedScroll is set. getTop()
            // is read again at that point, so the second scroll uses the header's position after
            // the collapse has been laid out.
            section.activity.scrollView.smoothScrollTo(0,section.activity.firstListHeader.getTop());
            if(!section.activity.skipDelayedScroll)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        section.activity.scrollView.smoothScrollTo(0, section.activity.firstListHeader.getTop());
                    }
                }, 300);
        }
        else {
            section.activity.secondListExpander.b();
            section.activity.setPanelsExpanded(false);
            section.activity.setSecondListExpanded(false);

            // Same two-step scroll as the first list, aimed at the second list's header.
            section.activity.scrollView.smoothScrollTo(0,section.activity.secondListHeader.getTop());
            if(!section.activity.skipDelayedScroll)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        section.activity.scrollView.smoothScrollTo(0,section.activity.secondListHeader.getTop());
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
        section.activity.selectedTag = (String)v.getTag();

        section.activity.selectLocation(location);

        // onLocationChosen runs only on the first selection. The flag is set before the call.
        if(!section.activity.locationChosen){
            section.activity.locationChosen =true;
            section.activity.onLocationChosen();
        }

        section.activity.locationButton.setActivated(false);
        section.activity.locationButton.setCompoundDrawablesWithIntrinsicBounds(null,null,section.activity.expandDrawable,null);
        section.activity.refreshView();

        // Runs 100 ms later, after refreshView. scrollToTop wins over scrollToDetails, and if
        // neither is set nothing scrolls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (section.activity.scrollToTop)
                    section.activity.scrollView.scrollTo(0,0);
                else if(section.activity.scrollToDetails)
                    section.activity.scrollView.smoothScrollTo(0,section.activity.detailsView.getTop());
            }
        },100);
    }
}
