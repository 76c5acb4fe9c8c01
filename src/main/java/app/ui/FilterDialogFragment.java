/*
 * Builds a filter dialog where the user picks categories, a stars-only toggle, tags, photo-only or
 * video-only media, a private-only option and a sort order, all held in public fields. The host
 * may preset fields or call initFilterState before showing. onAttach casts the host to
 * FilterListener, onCreateDialog restores state from the saved bundle or from AppSettings and
 * wires the click listeners, onStart stores the dialog, and onResume builds the category buttons,
 * which needs that stored dialog. The filter button writes order, tags and privateOnly to
 * AppSettings and notifies the listener; cancel clears several AppSettings fields instead.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.model.ColorItem;
import app.util.AppSettings;
import app.util.CategoryCache;
import app.util.CategoryViews;

import com.vellarel.travelness_travel_diary.R;

import java.util.ArrayList;
import java.util.List;

public class FilterDialogFragment extends DialogFragment {
    /**
     * Set in onStart; while it is null setupCategoryButtons does nothing, and the cancel and
     * filter buttons dismiss through it.
     */
    public Dialog dialog = null;
    public TextView removeButton;
    public LinearLayout catsContainer, tagContainer;
    public ScrollView filterScroll;
    /**
     * Holds the category selection; it may come from initFilterState, be created in
     * onCreateDialog, or be replaced there when useDefaults is set.
     */
    public CategoryViews catFilter;
    public Context context;
    /**
     * Replaced in onCreateDialog by AppSettings.getSectionList, and this same list object is
     * assigned to both AppSettings.primaryList and secondaryList on apply.
     */
    public List<String> selectedTags = new ArrayList<>();
    public CheckBox photosCheckBox, videosCheckBox, privateCheckBox;
    public View photosOption, videosOption, tagButton, tagScroll;
    public FilterListener listener;
    /**
     * orderBy is an index into AppSettings.orderByLabels and one of the four cases of
     * selectOrderBy, 0 to 3.
     */
    public int orderBy, albumId;
    /**
     * useDefaults chooses which AppSettings values seed a dialog with no saved state;
     * showFilterMedia and hasVideos decide whether the photo and video rows are shown.
     */
    public boolean onlyStars, hideStars, showOrderBy = true, useDefaults = false, onlyPhotos, onlyVideos, hasVideos, privateOnly = false, showFilterMedia = false;
    public TextView superText, orderBySummary;
    public ImageView superIcon, orderByIcon, privateIcon;
    public View orderByContainer, orderDateNew, orderDateNewButton, orderCatPop, orderCatName, orderDateOld, selectedOrderView;
    /**
     * Implemented by the hosting activity, as onAttach enforces; called when the user applies the
     * filter.
     */
    public interface FilterListener {
        void onFilterChanged(DialogFragment dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onStart, so dialog is already set here; rebuilding on each resume
        // reflects the current onlyStars and selected ids.
        setupCategoryButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        if (dialog != null) {
            // makes it so dialog is not closed when touching outside area
            if (dialog.getWindow() != null) {
                dialog.setCanceledOnTouchOutside(false);
                // lets the dialog's inputs take focus and use the soft keyboard
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
    }

    /**
     * Lays the category buttons into catsContainer at a width derived from the screen, gives each
     * one a toggle listener, then sizes the surrounding scroller to its content up to a cap.
     */
    public final void setupCategoryButtons(){
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                Resources res = context.getResources();
                window. getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Width in pixels is the larger of dialog_width and dialog_ptj percent of the
                // screen width, minus dp30; for example 600, 80 and a 1080 px screen give max(600,
                // 864) minus dp30, so 774 when dp30 is 90.
                int width = (int) Math.max(res.getDimension(R.dimen.dialog_width), res.getDimension(R.dimen.dialog_ptj) * metrics.widthPixels / 100) - (int) res.getDimension(R.dimen.dp30);
                // The expanded flag is true only when catFilter.moreContainer exists and is
                // visible; onlyStars is passed through, which is why the stars toggle triggers a
                // rebuild.
                catFilter.populateCategories(null, catsContainer, width, false, catFilter.moreContainer != null && catFilter.moreContainer.getVisibility() == View.VISIBLE, true, onlyStars, (NestedScrollView) catsContainer.getParent());
                for (final ViewGroup button : catFilter.categoryViews) {
                    // Each button's tag is a three-character prefix followed by the category id,
                    // so a tag such as abc42 yields id 42; a remainder that is not an integer
                    // throws NumberFormatException.
                    final ColorItem category = CategoryCache.getCategory(Integer.parseInt(button.getTag().toString().substring(3)));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TextView textview = button.findViewById(R.id.button_text);

                            // Buttons with an icon are repainted on the button background plus the
                            // label background; plain buttons only on their first child's
                            // background, which also gets a stroke.
                            if (category.hasIcon()) {
                                // Resetting to a fresh drawable and calling mutate keeps the color
                                // change on this button instead of on drawable state shared with
                                // others from the same resource.
                                button.setBackground(ContextCompat.getDrawable(context, R.drawable.button_icon_full));
                                GradientDrawable gradientDrawable = (GradientDrawable) ((GradientDrawable) button.getBackground().getCurrent()).mutate();
                                // The activated state is the selection flag: one tap activates and
                                // adds the id to catFilter, the next deactivates and removes it.
                                if (!button.isActivated()) {
                                    button.setActivated(true);
                                    gradientDrawable.setColor(category.getDarkColorRes());
                                    ViewCompat.setElevation(button, AppSettings.spacing3);
                                    catFilter.addSelectedId(category.id);
                                } else {
                                    button.setActivated(false);
                                    gradientDrawable.setColor(category.getColor());
                                    ViewCompat.setElevation(button, AppSettings.spacing1);
                                    // The Integer cast makes List.remove drop the id value; with a
                                    // plain int it would remove the element at that index instead.
                                    catFilter.selectedIds.remove((Integer) category.id);
                                }
                                button.setBackground(gradientDrawable);
                                // The label behind the icon shows the category color while
                                // selected and colorBlancoDark when not.
                                gradientDrawable = (GradientDrawable) ((GradientDrawable) textview.getBackground().getCurrent()).mutate();
                                if (button.isActivated()) {
                                    gradientDrawable.setColor(category.getColorRes());
                                } else {
                                    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.colorBlancoDark));
                                }
                                textview.setBackground(gradientDrawable);
                            } else {
                                TextView textView = (TextView) button.getChildAt(0);
                                GradientDrawable gd = (GradientDrawable) ((GradientDrawable) textView.getBackground().getCurrent()).mutate();
                                // Selected plain buttons get the category fill with a dark stroke;
                                // deselected ones get a colorBlancoDark fill stroked in the plain
                                // category color.
                                if (!button.isActivated()) {
                                    button.setActivated(true);
                                    gd.setColor(category.getColorRes());
                                    gd.setStroke(AppSettings.spacing4, category.getDarkColorRes());
                                    ViewCompat.setElevation(button, AppSettings.spacing1);
                                    catFilter.addSelectedId(category.id);
                                } else {
                                    button.setActivated(false);
                                    gd.setColor(ContextCompat.getColor(context, R.color.colorBlancoDark));
                                    gd.setStroke(AppSettings.spacing4, category.getColor());
                                    ViewCompat.setElevation(button, AppSettings.spacing3);
                                    catFilter.selectedIds.remove((Integer) category.id);
                                }
                                textView.setBackground(gd);
                            }
                        }
                    });
                }
                catsContainer.setVisibility(View.VISIBLE);
                // Measuring with UNSPECIFIED gives the full height the buttons want, not limited
                // by the scroller's current size.
                catsContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int height = catsContainer.getMeasuredHeight();
                NestedScrollView scroller = (NestedScrollView) catsContainer.getParent();
                ViewGroup.LayoutParams layoutParams = scroller.getLayoutParams();
                // Caps the scroller at spacing10 times 30 pixels; with spacing10 of 10, a 450 px
                // list gets a 300 px scroller and scrolls, while a 200 px list keeps 200.
                layoutParams.height = Math.min(height, AppSettings.spacing10 * 30);
                scroller.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Does nothing when hideStars is set, because superIcon and superText are only looked up when
     * the stars row is shown.
     */
    public final void updateSuperIcon() {
        if (!hideStars) {
            if (onlyStars) {
                superIcon.setImageResource(R.drawable.ic_star);
                superText.setText(R.string.only_stars);
            } else {
                superIcon.setImageResource(R.drawable.ic_star_off);
                superText.setText(R.string.all_memories);
            }
        }
    }

    /**
     * When called before onCreateDialog, this catFilter and its selection are kept there unless
     * useDefaults replaces it; the context parameter shadows the field and is not stored.
     */
    public void initFilterState(Context context, String selectedCatsIds, int albumId, boolean hideSuper) {
        catFilter = new CategoryViews(context);
        catFilter.setSelectedIds(selectedCatsIds);
        this.albumId = albumId;
        hideStars= hideSuper;
    }

    /**
     * Requires selectedOrderView to be non-null, which onCreateDialog sets before its first call.
     * A value outside 0 to 3 is still stored and clears the old highlight, but activates nothing
     * and leaves selectedOrderView on the old view.
     */
    public final void selectOrderBy(int value) {
        orderBy = value;
        selectedOrderView.setActivated(false);
        switch (value) {
            case 0:
                orderDateNew.setActivated(true);
                selectedOrderView = orderDateNew;
                break;
            case 1:
                orderCatPop.setActivated(true);
                selectedOrderView = orderCatPop;
                break;
            case 2:
                orderCatName.setActivated(true);
                selectedOrderView = orderCatName;
                break;
            case 3:
                orderDateOld.setActivated(true);
                selectedOrderView = orderDateOld;
                break;
        }
    }

    /**
     * orderBy, selectedTags and privateOnly are not written here, so a restored dialog keeps
     * whatever those fields hold instead of reading AppSettings.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedCatsIds", catFilter.getSelectedIdString());
        outState.putInt("albumId", albumId);
        outState.putBoolean("hideStars", hideStars);
        outState.putBoolean("onlyStars", onlyStars);
        outState.putBoolean("showOrderBy", showOrderBy);
        outState.putBoolean("showFilterMedia", showFilterMedia);
        outState.putBoolean("onlyPhotos", onlyPhotos);
        outState.putBoolean("hasVideos", hasVideos);
        outState.putBoolean("onlyVideos", onlyVideos);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // The activity serves as context for inflation, resources and setupCategoryButtons;
        // requireActivity throws if the fragment is not attached.
        context = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflate the layout
        View view = View.inflate(context, R.layout.dialog_filters, null);

        filterScroll = view.findViewById(R.id.filter_scroll);
        catsContainer = view.findViewById(R.id.filter_cats_container);
        tagContainer = view.findViewById(R.id.filter_tag_container);
        tagButton = view.findViewById(R.id.filter_tag_button);
        tagScroll = view.findViewById(R.id.filter_tag_scroll);

        // set previous state
        if (catFilter == null) {
            // Created only when initFilterState has not already supplied one, so a preset
            // selection survives.
            catFilter = new CategoryViews(getContext());
        }
        if (savedInstanceState != null) {
            // Restoring from the bundle overrides anything set through initFilterState or the
            // public fields before the dialog was recreated.
            catFilter.setSelectedIds(savedInstanceState.getString("selectedCatsIds", ""));
            albumId = savedInstanceState.getInt("albumId");
            hideStars = savedInstanceState.getBoolean("hideStars");
            onlyStars = savedInstanceState.getBoolean("onlyStars");
            showOrderBy = savedInstanceState.getBoolean("showOrderBy");
            // The media flags are read only when the media rows were shown; otherwise they keep
            // their field values.
            showFilterMedia = savedInstanceState.getBoolean("showFilterMedia", false);
            if (showFilterMedia) {
                onlyPhotos = savedInstanceState.getBoolean("onlyPhotos");
                hasVideos = savedInstanceState.getBoolean("hasVideos");
                onlyVideos = savedInstanceState.getBoolean("onlyVideos");
            }
        } else {
            // gather from settings
            if (useDefaults) {
                // useDefaults discards any initFilterState selection and seeds from
                // AppSettings.filterText, pendingCount and getSectionList(true); privateOnly comes
                // from hiddenFlag only when needsValidatePurchases is set.
                catFilter = new CategoryViews(context);
                catFilter.setSelectedIds(AppSettings.filterText);
                orderBy = AppSettings.pendingCount;
                selectedTags = AppSettings.getSectionList(true);
                if (AppSettings.needsValidatePurchases) {
                    privateOnly = AppSettings.hiddenFlag;
                }
            } else {
                // Without useDefaults, privateOnly, orderBy and tags come from pendingFlag,
                // filterOrderBy and getSectionList(false), while the category selection is left as
                // it is.
                privateOnly = AppSettings.pendingFlag;
                orderBy = AppSettings.filterOrderBy;
                selectedTags = AppSettings.getSectionList(false);
            }
        }
        // Runs after every branch above, so it receives whichever catFilter instance is final;
        // placed before the useDefaults branch it would load into an instance that is then
        // replaced.
        DiaryDatabase.getInstance(context).loadCategories(albumId, catFilter);

        // The remove option appears when any filter is active, for example a single selected tag
        // or onlyStars alone; a null selectedIds counts as no categories.
        if (onlyStars || (catFilter.selectedIds != null && !catFilter.selectedIds.isEmpty()) || !selectedTags.isEmpty() || onlyPhotos || onlyVideos || privateOnly) {
            removeButton = view.findViewById(R.id.filter_remove);
            removeButton.setText(getString(R.string.no_res_remove).toLowerCase());
            removeButton.setVisibility(View.VISIBLE);
            VectorDrawableCompat removeIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_remove_filter, removeButton.getContext().getTheme());
            removeButton.setCompoundDrawablesWithIntrinsicBounds(removeIcon, null, null, null);
            removeButton.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dp8));
            // Clears the filters in fields and views and hides itself; it also empties
            // AppSettings.secondaryList at once, before any apply or cancel.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onlyStars = false;
                    if (!hideStars) updateSuperIcon();
                    // A new empty list followed by a rebuild redraws every category button as
                    // unselected.
                    catFilter.selectedIds = new ArrayList<>();
                    setupCategoryButtons();
                    selectedTags = new ArrayList<>();
                    AppSettings.secondaryList = new ArrayList<>();
                    tagContainer.setVisibility(View.GONE);
                    removeButton.setVisibility(View.GONE);
                    if (showFilterMedia) {
                        onlyPhotos = false;
                        photosCheckBox.setChecked(false);
                        onlyVideos = false;
                        // videosCheckBox stays null when hasVideos was false, hence the check.
                        if (videosCheckBox != null) videosCheckBox.setChecked(false);
                    }
                    privateOnly = false;
                    // privateIcon and privateCheckBox exist only when needsValidatePurchases is
                    // set, since they are looked up only in that case below.
                    if (AppSettings.needsValidatePurchases) {
                        privateIcon.setActivated(false);
                        privateCheckBox.setChecked(privateOnly);
                    }
                }
            });
        }
        // With hideStars the whole stars row is hidden and superIcon stays null.
        if (hideStars) {
            view.findViewById(R.id.dialog_filter_super_container).setVisibility(View.GONE);
        } else {
            superIcon = view.findViewById(R.id.dialog_filter_super);
            superText = view.findViewById(R.id.dialog_filter_super_text);
            updateSuperIcon();
            // Shared by icon and text; toggling onlyStars also rebuilds the category buttons
            // because populateCategories receives that flag.
            View.OnClickListener superClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onlyStars = !onlyStars;
                    updateSuperIcon();
                    setupCategoryButtons();
                }
            };
            superIcon.setOnClickListener(superClick);
            superText.setOnClickListener(superClick);
        }
        if (selectedTags.isEmpty()) {
            tagScroll.setVisibility(View.GONE);
        } else {
            // A tag chip removes itself on tap, and the object in its view tag is removed from
            // selectedTags, so that tag must equal the tag text; the strip hides when the last one
            // goes.
            View.OnClickListener tagClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tagContainer.removeView(view);
                    selectedTags.remove((String) view.getTag());
                    if (selectedTags.isEmpty()) tagScroll.setVisibility(View.GONE);
                }
            };
            for (String tag : selectedTags) {
                FrameLayout tagView = CategoryViews.createTag(getContext(), tag);
                tagView.setOnClickListener(tagClick);
                tagContainer.addView(tagView);
            }
        }
        // The button for adding tags is hidden whenever this dialog is built.
        tagButton.setVisibility(View.GONE);

        // Media rows are shown only when showFilterMedia is set; the video row also needs
        // hasVideos, so videosCheckBox can be null while photosCheckBox is not.
        if (showFilterMedia) {
            photosOption = view.findViewById(R.id.filter_photos);
            photosOption.setVisibility(View.VISIBLE);
            photosCheckBox = view.findViewById(R.id.filter_photos_checkbox);
            photosCheckBox.setChecked(onlyPhotos);
            photosOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the photos flag; selecting photos clears videos, keeping at most one
                    // of the two set.
                    onlyPhotos = !onlyPhotos;
                    photosCheckBox.setChecked(onlyPhotos);
                    // so both cant be selected
                    if (onlyPhotos && onlyVideos) {
                        onlyVideos = false;
                        if (videosCheckBox != null) videosCheckBox.setChecked(false);
                    }
                }
            });
            if (hasVideos) {
                videosOption = view.findViewById(R.id.filter_videos);
                videosOption.setVisibility(View.VISIBLE);
                videosCheckBox = view.findViewById(R.id.filter_videos_checkbox);
                videosCheckBox.setChecked(onlyVideos);
                videosOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onlyVideos = !onlyVideos;
                        videosCheckBox.setChecked(onlyVideos);
                        // so both cant be selected
                        if (onlyPhotos && onlyVideos) {
                            onlyPhotos = false;
                            photosCheckBox.setChecked(false);
                        }
                    }
                });
            }
        }

        // The private row is shown only when needsValidatePurchases is set; otherwise it is hidden
        // and its icon and checkbox fields stay null.
        View privateContainer = view.findViewById(R.id.filter_private);
        if (AppSettings.needsValidatePurchases) {
            privateIcon = view.findViewById(R.id.filter_private_icon);
            privateCheckBox = view.findViewById(R.id.filter_private_checkbox);
            privateIcon.setActivated(privateOnly);
            privateCheckBox.setChecked(privateOnly);
            privateContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privateOnly = !privateOnly;
                    privateIcon.setActivated(privateOnly);
                    privateCheckBox.setChecked(privateOnly);
                }
            });
        } else {
            privateContainer.setVisibility(View.GONE);
        }

        // order by view
        if (showOrderBy) {
            orderBySummary = view.findViewById(R.id.orderby_summary);
            // orderBy indexes orderByLabels directly, so a value outside the array's range throws
            // here.
            orderBySummary.setText(getString(R.string.filter_order, AppSettings.orderByLabels[orderBy]));
            orderByIcon = view.findViewById(R.id.orderby_more_icon);
            orderByContainer = view.findViewById(R.id.orderby_container);
            orderByContainer.setVisibility(View.GONE);
            orderDateNew = view.findViewById(R.id.orderby_date_new);
            orderDateNewButton = view.findViewById(R.id.orderby_date_new_button);
            orderCatPop = view.findViewById(R.id.orderby_cat_pop);
            view.findViewById(R.id.orderby_cat_pop_button);
            orderCatName = view.findViewById(R.id.orderby_cat_name);
            view.findViewById(R.id.orderby_cat_name_button);
            orderDateOld = view.findViewById(R.id.orderby_date_old);
            view.findViewById(R.id.orderby_date_old_button);
            // Gives selectOrderBy a view to deactivate on its first call, made a few lines below.
            selectedOrderView = orderDateNewButton;

            View moreOrderBy = view.findViewById(R.id.orderby_more);
            moreOrderBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expands or collapses the option list; while open, the summary drops the
                    // current label, and the scroll to the bottom is posted 100 ms later, after
                    // the list has been made visible.
                    if (orderByContainer.getVisibility() == View.GONE){
                        orderByIcon.setImageResource(R.drawable.ic_less);
                        orderByContainer.setVisibility(View.VISIBLE);
                        orderBySummary.setText(getString(R.string.filter_order, ""));
                        new Handler().postDelayed(new Runnable(){
                            public void run(){
                                filterScroll.scrollTo(0, filterScroll.getBottom());
                            }
                        }, 100L);
                    } else {
                        orderByIcon.setImageResource(R.drawable.ic_more);
                        orderByContainer.setVisibility(View.GONE);
                        // Collapsing shows the label of the current orderBy, which may have
                        // changed through the option clicks.
                        orderBySummary.setText(getString(R.string.filter_order, AppSettings.orderByLabels[orderBy]));
                    }
                }
            });
            selectOrderBy(orderBy);

            // Each option row is a LinearLayout whose first child carries its number as a string
            // tag; a tag of 2 calls selectOrderBy(2), which highlights orderCatName, and a
            // non-numeric tag throws NumberFormatException.
            View.OnClickListener orderClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout orderButton = (LinearLayout) view;
                    selectOrderBy(Integer.parseInt((String) orderButton.getChildAt(0).getTag()));
                }
            };
            orderDateNew.setOnClickListener(orderClick);
            orderCatPop.setOnClickListener(orderClick);
            orderCatName.setOnClickListener(orderClick);
            orderDateOld.setOnClickListener(orderClick);
        } else {
            // Without the order section selectedOrderView stays null, so selectOrderBy must not be
            // called in that case.
            view.findViewById(R.id.orderby_more).setVisibility(View.GONE);
        }

        TextView negativeButton = view.findViewById(R.id.dialog_button_negative);
        negativeButton.setText(R.string.cancel);
        // Cancel does not notify the listener; it resets AppSettings.secondaryList, filterText,
        // pendingCount and hiddenFlag, so the values the useDefaults branch reads are cleared too.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.secondaryList = new ArrayList<>();
                AppSettings.filterText = "";
                AppSettings.pendingCount = 0;
                AppSettings.hiddenFlag = false;
                dialog.dismiss();
            }
        });
        TextView positiveButton = view.findViewById(R.id.dialog_button_positive);
        positiveButton.setText(R.string.filter);
        // Apply saves orderBy under int setting key 1, assigns the same selectedTags list to
        // primaryList and secondaryList, and stores privateOnly in pendingFlag. It then passes
        // this fragment, whose public fields hold the chosen filters, to the listener before
        // dismissing.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.saveIntSetting(requireContext(),1, orderBy);
                AppSettings.primaryList = selectedTags;
                AppSettings.secondaryList = selectedTags;
                AppSettings.pendingFlag = privateOnly;
                listener.onFilterChanged(FilterDialogFragment.this);
                dialog.dismiss();
            }
        });
        // set view
        builder.setView(view);

        // set title text
        ConstraintLayout customTitle = (ConstraintLayout) View.inflate(requireContext(), R.layout.dialog_title, null);
        // The custom title layout replaces the standard AlertDialog title.
        TextView dialogTitle = customTitle.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.filters_title));
        builder.setCustomTitle(customTitle);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    // clear the dismiss message before the view is destroyed
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getShowsDialog()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    // Ensure that the host activity implements the callback interface
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FilterListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }
}
