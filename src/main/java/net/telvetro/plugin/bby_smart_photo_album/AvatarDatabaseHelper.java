/*
 * Keeps a single SQLite table of rows, each pairing a file path with an avatar path and a creation
 * time stored as text. insertAvatar opens the writable database, adds one row and closes it, while
 * getAllAvatars returns an open cursor over every row, which the caller must close. Raising
 * DATABASE_VERSION makes onUpgrade drop and recreate the table, discarding all stored rows.
 */
package net.telvetro.plugin.bby_smart_photo_album;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class AvatarDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bby_avatar";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "bby_avatar";
    /**
     * The three text columns are NOT NULL, so inserting a null path fails; SQLiteDatabase.insert
     * then returns -1 instead of throwing.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "file_path TEXT NOT NULL, " +
            "avatar_path TEXT NOT NULL, " +
            "create_time TEXT NOT NULL)";

    public AvatarDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void insertAvatar(String filePath, String avatarPath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_path", filePath);
        values.put("avatar_path", avatarPath);
        // Date.toString gives text in the default time zone, so sorting create_time as a string
        // does not follow time order.
        values.put("create_time", new Date().toString());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public Cursor getAllAvatars() {
        SQLiteDatabase db = this.getReadableDatabase();
        // All null arguments select every column with no filter or ordering, and the database is
        // left open because the returned cursor reads from it.
        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }

}
