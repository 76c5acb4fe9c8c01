package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.vellarel.travelness_travel_diary.ActivityShowNote;

/**
 * Listens to click on send button: slides the share panel in, or out when it is already shown.
 */
public class ShareNoteClickListener implements View.OnClickListener {

    public final ActivityShowNote activity;

    public ShareNoteClickListener(ActivityShowNote activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.sharePanel.getVisibility() == View.VISIBLE) {
            activity.animateSharePanel();
        } else {
            // Bottom to top, or from the right side in landscape.
            TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F);
            if (!activity.isPortrait) {
                animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);
            }
            animate.setDuration(300);
            activity.sharePanel.setVisibility(View.VISIBLE);
            activity.sharePanel.startAnimation(animate);
        }
    }
}
