// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the listener told when the client has connected (0 = OK) or lost its service.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
