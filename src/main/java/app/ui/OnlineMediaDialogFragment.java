/*
 * Shows a dialog with up to six URL fields for adding online media, either pictures or, in file
 * mode, files. The caller sets mediaType and isFileMode before showing it. onCreateDialog builds
 * and wires the views, onStart lets the keyboard open and computes the first save state, and each
 * text change revalidates every field. Save collects the non-empty trimmed URLs in field order
 * into urls, hides the keyboard and calls the host activity, which must implement
 * OnlineMediaListener, before dismissing.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.R;

/**
 * This fragment displays a dialog to ask the user for an online media
 */
public class OnlineMediaDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Set from the host context in onAttach; the save button calls it with this fragment so the
     * host can read urls.
     */
    public OnlineMediaListener listener;
    /**
     * Number of URL fields left visible, from 1 to 5; any other value leaves all six shown.
     */
    public int mediaType;
    public Context context;

    public EditText urlInput0;
    public EditText urlInput1;
    public EditText urlInput2;
    public EditText urlInput3;
    public EditText urlInput4;
    public EditText urlInput5;
    public TextView saveButton;
    public InputMethodManager imeManager;
    /**
     * Assigned in onStart and used by the cancel and save handlers, which can only fire after the
     * dialog has started.
     */
    public Dialog dialog =null;
    /**
     * Result of the last updateSaveButton run; the save click does nothing while it is false.
     */
    public boolean valid =false;
    /**
     * Scratch holder reused for each field's trimmed text during save.
     */
    public String currentUrl;
    /**
     * Switches the title, icon and explanation text, and relaxes URL validation so no image
     * extension is needed.
     */
    public boolean isFileMode =false;
    /**
     * Filled by the save click, in field order, with non-empty entries only.
     */
    public List<String>urls=new ArrayList<>();

    /**
     * Interface which must be implemented by parent activity
     */
    public interface OnlineMediaListener {
        /**
         * Called once when save succeeds, just before the dialog is dismissed.
         */
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            listener = (OnlineMediaListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Allow the keyboard to be shown inside the dialog
        dialog = getDialog();
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for
        // the fields; tapping outside the dialog also cancels it.
        if (dialog != null && dialog.getWindow()!=null) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // Needs the fields from onCreateDialog, which runs before onStart, and sets the first
        // button color.
        updateSaveButton();
    }

    @Override
    public void onDestroyView() {

        // With a retained instance, clearing the dismiss message keeps the view teardown from
        // dismissing the dialog, so it can survive a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Validates all the inputs and sets the color of the save button accordingly
     *
     */
    public final void updateSaveButton() {

        valid = isValidUrl(urlInput0.getText().toString().trim()) && isValidUrl(urlInput1.getText().toString().trim())
                && isValidUrl(urlInput2.getText().toString().trim()) && isValidUrl(urlInput3.getText().toString().trim())
                && isValidUrl(urlInput4.getText().toString().trim())&& isValidUrl(urlInput5.getText().toString().trim());

        // The accent theme color marks the button usable and colorGris marks it inactive; the
        // color is the only cue.
        if (valid)
            saveButton.setTextColor(AppSettings.resolveThemeColor(context, R.attr.themeColorAccent));
        else
            saveButton.setTextColor(ContextCompat.getColor(context, R.color.colorGris));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys url0 to url5 must match those read back in onCreateDialog.
        outState.putString("url0", urlInput0.getText().toString().trim());
        outState.putString("url1", urlInput1.getText().toString().trim());
        outState.putString("url2", urlInput2.getText().toString().trim());
        outState.putString("url3", urlInput3.getText().toString().trim());
        outState.putString("url4", urlInput4.getText().toString().trim());
        outState.putString("url5", urlInput5.getText().toString().trim());
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // updateSaveButton needs the context field for its colors, so this must be set before any
        // validation.
        context = requireContext();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // Inflated with a null parent because AlertDialog.Builder.setView attaches it.
        View onlineMediaForm = View.inflate(getActivity(), R.layout.dialog_online_media, null);
        imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView cancelButton = onlineMediaForm.findViewById(R.id.dialog_button_negative);
        saveButton = onlineMediaForm.findViewById(R.id.dialog_button_positive);
        urlInput0 = onlineMediaForm.findViewById(R.id.dialog_url_edit);
        urlInput1 = onlineMediaForm.findViewById(R.id.dialog_url_edit1);
        urlInput2 = onlineMediaForm.findViewById(R.id.dialog_url_edit2);
        urlInput3 = onlineMediaForm.findViewById(R.id.dialog_url_edit3);
        urlInput4 = onlineMediaForm.findViewById(R.id.dialog_url_edit4);
        urlInput5 = onlineMediaForm.findViewById(R.id.dialog_url_edit5);
        builder.setView(onlineMediaForm);

        // A custom title layout carries the icon and text, and both are set below according to the
        // mode.
        ConstraintLayout titleLayout = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
        TextView title = titleLayout.findViewById(R.id.dialog_title);
        ImageView imageView = titleLayout.findViewById(R.id.dialog_title_icon);
        imageView.setVisibility(View.VISIBLE);
        builder.setCustomTitle(titleLayout);

        // Only file mode changes the explanation text; picture mode keeps the layout's default.
        if(isFileMode) {
            TextView explanation = onlineMediaForm.findViewById(R.id.online_media_explanation);
            explanation.setText(R.string.online_media_explanation_files);
            title.setText(R.string.add_online_file);
            imageView.setImageResource(R.drawable.ic_media_online_file);

        }else{
            title.setText(R.string.online_media_title);
            imageView.setImageResource(R.drawable.ic_media_online_pic);
        }

        //Restore the saved inputs
        if (savedInstanceState != null) {
            // These are restored before the watchers are added below, so the setText calls do not
            // trigger validation; onStart does that later.
            urlInput0.setText(savedInstanceState.getString("url0"));
            urlInput1.setText(savedInstanceState.getString("url1"));
            urlInput2.setText(savedInstanceState.getString("url2"));
            urlInput3.setText(savedInstanceState.getString("url3"));
            urlInput4.setText(savedInstanceState.getString("url4"));
            urlInput5.setText(savedInstanceState.getString("url5"));
        }

        //hide inputs according to the number of files to import
        switch (mediaType){
            // Example: mediaType 3 leaves urlInput0 to urlInput2 visible. Each case hides the
            // fields from its own number upward, and with no default case, 0 or 6 leaves all six
            // visible.
            case 1:
                urlInput1.setVisibility(View.GONE);
                urlInput2.setVisibility(View.GONE);
                urlInput3.setVisibility(View.GONE);
                urlInput4.setVisibility(View.GONE);
                urlInput5.setVisibility(View.GONE);
                break;
            case 2:
                urlInput2.setVisibility(View.GONE);
                urlInput3.setVisibility(View.GONE);
                urlInput4.setVisibility(View.GONE);
                urlInput5.setVisibility(View.GONE);
                break;
            case 3:
                urlInput3.setVisibility(View.GONE);
                urlInput4.setVisibility(View.GONE);
                urlInput5.setVisibility(View.GONE);
                break;
            case 4:
                urlInput4.setVisibility(View.GONE);
                urlInput5.setVisibility(View.GONE);
                break;
            case 5:
                urlInput5.setVisibility(View.GONE);
                break;
        }

        //Add watcher to enable save button
        TextWatcher textWatcher = new TextWatcher() {
            // One watcher is shared by all six fields, so any edit revalidates every field.
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        urlInput0.addTextChangedListener(textWatcher);
        urlInput1.addTextChangedListener(textWatcher);
        urlInput2.addTextChangedListener(textWatcher);
        urlInput3.addTextChangedListener(textWatcher);
        urlInput4.addTextChangedListener(textWatcher);
        urlInput5.addTextChangedListener(textWatcher);

        //Set a listener to hide the keyboard
        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action is consumed; other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imeManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                    return true;
                }
                return false;
            }
        };
        urlInput0.setOnEditorActionListener(editorListener);
        urlInput1.setOnEditorActionListener(editorListener);
        urlInput2.setOnEditorActionListener(editorListener);
        urlInput3.setOnEditorActionListener(editorListener);
        urlInput4.setOnEditorActionListener(editorListener);
        urlInput5.setOnEditorActionListener(editorListener);

        //Set listener to Cancel button. Close dialog
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without calling the listener.
                dialog.dismiss();
            }
        });

        //Set listener to Save button
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //If valid input
                if (valid) {
                    currentUrl = urlInput0.getText().toString().trim();
                    if(!currentUrl.isEmpty())
                        urls.add(currentUrl);

                    currentUrl = urlInput1.getText().toString().trim();
                    if(!currentUrl.isEmpty())
                        urls.add(currentUrl);

                    currentUrl = urlInput2.getText().toString().trim();
                    if(!currentUrl.isEmpty())
                        urls.add(currentUrl);

                    currentUrl = urlInput3.getText().toString().trim();
                    if(!currentUrl.isEmpty())
                        urls.add(currentUrl);

                    currentUrl = urlInput4.getText().toString().trim();
                    if(!currentUrl.isEmpty())
                        urls.add(currentUrl);

                    currentUrl = urlInput5.getText().toString().trim();
                    if(!currentUrl.isEmpty())
                        urls.add(currentUrl);


                    //hide keyboard before notifying the parent
                    imeManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // The listener gets this fragment so it can read urls; dismiss follows.
                    listener.onFilterChanged(OnlineMediaDialogFragment.this);
                    dialog.dismiss();

                }
            }
        });

        return builder.create();
    }

    //Return true if the url is empty or has a correct format
    public final boolean isValidUrl(String url) {

        // Empty input counts as valid, so an unused field does not block saving.
        boolean valid =false;
        if (url.isEmpty())
            valid =true;

        else if(url.length()>12 && url.contains(".") && url.contains("/")){
            valid =true;

            if(!isFileMode) {
                // Lower-casing first makes the extension check case-insensitive, so ".PNG" passes;
                // in file mode any ending is accepted once the length and character checks pass.
                url = url.toLowerCase();
                valid = url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif");
            }
        }

        return valid;
    }
}
