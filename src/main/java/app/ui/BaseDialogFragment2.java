package app.ui;

/**
 * Abstract base whose subclasses receive a date picked for a position.
 */
public abstract class BaseDialogFragment2 extends androidx.fragment.app.DialogFragment {
    public abstract void onFilterChanged(long timestamp, int position);
}
