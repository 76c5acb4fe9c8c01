// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the task getting a buy intent for a SKU. It answers OK; ProxyBillingActivity then ends the
// flow as cancelled by the user.
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class GetBuyIntentTask implements Callable<Bundle> {
    public GetBuyIntentTask(BillingClientImpl client, String sku, String skuType) {
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }
}
