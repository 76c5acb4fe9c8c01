package app.util;

import static app.util.AppSettings.nightMode;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Color tables held as hex strings in static arrays. Getters index them directly, so an index
 * outside an array throws.
 */
public class ColorPalette {
	
	// поля
	public static int defaultColorIndex;
	public static String[] backgroundColors, textColors, primaryColors;
	public static String[] accentColors, tagColors, darkColors, lightColors;
	public static List<String> colorHexes, themeColorHexes;
	
	// основной цвет по индексу; в ночном режиме всегда тёмный
	public static int getPrimaryColor(int colorId) {
		String color = primaryColors[colorId];
		// Night mode ignores the index and always returns the same opaque near-black.
		if (nightMode) color = "#FF202020";
		return Color.parseColor(color); // преобразование строки в цвет
	}
	
	// цвет из списка hex кодов по индексу
	public static int getHexColor(int colorId) {
		return Color.parseColor(colorHexes.get(colorId)); // преобразование строки в цвет
	}
	
	// получить цвет по индексу, зависит от параметра nightMode
	public static int getThemeColor(int colorIndex) {
		return getColor(colorIndex, nightMode);
	}
	
	// инициализировать hex коды цветов текста для текущей темы
	public static void initThemeHexes() {
		themeColorHexes = new ArrayList<>();
		// Callers pick by position, so both branches keep three entries. The list reflects
		// nightMode at call time only.
		if (nightMode) { // для ночного вида данная последовательность
			themeColorHexes.add("#afafaf");
			themeColorHexes.add("#959595");
			themeColorHexes.add("#676767");
		}
		else {
			themeColorHexes.add("#000000");
			themeColorHexes.add("#383838");
			themeColorHexes.add("#5a5a5a");
		}
	}
	
	// получить конкретный цвет, светлый или тёмный вариант
	public static int getColor(int colorId, boolean nightTheme) {
		// Only indices below lightColors.length have shades. darkColors must be at least that long
		// for the night lookup.
		if (colorId < lightColors.length) { // не все цвета имеют оттенок
			String color = lightColors[colorId];
			if (nightTheme) color = darkColors[colorId];
			return Color.parseColor(color); // преобразование строки в цвет
		}
		else {
			return AppSettings.grayColor; // для индекса вне списка
		}
	}
	
	// случайный индекс цвета, кроме трёх последних
	public static int randomColorIndex() {
		// The result lies in 0..length-4. For example, 20 primary colors give 0..16, so the last
		// three never come up.
		return (int) (Math.random() * (ColorPalette.primaryColors.length - 3));
	}
	
}
