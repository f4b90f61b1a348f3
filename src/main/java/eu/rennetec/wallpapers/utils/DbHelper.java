/*
 * Keeps wallpapers, favourite GIFs, categories and colours in one SQLite file, with all four
 * tables made by onCreate at version 1. Each wallpaper row gets an autoincrement row number, and
 * every wallpaper read orders by it or uses it as the tiebreak, so "stored order" means insertion
 * order and a higher row is newer. Writes go straight to getWritableDatabase. Only addFavourite
 * and addToRecent guard against repeats; queryWallpapers instead drops repeated ids as it reads,
 * keeping the first row the order yields. Colour filtering runs in Java after the query, not in
 * SQL.
 */
package eu.rennetec.wallpapers.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.rennetec.wallpapers.models.Category;
import eu.rennetec.wallpapers.models.ColorItem;
import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.models.Wallpaper2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The local store. Wallpapers are kept in one table under a list name: "featured", "latest" (the
 * home's latest row and the latest pages), "popular" (the home's popular row), "catlist" (a
 * category's pages), "recent" (the history) and "fav" (favourites). Favourite GIFs have a table of their own, so a GIF and a
 * wallpaper with the same id never mix. Categories and colours are cached for offline use.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wallpapers.db";
    private static final String WALLPAPERS = "wallpapers", GIFS = "gifs", CATEGORIES = "categories", COLORS = "colors";
    /**
     * Shared by CREATE TABLE and the SELECT in queryWallpapers, so the indexes queryWallpapers
     * reads follow this order (0 id, 5 colors, 12 resolution, 13 size). Adding or moving a name
     * here shifts them.
     */
    private static final String WALLPAPER_COLUMNS = "id, cid, category_name, image, image_thumb, colors, total_views, "
            + "total_rate, rate_avg, total_downloads, tags, type, resolution, size";

    public DbHelper(Context context) {
        // Version 1. SQLiteOpenHelper compares it with the version stored in the file to choose
        // between onCreate and onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The list column tags which list a row belongs to, so one wallpaper id can sit in several
        // lists at once as separate rows. The WALLPAPER_COLUMNS columns are declared without a
        // type.
        db.execSQL("CREATE TABLE " + WALLPAPERS + " (row INTEGER PRIMARY KEY AUTOINCREMENT, list TEXT, " + WALLPAPER_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + GIFS + " (row INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, image TEXT, total_views TEXT, "
                + "total_rate TEXT, rate_avg TEXT, tags TEXT, downloads TEXT, resolution TEXT, size TEXT)");
        // Categories and colours have no row column, and their reads request no order.
        db.execSQL("CREATE TABLE " + CATEGORIES + " (cid TEXT, name TEXT, image TEXT, image_thumb TEXT, total TEXT)");
        db.execSQL("CREATE TABLE " + COLORS + " (id TEXT, name TEXT, code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        // The first writable open creates the file and runs onCreate; later calls reuse the open
        // connection.
        getWritableDatabase();
    }

    public void insertWallpaper(Wallpaper2 w, String list) {
        // Adds a new row on every call, even when the id is already in that list; readers drop the
        // repeats.
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("id", w.getId());
        values.put("cid", w.getCid());
        values.put("category_name", w.getCategoryName());
        values.put("image", w.getImage());
        values.put("image_thumb", w.getImageThumb());
        values.put("colors", w.getColors());
        values.put("total_views", w.getTotalViews());
        values.put("total_rate", w.getTotalRate());
        values.put("rate_avg", w.getAverageRate());
        values.put("total_downloads", w.getTotalDownloads());
        values.put("tags", w.getTags());
        values.put("type", w.getType());
        values.put("resolution", w.getResolution());
        values.put("size", w.getSize());
        getWritableDatabase().insert(WALLPAPERS, null, values);
    }

    public void clearCategory(String list) {
        // Empties one list completely, across every category and type.
        getWritableDatabase().delete(WALLPAPERS, "list = ?", new String[]{list});
    }

    public void clearCache(String list, String cid) {
        // Removes only one category's rows within a list: clearCache("catlist", "7") leaves the
        // other categories' pages cached.
        getWritableDatabase().delete(WALLPAPERS, "list = ? AND cid = ?", new String[]{list, cid});
    }

    /**
     * The wallpapers of a list of the given type, in the order they were stored, or most viewed
     * ("views") or best rated ("rate") first; colors, when not empty, keeps those with any of
     * these comma-separated colour ids.
     */
    public ArrayList<Wallpaper2> getWallpapers(String list, String sort, String type, String colors) {
        // Without a known sort value the rows keep their stored order.
        String order = "row";
        if (sort.equals("views")) {
            // CAST compares the stored text as numbers: views "100" and "9" put 100 first, where
            // text order would put "9" first. The trailing row keeps ties in stored order.
            order = "CAST(total_views AS INTEGER) DESC, row";
        } else if (sort.equals("rate")) {
            order = "CAST(rate_avg AS REAL) DESC, row";
        }
        return queryWallpapers("list = ? AND type = ?", new String[]{list, type}, order, colors);
    }

    /**
     * The cached wallpapers of one category.
     */
    public ArrayList<Wallpaper2> getWallpapers(String cid, String type, String colors) {
        // 'catlist' is fixed in the SQL, so only category pages are searched, not rows of the same
        // category in other lists.
        return queryWallpapers("list = 'catlist' AND cid = ? AND type = ?", new String[]{cid, type}, "row", colors);
    }

    /**
     * The most recently opened wallpapers first, at most limit of them.
     */
    public ArrayList<Wallpaper2> getRecentWallpapers(String type, String colors, String limit) {
        ArrayList<Wallpaper2> recent = queryWallpapers("list = 'recent' AND type = ?", new String[]{type}, "row DESC", colors);
        // limit must be a decimal number, or parseInt throws NumberFormatException. The type and
        // colour filters run before the cut, so with 12 matching wallpapers and limit "10", the 10
        // newest are returned.
        int max = Integer.parseInt(limit);
        return recent.size() > max ? new ArrayList<>(recent.subList(0, max)) : recent;
    }

    public void addToRecent(Wallpaper2 w) {
        // Deleting the earlier entry first means a reopened wallpaper comes back with a new,
        // highest row, so getRecentWallpapers lists it first and only once.
        getWritableDatabase().delete(WALLPAPERS, "list = 'recent' AND id = ?", new String[]{w.getId()});
        insertWallpaper(w, "recent");
    }

    public void addFavourite(Wallpaper2 w) {
        // The check keeps each id in fav at most once.
        if (!isFavourite(w.getId())) {
            insertWallpaper(w, "fav");
        }
    }

    public void removeFavourite(String id) {
        getWritableDatabase().delete(WALLPAPERS, "list = 'fav' AND id = ?", new String[]{id});
    }

    public boolean isFavourite(String id) {
        return exists(WALLPAPERS, "list = 'fav' AND id = ?", id);
    }

    public void updateWallpaper(String id, String views, String downloads, String resolution, String size) {
        ContentValues values = new ContentValues();
        values.put("total_views", views);
        values.put("total_downloads", downloads);
        values.put("resolution", resolution);
        values.put("size", size);
        // Matches on id alone, so the counts change in every list that holds this wallpaper.
        getWritableDatabase().update(WALLPAPERS, values, "id = ?", new String[]{id});
    }

    public void addFavourite(Wallpaper gif) {
        // Returns early when the id is already in the GIF table, so each GIF is stored there at
        // most once.
        if (checkFavourite(gif.getId())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", gif.getId());
        values.put("image", gif.getTitle());
        values.put("total_views", gif.getViews());
        values.put("total_rate", gif.getThumbnail());
        values.put("rate_avg", gif.getRating());
        values.put("tags", gif.getTags());
        values.put("downloads", gif.getDownloads());
        values.put("resolution", gif.getResolution());
        values.put("size", gif.getSize());
        getWritableDatabase().insert(GIFS, null, values);
    }

    public void removeFavourite(Wallpaper gif) {
        getWritableDatabase().delete(GIFS, "id = ?", new String[]{gif.getId()});
    }

    public boolean checkFavourite(String id) {
        return exists(GIFS, "id = ?", id);
    }

    /**
     * The favourite GIFs, in the order they were added.
     */
    public ArrayList<Wallpaper> getGifs() {
        ArrayList<Wallpaper> gifs = new ArrayList<>();
        // Values are read by position in the order named here, which differs from the table's
        // column order. The constructor takes the first seven, and downloads and size are set
        // afterwards.
        try (Cursor c = getReadableDatabase().query(GIFS, new String[]{"id", "image", "total_views", "total_rate", "rate_avg",
                "resolution", "tags", "downloads", "size"}, null, null, null, null, "row")) {
            while (c.moveToNext()) {
                Wallpaper gif = new Wallpaper(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6));
                gif.setDownloads(c.getString(7));
                gif.setSize(c.getString(8));
                gifs.add(gif);
            }
        }
        return gifs;
    }

    /**
     * The GIF counterpart of updateWallpaper; the GIF table names its column downloads, not
     * total_downloads.
     */
    public void updateDetails(String id, String views, String downloads, String resolution, String size) {
        ContentValues values = new ContentValues();
        values.put("total_views", views);
        values.put("downloads", downloads);
        values.put("resolution", resolution);
        values.put("size", size);
        getWritableDatabase().update(GIFS, values, "id = ?", new String[]{id});
    }

    public void addCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("cid", category.getId());
        values.put("name", category.getName());
        values.put("image", category.getImage());
        values.put("image_thumb", category.getImageThumb());
        values.put("total", category.getCount());
        // Appends without checking the cid, so storing the same categories twice keeps both copies
        // until cleanCategories empties the table.
        getWritableDatabase().insert(CATEGORIES, null, values);
    }

    public void cleanCategories() {
        getWritableDatabase().delete(CATEGORIES, null, null);
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        // No ORDER BY is given, so the order is whatever SQLite returns.
        try (Cursor c = getReadableDatabase().query(CATEGORIES, new String[]{"cid", "name", "image", "image_thumb", "total"},
                null, null, null, null, null)) {
            while (c.moveToNext()) {
                categories.add(new Category(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
            }
        }
        return categories;
    }

    public void insertColor(ColorItem color) {
        ContentValues values = new ContentValues();
        values.put("id", color.getId());
        values.put("name", color.getName());
        values.put("code", color.getColorCode());
        // Like addCategory, this appends without a check; clearColors empties the table.
        getWritableDatabase().insert(COLORS, null, values);
    }

    public void clearColors() {
        getWritableDatabase().delete(COLORS, null, null);
    }

    private boolean exists(String table, String where, String id) {
        // Counts the rows matching one id; where must hold exactly one ? for it.
        // try-with-resources closes the cursor on the return as well.
        try (Cursor c = getReadableDatabase().query(table, new String[]{"id"}, where, new String[]{id}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    /**
     * Each wallpaper once, in the given order, keeping those with any of the given colours.
     */
    private ArrayList<Wallpaper2> queryWallpapers(String where, String[] args, String order, String colors) {
        // colors is split even when empty. "".split(",") gives one empty id, and the isEmpty check
        // at the filter then keeps every row.
        List<String> wanted = Arrays.asList(colors.split(","));
        // Ids already returned, so each wallpaper appears once, at its first position in the
        // chosen order.
        HashSet<String> seen = new HashSet<>();
        ArrayList<Wallpaper2> wallpapers = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT " + WALLPAPER_COLUMNS + " FROM " + WALLPAPERS
                + " WHERE " + where + " ORDER BY " + order, args)) {
            while (c.moveToNext()) {
                // seen.add runs first and returns false for an id met before, so a repeat is
                // skipped whatever its colours. An id whose first row fails the colour filter is
                // still marked seen, so its later rows are skipped too.
                if (!seen.add(c.getString(0)) || (!colors.isEmpty() && !hasAny(c.getString(5), wanted))) {
                    continue;
                }
                // The arguments follow WALLPAPER_COLUMNS by index from 0 to 11; resolution and
                // size are set afterwards.
                Wallpaper2 w = new Wallpaper2(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                        c.getString(9), c.getString(10), c.getString(11));
                w.setResolution(c.getString(12));
                w.setSize(c.getString(13));
                wallpapers.add(w);
            }
        }
        return wallpapers;
    }

    private boolean hasAny(String colors, List<String> wanted) {
        for (String color : colors.split(",")) {
            // Stored ids are trimmed, but wanted ids are compared exactly as split. A row with "1,
            // 5" against wanted "2,5" matches on "5".
            if (wanted.contains(color.trim())) {
                return true;
            }
        }
        return false;
    }
}
