// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// its log and bundle helpers.
package com.android.billingclient.api;

import android.os.Bundle;
import android.util.Log;

public final class BillingHelper {
    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static int getResponseCodeFromBundle(Bundle bundle, String tag) {
        return bundle.getInt("RESPONSE_CODE", 0);
    }
}
