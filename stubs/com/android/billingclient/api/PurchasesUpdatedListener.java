// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the listener told how a purchase flow ended (here always without purchases).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
