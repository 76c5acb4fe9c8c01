/*
 * Builds and runs the app's settings screen. onCreate inflates the settings body into the shared
 * header layout, fills each label and checkbox from the static AppSettings fields, and attaches
 * click handlers; several handlers open dialogs. Dialog results return through onFilterChanged,
 * which picks a branch by the dialog's exact class. Text style choices return through
 * onActivityResult under request code 14. Two nested AsyncTasks hold only weak references to the
 * activity: one formats the media and thumbnail folder paths, the other regenerates thumbnails.
 * The static progressDialog is dismissed and cleared either by onDestroy or by the thumbnail task
 * when it finishes, whichever comes first.
 */
package com.vellarel.travelness_travel_diary;

import androidx.fragment.app.DialogFragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.CheckboxesDialog;
import app.ui.ConfigCheckBoxListener;
import app.ui.CloneAudioClickListener;
import app.ui.ConfigCheckListener;
import app.ui.ConfigCheckboxClickListener;
import app.ui.ConfigLayoutClickListener;
import app.ui.ConfigOption30Listener;
import app.ui.ConfigOption31Listener;
import app.ui.ConfigTextStyleClickListener;
import app.ui.ConfigToggleAListener;
import app.ui.ConfigToggleBListener;
import app.ui.ConfigToggleListener;
import app.ui.ConfirmDialogFragment;
import app.ui.CheckToggleListener;
import app.ui.ExpandToggleClick;
import app.ui.ExpandToggleListener;
import app.ui.LanguageOptionsClickListener;
import app.ui.MediaActivity;
import app.ui.OptionsDialogFragment;
import app.ui.PasswordDialogFragment;
import app.ui.PremiumDialogFragment;
import app.ui.ProcessingClickListener;
import app.ui.TextStylePremiumClickListener;
import app.ui.TextStylesClickListener;
import app.ui.ToggleClickListener;
import app.ui.ToggleDetailsClickListener;
import app.ui.ToggleSettingListener;
import app.ui.DiaryDatabase;
import app.util.AppSettings;
import app.util.BitmapLoader;
import app.util.DateAndTextUtils;
import app.util.FileStorage;
import app.util.SelectQuery;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as the listener for every dialog it opens. Each dialog reports back through
 * onFilterChanged, which tells them apart by class and, for option dialogs, by optionKey.
 */
public class ActivityConfig extends MediaActivity implements CheckboxesDialog.OnCheckboxesConfirmedListener, ConfirmDialogFragment.ConfirmListener, OptionsDialogFragment.OptionDialogListener, PasswordDialogFragment.PasswordDialogListener, PremiumDialogFragment.ConfirmListener {
	/**
	 * These labels are kept as fields so the text style and option callbacks can update them after
	 * a dialog or child screen closes.
	 */
	public TextView defaultNoteStyleTitle, defaultNoteStyleText, defaultAlbumStyleTitle, albumLayoutOption, albumSortOption, colorSchemeOption;
	/**
	 * Holds this instance so the anonymous click listeners below can reach the activity, since
	 * inside them "this" is the listener.
	 */
	public ActivityConfig activity;
	/**
	 * The negation of the stored first-image warning flag for the running Android version. It is
	 * computed in onCreate and again in onResume.
	 */
	public boolean mediaWarningNeeded;
	public CheckBox warningMediaCheckbox;
	/**
	 * Indexed both by AppSettings.colorScheme and by the option dialog's optionValue, so the array
	 * order must match those values.
	 */
	public String[] colorSchemeLabels;
	/**
	 * Set to true by LoadPathsTask.onPostExecute once both path texts have been written.
	 */
	public boolean pathsLoaded = false;
	/**
	 * Static so the static nested tasks can dismiss it without an activity reference. As a result,
	 * all instances share one slot.
	 */
	public static ProgressDialog progressDialog;
	
	public ActivityConfig() {
		activity = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_text_header);
		// The body must be inflated into the stub before any config view is looked up. Otherwise
		// the findViewById calls below return null and the setter calls throw.
		ViewStub stub = findViewById(R.id.body_stub);
		stub.setLayoutResource(R.layout.activity_body_config);
		stub.inflate();
		AppSettings.resolveThemeColor(activity, R.attr.themeColorAccent);
		
		View backButton = findViewById(R.id.icon_header_button);
		// The back action and header title are applied only when the header button exists in the
		// inflated layout.
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getBaseContext(), ActivityMainAlbums.class);
					// REORDER_TO_FRONT brings an existing instance of the target activity forward
					// instead of stacking a new one, and NO_ANIMATION suppresses the transition.
					// The same pair is used for every navigation on this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			});
			((TextView) findViewById(R.id.headerTitle)).setText(R.string.config_settings);
		}
		
		// Populate album options
		final ImageView albumOptionsMore = findViewById(R.id.config_album_options_more);
		View albumOptions = findViewById(R.id.config_album_options);
		final View albumOptionsContainer = findViewById(R.id.config_album_options_container);
		// Every collapsible section starts collapsed, with its activated state false, so the first
		// tap expands it.
		albumOptionsContainer.setVisibility(View.GONE);
		albumOptions.setActivated(false);
		albumOptions.setOnClickListener(new ExpandToggleClick(this, albumOptionsContainer, albumOptionsMore));
		
		defaultAlbumStyleTitle = findViewById(R.id.default_album_style_title);
		DateAndTextUtils.applyTextStyle(activity, AppSettings.defaultAlbumTitleStyle, defaultAlbumStyleTitle);
		TextStylePremiumClickListener addNoteListener = new TextStylePremiumClickListener(this);
		defaultAlbumStyleTitle.setOnClickListener(addNoteListener);
		findViewById(R.id.style_album_title_icon).setOnClickListener(addNoteListener);
		
		albumLayoutOption = findViewById(R.id.config_album_layout_option);
		String[] albumLayoutLabels = getResources().getStringArray(R.array.config_layouts);
		// The boolean becomes an array index: true gives 1 and false gives 0, so config_layouts
		// must list the two layouts in that order.
		int selectedAlbumLayoutIndex = AppSettings.layoutAlbumListFlag?1:0;
		albumLayoutOption.setText(albumLayoutLabels[selectedAlbumLayoutIndex]);
		findViewById(R.id.config_album_layout).setOnClickListener(new ConfigLayoutClickListener(this, albumLayoutLabels));
		
		albumSortOption = findViewById(R.id.config_album_sort_option);
		String[] albumSortLabels = getResources().getStringArray(R.array.order_albums_by_labels);
		// albumOrderBy is used directly as the index and must stay inside the bounds of
		// order_albums_by_labels.
		albumSortOption.setText(albumSortLabels[AppSettings.albumOrderBy]);
		findViewById(R.id.config_album_sort).setOnClickListener(new LanguageOptionsClickListener(this, albumSortLabels));
		
		// Populate note options
		final ImageView noteOptionsMore = findViewById(R.id.config_note_options_more);
		View noteOptions = findViewById(R.id.config_note_options);
		final View noteOptionsContainer = findViewById(R.id.config_note_options_container);
		noteOptionsContainer.setVisibility(View.GONE);
		noteOptions.setActivated(false);
		noteOptions.setOnClickListener(new ToggleDetailsClickListener(this, noteOptionsContainer, noteOptionsMore));
		
		defaultNoteStyleTitle = findViewById(R.id.default_style_title);
		DateAndTextUtils.applyTextStyle(activity, AppSettings.defaultNoteTitleStyle, defaultNoteStyleTitle);
		TextStylesClickListener addStylesListener = new TextStylesClickListener(this);
		defaultNoteStyleTitle.setOnClickListener(addStylesListener);
		findViewById(R.id.style_title_icon).setOnClickListener(addStylesListener);
		
		defaultNoteStyleText = findViewById(R.id.default_style_text);
		DateAndTextUtils.applyTextStyle(activity, AppSettings.defaultNoteTextStyle, defaultNoteStyleText);
		ConfigTextStyleClickListener addTextListener = new ConfigTextStyleClickListener(this);
		defaultNoteStyleText.setOnClickListener(addTextListener);
		findViewById(R.id.style_text_icon).setOnClickListener(addTextListener);
		
		CheckBox bigImagesCheckbox = findViewById(R.id.config_big_images_checkbox);
		bigImagesCheckbox.setChecked(AppSettings.bigImages);
		findViewById(R.id.config_big_images).setOnClickListener(new ConfigCheckboxClickListener(this, bigImagesCheckbox));
		
		CheckBox dateTimeCheckbox = findViewById(R.id.config_note_date_checkbox);
		View time24hContainer = findViewById(R.id.config_note_time24h);
		dateTimeCheckbox.setChecked(AppSettings.useDateTime);
		// The 24-hour row is shown only while date and time are in use, and it starts in the
		// matching state.
		if (AppSettings.useDateTime) {
			time24hContainer.setVisibility(View.VISIBLE);
		} else {
			time24hContainer.setVisibility(View.GONE);
		}
		findViewById(R.id.config_note_time).setOnClickListener(new ToggleSettingListener(this, dateTimeCheckbox, time24hContainer));
		CheckBox time24hCheckbox = findViewById(R.id.config_note_time24h_checkbox);
		time24hCheckbox.setChecked(AppSettings.time24h);
		time24hContainer.setOnClickListener(new ConfigCheckBoxListener(this, time24hCheckbox));
		
		CheckBox mediaLabels = findViewById(R.id.config_note_media_labels_checkbox);
		mediaLabels.setChecked(AppSettings.showMediaButtonLabels);
		findViewById(R.id.config_note_media_labels).setOnClickListener(new ConfigToggleAListener(this, mediaLabels));
		
		CheckBox advancedCheckbox = findViewById(R.id.advanced_limit_height_checkbox);
		advancedCheckbox.setChecked(AppSettings.limitEditTextHeight);
		findViewById(R.id.advanced_limit_height).setOnClickListener(new ConfigToggleBListener(this, advancedCheckbox));
		advancedCheckbox = findViewById(R.id.advanced_hide_checkbox);
		advancedCheckbox.setChecked(AppSettings.hideNontext);
		findViewById(R.id.advanced_hide).setOnClickListener(new ConfigToggleListener(this, advancedCheckbox));
		findViewById(R.id.config_edit_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), ActivitySelectLocation.class);
				// The "editLocations" extra opens the location selector in its editing mode rather
				// than as a picker.
				intent.putExtra("editLocations", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
		
		// Selector of color scheme
		View colorSchemeItem = findViewById(R.id.config_color_scheme);
		colorSchemeOption = findViewById(R.id.config_color_scheme_option);
		colorSchemeLabels = getResources().getStringArray(R.array.color_scheme_labels);
		// The stored scheme value is used directly as an index into the labels.
		colorSchemeOption.setText(colorSchemeLabels[AppSettings.colorScheme]);
		colorSchemeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Show dialog
				try {
					OptionsDialogFragment multiChoiceDialog = new OptionsDialogFragment();
					multiChoiceDialog.titleResId = R.string.config_color_scheme;
					multiChoiceDialog.setIconResource(R.drawable.ic_daynight);
					multiChoiceDialog.labels = colorSchemeLabels;
					multiChoiceDialog.texts = colorSchemeLabels;
					// optionKey 2 is how onFilterChanged recognises this dialog. Unlike the
					// language dialog, no optionValue is preset here.
					multiChoiceDialog.optionKey = 2;
					multiChoiceDialog.setCancelable(true);
					// show() throws IllegalStateException once the fragment manager has saved its
					// state, so a tap at that moment is dropped. Every dialog on this screen is
					// guarded the same way.
					multiChoiceDialog.show(getSupportFragmentManager(), "DialogOptions");
				} catch (IllegalStateException e) {
					// Ignore
				}
			}
		});

		// Share options
		final ImageView shareMoreIcon = findViewById(R.id.config_share_more);
		View shareOptionsItem = findViewById(R.id.config_share_options);
		final View shareOptionsContainer = findViewById(R.id.config_share_options_container);
		shareOptionsContainer.setVisibility(View.GONE);
		shareOptionsItem.setActivated(false);
		shareOptionsItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Activated state doubles as the expanded flag. Each tap flips it, then shows or
				// hides the container and swaps the more or less icon to match.
				view.setActivated(!view.isActivated());
				if (view.isActivated()) {
					shareOptionsContainer.setVisibility(View.VISIBLE);
					shareMoreIcon.setImageResource(R.drawable.ic_less);
				} else {
					shareOptionsContainer.setVisibility(View.GONE);
					shareMoreIcon.setImageResource(R.drawable.ic_more);
				}
			}
		});
		
		CheckBox shareTagsCheckbox = findViewById(R.id.config_share_tags_checkbox);
		shareTagsCheckbox.setChecked(AppSettings.shareTags);
		findViewById(R.id.config_share_tags).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With the share feature, the tap saves the inverse of shareTags under setting key
				// 16. The checkbox is then set from AppSettings.shareTags rather than from the
				// toggled value. Without the feature, a premium dialog opens instead, and
				// confirming it leads to ActivityPremium through onFilterChanged.
				if (AppSettings.hasShareFeature) {
					AppSettings.saveBooleanSetting(activity, 16, !AppSettings.shareTags);
					shareTagsCheckbox.setChecked(AppSettings.shareTags);
				} else {
					// Request to purchase
					try {
						PremiumDialogFragment somethingDialog = new PremiumDialogFragment();
						somethingDialog.messageResId = R.string.dialog_premium_share_watermark;
						somethingDialog.setCancelable(true);
						somethingDialog.show(activity.getSupportFragmentManager(), "DialogConfirm");
					} catch (IllegalStateException e) {
						// Ignore
					}
				}
			}
		});
		CheckBox shareLocationCheckbox = findViewById(R.id.config_share_location_checkbox);
		shareLocationCheckbox.setChecked(AppSettings.shareLocation);
		findViewById(R.id.config_share_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppSettings.hasShareFeature) {
					// Same pattern as the tags option, using setting key 17 and shareLocation.
					AppSettings.saveBooleanSetting(activity, 17, !AppSettings.shareLocation);
					shareLocationCheckbox.setChecked(AppSettings.shareLocation);
				} else {
					// Request to purchase
					try {
						PremiumDialogFragment somethingDialog = new PremiumDialogFragment();
						somethingDialog.messageResId = R.string.dialog_premium_share_watermark;
						somethingDialog.setCancelable(true);
						somethingDialog.show(activity.getSupportFragmentManager(), "DialogConfirm");
					} catch (IllegalStateException e) {
						// Ignore
					}
				}
			}
		});
		CheckBox shareWatermarkCheckbox = findViewById(R.id.config_share_watermark_checkbox);
		shareWatermarkCheckbox.setChecked(AppSettings.shareWatermark);
		findViewById(R.id.config_share_watermark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppSettings.hasShareFeature) {
					// Same pattern again, using setting key 18 and shareWatermark.
					AppSettings.saveBooleanSetting(activity, 18, !AppSettings.shareWatermark);
					shareWatermarkCheckbox.setChecked(AppSettings.shareWatermark);
				} else {
					// Request to purchase
					try {
						PremiumDialogFragment somethingDialog = new PremiumDialogFragment();
						somethingDialog.messageResId = R.string.dialog_premium_share_watermark;
						somethingDialog.setCancelable(true);
						somethingDialog.show(activity.getSupportFragmentManager(), "DialogConfirm");
					} catch (IllegalStateException e) {
						// Ignore
					}
				}
			}
		});

		// Path options
		final ImageView photoFileOptionsMore = findViewById(R.id.config_photo_file_options_more);
		View photoFileOptions = findViewById(R.id.config_photo_file_options);
		final View photoFileOptionsContainer = findViewById(R.id.config_photo_file_options_container);
		photoFileOptionsContainer.setVisibility(View.GONE);
		final TextView mediaCopiesPath = findViewById(R.id.config_media_copies_path);
		final TextView thumbsPath = findViewById(R.id.config_thumbs_path);
		photoFileOptions.setActivated(false);
		photoFileOptions.setOnClickListener(new ExpandToggleListener(this, photoFileOptionsContainer, photoFileOptionsMore, mediaCopiesPath, thumbsPath));
		
		// On Android 10 and later, the screen uses a different disclaimer, hides the explanation
		// and reads the Android 11 warning flag. Older versions read the general first-image flag.
		if (AppSettings.isAndroid10OrLater) {
			((TextView) findViewById(R.id.config_media_disclaimer)).setText(R.string.config_use_copies_of_media_android11);
			findViewById(R.id.config_use_copies_of_media_explanation).setVisibility(View.GONE);
			mediaWarningNeeded = !AppSettings.warningFirstImageAndroid11;
		} else {
			mediaWarningNeeded = !AppSettings.warningFirstImage;
		}
		warningMediaCheckbox =  findViewById(R.id.config_warning_media_checkbox);
		warningMediaCheckbox.setChecked(mediaWarningNeeded);
		findViewById(R.id.config_warning_media).setOnClickListener(new ToggleClickListener(this));
		// The copies path is always shown, while the thumbnail path below depends on saveThumbs.
		mediaCopiesPath.setVisibility(View.VISIBLE);
		// Copies of photos
		CheckBox copiesOfPhotosCheckbox = findViewById(R.id.config_use_copies_of_photos_checkbox);
		copiesOfPhotosCheckbox.setChecked(AppSettings.clonePhotos);
		findViewById(R.id.config_use_copies_of_photos).setOnClickListener(new ConfigOption30Listener(this, copiesOfPhotosCheckbox));
		// Copies of videos
		CheckBox copiesOfVideosCheckbox = findViewById(R.id.config_use_copies_of_videos_checkbox);
		copiesOfVideosCheckbox.setChecked(AppSettings.cloneVideos);
		findViewById(R.id.config_use_copies_of_videos).setOnClickListener(new ConfigOption31Listener(this, copiesOfVideosCheckbox));
		// Copies of audio
		CheckBox copiesOfAudioCheckbox = findViewById(R.id.config_use_copies_of_audio_checkbox);
		copiesOfAudioCheckbox.setChecked(AppSettings.cloneAudio);
		findViewById(R.id.config_use_copies_of_audio).setOnClickListener(new CloneAudioClickListener(this, copiesOfAudioCheckbox));
		// Copies of files
		CheckBox copiesOfFilesCheckbox = findViewById(R.id.config_use_copies_of_files_checkbox);
		copiesOfFilesCheckbox.setChecked(AppSettings.cloneFiles);
		findViewById(R.id.config_use_copies_of_files).setOnClickListener(new ConfigCheckListener(this, copiesOfFilesCheckbox));

		// The thumbnail folder path is visible only while thumbnail autosave is on. The autosave
		// row's listener receives the same view.
		if (AppSettings.saveThumbs) {
			thumbsPath.setVisibility(View.VISIBLE);
		} else {
			thumbsPath.setVisibility(View.GONE);
		}

		CheckBox saveThumbsCheckbox = findViewById(R.id.config_save_thumbs_checkbox);
		saveThumbsCheckbox.setChecked(AppSettings.saveThumbs);
		findViewById(R.id.config_thumbs_autosave).setOnClickListener(new CheckToggleListener(this, saveThumbsCheckbox, thumbsPath));

		findViewById(R.id.config_thumbs_generate_button).setOnClickListener(new ProcessingClickListener(this));

		// Backup & restore shortcut
		findViewById(R.id.config_backup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getBaseContext(), ActivityBackupAndRestore.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});

		// Delete all information
		findViewById(R.id.config_delete_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// This is the first step of deletion. The checked choices come back through
					// onFilterChanged, which then asks for confirmation.
					CheckboxesDialog checkboxesDialog = new CheckboxesDialog();
					checkboxesDialog.titleResId = R.string.manage_space_title;
					checkboxesDialog.labels = getResources().getStringArray(R.array.delete_labels);
					checkboxesDialog.setCancelable(true);
					checkboxesDialog.show(getSupportFragmentManager(), "DialogCheckboxes");
				} catch (IllegalStateException e) {
					// Ignore
				}
			}
		});
		
		// Language selector
		TextView configLangOption = findViewById(R.id.config_lang_option);
		String[] langLabels = getResources().getStringArray(R.array.config_langs);
		// langIndex indexes config_langs. onFilterChanged uses the same index on
		// config_lang_codes, so the two arrays must stay parallel.
		configLangOption.setText(langLabels[AppSettings.langIndex]);
		
		findViewById(R.id.config_lang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					OptionsDialogFragment multiChoiceDialog = new OptionsDialogFragment();
					multiChoiceDialog.titleResId = R.string.config_lang;
					multiChoiceDialog.setIconResource(R.drawable.ic_lang);
					multiChoiceDialog.labels = langLabels;
					multiChoiceDialog.texts = langLabels;
					// Key 20 identifies the language dialog. Presetting optionValue to the current
					// index lets onFilterChanged ignore a choice that changes nothing.
					multiChoiceDialog.optionKey = 20;
					multiChoiceDialog.optionValue = AppSettings.langIndex;
					multiChoiceDialog.setCancelable(true);
					multiChoiceDialog.show(getSupportFragmentManager(), "DialogOptions");
				} catch (IllegalStateException e) {
					// Ignore
				}
			}
		});
		
		// The URI permissions screen is offered only from KitKat on. Below that, the row and its
		// separator are hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.config_uri_permits).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getBaseContext(), ActivityUriPermits.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			});
		} else {
			findViewById(R.id.config_uri_permits).setVisibility(View.GONE);
			findViewById(R.id.config_uri_permits_separator).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		// Called before super.onResume so the screen appears without a transition animation.
		overridePendingTransition(0, 0);
		super.onResume();
		
		// Only when the inherited freshlyCreated flag is set, dark mode is re-applied and the
		// warning checkbox is recomputed from the current stored flag, as in onCreate.
		if (freshlyCreated) {
			AppSettings.updateDarkMode(this);

			if (AppSettings.isAndroid10OrLater) {
				mediaWarningNeeded = !AppSettings.warningFirstImageAndroid11;
			} else {
				mediaWarningNeeded = !AppSettings.warningFirstImage;
			}
			warningMediaCheckbox.setChecked(mediaWarningNeeded);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing and nulling the shared dialog here means a thumbnail task that finishes later
		// finds it null and does not touch it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results of request 14 that carry data are handled. A missing "section"
		// extra defaults to -1, which matches no branch below.
		if (requestCode == 14 && resultCode == RESULT_OK && data != null) {
			int section = data.getIntExtra("section", -1);
			String textStyle = data.getStringExtra("textStyle");
			// Persist option change
			if (section == 0) {
				// Section 0 is the default album title style, saved under setting key 40. Every
				// album's own titleStyle is then blanked: an empty where clause makes
				// SQLiteDatabase.update change all rows of Albums. needsRefresh is then raised.
				DateAndTextUtils.applyTextStyle(activity, textStyle, defaultAlbumStyleTitle);
				AppSettings.saveStringSetting(activity, 40, textStyle);
				DiaryDatabase database = DiaryDatabase.getInstance(activity);
				database.database = database.getWritableDatabase();
				ContentValues values = new ContentValues(1);
				values.put("titleStyle", "");
				database.database.update("Albums", values, "", null);
				AppSettings.needsRefresh = true;
			} else if (section == 1) {
				// Section 1 is the note title style, saved under key 38, and its per-note column
				// is cleared through clearNoteField.
				DateAndTextUtils.applyTextStyle(activity, textStyle, defaultNoteStyleTitle);
				AppSettings.saveStringSetting(activity, 38, textStyle);
				DiaryDatabase.getInstance(activity).clearNoteField("titleStyle");
			} else if (section == 2) {
				// Section 2 is the note text style, saved under key 39, and its per-note column is
				// cleared the same way.
				DateAndTextUtils.applyTextStyle(activity, textStyle, defaultNoteStyleText);
				AppSettings.saveStringSetting(activity, 39, textStyle);
				DiaryDatabase.getInstance(activity).clearNoteField("textStyle");
			}
		}
	}

	@Override
	public void onFilterChanged(DialogFragment dialog) {
		// Exact class equality is used, so a subclass of any of these dialogs would match no
		// branch.
		if (CheckboxesDialog.class.equals(dialog.getClass())) {
			List<Integer> checkedOptions = ((CheckboxesDialog) dialog).checkedOptions;
			int messageRes = R.string.dialog_delete_all;
			// The message depends on the checked list. If the first entry is nonzero, the files
			// message is used. If the first entry is zero and it is the only entry, the
			// database-only message is used. Otherwise the full delete message remains. For
			// example, [0] gives dialog_delete_just_db, [0, 2] gives dialog_delete_all, and [1, 2]
			// gives dialog_delete_all_files.
			if (checkedOptions.get(0) != 0) {
				messageRes = R.string.dialog_delete_all_files;
			} else if (checkedOptions.size() == 1) {
				messageRes = R.string.dialog_delete_just_db;
			}
			// Confirmation dialog
			try {
				ConfirmDialogFragment somethingDialog = new ConfirmDialogFragment();
				somethingDialog.configure(R.string.dialog_confirm_delete, messageRes, R.string.delete);
				somethingDialog.setIcon(R.drawable.ic_delete);
				// pendingIds carries the checked list into the confirmation dialog, so the confirm
				// branch below can hand it to resetAppData.
				somethingDialog.pendingIds = checkedOptions;
				somethingDialog.setCancelable(true);
				somethingDialog.show(getSupportFragmentManager(), "DialogConfirm");
			} catch (IllegalStateException e) {
				// Ignore
			}
		} else if (ConfirmDialogFragment.class.equals(dialog.getClass())) {
			ConfirmDialogFragment confirmDialog = (ConfirmDialogFragment) dialog;
			// Only a confirmation whose positive button is the delete label triggers the reset.
			// Its boolean result chooses between the success and failure toasts.
			if (confirmDialog.posButtonRes == R.string.delete) {
				String messsage;
				if (DateAndTextUtils.resetAppData(activity, confirmDialog.pendingIds)) {
					messsage = getString(R.string.config_msg_deleted_ok);
				} else {
					messsage = getString(R.string.config_msg_deleted_ko);
				}
				Toast.makeText(activity, messsage, Toast.LENGTH_SHORT).show();
			}
		} else if (OptionsDialogFragment.class.equals(dialog.getClass())) {
			// Change simple option
			OptionsDialogFragment simpleDialog = (OptionsDialogFragment) dialog;
			int option = simpleDialog.optionKey;
			if (option == 2) {
				// The label comes from the dialog's optionValue, while night mode is set from
				// AppSettings.colorScheme. recreate() then rebuilds the screen under the new
				// theme.
				colorSchemeOption.setText(colorSchemeLabels[simpleDialog.optionValue]);
				// Recreate just with updated color scheme
				androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(AppSettings.colorScheme);
				recreate();
			} else if (option == 20) {
				// The choice is acted on only when it differs from the current index. The chosen
				// code is stored under setting key 20 and applied with setLanguage.
				if (simpleDialog.optionValue != AppSettings.langIndex) {
					AppSettings.langIndex = simpleDialog.optionValue;
					String langCode = getResources().getStringArray(R.array.config_lang_codes)[AppSettings.langIndex];
					AppSettings.saveStringSetting(this, 20, langCode);
					AppSettings.setLanguage(this, langCode);
					// Below Android P the screen is only recreated. From P on, ActivityLauncher is
					// started instead.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
						recreate();
					} else {
						Intent intent = new Intent(getApplicationContext(), ActivityLauncher.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					}
				}
			}
		} else if (PasswordDialogFragment.class.equals(dialog.getClass())) {
			PasswordDialogFragment passwordDialog = (PasswordDialogFragment) dialog;
		} else if (PremiumDialogFragment.class.equals(dialog.getClass())) {
			// Confirming any premium dialog opens ActivityPremium, with FROM_DIALOG set to true.
			Intent intent = new Intent(activity, ActivityPremium.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("FROM_DIALOG", true);
			startActivity(intent);
		}
	}
	
	/**
	 * Resolves the media copies folder and the thumbnail folder off the main thread, then writes
	 * the formatted texts into the two views. The activity and views are held weakly, so a pending
	 * task does not keep them alive. Each phase proceeds only if the activity still exists and is
	 * not finishing.
	 */
	public static class LoadPathsTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * These are written in doInBackground and read in onPostExecute. AsyncTask runs the latter
		 * on the main thread after the former returns.
		 */
		public String copiesPath, thumbsPath;
		public final WeakReference<ActivityConfig> activityRef;
		public final WeakReference<TextView> copiesPathViewRef;
		public final WeakReference<TextView> thumbsPathViewRef;
		
		public LoadPathsTask(ActivityConfig activity, TextView copiesPathView, TextView thumbsPathView) {
			activityRef = new WeakReference<>(activity);
			copiesPathViewRef = new WeakReference<>(copiesPathView);
			thumbsPathViewRef = new WeakReference<>(thumbsPathView);
		}
		
		@Override
		public Void doInBackground(Void...voids) {
			final ActivityConfig activity = activityRef.get();

			if (activity != null && !activity.isFinishing()) {
				// Each string resource takes the folder path as its format argument.
				copiesPath = activity.getString(R.string.config_media_copies_path, FileStorage.getMediaDir(activity).getPath());
				thumbsPath = activity.getString(R.string.config_thumbs_path, FileStorage.getPicturesDir(activity, "thumbs").getPath());
			}
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			final ActivityConfig activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				copiesPathViewRef.get().setText(copiesPath);
				thumbsPathViewRef.get().setText(thumbsPath);
				// This is set only after both views have received their text.
				activity.pathsLoaded = true;
			}
		}
	}

	/**
	 * Generates the thumbnails of the media of all notes.
	 * The result is empty when all succeeded, otherwise "failed/total".
	 */
	public static class GenerateThumbsTask extends AsyncTask<Void, Void, String> {
		/**
		 * A weak reference, so a long generation run does not keep a closed activity in memory.
		 */
		public WeakReference<ActivityConfig> activityRef;

		public GenerateThumbsTask(ActivityConfig activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public String doInBackground(Void... voids) {
			final ActivityConfig activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				DiaryDatabase database = DiaryDatabase.getInstance(activity);

				// The readable handle is stored on the shared database instance before the query
				// runs on it.
				database.database = database.getReadableDatabase();

				// Query media
				SelectQuery noteQuery = new SelectQuery(database.mediaColumns, "Notes");
				// LIKE matches substrings, so rows typed 10 or 11 also qualify through their
				// digits. Rows with no photo or video digit are never fetched.
				noteQuery.where("mediaTypes LIKE '%0%' OR mediaTypes LIKE '%1%'");
				noteQuery.limit(-1);
				noteQuery.build();
				Cursor cursor = database.database.rawQuery(noteQuery.sql, null);
				// On an empty result, isAfterLast is already true, so the loop is skipped and the
				// task returns "".
				cursor.moveToFirst();
				// Type codes are compared as strings: 0 is a photo file, 1 a video file, 10 a photo
				// URI and 11 a video URI. An empty type counts as a photo.
				String photo = String.valueOf(0);
				String video = String.valueOf(1);
				String photoUri = String.valueOf(10);
				String videoUri = String.valueOf(11);
				String mediaUri, mediaTypes;
				// generatedThumbsCount grows by 1 only when a create or save call returns false,
				// so it counts failures. totalThumbsCount counts every attempt.
				int generatedThumbsCount = 0, totalThumbsCount = 0;

				while (!cursor.isAfterLast()) {
					// Column 0 holds the media entries and column 1 their types, in the order of
					// database.mediaColumns.
					mediaUri = cursor.getString(0);
					mediaTypes = cursor.getString(1);
					// Notes with an empty media string are skipped entirely.
					if (!mediaUri.isEmpty()) {
						if (mediaTypes == null) {
							mediaTypes = "";
						}

						// Paragraphs are separated by \u21a9, the media of a paragraph by '|'
						List<String> mediaItems = DateAndTextUtils.splitKeepingEmpty(mediaUri, "\u21a9");
						List<String> types = DateAndTextUtils.splitKeepingEmpty(mediaTypes, "\u21a9");
						String[] mediaParts = null;
						String[] typesParts = null;

						int paragraphCount = mediaItems.size();
						for (int i = 0; i < paragraphCount; i++) {
							mediaParts = mediaItems.get(i).split("\\|");
							typesParts = types.get(i).split("\\|");

							for (int k = 0; k < mediaParts.length; k++) {

								if (photo.equals(typesParts[k]) || "".equals(typesParts[k])) {
									generatedThumbsCount += BitmapLoader.createPhotoThumbnail(activity, mediaParts[k])?0:1;
									totalThumbsCount++;
								} else if (video.equals(typesParts[k])) {
									generatedThumbsCount += BitmapLoader.createVideoThumbnail(activity, mediaParts[k])?0:1;
									totalThumbsCount++;
								} else if (photoUri.equals(typesParts[k]) || videoUri.equals(typesParts[k])) {
									// For URI entries, the type text ("10" or "11") is parsed and
									// passed as the numeric type.
									generatedThumbsCount += BitmapLoader.saveThumbnail(activity, mediaParts[k], Integer.parseInt(typesParts[k]))?0:1;
									totalThumbsCount++;
								}
							}
						}
					}
					cursor.moveToNext();
				}
				cursor.close();

				// With 12 attempts and 3 failures the result is "3/12". With no failures it is "",
				// which onPostExecute reports as success.
				return generatedThumbsCount>0?(generatedThumbsCount+"/"+totalThumbsCount):"";
			}
			// Returned when the activity is gone or finishing at the start.
			return "0/-1";

		}

		@Override
		public void onPostExecute(String res) {
			super.onPostExecute(res);
			final ActivityConfig activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				// Report thumb generation status
				String feedback = activity.getString(R.string.generate_thumbs_ok);
				if (!res.isEmpty()) {
					feedback = activity.getString(R.string.generate_thumbs_error, res);
				}
				// The shared dialog is dismissed and cleared only when the activity is still
				// alive. Otherwise onDestroy has already dismissed and cleared it.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The toast is shown only while the activity is alive, matching the dialog
				// handling above.
				Toast.makeText(activity, feedback, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
