/*
 * Keeps car brand rows (brand id, logo URL, title, key) in the car_brand table of the shared
 * SQLite database and maps them to and from CarBrandsInfos beans. One lazily created instance
 * takes the SQLiteDatabase from DBHelper when it is constructed, so DBHelper.open() must already
 * have run. A later reopen is not seen by this instance. Reads turn each cursor row into a bean
 * through parseCursor, and writes build ContentValues from the same four columns. The list
 * queries, insert and update swallow exceptions and return an empty list or leave the table
 * unchanged.
 */
package com.fennotec.ydac.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.bean.CarBrandsInfos;

import java.util.ArrayList;
import java.util.List;

public class CarBrandDBHelper {

    /*主键*/
    private static final String COLUMN_ID = "_id";
    private static final String BRAND_ID="brand_id";
    private static final String LOGO_URL="logo_url";
    private static final String TITLE = "title";
    private static final String KEY = "key";

    public static final String TABLE_NAME = "car_brand";
    /**
     * _id is the only key and brand_id has no unique constraint, so one brand can be stored twice
     * unless callers check with checkBrandById before inserting.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            +BRAND_ID+" INTEGER,"
            +LOGO_URL+" TEXT,"
            +TITLE+" TEXT,"
            +KEY+" TEXT"+")";

    private static CarBrandDBHelper sInstance = null;
    private SQLiteDatabase db = null;

    /**
     * The database reference is taken once. If DBHelper.open() has not run yet, it stays null for
     * the life of this instance, and every later call on it fails.
     */
    private CarBrandDBHelper() {
        db = DBHelper.getInstance(SysApplication.getInstance().getApplicationContext())
                .getSQLiteDatabase();
    }


    public static synchronized CarBrandDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CarBrandDBHelper();
        }
        return sInstance;
    }

    /**
     * Blocks until no thread holds the database lock, then adds one row. Because the method is
     * synchronized, two inserts through this helper never overlap. Any exception is dropped and no
     * row is added.
     */
    public synchronized void insert (CarBrandsInfos carBrandsInfo) {
        DBHelper.getInstance(SysApplication.getInstance().getApplicationContext())
                .checkDBLocked();
        try {
            ContentValues values = new ContentValues();
            values.put(BRAND_ID,carBrandsInfo.getBrand_id());
            values.put(LOGO_URL, carBrandsInfo.getLogo_url());
            values.put(TITLE, carBrandsInfo.getTitle());
            values.put(KEY, carBrandsInfo.getKey());
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e ){

        }
    }

    /**
     * Returns rows newest first by _id, ten per page, after skipping offset rows. For example,
     * offset 20 yields the 21st to 30th newest rows. An offset past the end, or any error, yields
     * an empty list.
     */
    public List<CarBrandsInfos> queryMore (int  offset) {
        List<CarBrandsInfos> mCarBrandsInfo = new ArrayList<CarBrandsInfos>();
        Cursor c = null;
        String[] param = {String.valueOf(offset)};
        try {
            c = db.rawQuery("select * from "+TABLE_NAME +" order by _id desc limit ?,10", param);
            while (c.moveToNext()) {
                CarBrandsInfos carBrandsInfo = parseCursor(c);
                mCarBrandsInfo.add(carBrandsInfo);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mCarBrandsInfo;
    }


    /**
     * to check the car_brand table is null or not
     */
    public boolean IsNull () {
        // The flag starts true and is only cleared after a successful non-zero count, so a query
        // that throws also reports the table as empty.
        boolean isNull = true;
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (c.getCount() == 0) {
                isNull = true;
            } else {
                isNull = false;
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isNull;
    }

    public List<CarBrandsInfos> queryAll () {
        List<CarBrandsInfos> mCarBrandsInfo = new ArrayList<CarBrandsInfos>();
        Cursor c = null;
        try {
            // No ORDER BY is given, so the rows come back in whatever order SQLite returns them.
            c = db.query(TABLE_NAME, null, null, null, null, null, null);
            while (c.moveToNext()) {
                CarBrandsInfos carBrandsInfo = parseCursor(c);
                mCarBrandsInfo.add(carBrandsInfo);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mCarBrandsInfo;
    }

    public List<CarBrandsInfos> query () {
        List<CarBrandsInfos> mCarBrandsInfo = new ArrayList<CarBrandsInfos>();
        Cursor c = null;
        try {
            // The LIMIT travels inside the orderBy argument, which the query places after ORDER
            // BY, so this returns the ten rows with the highest _id.
            c = db.query(TABLE_NAME, null, null, null, null, null, " _id desc limit 10");
            while (c.moveToNext()) {
                CarBrandsInfos carBrandsInfo = parseCursor(c);
                mCarBrandsInfo.add(carBrandsInfo);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mCarBrandsInfo;
    }

    /**
     * Reads the cursor's current row by column name. _id is not copied into the bean.
     * getColumnIndexOrThrow throws if the result lacks a column, so callers must select every
     * column.
     */
    private CarBrandsInfos parseCursor(Cursor c) {
        CarBrandsInfos carBrandsInfo = new CarBrandsInfos();
        carBrandsInfo.setBrand_id(c.getInt(c.getColumnIndexOrThrow(BRAND_ID)));
        carBrandsInfo.setLogo_url(c.getString(c.getColumnIndexOrThrow(LOGO_URL)));
        carBrandsInfo.setTitle(c.getString(c.getColumnIndexOrThrow(TITLE)));
        carBrandsInfo.setKey(c.getString(c.getColumnIndexOrThrow(KEY)));
        return carBrandsInfo;
    }

    /**
     * 检查是否存在某个品牌
     */
    public boolean checkBrandById(int brand_id) {
        boolean isExist = false;
        Cursor cursor = db.query(TABLE_NAME, null, BRAND_ID+" = "+brand_id, null, null, null, null);
        // Any non-zero count gives true, so duplicate rows for one brand_id still report a single
        // yes.
        if (cursor != null && cursor.getCount() != 0) {
            isExist = true;
        }
        if (cursor != null) cursor.close();
        return isExist;
    }
    /**
     * 获取某个品牌对应的key
     */
    public String getKeyByBrandId(String brand_id) {
        String key="";
        // When several rows share the brand_id, the key comes from the first row returned. With no
        // match the empty string is returned. A null argument becomes the text "null" through
        // String.valueOf.
        Cursor cursor = db.query(TABLE_NAME, null, BRAND_ID+" = ?", new String[]{String.valueOf(brand_id)}, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            key=cursor.getString(cursor.getColumnIndexOrThrow(KEY));
        }
        if (cursor != null) cursor.close();
        return key;
    }
    /**
     * 清除所有数据
     */
    public void delete() {
        // A null where clause removes every row. AUTOINCREMENT keeps its sequence, so rows
        // inserted afterwards keep getting higher _id values.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * 根据brand_id删除数据
     */
    public void deleteByBrandId (int id) {
        String whereClause = "brand_id=?";
        String[] whereArgs = { String.valueOf(id) };

        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * 根据brand_id更新数据
     */
    public void updateByBrandId (int id, CarBrandsInfos carBrandsInfo) {
        // Every row with this brand_id is rewritten, including brand_id itself, which is taken
        // from the bean. Passing a bean with a different brand_id therefore moves those rows to
        // the new id.
        String whereClause = "brand_id=?";
        String[] whereArgs = { String.valueOf(id) };

        try {
            ContentValues values = new ContentValues();
            values.put(BRAND_ID,carBrandsInfo.getBrand_id());
            values.put(LOGO_URL, carBrandsInfo.getLogo_url());
            values.put(TITLE, carBrandsInfo.getTitle());
            values.put(KEY, carBrandsInfo.getKey());
            db.update(TABLE_NAME, values, whereClause, whereArgs);
        } catch (Exception e) {

        }
    }


}
