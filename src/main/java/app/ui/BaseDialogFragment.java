/*
 * Abstract dialog base adding a public position and a timestamp starting at zero.
 */
package app.ui;

import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {
    public int position;
    public long timestamp = 0L;
}
