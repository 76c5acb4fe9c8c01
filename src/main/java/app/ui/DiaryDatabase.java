/*
 * Stores a travel diary in one SQLite database of albums, categories ("Cats"), notes, tags,
 * locations, mosaic layout factors and persisted content-URI permissions. Tables are created from
 * paired column-name and column-type arrays. Note, album and category writes keep running counters
 * up to date in Cats, Tags, Locations and Albums, so notes should be changed through insertNote,
 * updateNote and deleteNote to keep those numbers consistent. Most methods reassign the shared
 * database handle before use, but several helpers use it as left by their caller. URI permission
 * rows are counted, so a platform grant is released only once no row for that URI remains.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.ColorItem;
import app.model.DiaryEntry;
import app.model.DiaryRecord;
import app.model.EntryItem;
import app.model.MediaItem;
import app.model.PageRef;
import app.util.AppSettings;
import app.util.CategoryViews;
import app.util.DateAndTextUtils;
import app.util.FileStorage;
import app.util.SelectQuery;

/**
 * Synchronized methods lock this helper, so one synchronized writer runs at a time; nested calls
 * between them, such as updateNote calling updateAlbumStats, re-enter the same monitor.
 */
public class DiaryDatabase extends SQLiteOpenHelper {
    /**
     * Set lazily by getInstance; stays null until the first call.
     */
    public static DiaryDatabase instance;

    /**
     * Shared handle that methods reassign from getWritableDatabase or getReadableDatabase.
     * moveNotesOutOfCategory, updateCategoryCount, incrementLocationCount, decrementLocationCount
     * and getAlbums use it without reassigning, so they need an earlier call to have opened it.
     */
    public SQLiteDatabase database = null;

    // Albums
    public final String[] albumColumns = {"_id", "parentId", "title", "colorId", "albumPhoto", "startDate", "endDate",
            "automaticDates", "listType", "numMemories", "numStars", "numPhotos", "numVideos", "numLocations",
            "isPrivate", "lastModified", "mediaType", "titleStyle", "numAudios", "numFiles", "mediaName"};

    /**
     * Each type string pairs by index with albumColumns and carries its own trailing comma, except
     * the last, which closes the column list. Both arrays must keep the same length and order,
     * because onCreate reads types by the column index.
     */
    public final String[] albumColumnTypes = {" INTEGER PRIMARY KEY AUTOINCREMENT, ", " INTEGER, ", " TEXT, ",
            " INTEGER, ", " TEXT, ", " INTEGER, ", " INTEGER, ", " INTEGER, ", " INTEGER, ", " INTEGER, ",
            " INTEGER, ", " INTEGER, ", " INTEGER, ", " INTEGER, ", " INTEGER, ", " INTEGER, ", " INTEGER, ",
            " TEXT, ", " INTEGER, ", " INTEGER, ", " TEXT "};

    // Categories
    public final String[] categoryColumns = {"_id", "name", "colorId", "numTotal", "numStars", "iconName"};

    /**
     * The name must be non-null on insert, and the two counters start at 0 when a row omits them.
     */
    public final String[] categoryColumnTypes = {" INTEGER PRIMARY KEY AUTOINCREMENT, ", " TEXT NOT NULL, ",
            " INTEGER, ", " INTEGER DEFAULT 0, ", " INTEGER DEFAULT 0, ", " TEXT "};

    // Notes
    public final String[] noteColumns = {"_id", "albumId", "date", "pos", "title", "text", "catId", "tags",
            "mediaPaths", "mediaTypes", "mosaicLayout", "locationId", "numPhotos", "numVideos", "star", "private",
            "titleStyle", "textStyle", "dateTime", "numAudios", "numFiles", "mediaNames"};

    /**
     * Paired by index with noteColumns; "pos" is TEXT, so getNextPosition casts it to a number to
     * sort it.
     */
    public final String[] noteColumnTypes = {" INTEGER PRIMARY KEY AUTOINCREMENT, ", " INTEGER, ", " INTEGER, ",
            " TEXT, ", " TEXT, ", " TEXT, ", " INTEGER, ", " TEXT, ", " TEXT, ", " TEXT, ", " TEXT, ", " TEXT, ",
            " INTEGER, ", " INTEGER, ", " INTEGER, ", " INTEGER, ", " TEXT, ", " TEXT, ", " INTEGER, ", " INTEGER, ",
            " INTEGER, ", " TEXT "};

    // Locations
    public final String[] locationColumns = {"_id", "locationId", "countryName", "countryCode", "flag",
            "missingFlag", "region", "city", "num", "lastUsed"};

    /**
     * Four columns are NOT NULL, so insertLocations writes every one of them, using an empty
     * country code for the first entry.
     */
    public final String[] locationColumnTypes = {" INTEGER PRIMARY KEY AUTOINCREMENT, ", " TEXT NOT NULL, ",
            " TEXT NOT NULL, ", " TEXT NOT NULL, ", " TEXT NOT NULL, ", " INTEGER, ", " TEXT, ", " TEXT, ",
            " INTEGER, ", " INTEGER "};

    // Tags
    public final String[] tagColumns = {"_id", "name", "catId", "albumId", "num"};

    /**
     * num defaults to 0, but insertOrIncrementTag writes 1 explicitly when it creates a tag.
     */
    public final String[] tagColumnTypes = {" INTEGER PRIMARY KEY AUTOINCREMENT, ", " TEXT NOT NULL, ",
            " INTEGER, ", " INTEGER, ", " INTEGER DEFAULT 0 "};

    // Mosaics
    public final String[] mosaicColumns = {"_id", "numPics", "layout", "imgNumber", "factor", "bigFactor"};

    /**
     * factor and bigFactor are stored as TEXT and parsed to floats in getMosaicFactors.
     */
    public final String[] mosaicColumnTypes = {" INTEGER PRIMARY KEY AUTOINCREMENT, ", " INTEGER, ", " TEXT, ",
            " INTEGER, ", " TEXT, ", " TEXT "};

    // UriPermissions
    public final String[] uriPermissionColumns = {"_id", "uri", "noteId", "type", "tableId"};

    /**
     * tableId tells the owner kind: the code passes 0 for note media and 1 for an album cover, and
     * noteId then holds the note id or album id.
     */
    public final String[] uriPermissionColumnTypes = {" INTEGER PRIMARY KEY AUTOINCREMENT, ", " TEXT, ",
            " INTEGER, ", " INTEGER, ", " INTEGER "};

    public final String[] noteSelectAll = {"n.*"};

    /**
     * The count is aliased "num" so loadCategories can order by it.
     */
    public final String[] categoryJoinColumns = {"c._id", "c.name", "c.colorId", "c.iconName",
            "count(catId) as num"};

    public final String[] locationSelectAll = {"l.*"};

    public final String[] locationJoinColumns = {"l._id", "l.locationId", "countryName", "countryCode", "flag",
            "missingFlag", "region", "city", "count(n.locationId)", "lastUsed"};

    public final String[] locationJoinDateColumns = {"l._id", "l.locationId", "countryName", "countryCode", "flag",
            "missingFlag", "region", "city", "count(n.locationId)", "lastUsed", "date"};

    public final String[] countColumns = {"COUNT(*)"};
    public final String[] idColumns = {"_id"};
    public final String[] locationIdColumns = {"locationId"};
    public final String[] tagSelectColumns = {"_id", "num"};

    public final String[] nameColumns = {"name"};

    public final String[] noteSummaryColumns = {"dateTime", "albumId", "title", "text", "catId", "tags",
            "mediaPaths", "mediaNames", "locationId", "star"};

    /**
     * Read by index in updateAlbumStats: count of notes, starred sum, photo, video, audio and file
     * sums, then distinct locations, in this exact order.
     */
    public final String[] statsColumns = {"count()", "sum(star)", "sum(numPhotos)", "sum(numVideos)",
            "sum(numAudios)", "sum(numFiles)", "count(distinct locationId)"};

    public final String[] automaticDatesColumns = {"automaticDates"};

    public final String[] dateColumns = {"date"};
    public final String[] posColumns = {"pos"};
    public final String[] factorColumns = {"factor"};
    public final String[] bigFactorColumns = {"bigFactor"};

    public final String[] titleColumns = {"title"};
    public final String[] albumIdColumns = {"albumId"};

    public final String[] distinctLocationCountColumns = {"count(distinct locationId)"};

    /**
     * Holds several columns in one element; the select builders join elements with commas, so the
     * resulting SQL text reads the same as separate entries.
     */
    public final String[] mosaicPathColumns = {"_id, mediaPaths, mediaTypes, mediaNames"};

    public final String[] distinctDateCountColumns = {"count(distinct date)"};

    /**
     * deleteAlbum reads these as index 0 for the category id and index 1 for its note count.
     */
    public final String[] categoryCountColumns = {"catId", "count(catId)"};
    public final String[] noteJoinColumns = {"u.*", "n.title"};
    public final String[] albumJoinColumns = {"u.*", "a.title"};

    public final String[] mediaColumns = {"mediaPaths, mediaTypes"};

    public DiaryDatabase(Context context) {
        // Raising the version number makes the helper call onUpgrade with the stored old version
        // on the next open.
        super(context, "traveldiary.db", null, 2);
    }

    public static synchronized DiaryDatabase getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the process-wide instance
            // does not hold on to a shorter-lived component.
            instance = new DiaryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    ////////////////

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table statement is built as name, then each column followed by its paired type. For
        // Tags this gives "CREATE TABLE Tags ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT
        // NOT NULL, catId INTEGER, albumId INTEGER, num INTEGER DEFAULT 0 );".
        StringBuilder buffer = new StringBuilder("CREATE TABLE ");
        buffer.append("Albums").append(" ( ");
        for (int i = 0; i < albumColumns.length; i++) {
            buffer.append(albumColumns[i]).append(albumColumnTypes[i]);
        }
        db.execSQL(buffer.append(");").toString());

        buffer = new StringBuilder("CREATE TABLE ");
        buffer.append("Cats").append(" ( ");
        for (int i = 0; i < categoryColumns.length; i++) {
            buffer.append(categoryColumns[i]).append(categoryColumnTypes[i]);
        }
        db.execSQL(buffer.append(");").toString());

        buffer = new StringBuilder("CREATE TABLE ");
        buffer.append("Notes").append(" ( ");
        for (int i = 0; i < noteColumns.length; i++) {
            buffer.append(noteColumns[i]).append(noteColumnTypes[i]);
        }
        db.execSQL(buffer.append(");").toString());

        buffer = new StringBuilder("CREATE TABLE ");
        buffer.append("Tags").append(" ( ");
        for (int i = 0; i < tagColumns.length; i++) {
            buffer.append(tagColumns[i]).append(tagColumnTypes[i]);
        }
        db.execSQL(buffer.append(");").toString());

        buffer = new StringBuilder("CREATE TABLE ");
        buffer.append("Locations").append(" ( ");
        for (int i = 0; i < locationColumns.length; i++) {
            buffer.append(locationColumns[i]).append(locationColumnTypes[i]);
        }
        db.execSQL(buffer.append(");").toString());

        buffer = new StringBuilder("CREATE TABLE ");
        buffer.append("Mosaics").append(" ( ");
        for (int i = 0; i < mosaicColumns.length; i++) {
            buffer.append(mosaicColumns[i]).append(mosaicColumnTypes[i]);
        }
        db.execSQL(buffer.append(");").toString());

        // The same UriPermissions statement is built in onUpgrade, so any change to its arrays
        // affects both fresh installs and upgraded databases.
        buffer = new StringBuilder("CREATE TABLE UriPermissions ( ");
        for (int i = 0; i < uriPermissionColumns.length; i++) {
            buffer.append(uriPermissionColumns[i]).append(uriPermissionColumnTypes[i]);
        }
        db.execSQL(buffer.append(");").toString());
    }

    ////////////////

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Turns off write-ahead logging for this connection each time the database is opened.
        db.disableWriteAheadLogging();
    }

    ////////////////

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than version 2 are migrated: the permission table is created, the
        // newer columns are added, and every existing row gets a value, so readers do not meet
        // NULL in them. A later schema version needs its own branch here as well as updated
        // arrays.
        if (oldVersion < 2) {
            StringBuilder buffer = new StringBuilder("CREATE TABLE UriPermissions ( ");
            for (int i = 0; i < uriPermissionColumns.length; i++) {
                buffer.append(uriPermissionColumns[i]).append(uriPermissionColumnTypes[i]);
            }
            db.execSQL(buffer.append(");").toString());
            db.execSQL("ALTER TABLE Mosaics ADD COLUMN bigFactor TEXT;");
            db.execSQL("ALTER TABLE Albums ADD COLUMN mediaType INTEGER;");
            db.execSQL("ALTER TABLE Albums ADD COLUMN titleStyle TEXT;");
            db.execSQL("ALTER TABLE Albums ADD COLUMN numAudios INTEGER;");
            db.execSQL("ALTER TABLE Albums ADD COLUMN numFiles INTEGER;");
            db.execSQL("ALTER TABLE Albums ADD COLUMN mediaName TEXT;");
            db.execSQL("ALTER TABLE Notes ADD COLUMN titleStyle TEXT;");
            db.execSQL("ALTER TABLE Notes ADD COLUMN textStyle TEXT;");
            db.execSQL("ALTER TABLE Notes ADD COLUMN dateTime INTEGER;");
            db.execSQL("ALTER TABLE Notes ADD COLUMN numAudios INTEGER;");
            db.execSQL("ALTER TABLE Notes ADD COLUMN numFiles INTEGER;");
            db.execSQL("ALTER TABLE Notes ADD COLUMN mediaNames TEXT;");
            // Sets every album to -1 first, then sets 0 only where a non-empty cover path exists.
            db.execSQL("UPDATE Albums SET mediaType = -1");
            db.execSQL("UPDATE Albums SET mediaType = 0 WHERE albumPhoto NOT NULL AND albumPhoto != ''");
            db.execSQL("UPDATE Albums SET titleStyle = ''");
            db.execSQL("UPDATE Albums SET numAudios = 0");
            db.execSQL("UPDATE Albums SET numFiles = 0");
            db.execSQL("UPDATE Albums SET mediaName = ''");
            db.execSQL("UPDATE Notes SET titleStyle = ''");
            db.execSQL("UPDATE Notes SET textStyle = ''");
            // Multiplying by 10000 shifts the date four decimal digits left and the constant fills
            // them. For example, a date of 123 becomes 1231030.
            db.execSQL("UPDATE Notes SET dateTime =  (date * 10000) + 1030");
            db.execSQL("UPDATE Notes SET numAudios = 0");
            db.execSQL("UPDATE Notes SET numFiles = 0");
            db.execSQL("UPDATE Notes SET mediaNames = ''");
            return;
        }
    }

    ////////////////

    public final synchronized void updateTag(PageRef pageReference) {
        // A non-negative index increments an existing tag row matched by id, category and album;
        // otherwise the tag is found or created by name through insertOrIncrementTag.
        if (pageReference.index > -1) {
            database.execSQL("UPDATE Tags SET num = num + 1 WHERE _id = " + pageReference.index + " AND catId = "
                    + pageReference.category + " AND albumId = " + pageReference.code + ";");
        } else {
            insertOrIncrementTag(pageReference.category, pageReference.code, pageReference.path);
        }
    }

    ////////////////

    public synchronized long saveCategory(ColorItem category) {
        long id = -1L;
        // Negative ids are new categories and go to insertCategory, whose row id is returned. For
        // existing ids the method returns -1 whether it renames or deletes.
        if (category.id < 0) {
            id = insertCategory(category);
        } else {
            database = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // A null name marks deletion: notes move to category 1 first, then the row is removed,
            // then its tags are reassigned to category 1, so no note or tag points at the deleted
            // id.
            if (category.name == null) {
                String categoryId = String.valueOf(category.id);
                moveNotesOutOfCategory(categoryId);
                database.delete("Cats", "_id = ?", new String[]{categoryId});
                contentValues.put("catId", Integer.valueOf(1));
                database.update("Tags", contentValues, "catId = ?", new String[]{categoryId});
            } else {
                contentValues.put("name", category.name);
                contentValues.put("colorId", Integer.valueOf(category.colorIndex));
                database.update("Cats", contentValues, "_id = ?", new String[]{String.valueOf(category.id)});
            }
        }
        return id;
    }

    ////////////////

    public void updateNote(Context context, DiaryRecord note) {
        synchronized (this) {
            // The stored version is loaded before the write so the counter updates below can
            // compare old and new values.
            DiaryRecord oldNote = getNote(note.entryId);
            database = getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("albumId", Integer.valueOf(note.albumId));
            v.put("date", Integer.valueOf(note.date));
            v.put("pos", note.sortKey);
            v.put("title", note.title);
            v.put("text", note.noteAsString());
            v.put("catId", Integer.valueOf(note.getCategoryId()));
            v.put("tags", note.tagsRaw);
            String mediaPaths = note.pageInfoAsUrlString();
            v.put("mediaPaths", mediaPaths);
            v.put("mediaTypes", note.pageInfoAsMediaTypeString());
            v.put("mosaicLayout", note.pageInfoAsLabelString());
            v.put("locationId", note.locationId);
            v.put("numPhotos", Integer.valueOf(note.imageCount));
            v.put("numVideos", Integer.valueOf(note.videoCount));
            v.put("star", Integer.valueOf(note.isStarred ? 1 : 0));
            v.put("private", Integer.valueOf(note.isPrivate ? 1 : 0));
            v.put("titleStyle", note.caption);
            v.put("textStyle", note.noteFormatAsString());
            v.put("dateTime", note.dateTime);
            v.put("numAudios", Integer.valueOf(note.audioCount));
            v.put("numFiles", Integer.valueOf(note.otherCount));
            // Media names are rebuilt when media appears on a note that had no names, or when the
            // path string changed. Otherwise the stored names are kept. When rebuilding, the old
            // note is passed if it had names, so they can be consulted.
            if (oldNote.rawMediaNames.isEmpty() && note.hasMedia() || !mediaPaths.equals(oldNote.pageInfoAsUrlString())) {
                if (!oldNote.rawMediaNames.isEmpty()) {
                    v.put("mediaNames", note.getPageDescriptionLine(context, oldNote));
                } else {
                    v.put("mediaNames", note.getPageDescriptionLine(context, null));
                }
            } else {
                v.put("mediaNames", oldNote.rawMediaNames);
            }
            database.update("Notes", v, "_id = ?", new String[]{String.valueOf(note.entryId)});

            // Copies are taken because the tag-diff step removes entries from these lists.
            ArrayList<String> oldTags = new ArrayList<>(oldNote.getTags());
            ArrayList<String> newTags = new ArrayList<>(note.getTags());
            // A move to another category or album withdraws the whole note from the old category
            // and its tags and adds it to the new ones, so star and tag counts move together with
            // it.
            if (oldNote.getCategoryId() != note.getCategoryId() || oldNote.albumId != note.albumId) {
                database.execSQL("UPDATE Cats SET numTotal = numTotal - 1"
                        + (oldNote.isStarred ? ", numStars = numStars - 1" : "")
                        + " WHERE _id = " + oldNote.getCategoryId() + ";");
                for (String tagName : oldTags) {
                    decrementTag(oldNote.getCategoryId(), oldNote.albumId, tagName);
                }
                database.execSQL("UPDATE Cats SET numTotal = numTotal + 1"
                        + (note.isStarred ? ", numStars = numStars + 1" : "")
                        + " WHERE _id = " + note.getCategoryId() + ";");
                for (String tagName : newTags) {
                    insertOrIncrementTag(note.getCategoryId(), note.albumId, tagName);
                }
            } else if (oldNote.isStarred != note.isStarred) {
                // With the same category and album, only a changed star flag alters a counter, by
                // one in either direction.
                if (oldNote.isStarred) {
                    database.execSQL("UPDATE Cats SET numStars = numStars - 1 WHERE _id = "
                            + oldNote.getCategoryId() + ";");
                } else {
                    database.execSQL("UPDATE Cats SET numStars = numStars + 1 WHERE _id = "
                            + note.getCategoryId() + ";");
                }
            }
            // Both raw tag strings are normalised to "" so the equals check below cannot meet
            // null.
            if (oldNote.tagsRaw == null) {
                oldNote.tagsRaw = "";
            }
            if (note.tagsRaw == null) {
                note.tagsRaw = "";
            }
            if (oldNote.getCategoryId() == note.getCategoryId() && oldNote.albumId == note.albumId
                    && !oldNote.tagsRaw.equals(note.tagsRaw)) {
                // only tags that were removed or added change their counters
                ArrayList<String> keptTags = new ArrayList<>();
                for (String tagName : newTags) {
                    if (oldTags.contains(tagName)) {
                        keptTags.add(tagName);
                    }
                }
                // ArrayList.remove drops one occurrence per call, so duplicate tags are matched
                // one to one. For example, old [a, a] and new [a] give kept [a], leaving old [a]
                // and new [], so tag a is decremented once.
                for (String tagName : keptTags) {
                    oldTags.remove(tagName);
                    newTags.remove(tagName);
                }
                for (String tagName : oldTags) {
                    decrementTag(oldNote.getCategoryId(), oldNote.albumId, tagName);
                }
                for (String tagName : newTags) {
                    insertOrIncrementTag(note.getCategoryId(), note.albumId, tagName);
                }
            }
            // A new location moves one count from the old code and its parents to the new code and
            // its parents, and stamps the new one as last used.
            if (!oldNote.locationId.equals(note.locationId)) {
                updateLocationLastUsed(note.locationId);
                decrementLocationCount(oldNote.locationId);
                incrementLocationCount(note.locationId);
            }
            // Statistics are recomputed after the row update so the aggregates see the new values;
            // the old album is recounted only when the note left it.
            updateAlbumStats(note.albumId);
            if (oldNote.albumId != note.albumId) {
                updateAlbumStats(oldNote.albumId);
            }
            // Persistable URI grants exist from API 19, so older devices skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                List<String> oldUris = oldNote.getContentUris();
                List<String> newUris = note.getContentUris();
                for (String uri : oldUris) {
                    // A URI kept by the new note is removed from the new list once, so a URI used
                    // twice before and once after releases one of its two rows.
                    if (newUris.contains(uri)) {
                        newUris.remove(uri);
                        continue;
                    }
                    // tableId 0 marks note media; only one matching row is deleted, and the grant
                    // is released only if no note or album row for the URI remains.
                    deleteUriPermission(uri, 0, note.entryId);
                    if (isUriUnused(uri)) {
                        try {
                            context.getContentResolver().releasePersistableUriPermission(Uri.parse(uri),
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } catch (SecurityException ignored) {
                        }
                    }
                }
            }
        }
    }

    ////////////////

    public final void moveNotesOutOfCategory(String categoryId) {
        // The column loop yields " _id", with a leading space because "SELECT" has none; the same
        // pattern recurs in other queries.
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < idColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(idColumns[i]);
        }
        // Uses the handle already opened by the caller, as saveCategory does before calling here.
        Cursor runQuery = database.rawQuery("SELECT" + columns + " FROM Notes WHERE (catId = " + categoryId + ")",
                null);
        runQuery.moveToFirst();
        int moved = 0;
        while (!runQuery.isAfterLast()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("catId", Integer.valueOf(1));
            database.update("Notes", contentValues, "_id = ?", new String[]{runQuery.getString(0)});
            runQuery.moveToNext();
            moved++;
        }
        runQuery.close();
        // Every moved note is added to category 1's total in one statement; for example, three
        // moved notes add 3.
        if (moved > 0) {
            database.execSQL("UPDATE Cats SET numTotal = numTotal + " + moved + " WHERE _id = 1;");
        }
    }

    ////////////////

    public void clearNoteField(String column) {
        // An empty where clause adds no WHERE, so the column is blanked on every note row.
        database = getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put(column, "");
        database.update("Notes", values, "", null);
    }

    ////////////////

    public void updateLocationLastUsed(String code) {
        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("lastUsed", Long.valueOf(DateAndTextUtils.currentDateTimeKey()));
        // Codes are nine digits: three for country, three for region, and the rest for city. A
        // region or city value of 000 means that level is absent.
        String country = code.substring(0, 3);
        String region = code.substring(3, 6);
        String city = code.substring(6);
        // Integer.parseInt throws on non-digit parts, so the code must keep this fixed digit
        // layout.
        boolean hasRegion = Integer.parseInt(region) > 0;
        boolean hasCity = Integer.parseInt(city) > 0;
        database.update("Locations", contentValues, "locationId = ?", new String[]{code});
        // For "012003004" the city row, "012000000" and "012003000" are all stamped; for
        // "012003000" only the region row and its country are stamped.
        if (hasRegion) {
            database.update("Locations", contentValues, "locationId = ?", new String[]{country + "000000"});
        }
        if (hasCity) {
            database.update("Locations", contentValues, "locationId = ?", new String[]{country + region + "000"});
        }
    }

    ////////////////

    public final synchronized void updateAlbumLocationCount(int albumId) {
        // Counts distinct location codes among the album's notes and stores the result; with no
        // notes the count is 0.
        database = getWritableDatabase();
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < distinctLocationCountColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(distinctLocationCountColumns[i]);
        }
        Cursor rawQuery = database.rawQuery("SELECT" + columns + " FROM Notes WHERE (albumId = " + albumId + ")",
                null);
        rawQuery.moveToFirst();
        int count = !rawQuery.isAfterLast() ? rawQuery.getInt(0) : 0;
        rawQuery.close();
        ContentValues contentValues = new ContentValues();
        contentValues.put("numLocations", Integer.valueOf(count));
        database.update("Albums", contentValues, "_id = ?", new String[]{String.valueOf(albumId)});
    }

    ////////////////

    public EntryItem getAlbum(int albumId) {
        // The cursor columns follow albumColumns order, and that cursor is passed to the EntryItem
        // constructor.
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < albumColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(albumColumns[i]);
        }
        database = getReadableDatabase();
        Cursor runQuery = database.rawQuery("SELECT" + columns + " FROM Albums WHERE (_id = " + albumId + ")", null);
        runQuery.moveToFirst();
        // Returns null when no album has the id.
        EntryItem entryItem = !runQuery.isAfterLast() ? new EntryItem(runQuery) : null;
        runQuery.close();
        return entryItem;
    }

    ////////////////

    public synchronized void updateAlbum(Context context, EntryItem album) {
        // The previous row is read first so cover, parent and permission changes can be detected;
        // it may be null for an id with no row.
        EntryItem oldAlbum = getAlbum(album.id);
        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("parentId", Integer.valueOf(album.parentId));
        contentValues.put("title", album.title);
        contentValues.put("colorId", Integer.valueOf(album.getColorId()));
        contentValues.put("albumPhoto", album.getPath());
        contentValues.put("automaticDates", Integer.valueOf(album.automaticDates ? 1 : 0));
        contentValues.put("startDate", Integer.valueOf(album.startDate));
        contentValues.put("endDate", Integer.valueOf(album.endDate));
        contentValues.put("isPrivate", Integer.valueOf(album.isPrivate ? 1 : 0));
        contentValues.put("lastModified", Long.valueOf(DateAndTextUtils.currentDateTimeKey()));
        contentValues.put("listType", Integer.valueOf(album.displayMode));
        contentValues.put("mediaType", Integer.valueOf(album.pictureType));
        contentValues.put("titleStyle", album.dateFormat);
        // The stored media name is reused when the cover path is unchanged; otherwise it is
        // recomputed from the album.
        if (oldAlbum != null && album.getPath().equals(oldAlbum.getPath())) {
            contentValues.put("mediaName", album.pictureName);
        } else {
            contentValues.put("mediaName", album.getMediaName(context));
        }
        database.update("Albums", contentValues, "_id = ?", new String[]{String.valueOf(album.id)});
        if (oldAlbum != null) {
            // A parentId of -1 or less means no parent; when the parent changes, both the old and
            // new parents are recounted.
            if (oldAlbum.parentId != album.parentId) {
                if (oldAlbum.parentId > -1) {
                    updateAlbumStats(oldAlbum.parentId);
                }
                if (album.parentId > -1) {
                    updateAlbumStats(album.parentId);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String oldUrl = oldAlbum.getPath();
                // The old cover's grant is dropped only for media types above the settings
                // threshold, for a changed path, and for a content URI, and then only if no other
                // row uses it.
                if (AppSettings.isAboveThreshold(oldAlbum.pictureType) && oldUrl != null
                        && !oldUrl.equals(album.getPath()) && DateAndTextUtils.isContentUri(oldUrl)) {
                    deleteUriPermission(oldUrl, 1, album.id);
                    if (isUriUnused(oldUrl)) {
                        try {
                            context.getContentResolver().releasePersistableUriPermission(Uri.parse(oldUrl),
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } catch (SecurityException ignored) {
                        }
                    }
                }
            }
        }
    }

    ////////////////

    public boolean isUriUnused(String uri) {
        database = getReadableDatabase();
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < countColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(countColumns[i]);
        }
        Cursor rawQuery = database.rawQuery("SELECT" + columns + " FROM UriPermissions WHERE (uri = ?)",
                new String[]{uri});
        rawQuery.moveToFirst();
        int count = !rawQuery.isAfterLast() ? rawQuery.getInt(0) : 0;
        rawQuery.close();
        return count == 0;
    }

    ////////////////

    public List<EntryItem> getAlbums(List<String> conditions, int limit, int offset) {
        // Non-empty condition strings become WHERE clauses, and a null list is treated as empty.
        ArrayList<EntryItem> albums = new ArrayList<>();
        SelectQuery query = new SelectQuery(albumColumns, "Albums");
        for (String condition : conditions == null ? new ArrayList<String>() : conditions) {
            if (!condition.isEmpty()) {
                query.where(condition);
            }
        }
        // The ORDER BY text comes from the settings array at the current albumOrderBy index.
        query.orderBy(AppSettings.orderAlbumsByValues[AppSettings.albumOrderBy]);
        // A limit of 0 or less returns every row and ignores offset.
        if (limit > 0) {
            query.limit(limit);
            query.offset(offset);
        }
        query.build();
        // Relies on the handle already being open, since this method does not open it.
        Cursor rawQuery = database.rawQuery(query.sql, null);
        rawQuery.moveToFirst();
        while (!rawQuery.isAfterLast()) {
            albums.add(new EntryItem(rawQuery));
            rawQuery.moveToNext();
        }
        rawQuery.close();
        boolean moving = !albums.isEmpty();
        // With order setting 0, the trailing albums whose endDate is 0 move to the front in their
        // original order. For example, [A(end 5), B(0), C(0)] becomes [B, C, A]. A zero end date
        // earlier in the list is left in place.
        if (AppSettings.albumOrderBy == 0 && moving) {
            // albums without an end date at the end of the list are moved to the front
            ArrayList<EntryItem> sorted = new ArrayList<>();
            while (moving && !albums.isEmpty()) {
                moving = albums.get(albums.size() - 1).endDate == 0;
                if (moving) {
                    sorted.add(0, albums.remove(albums.size() - 1));
                }
            }
            sorted.addAll(albums);
            albums = sorted;
        }
        return albums;
    }

    ////////////////

    public synchronized int insertAlbum(Context context, EntryItem album) {
        // Every counter starts at 0; updateAlbumStats fills them once notes exist.
        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("parentId", Integer.valueOf(album.parentId));
        contentValues.put("title", album.title);
        contentValues.put("colorId", Integer.valueOf(album.getColorId()));
        contentValues.put("albumPhoto", album.getPath());
        contentValues.put("startDate", Integer.valueOf(album.startDate));
        contentValues.put("endDate", Integer.valueOf(album.endDate));
        contentValues.put("automaticDates", Integer.valueOf(album.automaticDates ? 1 : 0));
        contentValues.put("numMemories", Integer.valueOf(0));
        contentValues.put("numStars", Integer.valueOf(0));
        contentValues.put("numPhotos", Integer.valueOf(0));
        contentValues.put("numVideos", Integer.valueOf(0));
        contentValues.put("numLocations", Integer.valueOf(0));
        contentValues.put("numAudios", Integer.valueOf(0));
        contentValues.put("numFiles", Integer.valueOf(0));
        contentValues.put("isPrivate", Integer.valueOf(album.isPrivate ? 1 : 0));
        contentValues.put("lastModified", Long.valueOf(DateAndTextUtils.currentDateTimeKey()));
        contentValues.put("listType", Integer.valueOf(album.displayMode));
        contentValues.put("mediaType", Integer.valueOf(album.pictureType));
        contentValues.put("titleStyle", album.dateFormat);
        contentValues.put("mediaName", album.getMediaName(context));
        // The insert row id is narrowed to int, and insert returns -1 on failure.
        return (int) database.insert("Albums", null, contentValues);
    }

    ////////////////

    public String getAlbumTitle(int albumId) {
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < titleColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(titleColumns[i]);
        }
        database = getReadableDatabase();
        Cursor rawQuery = database.rawQuery("SELECT" + columns + " FROM Albums WHERE (_id = " + albumId + ")", null);
        rawQuery.moveToFirst();
        // A missing album yields an empty title rather than null.
        String str = !rawQuery.isAfterLast() ? rawQuery.getString(0) : "";
        rawQuery.close();
        return str;
    }

    ////////////////

    public List<ColorItem> getCategories(List<String> conditions) {
        // Conditions are added as given, with no filtering of empty strings, unlike getAlbums.
        ArrayList<ColorItem> arrayList = new ArrayList<>();
        this.database = getReadableDatabase();
        SelectQuery query = new SelectQuery(categoryColumns, "Cats");
        if (conditions != null && !conditions.isEmpty()) {
            for (String condition : conditions) {
                query.where(condition);
            }
        }
        // The most-used categories come first; ties keep creation order by id.
        query.orderBy("numTotal DESC, _id ASC");
        query.build();
        Cursor rawQuery = this.database.rawQuery(query.sql, null);
        rawQuery.moveToFirst();
        while (!rawQuery.isAfterLast()) {
            arrayList.add(new ColorItem(rawQuery));
            rawQuery.moveToNext();
        }
        rawQuery.close();
        return arrayList;
    }

    ////////////////

    public void deleteAlbum(Context context, long albumId) {
        this.database = getWritableDatabase();
        // Both queries count the album's notes per category: the copy adds star = 1 to give
        // starred counts, and the original gives totals. These are subtracted from numStars and
        // numTotal. For example, four notes in category 3 with one starred subtract 1 and 4.
        SelectQuery totals = new SelectQuery(categoryCountColumns, "Notes");
        totals.where("albumId = " + albumId);
        totals.groupBy("catId");
        // The copy is taken before the star filter is added, so the totals query keeps only the
        // album filter.
        SelectQuery stars = new SelectQuery(totals);
        stars.where("star = 1");
        stars.build();
        Cursor rawQuery = database.rawQuery(stars.sql, null);
        rawQuery.moveToFirst();
        while (!rawQuery.isAfterLast()) {
            updateCategoryCount(rawQuery.getInt(0), rawQuery.getInt(1), true);
            rawQuery.moveToNext();
        }
        rawQuery.close();
        totals.build();
        Cursor rawQuery2 = database.rawQuery(totals.sql, null);
        rawQuery2.moveToFirst();
        while (!rawQuery2.isAfterLast()) {
            updateCategoryCount(rawQuery2.getInt(0), rawQuery2.getInt(1), false);
            rawQuery2.moveToNext();
        }
        rawQuery2.close();
        // The cover permission is handled before the album row is deleted, because getAlbum reads
        // that row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            EntryItem album = getAlbum((int) albumId);
            String currentUrl = album.getPath();
            if (album.hasPath() && AppSettings.isAboveThreshold(album.pictureType) && currentUrl != null
                    && DateAndTextUtils.isContentUri(currentUrl)) {
                deleteUriPermission(currentUrl, 1, albumId);
                if (isUriUnused(currentUrl)) {
                    try {
                        context.getContentResolver().releasePersistableUriPermission(Uri.parse(currentUrl),
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (SecurityException ignored) {
                    }
                }
            }
        }
        StringBuilder noteCols = new StringBuilder();
        for (int i = 0; i < noteColumns.length; i++) {
            if (i > 0) {
                noteCols.append(",");
            }
            noteCols.append(" ").append(noteColumns[i]);
        }
        // The album's notes are read in full before deletion so each one can release its location
        // count and URI rows.
        ArrayList<DiaryRecord> albumNotes = new ArrayList<>();
        Cursor noteCursor = database.rawQuery("SELECT" + noteCols + " FROM Notes WHERE (albumId = ?)",
                new String[]{String.valueOf(albumId)});
        noteCursor.moveToFirst();
        while (!noteCursor.isAfterLast()) {
            albumNotes.add(new DiaryRecord(noteCursor));
            noteCursor.moveToNext();
        }
        noteCursor.close();
        for (DiaryRecord note : albumNotes) {
            releaseNoteLocationAndUris(context, note);
        }
        // Tags are deleted rather than decremented, since every tag row for the album goes with
        // it.
        database.delete("Albums", "_id = ?", new String[]{String.valueOf(albumId)});
        database.delete("Notes", "albumId = ?", new String[]{String.valueOf(albumId)});
        database.delete("Tags", "albumId = ?", new String[]{String.valueOf(albumId)});
    }

    ////////////////

    public final synchronized void insertOrIncrementTag(int categoryId, int albumId, String tagName) {
        // Null or empty names and category ids of 0 or less are ignored, so no tag row is created
        // for them.
        if (tagName != null && !tagName.isEmpty() && categoryId > 0) {
            this.database = getWritableDatabase();
            SelectQuery query = new SelectQuery(tagSelectColumns, "Tags");
            // Double quotes become U+201C so the name fits inside the double-quoted SQL literal;
            // decrementTag makes the same replacement, so both look up the same stored name.
            String name = tagName.replace("\"", "\u201c");
            query.where("name = \"" + name + "\"");
            query.where("catId = " + categoryId);
            query.where("albumId = " + albumId);
            query.build();
            Cursor rawQuery = this.database.rawQuery(query.sql, null);
            rawQuery.moveToFirst();
            // An existing row for this name, category and album gains one; otherwise a row starts
            // at 1.
            if (rawQuery.getCount() > 0) {
                this.database.execSQL("UPDATE Tags SET num = num + 1 WHERE name = \"" + name + "\" AND catId = "
                        + categoryId + " AND albumId = " + albumId + ";");
                rawQuery.close();
            } else {
                rawQuery.close();
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", name);
                contentValues.put("catId", Integer.valueOf(categoryId));
                contentValues.put("albumId", Integer.valueOf(albumId));
                contentValues.put("num", Integer.valueOf(1));
                this.database.insert("Tags", null, contentValues);
            }
        }
    }

    ////////////////

    public final synchronized void updateAlbumStats(int albumId) {
        // Rebuilds every album counter from its notes instead of adjusting it, so repeated calls
        // give the same result.
        database = getWritableDatabase();
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < statsColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(statsColumns[i]);
        }
        Cursor cursor = database.rawQuery("SELECT" + columns + " FROM Notes WHERE (albumId = " + albumId + ")",
                null);
        cursor.moveToFirst();
        int memories;
        int stars;
        int photos;
        int videos;
        int audios;
        int files;
        int locations;
        // The else branch covers a cursor with no row and leaves every counter at 0.
        if (!cursor.isAfterLast()) {
            memories = cursor.getInt(0);
            stars = cursor.getInt(1);
            photos = cursor.getInt(2);
            videos = cursor.getInt(3);
            audios = cursor.getInt(4);
            files = cursor.getInt(5);
            locations = cursor.getInt(6);
        } else {
            memories = 0;
            stars = 0;
            photos = 0;
            videos = 0;
            audios = 0;
            files = 0;
            locations = 0;
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("numMemories", Integer.valueOf(memories));
        values.put("numStars", Integer.valueOf(stars));
        values.put("numPhotos", Integer.valueOf(photos));
        values.put("numVideos", Integer.valueOf(videos));
        values.put("numAudios", Integer.valueOf(audios));
        values.put("numFiles", Integer.valueOf(files));
        values.put("numLocations", Integer.valueOf(locations));
        values.put("lastModified", Long.valueOf(DateAndTextUtils.currentDateTimeKey()));

        StringBuilder autoColumns = new StringBuilder();
        for (int i = 0; i < automaticDatesColumns.length; i++) {
            if (i > 0) {
                autoColumns.append(",");
            }
            autoColumns.append(" ").append(automaticDatesColumns[i]);
        }
        cursor = database.rawQuery("SELECT" + autoColumns + " FROM Albums WHERE (_id = " + albumId + ")", null);
        cursor.moveToFirst();
        // Dates are recomputed only when the album's automaticDates flag is 1; manual dates are
        // left alone.
        boolean automaticDates = !cursor.isAfterLast() && cursor.getInt(0) == 1;
        cursor.close();
        // startDate is the earliest note date and endDate the latest, both 0 when the album has no
        // notes.
        if (automaticDates) {
            SelectQuery query = new SelectQuery(dateColumns, "Notes");
            query.where("albumId = " + albumId);
            query.orderBy("date ASC");
            query.limit(1);
            query.build();
            Cursor first = database.rawQuery(query.sql, null);
            first.moveToFirst();
            int startDate = !first.isAfterLast() ? first.getInt(0) : 0;
            first.close();
            // The same query is rebuilt with descending order to fetch the latest date.
            query.orderBy("date DESC");
            query.build();
            Cursor last = database.rawQuery(query.sql, null);
            last.moveToFirst();
            int endDate = !last.isAfterLast() ? last.getInt(0) : 0;
            last.close();
            values.put("startDate", Integer.valueOf(startDate));
            values.put("endDate", Integer.valueOf(endDate));
        }
        database.update("Albums", values, "_id = ?", new String[]{String.valueOf(albumId)});
    }

    ////////////////

    public synchronized long insertNote(Context context, DiaryRecord note) {
        // The row is inserted first, and every counter update after it depends on it.
        database = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("albumId", Integer.valueOf(note.albumId));
        v.put("date", Integer.valueOf(note.date));
        // pos is the next two-digit slot among notes of the same album and date.
        v.put("pos", getNextPosition(note.albumId, note.date));
        v.put("title", note.title);
        v.put("text", note.noteAsString());
        v.put("catId", Integer.valueOf(note.getCategoryId()));
        v.put("tags", note.tagsRaw);
        v.put("mediaPaths", note.pageInfoAsUrlString());
        v.put("mediaTypes", note.pageInfoAsMediaTypeString());
        v.put("mosaicLayout", note.pageInfoAsLabelString());
        v.put("locationId", note.locationId);
        v.put("numPhotos", Integer.valueOf(note.imageCount));
        v.put("numVideos", Integer.valueOf(note.videoCount));
        v.put("star", Integer.valueOf(note.isStarred ? 1 : 0));
        v.put("private", Integer.valueOf(note.isPrivate ? 1 : 0));
        v.put("titleStyle", note.caption);
        v.put("textStyle", note.noteFormatAsString());
        v.put("dateTime", note.dateTime);
        v.put("numAudios", Integer.valueOf(note.audioCount));
        v.put("numFiles", Integer.valueOf(note.otherCount));
        v.put("mediaNames", note.getPageDescriptionLine(context, null));

        // Inserting before updateAlbumStats lets the aggregates include the new note.
        long id = database.insert("Notes", null, v);

        database.execSQL("UPDATE Cats SET numTotal = numTotal + 1"
                + (note.isStarred ? ", numStars = numStars + 1" : "")
                + " WHERE _id = " + note.getCategoryId() + ";");
        // The location is stamped here and again by updateLocationLastUsed below, which also
        // stamps the parent rows.
        database.execSQL("UPDATE Locations SET lastUsed = " + DateAndTextUtils.toDateTimeKey(0L, true)
                + " WHERE locationId = " + note.locationId + ";");

        // Tag counters are raised from the note's page references, each through updateTag.
        for (PageRef pageReference : note.getPageRefs()) {
            updateTag(pageReference);
        }

        updateAlbumStats(note.albumId);
        updateLocationLastUsed(note.locationId);
        incrementLocationCount(note.locationId);
        return id;
    }

    ////////////////

    public synchronized long insertCategory(ColorItem category) {
        // Ids above -1 only bump that row's numTotal and return -1. Otherwise a row is inserted
        // and its id returned, or -1 if the insert fails.
        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        long id = -1L;
        if (category.id > -1) {
            database.execSQL("UPDATE Cats SET numTotal = numTotal + 1 WHERE _id = ?", new Object[]{category.id});
        } else {
            contentValues.put(categoryColumns[1], category.name);
            if (category.colorIndex > -1) {
                contentValues.put(categoryColumns[2], Integer.valueOf(category.colorIndex));
            }
            contentValues.put(categoryColumns[3], Integer.valueOf(0));
            contentValues.put(categoryColumns[4], Integer.valueOf(0));
            // The icon name is written only when iconId is set; colorId likewise needs colorIndex
            // above -1.
            if (category.iconId > -1) {
                contentValues.put(categoryColumns[5], category.iconName);
            }
            id = database.insert("Cats", null, contentValues);
        }
        return id;
    }

    ////////////////

    public void loadCategories(int albumId, CategoryViews views) {
        // Categories are counted per note through a join, optionally for one album, and ordered by
        // count.
        ArrayList<ColorItem> categories = new ArrayList<>();
        this.database = getReadableDatabase();
        SelectQuery query = new SelectQuery(categoryJoinColumns, "Notes INNER JOIN Cats c on catId = c._id");
        if (albumId > -1) {
            query.where("albumId = " + albumId);
        }
        query.groupBy("catId");
        query.orderBy("num DESC");
        query.build();
        Cursor rawQuery = database.rawQuery(query.sql, null);
        rawQuery.moveToFirst();
        while (!rawQuery.isAfterLast()) {
            categories.add(new ColorItem(rawQuery, false));
            rawQuery.moveToNext();
        }
        rawQuery.close();
        // The cache maps category id to item, for lookups by id.
        views.mainCategories = categories;

        views.categoryCache = new SparseArray<>();
        for (ColorItem category : categories) {
            views.categoryCache.put(category.id, category);
        }
        ArrayList<ColorItem> starredCategories = new ArrayList<>();
        // The same query gains a star filter on top of any album filter, so the second list counts
        // only starred notes per category.
        query.where("star = 1");
        query.build();
        Cursor rawQuery2 = database.rawQuery(query.sql, null);
        rawQuery2.moveToFirst();
        while (!rawQuery2.isAfterLast()) {
            starredCategories.add(new ColorItem(rawQuery2, true));
            rawQuery2.moveToNext();
        }
        rawQuery2.close();
        views.extraCategories = starredCategories;
    }

    ////////////////

    public synchronized void deleteNoteById(Context context, long noteId) {
        // getNote returns null for an unknown id, and deleteNote then does nothing.
        deleteNote(context, getNote(noteId));
    }

    ////////////////

    public long getLatestNoteId() {
        this.database = getReadableDatabase();
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < idColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(idColumns[i]);
        }
        // Returns the highest note id, or 0 when there are no notes.
        Cursor rawQuery = database.rawQuery("SELECT" + columns + " FROM Notes ORDER BY _id DESC LIMIT 1", null);
        rawQuery.moveToFirst();
        long id = !rawQuery.isAfterLast() ? rawQuery.getLong(0) : 0L;
        rawQuery.close();
        return id;
    }

    ////////////////

    public final void updateCategoryCount(int categoryId, int count, boolean stars) {
        // Subtracts from numStars when stars is true, otherwise from numTotal; the handle must
        // already be open.
        String column;
        if (stars) {
            column = "numStars";
        } else {
            column = "numTotal";
        }
        database.execSQL("UPDATE Cats SET " + column + " = " + column + " - " + count + " WHERE _id = "
                + categoryId + ";");
    }

    ////////////////

    public final synchronized void decrementTag(int categoryId, int albumId, String tagName) {
        // Uses the same guard and quote replacement as insertOrIncrementTag; rows are kept even
        // when num reaches 0.
        if (tagName != null && !tagName.isEmpty() && categoryId > 0) {
            database = getWritableDatabase();
            database.execSQL("UPDATE Tags SET num = num - 1 WHERE name = \"" + tagName.replace("\"", "\u201c")
                    + "\" AND catId = " + categoryId + " AND albumId = " + albumId + ";");
        }
    }

    ////////////////

    public final String getNextPosition(int albumId, int date) {
        this.database = getReadableDatabase();
        SelectQuery query = new SelectQuery(posColumns, "Notes");
        query.where("albumId = " + albumId);
        query.where("date = " + date);
        // The cast sorts positions numerically, so "10" ranks above "9", which text order would
        // reverse.
        query.orderBy("CAST(pos AS DECIMAL) DESC");
        query.limit(1);
        query.build();
        Cursor rawQuery = database.rawQuery(query.sql, null);
        rawQuery.moveToFirst();
        // The highest position plus one, zero-padded to two digits: "07" gives "08", none gives
        // "00", and "99" gives "100".
        String position = !rawQuery.isAfterLast()
                ? String.format("%02d", Integer.valueOf(rawQuery.getInt(0) + 1)) : "00";
        rawQuery.close();
        return position;
    }

    ////////////////

    public final void incrementLocationCount(String code) {
        // Adds one to the code and to each present parent level, following the same rules as
        // updateLocationLastUsed. For "012003004", the city, region "012003000" and country
        // "012000000" each gain one.
        String country = code.substring(0, 3);
        String region = code.substring(3, 6);
        String city = code.substring(6);
        boolean hasRegion = Integer.parseInt(region) > 0;
        boolean hasCity = Integer.parseInt(city) > 0;
        // Uses the handle opened by the caller, such as insertNote or updateNote.
        database.execSQL("UPDATE Locations SET num = num + 1 WHERE locationId = \"" + code + "\";");
        if (hasRegion) {
            database.execSQL("UPDATE Locations SET num = num + 1 WHERE locationId = \"" + country + "000000\";");
        }
        if (hasCity) {
            database.execSQL("UPDATE Locations SET num = num + 1 WHERE locationId = \"" + country + region
                    + "000\";");
        }
    }

    ////////////////

    public DiaryEntry getLocation(String code) {
        // Returns null when no location has this code.
        this.database = getReadableDatabase();
        SelectQuery query = new SelectQuery(locationColumns, "Locations");
        query.where("locationId = \"" + code + "\"");
        query.limit(1);
        query.build();
        Cursor rawQuery = database.rawQuery(query.sql, null);
        DiaryEntry location = null;
        rawQuery.moveToFirst();
        if (!rawQuery.isAfterLast()) {
            location = new DiaryEntry(rawQuery);
            rawQuery.moveToNext();
        }
        rawQuery.close();
        return location;
    }

    ////////////////

    public DiaryRecord getNote(long noteId) {
        // Returns null for an unknown id; the cursor columns follow noteColumns order.
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < noteColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(noteColumns[i]);
        }
        database = getReadableDatabase();
        Cursor runQuery = database.rawQuery("SELECT" + columns + " FROM Notes WHERE (_id = " + noteId + ")", null);
        runQuery.moveToFirst();
        DiaryRecord noteItem = !runQuery.isAfterLast() ? new DiaryRecord(runQuery) : null;
        runQuery.close();
        return noteItem;
    }

    ////////////////

    public void recreateMosaicTable(Context context) {
        database = getWritableDatabase();
        try {
            // The drop error is ignored so a missing table does not stop the rebuild.
            database.execSQL("DROP TABLE Mosaics");
        } catch (SQLiteException ignored) {
        }
        StringBuilder buffer = new StringBuilder("CREATE TABLE ");
        buffer.append("Mosaics").append(" ( ");
        for (int i = 0; i < mosaicColumns.length; i++) {
            buffer.append(mosaicColumns[i]).append(mosaicColumnTypes[i]);
        }
        database.execSQL(buffer.append(");").toString());
        loadMosaics(context);
    }

    ////////////////

    public void ensureMosaicsPopulated(Context context) {
        // Reloads the mosaic rows from the asset only when the table is empty.
        this.database = getReadableDatabase();
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < countColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(countColumns[i]);
        }
        Cursor rawQuery = database.rawQuery("SELECT" + columns + " FROM Mosaics", null);
        rawQuery.moveToFirst();
        int count = !rawQuery.isAfterLast() ? rawQuery.getInt(0) : 0;
        rawQuery.close();
        // A count of 0 or a missing row both trigger the load.
        if (count <= 0) {
            loadMosaics(context);
        }
    }

    ////////////////

    public void deleteNote(Context context, DiaryRecord note) {
        synchronized (this) {
            // A null note leaves every table unchanged.
            if (note != null) {
                database = getWritableDatabase();
                // The row is deleted before updateAlbumStats runs, so the recount excludes it.
                database.delete("Notes", "_id = ?", new String[]{String.valueOf(note.entryId)});
                List<String> tags = note.getTags();
                database.execSQL("UPDATE Cats SET numTotal = numTotal - 1 WHERE _id = " + note.getCategoryId() + ";");
                if (note.isStarred) database.execSQL("UPDATE Cats SET numStars = numStars - 1 WHERE _id = ?", new Object[]{note.getCategoryId()});
                for (String tagName : tags) {
                    decrementTag(note.getCategoryId(), note.albumId, tagName);
                }
                updateAlbumStats(note.albumId);
                releaseNoteLocationAndUris(context, note);
            }
        }
    }

    /** A deleted note no longer counts for its location, and its URI permits are dropped. */
    private void releaseNoteLocationAndUris(Context context, DiaryRecord note) {
        // Called by deleteNote and by deleteAlbum for every note in the album; each URI removes
        // one note row (tableId 0) before the release check.
        decrementLocationCount(note.locationId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> contentUris = note.getContentUris();
            for (String uri : contentUris) {
                deleteUriPermission(uri, 0, note.entryId);
                if (isUriUnused(uri)) {
                    try {
                        context.getContentResolver().releasePersistableUriPermission(Uri.parse(uri),
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (SecurityException ignored) {
                    }
                }
            }
        }
    }

    ////////////////

    public long getNoteCount() {
        // Returns the number of note rows, or 0 if the cursor has no row.
        this.database = getReadableDatabase();
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < countColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(countColumns[i]);
        }
        Cursor rawQuery = database.rawQuery("SELECT" + columns + " FROM Notes", null);
        rawQuery.moveToFirst();
        long count = !rawQuery.isAfterLast() ? rawQuery.getLong(0) : 0L;
        rawQuery.close();
        return count;
    }

    ////////////////

    public void insertLocations(List<String> list) {
        // Each line is split on ';' into a name, a two-letter code and a fallback flag. All rows
        // go in one transaction, so any exception leaves none of them.
        database = getWritableDatabase();
        try {
            database.beginTransaction();
            Iterator<String> iterator = list.iterator();
            boolean first = true;
            int index = 0;
            while (iterator.hasNext()) {
                String line = iterator.next();
                ContentValues contentValues = new ContentValues();
                String[] split = line.split(";");
                String flag;
                String countryCode;
                // The first line gets a fixed flag and an empty code; its name and fallback flag
                // still come from the line.
                if (first) {
                    flag = "\ud83d\uddfa";
                    countryCode = "";
                    first = false;
                } else {
                    countryCode = split[1];
                    // two letter country code to regional indicator symbols
                    int firstLetter = Character.codePointAt(countryCode, 0) - 65 + 127462;
                    // Letters must be uppercase: 'A' (65) maps to 127462, and 'F' (70) maps to 70
                    // - 65 + 127462 = 127467.
                    int secondLetter = Character.codePointAt(countryCode, 1) - 65 + 127462;
                    flag = new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
                }
                // Each line's index becomes the country digits with zero region and city, so the
                // fifth line (index 4) gets "004000000".
                contentValues.put("locationId", String.format("%03d", index) + "000000");
                contentValues.put("countryName", split[0]);
                contentValues.put("countryCode", countryCode);
                contentValues.put("flag", flag);
                contentValues.put("missingFlag", split[2]);
                contentValues.put("region", "");
                contentValues.put("city", "");
                contentValues.put("num", Integer.valueOf(0));
                contentValues.put("lastUsed", Integer.valueOf(0));
                database.insert("Locations", null, contentValues);
                index++;
            }
            // Reached only when every insert succeeded; otherwise endTransaction rolls back.
            database.setTransactionSuccessful();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    ////////////////

    public final void decrementLocationCount(String code) {
        String country = code.substring(0, 3);
        String region = code.substring(3, 6);
        String city = code.substring(6);
        boolean hasRegion = Integer.parseInt(region) > 0;
        boolean hasCity = Integer.parseInt(city) > 0;
        database.execSQL("UPDATE Locations SET num = num - 1 WHERE locationId = \"" + code + "\";");
        if (hasRegion) {
            database.execSQL("UPDATE Locations SET num = num - 1 WHERE locationId = \"" + country + "000000\";");
        }
        if (hasCity) {
            database.execSQL("UPDATE Locations SET num = num - 1 WHERE locationId = \"" + country + region
                    + "000\";");
        }
    }

    ////////////////

    public synchronized void updateLocation(DiaryEntry location) {
        // Notes at this location, or for a region at the region and all its cities, are moved to a
        // replacement code, and the old location rows are deleted.
        this.database = getWritableDatabase();
        DiaryEntry replacement = location.deriveVariant(location.isCity);
        String code = location.code;
        // For a region, the LIKE pattern spans its cities: "012003000" becomes "012003%".
        if (location.isRegion) {
            code = location.getCountryPart() + location.getRegionPart() + "%";
        }
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < albumIdColumns.length; i++) {
            if (i > 0) {
                columns.append(",");
            }
            columns.append(" ").append(albumIdColumns[i]);
        }
        ArrayList<Integer> albumIds = new ArrayList<>();
        // Affected album ids are read before notes are re-pointed so their location counts can be
        // recomputed afterwards; an album may appear more than once and is then recounted again.
        Cursor rawQuery = this.database.rawQuery("SELECT" + columns + " FROM Notes WHERE (locationId LIKE \""
                + code + "\")", null);
        rawQuery.moveToFirst();
        while (!rawQuery.isAfterLast()) {
            albumIds.add(Integer.valueOf(rawQuery.getInt(0)));
            rawQuery.moveToNext();
        }
        rawQuery.close();

        this.database.execSQL("UPDATE Notes SET locationId = \"" + replacement.code + "\" WHERE locationId LIKE \""
                + code + "\";");
        // The replacement row is excluded so it survives even when it matches the pattern.
        this.database.execSQL("DELETE FROM Locations WHERE locationId LIKE \"" + code + "\" AND locationId <> \""
                + replacement.code + "\";");
        for (Integer albumId : albumIds) {
            updateAlbumLocationCount(albumId.intValue());
        }
    }

    ////////////////

    public final void loadMosaics(Context context) {
        // Reads the "mosaics" asset, one row per line, in one transaction; an exception discards
        // every inserted row.
        database = getWritableDatabase();
        ArrayList<String> lines = FileStorage.readAssetLines(context, "mosaics");
        try {
            database.beginTransaction();
            for (String line : lines) {
                ContentValues values = new ContentValues();
                // Tokens map in order to numPics, layout, imgNumber, factor and bigFactor; a line
                // with fewer than five tokens throws and aborts the load.
                String[] tokens = line.split(";");
                values.put(mosaicColumns[1], tokens[0]);
                values.put(mosaicColumns[2], tokens[1]);
                values.put(mosaicColumns[3], tokens[2]);
                values.put(mosaicColumns[4], tokens[3]);
                values.put(mosaicColumns[5], tokens[4]);
                database.insert("Mosaics", null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    ////////////////

    public List<Float> getMosaicFactors(int numPics, String layout) {
        ArrayList<Float> arrayList = new ArrayList<>();
        this.database = getReadableDatabase();
        // The bigImages setting selects the bigFactor column instead of factor.
        String[] columns = AppSettings.bigImages ? bigFactorColumns : factorColumns;
        SelectQuery query = new SelectQuery(columns, "Mosaics");
        query.where("numPics = " + numPics);
        query.where("layout = '" + layout + "'");
        query.orderBy("imgNumber ASC");
        query.build();
        Cursor rawQuery = database.rawQuery(query.sql, null);
        rawQuery.moveToFirst();
        while (!rawQuery.isAfterLast()) {
            // Factors are returned in imgNumber order; text that is not a number makes parseFloat
            // throw.
            arrayList.add(Float.valueOf(Float.parseFloat(rawQuery.getString(0))));
            rawQuery.moveToNext();
        }
        rawQuery.close();
        return arrayList;
    }

    ////////////////

    public void insertUriPermission(MediaItem permission) {
        // Stores the item's timestamp as noteId and its orderIndex as tableId, so those fields
        // must carry the owner id and owner kind.
        database = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("uri", permission.uriString);
        v.put("noteId", Long.valueOf(permission.timestamp));
        v.put("type", Integer.valueOf(permission.mediaType));
        v.put("tableId", Integer.valueOf(permission.orderIndex));
        database.insert("UriPermissions", null, v);
    }

    ////////////////

    public final void deleteUriPermission(String uri, int tableId, long noteId) {
        database = getWritableDatabase();
        // The LIMIT 1 subquery removes a single matching row, so one owner referencing the same
        // URI twice keeps one row after a single release.
        database.execSQL("DELETE FROM UriPermissions WHERE _id IN  (SELECT _id FROM UriPermissions WHERE uri = ?"
                + " AND tableId = " + tableId + " AND noteId = " + noteId + " LIMIT 1);", new Object[]{uri});
    }

    ////////////////

    public void releaseUriPermissions(Context context, boolean release) {
        this.database = getWritableDatabase();
        // Grants are released only when asked and on API 19 or later; failures to release are
        // ignored.
        if (release && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] uriColumns = {"uri"};
            StringBuilder columns = new StringBuilder();
            for (int i = 0; i < uriColumns.length; i++) {
                if (i > 0) {
                    columns.append(",");
                }
                columns.append(" ").append(uriColumns[i]);
            }
            Cursor runQuery = database.rawQuery("SELECT" + columns + " FROM UriPermissions", null);
            runQuery.moveToFirst();
            while (!runQuery.isAfterLast()) {
                String uri = runQuery.getString(0);
                try {
                    context.getContentResolver().releasePersistableUriPermission(Uri.parse(uri),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (SecurityException ignored) {
                }
                runQuery.moveToNext();
            }
            runQuery.close();
        }
        // Every permission row is deleted whether or not grants were released.
        database.execSQL("DELETE FROM UriPermissions");
    }
}
