/*
 * On a long press, passes the view's tag to ActivityPremium.copyOrder as the product id. The tag
 * must be a String, or the cast throws.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityPremium;

public class PremiumTagLongClick implements View.OnLongClickListener{

        public final ActivityPremium activity;

        public PremiumTagLongClick(ActivityPremium act) {
            activity = act;
        }

        @Override
        public boolean onLongClick(View view) {

            String productID = (String) view.getTag();
            ActivityPremium.copyOrder(activity, productID);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
}
