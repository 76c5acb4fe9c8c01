/*
 * Responds to a tap on ActivityEditAlbum. When AppSettings.hasOnlinePicturesFeature is set, it
 * shows an OnlineMediaDialogFragment with mediaType 1. Otherwise it shows a PremiumDialogFragment
 * with the premium_description_online_pics message. Both dialogs are cancelable. An
 * IllegalStateException from showing them, which FragmentManager throws once the activity has
 * saved its state, is swallowed, so the tap then does nothing.
 */
package app.ui;

import android.view.View;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.R;

public class OnlineMediaClickListener implements View.OnClickListener {

    public final ActivityEditAlbum activity;


    public OnlineMediaClickListener(ActivityEditAlbum activity){
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        boolean premium = AppSettings.hasOnlinePicturesFeature;
        try {
            if (premium) {
                OnlineMediaDialogFragment dialog = new OnlineMediaDialogFragment();
                dialog.mediaType = 1;
                dialog.setCancelable(true);
                dialog.show(activity.getSupportFragmentManager(), "DialogOnlineMedia");
            } else {
                PremiumDialogFragment premiumDialogFragment = new PremiumDialogFragment();
                premiumDialogFragment.messageResId = R.string.premium_description_online_pics;
                premiumDialogFragment.setCancelable(true);
                premiumDialogFragment.show(activity.getSupportFragmentManager(), "DialogConfirm");

            }
        }
        catch(IllegalStateException ignored){}
    }
}
