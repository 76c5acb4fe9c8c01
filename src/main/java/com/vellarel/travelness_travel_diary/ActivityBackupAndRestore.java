/*
 * Backs up the app's data files, exports notes as semicolon-separated CSV, and restores a chosen
 * backup. The buttons call exportFiles or importFiles, which first make sure storage permission is
 * held. launchFilePicker then either opens a system document picker, whose answer comes back in
 * onActivityResult, or goes straight to runBackupTask. BackupTask does the backup, the export or
 * the metadata read off the main thread; for a restore, its result opens a confirmation dialog
 * whose answer reaches onFilterChanged and starts RestoreTask, which overwrites the data files and
 * relaunches the app. The picked URIs, the operation code and the static progress dialog live in
 * fields shared by the activity and its tasks, so a restore must follow the metadata read for the
 * same selection.
 */
package com.vellarel.travelness_travel_diary;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import app.ui.BackupBackClick;
import app.ui.BackupToggleClick;
import app.ui.ConfirmDialogFragment;
import app.ui.DiaryDatabase;
import app.ui.MediaActivity;
import app.ui.OptionsDialogFragment;
import app.ui.PremiumDialogFragment;
import app.ui.RestoreBackClick;
import app.util.AppSettings;
import app.util.BackupUtils;
import app.util.CategoryCache;
import app.util.DateAndTextUtils;
import app.util.FileCopier;
import app.util.FileStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The three dialog types report back through onFilterChanged, which tells them apart by exact
 * class, so a subclass of one of them would match no branch.
 */
public class ActivityBackupAndRestore extends MediaActivity
		implements ConfirmDialogFragment.ConfirmListener, OptionsDialogFragment.OptionDialogListener,
        PremiumDialogFragment.ConfirmListener {

    /**
     * Static and shared with the tasks: onBackPressed ignores back while it is non-null, and
     * dismissProgressDialog sets it back to null.
     */
    public static ProgressDialog progressDialog;
    public ActivityBackupAndRestore activity = this;
    /**
     * Copied from BackupUtils in onResume; compared with a backup's metadata before restoring and
     * written into the metadata by the numbered-file backup.
     */
    public static int backupEntryCount;
    public static long backupTimestamp;
    public Uri selectedUri;
    public TextView backupPathView;

    /**
     * Remembers what to resume after a permission grant: 0 shows the export format dialog, 2 opens
     * the restore picker, -1 means nothing.
     */
    public int pendingAction = -1;
    /**
     * Saved by launchFilePicker so runBackupTask can still use them after the picker returns
     * through onActivityResult.
     */
    public int messageRes;
	public int operation;

    /**
     * Set only by LoadPathTask when it shows the numbered-file path, so that case is loaded once
     * while the other case reruns on every resume.
     */
    public boolean pathLoaded = false;

    /**
     * Holds the three picked split files keyed 0, 1 and 2; when set, BackupTask and RestoreTask
     * use it in place of selectedUri.
     */
    public HashMap<Integer, Uri> splitUris = null;

    /**
     * Gives the name of a numbered backup file; for example, index 1 gives a name ending in
     * "1.bkp", the same ending that onActivityResult matches on picked files.
     */
    public static String backupFileName(int fileIndex) {
        return "Travelness" + fileIndex + ".bkp";
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_text_header);
		// The backup layout is inflated into the shared header layout's stub before any
		// findViewById call below that looks up its views.
		ViewStub stub = findViewById(R.id.body_stub);
		stub.setLayoutResource(R.layout.activity_backup_restore);
		stub.inflate();
		// In portrait the header icon gets the back handler and the separate back view is hidden;
		// otherwise the separate view gets the handler.
		if(isPortrait) {
			TextView title = findViewById(R.id.headerTitle);
			title.setText(R.string.config_backup_restore);
			View back = findViewById(R.id.icon_header_button);
	        back.setOnClickListener(new BackupBackClick(this));
			View backButton = findViewById(R.id.config_back);
	        backButton.setVisibility(View.GONE);
		} else {
			View back = findViewById(R.id.config_back);
	        back.setOnClickListener(new RestoreBackClick(this));
		}

        backupPathView = findViewById(R.id.manual_backup_path);
		// the old backup system can only be chosen on API 23 to 28
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			CheckBox oldBackupCheckbox = findViewById(R.id.use_old_bkp_system_checkbox);
			// The checkbox starts from AppSettings.useOldBackupSystem, the setting that
			// launchFilePicker and LoadPathTask read to choose the numbered-file backup.
			oldBackupCheckbox.setChecked(AppSettings.useOldBackupSystem);
		    View oldBackupToggle = findViewById(R.id.use_old_bkp_system);
		    oldBackupToggle.setOnClickListener(new BackupToggleClick(this, oldBackupCheckbox));
		} else {	
		    View oldBackupToggle = findViewById(R.id.use_old_bkp_system);
		    oldBackupToggle.setVisibility(View.GONE);
		}
	}

	public void exportFiles(View view) {
		if(!AppSettings.hasStoragePermission(activity)) {
			// pendingAction 0 lets onRequestPermissionsResult show the format dialog once
			// permission arrives.
			pendingAction = 0;
			// When a rationale is due, a confirmation dialog is shown in place of the request; its
			// positive button is continue_, so onFilterChanged never takes it for the restore
			// confirmation.
			if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		        try {
					ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
					confirmDialog.configure(R.string.dialog_permits_title, R.string.dialog_permits_msg_import, R.string.continue_);
					confirmDialog.setCancelable(true);
		    		confirmDialog.show(activity.getSupportFragmentManager(), "DialogConfirm");
		        } catch(IllegalStateException e) {}
	        } else {
	        	// onRequestPermissionsResult does not check the request code 22; it only checks
	        	// whether permission is now held.
	        	ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
			}
        } else {
        	showExportFormatDialog();
        }
	}

	public void importFiles(View view) {
		if(!AppSettings.hasStoragePermission(activity)) {
			// Same as export but with pendingAction 2, and the picker opens directly because a
			// restore has no format choice.
			pendingAction = 2;
			if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		        try {
					ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
					confirmDialog.configure(R.string.dialog_permits_title, R.string.dialog_permits_msg_import, R.string.continue_);
					confirmDialog.setCancelable(true);
		    		confirmDialog.show(activity.getSupportFragmentManager(), "DialogConfirm");
		        } catch(IllegalStateException e) {}
	        } else {
	        	ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
			}
        } else {
	        launchFilePicker(R.string.backup_import, 2);
	    }
	}

	// operation: 0 = backup, 1 = CSV export, 2 = restore
	public final void launchFilePicker(int messageRes, int operation) {
		// Clears any earlier selection so a stale URI or split set cannot reach BackupTask or
		// RestoreTask.
		selectedUri = null;
		activity.splitUris = null;
		this.messageRes = messageRes;
		this.operation = operation;
        // The numbered-file system, with no picker, is used only below API 29 and then either
        // below API 23 or when the setting is on; for example, API 26 with the setting off opens
        // the picker.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppSettings.useOldBackupSystem)) {
			runBackupTask();
		} else {
			if(operation == 2) {
			    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
	            intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Multiple selection lets the three split files be picked together;
                // onActivityResult sorts them by name.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			    intent.setType("application/octet-stream");
			    startActivityForResult(intent, 30);
			} else {
				// Backup and CSV export both create a new document with a suggested name; the
				// backup name carries the date-time key from DateAndTextUtils.
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				if(operation == 1) {
					intent.setType("text/csv");
					intent.putExtra(Intent.EXTRA_TITLE, "Travelness.csv");
				} else if(operation == 0) {
					intent.setType("application/octet-stream");
					intent.putExtra(Intent.EXTRA_TITLE, "Travelness_" + DateAndTextUtils.toDateTimeKey(0, true) + ".bkp");
				}
				// Every picker variant uses request code 30, and onActivityResult reads the
				// purpose back from the operation field.
				startActivityForResult(intent, 30);
		    }
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        switch (requestCode) {
			case 30:
	            // A cancelled picker or a missing intent does nothing: no toast and no task.
	            if (resultCode == RESULT_OK && resultIntent != null) {
				    int errorCode = 0;
				    ClipData clip = resultIntent.getClipData();
				    // A multi-item pick arrives as ClipData; once ClipData is present, exactly the
				    // three split files are required, even when only one item was picked.
				    if(clip != null) {
						splitUris = new HashMap<Integer, Uri>();
    					for(int i=0; i<clip.getItemCount(); i++) {
    						Uri uri = clip.getItemAt(i).getUri();
    						if(uri != null) {
						        String path = uri.getPath();
						        if(path != null) {
						        	// Matching is by suffix only, so a path ending in "10.bkp"
						        	// also fills key 0, and a later file with the same ending
						        	// replaces the earlier URI.
						        	if(path.endsWith("0.bkp")) {
						        		splitUris.put(0, uri);
						        	} else if(path.endsWith("1.bkp")) {
						        		splitUris.put(1, uri);
						        	} else if(path.endsWith("2.bkp")) {
						        		splitUris.put(2, uri);
						        	}
						        }
    						}
					    }
					    // For example, picking only the 0.bkp and 1.bkp files leaves two keys,
					    // which drops the split set and reports an error.
					    if(splitUris.keySet().size() != 3) {
					    	splitUris = null;
					    	errorCode = 1;
					    }
					} else {
						// A single pick comes in getData and is used as the one zip backup or
						// output document.
						selectedUri = resultIntent.getData();
				        if(selectedUri == null)
				            errorCode = 1;
					}
				    if(errorCode > 0) {
		                Toast toast = Toast.makeText(activity, "SAF error", Toast.LENGTH_LONG);
		                toast.setGravity(Gravity.CENTER, 0, 0);
		                toast.show();
				    } else {
				    	// Runs with the operation and message saved by launchFilePicker; the split
				    	// set is read from the activity field, not from selectedUri.
				    	runBackupTask(); 
				    }
				}
				break;
			default: super.onActivityResult(requestCode, resultCode, resultIntent);
		}
	}

	public final void runBackupTask() {
		// The progress dialog, which also locks orientation, is shown first;
		// BackupTask.onPostExecute dismisses it.
		showProgressDialog(getString(messageRes));
		new BackupTask(activity, operation, selectedUri).execute();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the snapshot that saveBackup may have updated, so the next restore comparison
        // uses current counts.
        backupEntryCount = BackupUtils.restoreCount;
        backupTimestamp = BackupUtils.cachedTime;
		if(!pathLoaded) {
            new LoadPathTask(activity, backupPathView).execute();
		}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);	
    	// On denial nothing runs and pendingAction keeps its value.
    	if(AppSettings.hasStoragePermission(activity)) {
    		if(pendingAction == 2) {
    	        launchFilePicker(R.string.backup_import, 2);
    		} else if(pendingAction == 0) {
    	        showExportFormatDialog();
    		}
    		// Cleared after the action runs so a later permission result does not repeat it.
    		pendingAction = -1;
    	}
    }

    @Override
    public void onDestroy() {
    	// Also clears the static progressDialog, so a dialog left by this instance cannot keep
    	// blocking back.
    	dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	// back is ignored while the progress dialog is shown
		if(progressDialog == null) {
        	super.onBackPressed();
        	// finish is called after super.onBackPressed as well.
        	finish();
		}	
    }

	public final void showExportFormatDialog() {
        try {
			OptionsDialogFragment exportDialog = new OptionsDialogFragment();
			exportDialog.titleResId = R.string.config_export_format;
			// The chosen index comes back in onFilterChanged as optionValue and is used directly
			// as launchFilePicker's operation, so the array order must match codes 0 (backup) and
			// 1 (CSV).
			exportDialog.texts = exportDialog.labels = getResources().getStringArray(R.array.export_format_options);
			exportDialog.optionKey = 43;
			exportDialog.setCancelable(true);
			exportDialog.show(getSupportFragmentManager(), "DialogOptions");
        } catch(IllegalStateException e) {}
    }

    public final void showProgressDialog(String message) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Service.WINDOW_SERVICE);
        if(windowManager != null) {
	        // lock the current orientation while the progress dialog is shown
	        int rotation = windowManager.getDefaultDisplay().getRotation();
	        // Orientation is mapped to a fixed value: portrait at ROTATION_90 or ROTATION_180
	        // becomes reverse portrait, landscape at ROTATION_180 or ROTATION_270 becomes reverse
	        // landscape, and an orientation that is neither portrait nor landscape becomes
	        // landscape.
	        int orientation = activity.getResources().getConfiguration().orientation;
	        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	        if(orientation != Configuration.ORIENTATION_PORTRAIT) {
	            requestedOrientation = orientation != Configuration.ORIENTATION_LANDSCAPE
	                    || rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90
	                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	        } else if(rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270) {
	            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	        }
	        activity.setRequestedOrientation(requestedOrientation);
	    }
        try {
	    	// The new dialog replaces the static reference that onBackPressed and
	    	// dismissProgressDialog use.
	    	progressDialog = new ProgressDialog(this);
	        SpannableString messageCs = new SpannableString(message);
	        // The span applies the configured text size to the whole message.
	        messageCs.setSpan(new AbsoluteSizeSpan(AppSettings.textSizeSp16), 0, messageCs.length(), 0);
	    	progressDialog.setMessage(messageCs);
	    	progressDialog.show();
        } catch(IllegalStateException e) {}
    }

    public void dismissProgressDialog() {
        // The orientation lock is released first: FULL_USER from API 18, UNSPECIFIED before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if(progressDialog != null) {
		    progressDialog.dismiss();
		    progressDialog = null;
		}	
    }

    /**
     * Shows the cache folder path for numbered-file backups, or hides the label when backups go
     * through the document picker.
     */
    public static class LoadPathTask extends AsyncTask<Void, Void, Void> {

        public String pathText;
        /**
         * Weak references keep the task from holding on to a destroyed activity or view.
         */
        public final WeakReference<ActivityBackupAndRestore> activityRef;
        public final WeakReference<TextView> viewRef;
        public boolean useOldSystem; 

        public LoadPathTask(ActivityBackupAndRestore activity, TextView view) {
            activityRef = new WeakReference<>(activity);
            viewRef = new WeakReference<>(view);
            // Decided once, when the task is built, from the API level and the setting.
            useOldSystem = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppSettings.useOldBackupSystem;
        }

        @Override
        public Void doInBackground(Void... params) {
        	ActivityBackupAndRestore act = activityRef.get();
        	if(useOldSystem && act != null && !act.isFinishing()) {
        		// initCachePath must run before FileStorage.cachePath is read.
        		FileStorage.initCachePath(act);
                pathText = act.getString(R.string.manual_backup_path, FileStorage.cachePath);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            ActivityBackupAndRestore act = activityRef.get();
            // When the activity is gone or finishing, the label is left untouched and pathLoaded
            // stays false.
            if(act == null || act.isFinishing()) return;
            if(useOldSystem) {
                viewRef.get().setText(pathText);
                viewRef.get().setVisibility(View.VISIBLE);
                act.pathLoaded = true;
            } else {
                viewRef.get().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs one job chosen by the operation code and returns a string: for 0 and 1 an error code
     * where -1 means success, for 2 either an error code or the backup's "timestamp-count"
     * metadata line.
     */
    public static class BackupTask extends AsyncTask<Void, Void, String> {

        public final WeakReference<ActivityBackupAndRestore> activityRef;
        public int operation;
        public Uri uri;

        public BackupTask(ActivityBackupAndRestore act, int operation, Uri uri) {
            activityRef = new WeakReference<>(act);
            this.operation = operation;
            this.uri = uri;
        }

        @Override
        public String doInBackground(Void... params) {
        	if(operation == 2) {
        		return loadBackupMeta(this.uri);
        	} else {
        		if(operation == 0) {
	        		return saveBackup(this.uri);
            	} else {
	        		return exportData(this.operation, this.uri);
            	}
        	}
        }

        @Override
        public void onPostExecute(String result) {
            ActivityBackupAndRestore act = activityRef.get();
            // Nothing is shown, and the progress dialog is not dismissed here, when the activity
            // is gone or finishing.
            if(act == null || act.isFinishing()) return;
        	act.dismissProgressDialog();
            // For example, "-1" shows the success text with the URI path or the cache folder, and
            // "17" shows the failure text with 17.
            if(operation < 2) {
            	int errorCode = Integer.parseInt(result);
            	String msg = act.getString(R.string.backup_export_success, (this.uri != null ? this.uri.getPath() : FileStorage.cachePath));
                Toast toast = Toast.makeText(act, errorCode > 0 ? act.getString(R.string.backup_export_fail, errorCode) : msg, Toast.LENGTH_LONG);
                toast.show();
            } else {
            	// A one-character result is an error code: "0" shows the missing-backup message,
            	// and "4" shows the failure message with 4.
            	if(result.length() == 1) {
            		int errorCode = Integer.parseInt(result);
	            	Toast toast = Toast.makeText(act, (errorCode == 0 ? act.getString(R.string.backup_import_missing) : act.getString(R.string.backup_import_fail, errorCode)), Toast.LENGTH_LONG);
	            	toast.show();
	            } else {
	            	// For example, "123-42" gives timestamp 123 and count 42.
	            	String [] meta = result.split("-");
	            	long timestamp = Long.parseLong(meta[0]);
	            	int count = Integer.parseInt(meta[1]);
	            	int message = R.string.dialog_confirm_backup_import;
					// With 50 entries on the device against 42 in the backup, or equal counts and
					// a newer device timestamp, the warning message that the restore will lose
					// data is used.
					if(backupEntryCount > count
							|| (backupEntryCount == count
							&& backupTimestamp > timestamp)) {
						message = R.string.dialog_confirm_backup_restore;
					}
					try {
						ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
						confirmDialog.configure(R.string.dialog_confirm_restore, message, R.string.replace);
						// keepOpen true together with the replace button is what onFilterChanged
						// checks before starting RestoreTask.
						confirmDialog.keepOpen = true;
						confirmDialog.setCancelable(true);
	    				confirmDialog.show(act.getSupportFragmentManager(), "DialogConfirm");
					} catch(IllegalStateException e) {}
	            }
            }
        }

        /**
         * Builds one semicolon-separated line per note, newest first, and writes the lines to the
         * picked document or to a file in the backups folder.
         */
        private String exportData(int operation, Uri uri) {
        	ActivityBackupAndRestore act = activityRef.get();
            if(act == null || act.isFinishing()) return "0";
            DiaryDatabase database = DiaryDatabase.getInstance(act);
            String albumLocation;
            Cursor cursor = null;
            try {
	            ArrayList<String> data = new ArrayList<>();
	            // The readable database is stored in the shared database field before rawQuery
	            // uses it.
	            database.database = database.getReadableDatabase();
                final String SELECT = "SELECT";
                final String FROM = " FROM ";
                StringBuilder selectQuery = new StringBuilder();
                // With summary columns {x, y} the query is "SELECT x, y FROM Notes ORDER BY
                // dateTime DESC"; without them every column is selected, and the code reads the
                // first ten by position.
                if(database.noteSummaryColumns != null) {
                    StringBuilder columns = new StringBuilder();
                    for(int i=0; i < database.noteSummaryColumns.length; i++) {
                        if(i > 0)
                            columns.append(",");
                        columns.append(" ").append(database.noteSummaryColumns[i]);
                    }
                    selectQuery.append(SELECT).append(columns.toString()).append(FROM);
                } else
                    selectQuery.append(SELECT + " *").append(FROM);
                selectQuery.append("Notes ORDER BY dateTime DESC");
	            cursor = database.database.rawQuery(selectQuery.toString(), null);
	            // On an empty result isAfterLast is already true, so no rows are built and an
	            // empty list is written.
	            cursor.moveToFirst();
	            SparseArray<String> albumTitles = new SparseArray<>();
	            SparseArray<String> categoryTitles = new SparseArray<>();
	            int albumTitle;
	            String categoryTitle;
	            // This string is appended to rows whose column 9 equals 1.
	            String start = act.getString(R.string.star);
	            while(!cursor.isAfterLast()) {
	            	StringBuilder row = new StringBuilder("");
	            	// separate by semicolons while replacing embedded semicolons with underscore and replacing multilines with |
	            	row.append(cursor.getString(0)).append(";");
	                // Column 1 is an id turned into a title; AppSettings.titleStringCache keeps
	                // the title after the first database lookup, for later rows and later exports
	                // too.
	                albumTitle = cursor.getInt(1);
	                String title = AppSettings.titleStringCache.get(albumTitle);
	                if(title == null) {
	                	title = database.getAlbumTitle(albumTitle);
	                	AppSettings.titleStringCache.put(albumTitle, title);
	                }
	                row.append(title.replace(";", "_")).append(";");
	                title = cursor.getString(2);
	                if(title != null && !title.isEmpty())
	                	row.append(title.replace(";", "_"));
                	// The separator is appended whether or not a value was, so every row keeps the
                	// same number of fields.
                	row.append(";");	
	                title = cursor.getString(3);
	                if(title != null && !title.isEmpty())
	                	row.append(title.replace(";", "_").replace("\n", "|"));
                	row.append(";");
	                // Column 4 is an id turned into a name through CategoryCache, memoized per
	                // export in categoryTitles.
	                albumTitle = cursor.getInt(4);
	                if(categoryTitles.indexOfKey(albumTitle) < 0) {
	                	categoryTitle = CategoryCache.categoriesById.get(albumTitle).name;
	                	categoryTitles.put(albumTitle, categoryTitle);
	                } else
	                	categoryTitle = categoryTitles.get(albumTitle);
	                if(!categoryTitle.isEmpty())
	                	row.append(categoryTitle);
                	row.append(";");
	                title = cursor.getString(5);
	                if(title != null && !title.isEmpty()) {
	                	// One leading and one trailing '|' are trimmed, then inner ones become
	                	// commas; for example, "|a|b|" becomes "a, b".
	                	if(title.charAt(0) == '|')
	                		title = title.substring(1);
	                	if(!title.isEmpty() && title.charAt(title.length()-1) == '|')
	                		title = title.substring(0, title.length()-1);
	                	row.append(title.replace("|", ", ").replace(";", "_"));
	                }
                	row.append(";");
	                // Columns 6 and 7 are written as a pair; when column 6 is null an empty pair
	                // is written, keeping the field count.
	                if((title = cursor.getString(6)) != null) {
	                	row.append(title).append(";").append(cursor.getString(7));
	                } else
	                	row.append(";");
                	row.append(";");
	                // Column 8 is the cache key as an int, while the label lookup uses the same
	                // column read as a string.
	                final int noteId = cursor.getInt(8);
	                if(albumTitles.indexOfKey(noteId) < 0) {
	                	albumLocation = database.getLocation(cursor.getString(8)).getFullLabel();
	                	albumTitles.put(noteId, albumLocation);
	                } else
	                	albumLocation = albumTitles.get(noteId);
	                row.append(albumLocation).append(";");
	                if(cursor.getInt(9) == 1)
	                	row.append(start);
                	row.append(";");
	                data.add(row.toString());
	                cursor.moveToNext();
	            }
	            cursor.close();
	            // albumLocation is reused as the result code: "-1" on success, "1" when the output
	            // stream cannot be opened.
	            if(uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            	if(FileStorage.writeLinesToUri(act, uri, data))
	            		albumLocation = "-1";
	            	else
	            		albumLocation = "1"; // cannot open selected output stream
	            } else {// write to the backups folder instead
	            	FileStorage.writeLines(act, data, "Travelness.csv");
	            	albumLocation = "-1";
	            }
	            FileStorage.writeLines(act, data, "Travelness.csv");
            } catch(Exception e) {
				e.printStackTrace();
	            if(cursor != null) cursor.close();
	            return "1";
            }
            return albumLocation;
        }

        private String saveBackup(Uri uri) {
        	ActivityBackupAndRestore act = activityRef.get();
            if(act == null || act.isFinishing()) return "-1";
            int errorCode;
			// Setting 9 is set true before the work and reset to false at the end, but the reset
			// is skipped when the activity is finishing by then.
			AppSettings.saveBooleanSetting(act, 9, true);
	        // Sets FileStorage.cachePath, which the numbered-file branch and the success toast
	        // use.
	        FileStorage.initCachePath(act);
		    if(uri != null) {
	            File zip = null;
	            ZipOutputStream out = null;
	            FileInputStream fi = null;
	            try {
	                // When a path under the data directory does not exist, the same path with
	                // "/data" prefixed again is used; the data files and the restore targets use
	                // the same pattern.
	                File cacheDir = new File(Environment.getDataDirectory(), "/com.vellarel.travelness_travel_diary/");
	                if(!cacheDir.exists())
	                    cacheDir = new File("/data" + cacheDir.getPath());
	                zip = new File(cacheDir, "zip");

	                FileOutputStream dest = new FileOutputStream(zip);
	                out = new ZipOutputStream(new BufferedOutputStream(dest)); 
	                // This 2048-byte buffer is shared by every zip entry.
	                byte data[] = new byte[2048];
	                File dataDir;
	                File file;
		            // Each data file becomes a zip entry named by its file name; a missing file
		            // throws, and the catch below drops the whole zip, which ends as error 17.
		            for(int i = 0; i<BackupUtils.DATA_PATHS.length; i++) {
		                dataDir = new File(Environment.getDataDirectory(), BackupUtils.DATA_PATHS[i]);
		                if(!dataDir.exists())
		                    dataDir = new File("/data" + dataDir.getPath());
		                file = new File(dataDir, BackupUtils.DATA_FILE_NAMES[i]);
                        FileStorage.appendLog(act, "driveBackup", "Compress Adding: " + BackupUtils.DATA_FILE_NAMES[i]);
		                fi = new FileInputStream(file);
		                BufferedInputStream origin = new BufferedInputStream(fi, 2048);
		                ZipEntry entry = new ZipEntry(BackupUtils.DATA_FILE_NAMES[i]);
		                out.putNextEntry(entry);
		                int count;
		                while ((count = origin.read(data, 0, 2048)) > 0) out.write(data, 0, count);
		                origin.close();	                    	
			        }
		            // Refreshes BackupUtils.restoreCount and cachedTime, which onResume copies,
		            // and stores them as "timestamp-count" in a "meta" entry that loadBackupMeta
		            // later reads.
		            BackupUtils.restoreCount = (int) DiaryDatabase.getInstance(act).getNoteCount();
		            BackupUtils.cachedTime = BackupUtils.getDbLastModified();
		            String meta = BackupUtils.cachedTime + "-" + BackupUtils.restoreCount;
		            ArrayList<String> data1 = new ArrayList<>(1);
		            data1.add(meta);
		            File metaFile = FileStorage.writeLines(act, data1, "meta");
	                fi = new FileInputStream(metaFile);
	                BufferedInputStream origin = new BufferedInputStream(fi, 2048);
	                ZipEntry entry = new ZipEntry("meta");
	                out.putNextEntry(entry);
	                int count;
	                while ((count = origin.read(data, 0, 2048)) > 0) out.write(data, 0, count);
	                origin.close();
	                // The temporary meta file is deleted once its bytes are in the zip.
	                metaFile.delete();
		            // finish writes the zip's central directory before the stream is closed.
		            out.finish();
	                out.close();

	                File bkp = new File(cacheDir, "bkp");
	                // A negative moveOrCopy result counts as success: the bkp file then replaces
	                // the zip as what is copied out; otherwise any leftover bkp file is removed
	                // and the plain zip is used.
	                int encryptResult = FileCopier.moveOrCopy(zip, bkp);
		            if(encryptResult < 0 && bkp.exists()) {
		                zip.delete();
				        zip = bkp;
		            } else if(bkp.exists()) {
				        bkp.delete();
		            }
	            } catch (Exception e) {
		            FileStorage.appendLog(act, "driveBackup", "zip error" + e.getMessage());
	            	// A null zip skips the copy below, so saved stays false and the result is 17.
	            	zip = null;
	            	try {
	            		if(fi != null) fi.close();
	            	} catch (IOException ignored) {}
	            	try {
	            		if(out != null) out.close();
	            	} catch (IOException ignored) {}
	            }
	            // copy the backup file to the selected document
	            boolean saved = false;
		        if(zip != null) {
		            FileInputStream inputStream = null;
		            OutputStream outputStream = null;
		            try {
		                byte[] buffer = new byte[1024];
		                inputStream = new FileInputStream(zip);
		                // A null stream from the resolver also leaves saved false.
		                outputStream = act.getContentResolver().openOutputStream(uri);
		                if (outputStream != null) {
		                    int size;
		                    while ((size = inputStream.read(buffer, 0, 1024)) != -1) {
		                        outputStream.write(buffer, 0, size);
		                        outputStream.flush();
		                    }
		                    outputStream.close();
		                    saved = true;
		                }
		            } catch (FileNotFoundException e) {
		                e.printStackTrace();
		            } catch (IOException e) {
		                e.printStackTrace();
		            } finally {
		                try {
		                    if(outputStream != null) outputStream.close();
		                    if(inputStream != null) inputStream.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		            // The local zip or bkp file is deleted whether or not the copy worked.
		            zip.delete();
		        }
		        errorCode = saved ? -1 : 17;
		    } else {
		        // Numbered-file backup: each data file found is moved or copied into the cache
		        // folder under its numbered name, and the first non-negative result stops the loop
		        // and becomes the error code.
		        errorCode = -1;
		        for(int i=0; i<BackupUtils.DATA_PATHS.length; i++) {
		            File dataDir = new File(Environment.getDataDirectory(), BackupUtils.DATA_PATHS[i] + BackupUtils.DATA_FILE_NAMES[i]);
		            if(!dataDir.exists())
		                dataDir = new File("/data" + dataDir.getPath());
		            if(dataDir.exists()) {
		                File dataDest = new File(FileStorage.cachePath, backupFileName(i));
		                errorCode = FileCopier.moveOrCopy(dataDir, dataDest);
		                if(errorCode >= 0)
		                    break;
		            }
		        }
		        // The metadata here uses the static snapshot taken in onResume, not a fresh count,
		        // and is moved into the file numbered 2; when the meta file was not written, the
		        // result is 0.
		        if(errorCode < 0) {
	                String meta = backupTimestamp + "-" + backupEntryCount;
	                ArrayList<String> data1 = new ArrayList<>(1);
	                data1.add(meta);
	                FileStorage.writeLines(act, data1, "meta");
                    File file = new File(FileStorage.cachePath, "meta");
                    if(file.exists()) {
                        File dataDest = new File(FileStorage.cachePath, backupFileName(2));
		                errorCode = FileCopier.moveOrCopy(file, dataDest);                    	
                        file.delete();
                    } else
                        errorCode = 0;
		        }
		    }
        	if(!act.isFinishing())
				AppSettings.saveBooleanSetting(act, 9, false);
            return String.valueOf(errorCode);
        }
        
        // reads the metadata of the selected backup; the restore itself runs in RestoreTask
        private String loadBackupMeta(Uri uri) {
        	ActivityBackupAndRestore act = activityRef.get();
            if(act == null || act.isFinishing()) return "0";
            FileStorage.initCachePath(act);
            // "4" is returned when the metadata file turns out empty.
            String result = "4";
            // Split set: only file 2 is read here; the temp dir is emptied or created first so
            // files from an earlier attempt cannot mix in.
            if(act.splitUris != null) {
                try {
                    InputStream inputStream = act.getContentResolver().openInputStream(act.splitUris.get(2));
	                File tempDir = FileStorage.getStorageDir(act, "temp");
                	if(tempDir.exists()) {
                        FileStorage.clearTempDir(act);
                    } else {
                    	tempDir.mkdir();
                    }
                    String filePath = FileStorage.writeStreamToFile(act, inputStream, tempDir, "encrypted2.bkp");
                    // copy treats a negative result as success; any other result returns "0",
                    // which shows the missing-backup message.
                    if(FileCopier.copy(new File(filePath), new File(tempDir, "metas.bkp")) >= 0)
                        return "0";
                    ArrayList<String> data = FileStorage.readLines(act, tempDir.getPath(), "metas.bkp");
                    if(!data.isEmpty())
                        return data.get(0);
                } catch(FileNotFoundException e) {
                	e.printStackTrace();
                	return "0";
                }
            } else if(uri != null) {
                try {
                    InputStream inputStream = act.getContentResolver().openInputStream(uri);
	                File tempDir = FileStorage.getStorageDir(act, "temp");
                	if(tempDir.exists()) {
                        FileStorage.clearTempDir(act);
                    } else {
                    	tempDir.mkdir();
                    }
                    // Zip backup: stream to encrypted.zip, copy to temp.zip, then restoreBackup
                    // must succeed before "meta" is read from the temp dir; RestoreTask later
                    // takes the data files from that same temp dir.
                    String filePath = FileStorage.writeStreamToFile(act, inputStream, tempDir, "encrypted.zip");
                    File temp = new File(filePath);
                    File dest = new File(tempDir, "temp.zip");
                    if(FileCopier.copy(temp, dest) >= 0)
                        return "0";
                    if(!BackupUtils.restoreBackup(act, dest))
                        return "0";
                    ArrayList<String> data = FileStorage.readLines(act, tempDir.getPath(), "meta");
                    if(!data.isEmpty())
                        return data.get(0);
                } catch(FileNotFoundException e) {
                	e.printStackTrace();
                	return "0";
                }
            } else {
                // All three numbered files must exist; the loop stops at the first missing one,
                // and when all exist, file ends as the one numbered 2.
                boolean exists = true;
                File file = null;
                for(int i=0; i<3 && exists; i++) {
                    file = new File(FileStorage.cachePath, backupFileName(i));
                    exists = file.exists();
                }
                if(!exists)
                    return "0";
                File metaFile = new File(FileStorage.cachePath, "meta");
                // The file numbered 2 is copied to a temporary "meta"; a non-negative code such as
                // 3 becomes the result "3", shown as a failure.
                int errorCode = FileCopier.copy(file, metaFile);
                if(errorCode > -1) {
                    result = String.valueOf(errorCode);
                } else {
                    List<String> data = FileStorage.readCacheLines(act, "meta");
                    if(data != null && !data.isEmpty())
                        result = data.get(0);
                }
                metaFile.delete();
            }
            return result;
        }
    }

    /**
     * Overwrites the app's data files from the selection that loadBackupMeta checked, with the
     * same three cases: split set, single zip, numbered files.
     */
    public static class RestoreTask extends AsyncTask<Void, Void, Boolean> {

        public final WeakReference<ActivityBackupAndRestore> activityRef;

        public RestoreTask(ActivityBackupAndRestore act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public Boolean doInBackground(Void... params) {
        	boolean success = true;
        	ActivityBackupAndRestore act = activityRef.get();
        	if(act.splitUris != null) {
            	File tempDir = FileStorage.getStorageDir(act, "temp");
            	// Each split file i is copied out to encrypted{i}.bkp and then copied to its data
            	// file name in temp; a negative result means success, after which the target is
            	// deleted and replaced; the loop stops at the first failure.
            	for(int i=0; i<BackupUtils.DATA_PATHS.length && success; i++) {
                    try {
	                    String filePath = FileStorage.writeStreamToFile(act, act.getContentResolver().openInputStream(act.splitUris.get(i)), tempDir, "encrypted" + i + ".bkp");
                        File temp = new File(filePath);
	                    File dest = new File(tempDir, BackupUtils.DATA_FILE_NAMES[i]);
	                    if(FileCopier.copy(temp, dest) < 0) {
		                    File dataDest = new File(Environment.getDataDirectory(), BackupUtils.DATA_PATHS[i] + BackupUtils.DATA_FILE_NAMES[i]);
		                    if(!dataDest.exists())
		                    	dataDest = new File("/data" + dataDest.getPath());
	                		dataDest.delete();
	                		success = FileStorage.copyFile(dest, dataDest);
	                    } else
	                    	success = false;
                    } catch(FileNotFoundException e) {
                    	e.printStackTrace();
                    	success = false; 
                    }
                }
            	// The temp dir is cleared whether the restore worked or not.
            	FileStorage.clearTempDir(act);
        	}
            else if(act.selectedUri != null) {
            	File tempDir = FileStorage.getStorageDir(act, "temp"); 
                // Copies files that the metadata step left in the temp dir, so it relies on
                // loadBackupMeta having run for this same URI.
                for(int i=0; i<BackupUtils.DATA_PATHS.length && success; i++) {
                    File temp = new File(tempDir, BackupUtils.DATA_FILE_NAMES[i]);
                    File dest = new File(Environment.getDataDirectory(), BackupUtils.DATA_PATHS[i] + BackupUtils.DATA_FILE_NAMES[i]);
                    if(!dest.exists())
                        dest = new File("/data" + dest.getPath());
		            success = FileStorage.copyFile(temp, dest);
                }
               	FileStorage.clearTempDir(act);
            } else {
                // A numbered file that is missing is skipped and still counts as success; each one
                // present is copied into the cache under its data name, installed, and the
                // intermediate file is then removed.
                for(int i=0; i < BackupUtils.DATA_PATHS.length && success; i++) {
                    File bkpDir = new File(FileStorage.cachePath, backupFileName(i));
                    if(bkpDir.exists()) {
                        File verifyDest = new File(FileStorage.cachePath, BackupUtils.DATA_FILE_NAMES[i]);
                        int errorCode = FileCopier.copy(bkpDir, verifyDest);
                        success = errorCode < 0;
                        if(success) {
                            File dest = new File(Environment.getDataDirectory(), BackupUtils.DATA_PATHS[i] + BackupUtils.DATA_FILE_NAMES[i]);
                            if(!dest.exists())
                            	dest = new File("/data" + dest.getPath());
                            success = FileStorage.copyFile(verifyDest, dest);
                            if(success)
                                verifyDest.delete();
                        }
                    }
                }
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
            ActivityBackupAndRestore act = activityRef.get();
            if(act == null || act.isFinishing()) return;
            act.dismissProgressDialog();
            // On success the launcher activity is started as a new task and the process exits, so
            // the app starts again on the restored files; if there is no launch intent, nothing
            // happens.
            if(success) {
                // restart the app
                PackageManager pm = act.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(act.getPackageName());
                if(intent != null) {
                    act.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
                    Runtime.getRuntime().exit(0);
                }
            } else
                Toast.makeText(act, act.getString(R.string.backup_import_fail, 5), Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public void onFilterChanged(DialogFragment dialog) {
		// Only the restore confirmation built in BackupTask.onPostExecute has the replace button
		// with keepOpen set; the permission rationale dialog matches neither check.
		if(ConfirmDialogFragment.class.equals(dialog.getClass())) {
			ConfirmDialogFragment filterDialog = (ConfirmDialogFragment) dialog;
			if(filterDialog.posButtonRes == R.string.replace && filterDialog.keepOpen) {
		        showProgressDialog(getString(R.string.backup_restoring));
				new RestoreTask(this).execute();
			}
		} else if(OptionsDialogFragment.class.equals(dialog.getClass())) {
			OptionsDialogFragment optionsDialog = (OptionsDialogFragment) dialog;
			// The picked export format index becomes the operation: 0 backup, 1 CSV.
			launchFilePicker(R.string.backup_export, optionsDialog.optionValue);
		} else if(PremiumDialogFragment.class.equals(dialog.getClass())) {
			// The premium dialog's confirm opens ActivityPremium, reordered to the front without
			// animation and flagged as coming from the dialog.
			Intent intent = new Intent(getBaseContext(), ActivityPremium.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("FROM_DIALOG", true);
			startActivity(intent);
	    }
	}

}
