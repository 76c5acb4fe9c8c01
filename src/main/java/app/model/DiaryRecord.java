/*
 * Models one diary record read from a database cursor row. The cursor constructor splits the
 * arrow-separated text, path, type, label, style and name columns into sparse arrays keyed by page
 * index. It also derives the page count and the media lists and counts of the first page that has
 * media. The pageInfoAs and note methods join those arrays back into the same arrow- and
 * bar-separated layout. getPageDescriptionLine resolves a display name for each media path, and
 * getTags and getPageRefs parse the raw tag string on first use. The path, type and name arrays
 * share page keys, so the path at one position has its type and name at the same position.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.SparseArray;

import app.util.AppSettings;
import app.util.CategoryCache;
import app.util.DateAndTextUtils;
import app.util.FileStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DiaryRecord {
    public long entryId = 0;
    public int albumId;
    public int date;

    public String sortKey = "00";
    public String title = null;

    public String firstText = null;
    /** The note text with line separators replaced by newlines. */
    public String notes = "";
    /**
     * Null means no category: getCategoryId then reports 1, while getPageRefs reads the id
     * directly and needs it set.
     */
    public ColorItem category = null;
    /**
     * Raw tag string; getTags drops its first and last character and splits the rest on '|'.
     */
    public String tagsRaw = null;
    public String dateTime;
    public List<PageRef> refs = new ArrayList<>();
    public String rawMediaNames;

    /** Tags parsed lazily from tagsRaw. */
    public List<String> tags = new ArrayList<>();

    /** The number of pages, at least the number of pages with paths. */
    public int pageCount;

    /** Paths of the first page that has media. */
    public List<String> mediaPaths = new ArrayList<>();

    /** Types of the first page that has media. */
    public List<Integer> mediaTypes = new ArrayList<>();
    /**
     * The cursor constructor sets mediaCount from the paths. The image, video, audio and other
     * counters are only added to by pageInfoAsMediaTypeString, and that happens again on every
     * call.
     */
    public int mediaCount = 0, imageCount = 0, videoCount = 0, audioCount = 0, otherCount = 0;

    /**
     * Paths per page index, split on '|'. A page whose piece of the path column is empty gets no
     * key, so the keys can have gaps.
     */
    public SparseArray<List<String>> pagePaths = new SparseArray<>();
    //  types, parallel to pagePaths.
    public SparseArray<List<Integer>> pageTypes = new SparseArray<>();
    /**
     * Media names per page, laid out like pagePaths; filled with empty names when the names column
     * is empty.
     */
    public SparseArray<List<String>> pageNames = new SparseArray<>();

    /**
     * Labels per page from column 10; getPageLabel falls back to AppSettings.secondLetterKey for
     * missing keys.
     */
    public SparseArray<String> pageLabels = new SparseArray<>();
    /**
     * One piece of the text column per page index, filled by the cursor constructor.
     */
    public SparseArray<String> noteLines = new SparseArray<>();
    /**
     * Title style from column 16, or AppSettings.defaultNoteTitleStyle when it is empty or text
     * styles are off.
     */
    public String caption = "";
    /**
     * Style of the first page: the first piece of column 17, or the default text style.
     */
    public String firstCaption = "";
    /**
     * Text style per page from column 17, or the default style for each counted page.
     */
    public SparseArray<String> captions = new SparseArray<>();

    public String locationId = "000000000";

    public boolean isStarred = false;
    public boolean isPrivate = false;
    public long lastSeen = -1;

    /** Set when the types include other than image codes or more than one page has types. */
    public boolean multiType = false;


    /**
     * Leaves every field at its default, so all the per-page arrays start empty.
     */
    public DiaryRecord() {
    }

    public int getCategoryId() {
        return category != null ? category.id : 1;
    }

    public String getFirstPath() {
        return !mediaPaths.isEmpty() ? mediaPaths.get(0) : null;
    }

    /** Returns the type of the first element in the collage. */
    public int getFirstType() {
        // -1 signals that no media type is known, for example on a record without paths.
        return (!mediaTypes.isEmpty()) ? mediaTypes.get(0) : -1;
    }

    /** Returns the string representation of the collage composition:
     * page lists separated by the arrow character, items by '|'. */
    public String pageInfoAsUrlString() {
        // Example: pagePaths {0: [a, b], 2: [c]} gives "a|b↩↩c"; the missing page 1 still gets its
        // separator, so page positions are kept. An empty pagePaths gives "".
        StringBuilder pagePathsCsv = new StringBuilder();
        // Keys run from 0 to the highest key. A missing key returns null and adds only the page
        // separator.
        for (int key = 0; pagePaths.size() > 0 && key <= pagePaths.keyAt(pagePaths.size() - 1); key++) {
            List<String> image = pagePaths.get(key);
            if (key > 0)
                pagePathsCsv.append("\u21a9");
            if (image != null)
                for (int scan = 0; scan < image.size(); scan++) {
                    if (scan > 0)
                        pagePathsCsv.append("|");
                    pagePathsCsv.append(image.get(scan));
                }
        }
        return pagePathsCsv.toString();
    }

    /** Returns the string representation of the collage type map.
     * The layout mirrors the one of the string returned by pageInfoAsUrlString().
     * Also counts images, videos, audio and other items. */
    public String pageInfoAsMediaTypeString() {
        StringBuilder pageTypesCsv = new StringBuilder();
        // Walks keys 0 to size minus one, so the layout matches pageInfoAsUrlString only when
        // pageTypes has no gaps in its keys. The cursor constructor stores a list for every piece
        // of the type column, empty ones included.
        for (int key = 0; key < pageTypes.size(); key++) {
            List<Integer> types = pageTypes.get(key);
            if (key > 0)
                pageTypesCsv.append("\u21a9");
            for (int scan = 0; scan < types.size(); scan++) {
                if (scan > 0) {
                    pageTypesCsv.append("|");
                }
                int type = types.get(scan);
                pageTypesCsv.append(type);
                // Each type goes into exactly one counter. Codes that MediaFile does not class as
                // image, video or audio, such as the document codes 4, 5 and 14, go to otherCount.
                if (MediaFile.isImage(type))
                    imageCount++;
                else if (MediaFile.isVideo(type))
                    videoCount++;
                else if (MediaFile.isAudio(type))
                    audioCount++;
                else
                    otherCount++;
            }
        }
        return pageTypesCsv.toString();
    }

    /** Returns the page labels separated by the arrow character. */
    public String pageInfoAsLabelString() {
        StringBuilder pageLabelsCsv = new StringBuilder();
        // Emits one label per entry in pagePaths, for keys 0 to size minus one; a key without a
        // stored label gives the default label.
        for (int key = 0; key < pagePaths.size(); key++) {
            if (key > 0)
                pageLabelsCsv.append("\u21a9");
            pageLabelsCsv.append(getPageLabel(key));
        }
        return pageLabelsCsv.toString();
    }

    public int getPathCount() {
        return mediaPaths != null ? mediaPaths.size() : 0;
    }

    public List<String> getContentUris() {
        List<String> mediaUris = new ArrayList<>();
        for (int key = 0; key < pagePaths.size(); key++)
            for (String path : pagePaths.get(pagePaths.keyAt(key)))
                if (path.startsWith("content://")
                        && (!path.startsWith("content://media/external")
                        && ((!path.startsWith("content://com.android.providers.downloads")) || AppSettings.isAndroid11OrLater)))
                    mediaUris.add(path);
        return mediaUris;
    }

    /** Lazy getter. */
    public List<PageRef> getPageRefs() {
        // Built once from the locations. The category must be non-null whenever locations exist.
        // Every ref gets this record's category id and album id.
        if (refs.isEmpty() && !getTags().isEmpty()) {
            // Each tag becomes the path of one PageRef. refs is filled only while it is empty, so
            // later calls return the same list.
            for (String jdn : tags) {
                PageRef ref = new PageRef(jdn, category.id, albumId);
                refs.add(ref);
            }
        }
        return refs;
    }

    /** Reconstructs a list of text locations from the raw string. */
    public List<String> getTags() {
        if (tags.isEmpty() && (tagsRaw != null)) {
            // Example: tagsRaw "|a|b|" becomes "a|b" once the outer characters are dropped, then
            // the tags "a" and "b". The list from Arrays.asList has a fixed size, so nothing can
            // be added to tags afterwards.
            String locsList = tagsRaw.substring(1, tagsRaw.length() - 1);
            String[] stringArray = locsList.split("\\|");
            tags = Arrays.asList(stringArray);
        }
        return tags;
    }

    /** Joins the note lines with the arrow character. */
    public String noteAsString() {
        // Key 0 is appended untrimmed and must hold a string; keys 1 to size minus one are trimmed
        // and each follows an arrow.
        StringBuilder noteleo = new StringBuilder(noteLines.get(0));
        for (int key = 1; key < noteLines.size(); key++) {
            noteleo.append("\u21a9");
            noteleo.append(noteLines.get(key).trim());
        }
        return noteleo.toString();
    }

    /** Returns the captions separated by the arrow character. */
    public String noteFormatAsString() {
        StringBuilder captionsStringBuilder = new StringBuilder();
        for (int key = 0; key < captions.size(); key++) {
            if (key > 0)
                captionsStringBuilder.append("\u21a9");
            // A missing key gives an empty style, so the later styles keep their positions.
            String caption = captions.indexOfKey(key) > -1 ? captions.get(key) : "";
            captionsStringBuilder.append(caption);
        }
        return captionsStringBuilder.toString();
    }

    public boolean hasMedia() {
        return mediaCount > 0;
    }

    public boolean hasFirstText() {
        return (firstText != null) && !firstText.isEmpty();
    }

    public boolean hasTitle() {
        return (title != null) && !title.isEmpty();
    }

    /** Returns a file name for the record, built from the folder name, the file name,
     * or the first media path. */
    public String buildFileName(Context ctx) {
        String textHint;
        // Prefers the title, then the first text, then the name of the first media path; each run
        // of non-word characters becomes one underscore. The last branch needs mediaPaths to hold
        // at least one path.
        if (hasTitle()) {
            textHint = title.replaceAll("\\W+", "_");
        }
        else if (hasFirstText()) {
            textHint = firstText.replaceAll("\\W+", "_");
        }
        else {
            String path =  mediaPaths.get(0);
            if (DateAndTextUtils.isMediaOrDownloadsUri(path)) {
                Uri uri = Uri.parse(path);
                textHint = DateAndTextUtils.resolveDisplayName(ctx, uri);
            }
            else {
                textHint = DateAndTextUtils.fileNameFromUri(path);
            }
        }
        // Hints of 20 characters or more are cut to 16. Example: "My long trip to the coast"
        // becomes "My_long_trip_to_the_coast" (25 characters), which is cut to "My_long_trip_to_".
        // Hints of 17 to 19 characters are kept whole.
        if (textHint.length() >= 20)
            textHint = textHint.substring(0, 16);
        // Example: date 3 and hint "Trip" give "3_Trip" before sanitizing.
        String fileName = (date + "_" + textHint);
        fileName = DateAndTextUtils.sanitizeFileName(fileName);
        return fileName;
    }

    public String getPageLabel(int key) {
        String defaultLabel = AppSettings.secondLetterKey;
        return pageLabels.indexOfKey(key) > -1 ? pageLabels.get(key) : defaultLabel;
    }

    /** Returns the media names laid out like pageInfoAsUrlString(). Names are taken from the
     * reference record when it has the same path and type, else queried from the
     * content resolver or derived from the path. */
    public String getPageDescriptionLine(Context ctx, DiaryRecord ref) {
        StringBuilder pageNamesCsv = new StringBuilder();
        SparseArray<List<String>> ppPaths = null;
        SparseArray<List<Integer>> ppTypes = null;
        SparseArray<List<String>> ppNames = null;
        HashMap<String,String> nameMap = null;
        // The reference record's names are keyed by path, '_' and type, so a name is reused only
        // when both match. Example: path "a.jpg" with type 0 gives the key "a.jpg_0". For each
        // page that has paths, its type and name lists must be at least as long as its path list.
        if (ref != null) {
            nameMap = new HashMap<>();
            ppPaths = ref.pagePaths;
            ppTypes = ref.pageTypes;
            ppNames = ref.pageNames;
            for (int key = 0; ppPaths.size() > 0 && key <= ppPaths.keyAt(ppPaths.size() - 1); key++) {
                List<String> paths = ppPaths.get(key);
                List<Integer> type = ppTypes.get(key);
                List<String> names = ppNames.get(key);
                if ((paths != null) && !paths.isEmpty()) {
                    for (int i = 0; i < paths.size(); i++) {
                        String pathType = paths.get(i) + "_" + type.get(i);
                        nameMap.put(pathType, names.get(i));
                    }
                }
            }
        }

        // Walks page keys 0 to the highest key, like pageInfoAsUrlString, so the output lines up
        // with that string.
        for (int key = 0; pagePaths.size() > 0 && key <= pagePaths.keyAt(pagePaths.size() - 1); key++) {
            List<String> paths = pagePaths.get(key);
            List<Integer> type = pageTypes.get(key);
            if (key > 0)
                pageNamesCsv.append("\u21a9");
            // A page without media adds only its separator. Otherwise the path list and the type
            // list must be of equal length.
            if (paths == null)
                continue;
            for (int i = 0; i < paths.size(); i++) {
                if (i > 0)
                    pageNamesCsv.append("|");
                String path = paths.get(i);
                String name = null;
                int mediaType = type.get(i);
                if (ppPaths != null) {
                    String pathType = path + "_" + mediaType;
                    name = nameMap.get(pathType);
                }
                if (name == null) {
                    // Type codes of 10 and above are read as content URIs, matching MediaFile's
                    // codes 10 to 14; lower codes are treated as file paths.
                    boolean isContentUri = (mediaType >= 10);
                    if (isContentUri) {
                        Uri mediaUri = Uri.parse(path);
                        String dataField = MediaStore.Images.ImageColumns.DATA;
                        // From Android 10 (Q) the DATA column is not requested, only the display
                        // name and the title.
                        String[] fileNameColumns = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE}
                                : new String[]{dataField, OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE};
                        Cursor fileNameCursor = null;
                        // A failed query is logged and leaves the cursor null, so the name falls
                        // back to the last part of the URI.
                        try {
                            fileNameCursor
                                    = ctx.getContentResolver().query(mediaUri, fileNameColumns, null, null, null);
                        }
                        catch (IllegalArgumentException ila) {
                            FileStorage.appendLog(ctx, "mediaUtils",
                                    "IlArgE getUriFileName: cols=" + fileNameColumns[0]
                                            + "; uri = " + mediaUri.toString() + "; " + ila.getMessage());
                        }
                        catch (UnsupportedOperationException unse) {
                            FileStorage.appendLog(ctx, "mediaUtils",
                                    "UnOpE getUriFileName: cols=" + fileNameColumns[0]
                                            + "; uri = " + mediaUri.toString() + "; " + unse.getMessage());
                        }
                        catch (SecurityException se) {
                            FileStorage.appendLog(ctx, "mediaUtils",
                                    "SecE getUriFileName: cols=" + fileNameColumns[0]
                                            + "; uri = " + mediaUri.toString() + "; " + se.getMessage());
                        }
                        if ((fileNameCursor != null) && fileNameCursor.moveToFirst()) {
                            // Takes the first column, in request order, that has a non-empty
                            // value. A value containing '/' is a path and is reduced to its file
                            // name.
                            for (String resultColumn : fileNameColumns) {
                                int columnIndex = fileNameCursor.getColumnIndex(resultColumn);
                                if (columnIndex > -1) {
                                    name = fileNameCursor.getString(columnIndex);
                                    if ((name != null) && name.contains("/"))
                                        name = DateAndTextUtils.fileNameFromUri(name);
                                }
                                if ((name != null) && !name.isEmpty())
                                    break;
                            }
                        }
                        if (fileNameCursor != null)
                            fileNameCursor.close();
                        if ((name == null) || name.isEmpty())
                            name = DateAndTextUtils.fileNameFromUri(mediaUri.toString());
                    }
                    else {
                        name = DateAndTextUtils.fileNameFromUri(path);
                    }
                }
                pageNamesCsv.append(name);
            }
        }
        return pageNamesCsv.toString();
    }

    /** Loads a record from a cursor row. */
    public DiaryRecord(Cursor cursor) {
        // Columns: 0 id, 1 album id, 2 date, 3 sort key, 4 title, 5 text, 6 category, 7 tags, 8
        // paths, 9 types, 10 labels, 11 location id, 14 star, 15 private, 16 title style, 17 page
        // styles, 18 date and time, 21 media names.
        entryId = cursor.getInt(0);
        albumId = cursor.getInt(1);
        date = cursor.getInt(2);

        sortKey = cursor.getString(3);
        title = cursor.getString(4);
        firstText = cursor.getString(5);
        // A null text becomes empty, so notes and noteLines get no null from this column.
        if (firstText == null)
            firstText = "";
        notes = firstText;
        // An arrow marks several pages of text. Example: "a↩b" gives the pages "a" and "b",
        // pageCount 2 and notes "a\nb". A leading or trailing arrow is dropped from notes only, so
        // it still counts in the pieces and in pageCount.
        if (notes.contains("\u21a9")) {
            List<String> textPieces = DateAndTextUtils.splitKeepingEmpty(firstText, "\u21a9");
            pageCount = textPieces.size();
            if (notes.startsWith("\u21a9"))
                notes = notes.substring(1);
            if (notes.endsWith("\u21a9"))
                notes = notes.substring(0, notes.length() - 1);
            notes = notes.replace("\u21a9", "\n");

            //  the first text becomes the first note line
            firstText = null;
            // firstText ends up as the first piece, even when that piece is empty.
            for (int i = 0; i < textPieces.size(); i++) {
                noteLines.put(i, textPieces.get(i));
                if (firstText == null)
                    firstText = textPieces.get(i);
            }
        }
        else {
            // Text without arrows is a single page.
            noteLines.put(0, firstText);
            pageCount = 1;
        }

        // The category is looked up in CategoryCache by the id in column 6.
        category = CategoryCache.getCategory(cursor.getInt(6));
        tagsRaw = cursor.getString(7);

        String paths = cursor.getString(8);
        // Only pieces that hold paths get a pagePaths key, but the page counter advances on empty
        // pieces too, so keys match positions in the column. Example: "a|b↩↩c" gives page 0 [a,
        // b], page 2 [c] and mediaCount 3.
        if ((paths != null) && !paths.isEmpty()) {
            List<String> noteList = DateAndTextUtils.splitKeepingEmpty(paths, "\u21a9");
            // Reset to null so the first page with paths can be picked; that list object is then
            // shared with its pagePaths entry. It stays null when no piece holds a path, which
            // getPathCount allows for.
            mediaPaths = null;
            int page = 0;
            for (String line : noteList) {
                if (line != null && !line.isEmpty()) {
                    String[] lineData = line.split("\\|");
                    List<String> pageData = new ArrayList<>(lineData.length);
                    pageData.addAll(Arrays.asList(lineData));
                    pagePaths.put(page, pageData);
                    mediaCount += lineData.length;
                    if ((mediaPaths == null) && !pageData.isEmpty())
                        mediaPaths = pageData;
                }
                page++;
            }
            // Counts the pages with paths, plus one each for a leading and a trailing arrow.
            // Example: "↩a" has one page with paths and a leading arrow, giving 2; pageCount keeps
            // the larger of this and the text page count.
            int pgCt = pagePaths.size();
            if (paths.startsWith("\u21a9"))
                pgCt++;
            if (paths.endsWith("\u21a9"))
                pgCt++;
            pageCount = Math.max(pageCount, pgCt);
        }
        String types = cursor.getString(9);
        if ((types != null) && !types.isEmpty()) {
            // These are substring tests: a 2, 4 or 5 digit, "11", or a 1 as the first, last or a
            // middle item marks a mixed record. Example: "10|0" is not mixed, "10|12" is because
            // "12" contains "2", and "0|1" is because of its last item.
            multiType = types.contains(String.valueOf(2))
                    || types.contains(String.valueOf(4))
                    || types.contains(String.valueOf(5))
                    || types.contains(String.valueOf(11))
                    || types.startsWith("1|")
                    || types.endsWith("|1")
                    || types.contains("|1|");

            List<String> noteList = DateAndTextUtils.splitKeepingEmpty(types, "\u21a9");
            mediaTypes = null;
            int linesWithTypes = 0, page = 0;
            for (String line : noteList) {
                // Empty items are skipped; any other item must parse as an integer, or parseInt
                // throws.
                String[] lineData = line.split("\\|");
                List<Integer> typeData = new ArrayList<>(lineData.length);
                for (String type : lineData) {
                    if ((type != null) && !type.isEmpty())
                        typeData.add(Integer.parseInt(type));
                }
                if (!typeData.isEmpty())
                    linesWithTypes++;
                // Unlike pagePaths, every piece gets a key here, even one holding an empty list.
                pageTypes.put(page, typeData);
                if ((mediaTypes == null) && !typeData.isEmpty())
                    mediaTypes = typeData;
                page++;
            }

            // More than one page carrying types also marks the record as mixed.
            multiType |= (linesWithTypes > 1);

            // An empty list instead of null keeps getFirstType and the isEmpty checks working.
            if (mediaTypes == null)
                mediaTypes = new ArrayList<>();
        }
        else if (hasMedia()) {
            //  without stored types, every path gets type 0:
            mediaTypes = new ArrayList<>(mediaPaths.size());
            // Only the paths of the first page that has paths get types, and they are stored under
            // key 0.
            for (int i = 0; i < mediaPaths.size(); i++) {
                mediaTypes.add(0);
            }
            pageTypes.put(0, mediaTypes);
        }

        types = cursor.getString(10);
        // Column 10 holds the page labels. Null gives the default label to each page counted so
        // far; a single label without arrows belongs to page 0.
        if (types == null) {
            for (int i = 0; i < pageCount; i++)
                pageLabels.put(i, AppSettings.secondLetterKey );
        }
        else if (types.contains("\u21a9")) {
            List<String> labelList = DateAndTextUtils.splitKeepingEmpty(types, "\u21a9");
            for (int i = 0; i < labelList.size(); i++)
                pageLabels.put(i, labelList.get(i));
        }
        else
            pageLabels.put(0, types);

        locationId = cursor.getString(11);
        isStarred = cursor.getInt(14) == 1;
        isPrivate = cursor.getInt(15) == 1;
        caption = cursor.getString(16);
        // A stored style is used only when the text styles feature is on.
        if ((caption == null) || caption.isEmpty() || !AppSettings.hasTextStylesFeature)
            caption = AppSettings.defaultNoteTitleStyle;
        String auxData = cursor.getString(17);
        if ((auxData == null) || auxData.isEmpty() || !AppSettings.hasTextStylesFeature) {
            firstCaption = AppSettings.defaultNoteTextStyle;
            for (int i = 0; i < pageCount; i++)
                captions.put(i, AppSettings.defaultNoteTextStyle);
        }
        else {
            List<String> stylesList = DateAndTextUtils.splitKeepingEmpty(auxData, "\u21a9");
            // firstCaption becomes the first piece, even when that piece is empty.
            firstCaption = null;
            for (int i = 0; i < stylesList.size(); i++) {
                captions.put(i, stylesList.get(i));
                if (firstCaption == null)
                    firstCaption = stylesList.get(i);
            }
        }

        dateTime = cursor.getString(18);
        // Media names come from column 21; null is stored as an empty string.
        if ((rawMediaNames = cursor.getString(21)) == null)
            rawMediaNames = "";
        paths = rawMediaNames;        //  laid out like the media paths
        // Parsed like the path column, so the names share page keys and positions with pagePaths.
        if ((paths != null) && !paths.isEmpty()) {
            List<String> noteList = DateAndTextUtils.splitKeepingEmpty(paths, "\u21a9");
            int page = 0;
            for (String line : noteList) {
                if (line != null && !line.isEmpty()) {
                    String[] lineData = line.split("\\|");
                    List<String> pageData = new ArrayList<>(lineData.length);
                    pageData.addAll(Arrays.asList(lineData));
                    pageNames.put(page, pageData);
                }
                page++;
            }
        }
        else if (hasMedia()) {
            // With no stored names, each page gets one empty name per path. Pages without a path
            // list are skipped.
            for (int page = 0; page < pageCount; page++) {
                List<String> pathList = pagePaths.get(page);
                if (pathList == null)
                    continue;
                List<String> names = new ArrayList<>(pathList.size());
                for (int i = 0; i < pathList.size(); i++) {
                    names.add("");
                }
                pageNames.put(page, names);
            }
        }
    }
}
