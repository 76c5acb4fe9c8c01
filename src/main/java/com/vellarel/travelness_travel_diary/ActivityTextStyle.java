/*
 * Lets the user edit one text style (font, size, color, alignment, bold, italic and underline) and
 * hands it back to the caller. onCreate reads the pipe-separated "textStyle" extra into working
 * fields and their original copies, with saved instance state taking precedence, then builds the
 * views and a font list and renders a live sample. The onFilterChanged dialog callback changes
 * working fields and calls the matching update method. FontPreviewTask loads typefaces off the
 * main thread, either for one list row or, with no row, for the sample text. finishWithResult
 * compares working fields with the originals and returns either RESULT_CANCELED or a rebuilt style
 * string with the incoming section.
 */
package com.vellarel.travelness_travel_diary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ColorPickerClick;
import app.ui.ColorPickerDialog;
import app.ui.ConfirmDialogFragment;
import app.ui.FontSpecimenClickListener;
import app.ui.MediaActivity;
import app.ui.OptionsDialogFragment;
import app.ui.StyleOptionClickListener;
import app.ui.TextAlignDialogClick;
import app.ui.TextSizeResetClick;
import app.ui.TextStyleCancelListener;
import app.ui.TextStyleClickListener;
import app.ui.TextStyleLayoutRunnable;
import app.ui.TextStyleOffsetListener;
import app.ui.TextStyleOptionListener;
import app.ui.TextStyleOverwriteListener;
import app.ui.TextStyleToggleListener;
import app.ui.TextStyleTouchListener;
import app.ui.StyleSliderTouchListener;
import app.ui.UnderlineToggleListener;
import app.util.AppSettings;
import app.util.ColorPalette;
import app.util.DateAndTextUtils;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Serves three dialog listener interfaces through the single onFilterChanged method, which tells
 * the dialogs apart by their exact class.
 */
public class ActivityTextStyle extends MediaActivity implements ColorPickerDialog.ColorPickerListener,
        ConfirmDialogFragment.ConfirmListener, OptionsDialogFragment.OptionDialogListener {

    /**
     * Self reference, set in the constructor, used by the anonymous Runnable in onResume and by
     * the adapter and preview tasks.
     */
    public ActivityTextStyle activity;

    /**
     * Value read from the "section" extra and returned unchanged in the result intent; 0 when
     * absent.
     */
    public int section;
    /**
     * The original* fields hold the values as received, so finishWithResult can detect whether
     * anything changed.
     */
    public String originalFont;
    public String selectedFont; // filename of selected font
    /**
     * Slider position, equal to the stored size offset plus 10, so position 10 means offset 0;
     * originalSize uses the same plus-10 scale.
     */
    public int sliderPos;
    public int originalSize;
    /**
     * Pixel distance between adjacent slider positions; it is 0 until assigned elsewhere, and
     * applySliderMargin then puts the knob at the left edge.
     */
    public float sliderStep;
    /** Usable width of the slider bar, split into 39 steps of sliderStep. */
    public float sliderTrackWidth;
    public float sliderTouchOffset;
    public int originalColor;
    /**
     * Palette index passed to ColorPalette.getHexColor, not a color value itself.
     */
    public int colorId;
    public int originalTextAlignValue;
    public int textAlignValue;
    /**
     * Parallel resource arrays; the index chosen in the options dialog selects the alignment code
     * from textAlignCodes.
     */
    public String[] textAlignLabels;
    public int[] textAlignCodes;
    /**
     * Boolean mirrors of the int fields bold, italic and underline, set from value 1 whenever
     * onCreate parses or restores those ints.
     */
    public boolean isBold;
    public boolean isItalic;
    public boolean isUnderline;
    /**
     * True when the launching intent carries a requireConfirm extra at all, whatever its value;
     * kept across recreation.
     */
    public boolean requireConfirm;

    /**
     * Style flags kept as ints so they can be written straight into the style string; 1 means on.
     */
    public int bold;
    public int originalBold;

    public int italic;
    public int originalItalic;

    public int underline;
    public int originalUnderline;

    public FontAdapter fontAdapter;

    public View selectedFontView;
    public RecyclerView fontsList;
    public AppBarLayout collapsibleHeader;
    public View okButton;
    public TextView headerTitle;
    public View cancelButton;
    public View uncollapseButton;

    public TextView sampleText;
    public View slider;
    public View barOff;
    public View sliderMin;
    public View sliderMinButton;
    public View labelZero;
    public View colorView;
    public View textAlignView;
    public TextView textAlignOption;

    public CheckBox boldCheckBox;
    public View boldText;
    public CheckBox italicCheckBox;
    public View italicText;
    public CheckBox underlineCheckBox;
    public TextView underlineText;
    /**
     * Underlined copy of the sample text, built lazily the first time underline must show.
     */
    public SpannableString sampleSpannable;

    /**
     * Defaults describe an unchanged style: no font, offset 0 (position 10), palette index 0 and
     * start alignment; onCreate may overwrite them.
     */
    public ActivityTextStyle() {
        activity = this;

        originalFont = selectedFont = "";
        sliderPos = originalSize = 10;
        sliderStep = 0f;
        section = 0;
        originalColor = colorId = 0;
        textAlignValue = View.TEXT_ALIGNMENT_VIEW_START;
        isBold = isItalic = isUnderline = false;
    }

    /**
     * Moves the slider knob by setting its left margin to (sliderPos - 1) * sliderStep: with
     * sliderStep 8 and position 10 the margin is 72 px, and position 1 sits at 0. It then calls
     * setSliderPosition so the sample size matches.
     */
    public static void applySliderMargin(ActivityTextStyle activity) {
        int initialMargin = (int) ((activity.sliderPos - 1) * activity.sliderStep);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activity.sliderMin.getLayoutParams();
        layoutParams.leftMargin = initialMargin;
        activity.sliderMin.setLayoutParams(layoutParams);
        activity.setSliderPosition(activity.sliderPos);
    }

    /**
     * Maps a slider position to a pixel text size of textSizeSp1 times (pos + 7): position 10
     * gives 17 units and position 13 gives 20. COMPLEX_UNIT_PX treats textSizeSp1 as a ready pixel
     * scale with no further conversion.
     */
    public final void setSliderPosition(int pos) {
        sliderPos = pos;
        float textSize = AppSettings.textSizeSp1 * (17f + (pos - 10));
        sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Returns RESULT_CANCELED with no data when every working value equals its original, otherwise
     * RESULT_OK with the rebuilt string and section; the activity finishes either way.
     */
    public final void finishWithResult() {
        // Converts the slider position back to the stored offset, e.g. position 12 becomes 2.
        int size = sliderPos - 10;
        if (selectedFont.equals(originalFont) && sliderPos == originalSize
                && colorId == originalColor
                && textAlignValue == originalTextAlignValue
                && bold == originalBold
                && italic == originalItalic
                && underline == originalUnderline) {
            activity.setResult(RESULT_CANCELED, null); // if nothing changes
        } else {
            Intent data = new Intent();
            // Field order matches the parser in onCreate,
            // font|size|color|align|bold|italic|underline: font f, position 12, color 3, alignment
            // 4 (TEXT_ALIGNMENT_CENTER) and bold only give f|2|3|4|1|0|0.
            data.putExtra("textStyle", selectedFont + "|"
                    + size + "|"
                    + colorId + "|"
                    + textAlignValue + "|"
                    + bold + "|"
                    + italic + "|"
                    + underline);
            data.putExtra("section", section);
            activity.setResult(RESULT_OK, data); // if something changes
        }
        activity.finish();
    }

    /**
     * Applies textAlignValue to the sample and sets the option label; center and view-end get
     * their own labels and any other code falls back to the start label. On API 16 nothing runs,
     * so textAlignOption, left unassigned there by onCreate, is never touched.
     */
    @SuppressLint("WrongConstant")
    public final void updateTextAlignment() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { // setTextAlignment needs API 17
            sampleText.setTextAlignment(textAlignValue);
            if (textAlignValue == View.TEXT_ALIGNMENT_CENTER) {
                textAlignOption.setText(R.string.text_align_center);
            } else if (textAlignValue == View.TEXT_ALIGNMENT_VIEW_END) {
                textAlignOption.setText(R.string.text_align_end);
            } else {
                textAlignOption.setText(R.string.text_align_start);
            }
        }
    }

    /* =============================================================================================
    / Text Color
    /==============================================================================================*/
    public final void updateColorPreview() {
        int hexColor = ColorPalette.getHexColor(colorId);
        // drawable image color
        GradientDrawable strokeDrawable = (GradientDrawable) colorView.getBackground().getCurrent();
        strokeDrawable = (GradientDrawable) strokeDrawable.mutate();
        strokeDrawable.setColor(hexColor);
        strokeDrawable.setStroke(AppSettings.spacing1, ColorPalette.getHexColor(0));
        // text color
        sampleText.setTextColor(hexColor);
    }

    /* =============================================================================================
    / Custom Fonts
    /==============================================================================================*/

    public final void loadFontPreview() {
        if (!selectedFont.isEmpty()) {
            new FontPreviewTask(activity, null, selectedFont).execute();
        }
    }

    /* =============================================================================================
    / init
    / ============================================================================================*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared layout leaves a ViewStub that is filled with this screen's body; it must be
        // inflated before the body views below can be found.
        setContentView(R.layout.activity_recycler_with_footer_ok);
        ViewStub bodyStub = (ViewStub) findViewById(R.id.body_stub);
        bodyStub.setLayoutResource(R.layout.activity_body_text_style);
        bodyStub.inflate();

        Intent intent = getIntent();
        // Intent values are read first; saved state further down overrides them after recreation.
        if (intent != null && intent.getExtras() != null) {
            section = intent.getIntExtra("section", 0);
            String textStyle = intent.getStringExtra("textStyle");
            if (textStyle != null && !textStyle.isEmpty()) {
                // The bar is escaped because split takes a regular expression.
                String[] values = textStyle.split("\\|");
                selectedFont = originalFont = values[0];
                // The stored offset is shifted by 10 into a slider position, e.g. -3 becomes 7.
                sliderPos = originalSize = Integer.parseInt(values[1]) + 10;

                originalColor = colorId = Integer.parseInt(values[2]);

                // Strings with three fields or fewer, and API 16, keep start alignment.
                originalTextAlignValue = textAlignValue = View.TEXT_ALIGNMENT_VIEW_START;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && values.length > 3) {
                    originalTextAlignValue = textAlignValue = Integer.parseInt(values[3]);
                }

                // When a fifth field exists, the three style flags are read from zero-based fields
                // 4 to 6 and their booleans are set from value 1.
                if (values.length > 4) {
                    originalBold = bold = Integer.parseInt(values[4]);
                    isBold = bold == 1;

                    originalItalic = italic = Integer.parseInt(values[5]);
                    isItalic = italic == 1;

                    originalUnderline = underline = Integer.parseInt(values[6]);
                    isUnderline = underline == 1;
                }
            }
            requireConfirm = intent.hasExtra("requireConfirm");
        }

        // Restores every working and original value saved by onSaveInstanceState, replacing what
        // the intent gave; the keys and defaults mirror that method.
        if (savedInstanceState != null) {
            section = savedInstanceState.getInt("section", 0);
            originalSize = savedInstanceState.getInt("originalSize", 10);
            sliderPos = savedInstanceState.getInt("sliderPos", 10);
            originalFont = savedInstanceState.getString("originalFont", "");
            selectedFont = savedInstanceState.getString("selectedFont", "");
            originalColor = savedInstanceState.getInt("originalColor", 0);
            colorId = savedInstanceState.getInt("colorId", 0);
            originalTextAlignValue = savedInstanceState.getInt("originalTextAlignValue", View.TEXT_ALIGNMENT_VIEW_START);
            textAlignValue = savedInstanceState.getInt("textAlignValue", View.TEXT_ALIGNMENT_VIEW_START);
            bold = savedInstanceState.getInt("bold", 0);
            originalBold = savedInstanceState.getInt("originalBold", 0);
            isBold = bold == 1;
            italic = savedInstanceState.getInt("italic", 0);
            originalItalic = savedInstanceState.getInt("originalItalic", 0);
            isItalic = italic == 1;
            underline = savedInstanceState.getInt("underline", 0);
            originalUnderline = savedInstanceState.getInt("originalUnderline", 0);
            isUnderline = underline == 1;
            requireConfirm = savedInstanceState.getBoolean("requireConfirm", false);
        }

        // References
        headerTitle = (TextView) findViewById(R.id.headerTitle);

        fontsList = (RecyclerView) findViewById(R.id.fonts_list);
        fontAdapter = new FontAdapter(activity);
        fontsList.setAdapter(fontAdapter);

        okButton = findViewById(R.id.button_ok);
        cancelButton = findViewById(R.id.button_cancel);

        sampleText = (TextView) findViewById(R.id.sample_text);
        slider = findViewById(R.id.slider);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forced left-to-right so the knob's left margin maps to the same position in
            // right-to-left locales.
            slider.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        barOff = slider.findViewById(R.id.bar_off);
        sliderMin = slider.findViewById(R.id.slider_min);
        sliderMinButton = slider.findViewById(R.id.slider_min_button);
        labelZero = findViewById(R.id.label_zero);

        colorView = findViewById(R.id.color);

        uncollapseButton = findViewById(R.id.uncollapse);
        collapsibleHeader = (AppBarLayout) findViewById(R.id.collapsible_header);
        collapsibleHeader.addOnOffsetChangedListener(new TextStyleOffsetListener(this));
        uncollapseButton.setOnClickListener(new TextStyleClickListener(this));

        textAlignView = findViewById(R.id.text_align);
        // On API 16 the alignment row is hidden and textAlignOption stays null.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            textAlignView.setVisibility(View.GONE);
        } else {
            textAlignOption = (TextView) findViewById(R.id.text_align_option);
            textAlignOption.setTextColor(AppSettings.resolveThemeColor(activity, R.attr.themeColorAccent));
        }

        boldCheckBox = (CheckBox) findViewById(R.id.bold_checkbox);
        boldText = findViewById(R.id.bold_text);
        italicCheckBox = (CheckBox) findViewById(R.id.italic_checkbox);
        italicText = findViewById(R.id.italic_text);
        underlineCheckBox = (CheckBox) findViewById(R.id.underline_checkbox);
        underlineText = (TextView) findViewById(R.id.underline_text);

        if (headerTitle != null) {
            headerTitle.setText(R.string.text_style);
        }

        // Initial render from the loaded state: font, size, color and alignment.
        loadFontPreview();
        setSliderPosition(sliderPos);
        updateColorPreview();
        updateTextAlignment();

        labelZero.setOnClickListener(new TextSizeResetClick(this));
        colorView.setOnClickListener(new ColorPickerClick(this));

        textAlignLabels = getResources().getStringArray(R.array.text_align_labels);
        textAlignCodes = getResources().getIntArray(R.array.text_align_codes);
        textAlignView.setOnClickListener(new TextAlignDialogClick(this));

        // Each checkbox and its label share one listener, so a tap on either is handled the same
        // way.
        boldCheckBox.setChecked(isBold);
        TextStyleToggleListener boldListener = new TextStyleToggleListener(this);
        boldCheckBox.setOnClickListener(boldListener);
        boldText.setOnClickListener(boldListener);

        italicCheckBox.setChecked(isItalic);
        TextStyleOptionListener italicListener = new TextStyleOptionListener(this);
        italicCheckBox.setOnClickListener(italicListener);
        italicText.setOnClickListener(italicListener);

        underlineCheckBox.setChecked(isUnderline);
        UnderlineToggleListener underlineListener = new UnderlineToggleListener(this);
        underlineCheckBox.setOnClickListener(underlineListener);
        underlineText.setOnClickListener(underlineListener);

        // The underline label is drawn underlined by a span covering its whole text.
        String underlineLabel = getString(R.string.style_underline);
        SpannableString ss = new SpannableString(underlineLabel);
        ss.setSpan(new UnderlineSpan(), 0, underlineLabel.length(), 0);
        underlineText.setText(ss);

        // Starts another preview task when bold or italic is on, so the sample gets that style;
        // with an empty font this does nothing.
        if (isBold || isItalic) {
            loadFontPreview();
        }

        // Underline is shown through a span rather than a typeface style, since Typeface styles
        // cover only bold and italic.
        if (isUnderline) {
            if (sampleSpannable == null) {
                String sampleString = getString(R.string.sample_text);
                sampleSpannable = new SpannableString(sampleString);
                sampleSpannable.setSpan(new UnderlineSpan(), 0, sampleString.length(), 0);
            }
            sampleText.setText(sampleSpannable);
        }

        okButton.setOnClickListener(new TextStyleOverwriteListener(this));
        cancelButton.setOnClickListener(new TextStyleCancelListener(this));
    }

    @Override
    public void onResume() {
        // Layout work waits 50 ms so the slider views have been laid out and report widths; the
        // zero label stays hidden until it is placed.
        super.onResume();
        labelZero.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // reset buttons
                sliderMinButton.setOnTouchListener(null);

                // Touch listeners are installed again on every resume, after the old knob listener
                // is cleared.
                sliderMinButton.setOnTouchListener(new TextStyleTouchListener(activity));

                // allow touch on slider bar
                barOff.setOnTouchListener(new StyleSliderTouchListener(activity));

                // TextStyleLayoutRunnable runs 100 ms after this runnable, about 150 ms after
                // resume.
                new Handler().postDelayed(new TextStyleLayoutRunnable(activity), 100L);

                // position Label 0 under Slider minimum
                barOff.measure(0, 0);
                // measure(0, 0) asks for an unspecified size; the larger of the measured and
                // laid-out widths is used in case one is still 0, then spacing6 is subtracted.
                int sliderWidth = Math.max(barOff.getMeasuredWidth(), barOff.getWidth());
                sliderWidth = sliderWidth - AppSettings.spacing6;

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) labelZero.getLayoutParams();
                // The zero label sits nine fortieths along the bar, so a 400 px width gives 90 px.
                // That equals (10 - 1) steps, the margin applySliderMargin gives position 10, when
                // sliderStep is a fortieth of that width.
                int initialLabelMargin = (int) ((sliderWidth * 1f / 40f) * 9);
                layoutParams.leftMargin = initialLabelMargin;
                labelZero.setLayoutParams(layoutParams);
                labelZero.setVisibility(View.VISIBLE);

                // Places the knob for the current sliderPos and reapplies the sample size after
                // the label is set.
                applySliderMargin(activity);
            }
        }, 50L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves each field that onCreate restores, under the same key, so both lists must change
        // together.
        super.onSaveInstanceState(outState);
        outState.putInt("section", section);
        outState.putInt("originalSize", originalSize);
        outState.putInt("sliderPos", sliderPos);
        outState.putString("originalFont", originalFont);
        outState.putString("selectedFont", selectedFont);
        outState.putInt("originalColor", originalColor);
        outState.putInt("colorId", colorId);
        outState.putInt("originalTextAlignValue", originalTextAlignValue);
        outState.putInt("textAlignValue", textAlignValue);
        outState.putInt("originalBold", originalBold);
        outState.putInt("bold", bold);
        outState.putInt("originalItalic", originalItalic);
        outState.putInt("italic", italic);
        outState.putInt("originalUnderline", originalUnderline);
        outState.putInt("underline", underline);
        outState.putBoolean("requireConfirm", requireConfirm);

    }

    /**
     * Dispatches on the exact dialog class, so a subclass of any of these dialogs would match no
     * branch.
     */
    @Override
    public void onFilterChanged(androidx.fragment.app.DialogFragment dialog) {
        if (ColorPickerDialog.class.equals(dialog.getClass())) {
            ColorPickerDialog colorPickerDialog = (ColorPickerDialog) dialog;
            View selectedView = colorPickerDialog.selectedView;
            // The chosen swatch carries its palette index as a tag; with nothing selected the
            // color resets to index 0.
            this.colorId = (selectedView != null) ? (int) selectedView.getTag() : 0;
            updateColorPreview();

        } else if (ConfirmDialogFragment.class.equals(dialog.getClass())) {
            // Confirmation finishes with whatever is currently selected.
            finishWithResult();

        } else if (OptionsDialogFragment.class.equals(dialog.getClass())) {
            OptionsDialogFragment optionsDialog = (OptionsDialogFragment) dialog;
            int selectedKey = optionsDialog.optionKey;
            // Key 28 marks the alignment options, and the chosen index picks the code from
            // textAlignCodes, so both resource arrays must share order and length.
            if (selectedKey == 28) { // Text Align
                this.textAlignValue = textAlignCodes[optionsDialog.optionValue];
                updateTextAlignment();
            }
        }
    }

    /* =============================================================================================
    / Fonts Adapter
    /==============================================================================================*/

    public class FontAdapter extends RecyclerView.Adapter {

        /**
         * Outer activity, passed to the preview task started for each row.
         */
        public final ActivityTextStyle activity = ActivityTextStyle.this;
        /**
         * Reference typeface that FontPreviewTask.onPostExecute compares with each loaded one.
         */
        public Typeface typeface;
        public boolean hasLanguagePrefix;
        public String languagePrefix;

        /**
         * Loads the reference typeface for the name "0" and builds a bracketed script label for
         * Russian, Vietnamese or Greek locales. hasLanguagePrefix is true in exactly those three
         * cases, so languagePrefix is always set when it is used.
         */
        public FontAdapter(Context mContext) {
            typeface = DateAndTextUtils.loadTypeface(mContext, "0");
            hasLanguagePrefix = Locale.getDefault().getLanguage().equalsIgnoreCase("ru")
                    || Locale.getDefault().getLanguage().equalsIgnoreCase("vi")
                    || Locale.getDefault().getLanguage().equalsIgnoreCase("el");
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                languagePrefix = "(" + getString(R.string.cyrillic) + ") ";    // Translators: Specifies that a font includes the Cyrillic alphabet
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("vi")) {
                languagePrefix = "(" + getString(R.string.lang_vi).toLowerCase() + ") ";
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("el")) {
                languagePrefix = "(" + getString(R.string.greek) + ") ";       // Greek alphabet
            }
        }

        /**
         * Fills a row from fontNamesDisplay and fontNamesRef at the same position, activating the
         * row that matches selectedFont and storing it in selectedFontView. The preview button is
         * hidden and the typeface reset before a new task loads the font, so a recycled row does
         * not keep the previous font's look meanwhile.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FontViewHolder fontViewHolder = (FontViewHolder) holder;
            String fontName = AppSettings.fontNamesDisplay.get(position);
            if (hasLanguagePrefix) {
                fontName = languagePrefix + fontName;
            }
            String fontFile = AppSettings.fontNamesRef.get(position);
            if (selectedFont.equals(fontFile)) {
                fontViewHolder.selectImage.setActivated(true);
                selectedFontView = fontViewHolder.selectImage;
            } else {
                fontViewHolder.selectImage.setActivated(false);
            }
            fontViewHolder.fontNameView.setText(fontName);
            fontViewHolder.previewButton.setVisibility(View.GONE);
            fontViewHolder.fontNameView.setTypeface(null);
            new FontPreviewTask(activity, fontViewHolder, fontFile).execute();
            // Row taps go to StyleOptionClickListener with this row's file name and holder.
            fontViewHolder.root.setOnClickListener(new StyleOptionClickListener(this, fontFile, fontViewHolder));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_font, parent, false);
            return new FontViewHolder(v);
        }

        /**
         * Counts display names, so fontNamesRef needs at least as many entries.
         */
        @Override
        public int getItemCount() {
            return AppSettings.fontNamesDisplay.size();
        }

        /**
         * Holds the row views, looked up once for each inflated cell_font layout.
         */
        public class FontViewHolder extends RecyclerView.ViewHolder {
            public final View root;
            public final ImageView selectImage;
            public final TextView fontNameView;
            public final View previewButton;

            public FontViewHolder(View itemView) {
                super(itemView);
                root = itemView;
                selectImage = (ImageView) itemView.findViewById(R.id.button_select);
                fontNameView = (TextView) itemView.findViewById(R.id.font_name);
                previewButton = itemView.findViewById(R.id.button_preview);
            }
        }

    }

    /* ============================================================================================
    / Preview Font Task
    /===============================================================================================*/
    public static class FontPreviewTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak references let the activity and row be collected while a load is pending; a null
         * holder means the sample text is the target.
         */
        public final WeakReference<FontAdapter.FontViewHolder> holderRef;
        public final WeakReference<ActivityTextStyle> activityRef;
        /**
         * Font file name to load and, after doInBackground, the loaded typeface, which stays null
         * if the load was skipped.
         */
        public String fontName;
        public Typeface typeface;

        public FontPreviewTask(ActivityTextStyle activity, FontAdapter.FontViewHolder holder, String fontName) {
            typeface = null;
            activityRef = new WeakReference<>(activity);
            holderRef = new WeakReference<>(holder);
            this.fontName = fontName;
        }

        /**
         * Loads the typeface off the main thread, skipping the load when the activity is gone or
         * finishing.
         */
        @Override
        public Void doInBackground(Void... params) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                this.typeface = DateAndTextUtils.loadTypeface(activity, fontName);
            }
            return null;
        }

        /**
         * Back on the main thread, the result is dropped if the activity is gone or finishing.
         */
        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);
            ActivityTextStyle activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                FontAdapter.FontViewHolder holder = holderRef.get();
                if (holder != null) {
                    // A recycled row may now show another font, so results for its old font are
                    // dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || !fontName.equals(AppSettings.fontNamesRef.get(pos))) {
                        return;
                    }
                    // The preview button appears only for names longer than one character whose
                    // loaded typeface equals the adapter's reference typeface.
                    if (fontName.length() > 1 && typeface.equals(activity.fontAdapter.typeface)) {
                        holder.previewButton.setVisibility(View.VISIBLE);
                        holder.previewButton.setOnClickListener(new FontSpecimenClickListener(this, activity, holder));
                        holder.previewButton.setVisibility(View.VISIBLE);
                    }
                    holder.fontNameView.setTypeface(this.typeface); // applies font to specific font name
                } else {
                    // Builds the Typeface style from the flags: NORMAL is 0, bold adds 1 and
                    // italic adds 2, so both together give 3, which is BOLD_ITALIC.
                    int textStyle = Typeface.NORMAL;
                    if (activity.isBold) textStyle++;
                    if (activity.isItalic) textStyle += 2;
                    activity.sampleText.setTypeface(typeface, textStyle);
                }
            }
        }
    }

}
