// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// a purchase read from its JSON. The stand-in client owns none unless a test records one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.signature = signature;
        parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return parsedJson.optString("orderId");
    }

    public long getPurchaseTime() {
        return parsedJson.optLong("purchaseTime");
    }

    /**
     * Reads only the purchaseToken key; the library's Purchase first tries a token key and falls
     * back to purchaseToken.
     */
    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getSignature() {
        return signature;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
