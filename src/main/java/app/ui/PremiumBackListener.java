/*
 * Forwards every click to the premium screen's onBackPressed, so the view acts as a back button.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityPremium;

public class PremiumBackListener implements View.OnClickListener {
    public final ActivityPremium premium;

    public PremiumBackListener(ActivityPremium passedPremium) { premium = passedPremium; }

    public void onClick(View v) { premium.onBackPressed(); }
}
