/*
 * Password dialog whose confirm button works only once the entry reaches eight characters.
 * onCreateDialog builds the view, wires the text watcher and buttons, and assigns positiveButton.
 * onStart caches the dialog and recolours confirm from the current text, so it relies on
 * onCreateDialog having run. Confirm hides the keyboard, hands this fragment to the host, which
 * must implement PasswordDialogListener, and dismisses.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.vellarel.travelness_travel_diary.R;

import app.util.AppSettings;

public class PasswordDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Host activity cast in onAttach; receives this fragment on confirm, whose passwordEdit field
     * is public.
     */
    public PasswordDialogListener listener;
    public Resources resources;

    public EditText passwordEdit;
    public TextView positiveButton;
    public View dialogView;

    /**
     * Assigned in onStart; both buttons dismiss through it.
     */
    public Dialog dialog = null;

    /**
     * Mirrors whether the entry has at least eight characters; while false, confirm clicks are
     * ignored.
     */
    public boolean canConfirm = false;

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        // Unlike the options dialog, a tap outside cancels this one.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // positiveButton is assigned in onCreateDialog, so onCreateDialog must have run first. Confirm reflects
        // the text already present, including any restored after recreation.
        updateConfirmState(passwordEdit.getText().length());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement PasswordDialogListener makes attachment throw
            // ClassCastException.
            listener = (PasswordDialogFragment.PasswordDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * Both the enabled flag and the button colour follow the length: 7 characters gives grey and
     * disabled, 8 gives the theme accent and enabled.
     */
    public final void updateConfirmState(int length) {
        if (length > 7) {
            canConfirm = true;
            positiveButton.setTextColor(AppSettings.resolveThemeColor(getContext(), R.attr.themeColorAccent));
        } else {
            canConfirm = false;
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGris));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        resources = getActivity().getResources();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_pwd, null);
        TextView dialogText = (TextView) dialogView.findViewById(R.id.dialog_pwd_text);
        // The explanatory text view in the shared layout is hidden for this dialog.
        dialogText.setVisibility(View.GONE);

        passwordEdit = (EditText) dialogView.findViewById(R.id.dialog_pwd_edit);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(@NonNull Editable s) {
                // Runs after every edit, so the confirm state tracks each typed or deleted
                // character.
                updateConfirmState(s.length());
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Done hides the keyboard and clears focus without confirming; other actions
                // return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.clearFocus();
                    return true;
                }
                return false;
            }
        });

        TextView dialogCancel = (TextView) dialogView.findViewById(R.id.dialog_button_negative);
        dialogCancel.setText(R.string.cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positiveButton = (TextView) dialogView.findViewById(R.id.dialog_button_positive);
        positiveButton.setText(android.R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With too short an entry the click does nothing and the dialog stays open.
                if (canConfirm) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The host is called before dismiss, so it sees the fragment while the dialog
                    // is still showing.
                    listener.onFilterChanged(PasswordDialogFragment.this);
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogView);

        ConstraintLayout titleView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
        TextView dialogTitleText = (TextView) titleView.findViewById(R.id.dialog_title);
        dialogTitleText.setText(R.string.dialog_pwd_title);
        // Unlike the options dialog, the title icon is always shown here, tinted black.
        ImageView dialogTitleIcon = (ImageView) titleView.findViewById(R.id.dialog_title_icon);
        dialogTitleIcon.setImageResource(R.drawable.ic_private);
        dialogTitleIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textBlack));
        dialogTitleIcon.setVisibility(View.VISIBLE);
        builder.setCustomTitle(titleView);

        return builder.create();
    }

    public interface PasswordDialogListener {
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained instance the dismiss message is cleared so destroying the view does not
        // send a dismiss.
        if (dialog != null && getRetainInstance()) dialog.setDismissMessage(null);
        super.onDestroyView();
    }
}
