/*
 * Handles a tap on one row of the album picker: it moves the single activated highlight from the
 * previously chosen row's icon to this row's icon, copies the album's id and title into the owning
 * dialog, and recolors that dialog's Select button to match.
 */
package app.ui;

import android.view.View;

import app.model.EntryItem;

public class AlbumItemClickListener implements View.OnClickListener {

    public final AlbumSelectDialog.AlbumAdapter adapter;
    public final AlbumSelectDialog.AlbumAdapter.AlbumViewHolder holder;
    public final EntryItem album;


    public AlbumItemClickListener(AlbumSelectDialog.AlbumAdapter albumAdapter, AlbumSelectDialog.AlbumAdapter.AlbumViewHolder viewHolder, EntryItem entryItem){
        this.adapter = albumAdapter;
        this.holder = viewHolder;
        this.album = entryItem;
    }

    @Override
    public void onClick(View v) {
        // selectedView is null before the first tap, so there is no earlier icon to clear then.
        if(adapter.selectedView != null) adapter.selectedView.setActivated(false);
        adapter.selectedView = holder.selectIcon;
        adapter.selectedView.setActivated(true);
        adapter.getOwner().selectedAlbumId = album.id;
        adapter.getOwner().selectedTitle = album.title;
        adapter.getOwner().updateSelectButtonColor();
    }
}
