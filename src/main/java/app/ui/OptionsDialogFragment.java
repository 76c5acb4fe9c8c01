/*
 * Single-choice dialog that builds one radio button per label and reports the chosen index.
 * onAttach takes the host as listener unless a summary view was set beforehand. onCreateDialog
 * restores saved fields and selects the stored or default option. onStart caches the dialog that
 * the click handlers dismiss, and onResume scrolls the selected button into view. A pick is saved
 * under optionKey when it is positive, then either shown in summaryView or passed to the listener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.vellarel.travelness_travel_diary.R;

import app.util.AppSettings;

public class OptionsDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Host notified of a pick when summaryView is null; assigned in onAttach.
     */
    public OptionDialogListener listener;

    /**
     * Set in onStart; the option and cancel handlers dismiss through this field.
     */
    public Dialog dialog = null;

    public boolean hasIcon = false;
    public int iconResId;
    public int titleResId;

    /**
     * Summary strings indexed by option; texts[tag] is read for the summary view, so it needs at
     * least as many entries as labels whenever summaryView is set.
     */
    public String[] texts;
    /**
     * One radio button is created per label, in order, each tagged with its index.
     */
    public String[] labels;
    /**
     * Settings key; only values above zero cause a pick to be persisted, and 19 is stored as a
     * boolean.
     */
    public int optionKey = -1;
    /**
     * Preselected index when the stored setting reads -1, and afterwards the last index picked.
     */
    public int optionValue = -1;

    public RadioButton selectedButton;
    /**
     * When set, a pick writes texts[tag] into this view and the listener is bypassed.
     */
    public TextView summaryView;
    public ScrollView scrollView;

    public interface OptionDialogListener {
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is scrolled if no button matched the checked index.
        if (selectedButton != null) {
            // Posting runs the scroll after the pending layout pass, so getTop reflects the
            // button's laid-out position instead of zero.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, selectedButton.getTop());
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Touches outside do not cancel, so only a pick or the cancel button closes the
            // dialog.
            dialog.setCanceledOnTouchOutside(false);
            // Clearing these window flags lets the dialog window take input focus.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A caller that sets summaryView before attaching need not have a host implementing
        // OptionDialogListener; otherwise a host without it throws ClassCastException.
        if (this.summaryView == null) {
            try {
                listener = (OptionsDialogFragment.OptionDialogListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
            }
        }
    }

    /**
     * Also sets hasIcon, the only flag that makes onCreateDialog show the title icon.
     */
    public void setIconResource(int iconResId) {
        this.iconResId = iconResId;
        this.hasIcon = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Labels, texts, optionKey, optionValue, the title and its icon are saved. onCreateDialog
        // reads them back when savedInstanceState is non-null.
        super.onSaveInstanceState(outState);
        outState.putInt("titleResId", titleResId);
        outState.putBoolean("hasIcon", hasIcon);
        outState.putInt("iconResId", iconResId);
        outState.putStringArray("labels", labels);
        outState.putStringArray("texts", texts);
        outState.putInt("optionKey", optionKey);
        outState.putInt("optionValue", optionValue);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();

        View dialogContentView = View.inflate(context, R.layout.dialog_options, null);

        scrollView = (ScrollView) dialogContentView.findViewById(R.id.dialog_options_scroll);
        RadioGroup buttonGroup = (RadioGroup) dialogContentView.findViewById(R.id.radio_group);

        Resources res = getResources();
        int verticalPadding = (int) res.getDimension(R.dimen.dp16);
        int horizontalPadding = (int) res.getDimension(R.dimen.dp6);
        int textSize = (int) res.getDimension(R.dimen.text_sp17);
        // Below API 17 the left padding comes from a separate dimension, so the text clears the
        // radio mark.
        int checkBoxPadding = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? (int) res.getDimension(R.dimen.rbPaddingLeftAPI16) : horizontalPadding;

        // Saved values replace whatever the caller set, so a recreated dialog shows the same
        // options and title.
        if (savedInstanceState != null) {
            labels = savedInstanceState.getStringArray("labels");
            texts = savedInstanceState.getStringArray("texts");
            optionKey = savedInstanceState.getInt("optionKey");
            optionValue = savedInstanceState.getInt("optionValue");
            titleResId = savedInstanceState.getInt("titleResId");
            hasIcon = savedInstanceState.getBoolean("hasIcon");
            iconResId = savedInstanceState.getInt("iconResId");
        }
        // Null arrays become empty ones, which gives a dialog with no option buttons rather than a
        // crash in the loop.
        if (labels == null) labels = new String[0];
        if (texts == null) texts = new String[0];
        final AppSettings appSettings = null;

        int checked = appSettings.getIntSetting(optionKey);
        // -1 from the setting means none is stored, so optionValue picks the checked button; an
        // index outside 0..labels.length-1 leaves every button unchecked.
        if (checked == -1) checked = optionValue;

        RadioButton newButton;

        final int arraySize = labels.length;
        int colorText = ContextCompat.getColor(context, R.color.textDialog);
        for (int i = 0; i < arraySize; i++) {
            String optionStr = labels[i];
            newButton = new RadioButton(context);
            newButton.setPadding(checkBoxPadding, verticalPadding, horizontalPadding, verticalPadding);
            newButton.setGravity(Gravity.CENTER_VERTICAL);
            //noinspection deprecation
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                newButton.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
            else newButton.setTextAppearance(android.R.style.TextAppearance_Medium);
            newButton.setText(optionStr);
            newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            newButton.setTextColor(colorText);
            newButton.setTag(i);
            // Only the button whose index equals checked starts checked and becomes the scroll
            // target for onResume.
            if (i == checked) {
                newButton.setChecked(true);
                selectedButton = newButton;
            }
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag set at creation is the option index, e.g. the third label gives tag
                    // 2.
                    int tag = (int) view.getTag();
                    optionValue = tag;
                    // Keys of zero or below are not persisted, so the choice survives only in
                    // optionValue.
                    if (optionKey > 0) {
                        if (optionKey == 19)
                            appSettings.saveBooleanSetting(context, optionKey, tag == 1);
                        else appSettings.saveIntSetting(context, optionKey, tag);
                    }
                    if (summaryView != null)
                        summaryView.setText(texts[tag]);
                    else
                        listener.onFilterChanged(OptionsDialogFragment.this);
                    // dialog is the field set in onStart, not a local.
                    dialog.dismiss();
                }
            });
            buttonGroup.addView(newButton);
        }

        TextView dialogCancel = (TextView) dialogContentView.findViewById(R.id.dialog_button_negative);
        dialogCancel.setText(R.string.cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View view0 = dialogContentView.findViewById(R.id.dialog_button_positive);
        // The positive button is hidden because a pick applies at once; cancel only dismisses.
        view0.setVisibility(View.GONE);

        androidx.appcompat.app.AlertDialog.Builder builder0 = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder0.setView(dialogContentView);
        ConstraintLayout titleView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
        TextView dialogTitleText = (TextView) titleView.findViewById(R.id.dialog_title);
        // titleResId must name a string resource, including after restoration from the bundle.
        dialogTitleText.setText(titleResId);
        if (hasIcon) {
            ImageView dialogTitleIcon = (ImageView) titleView.findViewById(R.id.dialog_title_icon);
            dialogTitleIcon.setImageResource(iconResId);
            // The icon is tinted and shown only when hasIcon is set; otherwise it keeps the
            // layout's default visibility.
            dialogTitleIcon.setColorFilter(ContextCompat.getColor(context, R.color.textBlack));
            dialogTitleIcon.setVisibility(View.VISIBLE);
        }
        builder0.setCustomTitle(titleView);
        return builder0.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained instance the dismiss message is cleared first, so destroying the view
        // does not send a dismiss.
        if (dialog != null && getRetainInstance()) dialog.setDismissMessage(null);
        super.onDestroyView();
    }
}
