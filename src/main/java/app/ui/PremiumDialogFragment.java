/*
 * Dialog fragment that tells the user a feature needs a premium purchase. Its later button only
 * closes it, while its check button first notifies the host activity through ConfirmListener. The
 * caller sets the message resource before show, and it survives recreation through the saved
 * bundle under "msg". onAttach requires the host to implement ConfirmListener, and onStart
 * captures the dialog that both buttons dismiss.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellarel.travelness_travel_diary.R;

public class PremiumDialogFragment extends androidx.fragment.app.DialogFragment {
	
	public ConfirmListener listener;
	public Dialog dialog = null;
	/**
	 * Callers replace this before showing; the backup message is only the fallback.
	 */
	public int messageResId = R.string.dialog_premium_backup; // default
	
	@Override
	public void onStart() {
		
		super.onStart();
		dialog = getDialog();
		
		if (dialog != null && dialog.getWindow() != null) {
			
			// Touching outside does not close this dialog.
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			
		}
		
	}
	
	/**
	 * Implemented by the host activity, which receives this fragment when the positive button is
	 * pressed.
	 */
	public interface ConfirmListener {
		
		void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
		
	}
	
	@Override
	public void onAttach(Context context) {
		
		super.onAttach(context);
		
		try {
			
			// A host without the interface fails here at attach time, with the cast error rethrown
			// using the host's description.
			listener = (PremiumDialogFragment.ConfirmListener) context;
			
		} catch (ClassCastException e) {
			
			throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
			
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		
		super.onSaveInstanceState(bundle);
		
		// Stored so onCreateDialog can restore the message after recreation, when the caller's
		// assignment is gone.
		bundle.putInt("msg", messageResId);
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Context context = requireContext();
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
		
		if (savedInstanceState != null && savedInstanceState.containsKey("msg")) {
			
			messageResId = savedInstanceState.getInt("msg");
			
		}
		
		View inflatedView = View.inflate(context, R.layout.dialog_premium, null);
		TextView message = (TextView) inflatedView.findViewById(R.id.dialog_premium_msg);
		message.setText(messageResId);
		
		TextView button = (TextView) inflatedView.findViewById(R.id.dialog_button_negative);
		button.setText(R.string.later);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// dialog comes from onStart, which runs before the buttons can be pressed.
				dialog.dismiss();
				
			}
			
		});
		
		button = (TextView) inflatedView.findViewById(R.id.dialog_button_positive);
		button.setText(R.string.check);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The listener runs before the dialog closes.
				listener.onFilterChanged(PremiumDialogFragment.this);
				dialog.dismiss();
				
			}
			
		});
		
		builder.setView(inflatedView);
		// The title uses the shared dialog title layout, with its icon made visible.
		ViewGroup titleView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
		TextView titleMessage = (TextView) titleView.findViewById(R.id.dialog_title);
		titleMessage.setText(R.string.dialog_premium_title);
		titleView.findViewById(R.id.dialog_title_icon).setVisibility(View.VISIBLE);
		builder.setCustomTitle(titleView);
		
		return builder.create();
		
	}
	
	@Override
	public void onDestroyView() {
		
		Dialog current = getDialog();
		
		if (current != null && getRetainInstance()) {
			
			current.setDismissMessage(null);
			
		}
		
		super.onDestroyView();
		
	}
	
}
