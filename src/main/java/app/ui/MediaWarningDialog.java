/*
 * Shows a warning about media files that the user must acknowledge before continuing. When
 * AppSettings.warningFirstImageAndroid11 is set, it also offers four toggles for copying photos,
 * videos, audio and other files, seeded from AppSettings or saved state. The continue button does
 * nothing until the read-confirmation box is ticked. It then saves the toggles in the Android 11
 * case, calls the host's onFilterChanged and dismisses. The host activity is cast to the listener
 * in onAttach, so it must implement NoticeDialogListener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.R;

/**
 * Alert dialog : asks for user confirmation (warning about media files)
 * Usage:
 * 1. Activity must implement MediaWarningDialog.NoticeDialogListener
 * 2. Show this dialog, passing the activity (see onAttach(Context))
 *
 */
public class MediaWarningDialog extends DialogFragment {
	/**
	 * Set in onStart from getDialog(); the cancel and continue handlers dismiss through it, so
	 * they rely on onStart having run.
	 */
	public Dialog dialog = null;
	/**
	 * Reset to false on each fresh creation and not written in onSaveInstanceState, unlike the
	 * four copy flags.
	 */
	public boolean confirmed = false;                // flag for whether user ticked "I have read"
	public NoticeDialogListener listener;
	/**
	 * The copy flags are pending choices mirrored in the checkboxes; they reach AppSettings only
	 * when continue is pressed with confirmation.
	 */
	public boolean copyPhotos;
	public boolean copyVideos;
	public boolean copyAudio;
	public boolean copyFiles;

	/**
	 * The host activity must implement this interface to receive callbacks.
	 */
	public interface NoticeDialogListener {
		/**
		 * Called only after the user confirms and, in the Android 11 case, after the four settings
		 * are saved.
		 */
		void onFilterChanged(DialogFragment dialog);
	}

	@Override
	public void onStart() {
		super.onStart();

		dialog = getDialog();

		// getDialog() can return null when the fragment is not shown as a dialog, so both checks
		// guard the window calls.
		if (dialog != null && dialog.getWindow() != null) {
			// Tapping outside must not close the dialog, so the confirmation step can't be
			// bypassed that way. Clearing the two window flags lets the dialog window take focus
			// and keyboard input.
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
	}

	// Instantiate the NoticeDialogListener when attached to the host
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host without the interface fails here, with a message naming the context, rather than
		// later when continue is pressed.
		try {
			// Instantiate the NoticeDialogListener so we can send events to the host
			listener = (NoticeDialogListener) context;
		} catch (ClassCastException e) {
			// The context doesn't implement the interface, throw exception
			throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// requireContext throws IllegalStateException if the fragment is not attached.
		final Context context = requireContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// With saved state the toggles are taken from the saved bundle and the confirmation is
		// not reset here.
		if (savedInstanceState == null) {
			// default values
			confirmed = false;
			copyPhotos = AppSettings.clonePhotos;
			copyVideos = AppSettings.cloneVideos;
			copyAudio = AppSettings.cloneAudio;
			copyFiles = AppSettings.cloneFiles;
		} else {
			// Missing keys fall back to the stored AppSettings values, the same as a fresh start.
			copyPhotos = savedInstanceState.getBoolean("copyPhotos", AppSettings.clonePhotos);
			copyVideos = savedInstanceState.getBoolean("copyVideos", AppSettings.cloneVideos);
			copyAudio = savedInstanceState.getBoolean("copyAudio", AppSettings.cloneAudio);
			copyFiles = savedInstanceState.getBoolean("copyFiles", AppSettings.cloneFiles);
		}

		int titleId;

		// Inflate the dialog layout
		final View view = View.inflate(context, R.layout.dialog_media_warning, null);

		// Only this branch wires the four toggle rows; in the other branch the flags are shown
		// nowhere and nothing is saved on continue.
		if (AppSettings.warningFirstImageAndroid11) {
			titleId = R.string.dialog_title_use_copies;
			((TextView) view.findViewById(R.id.msg_body)).setText(R.string.config_use_copies_of_media_android11);
			view.findViewById(R.id.msg_11).setVisibility(View.VISIBLE);

			final CheckBox checkBoxPhotos = (CheckBox) view.findViewById(R.id.config_use_copies_of_photos_checkbox);
			checkBoxPhotos.setChecked(copyPhotos);
			// Clicks land on the whole row; the handler flips the field and then mirrors it onto
			// the checkbox, so the two stay in step.
			view.findViewById(R.id.config_use_copies_of_photos).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					copyPhotos = !copyPhotos;
					checkBoxPhotos.setChecked(copyPhotos);
				}
			});

			final CheckBox checkBoxVideos = (CheckBox) view.findViewById(R.id.config_use_copies_of_videos_checkbox);
			checkBoxVideos.setChecked(copyVideos);
			view.findViewById(R.id.config_use_copies_of_videos).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					copyVideos = !copyVideos;
					checkBoxVideos.setChecked(copyVideos);
				}
			});

			final CheckBox checkBoxAudio = (CheckBox) view.findViewById(R.id.config_use_copies_of_audio_checkbox);
			checkBoxAudio.setChecked(copyAudio);
			view.findViewById(R.id.config_use_copies_of_audio).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					copyAudio = !copyAudio;
					checkBoxAudio.setChecked(copyAudio);
				}
			});

			final CheckBox checkBoxFiles = (CheckBox) view.findViewById(R.id.config_use_copies_of_files_checkbox);
			checkBoxFiles.setChecked(copyFiles);
			view.findViewById(R.id.config_use_copies_of_files).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					copyFiles = !copyFiles;
					checkBoxFiles.setChecked(copyFiles);
				}
			});
		} else {
			titleId = R.string.disclaimer_title;
			((TextView) view.findViewById(R.id.msg_body)).setText(R.string.warning_images);
		}

		final CheckBox confirmCheckBox = (CheckBox) view.findViewById(R.id.read_confirmation_checkbox);
		final TextView positiveButton = (TextView) view.findViewById(R.id.dialog_button_positive);

		// The button colour is set to gray below regardless, so it can disagree with a ticked box
		// restored here.
		confirmCheckBox.setChecked(confirmed);

		final int accentColor = AppSettings.resolveThemeColor(context, R.attr.themeColorAccent);
		final int grayColor = ContextCompat.getColor(context, R.color.colorGris);

		// Gray marks continue as inactive; it turns to the theme accent only while confirmed is
		// true.
		positiveButton.setTextColor(grayColor);

		// Each tap toggles confirmed and the button colour together, so unticking disables
		// continue again.
		view.findViewById(R.id.read_confirmation_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmed = !confirmed;
				confirmCheckBox.setChecked(confirmed);
				if (confirmed) {
					positiveButton.setTextColor(accentColor);
				} else {
					positiveButton.setTextColor(grayColor);
				}
			}
		});

		// negative/cancel button
		TextView negativeButton = (TextView) view.findViewById(R.id.dialog_button_negative);
		negativeButton.setText(R.string.cancel);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancelled, dismiss dialog
				dialog.dismiss();
			}
		});

		// positive/continue button
		positiveButton.setText(R.string.continue_);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without confirmation the tap is ignored and the dialog stays open.
				if (confirmed) {
					if (AppSettings.warningFirstImageAndroid11) {
						// Keys 30 to 33 are saved for photos, videos, audio and files, in that
						// order.
						AppSettings.saveBooleanSetting(context, 30, copyPhotos);
						AppSettings.saveBooleanSetting(context, 31, copyVideos);
						AppSettings.saveBooleanSetting(context, 32, copyAudio);
						AppSettings.saveBooleanSetting(context, 33, copyFiles);
					}
					// The dialog itself is passed so the host can read the four copy flags from
					// it.
					listener.onFilterChanged(MediaWarningDialog.this);
					dialog.dismiss();
				}
			}
		});

		builder.setView(view);

		// Custom title
		ConstraintLayout titleView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
		((TextView) titleView.findViewById(R.id.dialog_title)).setText(titleId);
		ImageView icon = (ImageView) titleView.findViewById(R.id.dialog_title_icon);
		icon.setImageResource(R.drawable.ic_warning_red);
		icon.setVisibility(View.VISIBLE);

		builder.setCustomTitle(titleView);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Only the four copy flags are saved; onCreateDialog reads them back by the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("copyPhotos", copyPhotos);
		outState.putBoolean("copyVideos", copyVideos);
		outState.putBoolean("copyAudio", copyAudio);
		outState.putBoolean("copyFiles", copyFiles);
	}

	@Override
	public void onDestroyView() {
		// clear the dismiss message so the dialog is not dismissed along with the view
		if ((getDialog() != null) && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
