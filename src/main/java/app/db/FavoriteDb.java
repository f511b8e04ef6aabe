/*
 * Keeps favorite image records in a local SQLite table, tbl_favorite, with an auto-assigned id and
 * eight text columns. The FavoriteDbManager enum is a single shared holder for one helper and one
 * open database, and its closed flag decides whether open really opens anything. getAll and
 * findByUrl read rows by column position into SettingsRecord objects, while insert, deleteByUrl
 * and clearAll write. Each write method closes the connection it got, and the next
 * getWritableDatabase call opens it again.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.SettingsRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * FavoriteDb class is the database helper class for save favorite items locally on device
 * It does all CRUD operation on local database
 */
public class FavoriteDb extends SQLiteOpenHelper {

    /**
     * open builds a new helper on every call but fetches a database only while the flag says
     * closed, so a second open keeps the database of the earlier helper. close acts only when open
     * and the database is set, closing the database before the helper.
     */
    public enum FavoriteDbManager {
        INSTANCE;

        FavoriteDb helper;
        private SQLiteDatabase database;
        /**
         * Starts true so that the first open call obtains a writable database.
         */
        private boolean closed = true;

        public void open(Context context) {

            helper = new FavoriteDb(context);
            if (closed) {
                closed = false;
                database = helper.getWritableDatabase();
            }

        }

        public void close() {
            if (!closed && database != null) {
                closed = true;
                database.close();
                helper.close();
            }
        }

        public boolean isClosed() {
            return closed;
        }

    }

    public FavoriteDb(Context context) {
        // A null cursor factory means default cursors; version 1 is compared with the stored
        // version, and a higher number here runs onUpgrade.
        super(context, "db_mw_favorite", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY becomes the rowid, so SQLite fills it when insert leaves it out;
        // counts are stored as TEXT. The column order here is the order getAll and findByUrl read
        // by index 0 to 8.
        String CREATE_MARKS_TABLE = "CREATE TABLE tbl_favorite(id INTEGER PRIMARY KEY,imagecatname TEXT,"
                + "imageurl TEXT," +
                "view_count TEXT,image_id TEXT,imagecat TEXT,catid TEXT,download_count TEXT,created_at TEXT)";
        db.execSQL(CREATE_MARKS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade throws away every saved favorite and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS tbl_favorite");
        this.onCreate(db);
    }

    public List<SettingsRecord> getAll() {
        List<SettingsRecord> imageList = new ArrayList<>();
        Cursor cursor = null;

        try {

            // Rows come back highest id first.
            String selectQuery = "SELECT  * FROM tbl_favorite ORDER BY id DESC";
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    SettingsRecord imageRecord = new SettingsRecord();
                    // The id is read as text and parsed; a NumberFormatException stops the loop,
                    // and the rows already added are returned.
                    imageRecord.setId(Integer.parseInt(cursor.getString(0)));
                    imageRecord.setImageCatName(cursor.getString(1));
                    imageRecord.setImageUrl(cursor.getString(2));
                    imageRecord.setViewCount(cursor.getString(3));
                    imageRecord.setImageId(cursor.getString(4));
                    imageRecord.setImageCat(cursor.getString(5));
                    imageRecord.setCatId(cursor.getString(6));


                    // Indexes 7 and 8 are download_count and created_at in the column order of
                    // onCreate.
                    imageRecord.setDownloadCount(cursor.getString(7));
                    imageRecord.setCreatedAt(cursor.getString(8));

                    imageList.add(imageRecord);
                } while (cursor.moveToNext());
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure still returns the records read so far
        } finally {
            // Runs on success and on every caught failure, so the cursor never outlives the call.
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageList;
    }


    public void insert(SettingsRecord image) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // No id is put, so SQLite assigns one; a null getter result is stored as NULL.
            values.put("imagecatname", image.getImageCatName());
            values.put("imageurl", image.getImageUrl());
            values.put("view_count", image.getViewCount());
            values.put("image_id", image.getImageId());
            values.put("imagecat", image.getImageCat());
            values.put("catid", image.getCatId());
            values.put("download_count", image.getDownloadCount());
            values.put("created_at", image.getCreatedAt());

            // The returned row id, or -1 on failure, is not used.
            db.insert("tbl_favorite", null, values);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteByUrl(SettingsRecord image) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with that url is deleted, duplicates included; String.valueOf turns a null url
        // into the text "null", which is then matched literally.
        db.delete("tbl_favorite", "imageurl = ?", new String[]{String.valueOf(image.getImageUrl())});
        db.close();
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where clause deletes all rows.
        db.delete("tbl_favorite", null, null);
        db.close();
    }

    public List<SettingsRecord> findByUrl(String image_url) {
        List<SettingsRecord> imageList = new ArrayList<>();
        // Returns an empty list when no row has this url, and one record per matching row
        // otherwise.
        String selectQuery = "SELECT  * FROM tbl_favorite WHERE imageurl=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(image_url)});

        if (cursor != null && cursor.moveToFirst()) {
            do {

                SettingsRecord imageRecord = new SettingsRecord();
                imageRecord.setId(Integer.parseInt(cursor.getString(0)));
                imageRecord.setImageCatName(cursor.getString(1));
                imageRecord.setImageUrl(cursor.getString(2));
                imageRecord.setViewCount(cursor.getString(3));
                imageRecord.setImageId(cursor.getString(4));
                imageRecord.setImageCat(cursor.getString(5));
                imageRecord.setCatId(cursor.getString(6));

                imageRecord.setDownloadCount(cursor.getString(7));
                imageRecord.setCreatedAt(cursor.getString(8));

                imageList.add(imageRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return imageList;


    }
}
