// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the task querying SKU details. It answers OK with one detail per SKU asked for, no purchase
// behind it, on the main thread.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class QuerySkuDetailsTask implements Callable<Void> {
    private final BillingClientImpl client;
    private final String skuType;
    private final List<String> skusList;
    private final SkuDetailsResponseListener listener;

    public QuerySkuDetailsTask(BillingClientImpl client, String skuType, List<String> skusList, SkuDetailsResponseListener listener) {
        this.client = client;
        this.skuType = skuType;
        this.skusList = skusList;
        this.listener = listener;
    }

    @Override
    public Void call() throws JSONException {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : skusList) {
            details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", skuType).put("price", "0.99").toString()));
        }
        client.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(0, details);
            }
        });
        return null;
    }
}
