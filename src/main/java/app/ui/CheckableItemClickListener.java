package app.ui;

import android.view.View;

import app.model.DiaryEntry;
import app.model.TreeBranchHolder;

public class CheckableItemClickListener implements View.OnClickListener {
	
	public final TreeBranchHolder holder;
	public final DiaryEntry item;
	public final NoteListActivity.LocationTreeAdapter owner;
	
	public CheckableItemClickListener(NoteListActivity.LocationTreeAdapter owner, TreeBranchHolder holder,
									  DiaryEntry item) {
		
		this.owner = owner;
		this.holder = holder;
		this.item = item;
		
	}
	
	@Override
	public void onClick(View view) {
		
		// The comparison is with the minus sign U+2212, not a hyphen. Bare entries are keyed by
		// region code in expandedCountries. All others are keyed by base code in expandedRegions.
		if (holder.treeButton.getText().equals("\u2212")) {
			
			if (item.isBare) {
				
				owner.expandedCountries.add(item.getRegionCode());
				
			} else {
				
				owner.expandedRegions.add(item.getBaseCode());
				
			}
			
		} else {
			
			if (item.isBare) {
				
				owner.expandedCountries.remove(item.getRegionCode());
				
			} else {
				
				owner.expandedRegions.remove(item.getBaseCode());
				
			}
			
		}
		
		owner.notifyDataSetChanged();
		
	}
	
}
