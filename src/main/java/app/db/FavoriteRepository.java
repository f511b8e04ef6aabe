package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the categories of the last online load, so the category screens can show them offline.
 * One row per category: cid is the primary key and insert replaces an existing row.
 */
public class FavoriteRepository extends SQLiteOpenHelper {

    public FavoriteRepository(Context context) {
        super(context, "db_mw_category", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_category(cid TEXT PRIMARY KEY,category_name TEXT,"
                + "category_image TEXT,total_gallery TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The rows are only a copy of the server's list, so an upgrade just starts over.
        db.execSQL("DROP TABLE IF EXISTS tbl_category");
        this.onCreate(db);
    }

    public void insert(Item item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cid", item.getCategoryId());
        values.put("category_name", item.getCategoryName());
        values.put("category_image", item.getCategoryImage());
        values.put("total_gallery", item.getTotalGallery());
        db.insertWithOnConflict("tbl_category", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * In the order they were last stored (a replaced row moves to the end), which is the server's
     * order of the last load.
     */
    public List<Item> getAllItems() {
        List<Item> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT cid, category_name, category_image, total_gallery"
                + " FROM tbl_category ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                items.add(new Item(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
