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
		
		// The comparison is with the minus sign U+2212, not a hyphen. Country entries are keyed by
		// country part in expandedCountries. All others are keyed by country and region part in
		// expandedRegions.
		if (holder.treeButton.getText().equals("\u2212")) {
			
			if (item.isCountry) {
				
				owner.expandedCountries.add(item.getCountryPart());
				
			} else {
				
				owner.expandedRegions.add(item.getCountryRegionPart());
				
			}
			
		} else {
			
			if (item.isCountry) {
				
				owner.expandedCountries.remove(item.getCountryPart());
				
			} else {
				
				owner.expandedRegions.remove(item.getCountryRegionPart());
				
			}
			
		}
		
		owner.notifyDataSetChanged();
		
	}
	
}
