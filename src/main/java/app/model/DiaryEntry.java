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
    public String givenName = "";
    public String familyName = "";
    public boolean isBare = false;    //  neither family nor given name is set
    public boolean hasGivenName = false;
    public boolean hasFamilyName = false;

    //  These are cached at the first use.
    public String regionCode = null;  //  first three digits of the code
    public String unitCode = null;    //  digits four to six of the code
    public String baseCode = null;    //  first six digits of the code
    public String extra;

    /**
     * The code needs at least three characters. The result is cached, so a later change to code is
     * not picked up. Example: "123456789" gives "123".
     */
    public String getRegionCode() {
        if (regionCode == null)
            regionCode = code.substring(0, 3);
        return regionCode;
    }

    /** Returns the unit code (digits four to six of the code). */
    public String getUnitCode() {
        if (unitCode == null) {
            // The code needs at least six characters. Example: "123456789" gives "456". Cached
            // like the region code.
            unitCode = code.substring(3, 6);

        }
        return unitCode;
    }

    /** Returns the first six digits of the code. */
    public String getBaseCode() {
        // Example: "123456789" gives "123456". Cached on first call.
        if (baseCode == null)
            baseCode = code.substring(0, 6);
        return baseCode;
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

        givenName = cursor.getString(6);
        familyName = cursor.getString(7);
        pageCount = cursor.getInt(8);

        // The family name takes precedence: when both names are set, hasGivenName stays false, so
        // exactly one of the three flags is true.
        hasFamilyName = !familyName.isEmpty();
        hasGivenName = !hasFamilyName && !givenName.isEmpty();
        isBare = !hasFamilyName && !hasGivenName;


        // Column 10 is read only when the row has at least eleven columns; otherwise position and
        // both indexes stay 0. Example: position 1234 gives majorIndex 12 and minorIndex 34.
        if ((cursor.getColumnCount() > 10)) {
            position = cursor.getInt(10);
            majorIndex = (position / 100);
            minorIndex = (position % 100);
        }
    }

    /** Generates the label of the diary used in lists:
     * the family name, else the given name, else the title,
     * optionally preceded by the folder name. */
    public String formatName(boolean includeFolderName) {
    	String label = "";
    	if (includeFolderName && (folder != null) && !folder.isEmpty())
    		label += folder + " ";

    	if (hasFamilyName)
    		label += familyName;
    	else if (hasGivenName)
    		label += givenName;
        else
    	    label += title;

    	return label;
    }

    /** Generates the full label, with the names followed by the title in parentheses. */
    public String getFullLabel() {
        String result = title;
        // With a family name, the given name is always added after the comma, even when empty.
        // Example: family "F", given "G", title "T" gives "F, G (T)".
        if (hasFamilyName)
            result = familyName + ", " + givenName + " (" + title + ")";
        else if (hasGivenName)
            result = givenName + " (" + title + ")";

        // The folder must not be null here, unlike in formatName.
        if (!folder.isEmpty())
            result = folder + " " + result;
        return result;
    }

    /** Generates the short label: folder and title for bare entries, else the name. */
    public String getShortLabel() {
        String result = "";
        // The given name is checked before the family name, the opposite order to formatName. The
        // cursor constructor never sets both flags, so the order only matters when flags are set
        // directly.
        if (isBare) {
            if (!folder.isEmpty())
                result = folder + " ";
            result = new StringBuilder(result).append(title).toString();
        }
        else if (hasGivenName)
            result = givenName;
        else if (hasFamilyName)
            result = familyName;
        return result;
    }

    /** Constructs a basic variant of the diary entry.
     * With trueName, the given name and the unit code are kept and the last three digits
     * are set to "000"; otherwise only the region code is kept, followed by "000000".
     */

    public DiaryEntry deriveVariant(boolean trueName) {
        // The copy gets no rowId, family name or position. Its flags are set directly rather than
        // derived from its names.
        DiaryEntry copy = new DiaryEntry(title, subtitle, folder, kind);
        String code = getRegionCode();
        if (trueName) {
            copy.givenName = givenName;
            // Example: code "123456789" gives "123456000".
            code = new StringBuilder(code).append(getUnitCode()).append("000").toString();
            copy.hasGivenName = true;
        }
        else {
            // Example: code "123456789" gives "123000000". No name is copied and only isBare is
            // set.
            code = code + "000000";
            copy.isBare = true;
        }
        copy.code = code;
        return copy;
    }
}
