// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// no purchase is made here; it ends the purchase flow as cancelled by the user (code 1, no
// purchases) through the client's result receiver, then finishes.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        receiver.send(1, null);
        finish();
    }
}
