/*
 * Shows an info dialog with a how-to icon that explains restoring purchases.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityPremium;
import com.vellarel.travelness_travel_diary.R;

public class PremiumRestoreClickListener implements View.OnClickListener {
	public final ActivityPremium activity;

	public PremiumRestoreClickListener(ActivityPremium activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// launch explanation dialog
		try {
			MessageDialogFragment dialog = new MessageDialogFragment();
			dialog.titleResId = R.string.premium_restore_purchases;
			dialog.messageResId = R.string.premium_restore_purchases_info;
			dialog.setIconResId(R.drawable.ic_howto);
			dialog.show(activity.getSupportFragmentManager(), "DialogInfo");
		} catch (IllegalStateException e) {
			// oops, activity is probably in backstack and not visible
		}
	}
}
