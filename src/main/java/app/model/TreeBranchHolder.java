/*
 * Holds the views of a row in a location tree: the row root, two margin views named for the
 * country and region levels, a tree button text, and the branch name and count. Each is found by
 * id once at construction.
 */
package app.model;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellarel.travelness_travel_diary.R;

public class TreeBranchHolder extends RecyclerView.ViewHolder {

    public final View root;
    public final View marginCountry;
    public final View marginRegion;

    public final TextView treeButton;
    public final TextView branchName;
    public final TextView branchCount;

    public TreeBranchHolder(View view) {
        super(view);
        root = view;
        marginCountry = view.findViewById(R.id.tree_margin_country);
        marginRegion = view.findViewById(R.id.tree_margin_region);
        treeButton = view.findViewById(R.id.tree_button);

        branchName = view.findViewById(R.id.branch_name);
        branchCount = view.findViewById(R.id.branch_count);
    }
}
