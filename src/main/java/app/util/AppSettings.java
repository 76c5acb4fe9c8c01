/*
 * Holds the app's process-wide settings, purchase flags, cached dimensions and color lists in
 * static fields, and keeps them in step with the default SharedPreferences. initialize must run
 * first. It fills the palette lists and applies language and night mode. On a first run it seeds
 * the database with default categories, it upgrades stored data once from older levels, and it
 * derives every purchase flag from stored pack strings. The save* methods take a numeric setting
 * id, update the matching static field and write the same value to preferences with apply(), so
 * other code reads the fields rather than preferences. buildSupportCode packs purchases, country,
 * install date, rating and usage counts into one short code.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.ui.DiaryDatabase;
import app.model.ColorItem;
import app.model.MediaFile;
import app.model.DiaryEntry;
import com.vellarel.travelness_travel_diary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppSettings {

    /**
     * Maps a numeric id to a field and a preference key: 1 filterOrderBy, 2 colorScheme, 3
     * orderTagsBy, 8 dateInputFormat, 24 jobIdAutoBackup (preference only, no field), 41
     * layoutAlbumList, 42 albumOrderBy. Any other id leaves the editor empty, so apply() writes
     * nothing.
     */
    public static void saveIntSetting(Context context, int setting, int value) {
        // The default shared preferences are the same store that initialize reads, so the value
        // written here is what the next process loads.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (setting != 1) {
            if (setting != 2) {
                if (setting != 3) {
                    if (setting == 8) {
                        dateInputFormat = value;
                        edit.putInt("dateInputFormat", value);
                    } else if (setting != 24) {
                        if (setting == 41) {
                            // Stored as a boolean, so only value 1 turns the album list layout on;
                            // 0, 2 or -1 all turn it off.
                            layoutAlbumListFlag = value == 1;
                            edit.putBoolean("layoutAlbumList", layoutAlbumListFlag);
                            // needsRefresh is raised only for ids 41 and 42, the two that change
                            // how albums are listed; nothing in this class clears it.
                            needsRefresh = true;
                        } else if (setting == 42) {
                            albumOrderBy = value;
                            edit.putInt("albumOrderBy", value);
                            needsRefresh = true;
                        }
                    } else {
                        // Only the preference changes for id 24; no field mirrors it, and
                        // getIntSetting returns -1 for this id.
                        edit.putInt("jobIdAutoBackup", value);
                    }
                } else {
                    orderTagsBy = value;
                    edit.putInt("orderTagsBy", value);
                }
            } else {
                // colorScheme goes straight to AppCompatDelegate.setDefaultNightMode, where 1 and
                // 2 are the library's light and night modes. updateDarkMode then recomputes
                // nightMode and swaps the theme colors if it flipped.
                colorScheme = value;
                edit.putInt("colorScheme", colorScheme);
                AppCompatDelegate.setDefaultNightMode(colorScheme);
                updateDarkMode(context);
            }
        } else {
            filterOrderBy = value;
            edit.putInt("filterOrderBy", value);
            int orderBy = filterOrderBy;
        }
        // apply() writes in the background, but the static field is already updated, so readers in
        // this process see the new value at once.
        edit.apply();
    }

    /**
     * Raised when stored purchases must be checked again: when the needsValidatePurchases
     * preference is set, or during an upgrade whenever purchasedKeys is non-empty.
     * saveBooleanSetting id 21 stores it.
     */
    public static boolean verifyPremium = false;
    public static int textSizeSp28;
    public static boolean saveThumbs = false;
    public static int dateInputFormat;
    /**
     * 0 follows the system night flag and 2 forces night (see updateDarkMode); any other value
     * counts as light there. Loaded with default 1.
     */
    public static int colorScheme;
    /**
     * Style resource id read from the "theme" preference, default R.style.AppTheme, and applied to
     * the context passed to initialize.
     */
    public static int currentTheme;
    public static int filterOrderBy;
    public static int orderTagsBy;
    public static int albumOrderBy;
    public static int minithumbSize;
    public static boolean showFirstRandom;
    public static boolean nightMode;
    public static int grayColor;
    public static int maxValue = 999;
    public static boolean shareTags = false;
    public static boolean shareLocation = false;
    public static boolean shareWatermark = false;
    public static boolean autoBackupEnabled;
    public static boolean restoreDbPending;
    public static boolean firstBackupDone;
    /**
     * Both are set from Build.VERSION.SDK_INT in initialize and stay false before it runs.
     */
    public static boolean isAndroid10OrLater;
    public static boolean isAndroid11OrLater;
    /**
     * Date key of the current run from DateAndTextUtils.toDateKey(0L). It is compared numerically
     * with rateDate and installationDate.
     */
    public static Integer firstRunTime;
    /**
     * Stays null until initialize has run, and initialize uses null as its "not yet run" test.
     */
    public static Integer installationDate;
    /**
     * Counts initialize runs across launches and is persisted under "ldata"; buildSupportCode
     * buckets it.
     */
    public static long launchCount;
    /**
     * Pixel sizes read from dimension resources and truncated to int by initialize; all are 0
     * before it runs.
     */
    public static int spacing1;
    public static int spacing2;
    public static int spacing3;
    public static int spacing4;
    public static int spacing5;
    public static int spacing6;
    public static int spacing8;
    public static int spacing10;
    public static int spacing12;
    public static int spacing14;
    public static int spacing15;
    public static int spacing16;
    public static float textSizeSp1;
    public static int textSizeSp14;
    public static int textSizeSp16;
    public static int buttonGap;
    public static int toolbarHeight;
    /**
     * Each style string has seven '|'-separated fields. These values apply without the text styles
     * feature. With it, initialize and loadTitleStyles replace them from preferences, using
     * fallbacks that differ from these in the third field.
     */
    public static String defaultAlbumTitleStyle = "0|-1|0|5|1|0|0";
    public static String defaultNoteTitleStyle = "0|1|0|5|1|0|0";
    public static String defaultNoteTextStyle = "0|0|1|5|0|0|0";
    public static boolean showWelcome;
    /**
     * The three order arrays are filled from resources by initialize; setLanguage reloads only
     * orderByLabels.
     */
    public static String[] orderByValues;
    public static String[] orderAlbumsByValues;
    public static String[] tagOrderByQuery = null;
    public static String[] orderByLabels;
    /**
     * initialize replaces both with fixed-size Arrays.asList lists, so add or remove on them
     * afterwards throws UnsupportedOperationException.
     */
    public static List<String> fontNamesDisplay = new ArrayList<>();
    public static List<String> fontNamesRef = new ArrayList<>();
    public static String filterText = "";
    /**
     * The three caches are null until initialize creates them empty, once per process.
     */
    public static SparseArray<String> noteStringCache;
    public static SparseArray<String> titleStringCache;
    public static SparseIntArray intCache;
    /**
     * Read through getSectionList, which falls back to a fresh list when a field is null.
     */
    public static List<String> primaryList = new ArrayList<>();
    public static List<String> secondaryList = new ArrayList<>();

    /**
     * Recomputes nightMode from colorScheme and the current configuration. It rebuilds the theme
     * part of the color list only when the result differs from the previous value.
     */
    public static void updateDarkMode(Context context) {
        boolean wasNight = nightMode;
        // Night when colorScheme is 2, or when it is 0 and uiMode masked with UI_MODE_NIGHT_MASK
        // (48) equals UI_MODE_NIGHT_YES (32). Example: colorScheme 0 with uiMode 0x21 gives 0x20,
        // so night; colorScheme 1 is never night.
        boolean isNight = colorScheme == 2 || (colorScheme == 0 && (context.getResources().getConfiguration().uiMode & 48) == 32);
        nightMode = isNight;
        // The first defaultColorIndex entries of colorHexes are the theme colors. They are cleared
        // and replaced with the rebuilt themeColorHexes, so the fixed colors after them keep their
        // positions only while themeColorHexes has the size recorded in initialize. colorHexes
        // must already exist, and initialize builds it before its own call here.
        if (wasNight != isNight) {
            ColorPalette.initThemeHexes();
            ColorPalette.colorHexes.subList(0, ColorPalette.defaultColorIndex).clear();
            // addAll at index 0 inserts in front, so the rebuilt theme colors take the same prefix
            // slots that were just cleared.
            ColorPalette.colorHexes.addAll(0, ColorPalette.themeColorHexes);
        }
    }

    /**
     * Returns the live shared list, so a caller's changes alter the stored list. When the field is
     * null, a new empty list is returned and is not kept.
     */
    public static List<String> getSectionList(boolean secondary) {
        List<String> list = secondary ? secondaryList : primaryList;
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Resets all eleven has* flags to false. purchasedKeys, packValues and the stored preferences
     * are left unchanged.
     */
    public static void clearPurchaseFlags() {
        hasSupportPack = false;
        hasMediaPack = false;
        hasMosaicFeature = false;
        hasShareFeature = false;
        hasSearchFeature = false;
        hasPack1 = false;
        hasPack2 = false;
        hasTextStylesFeature = false;
        hasOnlinePicturesFeature = false;
        hasMediaFilesFeature = false;
        hasSectionsFeature = false;
    }

    /**
     * Starts a new empty purchasedKeys and clears every flag, then blanks each stored pack
     * preference whose value contains ';'. Values without ';' stay stored, and the next initialize
     * counts them as owned again. packValues is not changed.
     */
    public static void clearInvalidPacks(Context context) {
        purchasedKeys = new ArrayList<>();
        clearPurchaseFlags();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        for (String key : packKeys) {
            // An absent key reads as "" and so is never rewritten.
            if (preferences.getString(key, "").contains(";")) {
                edit.putString(key, "");
            }
        }
        edit.apply();
    }

    /**
     * In-memory reset only. Nothing is written, so the next initialize restores the flags from the
     * stored pack strings.
     */
    public static void resetPurchases() {
        purchasedKeys = new ArrayList<>();
        clearPurchaseFlags();
    }

    /**
     * From API 29 (Q) the result is true without any check. Earlier versions compare against 0,
     * PackageManager.PERMISSION_GRANTED, for WRITE_EXTERNAL_STORAGE.
     */
    public static boolean hasStoragePermission(Context context) {
        return isAndroid10OrLater || ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    /**
     * True for the language codes pt, fr, de and el, compared case-insensitively; the country part
     * of the locale is ignored.
     */
    public static boolean usesAccentedLocale(Locale locale) {
        return locale.getLanguage().equalsIgnoreCase("pt") || locale.getLanguage().equalsIgnoreCase("fr") || locale.getLanguage().equalsIgnoreCase("de") || locale.getLanguage().equalsIgnoreCase("el");
    }

    /**
     * True only for the language codes en and es, case-insensitively.
     */
    public static boolean isEnglishOrSpanish(Locale locale) {
        return locale.getLanguage().equalsIgnoreCase("en") || locale.getLanguage().equalsIgnoreCase("es");
    }

    /**
     * resolveAttribute with resolveRefs true leaves the attribute's final value in
     * typedValue.data, which is then used as a style resource to read the same attribute as a
     * color. When no color is found, getColor returns the fallback -1, which as an ARGB int is
     * opaque white.
     */
    public static int resolveThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(typedValue.data, new int[]{attr});
        int color = obtainStyledAttributes.getColor(0, -1);
        // TypedArray objects are pooled, so recycle() must follow the read and the array must not
        // be used after it.
        obtainStyledAttributes.recycle();
        return color;
    }

    /**
     * Acts only with the text styles feature. Without it the three fields keep their current
     * values, which are the initial defaults unless saveStringSetting changed them. initialize
     * performs the same three reads.
     */
    public static void loadTitleStyles(Context context) {
        if (hasTextStylesFeature) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            defaultAlbumTitleStyle = preferences.getString("defaultAlbumTitleStyle", "0|-1|1|5|1|0|0");
            defaultNoteTitleStyle = preferences.getString("defaultNoteTitleStyle", "0|1|1|5|1|0|0");
            defaultNoteTextStyle = preferences.getString("defaultNoteTextStyle", "0|0|2|5|0|0|0");
        }
    }

    public static void initialize(Context context) {
        // installationDate is set non-null below, so each later call in the same process returns
        // at once. Preferences changed afterwards are not reloaded here; the save methods keep the
        // fields in step instead.
        if (installationDate == null) {
            isAndroid10OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            isAndroid11OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
            // The palette arrays must be loaded before colorHexes is built, and colorHexes must
            // exist before updateDarkMode runs further down, because a switch to night edits it.
            ColorPalette.primaryColors = context.getResources().getStringArray(R.array.default_bg_colors_50);
            ColorPalette.accentColors = context.getResources().getStringArray(R.array.default_bg_colors_100);
            ColorPalette.tagColors = context.getResources().getStringArray(R.array.bg_colors_75_dark);
            ColorPalette.textColors = context.getResources().getStringArray(R.array.default_bg_colors_100_dark);
            ColorPalette.lightColors = context.getResources().getStringArray(R.array.default_stroke_colors_250);
            ColorPalette.darkColors = context.getResources().getStringArray(R.array.default_stroke_colors_250_dark);
            ColorPalette.backgroundColors = context.getResources().getStringArray(R.array.default_colors_400);
            ColorPalette.initThemeHexes();
            // colorHexes holds the theme colors in [0, defaultColorIndex), then black, white, the
            // backgroundColors and default_colors_150. Example: with 10 theme colors, black sits
            // at 10 and white at 11. updateDarkMode relies on this prefix.
            ColorPalette.defaultColorIndex = ColorPalette.themeColorHexes.size();
            ColorPalette.colorHexes = new ArrayList<>();
            ColorPalette.colorHexes.addAll(ColorPalette.themeColorHexes);
            ColorPalette.colorHexes.add("#000000");
            ColorPalette.colorHexes.add("#FFFFFF");
            ColorPalette.colorHexes.addAll(Arrays.asList(ColorPalette.backgroundColors));
            ColorPalette.colorHexes.addAll(Arrays.asList(context.getResources().getStringArray(R.array.default_colors_150)));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // countryCode may be empty; buildSupportCode then falls back to the language.
            countryCode = Locale.getDefault().getCountry();
            // A stored langCode means the user picked a language; an empty one means the device
            // locale is followed.
            String storedLang = preferences.getString("langCode", "");
            languageCode = storedLang;
            boolean isEmpty = storedLang.isEmpty();
            if (isEmpty) {
                languageCode = Locale.getDefault().getLanguage();
                // Keeps only the part before the first '_', so "pt_BR" would become "pt". The
                // indexOf > 0 test leaves a string starting with '_' unchanged.
                int indexOf = languageCode.indexOf("_");
                if (indexOf > 0) {
                    languageCode = languageCode.substring(0, indexOf);
                }
            }
            // langIndex becomes the position of languageCode in config_lang_codes. With no match
            // it keeps its previous value, which is 0 in a new process.
            String[] langCodes = context.getResources().getStringArray(R.array.config_lang_codes);
            for (int index = 0; index < langCodes.length; index++) {
                if (languageCode.equals(langCodes[index])) {
                    // break keeps the first match if the array lists a code twice.
                    langIndex = index;
                    break;
                }
            }
            // The locale is only overridden for a stored choice; otherwise the device locale is
            // already in effect.
            if (!isEmpty) {
                setLanguage(context, languageCode);
            }
            // Reflects a restore request saved through saveBooleanSetting id 14.
            restoreDbPending = preferences.getBoolean("restoreDB", false);
            DiaryDatabase instance = DiaryDatabase.getInstance(context);
            CategoryCache.loadIcons(context);
            // The shared database field is set to a readable handle here; the upgrade steps below
            // later switch it to a writable one.
            instance.database = instance.getReadableDatabase();
            String[] columns = instance.countColumns;
            String select;
            // With countColumns null the query reads "SELECT * FROM Cats"; otherwise the columns
            // are joined as " a, b" after SELECT. Only column 0 of the first row is read, as the
            // category count.
            if (columns == null) {
                select = "SELECT *";
            } else {
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < columns.length; index++) {
                    if (index > 0) {
                        builder.append(",");
                    }
                    builder.append(" ");
                    builder.append(columns[index]);
                }
                select = StringHelper.appendTo(builder, StringHelper.newBuilder("SELECT"));
            }
            SQLiteDatabase database = instance.database;
            Cursor cursor = StringHelper.query(StringHelper.concat(select, " FROM Cats", "", "", ""), "", database, null);
            // An empty result gives 0, which counts as no categories. The cursor is closed right
            // after this single read.
            int catCount = !cursor.isAfterLast() ? cursor.getInt(0) : 0;
            cursor.close();
            boolean hasCats = catCount != 0;
            // An empty Cats table gets one category per default name. Its color comes from
            // default_cat_colors at the same index and its icon from array_icon_names one position
            // later. The icon array must therefore be longer than the name array, and the color
            // array at least as long. Example: the first name takes catColors[0] and iconNames[1].
            if (!hasCats) {
                String[] catNames = context.getResources().getStringArray(R.array.default_cats);
                int[] catColors = context.getResources().getIntArray(R.array.default_cat_colors);
                String[] iconNames = context.getResources().getStringArray(R.array.array_icon_names);
                int index = 0;
                while (index < catNames.length) {
                    ColorItem colorItem = new ColorItem(catNames[index], catColors[index]);
                    int next = index + 1;
                    colorItem.iconName = iconNames[next];
                    colorItem.iconId = CategoryCache.getIconId(iconNames[next]);
                    instance.insertCategory(colorItem);
                    index = next;
                }
            }
            // Categories load after any inserts, so the cache includes freshly seeded ones.
            CategoryCache.loadCategories(instance);
            DateAndTextUtils.initFormats();
            // The latest note id, used below as the note count in the rating threshold (more than
            // 10).
            entryCount = instance.getLatestNoteId();
            firstRunTime = DateAndTextUtils.toDateKey(0L);
            // 0 means no install date is stored, which is taken as a first run.
            installationDate = Integer.valueOf(preferences.getInt("installationDate", 0));
            launchCount = preferences.getLong("ldata", 0L);
            // lastUpDate is the stored data level; the upgrade block below runs only while it is
            // under 9.
            int lastUpDate = preferences.getInt("lastUpDate", 0);
            // First run: today's key becomes the install date and the level is stored as 9, so the
            // upgrade block is skipped. The location rows from the "countries" asset and the
            // mosaics are seeded once.
            if (installationDate.intValue() == 0) {
                installationDate = firstRunTime;
                showWelcome = true;
                SharedPreferences.Editor firstEdit = preferences.edit();
                firstEdit.putInt("installationDate", installationDate.intValue());
                firstEdit.putInt("lastUpDate", 9);
                firstEdit.apply();
                instance.insertLocations(FileStorage.readAssetLines(context, "countries"));
                instance.ensureMosaicsPopulated(context);
                lastUpDate = 9;
            }
            // showFirstRandom defaults to true and is only ever stored as false, by
            // saveBooleanSetting id 23.
            showFirstRandom = preferences.getBoolean("showFirstRandom", true);
            filterOrderBy = preferences.getInt("filterOrderBy", 0);
            albumOrderBy = preferences.getInt("albumOrderBy", 0);
            orderByValues = context.getResources().getStringArray(R.array.order_by_values);
            orderAlbumsByValues = context.getResources().getStringArray(R.array.order_albums_by_values);
            orderByLabels = context.getResources().getStringArray(R.array.order_by_labels);
            // colorScheme defaults to 1, light, for installs that never chose one.
            colorScheme = preferences.getInt("colorScheme", 1);
            currentTheme = preferences.getInt("theme", R.style.AppTheme);
            context.setTheme(currentTheme);
            // setDefaultNightMode is called only on the main thread. On API 29 exactly, a
            // colorScheme of 0 is passed as -1, AppCompat's MODE_NIGHT_FOLLOW_SYSTEM; in every
            // other case colorScheme is passed unchanged.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && colorScheme == 0) {
                    AppCompatDelegate.setDefaultNightMode(-1);
                } else {
                    AppCompatDelegate.setDefaultNightMode(colorScheme);
                }
            }
            // Runs after colorHexes is built, because a switch to night edits that list.
            updateDarkMode(context);
            grayColor = ContextCompat.getColor(context, R.color.colorGris);
            orderTagsBy = preferences.getInt("orderTagsBy", 0);
            tagOrderByQuery = context.getResources().getStringArray(R.array.tag_order_by_query);
            dateInputFormat = preferences.getInt("dateInputFormat", 0);
            autoBackupEnabled = preferences.getBoolean("autoBackup", false);
            autoBackupPending = false;
            preferences.getInt("jobIdAutoBackup", -1);
            firstBackupDone = preferences.getBoolean("firstBackup", true);
            preferences.getBoolean("hasPwd", false);
            // purchasedKeys starts empty and is filled below only when no validation is pending.
            // When validation is pending, every flag is cleared, purchasedKeys stays empty and
            // verifyPremium is raised.
            purchasedKeys = new ArrayList<>();
            boolean validate = preferences.getBoolean("needsValidatePurchases", false);
            needsValidatePurchases = validate;
            if (validate) {
                clearPurchaseFlags();
                verifyPremium = true;
            } else {
                // A pack counts as owned when its stored string is non-empty. The string goes into
                // packValues even when empty, so packValues ends with an entry for each of the 13
                // packKeys. Support and pack2 grant every feature. Pack1 grants media, search,
                // share and mosaics. The media minipack grants media, online pictures and media
                // files. The note-custom minipack grants mosaics, sections and text styles.
                // savePackValue applies the same mapping.
                String supportValue = preferences.getString("d_ts_support", "");
                hasSupportPack = !supportValue.isEmpty();
                packValues.put("d_ts_support", supportValue);
                if (hasSupportPack) {
                    purchasedKeys.add("d_ts_support");
                }
                String pack2Value = preferences.getString("p_ts_pack2", "");
                hasPack2 = !pack2Value.isEmpty();
                packValues.put("p_ts_pack2", pack2Value);
                if (hasPack2) {
                    purchasedKeys.add("p_ts_pack2");
                }
                String pack1Value = preferences.getString("p_ts_pack1", "");
                hasPack1 = !pack1Value.isEmpty();
                packValues.put("p_ts_pack1", pack1Value);
                if (hasPack1) {
                    purchasedKeys.add("p_ts_pack1");
                }
                String mediaMiniValue = preferences.getString("p_ts_minipack_media1", "");
                boolean hasMediaMiniPack = !mediaMiniValue.isEmpty();
                packValues.put("p_ts_minipack_media1", mediaMiniValue);
                if (hasMediaMiniPack) {
                    purchasedKeys.add("p_ts_minipack_media1");
                }
                String noteCustomMiniValue = preferences.getString("p_ts_minipack_notecustom1", "");
                boolean hasNoteCustomMiniPack = !noteCustomMiniValue.isEmpty();
                packValues.put("p_ts_minipack_notecustom1", noteCustomMiniValue);
                if (hasNoteCustomMiniPack) {
                    purchasedKeys.add("p_ts_minipack_notecustom1");
                }
                String mediaValue = preferences.getString("p_ts_mmedia", "");
                // A feature granted through a bundle also adds its own key, so purchasedKeys lists
                // granted features and not only stored purchases. Example: with only "p_ts_pack1"
                // stored, the keys are p_ts_pack1, p_ts_mmedia, p_ts_search, p_ts_share and
                // p_ts_mosaics.
                hasMediaPack = hasSupportPack || hasPack2 || hasPack1 || hasMediaMiniPack || !mediaValue.isEmpty();
                packValues.put("p_ts_mmedia", mediaValue);
                if (hasMediaPack) {
                    purchasedKeys.add("p_ts_mmedia");
                }
                String searchValue = preferences.getString("p_ts_search", "");
                hasSearchFeature = hasSupportPack || hasPack2 || hasPack1 || !searchValue.isEmpty();
                packValues.put("p_ts_search", searchValue);
                if (hasSearchFeature) {
                    purchasedKeys.add("p_ts_search");
                }
                String shareValue = preferences.getString("p_ts_share", "");
                hasShareFeature = hasSupportPack || hasPack2 || hasPack1 || !shareValue.isEmpty();
                packValues.put("p_ts_share", shareValue);
                if (hasShareFeature) {
                    purchasedKeys.add("p_ts_share");
                }
                String mosaicsValue = preferences.getString("p_ts_mosaics", "");
                hasMosaicFeature = hasSupportPack || hasPack2 || hasPack1 || hasNoteCustomMiniPack || !mosaicsValue.isEmpty();
                packValues.put("p_ts_mosaics", mosaicsValue);
                if (hasMosaicFeature) {
                    purchasedKeys.add("p_ts_mosaics");
                }
                String sectionsValue = preferences.getString("p_ts_sections", "");
                hasSectionsFeature = hasSupportPack || hasPack2 || hasNoteCustomMiniPack || !sectionsValue.isEmpty();
                packValues.put("p_ts_sections", sectionsValue);
                if (hasSectionsFeature) {
                    purchasedKeys.add("p_ts_sections");
                }
                String onlinePicturesValue = preferences.getString("p_ts_online_pictures", "");
                hasOnlinePicturesFeature = hasSupportPack || hasPack2 || hasMediaMiniPack || !onlinePicturesValue.isEmpty();
                packValues.put("p_ts_online_pictures", onlinePicturesValue);
                if (hasOnlinePicturesFeature) {
                    purchasedKeys.add("p_ts_online_pictures");
                }
                String textStylesValue = preferences.getString("p_ts_text_styles", "");
                hasTextStylesFeature = hasSupportPack || hasPack2 || hasNoteCustomMiniPack || !textStylesValue.isEmpty();
                packValues.put("p_ts_text_styles", textStylesValue);
                if (hasTextStylesFeature) {
                    purchasedKeys.add("p_ts_text_styles");
                }
                String mediaFilesValue = preferences.getString("p_ts_media_files", "");
                hasMediaFilesFeature = hasSupportPack || hasPack2 || hasMediaMiniPack || !mediaFilesValue.isEmpty();
                packValues.put("p_ts_media_files", mediaFilesValue);
                if (hasMediaFilesFeature) {
                    purchasedKeys.add("p_ts_media_files");
                }
            }
            // The rating last saved by saveRating; it lengthens the delay in scheduleRatePrompt.
            lastRating = preferences.getInt("lastRating", 0);
            int storedRateDate = preferences.getInt("rateDate", 0);
            rateDate = storedRateDate;
            // A first rating date is set only once there are purchases or more than 10 notes.
            // While rateDate is 0, ratePending stays false.
            if (storedRateDate == 0 && (!purchasedKeys.isEmpty() || entryCount > 10)) {
                rateDate = DateAndTextUtils.shiftDateKeyFrom(0, 5, 0);
                SharedPreferences.Editor rateEdit = preferences.edit();
                rateEdit.putInt("rateDate", rateDate);
                rateEdit.apply();
            }
            // Upgrade steps for data stored by older versions
            if (lastUpDate < 9) {
                // The steps are cumulative thresholds: stored level 5 runs the under-6, under-7
                // and under-8 steps, and level 8 only the common tail. Preference changes collect
                // in one editor applied at the end, while database updates take effect
                // immediately.
                SharedPreferences.Editor upgradeEdit = preferences.edit();
                // Under 4: NULL numTotal and numStars in Cats become 0. Each id 1..n then gets the
                // iconName at the same index in array_icon_names, matching the one-position offset
                // used when seeding. The category cache is reloaded afterwards.
                if (lastUpDate < 4) {
                    String[] iconNames = context.getResources().getStringArray(R.array.array_icon_names);
                    int length = context.getResources().getStringArray(R.array.default_cats).length;
                    // Replaces the shared handle with a writable one; later code using
                    // instance.database gets this writable handle.
                    instance.database = instance.getWritableDatabase();
                    ContentValues contentValues = new ContentValues(2);
                    contentValues.put("numTotal", (Integer) 0);
                    contentValues.put("numStars", (Integer) 0);
                    // The "IS NULL" condition leaves counts that are already set untouched.
                    instance.database.update("Cats", contentValues, "numTotal IS NULL", null);
                    for (int catId = 1; catId <= length; catId++) {
                        ContentValues iconValues = new ContentValues(1);
                        iconValues.put("iconName", iconNames[catId]);
                        instance.database.update("Cats", iconValues, "_id = ?", new String[]{String.valueOf(catId)});
                    }
                    CategoryCache.loadCategories(instance);
                }
                // Under 6: rebuilds the mosaic table, then counts audio items per note and per
                // album from the stored mediaTypes.
                if (lastUpDate < 6) {
                    instance.recreateMosaicTable(context);
                    instance.database = instance.getWritableDatabase();
                    // Only notes with media paths and a 2 or 4 somewhere in mediaTypes are
                    // scanned. Each type code is then tested with MediaFile.isAudio.
                    SelectQuery selectQuery = new SelectQuery(new String[]{"_id", "albumId", "mediaTypes"}, "Notes");
                    selectQuery.where("mediaPaths NOT NULL");
                    selectQuery.where("mediaTypes LIKE '%2%' OR mediaTypes LIKE '%4%'");
                    SQLiteDatabase writable = instance.database;
                    selectQuery.build();
                    Cursor rawQuery = writable.rawQuery(selectQuery.sql, null);
                    rawQuery.moveToFirst();
                    SparseIntArray albumAudioCounts = new SparseIntArray();
                    SparseIntArray noteAudioCounts = new SparseIntArray();
                    while (!rawQuery.isAfterLast()) {
                        String mediaTypes = rawQuery.getString(2);
                        if (!mediaTypes.isEmpty()) {
                            List<String> groups = DateAndTextUtils.splitKeepingEmpty(mediaTypes, "\u21a9");
                            int audioCount = 0;
                            for (int group = 0; group < groups.size(); group++) {
                                for (String type : groups.get(group).split("\\|")) {
                                    if (MediaFile.isAudio(Integer.parseInt(type))) {
                                        audioCount++;
                                    }
                                }
                            }
                            if (audioCount > 0) {
                                int noteId = rawQuery.getInt(0);
                                int albumId = rawQuery.getInt(1);
                                noteAudioCounts.put(noteId, audioCount);
                                // Album totals add up across notes. Example: two notes in album 3
                                // with 1 and 2 audio items give album 3 a count of 3.
                                albumAudioCounts.put(albumId, albumAudioCounts.indexOfKey(albumId) >= 0 ? albumAudioCounts.get(albumId) + audioCount : audioCount);
                            }
                        }
                        rawQuery.moveToNext();
                    }
                    rawQuery.close();
                    // Only notes and albums with at least one audio item are updated; all others
                    // keep their current numAudios.
                    for (int index = 0; index < noteAudioCounts.size(); index++) {
                        int keyAt = noteAudioCounts.keyAt(index);
                        instance.database.execSQL("UPDATE Notes SET numAudios = " + noteAudioCounts.get(keyAt) + " WHERE _id = " + keyAt + ";");
                    }
                    for (int index = 0; index < albumAudioCounts.size(); index++) {
                        int keyAt = albumAudioCounts.keyAt(index);
                        instance.database.execSQL("UPDATE Albums SET numAudios = " + albumAudioCounts.get(keyAt) + " WHERE _id = " + keyAt + ";");
                    }
                }
                // Under 7: on API 29 exactly, the first-image warning and all four clone options
                // are switched on. On API 29 or later, the storage restrictions warning is also
                // flagged.
                if (lastUpDate < 7) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        upgradeEdit.putBoolean("warningFirstImageAndroid11", true);
                        upgradeEdit.putBoolean("clonePhotos", true);
                        upgradeEdit.putBoolean("cloneVideos", true);
                        upgradeEdit.putBoolean("cloneAudio", true);
                        upgradeEdit.putBoolean("cloneFiles", true);
                    }
                    if (isAndroid10OrLater) {
                        upgradeEdit.putBoolean("warningStorageRestrictions", true);
                    }
                }
                // A specific stored pack1 value from a level under 6 is blanked and forces
                // validation. Only the preference is blanked here; purchasedKeys built above keeps
                // its entries for this run.
                if (lastUpDate < 6 && preferences.getString("p_ts_pack1", "").contains("GPA.3379-3535-9897-55870")) {
                    upgradeEdit.putString("p_ts_pack1", "");
                    needsValidatePurchases = true;
                }
                if (needsValidatePurchases) {
                    clearPurchaseFlags();
                    verifyPremium = true;
                }
                // verifyPremium ends equal to whether purchasedKeys is non-empty, which replaces
                // what the validation step just set. The preference is written only when the value
                // is true.
                boolean hasPurchases = !purchasedKeys.isEmpty();
                verifyPremium = hasPurchases;
                if (hasPurchases) {
                    upgradeEdit.putBoolean("verifyPremium", true);
                }
                // Under 8: shows the updates notice once and resets lastRating to 0, which
                // shortens later rate delays.
                if (lastUpDate < 8) {
                    upgradeEdit.putBoolean("showUpdatesGreenWarning", true);
                    lastRating = 0;
                    upgradeEdit.putInt("lastRating", 0);
                }
                // The level is raised to 9 in the same apply() as the other changes, so each step
                // runs once per install.
                upgradeEdit.putInt("lastUpDate", 9);
                int currentRateDate = rateDate;
                // During an upgrade, a rating date already reached is recomputed with
                // shiftDateKeyFrom(firstRunTime, 2, 0). ratePending below is then judged against
                // the new value.
                if (currentRateDate > 0 && firstRunTime >= currentRateDate) {
                    rateDate = DateAndTextUtils.shiftDateKeyFrom(firstRunTime, 2, 0);
                    upgradeEdit.putInt("rateDate", rateDate);
                }
                upgradeEdit.apply();
                // After an upgrade, showWelcome comes back on unless saveBooleanSetting id 22 has
                // stored false.
                if (preferences.getBoolean("showWelcome", true)) {
                    showWelcome = true;
                }
            }
            // When a prompt is due, rateDate also moves to firstRunTime, so scheduleRatePrompt
            // counts its delay from this run's date rather than the older stored one.
            ratePending = rateDate > 0 && firstRunTime >= rateDate;
            if (ratePending) {
                rateDate = firstRunTime;
            }
            // getDimension returns pixels for the current density as a float, and the int casts
            // truncate. textSizeSp1 keeps the float value.
            spacing1 = (int) context.getResources().getDimension(R.dimen.dp1);
            spacing2 = (int) context.getResources().getDimension(R.dimen.dp2);
            spacing3 = (int) context.getResources().getDimension(R.dimen.dp3);
            spacing4 = (int) context.getResources().getDimension(R.dimen.dp4);
            spacing5 = (int) context.getResources().getDimension(R.dimen.dp5);
            spacing6 = (int) context.getResources().getDimension(R.dimen.dp6);
            spacing8 = (int) context.getResources().getDimension(R.dimen.dp8);
            spacing10 = (int) context.getResources().getDimension(R.dimen.dp10);
            spacing12 = (int) context.getResources().getDimension(R.dimen.dp12);
            spacing14 = (int) context.getResources().getDimension(R.dimen.dp14);
            spacing15 = (int) context.getResources().getDimension(R.dimen.dp15);
            spacing16 = (int) context.getResources().getDimension(R.dimen.dp16);
            textSizeSp1 = context.getResources().getDimension(R.dimen.text_sp1);
            textSizeSp14 = (int) context.getResources().getDimension(R.dimen.text_sp14);
            context.getResources().getDimension(R.dimen.text_sp15);
            textSizeSp16 = (int) context.getResources().getDimension(R.dimen.text_sp16);
            context.getResources().getDimension(R.dimen.text_sp17);
            textSizeSp28 = (int) context.getResources().getDimension(R.dimen.text_sp28);
            // Both font lists come from parallel resource arrays and are fixed-size.
            fontNamesDisplay = Arrays.asList(context.getResources().getStringArray(R.array.font_names_display));
            fontNamesRef = Arrays.asList(context.getResources().getStringArray(R.array.font_names_ref));
            // The same three reads as loadTitleStyles, taking effect only with the text styles
            // feature.
            if (hasTextStylesFeature) {
                defaultAlbumTitleStyle = preferences.getString("defaultAlbumTitleStyle", "0|-1|1|5|1|0|0");
                defaultNoteTitleStyle = preferences.getString("defaultNoteTitleStyle", "0|1|1|5|1|0|0");
                defaultNoteTextStyle = preferences.getString("defaultNoteTextStyle", "0|0|2|5|0|0|0");
            }
            buttonGap = (int) context.getResources().getDimension(R.dimen.cat_container_margin);
            toolbarHeight = (int) context.getResources().getDimension(R.dimen.header);
            minithumbSize = (int) context.getResources().getDimension(R.dimen.minithumb);
            saveThumbs = preferences.getBoolean("saveThumbs", false);
            // The three share options default to true; saveBooleanSetting ids 16 to 18 change
            // them.
            shareTags = preferences.getBoolean("shareTags", true);
            shareLocation = preferences.getBoolean("shareLocation", true);
            shareWatermark = preferences.getBoolean("shareWatermark", true);
            gridLayout = preferences.getBoolean("gridLayout", false);
            layoutAlbumListFlag = preferences.getBoolean("layoutAlbumList", false);
            // New empty caches for each process; anything cached before initialize would not
            // survive this.
            noteStringCache = new SparseArray<>();
            intCache = new SparseIntArray();
            titleStringCache = new SparseArray<>();
            disableAutoscroll = preferences.getBoolean("advancedDisableAutoscroll", false);
            extractUiEnabled = preferences.getBoolean("advancedExtractUI", false);
            limitEditTextHeight = preferences.getBoolean("advancedLimitEditTextHeight", false);
            hideNontext = preferences.getBoolean("advancedHideNontext", false);
            warningFirstImage = preferences.getBoolean("warningFirstImage", true);
            // From API 29 the plain first-image warning is off in memory, and
            // warningFirstImageAndroid11 is read instead. The stored warningFirstImage value is
            // left unchanged.
            if (isAndroid10OrLater) {
                warningFirstImageAndroid11 = preferences.getBoolean("warningFirstImageAndroid11", true);
                warningFirstImage = false;
            }
            firstFilePermitsExplanation = preferences.getBoolean("firstFilePermitsExplanation", true);
            bigImages = preferences.getBoolean("bigImages", false);
            // The clone options default to on from API 29 and off before it; stored choices take
            // precedence.
            clonePhotos = preferences.getBoolean("clonePhotos", isAndroid10OrLater);
            cloneVideos = preferences.getBoolean("cloneVideos", isAndroid10OrLater);
            cloneAudio = preferences.getBoolean("cloneAudio", isAndroid10OrLater);
            cloneFiles = preferences.getBoolean("cloneFiles", isAndroid10OrLater);
            // Stays false by default; only the under-7 upgrade step stores true, and
            // saveBooleanSetting id 44 stores false.
            warningStorageRestrictions = preferences.getBoolean("warningStorageRestrictions", false);
            showMediaButtonLabels = preferences.getBoolean("showMediaButtonLabels", true);
            useDateTime = preferences.getBoolean("useDateTime", false);
            time24h = preferences.getBoolean("time24h", true);
            // The old backup system is the default only below API 23 (M).
            useOldBackupSystem = preferences.getBoolean("useOldBackupSystem", Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
            showUpdatesGreenWarning = preferences.getBoolean("showUpdatesGreenWarning", false);
            SharedPreferences.Editor countEdit = preferences.edit();
            // Counts this run. Example: the third initialize of an install stores 3.
            launchCount += 1L;
            countEdit.putLong("ldata", launchCount);
            countEdit.apply();
        }
    }

    /**
     * Inclusive threshold: 10 gives true and 9 gives false.
     */
    public static boolean isAboveThreshold(int value) {
        return value >= 10;
    }

    /**
     * Ids 1, 2, 3 and 8 return the field that saveIntSetting writes. Id 19 returns gridLayout as 1
     * or 0, which saveBooleanSetting id 19 stores as a boolean. Every other id, including 24, 41
     * and 42, returns -1.
     */
    public static int getIntSetting(int setting) {
        if (setting == 1) {
            return filterOrderBy;
        }
        if (setting == 2) {
            return colorScheme;
        }
        if (setting == 3) {
            return orderTagsBy;
        }
        if (setting == 8) {
            return dateInputFormat;
        }
        if (setting != 19) {
            return -1;
        }
        return gridLayout ? 1 : 0;
    }

    public static boolean warningFirstImageAndroid11;
    public static boolean cloneAudio;
    public static boolean cloneVideos;
    public static boolean cloneVideosByDefault;
    public static boolean autoBackupPending;
    public static boolean firstFilePermitsExplanation;
    public static boolean clonePhotos;
    public static boolean needsRefresh;
    public static boolean defaultColorCount;
    public static boolean directShare;
    public static boolean premiumLoaded;
    public static boolean storageReady;
    public static boolean hiddenFlag;
    public static boolean pendingFlag;
    public static boolean time24h;
    public static boolean useDateTime;
    public static boolean bigImages;
    public static boolean extractUiEnabled;
    public static boolean limitEditTextHeight;
    public static boolean disableAutoscroll;
    public static boolean gridLayout = false;
    public static boolean warningStorageRestrictions;
    public static boolean layoutAlbumListFlag;
    public static boolean clonePhotosByDefault;
    public static boolean showUpdatesGreenWarning;
    public static boolean hideNontext;
    public static boolean warningFirstImage;
    public static boolean useOldBackupSystem;
    public static boolean showMediaButtonLabels;
    public static boolean cloneFiles;
    /**
     * Keys of owned packs plus the features they grant. It is null until initialize,
     * resetPurchases or clearInvalidPacks creates it, and isPurchased, addPurchase and
     * buildSupportCode all need it non-null.
     */
    public static List<String> purchasedKeys;
    public static boolean hasSupportPack;
    public static boolean hasMediaPack;
    public static boolean hasPack1;
    public static boolean hasPack2;
    public static boolean hasMosaicFeature;
    public static boolean hasShareFeature;
    public static boolean hasSearchFeature;
    public static boolean hasOnlinePicturesFeature;
    public static boolean hasMediaFilesFeature;
    public static boolean hasTextStylesFeature;
    public static boolean hasSectionsFeature;
    /**
     * Loaded from preferences by initialize and also raised by the upgrade step.
     * saveBooleanSetting id 9 writes only the preference, not this field.
     */
    public static boolean needsValidatePurchases;
    public static int lastRating;
    /**
     * A date key compared numerically with firstRunTime; 0 means no prompt date has been set.
     */
    public static int rateDate;
    /**
     * True when rateDate is positive and has been reached by firstRunTime; scheduleRatePrompt
     * clears it.
     */
    public static boolean ratePending;
    public static boolean ratePrompted;
    public static boolean useGpsCoords;
    public static boolean showTips;
    public static boolean showHelp;
    public static boolean showHints;
    public static int currentSection;
    public static String languageCode;
    public static String countryCode;
    /**
     * Position of languageCode in config_lang_codes, set by initialize.
     */
    public static int langIndex;
    public static String firstLetterKey = "a";
    public static String secondLetterKey = "b";
    /**
     * Subtracted from the first character of a layout string in getIconResource, so 'a' maps to
     * index 0.
     */
    public static char letterBase = 'a';
    public static DiaryEntry cachedLocation;
    public static DiaryEntry savedLocation = null;
    /**
     * Order matters. buildSupportCode treats the first five as packs (kind "P") and the rest as
     * single features (kind "Q"). clearInvalidPacks walks the whole list.
     */
    public static String[] packKeys = {"d_ts_support", "p_ts_pack2", "p_ts_pack1", "p_ts_minipack_media1",
            "p_ts_minipack_notecustom1", "p_ts_mmedia", "p_ts_search", "p_ts_share", "p_ts_mosaics", "p_ts_text_styles",
            "p_ts_online_pictures", "p_ts_media_files", "p_ts_sections"};
    /**
     * Stored string per pack key. initialize puts all 13 keys, so the map grows past its initial
     * capacity of 6.
     */
    public static HashMap<String, String> packValues = new HashMap<>(6);
    public static int pendingCount = 0;
    /**
     * The latest note id at initialize, used in the rating threshold.
     */
    public static long entryCount = 0L;
    /**
     * One icon table per picture count. Slot 0 in each table is ic_empty, and slot n is picked by
     * layout letter 'a' + n in getIconResource.
     */
    public static final int[] layout2Icons = {R.drawable.ic_empty, R.drawable.ic_img_layout_2b, R.drawable.ic_img_layout_2c};
    public static final int[] layout3Icons = {R.drawable.ic_empty, R.drawable.ic_img_layout_3b, R.drawable.ic_img_layout_3c, R.drawable.ic_img_layout_3d, R.drawable.ic_img_layout_3e, R.drawable.ic_img_layout_3f, R.drawable.ic_img_layout_3g};
    public static final int[] layout4Icons = {R.drawable.ic_empty, R.drawable.ic_img_layout_4b, R.drawable.ic_img_layout_4c, R.drawable.ic_img_layout_4d, R.drawable.ic_img_layout_4e, R.drawable.ic_img_layout_4f, R.drawable.ic_img_layout_4g, R.drawable.ic_img_layout_4h, R.drawable.ic_img_layout_4i, R.drawable.ic_img_layout_4j};
    public static final int[] layout5Icons = {R.drawable.ic_empty, R.drawable.ic_img_layout_5b, R.drawable.ic_img_layout_5c, R.drawable.ic_img_layout_5d, R.drawable.ic_img_layout_5e, R.drawable.ic_img_layout_5f, R.drawable.ic_img_layout_5g, R.drawable.ic_img_layout_5h};
    public static final int[] layout6Icons = {R.drawable.ic_empty, R.drawable.ic_img_layout_6b, R.drawable.ic_img_layout_6c, R.drawable.ic_img_layout_6d, R.drawable.ic_img_layout_6e, R.drawable.ic_img_layout_6f, R.drawable.ic_img_layout_6g, R.drawable.ic_img_layout_6h, R.drawable.ic_img_layout_6i, R.drawable.ic_img_layout_6j, R.drawable.ic_img_layout_6k, R.drawable.ic_img_layout_6l, R.drawable.ic_img_layout_6m, R.drawable.ic_img_layout_6n, R.drawable.ic_img_layout_6o};

    /**
     * Ids 5, 6 and 9 only write preferences and change no field. Ids 22, 23, 27 and 44 ignore
     * value and always store false. An unknown id applies an empty editor.
     */
    public static void saveBooleanSetting(Context context, int setting, boolean value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        switch (setting) {
            case 4:
                autoBackupEnabled = value;
                edit.putBoolean("autoBackup", value);
                break;
            case 5:
                edit.putBoolean("autoBackupSpOk", value);
                break;
            case 6:
                edit.putBoolean("autoBackupDbOk", value);
                break;
            case 7:
                firstBackupDone = value;
                edit.putBoolean("firstBackup", value);
                break;
            case 9:
                // The in-memory needsValidatePurchases stays as it is; only initialize in a later
                // process reads the stored value.
                edit.putBoolean("needsValidatePurchases", value);
                break;
            case 10:
                disableAutoscroll = value;
                edit.putBoolean("advancedDisableAutoscroll", value);
                break;
            case 11:
                limitEditTextHeight = value;
                edit.putBoolean("advancedLimitEditTextHeight", value);
                break;
            case 12:
                extractUiEnabled = value;
                edit.putBoolean("advancedExtractUI", extractUiEnabled);
                break;
            case 13:
                hideNontext = value;
                edit.putBoolean("advancedHideNontext", hideNontext);
                break;
            case 14:
                restoreDbPending = value;
                edit.putBoolean("restoreDB", value);
                break;
            case 15:
                saveThumbs = value;
                edit.putBoolean("saveThumbs", value);
                break;
            case 16:
                shareTags = value;
                edit.putBoolean("shareTags", value);
                break;
            case 17:
                shareLocation = value;
                edit.putBoolean("shareLocation", value);
                break;
            case 18:
                shareWatermark = value;
                edit.putBoolean("shareWatermark", value);
                break;
            case 19:
                gridLayout = value;
                edit.putBoolean("gridLayout", value);
                break;
            case 21:
                verifyPremium = value;
                edit.putBoolean("verifyPremium", value);
                break;
            case 22:
                showWelcome = false;
                edit.putBoolean("showWelcome", false);
                break;
            case 23:
                showFirstRandom = false;
                edit.putBoolean("showFirstRandom", false);
                break;
            case 25:
                showUpdatesGreenWarning = value;
                edit.putBoolean("showUpdatesGreenWarning", value);
                break;
            case 26:
                // Branches at API 30 (R). From there the value goes to warningFirstImageAndroid11
                // and warningFirstImage is stored false; below it, only warningFirstImage changes.
                if (!isAndroid11OrLater) {
                    warningFirstImage = value;
                    edit.putBoolean("warningFirstImage", value);
                    break;
                } else {
                    warningFirstImageAndroid11 = value;
                    edit.putBoolean("warningFirstImageAndroid11", warningFirstImageAndroid11);
                    edit.putBoolean("warningFirstImage", false);
                    break;
                }
            case 27:
                firstFilePermitsExplanation = false;
                edit.putBoolean("firstFilePermitsExplanation", false);
                break;
            case 29:
                warningFirstImageAndroid11 = value;
                edit.putBoolean("warningFirstImageAndroid11", value);
                break;
            case 30:
                clonePhotos = value;
                edit.putBoolean("clonePhotos", clonePhotos);
                break;
            case 31:
                cloneVideos = value;
                edit.putBoolean("cloneVideos", cloneVideos);
                break;
            case 32:
                cloneAudio = value;
                edit.putBoolean("cloneAudio", cloneAudio);
                break;
            case 33:
                cloneFiles = value;
                edit.putBoolean("cloneFiles", cloneFiles);
                break;
            case 34:
                showMediaButtonLabels = value;
                edit.putBoolean("showMediaButtonLabels", showMediaButtonLabels);
                break;
            case 35:
                useDateTime = value;
                edit.putBoolean("useDateTime", useDateTime);
                break;
            case 36:
                time24h = value;
                edit.putBoolean("time24h", time24h);
                break;
            case 37:
                bigImages = value;
                edit.putBoolean("bigImages", bigImages);
                break;
            case 44:
                warningStorageRestrictions = false;
                edit.putBoolean("warningStorageRestrictions", false);
                break;
            case 45:
                useOldBackupSystem = value;
                edit.putBoolean("useOldBackupSystem", value);
                break;
            default:
                break;
        }
        edit.apply();
    }

    /**
     * The in-memory lastRating feeds the delay in scheduleRatePrompt and the rating digit in
     * buildSupportCode.
     */
    public static void saveRating(Context context, int rating) {
        lastRating = rating;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt("lastRating", lastRating);
        edit.apply();
    }

    /**
     * Clears both rate flags and stores a new prompt date counted from the current rateDate field.
     */
    public static void scheduleRatePrompt(Context context, int answer) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ratePending = false;
        ratePrompted = false;
        // The base delay is 30 to 34. When answer is above 1, it adds 12 per lastRating point plus
        // 0 to 14 more. Example: lastRating 2 gives 30..34 + 24 + 0..14, so 54 to 72.
        int days = ((int) (Math.random() * 5.0d)) + 30;
        if (answer > 1) {
            days += (lastRating * 12) + ((int) (Math.random() * 15.0d));
        }
        // Only the preference gets the new date; the rateDate field keeps its old value until the
        // next initialize.
        edit.putInt("rateDate", DateAndTextUtils.shiftDateKeyFrom(rateDate, days, 0));
        edit.apply();
    }

    /**
     * Ids 20 langCode, 38 note title style, 39 note text style and 40 album title style; any other
     * id writes nothing. Id 20 only stores the code. The locale changes through setLanguage or at
     * the next initialize, which applies a stored code.
     */
    public static void saveStringSetting(Context context, int setting, String value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (setting == 20) {
            languageCode = value;
            edit.putString("langCode", value);
        } else if (setting == 38) {
            defaultNoteTitleStyle = value;
            edit.putString("defaultNoteTitleStyle", defaultNoteTitleStyle);
        } else if (setting == 39) {
            defaultNoteTextStyle = value;
            edit.putString("defaultNoteTextStyle", defaultNoteTextStyle);
        } else if (setting == 40) {
            defaultAlbumTitleStyle = value;
            edit.putString("defaultAlbumTitleStyle", defaultAlbumTitleStyle);
        }
        edit.apply();
    }

    /**
     * Sets the flag for the key and for every feature it grants, and adds all those keys to
     * purchasedKeys without duplicates. The value goes into packValues and preferences. An unknown
     * key changes no flag but is still written to preferences.
     */
    public static void savePackValue(Context context, String key, String value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        switch (key) {
            case "d_ts_support":
                hasSupportPack = true;
                hasMediaPack = true;
                hasMosaicFeature = true;
                hasSearchFeature = true;
                hasShareFeature = true;
                hasOnlinePicturesFeature = true;
                hasMediaFilesFeature = true;
                hasTextStylesFeature = true;
                hasSectionsFeature = true;
                addPurchase("p_ts_mmedia");
                addPurchase("p_ts_mosaics");
                addPurchase("p_ts_search");
                addPurchase("p_ts_share");
                addPurchase("p_ts_text_styles");
                addPurchase("p_ts_online_pictures");
                addPurchase("p_ts_media_files");
                addPurchase("p_ts_sections");
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_pack2":
                hasPack2 = true;
                hasMediaPack = true;
                hasMosaicFeature = true;
                hasSearchFeature = true;
                hasShareFeature = true;
                hasOnlinePicturesFeature = true;
                hasMediaFilesFeature = true;
                hasTextStylesFeature = true;
                hasSectionsFeature = true;
                addPurchase("p_ts_mmedia");
                addPurchase("p_ts_mosaics");
                addPurchase("p_ts_search");
                addPurchase("p_ts_share");
                addPurchase("p_ts_text_styles");
                addPurchase("p_ts_online_pictures");
                addPurchase("p_ts_media_files");
                addPurchase("p_ts_sections");
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_pack1":
                hasPack1 = true;
                hasMediaPack = true;
                hasMosaicFeature = true;
                hasSearchFeature = true;
                hasShareFeature = true;
                addPurchase("p_ts_mmedia");
                addPurchase("p_ts_mosaics");
                addPurchase("p_ts_search");
                addPurchase("p_ts_share");
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_minipack_media1":
                hasMediaPack = true;
                hasOnlinePicturesFeature = true;
                hasMediaFilesFeature = true;
                addPurchase("p_ts_mmedia");
                addPurchase("p_ts_online_pictures");
                addPurchase("p_ts_media_files");
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_minipack_notecustom1":
                hasSectionsFeature = true;
                hasMosaicFeature = true;
                hasTextStylesFeature = true;
                addPurchase("p_ts_sections");
                addPurchase("p_ts_mosaics");
                addPurchase("p_ts_text_styles");
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_mmedia":
                hasMediaPack = true;
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_share":
                hasShareFeature = true;
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_mosaics":
                hasMosaicFeature = true;
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_search":
                hasSearchFeature = true;
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_text_styles":
                hasTextStylesFeature = true;
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_sections":
                hasSectionsFeature = true;
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_online_pictures":
                hasOnlinePicturesFeature = true;
                addPurchase(key);
                packValues.put(key, value);
                break;
            case "p_ts_media_files":
                hasMediaFilesFeature = true;
                addPurchase(key);
                packValues.put(key, value);
                break;
            default:
                break;
        }
        // The flags are set whatever value holds. At the next initialize, though, an empty stored
        // string counts as not owned.
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Exact string match; purchasedKeys must be non-null.
     */
    public static boolean isPurchased(String key) {
        return purchasedKeys.contains(key);
    }

    /**
     * The contains check keeps purchasedKeys free of duplicates when bundles overlap, as support
     * and pack2 do.
     */
    public static void addPurchase(String key) {
        if (!purchasedKeys.contains(key)) {
            purchasedKeys.add(key);
        }
    }

    /**
     * Assembles the code from "TSG" with "09", an optional purchase segment, two country letters,
     * digits taken from the install date, a rating digit, two usage buckets, and SDK_INT + 11.
     * initialize must have run first: installationDate is read as a decimal string of at least 8
     * characters, and countryCode must be non-null.
     */
    public static String buildSupportCode(Context context) {
        StringBuilder prefix = StringHelper.newBuilder("TSG");
        prefix.append(String.format("%02d", new Object[]{9}));
        String code = prefix.toString();
        if (!purchasedKeys.isEmpty()) {
            boolean foundPack = false;
            char packChar = 'C';
            // The first of the five pack keys found sets the letter to 'C' + index + 1, so support
            // gives 'D', pack2 'E', pack1 'F', media minipack 'G' and note-custom minipack 'H'.
            for (int index = 0; index < 5; index++) {
                if (purchasedKeys.contains(packKeys[index])) {
                    packChar = (char) (index + 1 + 67);
                    foundPack = true;
                    break;
                }
            }
            String kind = "Q";
            if (!foundPack) {
                // Without a pack, the first feature key found gives 'C' + index + 1, so
                // p_ts_mmedia at index 5 gives 'I'. The kind stays "Q", and if no key matches the
                // letter stays 'C'.
                for (int index = 5; index < packKeys.length; index++) {
                    if (purchasedKeys.contains(packKeys[index])) {
                        packChar = (char) (index + 1 + packChar);
                        break;
                    }
                }
            } else {
                kind = "P";
            }
            // The whole segment is left out when purchasedKeys is empty.
            code = code + kind + "2" + packChar;
        }
        String country = countryCode;
        // With no country, the language code is used in upper case instead. A value shorter than
        // two characters adds no letters.
        if (country.isEmpty()) {
            country = Locale.getDefault().getLanguage();
            if (!country.isEmpty()) {
                country = country.toUpperCase();
            }
        }
        if (country.length() > 1) {
            // Shift both letters back into the A..Z range
            char first = (char) (country.charAt(0) + 85);
            // Steps of 25, not 26, so this is not a plain alphabet rotation. Example for "US": 'U'
            // (85) + 85 = 170, minus 25 four times gives 70, 'F'; 'S' (83) + 70 = 153, minus 25
            // three times gives 78, 'N'.
            while (first > 'Z') {
                first = (char) (first - 25);
            }
            char second = (char) (country.charAt(1) + 70);
            while (second > 'Z') {
                second = (char) (second - 25);
            }
            code = code + first + second;
        }
        // Uses characters 4-5 of the install date as a number plus 65, turned into a letter, then
        // character 3, then characters 6-7 as a number plus 42. Example: "06" at 4-5 gives 'G'.
        // The last digit is 9 - 2 * lastRating: 9 with no rating, 5 with rating 2.
        String installDate = String.valueOf(installationDate);
        String withDate = StringHelper.newBuilder(StringHelper.appendNumber(StringHelper.newBuilder(code + ((char) (Integer.parseInt(installDate.substring(4, 6)) + 65))).append(installDate.substring(3, 4)).toString(), Integer.parseInt(installDate.substring(6, 8)) + 42)).append(9 - (lastRating * 2)).toString();
        // Bucket the note count into a single digit
        int noteBucket = (int) DiaryDatabase.getInstance(context).getLatestNoteId();
        // Values below 2 pass through unchanged. The rest map by range: 2-3 to 2, 4-5 to 3, 6-10
        // to 4, 11-20 to 5, 21-50 to 6, 51-100 to 7, 101-500 to 8, and larger to 9. Example: a
        // latest note id of 37 gives 6. The id is read fresh from the database, not from
        // entryCount.
        if (noteBucket >= 2) {
            if (noteBucket <= 3) {
                noteBucket = 2;
            } else if (noteBucket <= 5) {
                noteBucket = 3;
            } else if (noteBucket <= 10) {
                noteBucket = 4;
            } else if (noteBucket <= 20) {
                noteBucket = 5;
            } else if (noteBucket <= 50) {
                noteBucket = 6;
            } else if (noteBucket <= 100) {
                noteBucket = 7;
            } else if (noteBucket <= 500) {
                noteBucket = 8;
            } else {
                noteBucket = 9;
            }
        }
        String withNotes = StringHelper.appendNumber(withDate, noteBucket);
        // Bucket the launch count into a single digit
        int launchBucket = (int) launchCount - 1;
        // Same ranges, applied to launchCount minus one so the current launch is not counted.
        // Example: launchCount 1 gives 0; launchCount 12 gives 11, bucket 5.
        if (launchBucket >= 2) {
            if (launchBucket <= 3) {
                launchBucket = 2;
            } else if (launchBucket <= 5) {
                launchBucket = 3;
            } else if (launchBucket <= 10) {
                launchBucket = 4;
            } else if (launchBucket <= 20) {
                launchBucket = 5;
            } else if (launchBucket <= 50) {
                launchBucket = 6;
            } else if (launchBucket <= 100) {
                launchBucket = 7;
            } else if (launchBucket <= 500) {
                launchBucket = 8;
            } else {
                launchBucket = 9;
            }
        }
        // Ends with the SDK level plus 11; on API 33 that appends 44.
        return StringHelper.newBuilder(StringHelper.appendNumber(withNotes, launchBucket)).append(Build.VERSION.SDK_INT + 11).toString();
    }

    /**
     * Locale.setDefault changes the default locale for the whole process, and updateConfiguration
     * switches this context's resources to the new locale. Date formats are dropped and rebuilt
     * and orderByLabels is reloaded so they follow the new locale. Other arrays loaded in
     * initialize keep the old language.
     */
    public static void setLanguage(Context context, String language) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        DateAndTextUtils.dateKeyFormat = null;
        DateAndTextUtils.initFormats();
        orderByLabels = context.getResources().getStringArray(R.array.order_by_labels);
    }

    /**
     * Counts other than 2 to 6 fall back to the three-picture table.
     */
    public static int[] getLayoutIcons(int count) {
        if (count == 2) {
            return layout2Icons;
        }
        if (count == 3) {
            return layout3Icons;
        }
        if (count == 4) {
            return layout4Icons;
        }
        if (count != 5) {
            return count != 6 ? layout3Icons : layout6Icons;
        }
        return layout5Icons;
    }

    /**
     * The first character of layout minus 'a' is the slot. Example: count 4 with layout "c" gives
     * layout4Icons[2], ic_img_layout_4c, and "a" gives ic_empty. An empty layout, or a letter past
     * the table's end, throws.
     */
    public static int getIconResource(int count, String layout) {
        return getLayoutIcons(count)[layout.charAt(0) - letterBase];
    }

    /**
     * Returns a fixed SQL-style condition text and never changes.
     */
    public static String placeholderValue() {
        return "private = 0";
    }
}
