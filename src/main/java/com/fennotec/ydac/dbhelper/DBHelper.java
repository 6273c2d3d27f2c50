/*
 * Owns the one SQLiteDatabase for the ydac.db file and hands it to the table helpers. Callers
 * fetch the singleton and call open(), which creates the schema if needed and stores the
 * connection. The table helpers then read that connection through getSQLiteDatabase(), which
 * returns null until open() has succeeded. The inner SQLiteOpenHelper creates all five tables on
 * first use and drops and rebuilds them when the version changes. checkDBLocked lets inserts wait
 * until the connection is free.
 */
package com.fennotec.ydac.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {
    private Context context = null;
    private SQLiteDatabase db = null;
    private DataBaseHelper dbHelper = null;
    private static final String DATABASE_NAME = "ydac.db";
    private static final int DATABASE_VERSION = 1;
    public static DBHelper singledb;

    private DBHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept. Later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (singledb == null) {
            synchronized (DBHelper.class) {
                if (singledb == null) {
                    singledb = new DBHelper(context);
                }
            }
        }
        return singledb;
    }

    /**
     * Each call builds a new open helper and tries a writable connection first, then a readable
     * one. If both fail, db keeps its previous value.
     */
    public void open() {
        dbHelper = new DataBaseHelper(context);
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            try {
                db = dbHelper.getReadableDatabase();
            } catch (Exception e1) {

            }
        }
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Polls every 10 ms while another thread or the current one holds the lock. An interrupt is
     * ignored and polling goes on. db must already be set by open().
     */
    public void checkDBLocked() {
        while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {

            }
        }
    }

    public class DataBaseHelper extends SQLiteOpenHelper {

        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            // All five CREATE statements commit together. If one throws, the transaction is never
            // marked successful, and endTransaction rolls back every table.
            db.beginTransaction();
            try {
                db.execSQL(UserAccountDBHelper.TABLE_CREATE_SQL);
                db.execSQL(CarBrandDBHelper.TABLE_CREATE_SQL);
                db.execSQL(CarFamilyDBHelper.TABLE_CREATE_SQL);
                db.execSQL(UserCarInfoDBHelper.TABLE_CREATE_SQL);
                db.execSQL(UserProfileInfoDBHelper.TABLE_CREATE_SQL);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Runs when DATABASE_VERSION is higher than the stored version. Every table and its data
         * is dropped, two of them by literal name, and then onCreate rebuilds the schema.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + UserAccountDBHelper.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + CarBrandDBHelper.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + CarFamilyDBHelper.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS user_car_info");
            db.execSQL("DROP TABLE IF EXISTS user_profile");
            onCreate(db);
        }

        public void close() {
            try {
                // db here resolves to the outer DBHelper's field, so this closes that connection
                // instead of calling the superclass close.
                db.close();
            } catch (Exception e) {
            }
        }
    }


}
