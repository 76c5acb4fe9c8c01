/*
 * Shows the diary's albums either as a staggered grid or as a list with section headers, chosen by
 * AppSettings.layoutAlbumListFlag. onCreate wires the footer buttons and shows the loading view.
 * onResume builds the adapter for the current layout if needed and starts an AlbumLoadTask when
 * that adapter has no items or a refresh is flagged. The task reads a page of albums from
 * DiaryDatabase on a background thread, then on the main thread replaces or extends the active
 * adapter's items, updates the footer icons and album count, and scrolls to any pending position.
 * Scroll listeners on both views request the next page near the end, guarded by loadingMore, and
 * toggle a scroll-to-top button.
 */
package com.vellarel.travelness_travel_diary;

import androidx.fragment.app.DialogFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.model.AlbumGridHolder;
import app.model.EntryItem;
import app.model.TimelineCellHolder;
import app.ui.AlbumOpenClickListener;
import app.ui.AlbumLongClickListener;
import app.ui.AlbumOpenListener;
import app.ui.AlbumsAddClickListener;
import app.ui.AlbumsMenuClickListener;
import app.ui.AlbumsOpenClickListener;
import app.ui.AlbumsRefreshRunnable;
import app.ui.AlbumsScrollResetRunnable;
import app.ui.MessageDialogFragment;
import app.ui.ConfirmDialogFragment;
import app.ui.DiaryDatabase;
import app.ui.FeedbackShareDialog;
import app.ui.FilterDialogFragment;
import app.ui.MediaActivity;
import app.ui.PremiumDialogFragment;
import app.ui.RandomNoteClickListener;
import app.ui.RateAppDialog;
import app.util.AppSettings;
import app.util.ColorPalette;
import app.util.DateAndTextUtils;
import app.util.ImageLoadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityMainAlbums extends MediaActivity implements
		FilterDialogFragment.FilterListener,
		ConfirmDialogFragment.ConfirmListener,
		FeedbackShareDialog.FeedbackShareListener,
		PremiumDialogFragment.ConfirmListener {

	public ActivityMainAlbums activity = this;

	public AlbumGridAdapter gridAdapter;
	public AlbumListAdapter listAdapter;

	public RecyclerView albumGridView;
	public RecyclerView albumListView;
	public View gotoTopButton;

	/**
	 * Set before a follow-up page is requested so further scroll events don't start a second load;
	 * cleared when an appended page arrives and in onActivityResult.
	 */
	public boolean loadingMore = false;
	/**
	 * Maximum rows one load asks for: 100 by default, possibly restored from the saved "limit",
	 * widened to cover pendingScrollPosition, and reset to 100 after each finished load.
	 */
	public int loadLimit = 100;
	/**
	 * Smallest first visible position at which scrolling up shows the scroll-to-top button;
	 * updateScreenMetrics sets 15 in portrait and 7 otherwise.
	 */
	public int scrollThreshold = 15;
	// Posts the scroll-to-top button's delayed hides, so that a show can cancel them.
	private final Handler hideHandler = new Handler(Looper.getMainLooper());
	/**
	 * Position to scroll to after the next load; only values above 0 cause a scroll, so -1 means
	 * none.
	 */
	public int pendingScrollPosition = -1;

	public View loadingBackground;
	public View greenWarning;
	public View footerIcon2, footerIcon3;

	public int[] emptyAlbumImages = {
			R.drawable.ic_empty_album,
			R.drawable.ic_empty_album2,
			R.drawable.ic_empty_album3
	};
	/**
	 * Album count: a full reload sets it to the result size before the placeholder cell is added,
	 * and an appended page adds its own size.
	 */
	public int albumCount = 0;
	/**
	 * Entry count last recorded when footerIcon3 was shown; onResume compares it and
	 * AppSettings.entryCount against a threshold of 2.
	 */
	public long lastCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_albums);

		getResources();
		updateScreenMetrics();

		// onSaveInstanceState stores the shown item count as "limit", so after recreation the
		// first load asks for at least as many rows as were on screen.
		if (savedInstanceState != null) {
			loadLimit = savedInstanceState.getInt("limit", 100);
		}

		findViewById(R.id.container);
		gotoTopButton = findViewById(R.id.goto_top);

		albumGridView = (RecyclerView) findViewById(R.id.album_grid);
		albumListView = (RecyclerView) findViewById(R.id.album_list);

		loadingBackground = findViewById(R.id.loading_background);
		greenWarning = findViewById(R.id.green_warning);
		footerIcon2 = findViewById(R.id.footer_icon2);
		footerIcon3 = findViewById(R.id.footer_icon3);

		//Layout
		if (AppSettings.layoutAlbumListFlag) setupListLayout();
		else setupGridLayout();

		//Footer
		View button1 = findViewById(R.id.button1);
		button1.setOnClickListener(new AlbumsMenuClickListener(this));

		View button2 = findViewById(R.id.button2);
		button2.setOnClickListener(new AlbumsOpenClickListener(this));

		findViewById(R.id.button3).setOnClickListener(new RandomNoteClickListener(this));

		View addButton = findViewById(R.id.button_add);
		addButton.setOnClickListener(new AlbumsAddClickListener(this));
		addButton.setOnLongClickListener(new AlbumLongClickListener(this));

		DateAndTextUtils.toDateKey(0);

		//Show the loading state until the albums are loaded
		loadingBackground.setVisibility(View.VISIBLE);
		albumGridView.setVisibility(View.GONE);
		lastCount = AppSettings.entryCount;
	}

	@Override
	public void updateScreenMetrics() {
		super.updateScreenMetrics();

		scrollThreshold = 15;
		if (isPortrait == false) scrollThreshold = 7;

		// With AppSettings.gridLayout set, maxValue is left to setupGridLayout; otherwise it is
		// four ninths of the shorter screen side less dp60, e.g. a shorter side of 1080 px and
		// dp60 of 180 px give (1080 - 180) * 4 / 9 = 400.
		if (AppSettings.gridLayout) return;
		AppSettings.maxValue = (Math.min(screenWidth, screenHeight) - (int)getResources().getDimension(R.dimen.dp60))*4/9;
	}

	public final void setupListLayout() {
		listAdapter = new AlbumListAdapter(activity);
		albumListView.setAdapter(listAdapter);

		albumListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// No paging check while a page is already loading.
				if (loadingMore) return;

				int firstVisibleItemIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
				int totalItemCount = listAdapter.getItemCount();

				// Requests the next page once more than 30 items exist and fewer than 30 remain
				// from the first visible one, e.g. 100 items with position 75 first gives 25, so
				// loadAlbums(true) runs.
				if (totalItemCount > 30 && totalItemCount - firstVisibleItemIndex < 30) {
					loadingMore = true;
					loadAlbums(true);
				}

				// When scrolling stops, the button is hidden 500 ms later unless an upward scroll
				// past the threshold cancels the pending hide first.
				if (newState == RecyclerView.SCROLL_STATE_IDLE)
					hideHandler.postDelayed(new Runnable() {
						public void run() { gotoTopButton.setVisibility(View.GONE); }   }, 500);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int firstVisibleItemIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
				// Shown only while scrolling up past scrollThreshold, cancelling hides posted earlier.
				if (dy < 0 && firstVisibleItemIndex > scrollThreshold) {
					hideHandler.removeCallbacksAndMessages(null);
					gotoTopButton.setVisibility(View.VISIBLE);
				} else hideHandler.postDelayed(new Runnable() {
					public void run() { gotoTopButton.setVisibility(View.GONE); }   }, 500);
			}
		});

		gotoTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { albumListView.scrollToPosition(0); }
		});
	}

	public final void setupGridLayout() {
		int displayWidth = screenWidth;

		int maxThumbWidth, gridSpanCount;

		// Portrait uses two columns, each the width less five spacing10 gaps, halved: width 1080
		// with spacing10 of 30 gives (1080 - 150) / 2 = 465.
		if (isPortrait) {
			maxThumbWidth = (displayWidth - AppSettings.spacing10*5)/2;
			gridSpanCount = 2;
		}
		else {
			// Landscape uses four columns over the width left after header, footer and spacing16,
			// less two spacing4 margins, divided by 4.
			int displaySize = displayWidth;
			displaySize -= (int)getResources().getDimension(R.dimen.header);
			displaySize -= (int)getResources().getDimension(R.dimen.footer);
			displaySize -= AppSettings.spacing16;
			gridSpanCount = 4;
			int footerHeight = AppSettings.spacing4*2;
			maxThumbWidth = (displaySize - footerHeight)/4;
		}

		// maxValue is one column width less two spacing4 insets.
		AppSettings.maxValue = maxThumbWidth - AppSettings.spacing4*2;

		StaggeredGridLayoutManager llm = (StaggeredGridLayoutManager) albumGridView.getLayoutManager();
		// An existing layout manager is kept and passed the new span count. Otherwise a staggered grid
		// of gridSpanCount columns is created.
		if (llm == null) llm = new StaggeredGridLayoutManager(gridSpanCount, StaggeredGridLayoutManager.VERTICAL);
		else llm.setSpanCount(gridSpanCount);
		albumGridView.setLayoutManager(llm);

		// The adapter sizes cells to this column width and derives its thumbnail size from it.
		gridAdapter = new AlbumGridAdapter(this, maxThumbWidth);
		albumGridView.setAdapter(gridAdapter);

		// Same paging and scroll-to-top rules as the list listener, counted against gridAdapter.
		albumGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (loadingMore) return;

				int firstItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
				int totalItemCount = gridAdapter.getItemCount();

				if (totalItemCount > 30 && totalItemCount - firstItem < 30) {
					loadingMore = true;
					loadAlbums(true);
				}

				if (newState == RecyclerView.SCROLL_STATE_IDLE)
					hideHandler.postDelayed(new Runnable() {
						public void run() { gotoTopButton.setVisibility(View.GONE); }   }, 500);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int firstVisibleItemIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
				if (dy < 0 && firstVisibleItemIndex > scrollThreshold) {
					hideHandler.removeCallbacksAndMessages(null);
					gotoTopButton.setVisibility(View.VISIBLE);
				} else hideHandler.postDelayed(new Runnable() {
					public void run() { gotoTopButton.setVisibility(View.GONE); }   }, 500);
			}
		});

		gotoTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { albumGridView.scrollToPosition(0); }
		});
	}

	public void loadAlbums(boolean append)
	{
		ArrayList<String> currentFilters = new ArrayList<>();
		// Appending starts at the active adapter's item count, a full reload at 0; the adapter for
		// the current layout must already exist or this throws.
		int offset = append ? (AppSettings.layoutAlbumListFlag ? listAdapter.getItemCount() : gridAdapter.getItemCount()) : 0;

		// Widens the limit so rows up to the pending scroll position are loaded, e.g. loadLimit
		// 100 and position 250 give 350.
		if (pendingScrollPosition > loadLimit) loadLimit += pendingScrollPosition;

		// The empty currentFilters list goes through AlbumLoadTask to DiaryDatabase.getAlbums as
		// its first argument.
		new AlbumLoadTask(activity, currentFilters, loadLimit, offset, append).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Any returning result clears loadingMore so paging can resume.
		loadingMore = false;

		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				if (imageReturnedIntent == null) return;
				// Only a result carrying numAlbums updates albumCount and shows footerIcon2; after
				// the hasExtra check the default of 2 is never used.
				if (imageReturnedIntent.hasExtra("numAlbums")) {
					albumCount = imageReturnedIntent.getIntExtra("numAlbums", 2);
					footerIcon2.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		overridePendingTransition(0, 0);
		super.onResume();

		// Everything below runs only when freshlyCreated is true.
		if (freshlyCreated == false) return;
		updateScreenMetrics();

		DateAndTextUtils.toDateKey(0);

		// footerIcon3 stays hidden until the recorded or current entry count reaches 2; once
		// lastCount is 2 or more it is always shown here.
		if (lastCount < 2) {
			footerIcon3.setVisibility(View.GONE);
			if (AppSettings.entryCount >= 2) {
				lastCount = AppSettings.entryCount;
				footerIcon3.setVisibility(View.VISIBLE);
			}
		}
		else footerIcon3.setVisibility(View.VISIBLE);

		// Creates the adapter for the current layout if it is still null, so the code below can
		// read its items.
		if (AppSettings.layoutAlbumListFlag) {
			if (listAdapter == null) setupListLayout();
		}
		else if (gridAdapter == null) setupGridLayout();

		if (AppSettings.layoutAlbumListFlag) {
			albumGridView.setVisibility(View.GONE);
			// A full reload runs when the adapter has no items or needsRefresh is set, clearing
			// the flag first; otherwise the existing items are just made visible.
			boolean needsData = listAdapter.items == null || listAdapter.items.isEmpty();
			if (needsData || AppSettings.needsRefresh) { AppSettings.needsRefresh = false; loadAlbums(false); }
			else albumListView.setVisibility(View.VISIBLE);
		}
		else {
			albumListView.setVisibility(View.GONE);
			boolean needsData = gridAdapter.items == null || gridAdapter.items.isEmpty();
			if (needsData || AppSettings.needsRefresh) { AppSettings.needsRefresh = false; loadAlbums(false); }
			else albumGridView.setVisibility(View.VISIBLE);
		}

		// At most one dialog shows per call, in the order welcome, storage warning, rate prompt.
		// Each branch saves its setting only after show returns, so if show throws
		// IllegalStateException, as FragmentManager does once state is saved, the setting stays
		// unchanged and the dialog can appear on a later resume.
		try {
			String dialogTag = "DialogComment";
			if (AppSettings.showWelcome) {
				MessageDialogFragment frag = new MessageDialogFragment();
				frag.titleResId = R.string.welcome;
				frag.messageResId = R.string.welcome_message;
				frag.setIconResId(R.drawable.ic_feedback);
				frag.show(getSupportFragmentManager(), dialogTag);
				AppSettings.saveBooleanSetting(activity, 22, true);
			}
			else if (AppSettings.warningStorageRestrictions) {
				MessageDialogFragment frag = new MessageDialogFragment();
				frag.titleResId = R.string.warning_android10_storage_title;
				frag.messageResId = R.string.warning_android10_storage_msg;
				frag.setIconResId(R.drawable.ic_feedback);
				frag.show(getSupportFragmentManager(), dialogTag);
				AppSettings.saveBooleanSetting(activity, 44, false);
			}
			else if (AppSettings.ratePrompted) {
				RateAppDialog frag = new RateAppDialog();
				frag.setCancelable(true);
				frag.show(getSupportFragmentManager(), "DialogOptions");
				AppSettings.scheduleRatePrompt(this, 0);
			}
		}
		catch (IllegalStateException ex) { }

		if (AppSettings.showUpdatesGreenWarning) greenWarning.setVisibility(View.VISIBLE);
		else greenWarning.setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the shown item count as "limit", read back in onCreate.
		if (AppSettings.layoutAlbumListFlag) { if (listAdapter != null) outState.putInt("limit", listAdapter.getItemCount()); }
		else if (gridAdapter != null) outState.putInt("limit", gridAdapter.getItemCount());
	}

	@Override
	public void onFilterChanged(DialogFragment dialog) {
		// Branches compare exact classes, so a subclass of one of these dialogs matches none of
		// them.
		Class c = dialog.getClass();
		if (ConfirmDialogFragment.class.equals(c)) {
			//No action for this dialog
		}
		else if (FeedbackShareDialog.class.equals(c)) {
			AppSettings.scheduleRatePrompt(this, 3);

			FeedbackShareDialog dialog2 = (FeedbackShareDialog)dialog;
			String prefix = "";
			// The user's message, if any, precedes the link text with a blank line between.
			if (dialog2.message.isEmpty() == false) prefix = dialog2.message + "\n\n";
			final String shareText = prefix + getString(R.string.feedback_share_msg_links, getPackageName());
			final String shareTitle = getString(R.string.feedback_share_subject);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TITLE, shareTitle);
			intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);

			// The share starts only if some activity can handle it; on Android 11 or later it is
			// started directly, otherwise wrapped in a chooser.
			if (intent.resolveActivity(getPackageManager()) != null) {
				if (AppSettings.isAndroid11OrLater)
					startActivity(intent);
				else
					startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
			}
		}
		else if (PremiumDialogFragment.class.equals(c)) {
			Intent intent = new Intent(getBaseContext(), ActivityPremium.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("FROM_DIALOG", true);
			startActivity(intent);
		}
	}

	/**
	 * Loads one page of albums on a background thread and applies it to the activity on the main
	 * thread; the weak reference lets a closed activity be collected, and both steps stop early
	 * when it is gone or finishing.
	 */
	public static class AlbumLoadTask extends AsyncTask {
		public final WeakReference<ActivityMainAlbums> activityRef;
		public List<String> albums;
		public int limit, offset;
		public boolean append;

		public AlbumLoadTask(ActivityMainAlbums activity, List<String> albums, int limit, int offset, boolean append) {
			this.activityRef = new WeakReference<>(activity);
			this.albums = albums;
			this.limit = limit;
			this.offset = offset;
			this.append = append;
		}

		@Override
		public Object doInBackground(Object[] objects) {
			List<EntryItem> allNotes = new ArrayList<>();
			ActivityMainAlbums activity = activityRef.get();
			// Returns an empty list instead of querying when the activity is gone or finishing.
			if (activity == null || activity.isFinishing()) return allNotes;
			return DiaryDatabase.getInstance(activity).getAlbums(albums, limit, offset);
		}

		@Override
		public void onPostExecute(Object object) {
			List<EntryItem> allNotes = (List<EntryItem>)object;
			super.onPostExecute(allNotes);

			final ActivityMainAlbums activity = activityRef.get();
			if (activity == null || activity.isFinishing()) return;

			activity.loadingBackground.setVisibility(View.GONE);
			// A limit widened for a pending scroll applies to this one load only.
			activity.loadLimit = 100;

			if (append == false) {

				int previousCount = activity.albumCount;
				activity.albumCount = allNotes.size();

				// footerIcon2 hides below 2 albums and reappears only on the step from under 2 to
				// 2 or more; otherwise its visibility is kept.
				if (activity.albumCount < 2) {
					activity.footerIcon2.setVisibility(View.GONE);
				}
				else if (previousCount < 2 && activity.albumCount > 1) { //Reappear when 2nd album created
					activity.footerIcon2.setVisibility(View.VISIBLE);
				}

				if (AppSettings.entryCount < 2) activity.footerIcon3.setVisibility(View.GONE);
				else activity.footerIcon3.setVisibility(View.VISIBLE);

				if (allNotes.size() < 6) allNotes.add(new EntryItem()); //Placeholder cell for adding a new album
			}

			// A full reload always holds at least the placeholder here, so only an empty appended
			// page skips this block.
			if (allNotes.size() > 0) {
				if (AppSettings.layoutAlbumListFlag) {
					activity.albumListView.setVisibility(View.VISIBLE);

					// Appending extends items in place and notifies just the new range, e.g. 100
					// old and 40 new items insert positions 100 to 139.
					if (append) {
						activity.albumCount += allNotes.size();

						int index1 = activity.listAdapter.items.size();
						activity.listAdapter.items.addAll(allNotes);

						// Headers are added only when albumOrderBy is above 0; passing the old
						// size lets addSectionHeaders compare against the last old item.
						if (AppSettings.albumOrderBy > 0)
							activity.listAdapter.addSectionHeaders(allNotes, index1);

						int index2 = allNotes.size();
						activity.listAdapter.notifyItemRangeInserted(index1, index2);
						activity.loadingMore = false;
					}
					else {
						// A full reload replaces the items and starts an empty header map sized to
						// the result.
						activity.listAdapter.items = allNotes;
						activity.listAdapter.headerTitles = new SparseArray<>(allNotes.size());
						if (AppSettings.albumOrderBy > 0) activity.listAdapter.addSectionHeaders(allNotes, 0);
						activity.listAdapter.notifyDataSetChanged();
					}

					// After scrolling to the pending position, AlbumsScrollResetRunnable is posted
					// to run 100 ms later.
					if (activity.pendingScrollPosition > 0) {
						activity.albumListView.scrollToPosition(activity.pendingScrollPosition);

						new Handler().postDelayed(new AlbumsScrollResetRunnable(activity), 100);
					}
				}
				else {
					activity.albumGridView.setVisibility(View.VISIBLE);

					// Same replace or append rules as the list, without section headers.
					if (append) {
						activity.albumCount += allNotes.size();

						int index1 = activity.gridAdapter.items.size();
						activity.gridAdapter.items.addAll(allNotes);

						int index2 = allNotes.size();
						activity.gridAdapter.notifyItemRangeInserted(index1, index2);
						activity.loadingMore = false;
					}
					else {
						activity.gridAdapter.items = allNotes;
						activity.gridAdapter.notifyDataSetChanged();
					}

					if (activity.pendingScrollPosition > 0) {
						activity.albumGridView.scrollToPosition(activity.pendingScrollPosition);

						new Handler().postDelayed(new AlbumsRefreshRunnable(activity), 100);
					}
				}
			}
		}
	}

	/**
	 * Binds album entries to square-topped grid cells of a fixed column width, loading each cover
	 * image asynchronously and marking the trailing empty cell as the add button.
	 */
	public class AlbumGridAdapter extends RecyclerView.Adapter
	{
		public List<EntryItem> items = null;
		public int columnWidth, thumbnailSize;
		public ActivityMainAlbums albumsActivity = ActivityMainAlbums.this;

		public AlbumGridAdapter(Context context, int columnWidth) {
			this.columnWidth = columnWidth;
			// Thumbnails are the column width less two spacing3 borders.
			this.thumbnailSize = columnWidth - AppSettings.spacing3*2;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_album, parent, false);
			return new AlbumGridHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position)
		{
			AlbumGridHolder holder = (AlbumGridHolder) vh;
			ViewGroup.LayoutParams params = holder.root.getLayoutParams();

			// A cell without params gets a columnWidth square; reused params keep columnWidth as
			// width but wrap content in height, so staggered cells can differ in height.
			if (params == null) {
				params = new ViewGroup.LayoutParams(columnWidth, columnWidth);
				holder.root.setLayoutParams(params);
			}
			else {
				params.width = columnWidth;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			// The holder's current adapter position, not the position argument, selects the item
			// and is stored on the holder.
			holder.position = holder.getAdapterPosition();
			EntryItem entry = items.get(holder.position);
			int id = entry.id;

			// Each of the three id-keyed caches is written only when it has no entry for this id,
			// so existing values are never overwritten here.
			if (AppSettings.titleStringCache.indexOfKey(id) < 0) AppSettings.titleStringCache.put(id, entry.title);
			if (AppSettings.noteStringCache.indexOfKey(id)  < 0) AppSettings.noteStringCache.put(id, entry.getPath());
			if (AppSettings.intCache.indexOfKey(id) < 0) AppSettings.intCache.put(id, entry.pictureType);

			// The background must be a GradientDrawable; mutate gives this cell its own state so
			// the stroke colour from the entry's colour id and night mode doesn't spread to cells
			// sharing that drawable.
			Drawable background = holder.root.getBackground().getCurrent();
			GradientDrawable gd = (GradientDrawable)((GradientDrawable)background).mutate();
			gd.setStroke(AppSettings.spacing3, ColorPalette.getColor(entry.getColorId(), AppSettings.nightMode));
			holder.root.setBackground(gd);

			boolean showAddButton = false;
			String title = entry.title;
			// An empty title shows the new_album text; it counts as the add cell only when there
			// are at most 6 items and this is the last, matching where onPostExecute appends the
			// placeholder to short results.
			if (title.isEmpty()) {
				title = getString(R.string.new_album);
				if (items.size() <= 6 && holder.position == items.size() - 1) showAddButton = true;
			}
			holder.title.setText(title);
			DateAndTextUtils.applyTextStyle(activity, entry.dateFormat, holder.title);

			holder.image.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams imgParams = holder.image.getLayoutParams();
			imgParams.width = imgParams.height = thumbnailSize;
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

			boolean hasImage = entry.hasPath();
			if (hasImage) {
				// The image is kept invisible but sized while ImageLoadTask loads into it.
				holder.image.setVisibility(View.INVISIBLE);

				if (AppSettings.noteStringCache.indexOfKey(id) < 0) {
					AppSettings.noteStringCache.put(id, entry.getPath());
					AppSettings.intCache.put(id, entry.pictureType);
					AppSettings.titleStringCache.put(id, entry.title);
				}

				ImageLoadTask task = new ImageLoadTask();
				// pictureType 3 is bound as a GIF, 10 as a URI, and anything else as an image.
				if (entry.pictureType == 3)
					task.bindGif(activity, entry.getPath(), thumbnailSize, true);
				else if (entry.pictureType == 10)
					task.bindUri(activity, entry.getPath(), thumbnailSize, true);
				else task.bindImage(activity, entry.getPath(), thumbnailSize, false, true);
				task.execute(holder.image);
			}
			else if (showAddButton) {
				// Math.random is below 1, so the index is always 0 to 2 for the three empty album
				// images.
				int i = (int)((Math.random()*emptyAlbumImages.length));
				holder.image.setImageResource(emptyAlbumImages[i]);
			}
			else holder.image.setImageResource(R.drawable.ic_noimg_sqr);

			// The stats row shows only when memoryCount > 0. The star group also needs starCount >
			// 0.
			if (entry.memoryCount > 0) {
				if (entry.starCount > 0) {
					holder.starGroup.setVisibility(View.VISIBLE);
					holder.starCount.setText(String.valueOf(entry.starCount));
				}
				else holder.starGroup.setVisibility(View.GONE);
				holder.noteCount.setText(String.valueOf(entry.memoryCount));
				holder.statsContainer.setVisibility(View.VISIBLE);
			}
			else holder.statsContainer.setVisibility(View.GONE);

			// The click listener receives the entry and whether this cell is the add cell.
			holder.root.setOnClickListener(new AlbumOpenListener(this, showAddButton, entry));
		}

		@Override
		public int getItemCount() {
			return items != null ? items.size() : 0;
		}
	}

	/**
	 * Binds album entries to list rows with an optional section header, a small cover, star and
	 * memory counts, and a date range.
	 */
	public class AlbumListAdapter extends RecyclerView.Adapter {
		public List<EntryItem> items = null;
		public SparseArray<String> headerTitles;
		public Context context;
		public int thumbnailSize;
		public ActivityMainAlbums activity = ActivityMainAlbums.this;

		public AlbumListAdapter(Context context) {
			this.context = context;
			// List thumbnails use the fixed minithumbSize rather than a column width.
			thumbnailSize = AppSettings.minithumbSize;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.cell_album_list, parent, false);
			return new TimelineCellHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, final int i) {
			TimelineCellHolder holder = (TimelineCellHolder)vh;

			holder.position = holder.getAdapterPosition();
			EntryItem entry = items.get(holder.position);
			int id = entry.id;
			if (AppSettings.titleStringCache.indexOfKey(id) < 0) AppSettings.titleStringCache.put(id, entry.title);
			if (AppSettings.noteStringCache.indexOfKey(id) < 0) AppSettings.noteStringCache.put(id, entry.getPath());
			if (AppSettings.intCache.indexOfKey(id) < 0) AppSettings.intCache.put(id, entry.pictureType);

			// A header shows above this row only when addSectionHeaders stored a title at its
			// exact position.
			String title = headerTitles.get(holder.position);
			if (title != null) {
				holder.headerDateContainer.setVisibility(View.VISIBLE);
				holder.headerDate.setText(title);
			}
			else holder.headerDateContainer.setVisibility(View.GONE);

			boolean showAddButton = false;
			title = entry.title;
			if (title.isEmpty()) {
				title = getString(R.string.new_album);
				if (items.size() <= 6 && holder.position == items.size() - 1) showAddButton = true;
			}
			holder.title.setText(title);
			DateAndTextUtils.applyTextStyle(activity, entry.dateFormat, holder.title);

			holder.smallImage.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams imgParams = holder.smallImage.getLayoutParams();
			imgParams.width = imgParams.height = thumbnailSize;
			holder.smallImage.setScaleType(ImageView.ScaleType.FIT_XY);

			boolean hasImage = entry.hasPath();
			if (hasImage) {
				holder.smallImage.setVisibility(View.INVISIBLE);

				if (AppSettings.noteStringCache.indexOfKey(id) < 0) {
					AppSettings.noteStringCache.put(id, entry.getPath());
					AppSettings.intCache.put(id, entry.pictureType);
					AppSettings.titleStringCache.put(id, entry.title);
				}

				ImageLoadTask task = new ImageLoadTask();
				if (entry.pictureType == 3)
					task.bindGif(activity, entry.getPath(), thumbnailSize, true);
				else if (entry.pictureType == 10)
					task.bindUri(activity, entry.getPath(), thumbnailSize, true);
				else task.bindImage(activity, entry.getPath(), thumbnailSize, false, true);
				task.execute(holder.smallImage);
			}
			else if (showAddButton) {
				int i2 = (int)((Math.random()*emptyAlbumImages.length));
				holder.smallImage.setImageResource(emptyAlbumImages[i2]);
			}
			else holder.smallImage.setImageResource(R.drawable.ic_noimg_sqr);

			// Counts show only when memoryCount > 0; the star and its count additionally need
			// starCount > 0.
			if (entry.memoryCount > 0) {
				if (entry.starCount > 0) {
					holder.starCount.setVisibility(View.VISIBLE);
					holder.star.setVisibility(View.VISIBLE);
					holder.starCount.setText(String.valueOf(entry.starCount));
				}
				else {
					holder.starCount.setVisibility(View.GONE);
					holder.star.setVisibility(View.GONE);
				}
				holder.noteCount.setText(String.valueOf(entry.memoryCount));
				holder.noteCount.setVisibility(View.VISIBLE);
			}
			else {
				holder.noteCount.setVisibility(View.GONE);
				holder.starCount.setVisibility(View.GONE);
				holder.star.setVisibility(View.GONE);
			}

			int startDate = entry.startDate;
			int endDate = entry.endDate;
			// A startDate of 0 or less hides the dates. Otherwise both values must have at least
			// eight digits, or substring throws; digits are split four, two, two with slashes,
			// e.g. 12345678 becomes "1234/56/78".
			if (startDate > 0) {
				String date1 = String.valueOf(startDate);
				String date2 = String.valueOf(endDate);
				date1 = date1.substring(0, 4) + "/" + date1.substring(4, 6) + '/' + date1.substring(6, 8);
				// Equal start and end give a single value; different ones give "start - end" in
				// the same format.
				if (startDate != endDate)
					date2 = date1 + " - " + date2.substring(0, 4) + '/' + date2.substring(4, 6) + '/' + date2.substring(6, 8);
				else date2 = date1;
				holder.dates.setText(date2);
				holder.dates.setVisibility(View.VISIBLE);
			}
			else holder.dates.setVisibility(View.GONE);

			holder.body.setOnClickListener(new AlbumOpenClickListener(this, showAddButton, entry));
		}

		@Override
		public int getItemCount() {
			return items != null ? items.size() : 0;
		}

		/**
		 * Stores a header title at each position among the added items where the initial differs
		 * from the one before, keyed by absolute adapter position in headerTitles.
		 */
		public final void addSectionHeaders(List<EntryItem> addedItems, int previousItemCount) {
			if (addedItems == null) return;

			String title, previousTitle = "";

			// On append, the last old item's initial seeds the comparison so an unchanged initial
			// doesn't get a second header; with 0 the first added item always gets one.
			if (previousItemCount > 0) {
				title = items.get(previousItemCount - 1).getInitial();
				previousTitle = title;
			}

			for (int i = 0; i < addedItems.size(); i++) {
				EntryItem item = addedItems.get(i);
				title = item.getInitial();
				if (title.equals(previousTitle) == false) {
					// Keys are previousItemCount + i, e.g. an old last initial B and added B, B, C
					// store C only, at previousItemCount + 2.
					headerTitles.put(previousItemCount + i, title);
					previousTitle = title;
				}
			}
		}
	}
}
