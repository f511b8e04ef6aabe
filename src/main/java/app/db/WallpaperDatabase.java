package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.ParcelableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the latest and popular wallpapers of the last online loads, so those tabs can show them
 * offline. One row per wallpaper: its id is the primary key and insert replaces an existing row.
 */
public class WallpaperDatabase extends SQLiteOpenHelper {

    public WallpaperDatabase(Context context) {
        super(context, "db_mw_wallpaper", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_wallpaper(id TEXT PRIMARY KEY,image TEXT,category_name TEXT,"
                + "view_count TEXT,tag_name TEXT,category_image TEXT,cid TEXT,download_count TEXT,"
                + "created_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The rows are only a copy of the server's lists, so an upgrade just starts over.
        db.execSQL("DROP TABLE IF EXISTS tbl_wallpaper");
        this.onCreate(db);
    }

    public void insert(ParcelableItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("image", item.getImage());
        values.put("category_name", item.getCategoryName());
        values.put("view_count", item.getViewCount());
        values.put("tag_name", item.getTagName());
        values.put("category_image", item.getCategoryImage());
        values.put("cid", item.getCid());
        values.put("download_count", item.getDownloadCount());
        values.put("created_at", item.getCreatedAt());
        db.insertWithOnConflict("tbl_wallpaper", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Newest first: the ids are numbers, so they are compared as numbers.
     */
    public List<ParcelableItem> getAllWallpapers() {
        List<ParcelableItem> wallpapers = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, image, category_name, view_count, tag_name, category_image,"
                + " cid, download_count, created_at FROM tbl_wallpaper ORDER BY CAST(id AS INTEGER) DESC", null);
        try {
            while (cursor.moveToNext()) {
                ParcelableItem item = new ParcelableItem();
                item.setId(cursor.getString(0));
                item.setImage(cursor.getString(1));
                item.setCategoryName(cursor.getString(2));
                item.setViewCount(cursor.getString(3));
                item.setTagName(cursor.getString(4));
                item.setCategoryImage(cursor.getString(5));
                item.setCid(cursor.getString(6));
                item.setDownloadCount(cursor.getString(7));
                item.setCreatedAt(cursor.getString(8));
                wallpapers.add(item);
            }
        } finally {
            cursor.close();
        }
        return wallpapers;
    }
}
