/*
 * Counts taps on the premium screen in activity.tapCount; PurchaseConsumeLongClick acts only when
 * that count is exactly 3.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityPremium;

public class PremiumCounterClick implements View.OnClickListener{

        public final ActivityPremium activity;

        public PremiumCounterClick(ActivityPremium act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {
            activity.tapCount++;
        }
}
