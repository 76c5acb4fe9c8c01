// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the task getting a buy intent with extra params; answers as GetBuyIntentTask.
package com.android.billingclient.api;

import android.os.Bundle;

public class GetBuyIntentExtraParamsTask extends GetBuyIntentTask {
    public GetBuyIntentExtraParamsTask(BillingClientImpl client, int apiVersion, String sku, String skuType, Bundle extraParams) {
        super(client, sku, skuType);
    }
}
