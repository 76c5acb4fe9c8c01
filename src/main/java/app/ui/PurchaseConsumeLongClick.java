/*
 * On a long press, consumes each stored purchase token through the billing client, but only when
 * tapCount is exactly 3. Each key in AppSettings.packKeys is looked up in packValues, and the
 * fourth semicolon-separated field of its info is taken as the token. A ConsumeTask is then
 * started for that token. One PremiumResetListener shares the token set and receives every result.
 * AppSettings.clearInvalidPacks is called once, after the loop.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingHelper;
import com.android.billingclient.api.ConsumeTask;
import com.android.billingclient.api.ConsumeTimeoutReport;

import com.vellarel.travelness_travel_diary.ActivityPremium;

import java.util.HashSet;

import app.util.AppSettings;

public class PurchaseConsumeLongClick implements View.OnLongClickListener{

        public final ActivityPremium activity;

        public PurchaseConsumeLongClick(ActivityPremium act) {
            activity = act;
        }

        @Override
        public boolean onLongClick(View view) {

            // Any other count, such as 2 or 4, skips all work. Returning false in both cases
            // leaves the long press unconsumed.
            if (activity.tapCount==3) { // unlocks for hidden manual consume
                HashSet<String> tokens = new HashSet<>();
                PremiumResetListener consumeListener = new PremiumResetListener(activity, tokens);
                for (String productId : AppSettings.packKeys) {
                    String purchaseInfo = AppSettings.packValues.get(productId);
                    if (purchaseInfo != null && !purchaseInfo.isEmpty()) {
                        // the purchase token is the fourth field of the stored info
                        String[] parts = purchaseInfo.split(";");
                        // Info with fewer than four fields, or an empty fourth field, is skipped;
                        // "a;b;c;tok" gives the token "tok".
                        if (parts.length > 3) {
                            String token = parts[3];
                            if (!token.isEmpty()) {
                                // The token is added to the shared set before any request for it
                                // is made, including when the client is not ready.
                                tokens.add(token);
                                BillingClientImpl client = (BillingClientImpl) activity.billingClient;
                                if (!client.isReady()) {
                                    // When client.isReady() returns false, the listener gets -1 with no
                                    // token and the loop moves to the next product.
                                    consumeListener.onConsumeResponse(-1, null);
                                    continue;
                                }
                                if (TextUtils.isEmpty(token)) {
                                    BillingHelper.logWarn("BillingClient",
                                            "Please provide a valid purchase token got from queryPurchases result.");
                                    consumeListener.onConsumeResponse(5, token);
                                    continue;
                                }
                                // ConsumeTask and ConsumeTimeoutReport receive the same listener
                                // and token, with 30000 ms as the timeout value.
                                client.executeAsync(new ConsumeTask(client, token, consumeListener), 30000L,
                                        new ConsumeTimeoutReport(client, consumeListener, token));
                            }
                        }
                    }
                }
                AppSettings.clearInvalidPacks(activity);
            }
            return false;
        }
}
