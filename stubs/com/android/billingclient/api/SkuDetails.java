// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the details of a SKU (productId, type, price ...) as JSON; no purchase is behind them.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }
}
