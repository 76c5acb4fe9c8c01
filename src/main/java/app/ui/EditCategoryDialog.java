/*
 * Dialog fragment for creating or editing a category: a name, a colour picked from a palette grid
 * and an icon picked from a recycler grid. onCreateDialog builds the views and listeners, and it
 * creates a fresh category with a random colour when none was set beforehand. onResume then sizes
 * the icon grid from the measured dialog width and attaches its adapter. Opening the colour grid
 * closes the icon grid and the reverse. Save writes the name and colour index into the category
 * and hands the dialog to the host activity through CategorySaveListener; delete opens a
 * confirmation dialog that gets this dialog as its helper.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;

import com.vellarel.travelness_travel_diary.R;

import app.model.ColorItem;
import app.util.AppSettings;
import app.util.CategoryCache;
import app.util.ColorPalette;

public class EditCategoryDialog extends androidx.fragment.app.DialogFragment {
    /**
     * The host activity, cast in onAttach; it is notified after a successful save.
     */
    public CategorySaveListener saveListener;
    public Context context;
    public EditText nameEdit;
    public GridView colorPicker;
    public RecyclerView iconRecycler;
    public ImageView iconImageView;
    /**
     * Set by the caller before showing to edit an existing category; if it is still null,
     * onCreateDialog replaces it with a new one that has an empty name.
     */
    public ColorItem category;
    /**
     * Reference to the fragment for the anonymous listeners, where this would mean the listener
     * itself.
     */
    public EditCategoryDialog self = this;
    public Dialog dialog = null;
    /**
     * Inner swatch of the colour grid currently drawn as selected; ColorAdapter.getView sets it
     * when binding the category's colour, and the grid click handler moves it.
     */
    public View selectedColorView = null;
    public TextView positiveButton;
    /**
     * Kept current by updateSaveButtonColor; the save button ignores clicks while it is false.
     */
    public boolean hasName = false;
    public String[] iconNames;
    /**
     * Icon view currently tinted as selected; it is shared with IconClickListener through
     * IconAdapter.owner.
     */
    public ImageView selectedIconView = null;
    public View dialogView;
    public IconAdapter iconAdapter;

    /**
     * Resolved once in onCreateDialog and reused as the tints for selected and unselected icons.
     */
    public int accentColor;
    public int blackColor;

    @Override
    public void onResume() {
        super.onResume();
        // positiveButton only exists once onCreateDialog has run, so recolouring here matches the
        // button to any prefilled name.
        updateSaveButtonColor();
        // se cargan los iconos del selector
        if (iconAdapter == null || 0 == iconRecycler.getChildCount()) {
            // The view is measured unconstrained because it may not be laid out yet; its natural
            // width minus spacing12 on each side gives the grid width.
            dialogView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = dialogView.getMeasuredWidth() - (2 * AppSettings.spacing12);
            int maxButtonWidth = 2 * AppSettings.spacing15; // ancho máximo incluido relleno
            // Example: a width of 600 with spacing15 of 40 gives buttons of 80, so 7 columns fit;
            // integer division drops the leftover 40.
            int numColumns = width / maxButtonWidth;
            GridLayoutManager layoutManager = (GridLayoutManager) iconRecycler.getLayoutManager();
            if (null == layoutManager) {
                layoutManager = new GridLayoutManager(context, numColumns);
            } else {
                layoutManager.setSpanCount(numColumns);
            }
            iconRecycler.setLayoutManager(layoutManager);

            // One row of 3*spacing15 height per numColumns icons plus one extra row; for example,
            // 30 icons in 7 columns gives 30/7+1 = 5 rows.
            int recyclerHeight = (iconNames.length / numColumns + 1) * (3 * AppSettings.spacing15);
            ViewGroup.LayoutParams layoutParams = iconRecycler.getLayoutParams();
            if (null == layoutParams) {
                layoutParams = new ViewGroup.LayoutParams(width, recyclerHeight);
            } else {
                layoutParams.height = recyclerHeight;
            }
            iconRecycler.setLayoutParams(layoutParams);
            iconRecycler.setMinimumHeight(3 * AppSettings.spacing15);

            // The adapter is rebuilt on the first resume and whenever the recycler has no
            // children, highlighting the category's icon name.
            iconAdapter = new IconAdapter(context, category.iconName);
            iconRecycler.setAdapter(iconAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        dialog = getDialog();

        if (null != dialog && null != dialog.getWindow()) {
            // Touches outside do not close the dialog, so only the buttons dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            // Clearing both flags lets the window take focus and show the soft keyboard for the
            // name field.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public final void updateSaveButtonColor() {
        // The text is trimmed first, so a name made only of spaces counts as empty and keeps
        // saving disabled; the disabled colour depends on night mode.
        hasName = ! nameEdit.getText().toString().trim().isEmpty();
        if (hasName) {
            positiveButton.setTextColor(AppSettings.resolveThemeColor(context, R.attr.themeColorAccent));
        } else {
            if (AppSettings.nightMode) {
                positiveButton.setTextColor(ContextCompat.getColor(context, R.color.textHintDialog));
            } else {
                positiveButton.setTextColor(ContextCompat.getColor(context, R.color.colorGris));
            }
        }
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to
     * query it. */
    public interface CategorySaveListener {
        /**
         * Called from the save button after the category's name and colour have been updated in
         * place; the host reads them from the passed dialog.
         */
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CategorySaveListener so we can send events to the host
            saveListener = (CategorySaveListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored for later use by onResume, updateSaveButtonColor and both adapters.
        context = requireContext();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        dialogView = View.inflate(context, R.layout.dialog_edit_cat, null);

        nameEdit = (EditText) dialogView.findViewById(R.id.dialog_edit_cat_name);
        ImageButton colorButton = (ImageButton) dialogView.findViewById(R.id.dialog_edit_cat_color);
        colorPicker = (GridView) dialogView.findViewById(R.id.dialog_edit_cat_color_picker);
        // The icon names fill the icon grid and also supply the fallback icon when the category
        // has none.
        iconNames = context.getResources().getStringArray(R.array.array_icon_names);
        iconImageView = (ImageView) dialogView.findViewById(R.id.dialog_edit_cat_icon);
        iconRecycler = (RecyclerView) dialogView.findViewById(R.id.cat_icon_recycler);

        accentColor = AppSettings.resolveThemeColor(context, R.attr.themeColorAccent);
        blackColor = ContextCompat.getColor(context, R.color.textBlack);

        int titleId;

        // A null category means a new one: its name starts empty, so save starts disabled, and a
        // random palette index seeds the colour.
        if (null == category) {
            titleId = R.string.dialog_edit_cat_title_new;
            category = new ColorItem("", ColorPalette.randomColorIndex());
            nameEdit.setHint(R.string.dialog_edit_cat_name);
            nameEdit.setHintTextColor(ContextCompat.getColor(context, R.color.textHint));
        } else {
            titleId = R.string.dialog_edit_cat_title_edit;
            nameEdit.setText(category.name);
        }
        // Only afterTextChanged does work: each edit re-checks whether saving is allowed.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtonColor();
            }
        });

        // mutate gives the button its own drawable, so recolouring it does not change other views
        // that share the same background state.
        GradientDrawable bgShape = (GradientDrawable) ((GradientDrawable) colorButton.getBackground().getCurrent()).mutate();
        bgShape.setColor(category.getColorRes());
        bgShape.setStroke(AppSettings.spacing4, category.getDarkColorRes());
        colorButton.setBackground(bgShape);
        // The button's tag holds the chosen palette index; the save handler reads it back as the
        // new colorIndex.
        colorButton.setTag(category.colorIndex);
        colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The activated state is the open or closed flag of the colour grid; opening it
                // also closes the icon grid so only one picker shows.
                boolean wasActivated = view.isActivated();
                if (wasActivated) {
                    colorPicker.setVisibility(View.GONE);
                } else {
                    colorPicker.setVisibility(View.VISIBLE);
                    if (iconImageView.isActivated()) {
                        iconRecycler.setVisibility(View.GONE);
                        iconImageView.setActivated(false);
                    }
                }
                view.setActivated(! wasActivated);
            }
        });

        ColorAdapter colorAdapter = new ColorAdapter(context, category.colorIndex);
        colorPicker.setAdapter(colorAdapter);
        // The colour grid stays hidden until the colour button is pressed.
        colorPicker.setVisibility(View.GONE);

        colorPicker.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid cell is a FrameLayout whose first child is the swatch that carries the
                // palette index as its tag.
                view = ((FrameLayout) view).getChildAt(0);
                // A tap on the swatch that is already selected does nothing. Any other tap raises
                // the new swatch, gives the colour button the new primary and theme colours and
                // index, and lowers the old swatch.
                if (null == selectedColorView || ! view.getTag().equals(selectedColorView.getTag())) {
                    GradientDrawable bgShape = (GradientDrawable) ((GradientDrawable) view.getBackground().getCurrent()).mutate();
                    bgShape.setStroke(AppSettings.spacing4, ColorPalette.getThemeColor(position));
                    view.setBackground(bgShape);
                    ViewCompat.setElevation((View) view, (float) AppSettings.spacing5);

                    bgShape = (GradientDrawable) ((GradientDrawable) colorButton.getBackground().getCurrent()).mutate();
                    bgShape.setColor(ColorPalette.getPrimaryColor(position));
                    bgShape.setStroke(AppSettings.spacing4, ColorPalette.getThemeColor(position));
                    colorButton.setBackground(bgShape);
                    colorButton.setTag(position);

                    if (null != selectedColorView) {
                        // The previous swatch keeps its stroke colour and only drops its
                        // elevation, which is what marks it as unselected.
                        bgShape = (GradientDrawable) selectedColorView.getBackground().getCurrent();
                        int colorPos = (int) (selectedColorView.getTag());
                        bgShape = (GradientDrawable) bgShape.mutate();
                        bgShape.setStroke(AppSettings.spacing4, ColorPalette.getThemeColor(colorPos));
                        selectedColorView.setBackground(bgShape);
                        ViewCompat.setElevation((View) selectedColorView, 0f);
                    }
                    selectedColorView = view;
                }
            }
        });

        int icon = category.iconId;
        // An iconId of -1 shows the first icon of the list in the header instead.
        if (-1 == icon) {
            icon = CategoryCache.getIconId(iconNames[0]);
        }
        iconImageView.setImageResource(icon);
        iconImageView.setTag(category.iconName);
        iconImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same toggle as the colour button: the activated state tracks the icon grid, and
                // opening it closes the colour grid.
                boolean wasActivated = view.isActivated();
                if (wasActivated) {
                    iconRecycler.setVisibility(View.GONE);
                } else {
                    iconRecycler.setVisibility(View.VISIBLE);
                    if (colorButton.isActivated()) {
                        colorPicker.setVisibility(View.GONE);
                        colorButton.setActivated(false);
                    }
                }
                view.setActivated(! wasActivated);
            }
        });

        TextView negativeButton = (TextView) dialogView.findViewById(R.id.dialog_button_negative);
        negativeButton.setText(R.string.cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without notifying the host, leaving the category fields
                // untouched.
                dialog.dismiss();
            }
        });

        positiveButton = (TextView) dialogView.findViewById(R.id.dialog_button_positive);
        positiveButton.setText(R.string.save);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank names are ignored; otherwise the category is changed in place before the
                // host is notified, so onFilterChanged sees the new values.
                if (hasName) {
                    category.name = nameEdit.getText().toString().trim();
                    category.colorIndex = (int) colorButton.getTag();
                    saveListener.onFilterChanged(self);
                    dialog.dismiss();
                }
            }
        });

        // Delete is offered only for categories whose id is above 1.
        if (category.id > 1) {
            TextView neutralButton = (TextView) dialogView.findViewById(R.id.dialog_button_neutral);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(R.string.delete);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the fragment is detached or its state is already saved, the
                    // IllegalStateException is swallowed and the click does nothing.
                    try {
                        ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                        confirmDialog.configure(R.string.dialog_confirm_delete,
                                R.string.dialog_delete_cat_message, R.string.delete);
                        confirmDialog.setIcon(R.drawable.ic_delete);
                        // The confirmation dialog receives this dialog so it can act on its
                        // category, and this dialog closes straight away.
                        confirmDialog.deleteHelper = self;
                        confirmDialog.setCancelable(true);
                        confirmDialog.show(requireActivity().getSupportFragmentManager(), "DialogConfirm");
                        dialog.dismiss();
                    } catch (IllegalStateException ignore) {}
                }
            });
        }

        builder.setView(dialogView);

        // A custom title view lets the text switch between the new and edit titles chosen above.
        ConstraintLayout titleHolder = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
        TextView titleView = (TextView) titleHolder.findViewById(R.id.dialog_title);
        titleView.setText(titleId);

        builder.setCustomTitle(titleHolder);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog currentDialog = getDialog();
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed while its view is torn down.
        if (null != currentDialog && getRetainInstance()) {
            currentDialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Grid adapter over the palette, one swatch per primary colour, filled with that colour and
     * stroked with its theme colour. The swatch at selectedColor is raised and recorded as the
     * dialog's selectedColorView.
     */
    public class ColorAdapter extends BaseAdapter {
        public Context context;
        public int selectedColor;

        public ColorAdapter(Context context, int selectedColor) {
            this.context = context;
            this.selectedColor = selectedColor;
        }

        @Override
        public int getCount() {
            return ColorPalette.primaryColors.length;
        }

        @Override
        public Object getItem(int i) {
            // The grid click handler works from the position and the swatch tag, so items and ids
            // are not used.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled cells are reused, and each bind resets the tag, fill, stroke and elevation,
            // so a reused swatch carries nothing over from its last position.
            if (null == view) {
                view = View.inflate(context, R.layout.btn_colorpicker, null);
            }

            FrameLayout colorFrame = (FrameLayout) view;
            TextView colorHolder = (TextView) colorFrame.getChildAt(0);
            colorHolder.setTag(position);
            GradientDrawable bgShape = (GradientDrawable) ((GradientDrawable) colorHolder.getBackground().getCurrent()).mutate();
            bgShape.setColor(ColorPalette.getPrimaryColor(position));
            // Both branches set the same stroke; only the elevation and the selectedColorView
            // update tell the selected swatch apart.
            if (position == selectedColor) {
                bgShape.setStroke(AppSettings.spacing4, ColorPalette.getThemeColor(position));
                ViewCompat.setElevation((View) colorHolder, (float) AppSettings.spacing5);
                selectedColorView = colorHolder;
            } else {
                bgShape.setStroke(AppSettings.spacing4, ColorPalette.getThemeColor(position));
                ViewCompat.setElevation((View) colorHolder, 0f);
            }
            colorHolder.setBackground(bgShape);
            return colorFrame;
        }
    }

    /**
     * Caches the icon image inside each inflated icon button so binding does not look it up again.
     */
    public static class IconHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public ImageView iconView;

        public IconHolder(View v) {
            super(v);
            this.itemView = v;
            this.iconView = (ImageView) v.findViewById(R.id.dialog_edit_cat_icon);
        }
    }

    /**
     * Recycler adapter over iconNames. It binds each cell's image, name tag and tint, and attaches
     * an IconClickListener that changes the dialog's selection through owner.
     */
    public class IconAdapter extends RecyclerView.Adapter {

        // dialogo que contiene el adaptador, usado por los listeners de cada icono
        public final EditCategoryDialog owner = EditCategoryDialog.this;
        public Context context;
        /**
         * Name highlighted when cells are bound; it is fixed when the adapter is built from the
         * category's icon name.
         */
        public String selectedIcon;

        public IconAdapter(Context context, String selectedIcon) {
            super();
            this.context = context;
            this.selectedIcon = selectedIcon;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.btn_iconpicker, parent, false);
            return new IconHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IconHolder iconHolder = (IconHolder) holder;
            String iconName = iconNames[position];
            iconHolder.iconView.setImageResource(CategoryCache.getIconId(iconName));
            iconHolder.iconView.setTag(iconName);
            // The matching icon gets the accent tint and elevation and becomes the dialog's
            // selectedIconView; every other icon gets the black tint and no elevation.
            if (iconName.equals(selectedIcon)) {
                iconHolder.iconView.setColorFilter(accentColor);
                ViewCompat.setElevation((View) iconHolder.iconView, (float) AppSettings.spacing5);
                selectedIconView = iconHolder.iconView;
            } else {
                iconHolder.iconView.setColorFilter(blackColor);
                ViewCompat.setElevation((View) iconHolder.iconView, 0f);
            }
            // A new listener is attached on every bind, so it always refers to the holder
            // currently bound.
            iconHolder.itemView.setOnClickListener(new IconClickListener(this, iconHolder));
        }

        @Override
        public int getItemCount() {
            return iconNames.length;
        }
    }
}
