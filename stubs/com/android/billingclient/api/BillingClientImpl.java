// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the client. It connects, and answers unpaid: no purchase is owned unless a test records one
// with recordPurchaseForTest, and a purchase flow ends as cancelled by the user.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Connects without binding any service: startConnection just marks the client ready and reports OK
 * (0) on the main thread, while the real client binds to the Play Store billing service.
 * queryPurchases answers OK with a copy of the purchases a test recorded instead of asking the
 * store.
 */
public class BillingClientImpl extends BillingClient {
    static final List<Purchase> recordedPurchases = new CopyOnWriteArrayList<>();
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    public final int childDirected;
    public final int underAgeOfConsent;
    public boolean supportsSubscriptions;
    public boolean supportsSubscriptionUpdate;
    public boolean supportsExtraBuyParams;
    public final ResultReceiver resultReceiver;

    public BillingClientImpl(Context context, int childDirected, int underAgeOfConsent, PurchasesUpdatedListener listener) {
        this.childDirected = childDirected;
        this.underAgeOfConsent = underAgeOfConsent;
        purchasesUpdatedListener = listener;
        resultReceiver = new ResultReceiver(uiHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                notifyPurchasesUpdated(resultCode);
            }
        };
    }

    /** For tests only: queryPurchases answers with this purchase until it is consumed. */
    public static void recordPurchaseForTest(Purchase purchase) {
        recordedPurchases.add(purchase);
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(0);
            }
        });
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(0, new ArrayList<>(recordedPurchases));
    }

    public <T> Future<T> executeAsync(Callable<T> task, long timeout, final Runnable onTimeout) {
        final Future<T> future = executor.submit(task);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone()) {
                    future.cancel(true);
                    if (onTimeout != null) onTimeout.run();
                }
            }
        }, timeout);
        return future;
    }

    public void notifyPurchasesUpdated(int code) {
        purchasesUpdatedListener.onPurchasesUpdated(code, null);
    }
}
