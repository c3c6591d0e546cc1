/*
 * Stores ImageData records in one SQLite table whose columns mirror the object's fields.
 * saveImageData first calls imageDataExists, which opens, queries and closes the database, then
 * reopens it to either insert a full row or update the non-id columns by id. getAllImageData reads
 * every row back by column position, and clearAll deletes all rows while keeping the table. Each
 * public method opens its own connection and closes it before returning.
 */
package com.renvano.tattoo.photo.editor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.ImageData;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ImageDataDatabase extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "PixelWallpaper";

    // Image data table name
    private static final String TABLE_IMAGEDATA = "PixelWalls";

    // Image data table column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_HASH = "hash";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    private String tag = getClass()
            .getSimpleName();

    public ImageDataDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here is the order getAllImageData relies on when it reads by index 0 to 4;
        // width and height are TEXT, so they come back as strings.
        String createTableQuery = "CREATE TABLE " + TABLE_IMAGEDATA + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_HASH + " TEXT," + KEY_WIDTH + " TEXT," + KEY_HEIGHT
                + " TEXT" + ")";
        db.execSQL(createTableQuery);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGEDATA);

        // Create tables again
        onCreate(db);
    }

    private boolean imageDataExists(Context context, ImageData imageData) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "";
        boolean exists = false;
        try {
            // The id is escaped and quoted by DatabaseUtils.sqlEscapeString, so an id such as a'b
            // becomes 'a''b' instead of breaking the statement.
            selectQuery = "SELECT " + KEY_ID + "  FROM " + TABLE_IMAGEDATA
                    + " where " + KEY_ID + "="
                    + DatabaseUtils.sqlEscapeString(imageData.id);

            Logger.debug(tag, "isImageDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Any count above zero is a match; since id is the primary key, at most one row can
            // match.
            if (cursor != null && cursor.getCount() > 0) {
                Logger.debug(tag, "isImageDataExists Count:" + cursor.getCount());
                exists = true;
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            // An exception is logged and leaves exists false, so saveImageData then takes the
            // insert path.
            Logger.error(e);
        }
        // The connection is closed here and saveImageData opens a new one afterwards, so the check
        // and the write are not in one transaction.
        db.close();

        return exists;
    }

    // Inserts the record, or updates it if the id already exists
    public void saveImageData(Context context, ImageData imageData) {
        Logger.debug(tag, "saveImageData::" + new Gson().toJson(imageData, ImageData.class));
        // New ids get every column including id; an existing id is updated in place with id left
        // untouched.
        if (!imageDataExists(context, imageData)) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_ID, imageData.id);
            values.put(KEY_NAME, imageData.name);
            values.put(KEY_HASH, imageData.hash);
            values.put(KEY_WIDTH, imageData.width);
            values.put(KEY_HEIGHT, imageData.height);
            // Inserting Row
            long rowid = db.insert(TABLE_IMAGEDATA, null, values);
            // insert reports failure by returning -1 rather than throwing, for example when a row
            // with the same id already exists.
            if (rowid != -1) {
                Logger.debug(tag, "saveImageData inserted");
            } else {
                Logger.debug(tag, "saveImageData failed to insert");
            }
            db.close(); // Closing database connection
        } else {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_NAME, imageData.name);
            values.put(KEY_HASH, imageData.hash);
            values.put(KEY_WIDTH, imageData.width);
            values.put(KEY_HEIGHT, imageData.height);
            // updating Row
            int row = db.update(TABLE_IMAGEDATA, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(imageData.id)});
            // update returns the number of rows changed, so 0 means no row matched the id.
            if (row != 0) {
                Logger.debug(tag, "saveImageData updated");
            } else {
                Logger.debug(tag, "saveImageData failed to update");
            }
            db.close(); // Closing database connection
        }
    }

    // Getting all stored image data
    public ArrayList<ImageData> getAllImageData() {
        // The list stays empty for an empty table because moveToFirst returns false and the loop
        // body never runs.
        ArrayList<ImageData> imageDataList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_IMAGEDATA;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ImageData imageData = new ImageData();
                // Indexes 0 to 4 follow the CREATE TABLE order id, name, hash, width, height;
                // adding or reordering columns there shifts these reads.
                imageData.id = cursor.getString(0);
                imageData.name = cursor.getString(1);
                imageData.hash = cursor.getString(2);
                imageData.width = cursor.getString(3);
                imageData.height = cursor.getString(4);

                // Adding image data to list
                imageDataList.add(imageData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Logger.debug(tag, "getAllContacts imageDataList:" + imageDataList.size());
        return imageDataList;
    }


    public void clearAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        // A null where clause deletes every row while the table and its schema remain.
        db.delete(TABLE_IMAGEDATA, null, null);
        db.close();
    }
}
