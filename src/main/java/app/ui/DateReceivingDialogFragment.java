package app.ui;

/**
 * Abstract base whose subclasses receive a date picked for a position.
 */
public abstract class DateReceivingDialogFragment extends androidx.fragment.app.DialogFragment {
    public abstract void onFilterChanged(long timestamp, int position);
}
