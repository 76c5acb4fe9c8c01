/*
 * Handles consume responses from the billing client, removing each successfully consumed token
 * from the shared pending set and clearing premium once it empties.
 */
package app.ui;

import android.widget.Toast;

import com.android.billingclient.api.ConsumeResponseListener;

import com.vellarel.travelness_travel_diary.ActivityPremium;

import java.util.HashSet;

public class PremiumResetListener implements ConsumeResponseListener {

    public final HashSet pendingSet;
    public final ActivityPremium premiumActivity;

    public PremiumResetListener(ActivityPremium activity, HashSet set) {
        premiumActivity = activity;
        pendingSet = set;
    }

    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {
        // Only response code zero removes the token; any other code leaves it pending, so the set
        // never empties and premium stays set.
        if (responseCode == 0) {
            pendingSet.remove(purchaseToken);
            if (pendingSet.isEmpty()) {
                //All purchases have been reset
                Toast.makeText(premiumActivity.activity, "RESET", Toast.LENGTH_SHORT).show();
                premiumActivity.setPremium(false);
            }
        }
    }
}
