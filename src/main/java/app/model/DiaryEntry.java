package app.model;

import android.database.Cursor;
import android.os.Build;

/** Holds diary metadata including names, codes, and display attributes. */
public class DiaryEntry {
    public long rowId;                //  record id
    public String code;               //  9-digit code; "000000000" when missing
    public String title, subtitle;
    public String folder;
    public int kind;
    public int pageCount;
    public int position;              //  read from column 10 when present
    public int majorIndex;            //  position / 100
    public int minorIndex;            //  position % 100
    public String regionName = "";
    public String cityName = "";
    public boolean isCountry = false;    //  neither a city nor a region name is set
    public boolean isRegion = false;
    public boolean isCity = false;

    //  These are cached at the first use.
    public String countryPart = null;  //  first three digits of the code
    public String regionPart = null;    //  digits four to six of the code
    public String countryRegionPart = null;    //  first six digits of the code
    public String extra;

    /**
     * The code needs at least three characters. The result is cached, so a later change to code is
     * not picked up. Example: "123456789" gives "123".
     */
    public String getCountryPart() {
        if (countryPart == null)
            countryPart = code.substring(0, 3);
        return countryPart;
    }

    /** Returns the region part (digits four to six of the code). */
    public String getRegionPart() {
        if (regionPart == null) {
            // The code needs at least six characters. Example: "123456789" gives "456". Cached
            // like the country part.
            regionPart = code.substring(3, 6);

        }
        return regionPart;
    }

    /** Returns the first six digits of the code. */
    public String getCountryRegionPart() {
        // Example: "123456789" gives "123456". Cached on first call.
        if (countryRegionPart == null)
            countryRegionPart = code.substring(0, 6);
        return countryRegionPart;
     }

    /**
     * Constructs a diary entry with the given title, subtitle, folder and kind.
     */
    public DiaryEntry(String _title, String _subtitle, String _folder, int _kind) {
        title = _title;
        subtitle = _subtitle;
        folder = _folder;
        kind = _kind;
    }

    /** Reads a diary entry from a cursor row. */
    public DiaryEntry(Cursor cursor) {
        rowId = cursor.getLong(0);
        code = cursor.getString(1);
        // A missing code becomes nine zeros, so the substring getters always have enough
        // characters.
        if (code == null)
            code = "000000000";
        title = cursor.getString(2);
        subtitle = cursor.getString(3);
        folder = cursor.getString(4);
        kind = cursor.getInt(5);
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                ((Build.VERSION.SDK_INT == Build.VERSION_CODES.M) && (kind == 1)))
            //  The folder is cleared before Android 6.0, and on 6.0 for kind 1.
            folder = "";

        regionName = cursor.getString(6);
        cityName = cursor.getString(7);
        pageCount = cursor.getInt(8);

        // The city name takes precedence: when both names are set, isRegion stays false, so
        // exactly one of the three flags is true.
        isCity = !cityName.isEmpty();
        isRegion = !isCity && !regionName.isEmpty();
        isCountry = !isCity && !isRegion;


        // Column 10 is read only when the row has at least eleven columns; otherwise position and
        // both indexes stay 0. Example: position 1234 gives majorIndex 12 and minorIndex 34.
        if ((cursor.getColumnCount() > 10)) {
            position = cursor.getInt(10);
            majorIndex = (position / 100);
            minorIndex = (position % 100);
        }
    }

    /** Generates the label of the diary used in lists:
     * the city name, else the region name, else the title,
     * optionally preceded by the folder name. */
    public String formatName(boolean includeFolderName) {
    	String label = "";
    	if (includeFolderName && (folder != null) && !folder.isEmpty())
    		label += folder + " ";

    	if (isCity)
    		label += cityName;
    	else if (isRegion)
    		label += regionName;
        else
    	    label += title;

    	return label;
    }

    /** Generates the full label, with the names followed by the title in parentheses. */
    public String getFullLabel() {
        String result = title;
        // With a city name, the region name is always added after the comma, even when empty.
        // Example: family "F", given "G", title "T" gives "F, G (T)".
        if (isCity)
            result = cityName + ", " + regionName + " (" + title + ")";
        else if (isRegion)
            result = regionName + " (" + title + ")";

        // The folder must not be null here, unlike in formatName.
        if (!folder.isEmpty())
            result = folder + " " + result;
        return result;
    }

    /** Generates the short label: folder and title for bare entries, else the name. */
    public String getShortLabel() {
        String result = "";
        // The region name is checked before the city name, the opposite order to formatName. The
        // cursor constructor never sets both flags, so the order only matters when flags are set
        // directly.
        if (isCountry) {
            if (!folder.isEmpty())
                result = folder + " ";
            result = new StringBuilder(result).append(title).toString();
        }
        else if (isRegion)
            result = regionName;
        else if (isCity)
            result = cityName;
        return result;
    }

    /** Constructs a basic variant of the diary entry.
     * With trueName, the region name and the region part are kept and the last three digits
     * are set to "000"; otherwise only the country part is kept, followed by "000000".
     */

    public DiaryEntry deriveVariant(boolean trueName) {
        // The copy gets no rowId, city name or position. Its flags are set directly rather than
        // derived from its names.
        DiaryEntry copy = new DiaryEntry(title, subtitle, folder, kind);
        String code = getCountryPart();
        if (trueName) {
            copy.regionName = regionName;
            // Example: code "123456789" gives "123456000".
            code = new StringBuilder(code).append(getRegionPart()).append("000").toString();
            copy.isRegion = true;
        }
        else {
            // Example: code "123456789" gives "123000000". No name is copied and only isCountry is
            // set.
            code = code + "000000";
            copy.isCountry = true;
        }
        copy.code = code;
        return copy;
    }
}
