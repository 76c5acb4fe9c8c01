/*
 * Models a category or tag entry with a name, palette index, note and photo counts, and an icon.
 * It is filled either from a name and index or from a database cursor row. Colors are looked up in
 * ColorPalette by colorIndex, and the icon id is resolved from the icon name through
 * CategoryCache.
 */
package app.model;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;

import app.util.AppSettings;
import app.util.CategoryCache;
import app.util.ColorPalette;

/**
 *  Category list entry
 */
public class ColorItem {

    public String name;
    public int colorIndex = 0;
    public int noteCount = 0;
    public int photoCount = 0;
    public String iconName = "";
    public int iconId = -1;
    public int id = -1;

    public ColorItem(String name, int colorIndex) {
        this.name = name;
        this.colorIndex = colorIndex;
    }

    public int getColorRes() {
        return ColorPalette.getPrimaryColor(colorIndex);
    }

    public int getDarkColorRes() {
        return ColorPalette.getThemeColor(colorIndex);
    }

    /**
     * Starts from the primary palette color. Below Lollipop or in night mode it parses a color
     * string instead: the text color in night mode, otherwise the accent color.
     */
    public int getColor() {
        int color = ColorPalette.getPrimaryColor(colorIndex);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || AppSettings.nightMode){
            color = Color.parseColor(AppSettings.nightMode
                            ? ColorPalette.textColors[colorIndex]
                            : ColorPalette.accentColors[colorIndex]);
        }
        return color;
    }

    /**
     * Any id of zero or below counts as no icon, including the default -1.
     */
    public boolean hasIcon() {
        return iconId > 0;
    }

    /**
     * Reads the columns in a fixed order: id, name, colorIndex, noteCount, photoCount, iconName.
     */
    public ColorItem(Cursor cursor) {
        id = cursor.getInt(0);
        name = cursor.getString(1);
        colorIndex = cursor.getInt(2);
        noteCount = cursor.getInt(3);
        photoCount = cursor.getInt(4);
        iconName = cursor.getString(5);
        iconId = CategoryCache.getIconId(iconName);
    }

    /**
     * Reads a tag row, whose icon name sits in column 3 before the counts. The isTag value itself
     * is never read; it only selects this overload.
     */
    public ColorItem(Cursor cursor, boolean isTag) {
        id = cursor.getInt(0);
        name = cursor.getString(1);
        colorIndex = cursor.getInt(2);
        iconName = cursor.getString(3);
        iconId = CategoryCache.getIconId(iconName);
        noteCount = cursor.getInt(4);
        photoCount = cursor.getInt(4);
    }
}
