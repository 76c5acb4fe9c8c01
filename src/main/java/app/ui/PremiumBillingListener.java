package app.ui;

import android.view.View;
import android.widget.Toast;

import app.util.AppSettings;
import com.android.billingclient.api.BillingClientStateListener;
import com.vellarel.travelness_travel_diary.ActivityPremium;
import com.vellarel.travelness_travel_diary.R;

public class PremiumBillingListener implements BillingClientStateListener {
	public final ActivityPremium activity;

	public PremiumBillingListener(ActivityPremium activity) {
		this.activity = activity;
	}

	/**
	 * Called to notify that setup is complete.
	 *
	 * @param billingResponseCode The response code of the billing setup.
	 */
	@Override
	public void onBillingSetupFinished(int billingResponseCode) {
		// 0 is success: mark the connection as connected and ready, then either validate packs or
		// load purchases.
		if (billingResponseCode == 0) {
			activity.wasConnected = true;
			activity.billingReady = true;
			activity.warningView.setVisibility(View.GONE);
			// Pending validation clears invalid packs first, then loads purchases as the other branch
			// does.
			if (AppSettings.needsValidatePurchases) {
				AppSettings.clearInvalidPacks(activity.activity);
				activity.queryPurchases(false);
			} else {
				// billing is ready: load purchases
				activity.queryPurchases(false);
			}
		} else if (billingResponseCode == 3) {
			// Code 3 keeps the warning view visible instead of showing an error.
			activity.warningView.setVisibility(View.VISIBLE);
		} else {
			// The error toast appears once per lost connection, and only after a successful
			// connection when errors are not suppressed.
			if (!activity.paused && activity.wasConnected) {
				activity.wasConnected = false;
				Toast.makeText(activity.activity, activity.getString(R.string.billy_conn_error, billingResponseCode), Toast.LENGTH_SHORT).show();
            }
		}
	}

	/**
	 * Called to notify that the billing service has disconnected.
	 */
	@Override
	public void onBillingServiceDisconnected() {
		// Disconnect only clears readiness; wasConnected stays true, so a later setup error still
		// shows the toast.
		activity.billingReady = false;
	}
}
