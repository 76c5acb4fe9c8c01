package app.util;

import static app.util.AppSettings.buttonGap;
import static app.util.AppSettings.nightMode;
import static app.util.AppSettings.resolveThemeColor;
import static app.util.AppSettings.spacing1;
import static app.util.AppSettings.spacing10;
import static app.util.AppSettings.spacing12;
import static app.util.AppSettings.spacing15;
import static app.util.AppSettings.spacing2;
import static app.util.AppSettings.spacing3;
import static app.util.AppSettings.spacing4;
import static app.util.AppSettings.spacing5;
import static app.util.AppSettings.spacing6;
import static app.util.AppSettings.textSizeSp14;
import static app.util.AppSettings.textSizeSp28;
import static app.util.DateAndTextUtils.newViewId;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.ui.DiaryDatabase;
import app.model.ColorItem;

import com.vellarel.travelness_travel_diary.ActivityConfigFrame;
import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

import java.util.ArrayList;
import java.util.List;

// класс для создания кнопок с цветами категорий
public class CategoryViews {
	
	// поля
	public Context context; // контекст
	public Resources resources; // ресурсы
	
	/**
	 * Used when populateCategories gets an activity. When activity is null, selectedIds decides
	 * the highlighting instead.
	 */
	public int selectedId = 1; // id выбранной категории в базе данных
	/**
	 * Order here decides button order. setSelectedIds replaces the list, and addSelectedId appends
	 * without duplicates.
	 */
	public List<Integer> selectedIds = new ArrayList<>(); // id всех выбранных категорий в базе данных

	// ui
	public List<ViewGroup> categoryViews; // кнопки с категориями
	/**
	 * Rebuilt by every populateCategories call. Set to null when everything fits in two rows and
	 * no separate plus row is needed.
	 */
	public LinearLayout moreContainer = null; // контейнер с дополнительными категориями
	public FrameLayout plusButton = null, showMoreButton = null, showLessButton = null; // плюс и кнопки "показать ещё" и "показать меньше"
	
	// данные
	public List<ColorItem> mainCategories; // основные пользовательские категории
	public List<ColorItem> extraCategories; // категории для отображения с фотографиями
	/**
	 * Checked before CategoryCache in getSelectedCategories. Lookups fall through to the shared
	 * cache when it has no entry.
	 */
	public SparseArray<ColorItem> categoryCache = new SparseArray<>(); // кэш категорий по id
	
	// КОНСТРУКТОР
	public CategoryViews(Context context) {
		// контекст и ресурсы
		this.context = context;
		resources = context.getResources();
		
		// кэш
		if (CategoryCache.categories == null || CategoryCache.categories.isEmpty()) {
			// Fills the shared cache only when it is empty. The per-id map is added to, not
			// replaced, and favoriteCategories is not set here.
			CategoryCache.categories = DiaryDatabase.getInstance(context).getCategories(null); // список категорий с их количеством заметок
			for (ColorItem category : CategoryCache.categories)
				CategoryCache.categoriesById.put(category.id, category);
		}
	}
	
	// стандартная кнопка с цветом категории
	public ViewGroup createCategoryButton(ColorItem cat, boolean selected) {
		
		// контейнер
		FrameLayout categoryLayout = (FrameLayout) View.inflate(context, R.layout.btn_cat, null);
		// Tag "cat<id>", e.g. "cat7", lets a caller find this button with findViewWithTag.
		categoryLayout.setTag("cat" + cat.id);
		
		// кнопка с цветом категории
		TextView categoryButton = (TextView) categoryLayout.findViewById(R.id.awe_cat_button);
		categoryButton.setTag("cat" + cat.id);
		// Fresh id per button, so buttons inflated from the same layout do not share one id.
		categoryButton.setId(newViewId());
		
		// текст
		categoryButton.setText(cat.name);
		if (nightMode) {
			if (selected) categoryButton.setTextColor(ContextCompat.getColor(context, R.color.textDarkGray));
			else categoryButton.setTextColor(ContextCompat.getColor(context, R.color.textNormal));
		}
		
		// стили для обычной кнопки
		categoryButton.setPressed(false);
		categoryLayout.setActivated(selected);
		categoryButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_cat));
		// Drawables from one resource share state. mutate gives this button its own copy, so its
		// colors do not leak to other buttons. getCurrent must yield a GradientDrawable or the
		// cast fails.
		GradientDrawable shape = (GradientDrawable) ((GradientDrawable) categoryButton.getBackground().getCurrent()).mutate();
		if (selected) {
			shape.setColor(cat.getColorRes());
			shape.setStroke(spacing4, cat.getDarkColorRes());
		}
		else {
			shape.setColor(ContextCompat.getColor(context, R.color.darkBg));
			shape.setStroke(spacing4, cat.getColor());
		}
		categoryButton.setBackground(shape);
		categoryButton.setPadding(spacing12, spacing10, spacing12, spacing10);
		
		// установить кнопке её иконку, если у неё она есть
		if (cat.iconId > 0) {
			int iconId = cat.iconId;
			Drawable icon = VectorDrawableCompat.create(resources, iconId, categoryButton.getContext().getTheme());
			categoryButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			categoryButton.setCompoundDrawablePadding(AppSettings.spacing8);
		}
		
		// тень
		if (!nightMode) ViewCompat.setElevation(categoryButton, spacing3);
		
		// вернуть контейнер с кнопкой
		return categoryLayout;
	}
	
	// кнопка с цветом и значком категории
	public ViewGroup createIconCategoryButton(ColorItem cat, boolean selected) {
		
		// контейнер кнопки
		ViewGroup iconLayout = (ViewGroup) View.inflate(context, R.layout.btn_cat_icon, null);
		iconLayout.setId(newViewId());
		iconLayout.setTag("cat" + cat.id);
		iconLayout.setActivated(selected);
		
		// кнопка с картинкой категории
		ImageView categoryIcon = (ImageView) iconLayout.findViewById(R.id.button_icon);
		categoryIcon.setImageResource(cat.iconId);
		
		// текст
		TextView categoryText = (TextView) iconLayout.findViewById(R.id.button_text);
		categoryText.setText(cat.name);
		if (nightMode) {
			if (selected) {
				categoryText.setTextColor(ContextCompat.getColor(context, R.color.textDarkGray));
				categoryIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorBlancoLight));
			}
			else {
				categoryText.setTextColor(ContextCompat.getColor(context, R.color.textNormal));
				categoryIcon.setColorFilter(ContextCompat.getColor(context, R.color.textDarkGray));
			}
		}
		
		// стили кнопки
		iconLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.button_icon_full));
		// Same mutate rule as the plain button. A selected button also sits higher (spacing3
		// against spacing1).
		GradientDrawable shapeIcon = (GradientDrawable) ((GradientDrawable) iconLayout.getBackground().getCurrent()).mutate();
		if (selected) {
			shapeIcon.setColor(cat.getDarkColorRes());
			ViewCompat.setElevation(iconLayout, spacing3);
		}
		else {
			shapeIcon.setColor(cat.getColor());
			ViewCompat.setElevation(iconLayout, spacing1);
		}
		iconLayout.setBackground(shapeIcon);
		
		// контейнер текста
		categoryText.setBackground(ContextCompat.getDrawable(context, R.drawable.button_icon_border));
		// The text strip gets its own mutated shape, so its fill can differ from the outer frame.
		GradientDrawable shapeText = (GradientDrawable) ((GradientDrawable) categoryText.getBackground().getCurrent()).mutate();
		if (selected) shapeText.setColor(cat.getColorRes());
		else shapeText.setColor(ContextCompat.getColor(context, R.color.darkBg));
		categoryText.setBackground(shapeText);
		
		// вернуть контейнер с кнопкой внутри
		return iconLayout;
	}
	
	// добавить категорию в виде маленького значка
	public ConstraintLayout addSmallIconCategory(LinearLayout container, int categoryId) {
		
		// данные
		ColorItem cat = CategoryCache.getCategory(categoryId);
		
		// контейнер кнопки
		ConstraintLayout iconLayout = (ConstraintLayout) View.inflate(context, R.layout.btn_cat_icon_small, null);
		iconLayout.setTag(categoryId);
		iconLayout.setId(newViewId());
		iconLayout.setId(newViewId());
		iconLayout.setTag("cat" + cat.id);
		
		// кнопка с картинкой категории
		ImageView categoryIcon = (ImageView) iconLayout.findViewById(R.id.button_icon);
		categoryIcon.setImageResource(cat.iconId);
		
		// стили кнопки
		iconLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.button_icon_full));
		GradientDrawable shapeIcon = (GradientDrawable) ((GradientDrawable) iconLayout.getBackground().getCurrent()).mutate();
		shapeIcon.setColor(cat.getDarkColorRes());
		ViewCompat.setElevation(iconLayout, spacing1);
		
		// добавить кнопку в контейнер (без margin)
		container.addView(iconLayout);
		
		// вернуть просто контейнер
		return iconLayout;
	}
	
	// заполнить категориями контейнер; ВАЖНО: если всего слишком много категорий, появится ещё несколько дополнительных строк с кнопкой показа
	public LinearLayout populateCategories(final Activity activity, final LinearLayout container, int containerWidth, boolean addPlus, boolean showMore, boolean onlyMainCategories, boolean showWithPhotos, NestedScrollView fullScroll) {
		
		// очистка контейнера и его сброс
		container.removeAllViews(); // всех кнопок как такового нет
		// Each call starts from scratch. categoryViews and moreContainer are replaced, so
		// references from an earlier call point to views no longer in the container.
		categoryViews = new ArrayList<>();
		List<List<ViewGroup>> rows = new ArrayList<>();
		moreContainer = new LinearLayout(context); // сброс старого объекта
		moreContainer.setOrientation(LinearLayout.VERTICAL);
		moreContainer.setTag("moreCatsContainer");
		
		// сброс полей
		int width = 0, currentWidth = 0, catId;
		// Usable row width, e.g. a 1080 px container with dp20 = 60 px leaves 1020 px.
		int maxWidth = containerWidth - (int) resources.getDimension(R.dimen.dp20); // ограничение ширины: ширина контейнера с отступами по краям
		// Two rows stay open at once. A button goes back into the previous row when it still fits
		// there, so a narrow button can fill a gap left by a wide one.
		LinearLayout layout = null; // предыдущая строка кнопок
		LinearLayout currentRow = new LinearLayout(context); // текущая (последняя) строка кнопок
		currentRow.setOrientation(LinearLayout.HORIZONTAL);
		
		// сперва выбранные категории
		List<ColorItem> catList = new ArrayList<>(getSelectedCategories(showWithPhotos));
		// Selected categories come first, and their ids block duplicates from the lists added
		// after.
		List<Integer> ids = new ArrayList<>(catList.size()); // отдельно хранятся id каждой категории; id не добавляются по defaultCatsList
		for (ColorItem category : catList)
			ids.add(category.id);
		List<List<ColorItem>> categoryLists = new ArrayList<>();
		
		// категории по умолчанию, всегда их добавлять в самом конце, если нет такой же пользовательской
		List<ColorItem> defaultCatsList;
		
		if (!showWithPhotos) { // все категории, по умолчанию - false
			categoryLists.add(mainCategories);
			defaultCatsList = CategoryCache.categories;
		}
		else { // отобразить только те категории, у которых есть фотографии, для диалогового окна обложки
			categoryLists.add(extraCategories);
			defaultCatsList = CategoryCache.favoriteCategories;
		}
		
		// добавить пользовательские категории
		for (List<ColorItem> arrayList : categoryLists) {
			for (ColorItem category : arrayList) {
				catId = category.id;
				if (!ids.contains(catId)) { // категории могут повторяться
					catList.add(category);
					ids.add(catId);
				}
			}
		}
		
		// убедиться что выбранная категория есть в списке
		if (catList.isEmpty() && getSelectedCategory() != null && (onlyMainCategories || selectedId != 1))
			catList.add(getSelectedCategory());
		
		// добавить все другие категории по умолчанию
		if (!onlyMainCategories) {
			for (ColorItem cat : defaultCatsList) {
				catId = cat.id;
				// Default categories skip every id already listed but are not recorded in ids.
				if (!ids.contains(catId)) { // теперь все стандартные невыбранные категории добавить просто в конец
					catList.add(cat);
				}
			}
		}
		
		// кнопка неактивна если диалоговое окно настроек
		boolean deactivated = activity != null && activity.getClass().equals(ActivityConfigFrame.class);
		
		// рассортировать категории в ряды
		int rowCount = 0; // количество уже добавленных строк
		for (int j=0; j<catList.size(); j++) {
			// категория
			ColorItem cat = catList.get(j);
			// без заметок категория показывается только при наличии activity
			if (cat == null || cat.noteCount <= 0 && activity == null)
				continue;
			
			// создание кнопки
			ViewGroup button;
			// добавление иконки для кнопки, если она есть
			if (cat.hasIcon()) {
				// With an activity, only selectedId is highlighted; without one, every id in
				// selectedIds is.
				if (activity != null) button = createIconCategoryButton(cat, selectedId == cat.id || deactivated);
				else button = createIconCategoryButton(cat, selectedIds.contains(cat.id) || deactivated);
			}
			else {
				if (activity != null) button = createCategoryButton(cat, selectedId == cat.id || deactivated);
				else button = createCategoryButton(cat, selectedIds.contains(cat.id) || deactivated);
			}
			// measure(0, 0) passes UNSPECIFIED specs, giving the button's natural width before it
			// joins a row.
			button.measure(0, 0);
			int buttonWidth = button.getMeasuredWidth(); // ширина кнопки
			
			// добавить данную кнопку в предыдущую строку, в текущую или в новую строку
			if (layout != null && width + buttonWidth < maxWidth) {
				layout.addView(button); // добавить кнопку с цветом в строку
				// The gap is counted after each button, so the fit test already includes every
				// earlier gap.
				width = width + buttonWidth + buttonGap; // добавить ширину в сумму всех кнопок и дополнительно добавить отступ для следующей кнопки
			}
			else if (currentWidth + buttonWidth < maxWidth) { // текущая строка
				currentWidth = currentWidth + buttonWidth + buttonGap;
				currentRow.addView(button); // добавление кнопки
			}
			else { // иначе создать новую строку
				// Only here does a finished row leave the open pair. The first two go to
				// container, later ones to moreContainer.
				if (layout != null) {
					// первые две строки видны сразу, остальные в дополнительном контейнере
					if (rowCount < 2) container.addView(layout);
					else moreContainer.addView(layout);
					rowCount++;
				}
				
				// создать новую
				LinearLayout rowLayout = new LinearLayout(context);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.addView(button); // добавление кнопки
				// The current row becomes the previous one and keeps its width. The new row starts
				// with this button plus one gap.
				width = currentWidth;
				currentWidth = buttonWidth + buttonGap; // ширина новой строки
				layout = currentRow;
				currentRow = rowLayout; // новая линия
			}
			
			// для своих значков - изменить разметку
			categoryViews.add(button); // добавленная кнопка
			if (cat.hasIcon()) { // для значков - больше отступы
				// Layout params exist only after addView. The button is always in a LinearLayout
				// by now, whose params are MarginLayoutParams.
				ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
				layoutParam.setMargins(AppSettings.spacing3, AppSettings.spacing4, AppSettings.spacing3, AppSettings.spacing4);
				button.setLayoutParams(layoutParam);
			}
		}
		
		// есть ли строки, которые не помещаются в первые две
		boolean extend = moreContainer.getChildCount() > 0 || rowCount >= 1 && layout != null;
		
		// временные переменные
		LinearLayout rowLayout;
		
		// добавить кнопку плюс в ту же строку, если есть место
		if (addPlus) {
			
			// создание круглой кнопки с заливкой с помощью уже существующего контейнера
			plusButton = (FrameLayout) View.inflate(context, R.layout.btn_cat, null); // frameLayout
			// Reuses the category button layout. Its first child is the text view that becomes the
			// circle.
			final TextView circleView = (TextView) plusButton.getChildAt(0);
			circleView.setId(newViewId());
			circleView.setText("+");
			
			// оформление
			circleView.setTypeface(null, Typeface.BOLD);
			circleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSp28);
			circleView.setTextColor(resolveThemeColor(context, R.attr.themeColorAccent));
			circleView.setBackground(ContextCompat.getDrawable(context, R.drawable.button_cat));
			GradientDrawable shape = (GradientDrawable) ((GradientDrawable) circleView.getBackground().getCurrent()).mutate();
			int colorIndex = nightMode ? R.attr.themeColorPrimary : R.attr.themeColorTagBg; // для дневного и ночного вида разные цвета
			shape.setColor(resolveThemeColor(context, colorIndex));
			shape.setStroke(spacing4, resolveThemeColor(context, R.attr.themeColorAccent)); // обводка
			circleView.setBackground(shape);
			circleView.setPadding(spacing15, spacing2, spacing15, spacing3); 
			
			// установка
			ViewCompat.setElevation(circleView, AppSettings.spacing1); // уровень тени для кнопки
			// On API 21+ this replaces the elevation set just above with 3 raw pixels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) circleView.setElevation(3); // тень от кнопки
			
			currentRow.measure(0, 0);
			plusButton.measure(0, 0);
			
			// добавить в ту же строку или нет
			if (currentRow.getMeasuredWidth() + plusButton.getMeasuredWidth() < maxWidth - spacing10) {
				// false now means the plus is already placed. Later branches add a separate plus
				// row only while it is still true.
				addPlus = false;
				currentRow.addView(plusButton);
			}
		}
		
		// если больше двух строк - спрятать всё кроме двух первых строк
		if (extend) {
		
			// добавить оставшиеся строки в дополнительный контейнер
			if (layout != null) {
				if (container.getChildCount() < 2) container.addView(layout);
				else moreContainer.addView(layout);
			}
			if (currentRow.getChildCount() > 0) moreContainer.addView(currentRow);
			
			// добавить плюс отдельной строкой
			if (addPlus) {
				rowLayout = new LinearLayout(context); // cтрока
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.addView(plusButton);
				moreContainer.addView(rowLayout);
			}
			
			// последняя кнопка категории во второй видимой строке
			rowLayout = (LinearLayout) container.getChildAt(1); // вторая видимая строка
			View child = rowLayout.getChildAt(rowLayout.getChildCount() - 1); // последний ребёнок в строке
			// The class match is exact. When the last child is neither a FrameLayout nor a
			// ConstraintLayout, the one before it is taken as the last category button.
			ViewGroup lastCategory = (ViewGroup) (!child.getClass().equals(FrameLayout.class) && !child.getClass().equals(ConstraintLayout.class) ? rowLayout.getChildAt(rowLayout.getChildCount() - 2) : child);
			
			// создать кнопку показать больше
			showMoreButton = (FrameLayout) View.inflate(context, R.layout.btn_unfold, null);
			showMoreButton.setTag("show more"); // btn_unfold
			
			// расположить - есть ли место для кнопки показа
			rowLayout.measure(0, 0);
			showMoreButton.measure(0, 0);
			
			// поместить в строке или нет
			final boolean lastHidden;
			// If show more would push the row past maxWidth, the last category is hidden to make
			// room. Expanding shows it again.
			if (rowLayout.getMeasuredWidth() + showMoreButton.getMeasuredWidth() + spacing10 > maxWidth) {
				// скрыть последнюю кнопку с категорией, чтобы поместилась кнопка показа
				lastCategory.setVisibility(View.GONE);
				lastHidden = true;
			}
			else lastHidden = false; // показывать последнюю кнопку как и все остальные
			
			// если пользователь нажал на кнопку, то раскрыть все строки
			showMoreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// сбросить фокус
					hideKeyboard(activity);
					
					// спрятать и развернуть
					view.setVisibility(View.GONE);
					lastCategory.setVisibility(View.VISIBLE);
					moreContainer.setVisibility(View.VISIBLE);
					
					// изменить размер скролла теперь, если надо
					if (fullScroll != null) {
						container.measure(0, 0);
						int containerHeight = container.getMeasuredHeight();
						ViewGroup.LayoutParams layoutParams = fullScroll.getLayoutParams();
						// Height is capped at 25 × spacing10, e.g. 750 px when spacing10 is 30 px.
						// Shorter content keeps its own height.
						layoutParams.height = Math.min(containerHeight, spacing10 * 25); // иначе слишком большое поле
						fullScroll.setLayoutParams(layoutParams);
					}
				}
			});
			
			// поместить кнопку в строку как последнюю кнопку
			rowLayout.addView(showMoreButton);
			
			// кнопка показать меньше, если в дополнительном контейнере больше одной строки
			if (moreContainer.getChildCount() > 1) {
				showLessButton = (FrameLayout) View.inflate(context, R.layout.btn_unfold, null); // создать кнопку показать меньше
				((ImageView) showLessButton.getChildAt(0)).setImageResource(R.drawable.ic_less);
				showLessButton.setTag("show less");
				showLessButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// сбросить фокус
						hideKeyboard(activity);
						
						// спрятать и свернуть
						showMoreButton.setVisibility(View.VISIBLE);
						// Hides the last category again only if it was hidden to make room for
						// show more.
						if (lastHidden) lastCategory.setVisibility(View.GONE);
						moreContainer.setVisibility(View.GONE);
						
						// обновить текущий объект только для ActivityEditNote
						if (activity != null && activity.getClass().equals(ActivityEditNote.class))
							((ActivityEditNote) activity).loadCategories(false);
						
						// изменить размер скролла теперь, если надо
						if (fullScroll != null) {
							container.measure(0, 0);
							int containerHeight = container.getMeasuredHeight();
							ViewGroup.LayoutParams layoutParams = fullScroll.getLayoutParams();
							layoutParams.height = Math.min(containerHeight, spacing10 * 25); // иначе слишком большое поле
							fullScroll.setLayoutParams(layoutParams);
						}
					}
				});
				
				// проверить можно ли добавить кнопку в последнюю строку кнопок этого контейнера
				rowLayout = (LinearLayout) moreContainer.getChildAt(moreContainer.getChildCount() - 1);
				rowLayout.measure(0, 0);
				showLessButton.measure(0, 0);
				
				// поместить в последней строке или нет
				boolean sameLine = true;
				// Same fit test as show more: row width plus button plus spacing10 must stay
				// within maxWidth.
				if (rowLayout.getMeasuredWidth() + showLessButton.getMeasuredWidth() + spacing10 > maxWidth)
					sameLine = false; // новая строка
				
				// создать новую строку, если не помещается
				if (!sameLine) {
					rowLayout = new LinearLayout(context); // новый контейнер
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				}
				
				// добавить кнопку в конец строки
				rowLayout.addView(showLessButton);
				
				// добавить новую строку в контейнер
				if (!sameLine) moreContainer.addView(rowLayout);
			}
			
			// добавить контейнер с дополнительными категориями
			container.addView(moreContainer);
			
			// если стоит свёрнутый вариант
			if (!showMore) {
				// Collapsed state. The listeners above switch visibility later.
				moreContainer.setVisibility(View.GONE);
			}
			else { // развёрнутый вариант, убрать кнопку разворачивания
				// Expanded from the start: show more is hidden, and the last category is shown
				// even if it was hidden for room.
				showMoreButton.setVisibility(View.GONE);
				lastCategory.setVisibility(View.VISIBLE);
				moreContainer.setVisibility(View.VISIBLE);
			}
		}
		else { // не больше двух строк
			
			// добавить оставшиеся строки, если они не пусты
			if (layout != null) container.addView(layout);
			// A row with no buttons is not added.
			if (currentRow.getChildCount() > 0) container.addView(currentRow);
			
			// плюс отдельной строкой
			if (addPlus) {
				rowLayout = new LinearLayout(context);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.addView(plusButton);
				// Here moreContainer only holds the plus row and stays visible.
				moreContainer.addView(rowLayout);
				container.addView(moreContainer);
			}
			else moreContainer = null;
		}
		
		// контейнер со всеми строками кнопок
		return container;
	}
	
	// закрыть клавиатуру и сбросить фокус если можно
	public void hideKeyboard(Activity activity) {
		if (activity != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			// Nothing happens when no view has focus, since hiding needs that view's window token.
			View focusedView = activity.getCurrentFocus();
			if (focusedView != null)
				inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}
	
	// добавить маленькую кнопку с цветом категории
	public FrameLayout createSmallCategoryButton(LinearLayout linearLayout, int categoryId) {
		// данные
		ColorItem category = CategoryCache.getCategory(categoryId);
		
		// контейнер
		LinearLayout container = (LinearLayout) View.inflate(context, R.layout.btn_cat_small_nomargin, linearLayout);
		FrameLayout categoryLayout = (FrameLayout) container.getChildAt(container.getChildCount() - 1);
		categoryLayout.setTag(categoryId);
		categoryLayout.setId(newViewId());
		TextView categoryButton = (TextView) categoryLayout.getChildAt(0);
		
		// текст
		categoryButton.setText(category.name);
		categoryButton.setPressed(false);
		
		// для обычной кнопки
		categoryButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_cat));
		GradientDrawable shape = (GradientDrawable) ((GradientDrawable) categoryButton.getBackground().getCurrent()).mutate();
		shape.setColor(category.getColorRes());
		// Small buttons use a thinner stroke (spacing2) and always the selected colors.
		shape.setStroke(spacing2, category.getDarkColorRes());
		categoryButton.setBackground(shape);
		categoryButton.setPadding(spacing6, spacing4, spacing6, spacing5);
		
		// вернуть добавленную кнопку
		return categoryLayout;
	}
	
	// вернуть выбранную категорию
	public ColorItem getSelectedCategory() {
		return CategoryCache.getCategory(selectedId);
	}
	
	// установить список id выбранных категорий из строки
	public void setSelectedIds(String categoryIds) {
		
		selectedIds = new ArrayList<>();
		
		// разбить по '-' и добавить в массив
		if (categoryIds != null && !categoryIds.isEmpty()) {
			// Ids are joined by '-', e.g. "3-7-12" gives [3, 7, 12], duplicates kept. Null or
			// empty gives an empty list. An empty or non-numeric part, as in "3--7", makes
			// parseInt throw NumberFormatException.
			String[] idArr = categoryIds.split("-"); // массив id
			for (String idString : idArr) { // по каждому заново
				int id = Integer.parseInt(idString);
				selectedIds.add(id);
			}
		}
	}
	
	// получить строку с id всех выбранных категорий
	public String getSelectedIdString() {
		// Inverse of setSelectedIds. An unknown id comes back as the fallback category 1, and ids
		// found missing are dropped from selectedIds as a side effect.
		String selectedIdString = "";
		for (ColorItem cat : getSelectedCategories(false)) {
			if (!selectedIdString.isEmpty()) selectedIdString = selectedIdString + "-";
			selectedIdString = selectedIdString + cat.id;
		}
		return selectedIdString;
	}
	
	// получить список всех выбранных категорий по id
	public List<ColorItem> getSelectedCategories(boolean showWithPhotos) {
		
		List<ColorItem> categories = new ArrayList<>();
		// Collected during the loop and removed afterwards, since removing from selectedIds while
		// iterating it would throw ConcurrentModificationException.
		List<Integer> missing = new ArrayList<>();
		
		for (int selectedId : selectedIds) {
			// данные категории из кэша
			ColorItem category = categoryCache.get(selectedId);
			if (category == null)
				category = CategoryCache.getCategory(selectedId);
			// Given getCategory's fallback, this happens only if category 1 is absent too.
			if (category == null) {
				missing.add(selectedId);
				continue;
			}
			
			// проверить на фотки
			if (showWithPhotos && category.photoCount <= 0) continue;
			
			// добавить в выбранные
			categories.add(category);
		}
		
		// удалить лишние категории
		if (!missing.isEmpty())
			selectedIds.removeAll(missing); // удалить все лишние
		
		return categories;
	}
	
	// добавить выбранную категорию в список, если ещё не существует
	public void addSelectedId(int selectedId) {
		boolean idExists = false;
		for (int id : selectedIds)
			if (id == selectedId) idExists = true;
		// Keeps selectedIds free of duplicates, in order of first addition.
		if (!idExists) selectedIds.add(selectedId);
	}
	
	// создать кнопку с тегом
	public FrameLayout createTagView(String tagText, @ColorInt int colorId) {
		FrameLayout tagLayout = (FrameLayout) View.inflate(context, R.layout.btn_tag, null);
		
		TextView textView = (TextView) tagLayout.getChildAt(0);
		// getDimension returns pixels, hence COMPLEX_UNIT_PX.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_sp14));
		textView.setText(String.format("#%1$s", tagText));
		
		// colorId is a color value, not a resource id, so it goes straight to setBackgroundColor.
		textView.setBackgroundColor(colorId);
		textView.setTextColor(ContextCompat.getColor(context, R.color.colorTagText));
		return tagLayout;
	}
	
	// создать кнопку с тегом
	public static FrameLayout createTag(Context context, String tagText) {
		FrameLayout tagLayout = (FrameLayout) View.inflate(context, R.layout.btn_tag, null);
		// The raw text is the view tag, e.g. tag "beach" with text "#beach".
		tagLayout.setTag(tagText);
		TextView textView = (TextView) tagLayout.getChildAt(0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSp14);
		textView.setText(String.format("#%1$s", tagText));
		int colorIndex = R.attr.themeColorTagBg; // цвет фона тега из темы
		textView.setBackgroundColor(resolveThemeColor(context, colorIndex));
		textView.setTextColor(ContextCompat.getColor(context, R.color.colorTagText));
		return tagLayout;
	}
	
}
