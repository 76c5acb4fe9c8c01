package app.ui;

/**
 * Abstract base with no members of its own. Subclasses get only inherited behavior.
 */
public abstract class BaseDialogFragment2 extends androidx.fragment.app.DialogFragment {
}
