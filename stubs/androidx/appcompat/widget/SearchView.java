// Stand-in for androidx.appcompat:appcompat (SearchView): a row of the query field (id
// search_src_text) and a close button (id search_close_btn) that tells its listener of each change
// of the query and of each submit.
package androidx.appcompat.widget;

import android.app.SearchableInfo;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText queryText;
    private OnQueryTextListener listener;
    private String oldQuery = "";

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryText = new EditText(context);
        queryText.setId(getResources().getIdentifier("search_src_text", "id", context.getPackageName()));
        queryText.setSingleLine(true);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(queryText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // The close button gets no click listener here. In appcompat, tapping it clears the query
        // or collapses the view.
        ImageView closeButton = new ImageView(context);
        closeButton.setId(getResources().getIdentifier("search_close_btn", "id", context.getPackageName()));
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null && !TextUtils.equals(s, oldQuery)) listener.onQueryTextChange(s.toString());
                oldQuery = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        queryText.setOnEditorActionListener((v, actionId, event) -> {
            submitQuery();
            return true;
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public void setQuery(CharSequence query, boolean submit) {
        queryText.setText(query);
        queryText.setSelection(queryText.length());
        if (submit) submitQuery();
    }

    public void setQueryHint(CharSequence hint) {
        queryText.setHint(hint);
    }

    public void setInputType(int inputType) {
        queryText.setInputType(inputType);
    }

    public void setSearchableInfo(SearchableInfo searchable) {
        if (searchable != null) queryText.setInputType(searchable.getInputType());
    }

    public void setIconified(boolean iconify) {
        queryText.setVisibility(iconify ? GONE : VISIBLE);
        if (!iconify) queryText.requestFocus();
    }

    /**
     * The result of onQueryTextSubmit is ignored here. Appcompat, when the listener returns false,
     * hides the keyboard and may start a search.
     */
    private void submitQuery() {
        if (listener != null && TextUtils.getTrimmedLength(queryText.getText()) > 0)
            listener.onQueryTextSubmit(queryText.getText().toString());
    }
}
