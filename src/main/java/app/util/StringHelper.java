package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * String building and raw-query helpers shared by the settings, share texts, filters and backups.
 */
public class StringHelper {

	// A builder that starts with the given parts, e.g. ("a", ": ") gives "a: ".
	public static StringBuilder newBuilder(String... parts) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			builder.append(part);
		}
		return builder;
	}

	// The parts joined without separator, e.g. ("a", "\n", "b") gives "a\nb".
	public static String concat(String... parts) {
		return newBuilder(parts).toString();
	}

	// The text followed by the number, e.g. ("TSG", 9) gives "TSG9".
	public static String appendNumber(String text, int number) {
		return newBuilder(text).append(number).toString();
	}

	// The head followed by the tail, e.g. tail " a, b" and head "SELECT" give "SELECT a, b".
	public static String appendTo(CharSequence tail, StringBuilder head) {
		return head.append(tail).toString();
	}

	// Runs sql followed by suffix and returns the cursor on its first row.
	public static Cursor query(String sql, String suffix, SQLiteDatabase db, String[] args) {
		Cursor cursor = db.rawQuery(sql + suffix, args);
		cursor.moveToFirst();
		return cursor;
	}
}
