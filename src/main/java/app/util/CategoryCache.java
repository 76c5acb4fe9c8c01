package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import app.ui.DiaryDatabase;
import app.model.ColorItem;

import com.vellarel.travelness_travel_diary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide static store of categories and icon lookups. Every CategoryViews instance reads the
 * same lists, so a reload here changes what all of them show.
 */
public class CategoryCache {
	
	// поля
	public static List<ColorItem> categories; // данные по всем категориям
	public static List<ColorItem> favoriteCategories; // категории в которых есть фотки
	public static SparseArray<ColorItem> categoriesById = new SparseArray<>(); // категории по их id
	public static HashMap<String, Integer> iconIdsByName = new HashMap<>(); // id ресурса каждой иконки по имени
	public static HashMap<String, Integer> idsByName = new HashMap<>(); // id категорий по их названию
	public static String[] iconNames; // массив с именами иконок
	
	// загрузить категории из базы
	public static void loadCategories(DiaryDatabase db) {
		// The new SparseArray is built locally and assigned only at the end, so getCategory never
		// sees a half-filled map.
		synchronized (CategoryCache.class) {
			// данные из базы
			List<ColorItem> categoryList = db.getCategories(null); // категории с их количеством заметок
			
			// категории с фотками
			favoriteCategories = new ArrayList<>();
			
			// создание массива
			SparseArray<ColorItem> categorySpArray = new SparseArray<>();
			for (ColorItem cat : categoryList) {
				categorySpArray.put(cat.id, cat); // id категории как ключ
				// This method only adds or overwrites name entries, so a renamed category keeps
				// its old name mapped too.
				idsByName.put(cat.name, cat.id);
				
				// добавить только те категории, у которых есть фотки
				if (cat.photoCount > 0) favoriteCategories.add(cat);
			}
			
			// установка списков
			categories = categoryList;
			categoriesById = categorySpArray;
		}
	}
	
	// загрузить все иконки
	public static void loadIcons(Context context) {
		Resources resources = context.getResources();
    	String packageName = context.getPackageName();
		iconNames = resources.getStringArray(R.array.array_icon_names); // иконки
		for (int i=0; i<iconNames.length; i++) 
			iconIdsByName.put(iconNames[i], resources.getIdentifier(iconNames[i], "drawable", packageName));
	}
	
	// получить объект категории, если категории нет - вернуть категорию с id 1
	public static ColorItem getCategory(int id) {
		// Any unknown id, including 0 or negative, falls back to category 1. null comes back only
		// if 1 itself is absent.
		if (categoriesById.indexOfKey(id) < 0) id = 1; // default
		return categoriesById.get(id); // категория по id
	}
	
	// получить id ресурса иконки по её имени
	public static int getIconId(String iconName) {
		if (iconName == null || iconName.isEmpty() || iconIdsByName == null || iconIdsByName.isEmpty()) return -1; // нет картинки
		// For an unknown name, get returns null and -1 comes back.
		Integer iconId = iconIdsByName.get(iconName);
		return iconId == null ? -1 : iconId; // сохранённая картинка
	}
	
}
