package app.ui;

import android.view.View;
import android.widget.Toast;

import app.util.AppSettings;
import b.a.a.a.p;
import com.vellarel.travelness_travel_diary.ActivityPremium;
import com.vellarel.travelness_travel_diary.R;

public class PremiumBillingListener implements p {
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
	public void a(int billingResponseCode) {
		// 0 is success: mark the connection as connected and ready, then either validate packs or
		// load purchases.
		if (billingResponseCode == 0) {
			activity.wasConnected = true;
			activity.billingReady = true;
			activity.loadingView.setVisibility(View.GONE);
			// Pending validation clears invalid packs and refreshes the state instead of loading
			// purchases.
			if (AppSettings.needsValidatePurchases) {
				AppSettings.clearInvalidPacks(activity.context);
				activity.refreshPremiumState(false);
			} else {
				// billing is ready: load purchases
				activity.loadPurchases();
			}
		} else if (billingResponseCode == 3) {
			// Code 3 keeps the loading view visible instead of showing an error.
			activity.loadingView.setVisibility(View.VISIBLE);
		} else {
			// The error toast appears once per lost connection, and only after a successful
			// connection when errors are not suppressed.
			if (!activity.suppressErrors && activity.wasConnected) {
				activity.wasConnected = false;
				Toast.makeText(activity.context, activity.getString(R.string.billy_conn_error, billingResponseCode), Toast.LENGTH_SHORT).show();
            }
		}
	}

	/**
	 * Called to notify that the billing service has disconnected.
	 */
	@Override
	public void a() {
		// Disconnect only clears readiness; wasConnected stays true, so a later setup error still
		// shows the toast.
		activity.billingReady = false;
	}
}
