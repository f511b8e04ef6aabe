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
 * them offline. One row per wallpaper: its id is the primary key and insert replaces an existing
 * row. The columns are the JSON keys the fields come from.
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
        values.put("id", wallpaper.getId());
        values.put("images", wallpaper.getImage());
        values.put("cat_name", wallpaper.getCategoryName());
        values.put("cid", wallpaper.getCid());
        values.put("view_count", wallpaper.getViewCount());
        values.put("tag_name", wallpaper.getTagName());
        values.put("category_image", wallpaper.getCategoryImage());
        values.put("download_count", wallpaper.getDownloadCount());
        values.put("created_at", wallpaper.getCreatedAt());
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
                wallpaper.setId(cursor.getString(0));
                wallpaper.setImage(cursor.getString(1));
                wallpaper.setCategoryName(cursor.getString(2));
                wallpaper.setCid(cursor.getString(3));
                wallpaper.setViewCount(cursor.getString(4));
                wallpaper.setTagName(cursor.getString(5));
                wallpaper.setCategoryImage(cursor.getString(6));
                wallpaper.setDownloadCount(cursor.getString(7));
                wallpaper.setCreatedAt(cursor.getString(8));
                wallpapers.add(wallpaper);
            }
        } finally {
            cursor.close();
        }
        return wallpapers;
    }
}
