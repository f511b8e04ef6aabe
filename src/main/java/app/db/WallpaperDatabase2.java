package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.DetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the wallpapers of each category loaded online, so ActivityWallpaperByCategory can show
 * them offline. One row per wallpaper: its id (DetailInfo.getGenre) is the primary key and insert
 * replaces an existing row. The columns follow the JSON keys DetailInfo's fields come from.
 */
public class WallpaperDatabase2 extends SQLiteOpenHelper {

    public WallpaperDatabase2(Context context) {
        super(context, "db_mw_category_wallpaper", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_category_wallpaper(id TEXT PRIMARY KEY,images TEXT,cat_name TEXT,"
                + "cid TEXT,view_count TEXT,tag_name TEXT,category_image TEXT,download_count TEXT,"
                + "created_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The rows are only a copy of the server's lists, so an upgrade just starts over.
        db.execSQL("DROP TABLE IF EXISTS tbl_category_wallpaper");
        this.onCreate(db);
    }

    public void insert(DetailInfo wallpaper) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", wallpaper.getGenre());
        values.put("images", wallpaper.getTitle());
        values.put("cat_name", wallpaper.getCode());
        values.put("cid", wallpaper.getDescription());
        values.put("view_count", wallpaper.getYear());
        values.put("tag_name", wallpaper.getLanguage());
        values.put("category_image", wallpaper.getCountry());
        values.put("download_count", wallpaper.getRating());
        values.put("created_at", wallpaper.getDuration());
        db.insertWithOnConflict("tbl_category_wallpaper", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored wallpapers of one category (cid), in the order they were last stored.
     */
    public List<DetailInfo> getWallpapersByCategory(String cid) {
        List<DetailInfo> wallpapers = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, images, cat_name, cid, view_count, tag_name, category_image,"
                + " download_count, created_at FROM tbl_category_wallpaper WHERE cid=? ORDER BY rowid",
                new String[]{String.valueOf(cid)});
        try {
            while (cursor.moveToNext()) {
                DetailInfo wallpaper = new DetailInfo();
                wallpaper.setGenre(cursor.getString(0));
                wallpaper.setTitle(cursor.getString(1));
                wallpaper.setCode(cursor.getString(2));
                wallpaper.setDescription(cursor.getString(3));
                wallpaper.setYear(cursor.getString(4));
                wallpaper.setLanguage(cursor.getString(5));
                wallpaper.setCountry(cursor.getString(6));
                wallpaper.setRating(cursor.getString(7));
                wallpaper.setDuration(cursor.getString(8));
                wallpapers.add(wallpaper);
            }
        } finally {
            cursor.close();
        }
        return wallpapers;
    }
}
