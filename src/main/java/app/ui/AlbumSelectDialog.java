/*
 * Shows a modal list of the albums returned by DiaryDatabase.getAlbums and reports the user's pick
 * to the host activity through OnAlbumSelectedListener. The inner AlbumAdapter binds the rows. A
 * tap on a row goes through AlbumItemClickListener, which writes selectedAlbumId and selectedTitle
 * back into this dialog and calls updateSelectButtonColor. The Select button fires the callback
 * only once selectedAlbumId is above -1. The neutral button instead launches ActivityEditAlbum to
 * create a new album. The host must implement OnAlbumSelectedListener, and the adapter casts its
 * context to MediaActivity.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.model.EntryItem;
import app.util.AppSettings;
import app.util.DateAndTextUtils;
import app.util.ImageLoadTask;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectDialog extends androidx.fragment.app.DialogFragment {

    public View contentView;
    public OnAlbumSelectedListener listener;
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;
    public Context context;
    public Dialog dialog = null;
    public TextView selectButton;
    /**
     * -1 means no album is chosen. Every check uses > -1, so the Select button stays gray and
     * ignores taps until a row is tapped or a caller presets an id before the dialog is created.
     */
    public int selectedAlbumId = -1;
    /**
     * Filled from the tapped row, or in onCreateDialog from the album whose id matches a preset
     * selectedAlbumId. It stays empty if no album matches.
     */
    public String selectedTitle = "";


    @Override
    public void onStart() {
        super.onStart();
        // A tap beside the dialog no longer closes it, so the user leaves it through its own
        // buttons.
        dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // Clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM
        if(window != null) window.clearFlags(131080);
    }



    /**
     * The theme accent color marks the Select button as usable because an album is chosen, and
     * gray marks it as inert. It reads selectButton, which onCreateDialog assigns, so it is called
     * only after that.
     */
    public final void updateSelectButtonColor() {
        if(selectedAlbumId > -1){
            selectButton.setTextColor(AppSettings.resolveThemeColor(context, com.vellarel.travelness_travel_diary.R.attr.themeColorAccent));
        } else {
            selectButton.setTextColor(AppSettings.grayColor);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            listener = (OnAlbumSelectedListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement DialogSelectAlbumListener");
        }
    }

    /** The system calls this to get the dialog's layout, when it's first creating the Dialog. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Build the dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        context.getResources();
        // The media-reorder layout is reused here. Its instruction text and negative button are
        // hidden, which leaves the list plus the neutral and positive buttons.
        contentView = View.inflate(context, com.vellarel.travelness_travel_diary.R.layout.dialog_reorder_media, null);
        contentView.findViewById(com.vellarel.travelness_travel_diary.R.id.reorder_instructions).setVisibility(View.GONE);
        recyclerView = contentView.findViewById(com.vellarel.travelness_travel_diary.R.id.dialog_reorder_recycler);

        DiaryDatabase db = DiaryDatabase.getInstance(context);
        // The same list object backs the adapter and the preset-title lookup below.
        List<EntryItem> albums = db.getAlbums(new ArrayList<>(), 0, 0);

        adapter = new AlbumAdapter(context, albums);


        recyclerView.setAdapter(adapter);
        // For a preset id, its title is looked up so that selectedTitle is valid even if the user
        // confirms without tapping a row. Example: with selectedAlbumId 7 and albums 3, 7, 9, the
        // loop stops at 7 and takes its title.
        if(selectedAlbumId > -1) {
            for (EntryItem album : albums) {
                if (album.id == selectedAlbumId) {
                    selectedTitle = album.title;
                    break;
                }
            }
        }

        contentView.findViewById(com.vellarel.travelness_travel_diary.R.id.dialog_button_negative).setVisibility(View.GONE);

        TextView newAlbumButton = contentView.findViewById(com.vellarel.travelness_travel_diary.R.id.dialog_button_neutral);
        newAlbumButton.setText(com.vellarel.travelness_travel_diary.R.string.new_album);
        newAlbumButton.setVisibility(View.VISIBLE);
        newAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result of the editor comes back to the host activity under request code 3,
                // not to this dialog, which is dismissed right away.
                Intent intent = new Intent(context, ActivityEditAlbum.class);
                intent.putExtra("fromNote",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                requireActivity().startActivityForResult(intent, 3);
                dialog.dismiss();
            }
        });

        selectButton = contentView.findViewById(com.vellarel.travelness_travel_diary.R.id.dialog_button_positive);
        selectButton.setText(com.vellarel.travelness_travel_diary.R.string.select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until an album is chosen. The listener then reads the selection
                // from the dialog instance passed to it.
                if(selectedAlbumId > -1) {
                    listener.onFilterChanged(AlbumSelectDialog.this);
                    dialog.dismiss();
                }
            }
        });
        // Sets the initial color, which is gray unless a preset id was given.
        updateSelectButtonColor();

        builder.setView(contentView);


        ConstraintLayout view1 = (ConstraintLayout)View.inflate(getContext(), com.vellarel.travelness_travel_diary.R.layout.dialog_title,null);
        ((TextView)view1.findViewById(com.vellarel.travelness_travel_diary.R.id.dialog_title)).setText(com.vellarel.travelness_travel_diary.R.string.title_select_album);
        builder.setCustomTitle(view1);


        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // For a retained fragment, clearing the dismiss message keeps the dialog's teardown with
        // the view from sending a dismiss event.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        state.putInt("selectedAlbum", selectedAlbumId);
        state.putString("selectedTitle", selectedTitle);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on every pause means the dialog does not stay open once the host leaves the
        // foreground.
        dismiss();
    }

    /**
     * Binds each EntryItem in albums to a cell_album_selector row. It tracks the one activated
     * select icon in selectedView, which AlbumItemClickListener updates.
     */
    public class AlbumAdapter extends RecyclerView.Adapter {

        public List<EntryItem> albums;
        public int highlightColor = AppSettings.minithumbSize;
        public MediaActivity activity;
        public View selectedView = null;

        public AlbumAdapter(Context context, List<EntryItem> albums) {
            // Throws ClassCastException unless the context is a MediaActivity. That activity is
            // then used for date formatting and image loading.
            activity = (MediaActivity)context;
            this.albums = albums;
        }

        // Gives classes outside the adapter access to the enclosing dialog
        public AlbumSelectDialog getOwner() {
            return AlbumSelectDialog.this;
        }

        public class AlbumViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView datesView;
            public final ImageView imageView;
            public final View itemView;
            public final View selectIcon;
            public AlbumViewHolder(View itemView) {
                super(itemView);
                this.itemView=itemView;
                selectIcon = itemView.findViewById(com.vellarel.travelness_travel_diary.R.id.select_icon);
                titleView = itemView.findViewById(com.vellarel.travelness_travel_diary.R.id.album_title);
                datesView = itemView.findViewById(com.vellarel.travelness_travel_diary.R.id.album_dates);
                imageView = itemView.findViewById(com.vellarel.travelness_travel_diary.R.id.album_img);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.vellarel.travelness_travel_diary.R.layout.cell_album_selector, parent, false);

            return new AlbumViewHolder(view);
        }

        @Override
        public void onBindViewHolder( final RecyclerView.ViewHolder holder, int position) {
            AlbumViewHolder vh = (AlbumViewHolder)holder;

            EntryItem album = albums.get(position);
            vh.titleView.setText(album.title);

            // startDate and endDate are formatted as the album's first and last dates. A value of 0 or
            // less shows the empty string. Equal values print one date; otherwise the output is
            // "first - last".
            if(album.startDate > 0) {
                String dates;
                if(album.startDate == album.endDate)
                    dates = DateAndTextUtils.formatRelativeDate(activity, album.startDate);
                else dates = DateAndTextUtils.formatRelativeDate(activity, album.startDate) + " - " + DateAndTextUtils.formatRelativeDate(activity, album.endDate);
                vh.datesView.setText(dates);
            } else {
                vh.datesView.setText(com.vellarel.travelness_travel_diary.R.string.empty);
            }

            // INVISIBLE, unlike GONE, keeps the image's space in the row while ImageLoadTask runs.
            // Rows without a path use GONE so that the row collapses.
            if(album.hasPath()) {
                vh.imageView.setVisibility(View.INVISIBLE);
                ImageLoadTask imageLoader = new ImageLoadTask();

                // pictureType picks the loader here. Any value other than 3 or 10 falls through to
                // bindImage.
                switch (album.pictureType) {
                    case 3:
                        imageLoader.bindGif(activity, album.getPath(), highlightColor,true);
                        break;
                    case 10:
                        imageLoader.bindUri(activity, album.getPath(), highlightColor,true);
                        break;
                    default:
                        imageLoader.bindImage(activity, album.getPath(), highlightColor,false, true);
                }

                imageLoader.execute(vh.imageView);
            } else {
                vh.imageView.setVisibility(View.GONE);
            }
            // A new listener is made on each bind, so it holds this holder and the album now at
            // this position, not one from an earlier bind.
            vh.itemView.setOnClickListener(new AlbumItemClickListener(this,vh,album));


        }

        @Override
        public int getItemCount() {
            return albums.size();
        }
    }

    /**
     * Implemented by the host activity and checked in onAttach. The dialog is passed back so the
     * host can read selectedAlbumId and selectedTitle.
     */
    public interface OnAlbumSelectedListener {
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

}
