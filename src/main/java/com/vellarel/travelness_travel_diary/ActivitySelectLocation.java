/*
 * Lets the user pick a place in a country, region and city hierarchy kept in a Locations table,
 * and in edit mode add, rename or delete places. Each location code has nine digits, split into
 * three three-digit parts. onCreate resolves the current entry, and bindEntry derives the parts,
 * flags and header labels from it. showCountries, showRegionLevel and showCityLevel switch the
 * visible level and call updateHeaders, which starts LoadLocationsTask with the GLOB pattern from
 * currentPattern; results reach the two LocationAdapter lists through updateFreqList and
 * updateAllList. The insert, update and load tasks hold the activity only through a WeakReference
 * and check it again on the main thread before touching views.
 */
package com.vellarel.travelness_travel_diary;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.ui.CloseActivityListener;
import app.ui.ConfirmDialogFragment;
import app.ui.DiaryDatabase;
import app.ui.EditLocationClickListener;
import app.ui.EditLocationDialog;
import app.ui.LocationActivatedListener;
import app.ui.LocationClearClickListener;
import app.ui.LocationClick;
import app.ui.LocationEditorActionListener;
import app.ui.LocationFocusListener;
import app.ui.LocationModeToggleClick;
import app.ui.LocationScrollListener;
import app.ui.LocationScrollRunnable;
import app.ui.LocationSearchClick;
import app.ui.LocationSearchClickListener;
import app.ui.LocationSearchFocusListener;
import app.ui.LocationSearchListener;
import app.ui.LocationSelectClickListener;
import app.ui.LocationToggleListener;
import app.ui.SelectLocationClickListener;
import app.ui.LocationRowClickListener;
import app.ui.SelectLocationListener;
import app.ui.SelectLocationSearchListener;
import app.ui.SelectLocationToggleListener;
import app.ui.SelectedLocationScrollRunnable;
import app.ui.MediaActivity;
import app.model.DiaryEntry;
import app.model.LocationEditHolder;
import app.util.AppSettings;
import app.util.SelectQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Both dialog listener interfaces report back through onFilterChanged, which tells the edit dialog
 * and the delete confirmation apart by their exact class.
 */
public class ActivitySelectLocation extends MediaActivity implements EditLocationDialog.DialogEditLocationListener, ConfirmDialogFragment.ConfirmListener {

	/**
	 * Holds the outer instance for places that need it explicitly, such as starting tasks and
	 * inflating rows in the adapter.
	 */
	public ActivitySelectLocation self = this;
	public InputMethodManager inputMethodManager;
	/**
	 * Which level is shown. showCountries, showRegionLevel, showCityLevel and bindEntry each set
	 * exactly one of these to true; all three are false until the first of them runs.
	 */
	public boolean isCountry = false;
	public boolean isRegion = false;
	public boolean isCity    = false;

	/**
	 * Nine-digit code of the current entry, e.g. 012345678.
	 */
	public String locationId;

	/**
	 * Three-digit slices of the code: characters 0-3, 3-6 and 6 onward.
	 */
	public String countryPart;
	public String regionPart;
	public String cityPart;

	/**
	 * True when the matching slice parses above zero; for 012345000 the country and region are set
	 * and the city is not.
	 */
	public boolean hasCountry;
	public boolean hasRegion;
	public boolean hasCity;

	/**
	 * GLOB pattern built from the chosen parts, e.g. 012???000 when only a country is chosen. List
	 * loading uses currentPattern, which depends on the shown level instead.
	 */
	public String queryPattern;

	public TextView addLocation;
	public EditText locationEditText;
	/**
	 * Decided once in onCreate; it picks the layout, the row layout, whether the recent list
	 * appears and which buttons are wired.
	 */
	public boolean editMode = false;

	public View container;
	public View footer;
	public View okButton;
	public View addLocationButton;

	public TextView headerTitle;
	public String title;

	public EditText searchText;
	public SearchView searchView;
	public View regionHeaderButtonTop;

	public View countryHeaderButton;
	public View cityHeaderButton;
	public View regionHeaderButton;

	public TextView countryHeaderText;
	public TextView regionHeaderText;
	public TextView regionHeaderTextTop;
	public TextView cityHeaderText;

	public View countryList;
	public View regionList;
	public View cityList;

	public RecyclerView allRecycler;
	public RecyclerView freqRecycler;
	public ScrollView scrollView;
	public View regionContainer;
	public View cityContainer;
	public View countryContainer;

	public ImageView okIcon;

	public LocationAdapter allAdapter;
	public LocationAdapter freqAdapter;

	public TextView selectedCountry;
	public TextView selectedRegion;
	public TextView selectedCity;
	public TextView headerFreq;
	public TextView headerAll;

	/**
	 * While true and the keyboard still accepts text, scheduleSearchCheck keeps polling;
	 * resetSearchFocus clears it.
	 */
	public boolean searchPending = false;
	/**
	 * Filter text passed to the full-list load; every level switch resets it to empty.
	 */
	public String searchQuery = "";
	public String regionName;
	public String cityName;

	/**
	 * Set false only around the programmatic setQuery calls in the show methods, and true again
	 * right after them.
	 */
	public boolean updatingQuery = true;
	/**
	 * Drives the OK icon tint; true once the code has any non-zero part, or after a successful
	 * insert.
	 */
	public boolean hasLocations  = false;
	public DiaryEntry entry;
	/**
	 * Entry waiting for delete confirmation; the confirm dialog carries its rowId so the answer
	 * can be matched to it.
	 */
	public DiaryEntry pendingDelete;

	/**
	 * Resolved near the end of onCreate, before the call to updateOkIconTint that needs them.
	 */
	public int colorHeader;
	public int colorGray;
	public int colorAccent;

	/**
	 * lessIcon marks an expanded header and moreIcon a collapsed one.
	 */
	public VectorDrawableCompat moreIcon;
	public VectorDrawableCompat lessIcon;

	/**
	 * Builds the screen in a fixed order: layout and body stub, view lookups, entry resolution,
	 * first level, listeners, adapters, search box, then buttons. bindEntry must run before a show
	 * method, because showRegionLevel and showCityLevel call isEmpty on regionName and cityName,
	 * which bindEntry sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reading the saved "edit" flag keeps a recreated screen in the same layout even if the
		// new intent lacks the extra.
		editMode = getIntent().hasExtra("editLocations") || (savedInstanceState != null && savedInstanceState.getBoolean("edit"));

		// The edit layout has a text header and no OK footer, so footer can be null later;
		// updateOkIconTint and resetSearchFocus check for that.
		if(editMode) {
			setContentView(R.layout.activity_with_text_header);
		}
		else {
			setContentView(R.layout.activity_with_footer_ok);
		}

		// The body must be inflated into the stub before any of the findViewById calls below can
		// find its views.
		ViewStub bodyStub = (ViewStub) findViewById(R.id.body_stub);
		bodyStub.setLayoutResource(R.layout.activity_body_select_locations);
		bodyStub.inflate();

		container = findViewById(R.id.container);
		scrollView = (ScrollView) container.findViewById(R.id.scroll);
		headerTitle = (TextView) container.findViewById(R.id.headerTitle);
		footer = container.findViewById(R.id.footer);

		countryHeaderButton  = container.findViewById(R.id.country_header_button);
		regionHeaderButton   = container.findViewById(R.id.region_header_button);
		regionHeaderButtonTop = container.findViewById(R.id.region_header_button_top);
		cityHeaderButton     = container.findViewById(R.id.city_header_button);

		countryHeaderText    = (TextView) container.findViewById(R.id.country_header_text);
		regionHeaderText     = (TextView) container.findViewById(R.id.region_header_text);
		regionHeaderTextTop  = (TextView) container.findViewById(R.id.region_header_text_top);
		cityHeaderText       = (TextView) container.findViewById(R.id.city_header_text);

		countryList          = container.findViewById(R.id.country);
		regionList           = container.findViewById(R.id.region);
		cityList             = container.findViewById(R.id.city);

		countryContainer     = container.findViewById(R.id.country_container);
		regionContainer      = container.findViewById(R.id.region_container);
		cityContainer        = container.findViewById(R.id.city_container);

		selectedCountry = (TextView) container.findViewById(R.id.selected_country);
		selectedRegion  = (TextView) container.findViewById(R.id.selected_region);
		selectedCity    = (TextView) container.findViewById(R.id.selected_city);

		addLocation      = (TextView) findViewById(R.id.add_location);
		locationEditText = (EditText) findViewById(R.id.location_edittext);
		addLocationButton = findViewById(R.id.location_add_button);

		headerFreq      = (TextView) container.findViewById(R.id.header_freq);
		headerAll       = (TextView) container.findViewById(R.id.header_all);
		freqRecycler    = (RecyclerView) container.findViewById(R.id.freq_recycler);
		allRecycler     = (RecyclerView) container.findViewById(R.id.all_recycler);
		searchView      = (SearchView) container.findViewById(R.id.location_searchbox);
		searchText      = (EditText) searchView.findViewById(R.id.search_src_text);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		okButton = findViewById(R.id.button_ok);
		okIcon = (ImageView) findViewById(R.id.icon_ok);
		View bottomMargin = findViewById(R.id.bottom_margin);

		// database init
		DiaryDatabase db = DiaryDatabase.getInstance(this);

		updateScreenMetrics();

		// Restore state
		title = getString(R.string.unknown_place);

		if (savedInstanceState != null) {
			// After recreation the entry comes back from the static AppSettings.savedLocation
			// written in onSaveInstanceState. In a new process that holder is empty, so the
			// entry is read back by the saved code.
			entry = AppSettings.savedLocation;
			if(entry == null) {
				entry = db.getLocation(savedInstanceState.getString("locationId"));
			}
			// Placeholder when neither the static holder nor the database gives an entry; all
			// three parts parse to zero, so nothing counts as chosen and the country list opens.
			if(entry == null) {
				entry = new DiaryEntry(title, "--", "", 1);
				entry.code = "000000000";
			}

			if(editMode) {
				title = getString(R.string.edit_location);
			}
		}
		else {
			// Edit mode starts with no location chosen; selection mode starts from the location
			// cached in AppSettings.
			if(editMode) {
				entry = new DiaryEntry(title, "--", "", 1);
				title = getString(R.string.edit_location);
				entry.code = "000000000";
			}
			else {
				entry = AppSettings.cachedLocation;
			}
		}
		locationId = entry.code;

		// Example: code 012345678 gives countryPart 012, regionPart 345 and cityPart 678.
		countryPart = locationId.substring(0, 3);
		regionPart  = locationId.substring(3, 6);
		cityPart    = locationId.substring(6);

		hasCountry = Integer.parseInt(countryPart) > 0;
		hasRegion  = Integer.parseInt(regionPart) > 0;
		hasCity    = Integer.parseInt(cityPart) > 0;

		hasLocations = hasCountry || hasRegion || hasCity;

		// bindEntry recomputes the same parts and flags from the entry and also sets the labels
		// and regionName and cityName.
		this.bindEntry(entry);

		queryPattern = "???000000";

		// Example: country 012 with region 000 gives 012???000; with region 345 it gives
		// 012345???.
		if(hasCountry) {
			queryPattern = countryPart;

			if(hasRegion) {
				queryPattern = queryPattern + regionPart + "???";
			}
			else {
				queryPattern = queryPattern + "???000";
			}
		}

		// Opens the deepest level that has a choice. The country list is opened with
		// removeLocation true, so the region and city labels are cleared.
		if(hasCity) {
			showCityLevel();
		}
		else if(hasRegion) {
			showRegionLevel(true);
		}
		else {
			showCountries(true);
		}

		// Header listeners
		SelectLocationClickListener countryClick = new SelectLocationClickListener(this);
		countryHeaderText.setOnClickListener(countryClick);
		findViewById(R.id.country_icon_open).setOnClickListener(countryClick);

		SelectLocationListener regionClick = new SelectLocationListener(this);
		regionHeaderText.setOnClickListener(regionClick);
		regionHeaderTextTop.setOnClickListener(regionClick);
		findViewById(R.id.region_icon_open).setOnClickListener(regionClick);
		findViewById(R.id.region_icon_open_top).setOnClickListener(regionClick);

		LocationClick cityClick = new LocationClick(this);
		cityHeaderText.setOnClickListener(cityClick);
		findViewById(R.id.city_icon_open).setOnClickListener(cityClick);

		// List listener
		countryList.setOnClickListener(new LocationSearchClick(this));
		regionList.setOnClickListener(new LocationModeToggleClick(this));
		cityList.setOnClickListener(new LocationSearchClickListener(this));

		// The title header is only filled in portrait.
		if(isPortrait) {
			headerTitle.setText(title);
		}

		// Frequent list

		moreIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_more, headerFreq.getContext().getTheme());
		lessIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_less, headerFreq.getContext().getTheme());

		addLocation.setCompoundDrawablesWithIntrinsicBounds(null, null, lessIcon, null);
		addLocation.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dp8));

		headerFreq.setCompoundDrawablesWithIntrinsicBounds(null, null, moreIcon, null);
		headerFreq.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dp8));

		headerAll.setCompoundDrawablesWithIntrinsicBounds(null, null, lessIcon, null);
		headerAll.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dp8));

		addLocation.setOnClickListener(new LocationToggleListener(this));
		headerFreq.setOnClickListener(new LocationActivatedListener(this));

		// The recent list is never offered in edit mode; setFreqHeaderActive also refuses to
		// expand it there.
		if(editMode) {
			headerFreq.setVisibility(View.GONE);
		}
		headerAll.setOnClickListener(new SelectLocationToggleListener(this));

		int inputImeOptions = (EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN);
		addLocation.setImeOptions(inputImeOptions);

		addLocationButton.setOnClickListener(new SelectLocationSearchListener(this));

		// The adapters are created after the first level is shown; their results arrive later on
		// the main thread, after onCreate returns. The fixed starting heights are replaced by
		// updateAllListHeight and updateFreqListHeight once results arrive.
		allAdapter = new LocationAdapter(this, false);
		allRecycler.setAdapter(allAdapter);
		ViewGroup.LayoutParams params = allRecycler.getLayoutParams();
		params.height = 29 * AppSettings.spacing10;
		allRecycler.setLayoutParams(params);

		freqAdapter = new LocationAdapter(this, true);
		freqRecycler.setAdapter(freqAdapter);
		params = freqRecycler.getLayoutParams();
		params.height = 29 * AppSettings.spacing10;
		freqRecycler.setLayoutParams(params);

		// Keeps the search box expanded, with its text field usable, instead of collapsed to an
		// icon.
		searchView.setIconified(false);
		searchView.setQuery(searchQuery, false);
		String query = getString(R.string.country_name_or_code);
		searchView.setQueryHint(query);

		// Uses the searchable configuration registered for this activity's own component.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		ComponentName cn = getComponentName();
		SearchableInfo searchableInfo = searchManager.getSearchableInfo(cn);
		searchView.setSearchableInfo(searchableInfo);

		searchView.setOnQueryTextListener(new LocationSearchListener(this));
		ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
		closeButton.setOnClickListener(new LocationClearClickListener(this));
		searchView.setOnFocusChangeListener(new LocationSearchFocusListener(this));
		searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_sp17));

		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN);
		searchText.setOnFocusChangeListener(new LocationFocusListener(this));
		searchText.setOnEditorActionListener(new LocationEditorActionListener(this));
		searchText.setOnClickListener(new LocationScrollListener(this));

		// Clearing focus right away keeps the keyboard from opening when the screen appears.
		searchView.clearFocus();

		if(searchQuery.isEmpty()) {
			resetSearchFocus();
		}

		// Tapping the empty background closes the keyboard and returns focus to the container.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSearchFocus();
			}
		});

		colorHeader = ContextCompat.getColor(this, R.color.themeColorHeaderButton);
		colorGray   = ContextCompat.getColor(this, R.color.colorGris);
		colorAccent = AppSettings.resolveThemeColor(this, R.attr.themeColorAccentDark);

		// In edit mode only the top button closes the screen; otherwise cancel and OK are wired
		// and the OK icon gets its first tint.
		if(editMode) {
			View topExitButton = findViewById(R.id.icon_header_button);
			if(topExitButton != null) {
				topExitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		}
		else {
			View cancelButton = container.findViewById(R.id.button_cancel);
			cancelButton.setOnClickListener(new CloseActivityListener(this));
			okButton.setOnClickListener(new LocationSelectClickListener(this));
			updateOkIconTint();
		}
	}

	/**
	 * The entry is kept in a static holder rather than the bundle, so only the code and flags are
	 * written to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The entry goes into a static holder that onCreate reads back. Of the bundle values,
		// onCreate reads "edit", and "locationId" when the holder is empty.
		AppSettings.savedLocation = entry;
		// Written for hasLocations, next to the two keys onCreate reads.
		savedInstanceState.putBoolean("active", hasLocations);
		savedInstanceState.putBoolean("edit", editMode);
		savedInstanceState.putString("locationId", locationId);
	}

	/**
	 * Opens or closes the inline editor for adding a region or city; the activated state and the
	 * icon follow the visibility.
	 */
	public final void setLocationEditVisible(boolean visible) {
		if(visible) {
			addLocation.setActivated(true);
			locationEditText.setVisibility(View.VISIBLE);
			addLocationButton.setVisibility(View.VISIBLE);
			addLocation.setCompoundDrawablesWithIntrinsicBounds(null, null, lessIcon, null);
		}
		else {
			addLocation.setActivated(false);
			locationEditText.setVisibility(View.GONE);
			addLocationButton.setVisibility(View.GONE);
			addLocation.setCompoundDrawablesWithIntrinsicBounds(null, null, moreIcon, null);
		}
	}

	/**
	 * The search box and the full list always open and close together with this header.
	 */
	public final void setAllHeaderActive(boolean active) {
		if(active) {
			headerAll.setActivated(true);
			searchView.setVisibility(View.VISIBLE);
			headerAll.setCompoundDrawablesWithIntrinsicBounds(null, null, lessIcon, null);
			allRecycler.setVisibility(View.VISIBLE);
		}
		else {
			headerAll.setActivated(false);
			searchView.setVisibility(View.GONE);
			headerAll.setCompoundDrawablesWithIntrinsicBounds(null, null, moreIcon, null);
			allRecycler.setVisibility(View.GONE);
		}
	}

	/**
	 * In edit mode the list always collapses, whatever is passed.
	 */
	public final void setFreqHeaderActive(boolean active) {
		if(active && !editMode) {
			headerFreq.setActivated(true);
			freqRecycler.setVisibility(View.VISIBLE);
			headerFreq.setCompoundDrawablesWithIntrinsicBounds(null, null, lessIcon, null);
		}
		else {
			headerFreq.setActivated(false);
			freqRecycler.setVisibility(View.GONE);
			headerFreq.setCompoundDrawablesWithIntrinsicBounds(null, null, moreIcon, null);
		}
	}

	/**
	 * Result sizes of the last loads, used by the two height methods.
	 */
	public int freqCount = 0;
	public int allCount  = 0;

	/**
	 * Example: portrait gives 6 rows. At the region level with the city header button showing it
	 * drops to 5, and outside edit mode it stays 5. With freqCount 3, itemCount is min(3,5)+1 = 4,
	 * and the height is (4*5-1) = 19 spacing units. The extra item slot is added to the count
	 * before the margin is taken off.
	 */
	public final void updateFreqListHeight() {
		// Height in spacing units: five per row, one less in total
		int cellHeight  = 5;
		int cellMargins = 1;

		// Landscape shows four rows; the visible header buttons above the list take one row away,
		// and edit mode gives one back.
		int rows = 4;
		if(isPortrait) {
			rows = 6;
		}
		if(!isCity) {
			if(regionHeaderButton.getVisibility() == View.VISIBLE || cityHeaderButton.getVisibility() == View.VISIBLE) {
				rows--;
			}
		}
		if(editMode) {
			rows++;
		}

		int itemCount = Math.min(freqCount, rows) + 1;
		int height = (itemCount * cellHeight - cellMargins) * AppSettings.spacing10;

		ViewGroup.LayoutParams listParams = freqRecycler.getLayoutParams();
		listParams.height = height;

		freqRecycler.setLayoutParams(listParams);
	}

	/**
	 * Same formula as updateFreqListHeight, but driven by allCount; the two should be changed
	 * together to keep both lists the same size.
	 */
	public final void updateAllListHeight() {
		// Height in spacing units: five per row, one less in total
		int cellHeight = 5;
		int cellMargins = 1;

		int rows = 4;

		if(isPortrait) {
			rows = 6;
		}

		if(!isCity) {
			if(regionHeaderButton.getVisibility() == View.VISIBLE || cityHeaderButton.getVisibility() == View.VISIBLE) {
				rows--;
			}
		}

		if(editMode) {
			rows++;
		}

		int itemCount = Math.min(allCount, rows) + 1;
		int height = (itemCount * cellHeight - cellMargins) * AppSettings.spacing10;

		ViewGroup.LayoutParams listParams = allRecycler.getLayoutParams();
		listParams.height = height;

		allRecycler.setLayoutParams(listParams);
	}

	/**
	 * Polls every 300 ms. While a search is pending and the keyboard is still up, it schedules
	 * itself again; otherwise it ends the search and restores the title and footer. The Handler
	 * binds to the calling thread's looper, so this must be called on a looper thread such as the
	 * main thread.
	 */
	public final synchronized void scheduleSearchCheck() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(searchPending && inputMethodManager.isAcceptingText()) {
					scheduleSearchCheck();
				}
				else {
					searchPending = false;
					resetSearchFocus();
				}
			}
		}, 300); // If keyboard is still visible, check again later
	}

	/**
	 * Only the selection layout has a footer. The icon uses the header color once a location
	 * exists, and otherwise the accent color at night or gray by day.
	 */
	public final void updateOkIconTint() {
		if(footer != null) {
			if(this.hasLocations) {
				okIcon.setColorFilter(colorHeader);
			}
			else {
				if(AppSettings.nightMode) {
					okIcon.setColorFilter(colorAccent);
				}
				else {
					okIcon.setColorFilter(colorGray);
				}
			}
		}
	}

	/**
	 * Hides the keyboard through the window token of whatever view holds focus, shows the title
	 * and footer again, moves focus to the container and scrolls to the top. The null checks cover
	 * the two layouts, which carry different views.
	 */
	public void resetSearchFocus() {
		if(getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}
		searchView.clearFocus();
		searchPending = false;
		if(headerTitle != null) {
			headerTitle.setVisibility(View.VISIBLE);
		}
		if(footer != null) {
			footer.setVisibility(View.VISIBLE);
		}
		container.requestFocus();
		scrollView.scrollTo(0, 0);
	}

	/**
	 * Static entry points that forward to the instance methods, so other classes can switch level
	 * or bind an entry without the instance methods.
	 */
	public static void openCountryList(ActivitySelectLocation location, boolean removeLocation) {
		location.showCountries(removeLocation);
	}

	public static void openRegionList(ActivitySelectLocation location, boolean removeLocation) {
		location.showRegionLevel(removeLocation);
	}

	public static void openCityList(ActivitySelectLocation location) {
		location.showCityLevel();
	}

	public static void applyEntry(ActivitySelectLocation location, DiaryEntry value) {
		location.bindEntry(value);
	}

	/**
	 * Collapses all three sections first, so their icons and activated states are reset before the
	 * headers themselves are hidden.
	 */
	public static void hideHeaders(ActivitySelectLocation location) {
		location.setLocationEditVisible(false);
		location.addLocation.setVisibility(View.GONE);
		location.setFreqHeaderActive(false);
		location.headerFreq.setVisibility(View.GONE);
		location.setAllHeaderActive(false);
		location.headerAll.setVisibility(View.GONE);
	}

	/**
	 * Pattern for the shown level. At the country level it is ???000000, matching only rows with
	 * zero region and city. At the region level with country 012 it is 012???000. Otherwise it is
	 * countryPart plus regionPart plus ???, e.g. 012345???.
	 */
	public final String currentPattern() {
		return isCountry ? "???000000" : (isRegion ? countryPart + "???000" : countryPart + regionPart + "???");
	}

	/**
	 * Sets labels, hints and the add-location editor for the level held in the flags, then starts
	 * the loads. The recent header stays hidden until updateFreqList finds results. Recent places
	 * are loaded only outside edit mode; the full list is always reloaded.
	 */
	public final void updateHeaders() {
		setFreqHeaderActive(false);
		setAllHeaderActive(true);

		// Countries cannot be added here, so the add-location row is hidden at this level.
		if(isCountry) {
			headerFreq.setText(R.string.freq_countries);
			headerAll.setText(R.string.all_countries);
			searchView.setQueryHint( getString(R.string.country_name_or_code));
			addLocation.setVisibility(View.GONE);
			setLocationEditVisible(false);
		}
		else if(isRegion) {
			setLocationEditVisible(true);
			headerFreq.setText(R.string.freq_regions);
			headerAll.setText(R.string.all_regions);
			searchView.setQueryHint(getString(R.string.region_name));
			addLocation.setText(R.string.add_region);
			addLocation.setVisibility(View.VISIBLE);
			locationEditText.setHint(R.string.region_name);
			locationEditText.setText("");
			locationEditText.clearFocus();
		}
		else {
			setLocationEditVisible(true);
			headerFreq.setText(R.string.freq_cities);
			headerAll.setText(R.string.all_cities);
			searchView.setQueryHint(getString(R.string.city_name));
			addLocation.setVisibility(View.VISIBLE);
			addLocation.setText(R.string.add_city);
			locationEditText.setHint(R.string.city_name);
			locationEditText.setText("");
			locationEditText.clearFocus();
		}

		if(!editMode) {
			headerFreq.setVisibility(View.GONE);
			freqRecycler.removeAllViews();
			freqRecycler.setVisibility(View.GONE);

			new LoadLocationsTask(self, this.currentPattern(), true, "").execute();
		}

		loadSearchResults();
	}

	/**
	 * Hides the full list until results arrive; updateAllList only shows it again for a non-empty
	 * result. With no matches the list stays hidden and the adapter keeps its previous entries.
	 */
	public final void loadSearchResults() {
		headerAll.setVisibility(View.VISIBLE);

		headerAll.setActivated(true);
		allRecycler.removeAllViews();
		allRecycler.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);

		new LoadLocationsTask(self, this.currentPattern(), false, searchQuery).execute();
	}

	/**
	 * With removeLocation true, the region and city labels are emptied. The region header is
	 * offered only once a country is chosen, and the city header only once a region is chosen.
	 */
	public final void showCountries(boolean removeLocation) {
		countryContainer.setVisibility(View.VISIBLE);
		countryHeaderButton.setVisibility(View.GONE);

		regionContainer.setVisibility(View.GONE);
		selectedRegion.setVisibility(View.GONE);

		if(removeLocation) {
			regionHeaderText.setText(getString(R.string.selected_region, ""));
			regionHeaderTextTop.setText(getString(R.string.selected_region, ""));
			cityHeaderText.setText(getString(R.string.selected_city, ""));
		}

		if(hasCountry) {
			regionHeaderButton.setVisibility(View.VISIBLE);
		}
		else {
			regionHeaderButton.setVisibility(View.GONE);
		}

		regionHeaderButtonTop.setVisibility(View.GONE);
		cityContainer.setVisibility(View.GONE);
		selectedCity.setVisibility(View.GONE);

		if(hasRegion) {
			cityHeaderButton.setVisibility(View.VISIBLE);
		}
		else {
			cityHeaderButton.setVisibility(View.GONE);
		}

		isCountry = true;
		isRegion  = false;
		isCity    = false;

		// updatingQuery is false only while the box is cleared here, so that change can be told
		// apart from typing.
		searchQuery = "";
		updatingQuery = false;
		searchView.setQuery(searchQuery, false);
		updatingQuery = true;
		searchView.setQueryHint( getString(R.string.country_name_or_code));
		resetSearchFocus();

		this.updateHeaders();

		// The smooth scroll waits 300 ms so it runs after the visibility changes above are laid
		// out.
		final android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		}, 300);
	}

	/**
	 * Needs regionName to be non-null; bindEntry sets it, and UpdateLocationTask sets it to empty
	 * after a region is deleted.
	 */
	public final void showRegionLevel(boolean removeLocation) {
		countryContainer.setVisibility(View.GONE);

		countryHeaderButton.setVisibility(View.VISIBLE);

		regionContainer.setVisibility(View.VISIBLE);

		regionHeaderButton.setVisibility(View.GONE);
		regionHeaderButtonTop.setVisibility(View.GONE);

		if(regionName.isEmpty()) {
			selectedRegion.setVisibility(View.GONE);
		}
		else {
			selectedRegion.setVisibility(View.VISIBLE);
		}

		cityContainer.setVisibility(View.GONE);

		// Clearing the city label here keeps a stale city from showing when the region list is
		// entered to pick again.
		if(removeLocation) {
			cityHeaderText.setText(getString(R.string.selected_city, ""));
		}

		if(hasRegion) {
			cityHeaderButton.setVisibility(View.VISIBLE);
		}
		else {
			cityHeaderButton.setVisibility(View.GONE);
		}

		selectedCity.setVisibility(View.GONE);
		isCountry = false;
		isRegion  = true;
		isCity    = false;

		searchQuery = "";
		updatingQuery = false;
		searchView.setQuery(searchQuery, false);
		updatingQuery = true;
		searchView.setQueryHint( getString(R.string.region_name));
		resetSearchFocus();

		this.updateHeaders();

		final android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		}, 300);
	}

	/**
	 * At the city level the region header is moved to the top slot, so the region stays reachable
	 * above the city list. Needs cityName to be non-null.
	 */
	public final void showCityLevel() {
		countryContainer.setVisibility(View.GONE);

		countryHeaderButton.setVisibility(View.VISIBLE);

		regionContainer.setVisibility(View.GONE);
		selectedRegion.setVisibility(View.GONE);

		regionHeaderButton.setVisibility(View.GONE);
		regionHeaderButtonTop.setVisibility(View.VISIBLE);
		selectedRegion.setVisibility(View.GONE);

		cityContainer.setVisibility(View.VISIBLE);

		cityHeaderButton.setVisibility(View.GONE);

		if(cityName.isEmpty()) {
			selectedCity.setVisibility(View.GONE);
		}
		else {
			selectedCity.setVisibility(View.VISIBLE);
		}

		isCountry = false;
		isRegion  = false;
		isCity    = true;

		searchQuery = "";
		updatingQuery = false;
		searchView.setQuery(searchQuery, false);
		updatingQuery = true;
		searchView.setQueryHint( getString(R.string.city_name));
		resetSearchFocus();

		this.updateHeaders();

		final android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		}, 300);
	}

	/**
	 * Copies the code, parts, flags and names from the entry, sets the level flags from the entry
	 * type and fills the three header labels. It stores the entry last, because the label reset
	 * compares the new entry's parts with the previous entry.
	 */
	public final void bindEntry(DiaryEntry value) {
		locationId = value.code;

		countryPart = value.getCountryPart();
		regionPart  = value.getRegionPart();
		// Fills a missing extra with the last three digits of the code, so the passed entry itself
		// is changed.
		if(value.extra == null) {
			value.extra = value.code.substring(6);
		}
		cityPart    = value.extra;

		hasCountry = Integer.parseInt(countryPart) > 0;
		hasRegion = Integer.parseInt(regionPart) > 0;
		hasCity = Integer.parseInt(cityPart) > 0;

		regionName = value.regionName;
		cityName   = value.cityName;

		if (isPortrait && !editMode && headerTitle != null) {
			title = value.getFullLabel();
			headerTitle.setText(title);
		}

		if(value.isRegion) {
			isCountry = false;
			isRegion  = true;
			isCity    = false;

			selectedCountry.setText(value.title);
			countryHeaderText.setText(getString(R.string.selected_country, value.title));

			selectedRegion.setText(value.getShortLabel());
			if(!regionName.isEmpty()) {
				selectedRegion.setVisibility(View.VISIBLE);
			}
			regionHeaderText.setText(getString(R.string.selected_region, value.getShortLabel()));
			regionHeaderTextTop.setText(getString(R.string.selected_region, value.getShortLabel()));

			cityHeaderButton.setVisibility(View.VISIBLE);

			// Keeps the city label when the new region has the same region part as the previous
			// entry; with no previous entry, or a different region, it is emptied.
			if(entry == null || !value.getRegionPart().equals(entry.getRegionPart())) {
				cityHeaderText.setText(getString(R.string.selected_city, ""));
			}

			this.searchView.setQueryHint(getString(R.string.region_name));

		}
		else if(value.isCity) {
			isCountry = false;
			isRegion  = false;
			isCity    = true;

			selectedCountry.setText(value.title);
			countryHeaderText.setText(getString(R.string.selected_country, value.title));

			selectedRegion.setText(value.regionName);
			regionHeaderText.setText(getString(R.string.selected_region, value.regionName));
			regionHeaderTextTop.setText(getString(R.string.selected_region, value.regionName));

			selectedCity.setText(value.getShortLabel());
			selectedCity.setVisibility(View.VISIBLE);
			cityHeaderText.setText(getString(R.string.selected_city, value.getShortLabel()));

			this.searchView.setQueryHint(getString(R.string.city_name));

		}
		else {
			isCountry = true;
			isRegion  = false;
			isCity    = false;

			selectedCountry.setText(value.getShortLabel());
			selectedCountry.setVisibility(View.VISIBLE);

			countryHeaderText.setText(getString(R.string.selected_country, value.getShortLabel()));

			regionHeaderButton.setVisibility(View.VISIBLE);
			selectedRegion.setVisibility(View.GONE);

			// Choosing another country clears the region and city labels and hides the city
			// header; the same country keeps them.
			if(entry == null || !value.getCountryPart().equals(entry.getCountryPart())) {
				regionHeaderText.setText(getString(R.string.selected_region, ""));
				regionHeaderTextTop.setText(getString(R.string.selected_region, ""));
				cityHeaderText.setText(getString(R.string.selected_city, ""));
				cityHeaderButton.setVisibility(View.GONE);
			}

			this.searchView.setQueryHint(getString(R.string.country_name_or_code));
		}

		entry = value;

		queryPattern = "???000000";

		if(hasCountry) {
			queryPattern = countryPart;

			if(hasRegion) {
				queryPattern = queryPattern + regionPart + "???";
			}
			else {
				queryPattern = queryPattern + "???000";
			}
		}

		// Edit mode has no recent-list load to trigger a resize, so both heights are recomputed
		// here from the current counts.
		if(editMode) {
			this.updateFreqListHeight();
			this.updateAllListHeight();
		}
	}

	/**
	 * Adds a child under the given entry: a region named name under a country, or a city named
	 * name under a region. The country fields are copied from the parent and the counters start at
	 * zero. The new code is one past the highest code that shares the parent's prefix.
	 */
	public static class InsertLocationTask extends AsyncTask<Void, Void, DiaryEntry> {

		public final WeakReference<ActivitySelectLocation> locationRef;

		public DiaryEntry entry;
		public String name;

		public InsertLocationTask(ActivitySelectLocation context, DiaryEntry entry, String name) {
			super();
			this.locationRef = new WeakReference<>(context);
			this.name = name;
			this.entry = entry;
		}

		@Override
		public DiaryEntry doInBackground(Void... params) {
			ActivitySelectLocation activity = locationRef.get();
			DiaryEntry entry = null;

			// When the activity is gone or finishing nothing is written and null is returned, so
			// onPostExecute does nothing.
			if (activity != null && !activity.isFinishing()) {
				DiaryDatabase db = DiaryDatabase.getInstance(activity);

				ContentValues values = new ContentValues();
				String prefix = this.entry.getCountryPart();
				values.put("countryName", this.entry.title);
				values.put("countryCode", this.entry.subtitle);
				values.put("flag", this.entry.folder);
				values.put("missingFlag", Integer.valueOf(this.entry.kind));
				values.put("num", Integer.valueOf(0));
				values.put("lastUsed", Integer.valueOf(0));

				if (this.entry.isCountry) {
					values.put("region", name);
					values.put("city", "");
				}
				else {
					prefix = prefix + this.entry.getRegionPart();
					values.put("region", this.entry.regionName);
					values.put("city", name);
				}

				// Find the highest id below the prefix to number the new location
				db.database = db.getReadableDatabase();
				SelectQuery query = new SelectQuery(db.locationIdColumns, "Locations");
				query.where("locationId LIKE \"" + prefix + "%\"");
				query.orderBy("locationId DESC");
				query.limit(1);
				SQLiteDatabase database = db.database;
				query.build();
				Cursor cursor = database.rawQuery(query.sql, null);
				cursor.moveToFirst();
				String lastId;
				if (!cursor.isAfterLast()) {
					lastId = cursor.getString(0);
				}
				else {
					lastId = null;
				}
				cursor.close();

				String newId;
				// With no row under the prefix, numbering starts at 001, e.g. 012001000 for a
				// first region of country 012.
				if (lastId == null) {
					if (prefix.length() == 3) {
						newId = prefix + "001000";
					}
					else {
						newId = prefix + "001";
					}
				}
				else if (prefix.length() == 3) {
					int next = Integer.parseInt(lastId.substring(3, 6)) + 1;
					newId = prefix + String.format("%03d", Integer.valueOf(next)) + "000";
				}
				else {
					int next = Integer.parseInt(lastId.substring(6)) + 1;
					newId = prefix + String.format("%03d", Integer.valueOf(next));
				}

				values.put("locationId", newId);
				db.database = db.getWritableDatabase();
				db.database.insert("Locations", null, values);
				// Reads the inserted row back, so the entry carries the columns the database
				// fills.
				entry = db.getLocation(newId);
			}

			return entry;
		}

		@Override
		public void onPostExecute(DiaryEntry entry) {
			super.onPostExecute(entry);
			ActivitySelectLocation activity = locationRef.get();

			if (activity != null && !activity.isFinishing() && entry != null) {
				activity.bindEntry(entry);
				activity.loadSearchResults();

				if(!activity.hasLocations) {
					activity.hasLocations = true;
					activity.updateOkIconTint();
				}
			}
		}
	}

	/**
	 * Writes a delete through db.updateLocation, or a rename into the Locations table, then
	 * refreshes the screen on the main thread.
	 */
	public static class UpdateLocationTask extends AsyncTask<Void, Void, DiaryEntry> {

		public final WeakReference<ActivitySelectLocation> locationRef;

		public DiaryEntry entry;
		public boolean afterDelete;

		public UpdateLocationTask(ActivitySelectLocation context, DiaryEntry entry, boolean afterDelete) {
			super();
			this.locationRef = new WeakReference<>(context);
			this.entry = entry;
			this.afterDelete = afterDelete;
		}

		@Override
		public DiaryEntry doInBackground(Void... params) {
			ActivitySelectLocation activity = locationRef.get();

			if (activity != null && !activity.isFinishing()) {
				DiaryDatabase db = DiaryDatabase.getInstance(activity);

				// A delete goes through db.updateLocation. An edit writes the three name columns
				// of the row with this code, and the renamed country or region into its children.
				if (afterDelete) {
					db.updateLocation(entry);
				}
				else {
					ContentValues values = new ContentValues();
					values.put("countryName", entry.title);
					values.put("region", entry.regionName);
					values.put("city", entry.cityName);
					db.database = db.getWritableDatabase();
					db.database.update("Locations", values, "locationId = ?", new String[]{entry.code});
					// The LIKE prefix also matches the renamed row itself, which receives the same
					// value a second time.
					if (entry.isCountry || entry.isRegion) {
						ContentValues childValues = new ContentValues();
						String prefix = entry.getCountryPart();
						if (entry.isCountry) {
							childValues.put("countryName", entry.title);
						}
						else {
							childValues.put("region", entry.regionName);
							prefix = prefix + entry.getRegionPart();
						}
						db.database.update("Locations", childValues, "locationId LIKE ?", new String[]{prefix + "%"});
					}
				}
			}

			return entry;
		}

		@Override
		public void onPostExecute(DiaryEntry entry) {
			super.onPostExecute(entry);
			ActivitySelectLocation activity = locationRef.get();

			if (activity != null && !activity.isFinishing() && entry != null) {
				if (afterDelete) {
					if(entry.isCity) {
						activity.cityName = "";
						activity.showCityLevel();
					}
					else {
						activity.regionName = "";
						activity.showRegionLevel(false);
					}
				}
				else {
					activity.bindEntry(entry);
					activity.loadSearchResults();
				}
			}
		}
	}

	/**
	 * Reads one list for a GLOB pattern. With recent set it returns up to ten used places, newest
	 * first, and the filter is not applied. Otherwise it returns every match for the level given
	 * by the first ? in the pattern, sorted by name and narrowed by the filter.
	 */
	public static class LoadLocationsTask extends AsyncTask<Void, Void, Void> {

		public final WeakReference<ActivitySelectLocation> locationRef;

		public List<DiaryEntry> results;
		public String pattern;
		public String filter;
		public boolean recent;

		public LoadLocationsTask(ActivitySelectLocation context, String pattern, boolean recent, String filter) {
			super();
			this.locationRef = new WeakReference<ActivitySelectLocation>(context);
			this.pattern = pattern;
			this.recent = recent;
			this.filter = filter;
		}

		@Override
		public Void doInBackground(Void... params) {
			ActivitySelectLocation activity = locationRef.get();

			if (activity != null && !activity.isFinishing()) {
				DiaryDatabase db = DiaryDatabase.getInstance(activity);
				db.database = db.getReadableDatabase();
				ArrayList<DiaryEntry> list = new ArrayList<>();
				// Leaves out the parent's own row: 012???000 gives 012000000, so a country does
				// not show up in its own region list.
				String ownId = pattern.replace("???", "000");

				SelectQuery query = new SelectQuery(db.locationColumns, "Locations");
				query.where("locationId GLOB \"" + pattern + "\"");
				query.where("locationId <> \"" + ownId + "\"");

				if (recent) {
					query.where("lastUsed > 0");
					query.orderBy("lastUsed DESC");
					query.limit(10);
				}
				else if (pattern.charAt(0) == '?') {
					if (!filter.isEmpty()) {
						// Double quotes are escaped so the filter stays inside the string literal
						String text = filter.replace("\"", "\"\"");
						// Matches the filter at the start of the name or at the start of any later
						// word, so york finds New York. Countries also match by code. SQLite LIKE
						// ignores case for ASCII letters.
						query.where("countryName LIKE \"" + text + "%\" OR countryName LIKE \"% " + text
								+ "%\" OR countryCode LIKE \"" + text + "%\"");
					}
					query.orderBy("countryName ASC");
				}
				else if (pattern.charAt(3) == '?') {
					if (!filter.isEmpty()) {
						String text = filter.replace("\"", "\"\"");
						query.where("region LIKE \"" + text + "%\" OR region LIKE \"% " + text + "%\"");
					}
					query.orderBy("region ASC");
				}
				else if (pattern.charAt(6) == '?') {
					if (!filter.isEmpty()) {
						String text = filter.replace("\"", "\"\"");
						query.where("city LIKE \"" + text + "%\" OR city LIKE \"% " + text + "%\"");
					}
					query.orderBy("city ASC");
				}

				SQLiteDatabase database = db.database;
				query.build();
				Cursor cursor = database.rawQuery(query.sql, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					list.add(new DiaryEntry(cursor));
					cursor.moveToNext();
				}
				cursor.close();
				// Left null when the activity was gone during the query.
				results = list;
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			ActivitySelectLocation activity = locationRef.get();

			if (activity != null && !activity.isFinishing()) {
				if (recent) {
					updateFreqList(activity, results);
				}
				else {
					updateAllList(activity, results);
				}
			}
		}
	}

	/**
	 * An empty result changes nothing, and the recent header stays hidden as updateHeaders left
	 * it. With an active search, the scroll is posted 200 ms later so the resized list is laid out
	 * first.
	 */
	public static void updateFreqList(ActivitySelectLocation activity, List<DiaryEntry> entries) {
		if (entries.size() > 0) {
			activity.headerFreq.setVisibility(View.VISIBLE);

			activity.freqAdapter.entries = entries;
			activity.freqAdapter.notifyDataSetChanged();

			activity.freqCount = entries.size();
			activity.updateFreqListHeight();

			if(!activity.searchQuery.isEmpty()) {
				android.os.Handler handler = new android.os.Handler();
				handler.postDelayed(new LocationScrollRunnable(activity), 200);
			}
		}
	}

	/**
	 * An empty result leaves the list hidden with its previous entries. With an active search, the
	 * scroll to the selection is posted 200 ms later, after the resize.
	 */
	public static void updateAllList(ActivitySelectLocation activity, List<DiaryEntry> entries) {
		if (entries.size() > 0) {
			activity.allAdapter.entries = entries;
			activity.allAdapter.notifyDataSetChanged();

			activity.allRecycler.setVisibility(View.VISIBLE);

			activity.allCount = entries.size();
			activity.updateAllListHeight();

			if(!activity.searchQuery.isEmpty()) {
				android.os.Handler handler = new android.os.Handler();
				handler.postDelayed(new SelectedLocationScrollRunnable(activity), 200);
			}
		}
	}

	/**
	 * Inner class, so it reads the activity's editMode, level flags, entry and locationId
	 * directly. freq marks the recent-list instance.
	 */
	public class LocationAdapter extends RecyclerView.Adapter {

		public boolean freq;
		public final ActivitySelectLocation activity = ActivitySelectLocation.this;
		public List<DiaryEntry> entries = null;
		public View selectedView = null;

		public LocationAdapter(Context context, boolean recents) {
			this.freq = recents;
		}

		/**
		 * Returns a layout id, which onCreateViewHolder then inflates as the view type. Both
		 * layouts are bound by LocationEditHolder.
		 */
		@Override
		public int getItemViewType(int viewType) {
			if(editMode) {
				return R.layout.cell_location_edit;
			}
			return R.layout.cell_location_show;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(self).inflate(viewType, parent, false);
			return new LocationEditHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int rawPosition) {
			LocationEditHolder holder = (LocationEditHolder) viewHolder;
			int position = holder.getAdapterPosition();
			DiaryEntry value = entries.get(position);
			holder.selectIcon.setTag(value.code);

			holder.locationName.setText(value.getShortLabel());

			// Type is shown by style: countries bold, regions italic, cities normal.
			if(value.isCountry) { // Is Country
				holder.locationName.setTypeface(null, Typeface.BOLD);
			}
			else if(value.isRegion) { // Is Region
				holder.locationName.setTypeface(null, Typeface.ITALIC);
			}
			else {
				holder.locationName.setTypeface(null, Typeface.NORMAL);
			}

			holder.selectIcon.setActivated(false);

			// A row is marked when the country level shows the chosen country, or the region level
			// shows the chosen region, or its code equals locationId. Marking a row in one list
			// clears the remembered mark in the other list, so only one list shows the choice.
			if((isCountry && value.getCountryPart().equals(entry.getCountryPart())) || (isRegion && value.getRegionPart().equals(entry.getRegionPart())) || value.code.equals(locationId)) {
				holder.selectIcon.setActivated(true);
				selectedView = holder.selectIcon;

				if(freq) {
					allAdapter.clearSelection();
				}
				else {
					freqAdapter.clearSelection();
				}
			}

			LocationRowClickListener listener = new LocationRowClickListener(this, holder, value);

			holder.selectIcon.setOnClickListener(listener);
			holder.locationName.setOnClickListener(listener);

			// Edit rows show the page count in parentheses, e.g. (3), and get the edit icon
			// handler.
			if(editMode) {
				holder.locationCount.setText("(" + value.pageCount + ")");
				holder.editIcon.setOnClickListener(new EditLocationClickListener(this, value));
			}
		}

		@Override
		public int getItemCount() {
			return (entries != null) ? entries.size() : 0;
		}

		/**
		 * Only the last marked view is remembered, so only that one is deactivated.
		 */
		public void clearSelection() {
			if(selectedView != null) {
				selectedView.setActivated(false);
			}
			selectedView = null;
		}
	}

	@Override
	public void onFilterChanged(DialogFragment fragment) {
		if(EditLocationDialog.class.equals(fragment.getClass())) {
			EditLocationDialog dialog = (EditLocationDialog) fragment;

			// A delete request asks for confirmation first. The confirm dialog carries the rowId,
			// so a late answer can only delete the entry it was opened for.
			if(dialog.deleteRequested) {
				try {
					pendingDelete = dialog.locationData;

					// The city wording is the default, and region entries switch to the region
					// wording.
					int text = R.string.dialog_delete_city;

					if(pendingDelete.isRegion) {
						text = R.string.dialog_delete_region;
					}

					ConfirmDialogFragment dlgFrag = new ConfirmDialogFragment();
					dlgFrag.configure(R.string.dialog_confirm_delete, text, R.string.delete);
					dlgFrag.setIcon(R.drawable.ic_delete);
					dlgFrag.deleteId = pendingDelete.rowId;
					dlgFrag.keepOpen = true;
					dlgFrag.show(self.getSupportFragmentManager(), "DialogConfirm");
				}
				catch(IllegalStateException ignored) {
					// ignore exception
				}
			}
			else {
				new UpdateLocationTask(self, dialog.locationData, false).execute();
			}
		}
		else if(ConfirmDialogFragment.class.equals(fragment.getClass())) {
			ConfirmDialogFragment dialog = (ConfirmDialogFragment) fragment;

			// Deletes only when the confirmed rowId matches the entry still waiting.
			if(pendingDelete != null && pendingDelete.rowId == dialog.deleteId) {
				new UpdateLocationTask(self, pendingDelete, true).execute();
			}
		}
	}
}
