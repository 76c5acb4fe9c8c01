// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the listener given the answer to a consume request for a purchase token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
