package app.ui;

import android.text.TextUtils;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityPremium;

import java.util.HashSet;

import app.ui.util.Globals;

public class PurchaseConsumeLongClick implements View.OnLongClickListener{

        public final ActivityPremium activity;

        public PurchaseConsumeLongClick(ActivityPremium act) {
            activity = act;
        }

        @Override
        public boolean onLongClick(View view) {

            // Runs only when tapCount is exactly 3. Any other count leaves the long press
            // unhandled.
            if (activity.tapCount==3) { // unlocks for hidden manual consume
                HashSet<String> tokens = new HashSet<>();
                PurchaseConsumeListener consumeListener = new PurchaseConsumeListener(activity, tokens);
                for (String productId : Globals.productIds) {
                    String purchaseInfo = Globals.purchaseInfo.get(productId);
                    if (purchaseInfo != null && !purchaseInfo.isEmpty()) {
                        // the purchase token is the fourth field of the stored info
                        String[] parts = purchaseInfo.split(";");
                        // Entries with fewer than four fields or an empty token are skipped.
                        if (parts.length > 3) {
                            String token = parts[3];
                            if (!token.isEmpty()) {
                                // Tokens go into a set shared with the listener, so a token
                                // repeated across products is kept once. Each token is added
                                // before the client check.
                                tokens.add(token);
                                b.a.a.a.e client = (b.a.a.a.e) activity.billingClient;
                                if (!client.a()) {
                                    // When client.a() returns false, the listener gets -1 with no
                                    // token and the loop moves to the next product.
                                    consumeListener.a(-1, null);
                                    continue;
                                }
                                if (TextUtils.isEmpty(token)) {
                                    b.a.a.b.a_2.c("BillingClient",
                                            "Please provide a valid purchase token got from queryPurchases result.");
                                    consumeListener.a(5, token);
                                    continue;
                                }
                                client.a(new b.a.a.a.c(client, token, consumeListener), 30000L,
                                        new b.a.a.a.d(client, consumeListener, token));
                            }
                        }
                    }
                }
                // Runs once after the loop, whatever the outcome of the calls above.
                Globals.updatePurchaseState(activity);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
}
