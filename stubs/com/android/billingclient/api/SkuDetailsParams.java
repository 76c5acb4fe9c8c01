// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the SKU type and SKUs of a SKU details query.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    public String skuType;
    public List<String> skusList;
}
