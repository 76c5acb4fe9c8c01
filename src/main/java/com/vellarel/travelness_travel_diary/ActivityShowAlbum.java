/*
 * Shows one album's header and counts (dates, memories, stars, places and media), or the same
 * counts over all notes when albumId is -1, with a tabbed list area below. onCreate reads the
 * intent extras and saved state, binds views and listeners, and keeps a loading view up. onResume
 * starts LoadAlbumTask, whose onPostExecute fills the counters, sets the has* flags and opens the
 * starting tab through applyTab. applyTab hides the previous tab's views, builds each tab's
 * adapter on first use and calls that tab's loader. On layouts with one shared media button pair,
 * toggleTab and updateMediaCounts switch it between photos/videos and audio/files. Dialog results
 * come back through onFilterChanged, which deletes the album, opens the premium screen, or
 * rebuilds the filter and reloads the open tab.
 */
package com.vellarel.travelness_travel_diary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.model.ColorItem;
import app.model.EntryItem;
import app.ui.AlbumBarClickListener;
import app.ui.AlbumClickListener;
import app.ui.AlbumDeleteListener;
import app.ui.AlbumEditClickListener2;
import app.ui.AlbumEnableClick;
import app.ui.AlbumMenuClickListener;
import app.ui.AlbumModeFiveClick;
import app.ui.AlbumModeFourClick;
import app.ui.AlbumRotateListener;
import app.ui.AlbumScrollListener;
import app.ui.AlbumShowClickListener;
import app.ui.AlbumToggleListener;
import app.ui.BackPressClickListener;
import app.ui.ConfirmDialogFragment;
import app.ui.DiaryDatabase;
import app.ui.AlbumEditorOpenClickListener;
import app.ui.FilterDialogFragment;
import app.ui.FocusSearchListener;
import app.ui.HideViewClick;
import app.ui.KeyboardDoneListener;
import app.ui.AlbumScrollClickListener;
import app.ui.NoteListActivity;
import app.ui.NoteListScrollListener;
import app.ui.PanelClickListener;
import app.ui.PremiumDialogFragment;
import app.ui.ReloadClickListener;
import app.ui.ResetPanelClick;
import app.ui.ScrollVisibilityListener;
import app.ui.NotesScrollListener;
import app.ui.SearchClearClickListener;
import app.ui.SearchFocusListener;
import app.ui.SearchQueryListener;
import app.ui.ShowAlbumAddNoteListener;
import app.ui.ShowAlbumBackListener;
import app.ui.ShowAlbumClickListener;
import app.ui.FilesTabClickListener;
import app.ui.HeaderExpandClickListener;
import app.ui.SearchToggleClickListener;
import app.ui.ShowAlbumFilterListener;
import app.ui.ShowAlbumListener;
import app.ui.ShowAlbumNavClickListener;
import app.ui.ShowAlbumOffsetListener;
import app.util.AppSettings;
import app.util.CategoryViews;
import app.util.DateAndTextUtils;
import app.util.ImageLoadTask;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * One callback, onFilterChanged, serves all three dialog types; it tells them apart by comparing
 * the dialog's exact runtime class, so an instance of a subclass matches none of its branches.
 */
public class ActivityShowAlbum extends NoteListActivity implements ConfirmDialogFragment.ConfirmListener,
		FilterDialogFragment.FilterListener,
		PremiumDialogFragment.ConfirmListener {
	// Tabs: 0 dates, 1 memories, 2 stars, 3 places, 4 photos, 5 videos, 6 audios, 7 files
	public ActivityShowAlbum activity = this;
	
	/**
	 * Cached in onCreate and used for every pluralized caption, both in LoadAlbumTask and in
	 * updateMediaCounts.
	 */
	public Resources resources;
	/**
	 * currentTab is overwritten in onCreate from the saved "tab" value and is only applied by
	 * LoadAlbumTask when no tab is open yet; mediaMode holds the 0 to 3 mode described at
	 * toggleTab; albumCount is read from "numAlbums" only in the all-albums case and fills the
	 * all_albums_title text.
	 */
	public int currentTab = 1,  // Tab to open once the album is loaded
			mediaMode = 0,
			albumCount = 0;
	/**
	 * Set when restoring state and by toggleTab. applyTab reads it on tabs 4 and 5 to choose
	 * loadAudio over loadPhotos, and onSaveInstanceState stores it as "shiftMedia".
	 */
	public boolean mediaShifted = false;  // Audio and files in place of photos and videos
	/**
	 * Registered in onCreate and again in onNewIntent, and unregistered in onDestroy before the
	 * superclass call.
	 */
	public BroadcastReceiver finishReceiver;
	/**
	 * Makes applyTab run even when the tab index does not change, so tab 4 can swap photos for
	 * audio without leaving the tab; applyTab clears it once it has used it.
	 */
	public boolean switchingTab = false;  // Set when the media shift changes
	
	// View pointers
	public View memoriesButton, starsButton, photosButton, videosButton,
			audiosButton, filesButton, placesButton, datesButton,
			selectedTabView, headerContainer, shadowView;
	public ImageView headerMemoriesIcon, headerPhotosIcon, albumPhotoView,
			albumPhotosIcon, albumVideosIcon;
	/**
	 * The audio and file number and caption views are only looked up on layouts without
	 * album_stats_shift, so they stay null otherwise; LoadAlbumTask tests audiosNumView for null
	 * to tell the layouts apart.
	 */
	public TextView datesNumView, memoriesNumView, starsNumView, placesNumView,
			audiosNumView, filesNumView,
			photosNumView, videosNumView,
			datesTextView, memoriesTextView, starsTextView, placesTextView,
			photosTextView, videosTextView,
			audiosTextView, filesTextView,
			albumTitle, headerTitleView;
	public View headerDatesIcon, headerPlacesIcon;
	
	// Highlight of the selected tab
	public int backgroundColor;
	
	/**
	 * Set in onCreate from whether album_stats_shift exists; when true, albumPhotosIcon and
	 * albumVideosIcon are bound and the separate audio and file buttons stay null.
	 */
	public boolean hasStatsShift;  // Audio and files toggle is present
	
	// Set by LoadAlbumTask: whether stars, images and videos exist, and the video, audio and file counts
	public boolean hasStars, hasImages, hasVideos;
	/**
	 * Copied from the loaded album in LoadAlbumTask.onPostExecute and shown again by
	 * updateMediaCounts when the shared pair changes what it displays.
	 */
	public int videoCount, audioCount, fileCount;
	// keepExpanded is set on the note tabs 1 and 2; tab buttons clear tabPending and tabChanged
	public boolean keepExpanded, tabPending, tabChanged;
	
	
	
	/**
	 * Static entry point that just forwards to applyTab on the given activity.
	 */
	public static void switchTab(ActivityShowAlbum mainActivity, int tabId) {
		mainActivity.applyTab(tabId);
	}
	
	
	/**
	 * Loads the album, or builds the all-notes totals, off the main thread and then fills the
	 * header. The activity is held through a WeakReference, and both steps do nothing once it is
	 * gone or finishing.
	 */
	public static class LoadAlbumTask extends AsyncTask<Void, Void, EntryItem> {
		public final WeakReference<ActivityShowAlbum> albumRef;
		public int albumId;
		
		public LoadAlbumTask(ActivityShowAlbum activity, int albumId) {
			albumRef = new WeakReference<>(activity);
			this.albumId = albumId;
		}


		/**
		 * Returns null when the activity is gone; otherwise albumId -1 gets a synthetic EntryItem
		 * with id -1 filled from two aggregate queries over Notes, and any other id is read with
		 * getAlbum.
		 */
		@Override
		public EntryItem doInBackground(Void... voids) {
			ActivityShowAlbum activity = albumRef.get();
			EntryItem album = null;
			if (activity != null && !activity.isFinishing()) {
				if (albumId == -1) {
					// Stats over all notes
					DiaryDatabase database = DiaryDatabase.getInstance(activity);
					album = new EntryItem();
					album.id = -1;
					
					// The column expressions are joined into a select list: for {"a", "b"} the
					// loop builds " a" and then ", b", giving "SELECT a, b". A null list falls
					// back to SELECT *.
					String[] statsColumns = database.statsColumns;
					String daysSelect = "SELECT *";
					String statsSelect;
					if (statsColumns == null)
						statsSelect = "SELECT *";
					else {
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < statsColumns.length; i++) {
							if (i > 0)
								builder.append(",");
							builder.append(" ");
							builder.append(statsColumns[i]);
						}
						statsSelect = "SELECT" + builder;
					}
					// Only the first row is read, by position: columns 0 to 6 must be the memory,
					// star, photo, video, audio, file and location counts in that order. With no
					// row, the album keeps its default counts.
					Cursor cursor = database.database.rawQuery(statsSelect + " FROM Notes", null);
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						album.memoryCount = cursor.getInt(0);
						album.starCount = cursor.getInt(1);
						album.photoCount = cursor.getInt(2);
						album.videoCount = cursor.getInt(3);
						album.audioCount = cursor.getInt(4);
						album.fileCount = cursor.getInt(5);
						album.locationCount = cursor.getInt(6);
					}
					cursor.close();
					
					// The date-count expressions are joined the same way; when the list is null,
					// daysSelect stays SELECT * and column 0 of the first Notes row is what gets
					// read.
					String[] daysColumns = database.distinctDateCountColumns;
					if (daysColumns != null) {
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < daysColumns.length; i++) {
							if (i > 0)
								builder.append(",");
							builder.append(" ");
							builder.append(daysColumns[i]);
						}
						daysSelect = "SELECT" + builder;
					}
					// Column 0 of the first row becomes sortIndex, which is shown as the number of
					// dates. A value of -1 makes onPostExecute derive it from startDate and endDate.
					Cursor daysCursor = database.database.rawQuery(daysSelect + " FROM Notes", null);
					daysCursor.moveToFirst();
					if (!daysCursor.isAfterLast())
						album.sortIndex = daysCursor.getInt(0);
					daysCursor.close();
				} else
					album = DiaryDatabase.getInstance(activity).getAlbum(albumId);
			}
			
			return album;
		}


		/**
		 * Runs on the main thread. It swaps the loading view for the content and stores the result
		 * in currentAlbum even when it is null; a null album finishes the activity.
		 */
		@Override
		public void onPostExecute(EntryItem album) {
			super.onPostExecute(album);
			ActivityShowAlbum activity = albumRef.get();
			// Same liveness check as in doInBackground, because the activity can finish while the
			// query runs.
			if (activity != null && !activity.isFinishing()) {
				activity.loadingView.setVisibility(View.GONE);
				activity.focusSink.setVisibility(View.VISIBLE);
				
				activity.currentAlbum = album;
				if (album != null) {
					if (activity.autoCollapse) {  // Stats of all albums
						// For the all-albums totals in portrait, the title and photo are hidden
						// and the mini header shows the stats label.
						if (activity.isPortrait) {
							activity.albumTitle.setVisibility(View.GONE);
							activity.albumPhotoView.setVisibility(View.GONE);
							activity.headerTitleView.setText(R.string.stats);
						}
					} else {
						activity.albumTitle.setText(album.title);
						// The album photo is loaded into albumPhotoView at leftPanelWidth only
						// when the album has a path; otherwise the view is hidden.
						if (activity.currentAlbum.hasPath()) {
							ImageLoadTask task = new ImageLoadTask();
							// pictureType picks the loader: 3 uses bindGif, 10 uses bindUri and
							// anything else uses bindImage. Only the GIF and image loaders set
							// fromFile.
							if (activity.currentAlbum.pictureType == 3) {
								task.bindGif(activity.activity,
										activity.currentAlbum.getPath(),
										activity.leftPanelWidth, false);
								task.fromFile = true;
							} else if (activity.currentAlbum.pictureType == 10)
								task.bindUri(activity.activity,
										activity.currentAlbum.getPath(),
										activity.leftPanelWidth, false);
							else {
								task.bindImage(activity.activity,
										activity.currentAlbum.getPath(),
										activity.leftPanelWidth, false, false);
								task.fromFile = true;
							}
							task.execute(activity.albumPhotoView);
						} else
							activity.albumPhotoView.setVisibility(View.GONE);
						
						// The portrait mini header repeats the album title.
						if (activity.isPortrait)
							activity.headerTitleView.setText(activity.currentAlbum.title);
					}
				
					// Basic stats
					if (album.sortIndex == -1) {
						// Number of days not set, compute it from the first and last date keys
						if (album.startDate == 0)
							album.sortIndex = 0;
						else if (album.startDate == album.endDate)
							// Same day has 1 day entry
							album.sortIndex = 1;
						else {
							// Example: keys 3 days apart give a difference of 72 h, and 12 h + 72
							// h = 84 h truncates to 3 days, plus 1 gives 4 dates. A 71 h or 73 h
							// gap across a clock change still yields 3 days.
							long startMillis = DateAndTextUtils.keyToMillis(album.startDate);
							long endMillis = DateAndTextUtils.keyToMillis(album.endDate);
							// Half a day is added before rounding down to whole days
							long DST = TimeUnit.HOURS.toMillis(12);
							
							// Both days are counted
							album.sortIndex = 1 + (int) TimeUnit.DAYS.convert(
									DST + endMillis - startMillis,
									TimeUnit.MILLISECONDS);
						}
					}
					// Shown under the dates counter; the caption uses the "dates" plural for the
					// all-albums totals and the "days" plural for one album.
					int numDates = album.sortIndex;
					int numMemories = album.memoryCount,
							numStars = album.starCount;
					// hasStars records whether the album has starred notes. Tab 2 reads it for
					// includeStarredFolders, and the portrait header icon depends on it.
					activity.hasStars = numStars > 0;
					int numLocations = album.locationCount;
					// Each media count is kept in a field, and a flag records whether it is
					// positive: hasImages for imageCount, hasVideos for videoCount,
					// hasAudios for audioCount and hasFiles for fileCount. toggleTab uses
					// the flags to skip empty types, and updateMediaCounts reads the counts later.
					activity.hasImages = (activity.imageCount = album.photoCount) > 0;
					activity.hasVideos = (activity.videoCount = album.videoCount) > 0;
					activity.hasAudios = (activity.audioCount = album.audioCount) > 0;
					activity.hasFiles = (activity.fileCount = album.fileCount) > 0;
					
					// Display stats
					activity.datesNumView.setText(String.valueOf(numDates));
					activity.memoriesNumView.setText(String.valueOf(numMemories));
					activity.starsNumView.setText(String.valueOf(numStars));
					activity.placesNumView.setText(String.valueOf(numLocations));
					activity.photosNumView.setText(String.valueOf(activity.imageCount));
					activity.videosNumView.setText(String.valueOf(activity.videoCount));
					
					// Display captions (pluralized)
					if (activity.autoCollapse)
						activity.datesTextView.setText(activity.resources.getQuantityString(R.plurals.dates, numDates));
					else
						activity.datesTextView.setText(activity.resources.getQuantityString(R.plurals.days, numDates));
					activity.memoriesTextView.setText(activity.resources.getQuantityString(R.plurals.memories, numMemories));
					activity.starsTextView.setText(activity.resources.getQuantityString(R.plurals.stars, numStars));
					activity.placesTextView.setText(activity.resources.getQuantityString(R.plurals.places, numLocations));
					activity.photosTextView.setText(activity.resources.getQuantityString(R.plurals.photos, activity.imageCount));
					activity.videosTextView.setText(activity.resources.getQuantityString(R.plurals.videos, activity.videoCount));
					// Only the layout with separate audio and file buttons has these views. On
					// shift layouts these counts are shown later through the shared photo and
					// video views.
					if (activity.audiosNumView != null) {
						activity.audiosNumView.setText(String.valueOf(activity.audioCount));
						activity.filesNumView.setText(String.valueOf(activity.fileCount));
						
						activity.audiosTextView.setText(activity.resources.getQuantityString(R.plurals.audios, activity.audioCount));
						activity.filesTextView.setText(activity.resources.getQuantityString(R.plurals.files, activity.fileCount));
					}
					
					// Tabs and the collapsing header are only set up when there is at least one
					// memory; otherwise only the empty-state view is shown.
					if (numMemories > 0) {
						activity.fullScreen = true;
						
						// applyTab clears the background of selectedTabView before choosing the
						// new one, so it needs a view to work with on the first call.
						if (activity.selectedTabView == null)
							activity.selectedTabView = activity.memoriesButton;
						
						// restoreIndex -1 means no tab is open yet. On a later reload the open tab
						// is kept and currentTab is not applied again.
						if (activity.restoreIndex == -1)
							activity.applyTab(activity.currentTab);
						
						if (activity.isPortrait) {
							// Header scrolls away with the content
							AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) activity.headerContainer.getLayoutParams();
							// The header scrolls off with the list, stays until it reaches its
							// collapsed height and snaps fully open or closed.
							layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
									AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
									AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
							activity.headerContainer.setLayoutParams(layoutParams);
							// When restoring into a shifted media tab, the shared photo and video
							// views are relabelled with the audio and file counts, matching what
							// updateMediaCounts shows when mediaShifted is set.
							if (activity.mediaShifted
									&& (activity.restoreIndex == 4
									|| activity.restoreIndex == 5)) {
								activity.albumPhotosIcon.setImageResource(R.drawable.ic_audio);
								activity.albumVideosIcon.setImageResource(R.drawable.ic_media_file);
								
								// Audios and files with captions
								activity.photosNumView.setText(String.valueOf(activity.audioCount));
								activity.videosNumView.setText(String.valueOf(activity.fileCount));
								activity.photosTextView.setText(activity.resources.getQuantityString(R.plurals.audios, activity.audioCount));
								activity.videosTextView.setText(activity.resources.getQuantityString(R.plurals.files, activity.fileCount));
							}
						}
						
						// Hide empty state
						activity.emptyStateView.setVisibility(View.GONE);
					} else {
						// With a memoryCount of zero no tab is opened, and the header uses
						// SCROLL_FLAG_ENTER_ALWAYS in place of the collapsing flags.
						if (activity.isPortrait) {
							AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) activity.headerContainer.getLayoutParams();
							layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
							activity.headerContainer.setLayoutParams(layoutParams);
						}
						
						// Show empty state
						activity.emptyStateView.setVisibility(View.VISIBLE);
					}
				} else
					activity.finish();
			}
		}
	}
	
	
	/**
	 * Deletes the album in the background and then marks the album list for refresh, sets
	 * RESULT_OK and finishes. The task always returns null.
	 */
	public static class DeleteAlbumTask extends AsyncTask<Void, Void, EntryItem> {
		public final WeakReference<ActivityShowAlbum> albumRef;
		public long albumId;
		
		public DeleteAlbumTask(ActivityShowAlbum activity, long albumId) {
			albumRef = new WeakReference<>(activity);
			this.albumId = albumId;
		}


		@Override
		public EntryItem doInBackground(Void... voids) {
			ActivityShowAlbum activity = albumRef.get();
			if (activity != null && !activity.isFinishing())
				DiaryDatabase.getInstance(activity).deleteAlbum(activity, albumId);
			
			return null;
		}


		@Override
		public void onPostExecute(EntryItem album) {
			super.onPostExecute(album);
			ActivityShowAlbum activity = albumRef.get();
			if (activity != null && !activity.isFinishing()) {
				// Refresh albums
				AppSettings.needsRefresh = true;
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
	}
	
	
	/**
	 * Each branch handles one dialog class; any other class falls through and nothing happens.
	 */
	@Override  // Dialog listener
	public void onFilterChanged(DialogFragment dialog) {
		Class<?> dialogClass = dialog.getClass();
		if (ConfirmDialogFragment.class.equals(dialogClass)) {
			// Deleting album
			long deleteId = ((ConfirmDialogFragment) dialog).deleteId;
			if (deleteId > -1)
				new DeleteAlbumTask(activity, deleteId).execute();
		} else if (PremiumDialogFragment.class.equals(dialogClass)) {
			// REORDER_TO_FRONT brings an existing premium screen forward instead of stacking a new
			// one, and FROM_DIALOG tells it where it was opened from.
			Intent intent = new Intent(getBaseContext(), ActivityPremium.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("FROM_DIALOG", true);
			startActivity(intent);
		} else if (FilterDialogFragment.class.equals(dialogClass)) {
			FilterDialogFragment filterDialog = (FilterDialogFragment) dialog;
			// The stars-only filter is ignored while tab 2 already includes starred folders.
			starredOnly = filterDialog.onlyStars && !includeStarredFolders;
			String selectedIds = filterDialog.catFilter.getSelectedIdString();
			// Reset first so that clearing every tag removes the tag clause.
			extraSqlFilter = null;
			StringBuilder tagSubquery = new StringBuilder();
			
			categoryViews.setSelectedIds(selectedIds);
			final ArrayList<ColorItem> selectedTags = (ArrayList<ColorItem>)
					categoryViews.getSelectedCategories(false);
			// Example: selected tags with ids 3 and 8 give "(catId = 3 OR catId = 8)". With no
			// tags selected, extraSqlFilter stays null.
			if (!selectedTags.isEmpty()) {
				// Only the first condition opens the parenthesis
				for (int i = 0; i < selectedTags.size(); i++)
					if (i == 0)
						tagSubquery.append("(catId" + " = " + selectedTags.get(i).id);
					else
						tagSubquery.append(" OR " + "catId" + " = " + selectedTags.get(i).id);
				extraSqlFilter = tagSubquery.toString() + ")";
			}
			scrollTarget = -1;
			
			// Reload lists with filter options
			switch (restoreIndex) {
				case 4:
				case 5:
					// On shift layouts showing audio or files, tabs 4 and 5 reload audio and the
					// photo and video options are not applied.
					if (hasStatsShift && mediaShifted) {
						loadAudio(false);
						break;
					}
					// Media mode
					photoOnly = filterDialog.onlyPhotos;
					videoOnly = filterDialog.onlyVideos && !imageOnly;
					
					// Switch between photos and videos
					selectedTabView.setBackground(null);
					// If both flags end up true, videos win because the second test runs last. If
					// neither is true, restoreIndex and the highlighted button stay as they were.
					if (photoOnly) {
						restoreIndex = 4;
						selectedTabView = photosButton;
					}
					if (videoOnly) {
						restoreIndex = 5;
						selectedTabView = videosButton;
					}
					selectedTabView.setBackgroundColor(backgroundColor);
					
					// Keeps the portrait header icon in step with the tab just chosen.
					if (isPortrait) {
						if (restoreIndex == 5 && hasVideos)
							headerPhotosIcon.setImageResource(R.drawable.ic_media_premium);
						else
							headerPhotosIcon.setImageResource(R.drawable.ic_camera);
					}
					loadPhotos(false);
					break;
				case 1:
				case 2:
					loadNotes(false);
					break;
				case 3:
					loadLocationTree(false);
					break;
				case 0:
					loadLocations(false);
					break;
				case 6:
				case 7:
					loadAudio(false);
					break;
				default:
					break;
			}
		}
	}


	/**
	 * Request 1 with RESULT_OK does nothing here. Request 2 with RESULT_OK reloads the counts, and
	 * request 6 reopens the filter dialog with defaults whatever the result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode != 1 || resultCode != Activity.RESULT_OK) {
			if (requestCode == 2 && resultCode == Activity.RESULT_OK)
				loadAlbumStats();
			else if (requestCode == 6)
				// Show the filters again
				try {
					// show can throw IllegalStateException, for example after the fragment manager
					// has saved its state; the dialog is then just not shown.
					FilterDialogFragment filterDialog = new FilterDialogFragment();
					filterDialog.setCancelable(true);
					filterDialog.useDefaults = true;
					filterDialog.show(getSupportFragmentManager(), "DialogFilters");
				} catch (IllegalStateException ignored) {
				}
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}


	/**
	 * Order matters here: the intent extras decide albumId and autoCollapse before the views that
	 * depend on them are configured, and the loading view is shown last until LoadAlbumTask
	 * replaces it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_album);
		
		resources = getResources();
		categoryViews = new CategoryViews(this);
		
		// Storage permission is checked again on each onResume where freshlyCreated is set.
		hasLoadedAll = AppSettings.hasStoragePermission(activity);
		
		// Existing album or stats of all albums
		Intent startIntent = getIntent();
		if (startIntent != null) {
			Bundle extras = startIntent.getExtras();
			// Without an albumId extra, albumId keeps its inherited value.
			if (extras != null && extras.containsKey("albumId")) {
				albumId = extras.getInt("albumId", -1);
				// autoCollapse here marks the all-albums totals case.
				autoCollapse = albumId == -1;
				if (autoCollapse)
					albumCount = extras.getInt("numAlbums", 0);
			}
		}
		
		updateScreenMetrics();
		
		// Finish when requested by broadcast
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Either a "finishActivity" extra or the "finishActivity" action closes the
				// screen.
				if (intent.hasExtra("finishActivity") || "finishActivity".equals(intent.getAction()))
					finish();
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
				new IntentFilter("finishActivity"));
		
		// The saved "tab" value is the restoreIndex written by onSaveInstanceState.
		if (savedInstanceState != null) {
			appBarExpanded = savedInstanceState.getBoolean("collapsed", false);
			currentTab = savedInstanceState.getInt("tab", -1);
			// Map the media tabs between layouts with and without the media shift
			boolean shiftLayout = findViewById(R.id.album_stats_shift) != null;
			if (savedInstanceState.getBoolean("shiftMedia", false)) {
				if (shiftLayout) {
					if (currentTab == 4 || currentTab == 5)
						mediaShifted = true;
				} else if (currentTab == 4)
					currentTab = 6;
				else if (currentTab == 5)
					currentTab = 7;
			} else if (currentTab >= 6 && shiftLayout) {
				currentTab -= 2;
				mediaShifted = true;
			}
		}
		
		loadingView = findViewById(R.id.loading_background);
		View containerView = findViewById(R.id.album_container);
		View landscapeContainerView = findViewById(R.id.album_container_land);
		// Whichever container the portrait or landscape layout provides becomes the content view
		// that is shown once loading ends.
		focusSink = containerView == null ? landscapeContainerView : containerView;
		
		albumTitle = findViewById(R.id.album_title);
		albumPhotoView = findViewById(R.id.album_photo);
		datesNumView = findViewById(R.id.album_dates_num);
		memoriesNumView = findViewById(R.id.album_memories_num);
		starsNumView = findViewById(R.id.album_super_num);
		placesNumView = findViewById(R.id.album_locations_num);
		photosNumView = findViewById(R.id.album_photos_num);
		videosNumView = findViewById(R.id.album_videos_num);
		datesTextView = findViewById(R.id.album_dates_text);
		memoriesTextView = findViewById(R.id.album_memories_text);
		starsTextView = findViewById(R.id.album_super_text);
		placesTextView = findViewById(R.id.album_locations_text);
		photosTextView = findViewById(R.id.album_photos_text);
		videosTextView = findViewById(R.id.album_videos_text);
		datesButton = findViewById(R.id.album_dates_button);
		memoriesButton = findViewById(R.id.album_memories_button);
		starsButton = findViewById(R.id.album_stars_button);
		placesButton = findViewById(R.id.album_places_button);
		photosButton = findViewById(R.id.album_photos_button);
		videosButton = findViewById(R.id.album_videos_button);
		View statsShiftView = findViewById(R.id.album_stats_shift);
		// Shift layouts get one toggle and a shared photo/video pair; other layouts get their own
		// audio and file buttons and counters.
		if (statsShiftView != null) {
			hasStatsShift = true;
			
			albumPhotosIcon = (ImageView) findViewById(R.id.album_photos_icon);
			albumVideosIcon = (ImageView) findViewById(R.id.album_videos_icon);
			
			statsShiftView.setOnClickListener(new AlbumToggleListener(this));
		} else {
			// Audio and files have their own buttons
			hasStatsShift = false;
			
			// Labels and captions
			audiosNumView = (TextView) findViewById(R.id.album_audios_num);
			filesNumView = (TextView) findViewById(R.id.album_files_num);
			audiosTextView = (TextView) findViewById(R.id.album_audios_text);
			filesTextView = (TextView) findViewById(R.id.album_files_text);
			// Views
			audiosButton = findViewById(R.id.album_audios_button);
			filesButton = findViewById(R.id.album_files_button);
		}
		
		emptyOverlay = findViewById(R.id.footer4);
		// Two footer layouts exist; the filter and search icons are found in whichever one is
		// present.
		if (emptyOverlay != null) {
			filterIcon = emptyOverlay.findViewById(R.id.footer_icon2);
			searchIcon = emptyOverlay.findViewById(R.id.footer_icon3);
		} else {
			emptyOverlay = findViewById(R.id.footer_right);
			filterIcon = findViewById(R.id.footer_icon_right1);
			searchIcon = findViewById(R.id.footer_icon_right2);
		}
		findViewById(R.id.share_container);
		
		appBarLayout = (AppBarLayout) findViewById(R.id.collapsible_header);
		headerContainer = findViewById(R.id.header_container);
		expandedPanel = findViewById(R.id.album_mini_header);
		// The mini header and its icons exist only in some layouts, so these fields stay null
		// without it.
		if (expandedPanel != null) {
			headerView = expandedPanel.findViewById(R.id.header_open_icon);
			headerTitleView = (TextView) expandedPanel.findViewById(R.id.header_title);
			headerDatesIcon = expandedPanel.findViewById(R.id.header_dates_icon);
			headerMemoriesIcon = (ImageView) expandedPanel.findViewById(R.id.header_mems_icon);
			headerPlacesIcon = expandedPanel.findViewById(R.id.header_places_icon);
			headerPhotosIcon = (ImageView) expandedPanel.findViewById(R.id.header_photos_icon);
		}
		shadowView = findViewById(R.id.shadow);
		scrollToTopButton = findViewById(R.id.goto_top);
		
		emptyStateView = findViewById(R.id.noRes);
		emptyIcon = (ImageView) findViewById(R.id.noRes_icon);
		emptyText = (TextView) findViewById(R.id.noRes_text);
		
		// Note list
		recyclerNotes = (RecyclerView) findViewById(R.id.note_list);
		// Note grid
		recyclerPhotos = (RecyclerView) findViewById(R.id.note_grid);
		
		recyclerDates = (RecyclerView) findViewById(R.id.location_timeline);
		recyclerLocations = (RecyclerView) findViewById(R.id.location_tree);
		
		// Media grid and media files list
		recyclerLocationTree = (RecyclerView) findViewById(R.id.media_grid);
		recyclerNoteGrid = (RecyclerView) findViewById(R.id.media_files_list);
		
		searchPanel = findViewById(R.id.header_search);
		searchView = (SearchView) findViewById(R.id.text_searchbox);
		
		searchEditText = (EditText) findViewById(R.id.search_src_text);
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// searchCollapsed starts true when a query is already set.
		searchCollapsed = !searchQuery.isEmpty();
		
		// appBarExpanded is saved under "collapsed", and onResume expands the bar with its
		// negation, so false here opens the header expanded on a fresh start.
		if (savedInstanceState == null)
			appBarExpanded = false;
		
		// Set up click listeners
		AlbumClickListener gettingStartedClickListener = new AlbumClickListener(this);
		datesButton.setOnClickListener(gettingStartedClickListener);
		memoriesButton.setOnClickListener(new AlbumShowClickListener(this));
		starsButton.setOnClickListener(new ShowAlbumClickListener(this));
		ShowAlbumListener showAlbumClickListener = new ShowAlbumListener(this);
		placesButton.setOnClickListener(showAlbumClickListener);
		photosButton.setOnClickListener(new AlbumModeFourClick(this));
		videosButton.setOnClickListener(new AlbumModeFiveClick(this));
		if (audiosButton != null) {
			audiosButton.setOnClickListener(new AlbumEnableClick(this));
			filesButton.setOnClickListener(new FilesTabClickListener(this));
		}
		
		// Portrait mode only for mini toolbar
		if (isPortrait && expandedPanel != null) {
			expandedPanel.setVisibility(View.INVISIBLE);
			
			int headerMargin = AppSettings.spacing10;
			int headerHeight = AppSettings.spacing15;
			
			ViewGroup.LayoutParams headerParams = expandedPanel.getLayoutParams();
			headerParams.height = headerHeight;
			expandedPanel.setLayoutParams(headerParams);
			
			// The offset listener gets 5 times and 3 times spacing10 as its two distances; the
			// mini header starts invisible with a height of spacing15.
			appBarLayout.addOnOffsetChangedListener(new ShowAlbumOffsetListener(this, headerMargin*5, headerMargin*3));
			// The mini toolbar repeats the tab buttons
			headerView.setOnClickListener(new HeaderExpandClickListener(this));
			headerDatesIcon.setOnClickListener(gettingStartedClickListener);
			headerMemoriesIcon.setOnClickListener(new ShowAlbumNavClickListener(this));
			headerPlacesIcon.setOnClickListener(showAlbumClickListener);
			headerPhotosIcon.setOnClickListener(new AlbumRotateListener(this));
		}
		
		// Header for the stats of all albums
		if (autoCollapse) {
			// The all-albums totals have no single title or photo, so a separate header with a
			// back action and an album count is shown instead.
			albumTitle.setVisibility(View.GONE);
			albumPhotoView.setVisibility(View.GONE);
			
			View earlyHeader = findViewById(R.id.all_albums_header);
			earlyHeader.setVisibility(View.VISIBLE);
			
			// Navigate to album list
			ShowAlbumBackListener backListener = new ShowAlbumBackListener(this);
			// In portrait only the back arrow navigates; in landscape the whole header does.
			if (isPortrait)
				findViewById(R.id.albums_back).setOnClickListener(backListener);
			else
				earlyHeader.setOnClickListener(backListener);
			
			if (AppSettings.nightMode) {
				earlyHeader.setBackgroundColor(ContextCompat.getColor(activity, R.color.themeColorFooter));
				findViewById(R.id.top_header_night_decoration).setVisibility(View.VISIBLE);
			}
			
			((TextView) findViewById(R.id.all_albums_title)).
					setText(getString(R.string.num_albums, albumCount));
		} else {
			findViewById(R.id.all_albums_header).setVisibility(View.GONE);
		}
		
		// Set up footer click listeners
		addEmptyClickListener = new ShowAlbumAddNoteListener(this);
		retryClickListener = new ShowAlbumFilterListener(this);
		searchEmptyClickListener = new SearchClearClickListener(this);
		View leftFooterFirstButton = findViewById(R.id.button1);
		// Landscape, or any layout without button1, uses the left and right footer buttons; delete
		// and edit are wired only for a real album.
		if (!isPortrait || leftFooterFirstButton == null) {
			if (!autoCollapse) {
				findViewById(R.id.footer_button_left2).setOnClickListener(new AlbumDeleteListener(this));
				findViewById(R.id.footer_button_left3).setOnClickListener(new AlbumEditorOpenClickListener(this));
			}
			
			findViewById(R.id.footer_button_right1).setOnClickListener(retryClickListener);
			findViewById(R.id.footer_button_right2).setOnClickListener(new SearchToggleClickListener(this));
			findViewById(R.id.footer_button_right3).setOnClickListener(addEmptyClickListener);
		} else {
			leftFooterFirstButton.setOnClickListener(new BackPressClickListener(this));
			findViewById(R.id.button2).setOnClickListener(new AlbumMenuClickListener(this));
			findViewById(R.id.button3).setOnClickListener(new AlbumEditClickListener2(this));
			findViewById(R.id.button_add).setOnClickListener(addEmptyClickListener);
		}
		
		// Tapping the empty state does the same as the add button.
		emptyStateView.setOnClickListener(addEmptyClickListener);
		
		// Loading view is shown until the stats are loaded
		loadingView.setVisibility(View.VISIBLE);
		// Content stays hidden until LoadAlbumTask.onPostExecute shows it.
		focusSink.setVisibility(View.GONE);
		
		// Background colour given to the selected tab button by applyTab and onFilterChanged.
		backgroundColor = ContextCompat.getColor(this,
				R.color.themeColorBgLight);
	}
	
	
	/**
	 * The receiver is unregistered before the superclass call.
	 */
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		
		super.onDestroy();
	}
	
	
	/**
	 * The receiver is registered again, and currentAlbum is cleared when a new albumId arrives so
	 * that onResume, when freshlyCreated is set, takes its loading branch.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
				new IntentFilter("finishActivity"));
		
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("albumId")) {
			albumId = extras.getInt("albumId");
			
			currentAlbum = null;  // Reset album stats
		}
	}
	
	
	@Override
	public void onResume() {
		// Turns off the transition animation for this screen.
		overridePendingTransition(0, 0);

		super.onResume();
		
		// Nothing here runs unless the inherited freshlyCreated flag is set.
		if (freshlyCreated) {
			hasLoadedAll = AppSettings.hasStoragePermission(activity);

			updateScreenMetrics();
			
			// First load: AppSettings.defaultColorCount, if set, resets restoreIndex to -1 so the
			// starting tab opens, and it is cleared either way. Without an intent the activity
			// finishes.
			if (currentAlbum == null) {
				if (AppSettings.defaultColorCount)
					restoreIndex = -1;
				AppSettings.defaultColorCount = false;
				
				Intent startIntent = getIntent();
				if (startIntent != null) {
					Bundle extras = startIntent.getExtras();
					if (extras != null && extras.containsKey("albumId")) {
						albumId = extras.getInt("albumId");
						currentAlbum = null;
						loadAlbumStats();
					}
				} else
					finish();
			} else if (AppSettings.defaultColorCount) {
				// The album is already loaded: the counts are reloaded and the open tab is
				// reopened.
				AppSettings.defaultColorCount = false;
				
				loadAlbumStats();
				
				// Reopen the current tab
				int previousTab = restoreIndex;
				// restoreIndex is reset first because applyTab ignores the tab that is already
				// open. The task finishes later, so its onPostExecute then sees restoreIndex set
				// and does not apply currentTab again.
				if (previousTab > -1) {
					restoreIndex = -1;
					applyTab(previousTab);
				}
			}

			// appBarExpanded holds the collapsed state, so it is negated here.
			if (isPortrait)
				appBarLayout.setExpanded(!appBarExpanded, false);
		}
	}
	
	
	/**
	 * Stores the header state, the open tab (restoreIndex) and mediaShifted; onCreate maps the tab
	 * back for the layout it restores into.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("collapsed", appBarExpanded);
		outState.putInt("tab", restoreIndex);
		outState.putBoolean("shiftMedia", mediaShifted);
	}
	
	
	/**
	 * Modes are 0 photos, 1 videos, 2 audios and 3 files. A mode with no items passes on to the
	 * next one, from 0 to 1 to 2 to 3 and back to 0. This must only be called while at least one
	 * of hasImages, hasVideos, hasAudios and hasFiles is true; with none of them set, the
	 * calls never return.
	 */
	public final void toggleTab(int newMode) {
		// newMode % 2 + 4 maps photos and audio to tab 4 and videos and files to tab 5, for
		// example 3 gives 5. applyTab ignores this when that tab is already open and switchingTab
		// is false.
		if (newMode == mediaMode) {
			// Same media type again, reopen its tab
			applyTab(newMode % 2 + 4);
		} else if (newMode == 0) {
			if (hasImages) {
				// Photos
				switchingTab = mediaShifted;
				mediaShifted = false;
				if (switchingTab)
					updateMediaCounts();
				
				applyTab(4);
				
				// Set after applyTab, so it replaces the mediaMode that applyTab's portrait branch
				// assigns.
				mediaMode = newMode;
			} else
				// No photos, try the next media type
				toggleTab(1);
		} else if (newMode == 1) {
			if (hasVideos) {
				// Videos
				switchingTab = mediaShifted;
				mediaShifted = false;
				if (switchingTab)
					updateMediaCounts();
				
				applyTab(5);
				
				mediaMode = newMode;
			} else
				// No videos, try the next media type
				toggleTab(2);
		} else if (newMode == 2) {
			if (hasAudios) {
				// Audios
				switchingTab = !mediaShifted;
				mediaShifted = true;
				if (switchingTab)
					updateMediaCounts();
				applyTab(4);
				
				mediaMode = newMode;
			} else
				// No audios, try the next media type
				toggleTab(3);
		} else if (newMode == 3) {
			if (hasFiles) {
				// Files
				switchingTab = !mediaShifted;
				mediaShifted = true;
				if (switchingTab)
					updateMediaCounts();
				applyTab(5);
				
				mediaMode = newMode;
			} else
				// No files, start again with photos
				toggleTab(0);
		}
	}
	
	

	/**
	 * Called when leaving the note tabs for a tab that is not a note tab. It restores the portrait
	 * notes icon, hides the note grid when displayMode is 0 and shows the search control.
	 */
	public final void updateShiftIcon() {
		if (isPortrait)
			headerMemoriesIcon.setImageResource(R.drawable.ic_notes_button);
		if (currentAlbum.displayMode == 0)
			recyclerPhotos.setVisibility(View.GONE);
		setSearchVisible(true);
	}
	
	
	/**
	 * Hides the previous tab's views, resets the per-tab flags, then sets up and loads the new tab
	 * and highlights its button.
	 */
	public final void applyTab(int newTab) {
		// No change, do nothing
		if (restoreIndex != newTab || switchingTab) {
			// Example: with restoreIndex 4 and newTab 4, the body runs only when switchingTab is
			// set, swapping photos for audio in place.
			int previousTab = restoreIndex;
			// Hide the views of the previous tab
			switch (previousTab) {
				case 0:
					recyclerDates.setVisibility(View.GONE);
					break;
				case 1:
					// Tabs 1 and 2 share the note list, so moving between them keeps it.
					if (newTab != 2)
						updateShiftIcon();
					break;
				case 2:
					if (newTab != 1)
						updateShiftIcon();
					break;
				case 3:
					recyclerLocations.setVisibility(View.GONE);
					break;
				case 4:
				case 5:
					// toggleTab has already stored the new mediaShifted, so the visible view is
					// tested instead of the flag. Without a switch the flag is unchanged and tells
					// which view is showing.
					if (switchingTab) {
						if (recyclerLocationTree.getVisibility() == View.VISIBLE)
							recyclerLocationTree.setVisibility(View.GONE);
						else
							recyclerNoteGrid.setVisibility(View.GONE);
					} else if ((previousTab == 4 && newTab != 5)
							|| (previousTab == 5 && newTab != 4)) {
						// The media views stay when moving between the two media tabs
						if (mediaShifted)
							recyclerNoteGrid.setVisibility(View.GONE);
						else
							recyclerLocationTree.setVisibility(View.GONE);
					}
					break;
				case 6:
				case 7:
					// Tabs 6 and 7 share one list, so moving between them keeps it visible.
					if ((previousTab == 6 && newTab != 7)
							|| (previousTab == 7 && newTab != 6))
						recyclerNoteGrid.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			
			// includeStarredFolders and imageOnly are cleared for every tab, so only tab 2 and tab
			// 5 turn them back on below.
			switchingTab = false;
			restoreIndex = newTab;
			// selectedTabView must not be null here; LoadAlbumTask sets it before the first call.
			selectedTabView.setBackground(null);
			includeStarredFolders = false;
			imageOnly = false;
			
			switch (restoreIndex) {
				case 0:
					// Each tab's adapter, scroll listener and scroll-to-top action are created
					// once, on the first visit; later visits only reload.
					if (locationDateAdapter == null) {
						ViewGroup.LayoutParams params = recyclerDates.getLayoutParams();
						params.height = listHeight;
						recyclerDates.setLayoutParams(params);
						
						locationDateAdapter = new LocationDateAdapter(this);
						recyclerDates.setAdapter(locationDateAdapter);
						
						recyclerDates.addOnScrollListener(new AlbumScrollListener(this));
						
						scrollToTopButton.setOnClickListener(new AlbumBarClickListener(this));
					}
					
					loadLocations(false);
					
					setSearchVisible(true);
					keepExpanded = false;
					
					selectedTabView = datesButton;
					break;
				case 2:  // Stars
					if (hasStars)
						includeStarredFolders = true;
					selectedTabView = starsButton;
					// Fall through
				case 1:
					keepExpanded = true;
					
					// The note grid is configured only for displayMode 0, and only the first time.
					if (currentAlbum.displayMode == 0)
						if (noteAdapter == null) {
							addressCache = new HashMap<>();
							
							filterIconRes = R.drawable.ic_filter;
							
							// Example with assumed sizes: portrait, mainPanelWidth 1080 and
							// spacing10 20 give (1080 - 5*20) / 2 = 490 per column, and maxValue
							// is 490 minus twice spacing4.
							int finalSpan = isPortrait ? 2 : 3;
							int numSpacings = isPortrait ? 5 : 2;
							int contentWidth = (mainPanelWidth - numSpacings * AppSettings.spacing10) / finalSpan;
							AppSettings.maxValue = contentWidth - AppSettings.spacing4 * 2;
							
							ViewGroup.LayoutParams params = recyclerPhotos.getLayoutParams();
							params.height = listHeight;
							recyclerPhotos.setLayoutParams(params);
							
							StaggeredGridLayoutManager layoutManager =
									(StaggeredGridLayoutManager) recyclerPhotos.getLayoutManager();
							// An existing layout manager is reused with the new span count.
							if (layoutManager == null)
								layoutManager = new StaggeredGridLayoutManager(finalSpan, StaggeredGridLayoutManager.VERTICAL);
							else
								layoutManager.setSpanCount(finalSpan);
							recyclerPhotos.setLayoutManager(layoutManager);
							
							noteAdapter = new NoteAdapter(this, contentWidth);
							recyclerPhotos.setAdapter(noteAdapter);
							
							recyclerPhotos.addOnScrollListener(new NotesScrollListener(this));
							
							scrollToTopButton.setOnClickListener(new ResetPanelClick(this));
							
							setSearchVisible(searchQuery.isEmpty());
							
							searchPanel.findViewById(R.id.back_icon).setOnClickListener(new ReloadClickListener(this));
							
							// The search box opens expanded with the kept query; clearing focus
							// and closing the panel on an empty query keep the keyboard and panel
							// hidden on arrival.
							searchView.setIconified(false);
							// Retain entered search query
							searchView.setQuery(searchQuery, false);
							searchView.setInputType(InputType.TYPE_CLASS_TEXT);
							searchView.setOnQueryTextListener(new SearchQueryListener(this));
							ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
							closeButton.setOnClickListener(searchEmptyClickListener);
							searchView.setOnFocusChangeListener(new SearchFocusListener(this));
							
							searchEditText.setTextSize(0, getResources().
									getDimension(R.dimen.text_sp18));
							searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH |
									EditorInfo.IME_FLAG_NO_EXTRACT_UI |
									EditorInfo.IME_FLAG_NO_FULLSCREEN);
							searchEditText.setOnFocusChangeListener(new FocusSearchListener(this));
							searchEditText.setOnEditorActionListener(new KeyboardDoneListener(this));
							searchEditText.setOnClickListener(new HideViewClick(this));
							
							searchView.clearFocus();
							// If restoring an empty query, close the panel
							if (searchQuery.isEmpty())
								closeSearch();
						}
					
					// In portrait, with starred notes present, the header icon shows a star on tab
					// 2 and the notes icon on tab 1.
					if (isPortrait && hasStars)
						if (restoreIndex == 1)
							headerMemoriesIcon.setImageResource(R.drawable.ic_notes_button);
						else
							headerMemoriesIcon.setImageResource(R.drawable.ic_star);
					
					loadNotes(false);
					
					keepExpanded = true;
					
					// Tab 2 has already set starsButton before falling through.
					if (restoreIndex == 1)
						selectedTabView = memoriesButton;
					break;
				case 3:
					if (locationTreeAdapter == null) {
						ViewGroup.LayoutParams params = recyclerLocations.getLayoutParams();
						params.height = listHeight;
						recyclerLocations.setLayoutParams(params);
						
						locationTreeAdapter = new LocationTreeAdapter(this);
						recyclerLocations.setAdapter(locationTreeAdapter);
						
						recyclerLocations.addOnScrollListener(new ScrollVisibilityListener(this));
						
						scrollToTopButton.setOnClickListener(new AlbumScrollClickListener(this));
					}
					
					loadLocationTree(false);
					
					setSearchVisible(true);
					keepExpanded = false;
					
					selectedTabView = placesButton;
					break;
				case 5:  // Videos, or files when shifted
					// imageOnly, cleared above, is set only here; onFilterChanged reads it when
					// applying onlyVideos.
					if (hasVideos)
						imageOnly = true;

					// When shifted, tab 5 shows files, so the file flag is set instead of the
					// video flag.
					if (mediaShifted) {
						videoFilter = true;
						audioFilter = false;
					} else {
						videoOnly = true;
						photoOnly = false;
					}
					selectedTabView = videosButton;
					// Fall through
				case 4:
					// Tabs 4 and 5 share this branch: on a shift layout with the shift on they
					// load audio or files, otherwise photos or videos.
					if (hasStatsShift && mediaShifted) {
						if (isPortrait) {
							if (restoreIndex == 5 && hasFiles) {
								headerPhotosIcon.setImageResource(R.drawable.ic_media_file);
								mediaMode = 3;
							} else {
								headerPhotosIcon.setImageResource(R.drawable.ic_audio);
								mediaMode = 2;
							}
						}
						
						if (restoreIndex == 4) {
							audioFilter = true;
							videoFilter = false;
						}
						
						if (mediaAdapter == null)
							setupLists();
						
						loadAudio(false);
					} else {
						if (isPortrait) {
							if (restoreIndex == 5 && hasVideos) {
								headerPhotosIcon.setImageResource(R.drawable.ic_media_premium);
								mediaMode = 1;
							} else {
								headerPhotosIcon.setImageResource(R.drawable.ic_camera);
								mediaMode = 0;
							}
						}
						
						if (restoreIndex == 4) {
							photoOnly = true;
							videoOnly = false;
						}
						
						if (photoAdapter == null) {
							// Example: portrait uses 3 columns, each (mainPanelWidth - 3*spacing6)
							// / 3 wide; landscape uses 4.
							int numColumns = !isPortrait ? 4 : 3,
									contentWidth = (mainPanelWidth -
											3*AppSettings.spacing6) / numColumns,
									nextSpan = numColumns;
							GridLayoutManager layoutManager = (GridLayoutManager) recyclerLocationTree.getLayoutManager();
							if (layoutManager == null)
								layoutManager = new GridLayoutManager(this, nextSpan);
							else
								layoutManager.setSpanCount(nextSpan);
							recyclerLocationTree.setLayoutManager(layoutManager);
							
							ViewGroup.LayoutParams params = recyclerLocationTree.getLayoutParams();
							params.height = listHeight;
							recyclerLocationTree.setLayoutParams(params);
							
							photoAdapter = new PhotoAdapter(this, contentWidth);
							recyclerLocationTree.setAdapter(photoAdapter);
							
							recyclerLocationTree.addOnScrollListener(new NoteListScrollListener(this));
							
							scrollToTopButton.setOnClickListener(new PanelClickListener(this));
						}
						
						loadPhotos(false);
					}
					
					setSearchVisible(true);
					keepExpanded = false;
					
					if (restoreIndex == 4)
						selectedTabView = photosButton;
					break;
				case 7:  // Files
					selectedTabView = filesButton;
					// Fall through
				case 6:
					// Tab 7 has already set filesButton before falling through.
					if (restoreIndex == 6)
						selectedTabView = audiosButton;
					if (mediaAdapter == null)
						setupLists();
					loadAudio(false);
					setSearchVisible(true);
					keepExpanded = false;

					break;
				default:
					break;
			}
			
			// New tab is highlighted
			selectedTabView.setBackgroundColor(backgroundColor);
			
			// Off the note tabs, the search icon is hidden for the all-albums totals or when
			// alwaysShowList is set; the note tabs always show it.
			if (!keepExpanded && (autoCollapse || alwaysShowList))
				searchIcon.setVisibility(View.GONE);
			else
				searchIcon.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Each call starts a new task; the header and counts are refreshed when it completes.
	 */
	public final void loadAlbumStats() {
		new LoadAlbumTask(activity, albumId).execute();
	}
	
	
	/**
	 * Works only on shift layouts, because albumPhotosIcon and albumVideosIcon are bound only
	 * there. It shows audio and file counts or photo and video counts according to mediaShifted.
	 */
	public final void updateMediaCounts() {
		if (mediaShifted) {
			albumPhotosIcon.setImageResource(R.drawable.ic_audio);
			albumVideosIcon.setImageResource(R.drawable.ic_media_file);
			
			// The counts are set by LoadAlbumTask.
			photosNumView.setText(String.valueOf(audioCount));
			videosNumView.setText(String.valueOf(fileCount));

			photosTextView.setText(resources.getQuantityString(R.plurals.audios, audioCount));
			videosTextView.setText(resources.getQuantityString(R.plurals.files, fileCount));
		} else {
			albumPhotosIcon.setImageResource(R.drawable.ic_camera);
			albumVideosIcon.setImageResource(R.drawable.ic_media_premium);

			photosNumView.setText(String.valueOf(imageCount));
			videosNumView.setText(String.valueOf(videoCount));

			photosTextView.setText(resources.getQuantityString(R.plurals.photos, imageCount));
			videosTextView.setText(resources.getQuantityString(R.plurals.videos, videoCount));
		}
	}
}
