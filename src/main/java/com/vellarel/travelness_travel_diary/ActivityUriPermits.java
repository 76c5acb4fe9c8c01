/*
 * Lists the content URIs the app holds persisted permission grants for, next to the diary notes
 * and albums that reference them. onCreate inflates the body and shows only the loading view.
 * onResume, when the inherited freshlyCreated flag is set, reads the grants into grantedUris and
 * permitCount, shows the count, and may start LoadPermitsTask. That task joins UriPermissions to
 * Notes and then to Albums off the main thread. Its onPostExecute chooses which of the list,
 * release view and explanation is visible. The adapter colours each row by whether its URI is
 * still in grantedUris, so loadPersistedUris has to run before rows are bound.
 */
package com.vellarel.travelness_travel_diary;

import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.ui.DiaryDatabase;
import app.ui.MediaActivity;
import app.ui.UriPermitsBackClickListener;
import app.ui.UriPermitsClickListener;
import app.ui.UriPermitsItemClickListener;
import app.ui.UriPermitsLongClickListener;
import app.ui.UriPermitsScrollListener;
import app.ui.UriPermitsScrollTask;
import app.ui.UriPermitsShowListener;
import app.model.MediaItem;
import app.model.UriPreviewHolder;
import app.util.AppSettings;
import app.util.DateAndTextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityUriPermits extends MediaActivity
{
	public ScrollView scrollView;
	public RecyclerView uriList;
	public UriPermitAdapter uriAdapter;

	/**
	 * Number of persisted grants from the last loadPersistedUris call; when the query finds no
	 * rows, onPostExecute uses it to choose between the release view (above zero) and the
	 * explanation.
	 */
	public int permitCount;
	/**
	 * Raw SQL conditions handed to LoadPermitsTask; an empty string adds no WHERE clause to that
	 * query.
	 */
	public String noteFilter = "";
	public String albumFilter = "";
	public ImageView actionIconView;
	public View loadingView;
	public View releasePermitsView;
	public View explanationView;
	public View seePermitsView;
	public TextView uriCountView;

	public int viewState;
	/**
	 * Plain reference to this activity, used by LoadPermitsTask as the Context when saving a
	 * setting.
	 */
	public ActivityUriPermits self = this;
	/**
	 * URI strings of the current persisted grants; onBindViewHolder matches item.uriString against
	 * them by exact string.
	 */
	public Set<String> grantedUris = new HashSet<>();
	public final MemoryHelper memoryHelper = new MemoryHelper();



	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.activity_with_text_header_button);

		ViewStub stub = (ViewStub) findViewById (R.id.body_stub);
		stub.setLayoutResource (R.layout.activity_body_uri_permits);
		stub.inflate ();
		viewState = 3;

		TextView titleView = (TextView) findViewById (R.id.multi_action_title);
		if (titleView != null) titleView.setText (R.string.file_permissions_title);

		findViewById (R.id.action_button).setOnClickListener (new UriPermitsClickListener (this));
		actionIconView = (ImageView) findViewById (R.id.action_icon);
		actionIconView.setImageResource (R.drawable.ic_howto);

		findViewById (R.id.back_button).setOnClickListener (new UriPermitsBackClickListener (this));
		scrollView = (ScrollView) findViewById (R.id.scroll);
		uriCountView = (TextView) findViewById (R.id.uri_count);

		uriList = (RecyclerView) findViewById (R.id.uri_list);
		uriAdapter = new UriPermitAdapter (this);
		uriList.setAdapter (uriAdapter);

		loadingView = findViewById (R.id.loading_background);
		releasePermitsView = findViewById (R.id.release_permits);
		explanationView = findViewById (R.id.explanation_container);
		seePermitsView = findViewById (R.id.see_permits);
		// Only the loading view starts visible; onPostExecute replaces it. seePermitsView keeps
		// its layout default until then.
		loadingView.setVisibility (View.VISIBLE);
		uriList.setVisibility (View.GONE);
		releasePermitsView.setVisibility (View.GONE);
		explanationView.setVisibility (View.GONE);

		UriPermitsLongClickListener longClickListener = new UriPermitsLongClickListener (this);
		uriCountView.setOnLongClickListener (longClickListener);
		releasePermitsView.setOnLongClickListener (longClickListener);
		seePermitsView.setOnClickListener (new UriPermitsShowListener (this));
	}

	@Override
	public void onResume()
	{
		// Called before super.onResume so that no transition animation is played.
		overridePendingTransition (0, 0);
		super.onResume();
		if (freshlyCreated)
		{
			loadPersistedUris();
			showPermitCount();
			// The reload runs when the adapter has no items or premiumLoaded is set. The flag is
			// cleared first, so a later resume with a filled adapter does not query again.
			if (AppSettings.premiumLoaded || uriAdapter.isEmpty())
			{
				AppSettings.premiumLoaded = false;
				new LoadPermitsTask (this, noteFilter, albumFilter).execute();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Clears Glide's in-memory cache before closing so the previews loaded here do not stay
		// cached.
		memoryHelper.freeGlideMemory();
		finish();
	}

	public class MemoryHelper
	{
		public void freeGlideMemory()
		{
			Glide.get (ActivityUriPermits.this).clearMemory();
		}
	}

	public final void loadPersistedUris()
	{
		// Cleared and rebuilt on each call, so grants released since the last call drop out of
		// grantedUris.
		List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
		permitCount = persistedUriPermissions.size();
		grantedUris.clear();
		for (UriPermission permit : persistedUriPermissions)
		{
			grantedUris.add (permit.getUri().toString());
		}
	}

	public final void showPermitCount()
	{
		// The count fills the string resource's placeholder; for example, 3 grants give that text
		// with 3 in it.
		uriCountView.setText (getString (R.string.uri_permits_granted, permitCount));
	}

	/**
	 * Holds the activity through a WeakReference so that a pending task does not keep a closed
	 * activity alive. Both phases do nothing if the activity is gone or finishing; in that case
	 * doInBackground returns an empty list.
	 */
	public static class LoadPermitsTask extends AsyncTask<Void, Void, List<MediaItem>>
	{
		public final WeakReference<ActivityUriPermits> activityRef;
		public String notesWhere = "";
		public String albumsWhere = "";

		public LoadPermitsTask (ActivityUriPermits context,
								String notesWhere, String albumsWhere)
		{
			activityRef = new WeakReference<> (context);
			this.notesWhere = notesWhere;
			this.albumsWhere = albumsWhere;
		}

		@Override
		public List<MediaItem> doInBackground(Void... voids)
		{
			List<MediaItem> mediaList = new ArrayList<>();
			ActivityUriPermits activity = activityRef.get();

			if (activity != null && !activity.isFinishing())
			{
				DiaryDatabase db = DiaryDatabase.getInstance (activity);
				String where = notesWhere;
				mediaList = new ArrayList<>();

				// Permits attached to notes
				String[] noteColumns = db.noteJoinColumns;
				String albumsSelect = "SELECT *";
				String notesSelect;
				// With no column list it selects *; otherwise it joins the names with commas. For
				// example, {"u.uri", "n.title"} gives " u.uri" and then ", n.title", so the result
				// is "SELECT u.uri, n.title".
				if (noteColumns == null)
				{
					notesSelect = "SELECT *";
				}
				else
				{
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < noteColumns.length; i++)
					{
						if (i > 0) builder.append (",");
						builder.append (" ");
						builder.append (noteColumns[i]);
					}
					notesSelect = "SELECT" + builder.toString();
				}
				// Rows match when noteId is a Notes _id and tableId equals the bound argument. The
				// notes query binds "0" and the albums query binds "1", so each permission row
				// lands in at most one of the two lists.
				String notesFrom = " FROM UriPermissions u JOIN Notes n ON u.noteId = n._id AND u.tableId = ?";
				// The filter is wrapped in parentheses so that an OR inside it still acts as one
				// condition.
				String notesWhereClause = !where.isEmpty() ? " WHERE (" + where + ")" : "";
				// The readable handle is also stored in db.database.
				SQLiteDatabase notesDb = db.database = db.getReadableDatabase();
				Cursor notesCursor = notesDb.rawQuery (notesSelect + notesFrom + notesWhereClause, new String[] {"0"});
				// On an empty result moveToFirst leaves isAfterLast true, so the loop adds
				// nothing.
				notesCursor.moveToFirst();
				while (!notesCursor.isAfterLast())
				{
					// Each MediaItem is built from the cursor's current row, so its fields depend
					// on the columns chosen above.
					mediaList.add (new MediaItem (notesCursor));
					notesCursor.moveToNext();
				}
				notesCursor.close();

				// Permits attached to albums
				String[] albumColumns = db.albumJoinColumns;
				// When albumJoinColumns is null, albumsSelect keeps its "SELECT *" default.
				if (albumColumns != null)
				{
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < albumColumns.length; i++)
					{
						if (i > 0) builder.append (",");
						builder.append (" ");
						builder.append (albumColumns[i]);
					}
					albumsSelect = "SELECT" + builder.toString();
				}
				String albumsFrom = " FROM UriPermissions u JOIN Albums a ON u.noteId = a._id AND u.tableId = ?";
				String albumsWhereClause = !albumsWhere.isEmpty() ? " WHERE (" + albumsWhere + ")" : "";
				SQLiteDatabase albumsDb = db.database = db.getReadableDatabase();
				Cursor albumsCursor = albumsDb.rawQuery (albumsSelect + albumsFrom + albumsWhereClause, new String[] {"1"});
				albumsCursor.moveToFirst();
				while (!albumsCursor.isAfterLast())
				{
					mediaList.add (new MediaItem (albumsCursor));
					albumsCursor.moveToNext();
				}
				albumsCursor.close();
			}
			return mediaList;
		}

		@Override
		public void onPostExecute (List<MediaItem> mediaList)
		{
			super.onPostExecute (mediaList);
			ActivityUriPermits activity = activityRef.get();

			if (activity != null && !activity.isFinishing())
			{
				activity.loadingView.setVisibility (View.GONE);
				// No note or album row matched. With grants present but unreferenced, the release
				// view is offered; with no grants at all, the explanation is shown.
				if (mediaList.isEmpty())
				{
					activity.uriList.setVisibility (View.GONE);
					if (activity.permitCount > 0)
					{
						activity.releasePermitsView.setVisibility (View.VISIBLE);
						activity.explanationView.setVisibility (View.GONE);
					}
					else
					{
						activity.explanationView.setVisibility (View.VISIBLE);
						activity.seePermitsView.setVisibility (View.GONE);
						activity.releasePermitsView.setVisibility (View.GONE);
						// Handler() binds to the main looper here, because onPostExecute runs on
						// the UI thread; UriPermitsScrollTask runs 100 ms later.
						new Handler().postDelayed (new UriPermitsScrollTask (activity), 100);
					}
				}
				else
				{
					activity.uriList.setVisibility (View.VISIBLE);
					activity.releasePermitsView.setVisibility (View.GONE);
					// The whole list is replaced, and notifyDataSetChanged rebinds every visible
					// row.
					activity.uriAdapter.items = mediaList;
					activity.uriAdapter.notifyDataSetChanged();
				}
				// The first-time explanation overrides the choices above: it hides the list and
				// release view, shows see-permits only when rows exist, and stores a boolean
				// setting as false.
				if (AppSettings.firstFilePermitsExplanation)
				{
					activity.explanationView.setVisibility (View.VISIBLE);
					if (mediaList.isEmpty())
						activity.seePermitsView.setVisibility (View.GONE);
					else
						activity.seePermitsView.setVisibility (View.VISIBLE);
					activity.uriList.setVisibility (View.GONE);
					activity.releasePermitsView.setVisibility (View.GONE);
					AppSettings.saveBooleanSetting (activity.self, 27, false);
					new Handler().postDelayed (new UriPermitsScrollListener (activity), 100);
				}
			}
		}
	}

	/**
	 * items stays null until the first load completes; getItemCount then reports 0, so
	 * onBindViewHolder is never reached with a null list.
	 */
	public class UriPermitAdapter extends RecyclerView.Adapter<UriPreviewHolder>
	{
		public final ActivityUriPermits activity = ActivityUriPermits.this;
		public int darkGrayColor;
		public int normalColor;
		public int hintColor;
		public List<MediaItem> items = null;

		public UriPermitAdapter (Context context)
		{
			// Colours are resolved once here instead of on every bind.
			darkGrayColor = ContextCompat.getColor (context, R.color.textDarkGray);
			normalColor = ContextCompat.getColor (context, R.color.textNormal);
			hintColor = ContextCompat.getColor (context, R.color.textHint);
		}

		@Override
		public UriPreviewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater layoutInflater = LayoutInflater.from (parent.getContext());
			View mediaView = layoutInflater.inflate (R.layout.cell_uri_permit, parent, false);
			return new UriPreviewHolder (mediaView);
		}

		@Override
		public void onBindViewHolder (UriPreviewHolder holder, int position)
		{
			MediaItem item = items.get (position);
			holder.icon.setImageResource (item.iconRes);
			holder.title.setText (item.label);
			holder.fileName.setText (DateAndTextUtils.fileNameFromUri (item.uriString));

			// Rows whose URI is still granted get normal colours; rows whose grant is gone are
			// shown in the hint colour.
			if (grantedUris.contains (item.uriString))
			{
				holder.title.setTextColor (darkGrayColor);
				holder.fileName.setTextColor (normalColor);
			}
			else
			{
				holder.title.setTextColor (hintColor);
				holder.fileName.setTextColor (hintColor);
			}
			// A new listener is made on each bind, so a recycled holder always acts on the item it
			// currently shows.
			holder.preview.setOnClickListener (new UriPermitsItemClickListener (this, item));
		}

		public boolean isEmpty()
		{
			return items == null || items.isEmpty();
		}

		@Override
		public int getItemCount()
		{
			return items != null ? items.size() : 0;
		}
	}
}
