// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the listener given the answer to a SKU details query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
