/*
 * Formats, parses and shifts dates held as yyyyMMdd int keys or yyyyMMddHHmm long keys, and adds
 * text, URI, font and data-reset helpers. initFormats must run before the format fields are used,
 * and only toDateKeySafe calls it itself. Most date methods write the one shared static calendar
 * cal and read it back at once, so each call overwrites the fields the previous one left. Styled
 * text, search highlights and text styles are applied as spans or view properties on Android text
 * views. resetAppData drops database tables and deletes folders chosen by position.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.ui.DiaryDatabase;

import app.model.ColorItem;

import com.vellarel.travelness_travel_diary.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateAndTextUtils {

	// Cache date and time formats for performance reasons.
	public static SimpleDateFormat shortDateFormat;
	public static SimpleDateFormat shortDateWithDayFormat;
	public static SimpleDateFormat slashDateFormat;
	public static SimpleDateFormat longDateFormat;
	public static SimpleDateFormat dateKeyFormat;
	public static SimpleDateFormat dateTimeKeyFormat;
	public static SimpleDateFormat monthFormat;
	public static SimpleDateFormat monthYearFormat;
	public static SimpleDateFormat dayOfWeekFormat;
	public static SimpleDateFormat timeFormat;
	public static SimpleDateFormat timeAmPmFormat;
	/**
	 * Shared scratch calendar. The key-parsing methods set its year, month and day and leave its
	 * other fields as earlier calls left them, unless clearTime runs first.
	 */
	public static Calendar cal = Calendar.getInstance();;

	/**
	 * Zeroes the time fields in place and returns the same calendar, so it can be chained.
	 */
	public static Calendar clearTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	// Returns the current date and time as a yyyyMMddHHmm number.
	public static long currentDateTimeKey() {
		return Long.parseLong(dateTimeKeyFormat.format(new Date()));
	}

	/**
	 * Builds every format once. The null check on dateKeyFormat makes repeat calls do nothing, so
	 * the locale chosen on the first call stays.
	 */
	public static void initFormats() {

		if (dateKeyFormat == null) {
			// An explicit app language wins. Otherwise the device locale is kept only if
			// AppSettings counts it as English, Spanish or accented; any other locale gets US
			// English names.
			Locale locale = Locale.getDefault();
			if (!AppSettings.languageCode.isEmpty()) {
				locale = new Locale(AppSettings.languageCode);
			} else {
				if (!AppSettings.isEnglishOrSpanish(locale) && !AppSettings.usesAccentedLocale(locale)) {
					locale = Locale.US;
				}
			}

			// Text to display: shorter, single-line date formats.
			shortDateFormat = new SimpleDateFormat("MMM d", locale);
			shortDateWithDayFormat = new SimpleDateFormat("MMM d, EE", locale);
			slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
			longDateFormat = new SimpleDateFormat("yyyy MMM d, EEEE", locale);

			// Keys to store: easy to read and to compare.
			dateKeyFormat = new SimpleDateFormat("yyyyMMdd", locale);
			dateTimeKeyFormat = new SimpleDateFormat("yyyyMMddHHmm", locale);

			monthFormat = new SimpleDateFormat("MMM", locale);
			monthYearFormat = new SimpleDateFormat("yyyy MMM", locale);
			dayOfWeekFormat = new SimpleDateFormat("EE", locale);

			// Both time formats begin with ", " so they can be appended straight after a date
			// string, as formatStoredDate does.
			timeFormat = new SimpleDateFormat(", HH:mm", locale);
			timeAmPmFormat = new SimpleDateFormat(", h:mm a", locale);

			cal = Calendar.getInstance();
			cal.get(Calendar.YEAR);
		}

	}

	/**
	 * Takes a stored key as text: eight digits, or twelve when AppSettings.useDateTime is on,
	 * because hour and minute are then read from positions 8 to 12. Calendar months start at 0, so
	 * "03" becomes 2.
	 */
	public static String formatStoredDate(String yyyyMMdd) {
		int y = Integer.parseInt(yyyyMMdd.substring(0, 4));
		int m = Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1;
		int d = Integer.parseInt(yyyyMMdd.substring(6, 8));
		cal.set(y, m, d);

		if (AppSettings.useDateTime) {
			int h = Integer.parseInt(yyyyMMdd.substring(8, 10));
			cal.set(Calendar.HOUR_OF_DAY, h);
			int n = Integer.parseInt(yyyyMMdd.substring(10, 12));
			cal.set(Calendar.MINUTE, n);
		} else {
			DateAndTextUtils.clearTime(cal);
		}

		// The threshold is midnight today minus six months. A date after it gets the short "MMM d,
		// EE" form; a date at or before it gets the long form with the year.
		Calendar cal6monthsAgo = Calendar.getInstance();
		cal6monthsAgo.setTime(new Date());
		cal6monthsAgo = clearTime(cal6monthsAgo);
		cal6monthsAgo.add(Calendar.MONTH, -6);

		String formatted;

		if (cal.getTimeInMillis() > cal6monthsAgo.getTimeInMillis()) {
			formatted = shortDateWithDayFormat.format(cal.getTimeInMillis());
		} else {
			formatted = longDateFormat.format(cal.getTimeInMillis());
		}

		// With time enabled, a ", HH:mm" or ", h:mm a" suffix is added, following the time24h
		// setting.
		if (AppSettings.useDateTime) {
			if (AppSettings.time24h) {
				formatted += timeFormat.format(cal.getTimeInMillis());
			} else {
				formatted += timeAmPmFormat.format(cal.getTimeInMillis());
			}
		}

		return formatted;
	}

	/**
	 * True for content URIs except those from the media store's external volume and from the
	 * downloads provider.
	 */
	public static boolean isExternalContentUri(String uri) {
		return uri.startsWith("content://") && !uri.startsWith("content://media/external") &&
				  !uri.startsWith("content://com.android.providers.downloads");
	}

	public static boolean isContentUri(String uri) {
		return uri.startsWith("content://");
	}

	public static boolean isMediaUri(String uri) {
		return uri.startsWith("content://media") || uri.contains("content%3A%2F%2Fmedia");
	}

	/**
	 * Downloads-provider URIs count only when AppSettings.isAndroid11OrLater is false.
	 */
	public static boolean isMediaOrDownloadsUri(String uri) {
		return DateAndTextUtils.isMediaUri(uri) || (!AppSettings.isAndroid11OrLater &&
				  uri.startsWith("content://com.android.providers.downloads"));
	}

	// Styles **text** bold, __text__ italic and **__text__** or __**text**__ bold and italic.
	public static SpannableString parseStyledText(String s) {

		// These two spans are templates. Each use goes through CharacterStyle.wrap, which makes a
		// new span object; setting the same object again would move its earlier range.
		final StyleSpan bold = new StyleSpan(Typeface.BOLD);
		final StyleSpan italics = new StyleSpan(Typeface.ITALIC);

		// Groups: 1 = **__text__**, 2 = __**text**__, 3 = **text**, 4 = __text__
		Matcher matcher = Pattern.compile("(?:^|[^*])\\*{2}_{2}([^_]+)_{2}\\*{2}|(?:^|[^_])_{2}\\*{2}([^*]+)\\*{2}_{2}" +
				  "|(?:^|[^*])\\*{2}([^*]+)\\*{2}|(?:^|[^_])_{2}([^_]+)_{2}").matcher(s);

		// The builder receives the text with the markers removed. extraSignLength counts the
		// marker characters dropped so far, which turns a position in s into a position in the
		// builder.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int matchLastEnd = 0, extraSignLength = 0;
		// Example "a **b** c": the match starts at the space (index 1) and group 3 at index 4, so
		// matchStart is 4 and matchEnd is 5. "a " and "b" are appended, the span covers 4-2=2 to
		// 3, extraSignLength becomes 4, and " c" follows, giving "a b c" with "b" bold.
		while (matcher.find()) {

			String boldItalicsN = matcher.group(1);
			String boldItalicsU = matcher.group(2);
			String boldN = matcher.group(3);
			String italicsU = matcher.group(4);

			// Each alternative may consume one preceding character, which must not be a marker of
			// the same kind. That character is kept in the output.
			if (boldItalicsN != null || boldItalicsU != null) { // **__, __**

				// Skip the preceding char and four leading markers, and four trailing markers:
				int matchStart = matcher.start() + 5;
				int matchEnd = matcher.end() - 4;
				if (matcher.start(boldItalicsN != null ? 1 : 2) == matcher.start() + 4)
					--matchStart; // no preceding char
				// Copies the gap since the previous match, plus the kept preceding character, and
				// stops before the opening markers.
				builder.append(s.substring(matchLastEnd, matchStart - 4));
				builder.append(s.substring(matchStart, matchEnd));

				// The four opening markers are counted before the span is set, so its start lands
				// on the first inner character in the builder. The four closing markers are
				// counted after.
				extraSignLength += 4;
				StyleSpan[] boldItalics = new StyleSpan[] { bold, italics };
				for (StyleSpan style : boldItalics)
					builder.setSpan(CharacterStyle.wrap(style),
							  matchStart - extraSignLength, matchEnd - extraSignLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				extraSignLength += 4;

			} else if (boldN != null) { // **

				// Same arithmetic as above with two markers: skip one preceding character and
				// "**", and step back when the group starts at start()+2.
				int matchStart = matcher.start() + 3;
				int matchEnd = matcher.end() - 2;
				if (matcher.start(3) == matcher.start() + 2)
					--matchStart;
				builder.append(s.substring(matchLastEnd, matchStart - 2));
				builder.append(s.substring(matchStart, matchEnd));

				extraSignLength += 2;
				CharacterStyle styledSpanStyle = CharacterStyle.wrap(bold);
				builder.setSpan(styledSpanStyle, matchStart - extraSignLength, matchEnd - extraSignLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				extraSignLength += 2;

			} else if (italicsU != null) { // __

				// Same as the bold branch, for "__".
				int matchStart = matcher.start() + 3;
				int matchEnd = matcher.end() - 2;
				if (matcher.start(4) == matcher.start() + 2)
					--matchStart;
				builder.append(s.substring(matchLastEnd, matchStart - 2));
				builder.append(s.substring(matchStart, matchEnd));

				extraSignLength += 2;
				CharacterStyle styledSpanStyle = CharacterStyle.wrap(italics);
				builder.setSpan(styledSpanStyle, matchStart - extraSignLength, matchEnd - extraSignLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				extraSignLength += 2;
			}

			// The next gap starts after the closing markers.
			matchLastEnd = matcher.end();
		}

		// Appends whatever follows the last match, or all of s when nothing matched.
		builder.append(s.substring(matchLastEnd, s.length()));

		return new SpannableString(builder);
	}

	// Returns the yyyyMMdd key of the given time, or of today if none is set.
	public static int toDateKey(long dateL) {
		// 0 means now. Any other value is epoch milliseconds, formatted in the default time zone.
		if (dateL == 0) { // today
			dateL = new Date().getTime();
		}

		// Needs initFormats first, since dateKeyFormat is null until then; toDateKeySafe is the
		// variant that checks.
		return Integer.parseInt(dateKeyFormat.format(dateL));
	}

	/**
	 * Renders the key with longDateFormat (year, month, day and weekday). A key that fails to
	 * parse yields today's date instead of throwing.
	 */
	public static String keyToShortDate(int dateKey) {
		String formatted;
		try {
			formatted = longDateFormat.format(dateKeyFormat.parse(String.valueOf(dateKey)));
		} catch (ParseException e) {
			e.printStackTrace();
			formatted = longDateFormat.format(new Date());
		}
		return formatted;
	}

	public static int toDateKeySafe(long dateL) {
		if (dateKeyFormat == null) { // formats may not be initialized yet
			initFormats();
		}

		if (dateL == 0) { // today
			dateL = new Date().getTime();
		}

		return Integer.parseInt(dateKeyFormat.format(dateL));
	}

	/**
	 * Strips only the listed characters. An input made up only of them yields an empty string.
	 */
	public static String sanitizeFileName(String badName) {
		// Removes characters that are not safe in file names.
		return badName.replace("/", "").replace("<", "").replace(">", "").replace(":", "").
				  replace("\"", "").replace("\\", "").replace("|", "").replace("?", "").replace("*", "").
				  replace("#","").replace("%","").replace("$","").replace("&","").
				  replace("'","").replace("{","").replace("}","").replace("@","");
	}

	/**
	 * Twelve digits exceed int, hence long. With includeTime false, the eight-digit date key is
	 * returned as a long.
	 */
	public static long toDateTimeKey(long timeL, boolean includeTime) {
		if (timeL == 0) { // now
			timeL = new Date().getTime();
		}

		return Long.parseLong((includeTime ? dateTimeKeyFormat : dateKeyFormat).format(timeL));
	}

	// Returns today, yesterday, a short date within the last six months or a full numeric date.
	public static String formatRelativeDate(Context context, int dateKey) {
		// The time fields are cleared before set, so cal lands exactly on midnight, which the
		// equality tests below need.
		String dateKeyStr = String.valueOf(dateKey);
		int y = Integer.parseInt(dateKeyStr.substring(0, 4));
		int m = Integer.parseInt(dateKeyStr.substring(4, 6)) - 1;
		int d = Integer.parseInt(dateKeyStr.substring(6, 8));
		DateAndTextUtils.clearTime(cal);
		cal.set(y, m, d);

		// todayCal starts at midnight today and is moved back in steps: one day to test for
		// yesterday, then six more months for the short-date window.
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(new Date());
		todayCal = clearTime(todayCal);

		String formattedDate;

		if (cal.getTimeInMillis() == todayCal.getTimeInMillis()) {
			formattedDate = context.getString(R.string.today);
		} else if (cal.getTimeInMillis() < todayCal.getTimeInMillis()) {

			todayCal.add(Calendar.DAY_OF_YEAR, -1);
			if (cal.getTimeInMillis() == todayCal.getTimeInMillis()) {
				formattedDate = context.getString(R.string.yesterday);
			} else {

				// After the one-day step this is yesterday minus six months, so the window ends
				// one day earlier than a plain six months.
				todayCal.add(Calendar.MONTH, -6);
				if (cal.getTimeInMillis() >= todayCal.getTimeInMillis()) {
					formattedDate = shortDateFormat.format(cal.getTimeInMillis());
				} else {
					formattedDate = slashDateFormat.format(cal.getTimeInMillis());
				}
			}
		} else {
			// Future dates use the short form without a year.
			formattedDate = shortDateFormat.format(cal.getTimeInMillis());
		}

		return formattedDate;
	}

	/**
	 * Only year and month are shown, so the day and the time left in cal do not affect the result.
	 */
	public static String formatMonthYear(int dateKey) {
		String dateKeyStr = String.valueOf(dateKey);
		int y = Integer.parseInt(dateKeyStr.substring(0, 4));
		int m = Integer.parseInt(dateKeyStr.substring(4, 6)) - 1;
		int d = Integer.parseInt(dateKeyStr.substring(6, 8));
		cal.set(y, m, d);
		return monthYearFormat.format(cal.getTimeInMillis());
	}

	// Converts a yyyyMMdd key to milliseconds and leaves the calendar at that date.
	public static long keyToMillis(int dateKey) {

		Long dateInMillis = null;
		try {
			// A key that parses gives midnight in the default time zone.
			cal.setTime(dateKeyFormat.parse(String.valueOf(dateKey)));
			dateInMillis = cal.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Fall back to parsing the digits directly.
		if (dateInMillis == null) {
			String dateKeyStr = String.valueOf(dateKey);
			int y = Integer.parseInt(dateKeyStr.substring(0, 4));
			int m = Integer.parseInt(dateKeyStr.substring(4, 6)) - 1;
			int d = Integer.parseInt(dateKeyStr.substring(6, 8));
			cal.set(y, m, d);
			dateInMillis = cal.getTimeInMillis();
		}

		return dateInMillis;
	}

	/**
	 * Reduces a file path or URI string to its last name part, decoding percent escapes only for
	 * URIs.
	 */
	public static String fileNameFromUri(String itemData) {

		if (itemData.endsWith("/")) // sometimes present
			itemData = itemData.substring(0, itemData.length() - 1);

		// A plain file path is not URL-encoded, so its name keeps any '%' or '+' as it is.
		if (!itemData.contains("://"))
			return itemData.substring(itemData.lastIndexOf("/") + 1);

		// Example: a document URI ending in "primary%3ADCIM%2Fa.jpg" keeps that last segment and
		// decodes it to "primary:DCIM/a.jpg". Cutting at the colon gives "DCIM/a.jpg", and cutting
		// at the slash gives "a.jpg".
		itemData = itemData.substring(itemData.lastIndexOf("/") + 1);

		try {
			itemData = URLDecoder.decode(itemData, "UTF-8");

			if (itemData.contains(":"))
				itemData = itemData.substring(itemData.lastIndexOf(":") + 1);

			// Decoded path components can include "/" => slice even further:
			if (itemData.contains("/"))
				itemData = itemData.substring(itemData.lastIndexOf("/") + 1);

		} catch (UnsupportedEncodingException e) {
			// Used only when UTF-8 decoding is unavailable: spaces are restored and the name is
			// cut after the last encoded slash.
			itemData = itemData.replace("%20", " ");
			if (itemData.contains("%2F")) {
				itemData = itemData.substring(itemData.lastIndexOf("%2F") + 3);
			}
		}
		return itemData;
	}

	/**
	 * Unlike String.split, this keeps empty parts, including trailing ones, and treats separator
	 * as literal text. Example: "a,,b," with "," gives "a", "", "b", "".
	 */
	public static List<String> splitKeepingEmpty(String text, String separator) {

		String str = text;
		List<String> strList = new ArrayList<>();

		int separatorPos = str.indexOf(separator);

		while (separatorPos >= 0) {

			if (separatorPos > 0) {
				strList.add(str.substring(0, separatorPos));
			} else { // empty part before a leading separator
				strList.add("");
			}

			// Nothing left if the separator ends the string.
			if (str.length() > separatorPos + separator.length()) {
				str = str.substring(separatorPos + separator.length());
			} else {
				str = "";
			}

			separatorPos = str.indexOf(separator);
		}

		// Don't forget trailing part:
		strList.add(str);
		// The list always has one more entry than the number of separators found.
		return strList;
	}

	// Builds a lower-case SQLite GLOB pattern that matches accented and plain vowels alike.
	public static String accentInsensitiveGlob(String rawFilter) {

		// Each vowel becomes a class of its variants, e.g. "cafe" becomes "c[a...]f[e...]". The
		// "\\[" replacement yields a literal "["; [, * and ? are bracketed so they match literally.
		return rawFilter.toLowerCase().replace("[", "[[]")
				  .replaceAll("[a\u00E1\u00E0\u00E4\u00E2\u00E3]", "\\[a\u00E1\u00E0\u00E4\u00E2\u00E3\\]")
				  .replaceAll("[e\u00E9\u00E8\u00EB\u00EA]", "\\[e\u00E9\u00E8\u00EB\u00EA\\]")
				  .replaceAll("[i\u00ED\u00EC\u00EE]", "\\[i\u00ED\u00EC\u00EE\\]")
				  .replaceAll("[o\u00F3\u00F2\u00F6\u00F4\u00F5]", "\\[o\u00F3\u00F2\u00F6\u00F4\u00F5\\]")
				  .replaceAll("[u\u00FA\u00F9\u00FC\u00FB]", "\\[u\u00FA\u00F9\u00FC\u00FB\\]")
				  .replace("*", "[*]")
				  .replace("?","[?]");
	}

	/**
	 * Asks the content resolver for a display name and falls back to parsing the URI text.
	 */
	public static String resolveDisplayName(Context context, Uri uri) {
		String name = null;
		String[] cols;

		// From Android 10 the DATA column is left out of the projection; before that, DATA is
		// tried first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			cols = new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE };
		} else {
			cols = new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE };
		}

		Cursor cursor = null;
		// If the provider rejects the URI or the columns, cursor stays null and the name comes
		// from the URI text.
		try {
			cursor = context.getContentResolver().query(uri, cols, null, null, null);
		} catch (IllegalArgumentException | SecurityException t) {
		}

		if (cursor != null && cursor.moveToFirst()) {

			// Columns are tried in projection order. The first non-empty value wins, cut to its
			// last path segment.
			for (String col : cols) {
				int colI = cursor.getColumnIndex(col);
				if (colI > -1) {
					name = cursor.getString(colI);
					if (name != null) {
						if (name.contains("/")) // because sometimes full paths are returned
							name = name.substring(name.lastIndexOf("/") + 1);
					}
				}
				if (name != null && !name.isEmpty())
					break;
			}
		}
		if (cursor != null)
			cursor.close();

		if (name == null || name.isEmpty())
			name = DateAndTextUtils.fileNameFromUri(uri.toString());

		return name;
	}

	/**
	 * Typefaces keyed by font key or font resource name, filled lazily by loadTypeface.
	 */
	public static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

	/**
	 * textStyle is a "|"-separated list: font key, size step and palette color index, then
	 * optionally text alignment, base typeface style, italic flag and underline flag. An empty
	 * string changes nothing.
	 */
	public static void applyTextStyle(Context context, String textStyle, TextView textView) {
		if (!textStyle.isEmpty()) {
			String[] values = textStyle.split("\\|");
			final String FONT_FILE = values[0];
			int fontStyle = 0;
			int textSize = Integer.parseInt(values[1]);
			// The size step is an offset from 17 units of textSizeSp1 pixels, so step 3 gives 20
			// units.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.textSizeSp1 * (17 + textSize));
			textView.setTextColor(ColorPalette.getHexColor(Integer.parseInt(values[2])));
			if (values.length > 3) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					textView.setTextAlignment(Integer.parseInt(values[3]));
				}
				// With more than four fields, fields 5 and 6 are read too, so such strings carry
				// all seven.
				if (values.length > 4) {
					// Can be combined: 0, 1, 2, 3 (both)
					fontStyle = Integer.parseInt(values[4]);
					final int DECORATION_ITALIC = 1;
					if (Integer.parseInt(values[5]) == DECORATION_ITALIC)
						fontStyle += Typeface.ITALIC;
					final int DECORATION_UNDERLINE = 1;
					boolean isUnderlineText = Integer.parseInt(values[6]) == DECORATION_UNDERLINE;
					CharSequence charSequence = textView.getText();
					SpannableString spanString = new SpannableString(charSequence);
					// The underline covers the whole current text. When the flag is off, existing
					// underline spans are removed, so switching the style off clears earlier
					// underlines.
					if (isUnderlineText) {
						spanString.setSpan(new UnderlineSpan(), 0, charSequence.length(), 0);
						textView.setText(spanString);
					} else {
						for (UnderlineSpan span : spanString.getSpans(0, spanString.length(), UnderlineSpan.class))
							spanString.removeSpan(span);
						textView.setText(spanString);
					}
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			}

			// fontStyle stays 0 unless the style fields are present.
			textView.setTypeface(loadTypeface(context, FONT_FILE), fontStyle);
		}
	}

	/**
	 * Adds an underline only when the seventh field is 1; it never removes one.
	 */
	public static void applyUnderline(String textStyle, EditText editText) {
		CharSequence cs = editText.getText();
		if (textStyle != null && !textStyle.isEmpty()) {
			String[] values = textStyle.split("\\|");
			if (values.length > 6) {
				final int DECORATION_UNDERLINE = 1;
				if (Integer.parseInt(values[6]) == DECORATION_UNDERLINE) {
					SpannableString spanString = new SpannableString(cs);
					spanString.setSpan(new UnderlineSpan(), 0, cs.length(), 0);
					editText.setText(spanString);
				}
			}
		}
	}

	// Returns a built-in typeface for the keys "0" to "5", else the font resource of that name.
	public static Typeface loadTypeface(Context context, String filePath) {

		// The first use fills keys "0" to "5". Keys 3 to 5 take the typefaces of three TextViews
		// in an inflated layout.
		if (fontCache.isEmpty()) {
			if (fontCache.isEmpty()) {
				// Android ships with SANS_SERIF, SERIF & MONOSPACE, see TextView.setTypeface
				fontCache.put("0", Typeface.SANS_SERIF);
				fontCache.put("1", Typeface.SERIF);
				fontCache.put("2", Typeface.MONOSPACE);
				View fontContainer = View.inflate(context, R.layout.absurd_text_font, null);

				fontCache.put("3", ((TextView) fontContainer.findViewById(R.id.font_serif_mono)).getTypeface());
				fontCache.put("4", ((TextView) fontContainer.findViewById(R.id.font_casual)).getTypeface());
				fontCache.put("5", ((TextView) fontContainer.findViewById(R.id.font_cursive)).getTypeface());
			}
		}

		Typeface tf = fontCache.get(filePath);
		if (tf == null) {
			try {
				// Any other key is looked up as a font resource name. A restricted context yields
				// null, and a missing resource yields SANS_SERIF, which is cached so that lookup
				// is not repeated.
				int id = context.getResources().getIdentifier(filePath, "font", context.getPackageName());
				tf = context.isRestricted() ? null : ResourcesCompat.getFont(context, id);
			} catch (Resources.NotFoundException | NullPointerException e) {
				tf = Typeface.SANS_SERIF;
			}

			fontCache.put(filePath, tf);
		}
		return tf;
	}

	/**
	 * Returns the abbreviated weekday name of the key in the formats' locale.
	 */
	public static String dayOfWeekName(int dateKey) {
		String dateKeyStr = String.valueOf(dateKey);
		int y = Integer.parseInt(dateKeyStr.substring(0, 4));
		int m = Integer.parseInt(dateKeyStr.substring(4, 6)) - 1;
		int d = Integer.parseInt(dateKeyStr.substring(6, 8));
		cal.set(y, m, d);
		return dayOfWeekFormat.format(cal.getTimeInMillis());
	}

	/**
	 * Months are added before days. A month shift that clamps the day (the 31st plus one month
	 * lands on the last day of a shorter month) happens first, and the day shift counts from
	 * there.
	 */
	public static int shiftDateKey(int days, int months) {
		cal.setTime(new Date());
		cal.add(Calendar.MONTH, months);
		cal.add(Calendar.DAY_OF_YEAR, days);
		return Integer.parseInt(dateKeyFormat.format(cal.getTimeInMillis()));
	}

	// Shifts the given date key, or today if 0.
	public static int shiftDateKeyFrom(int thisDate, int days, int months) {
		// 0 stands for today, turned into today's key through toDateKey.
		if (thisDate == 0)
			thisDate = toDateKey(0);
		String thisDateStr = String.valueOf(thisDate);
		int y = Integer.parseInt(thisDateStr.substring(0, 4));
		int m = Integer.parseInt(thisDateStr.substring(4, 6)) - 1;
		int d = Integer.parseInt(thisDateStr.substring(6, 8));
		cal.set(y, m, d);
		cal.add(Calendar.MONTH, months);
		cal.add(Calendar.DAY_OF_YEAR, days);
		return Integer.parseInt(dateKeyFormat.format(cal.getTimeInMillis()));
	}

	/**
	 * Resets the app data parts given by their positions, from last to first:
	 * 0 database, 1 media directory, 2 saved notes, 3 thumbnails, 4 cache.
	 * Returns whether all file deletions succeeded.
	 */
	public static boolean resetAppData(Context context, List<Integer> typePositions) {

		DiaryDatabase db;
		boolean reset = true;

		// Positions are handled from the end of the list backwards. A position outside 0 to 4 is
		// ignored.
		for (int i = typePositions.size() - 1; i >= 0; --i) {
			switch (typePositions.get(i)) {
				case 0: // drop and recreate the database with countries, mosaics and a default category
					// This branch never changes reset; only file deletions affect the returned
					// flag.
					db = DiaryDatabase.getInstance(context);
					db.database = db.getWritableDatabase();
					db.database.execSQL("DROP TABLE Tags");
					db.database.execSQL("DROP TABLE Notes");
					db.database.execSQL("DROP TABLE Cats");
					db.database.execSQL("DROP TABLE Albums");
					db.database.execSQL("DROP TABLE Locations");
					db.database.execSQL("DROP TABLE Mosaics");
					// Permissions are released while the UriPermissions table still exists, before
					// it is dropped.
					db.releaseUriPermissions(context, true);
					db.database.execSQL("DROP TABLE UriPermissions");
					// onCreate recreates the tables on the same open database. The countries asset
					// and the mosaics then refill them.
					db.onCreate(db.database);
					db.insertLocations(FileStorage.readAssetLines(context, "countries"));
					db.ensureMosaicsPopulated(context);

					// A default category is inserted, and the category cache reloaded, only when
					// the new database has no categories.
					AppSettings.needsRefresh = true;
					List<ColorItem> cats = db.getCategories(null);
					if (cats.isEmpty()) {
						String defaultCatName = context.getString(R.string.default_cat_0);
						ColorItem colorChooserEntry = new ColorItem(defaultCatName, 20);
						db.insertCategory(colorChooserEntry);
						CategoryCache.loadCategories(db);
					}
					break;
				case 1: // delete media directories and files
					reset &= FileStorage.deletePicturesDir(context, null);

					boolean success = false;
					try {
						File dirInclThumbnails = FileStorage.getMediaDir(context);
						if (dirInclThumbnails.exists()) {

							// Only plain files are deleted here, so removing the directory itself
							// fails if a subdirectory remains in it.
							String[] children = dirInclThumbnails.list();
							for (int j = 0; j < children.length; ++j) {
								File f = new File(dirInclThumbnails, children[j]);
								if (!f.isDirectory()) {
									f.delete();
								}
							}

							String dirPath = dirInclThumbnails.getAbsolutePath();
							dirInclThumbnails.delete();

							// Before Android 10, a media-scanner broadcast is sent for the removed
							// directory path.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
								Intent i2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								i2.setData(Uri.parse("file://" + dirPath));
								context.sendBroadcast(i2);
							}
						}
						// success becomes true whenever no exception is thrown, whatever the
						// individual delete calls returned.
						success = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					reset &= success;

					break;
				case 2: // delete saves directory incl. edits
					reset &= FileStorage.deletePicturesDir(context, context.getString(R.string.saved_notes_dir));
					break;
				case 3: // delete thumbnails directory
					reset &= FileStorage.deletePicturesDir(context, "thumbs");
					break;
				case 4: // clear app cache
					reset &= FileStorage.clearCache(context);
					break;
			}
		}

		return reset;
	}



	// Fallback view ID counter for devices without View.generateViewId().
	public static final AtomicInteger viewIdCounter = new AtomicInteger(0x00FFFFFF);

	/**
	 * From API 17 the framework generator is used. Below that the counter counts down from
	 * 0x00FFFFFF, so the first id is 0x00FFFFFE, and on reaching 0 it restarts, so 0 is never
	 * returned.
	 */
	public static int newViewId() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			return View.generateViewId();
		} else {
			int id = viewIdCounter.decrementAndGet();
			if (id == 0) {
				viewIdCounter.set(0xFFFFFF);
				id = viewIdCounter.decrementAndGet();
			}
			return id;
		}
	}

	/**
	 * Adds a background highlight in the theme's highlight color to every case-insensitive
	 * occurrence of filter, and returns the same SpannableString it was given.
	 */
	public static SpannableString highlightMatches(Context context, SpannableString contentText, String filter) {

		// filter is matched as plain text. Both sides are lower-cased, and spans go on the original
		// text at the match positions.
		Pattern p = Pattern.compile(Pattern.quote(filter.toLowerCase()));
		Matcher m = p.matcher(contentText.toString().toLowerCase());
		int bgHlColor = AppSettings.resolveThemeColor(context, R.attr.themeColorHighlight);
		BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(bgHlColor);

		while (m.find()) {
			// Each match gets its own wrapped copy of the span, since one span object holds only
			// one range.
			CharacterStyle styledSpanStyle = CharacterStyle.wrap(bgColorSpan);
			contentText.setSpan(styledSpanStyle, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return contentText;
	}

}
