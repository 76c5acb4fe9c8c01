/*
 * Lets the user drag media items into a new order inside a dialog. The host fills the public lists
 * before showing it; ReorderAdapter binds one cell per entry, loading a thumbnail through
 * ImageLoadTask and, for types other than 0, 1, 3, 10 and 11, a text label. ItemMoveCallback
 * attached through ItemTouchHelper handles the drag moves, and the positive button passes this
 * dialog to the host through ReorderListener.onFilterChanged. The host activity must implement
 * ReorderListener and also be a MediaActivity, because onAttach and the adapter cast the context
 * to each.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;
import app.util.AppSettings;
import app.util.DateAndTextUtils;
import app.util.ImageLoadTask;
import com.vellarel.travelness_travel_diary.R;

import java.util.List;

public class ReorderMediaDialog extends DialogFragment {
    /**
     * Set in onStart; both button listeners dismiss through it, so it stays null until the dialog
     * has started.
     */
    public Dialog dialog = null;
    public RecyclerView recycler;
    public ReorderListener listener;
    public ReorderAdapter adapter;
    /**
     * Copied into each ImageLoadTask's showPlaceholder.
     */
    public boolean showThumbs = true;

    /**
     * Lists indexed by adapter position and filled by the caller, not here; displayNames may be
     * shorter and is extended while binding.
     */
    public List<Integer> types, typeIds;
    public List<String> displayNames, mediaPaths, mediaUris;

    public int pendingIndex;

    /**
     * Implemented by the host activity; onFilterChanged receives this dialog when the positive
     * button is pressed.
     */
    public interface ReorderListener {
        void onFilterChanged(DialogFragment dialog);
    }

    public ReorderMediaDialog() { }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Taps outside the window no longer cancel it, and clearing the focus flags lets the
            // window take focus and work with the input method.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rethrowing with the host's description makes a host without the interface fail at attach
        // time instead of on the first button press.
        try {
            // the host must implement ReorderListener
            listener = (ReorderListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = requireContext();
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.dialog_reorder_media, null);

        recycler = (RecyclerView)dialogView.findViewById(R.id.dialog_reorder_recycler);
        // The adapter reads the dialog's lists through its outer-instance reference, so they must
        // be set before the recycler first lays out.
        adapter = new ReorderAdapter(getContext());
        recycler.setAdapter(adapter);
        // ItemMoveCallback gets this dialog and the values 3 and 0; ItemTouchHelper then routes
        // drag gestures on the recycler through it.
        ItemMoveCallback callback = new ItemMoveCallback(this, 3, 0);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recycler);

        TextView buttonNegative = (TextView)dialogView.findViewById(R.id.dialog_button_negative);
        buttonNegative.setText(R.string.cancel);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView buttonPositive = (TextView)dialogView.findViewById(R.id.dialog_button_positive);
        buttonPositive.setText(R.string.filter);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host is notified before the dialog closes, so it still sees this dialog's
                // lists in their current state.
                listener.onFilterChanged(ReorderMediaDialog.this);
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);

        ConstraintLayout titleView = (ConstraintLayout)View.inflate(getContext(), R.layout.dialog_title, null);
        ((TextView)titleView.findViewById(R.id.dialog_title)).setText(R.string.reorder_media_title);
        builder.setCustomTitle(titleView);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops view teardown from
        // dismissing the dialog.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public class ReorderAdapter extends RecyclerView.Adapter {
        public MediaActivity activity;
        /**
         * Read once from AppSettings.minithumbSize when the adapter is created.
         */
        public int thumbSize = AppSettings.minithumbSize;

        public ReorderAdapter(Context context) {
            super();
            // Throws ClassCastException if the context is not a MediaActivity.
            activity = (MediaActivity) context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cell_reorder_media, parent, false);
            return new ReorderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ReorderViewHolder holder = (ReorderViewHolder) viewHolder;
            String file = mediaPaths.get(position);
            // When typeIds has no entry at this position, the type defaults to 0.
            int type = (typeIds.size() > position) ? types.get(position) : 0;

            ImageLoadTask task = new ImageLoadTask();
            task.showPlaceholder = showThumbs;
            // Each cell starts with the label hidden, since a recycled holder may still show it
            // from an earlier binding.
            holder.audioLabel.setVisibility(View.GONE);
            // Types 1 and 11 load through the video binders and show the play icon; 0, 3 and 10 go
            // to bindImage, bindGif and bindUri; any other type uses bindWithMode and also gets a
            // text label.
            if (type == 1) {
                task.bindVideoFile(activity, file, thumbSize);
                holder.playIcon.setVisibility(View.VISIBLE);
            }
            else if (type == 11) {
                task.bindVideo(activity, file, thumbSize, true);
                holder.playIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.playIcon.setVisibility(View.GONE);
                if (type == 0)
                    task.bindImage(activity, file, thumbSize, false, true);
                else if (type == 3)
                    task.bindGif(activity, file, thumbSize, true);
                else if (type == 10)
                    task.bindUri(activity, file, thumbSize, true);
                else {
                    task.bindWithMode(activity, file, thumbSize, type);
                    holder.audioLabel.setVisibility(View.VISIBLE);
                    String displayName;
                    boolean needsAdd = false;
                    // The label text is taken from displayNames when an entry exists and is
                    // non-empty; otherwise it is resolved from the path, through
                    // resolveDisplayName for media or downloads URIs and fileNameFromUri for
                    // others.
                    if (displayNames.size() > position)
                        displayName = displayNames.get(position);
                    else {
                        displayName = "";
                        needsAdd = true;
                    }

                    if (displayName.isEmpty()) {
                        if (DateAndTextUtils.isMediaOrDownloadsUri(file)) {
                            displayName = DateAndTextUtils.resolveDisplayName(activity, Uri.parse(file));
                        }
                        else
                            displayName = DateAndTextUtils.fileNameFromUri(file);
                    }
                    holder.audioLabel.setText(displayName);

                    // A newly resolved name is cached: missing slots before position are padded
                    // with "" so the name lands at index position. Example: with two names stored
                    // and position 4, indices 2 and 3 get "" and the name goes to index 4.
                    if (needsAdd) {
                        while (displayNames.size() < position)
                            displayNames.add("");
                        displayNames.add(displayName);
                    }
                }
            }
            // The task, configured by the bind call above, is run against this holder's thumbnail
            // view.
            task.execute(new ImageView[]{holder.thumbnail});

            // One listener instance serves both the drag handle and the whole cell, so a long
            // press on either has the same effect.
            LongPressActivateListener listener = new LongPressActivateListener(this, holder);
            holder.dragHandle.setOnLongClickListener(listener);
            holder.root.setOnLongClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return mediaUris.size();
        }

        public class ReorderViewHolder extends RecyclerView.ViewHolder {
            public final View root;
            public final View dragHandle;
            public final ImageView thumbnail;
            public final ImageView playIcon;
            public final TextView audioLabel;

            /**
             * The parameter named View shadows the android View class inside this constructor, so
             * View.findViewById calls the passed cell view.
             */
            public ReorderViewHolder(View View) {
                super(View);
                root = View;
                dragHandle = View.findViewById(R.id.reorder_drag_icon);
                thumbnail = (ImageView)root.findViewById(R.id.reorder_img);
                playIcon = (ImageView)root.findViewById(R.id.reorder_videoplay);
                audioLabel = (TextView)root.findViewById(R.id.reorder_audiotext);
            }
        }
    }

}
