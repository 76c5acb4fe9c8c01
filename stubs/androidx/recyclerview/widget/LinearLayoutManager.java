// Stand-in for androidx recyclerview (androidx.recyclerview.widget.LinearLayoutManager): lays the
// items out one after another in a vertical column.
package androidx.recyclerview.widget;

import android.content.Context;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    boolean vertical() {
        return true;
    }

    @Override
    int layoutItems(List<RecyclerView.ViewHolder> holders, int crossSpec) {
        int main = 0;
        for (RecyclerView.ViewHolder holder : holders) {
            int length = measure(holder, crossSpec);
            place(holder, main, 0);
            main += length;
        }
        return main;
    }
}
