/*
 * Keeps car family rows in the car_family table: the family id, Chinese and English names,
 * cover_num, out_remer, two integer timestamps and a copy of the owning brand's id and name. It
 * follows the same pattern as the brand helper. A lazily created singleton takes DBHelper's
 * database once at construction, writes go through ContentValues, and reads go through
 * parseCursor. The brand columns are plain stored values with no foreign key, so lookups by brand
 * match only whatever was written at insert or update. Errors in the list queries, insert and
 * update are swallowed, which leaves empty lists or no change.
 */
package com.fennotec.ydac.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.bean.CarFamilyInfos;

import java.util.ArrayList;
import java.util.List;

public class CarFamilyDBHelper {

    /*主键*/
    private static final String COLUMN_ID = "_id";
    private static final String FAMILY_ID="family_id";
    private static final String FAMILY_CN="family_cn";
    private static final String FAMILY_EN="family_en";
    private static final String COVER_NUM="cover_num";
    private static final String OUT_REMER="out_remer";
    private static final String CREATE_TIME = "create_time";
    private static final String LAST_UPDATE_TIME = "last_updated_time";
    private static final String CAR_BRAND_ID="car_brand_id";
    private static final String CAR_BRAND="car_brand";

    public static final String TABLE_NAME = "car_family";
    /**
     * family_id is not unique, so duplicates are avoided only if callers check with
     * checkFamilyById first. The timestamp columns are INTEGER but are read back with getInt, so
     * only values that fit in an int come back unchanged.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            +FAMILY_ID+" INTEGER,"
            +FAMILY_CN+" TEXT,"
            +FAMILY_EN+" TEXT,"
            +COVER_NUM+" TEXT,"
            +OUT_REMER+" INTEGER,"
            +CREATE_TIME+" INTEGER,"
            +LAST_UPDATE_TIME+" INTEGER,"
            +CAR_BRAND_ID+" INTEGER,"
            +CAR_BRAND+" TEXT"+")";


    private static CarFamilyDBHelper sInstance = null;
    private SQLiteDatabase db = null;

    private CarFamilyDBHelper() {
        // The connection is captured once. DBHelper.open() must have run before the first
        // getInstance(), or this field stays null.
        db = DBHelper.getInstance(SysApplication.getInstance().getApplicationContext())
                .getSQLiteDatabase();
    }




    public static synchronized CarFamilyDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CarFamilyDBHelper();
        }
        return sInstance;
    }

    /**
     * Waits for the database lock to clear, then inserts all nine columns. The synchronized method
     * keeps inserts through this helper from overlapping, and a thrown exception leaves the table
     * unchanged.
     */
    public synchronized void insert (CarFamilyInfos info) {
        DBHelper.getInstance(SysApplication.getInstance().getApplicationContext())
                .checkDBLocked();
        try {
            ContentValues values = new ContentValues();
            values.put(FAMILY_ID,info.getFamily_id());
            values.put(FAMILY_CN, info.getFamily_cn());
            values.put(FAMILY_EN, info.getFamily_en());
            values.put(COVER_NUM,info.getCover_num());
            values.put(OUT_REMER, info.getOutRemer());
            values.put(CREATE_TIME, info.getCreate_time());
            values.put(LAST_UPDATE_TIME, info.getLast_updated_time());
            values.put(CAR_BRAND_ID, info.getCar_brand_id());
            values.put(CAR_BRAND,info.getCar_brand());
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e ){

        }
    }

    /**
     * Pages newest first by _id, ten rows at a time. For example, offset 0 gives the ten newest
     * rows and offset 10 the next ten. Paging past the end returns an empty list.
     */
    public List<CarFamilyInfos> queryMore (int  offset) {
        List<CarFamilyInfos> mInfo = new ArrayList<CarFamilyInfos>();
        Cursor c = null;
        String[] param = {String.valueOf(offset)};
        try {
            c = db.rawQuery("select * from "+TABLE_NAME +" order by _id desc limit ?,10", param);
            while (c.moveToNext()) {
                CarFamilyInfos info = parseCursor(c);
                mInfo.add(info);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mInfo;
    }


    /**
     * to check the car_family table is null or not
     */
    public boolean IsNull () {
        // Starts true and is cleared only when a count succeeds and is non-zero, so a failing
        // query also reports the table as empty.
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
    public List<CarFamilyInfos> queryAll () {
        List<CarFamilyInfos> mInfo = new ArrayList<CarFamilyInfos>();
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, null, null, null, null, null, null);
            while (c.moveToNext()) {
                CarFamilyInfos info = parseCursor(c);
                mInfo.add(info);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mInfo;
    }

    public List<CarFamilyInfos> query () {
        List<CarFamilyInfos> mInfo = new ArrayList<CarFamilyInfos>();
        Cursor c = null;
        try {
            // The LIMIT is carried inside the orderBy text, giving the ten rows with the highest
            // _id.
            c = db.query(TABLE_NAME, null, null, null, null, null, " _id desc limit 10");
            while (c.moveToNext()) {
                CarFamilyInfos carFamilyInfos = parseCursor(c);
                mInfo.add(carFamilyInfos);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mInfo;
    }

    public List<CarFamilyInfos> queryByBrandId (int id) {
        List<CarFamilyInfos> mInfo = new ArrayList<CarFamilyInfos>();
        Cursor c = null;
        try {
            // Matches the stored car_brand_id. The int is concatenated into the selection string
            // instead of being bound.
            c = db.query(TABLE_NAME, null, CAR_BRAND_ID+" = "+id, null, null, null, null);
            while (c.moveToNext()) {
                CarFamilyInfos carFamilyInfos = parseCursor(c);
                mInfo.add(carFamilyInfos);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mInfo;
    }

    public List<CarFamilyInfos> queryByBrandName (String name) {
        List<CarFamilyInfos> mInfo = new ArrayList<CarFamilyInfos>();
        Cursor c = null;
        try {
            // This is an exact, case-sensitive match on the car_brand text. A null name is turned
            // into the string "null" by String.valueOf, so it matches only rows holding that text.
            c = db.query(TABLE_NAME, null, CAR_BRAND+" = ?", new String[]{String.valueOf(name)}, null, null, null);
            while (c.moveToNext()) {
                CarFamilyInfos carFamilyInfos = parseCursor(c);
                mInfo.add(carFamilyInfos);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mInfo;
    }


    /**
     * Unlike the brand helper, this also copies _id into the bean. Every column is looked up with
     * getColumnIndexOrThrow, so the queries here must select all columns, which they do with a
     * null projection.
     */
    private CarFamilyInfos parseCursor(Cursor c) {
        CarFamilyInfos info = new CarFamilyInfos();
        info.set_id(c.getInt(c.getColumnIndexOrThrow(COLUMN_ID)));
        info.setFamily_id(c.getInt(c.getColumnIndexOrThrow(FAMILY_ID)));
        info.setFamily_cn(c.getString(c.getColumnIndexOrThrow(FAMILY_CN)));
        info.setFamily_en(c.getString(c.getColumnIndexOrThrow(FAMILY_EN)));
        info.setCover_num(c.getString(c.getColumnIndexOrThrow(COVER_NUM)));
        info.setOutRemer(c.getInt(c.getColumnIndexOrThrow(OUT_REMER)));
        info.setCreate_time(c.getInt(c.getColumnIndexOrThrow(CREATE_TIME)));
        info.setLast_updated_time(c.getInt(c.getColumnIndexOrThrow(LAST_UPDATE_TIME)));
        info.setCar_brand_id(c.getInt(c.getColumnIndexOrThrow(CAR_BRAND_ID)));
        info.setCar_brand(c.getString(c.getColumnIndexOrThrow(CAR_BRAND)));
        return info;
    }

    /**
     * 检查是否存在某个车系
     */
    public boolean checkFamilyById(int id) {
        boolean isExist = false;
        // Duplicate rows with the same family_id still give true, because only a zero count gives
        // false.
        Cursor cursor = db.query(TABLE_NAME, null, FAMILY_ID+" = "+id, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            isExist = true;
        }

        if (cursor != null) cursor.close();
        return isExist;
    }

    /**
     * 获取车系中文名称
     */
    public String getFamilyCnByFamilyId(int id) {
        String name="";
        // With several matching rows, the first one returned supplies the name. With none, the
        // empty string comes back.
        Cursor cursor = db.query(TABLE_NAME, null, FAMILY_ID+" = "+id, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            name=cursor.getString(cursor.getColumnIndexOrThrow(FAMILY_CN));
        }
        if (cursor != null) cursor.close();
        return name;
    }

    /**
     * 删除所有数据
     */
    public void delete() {
        // A null where clause clears the whole table. This call is not wrapped in try/catch, so
        // SQLite errors reach the caller.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * 根据family_id删除数据
     */
    public void deleteByFamilyId (int id) {
        // Removes every row carrying this family_id, duplicates included.
        String whereClause = "family_id=?";
        String[] whereArgs = { String.valueOf(id) };

        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * 根据family_id更新数据
     */
    public void updateByFamilyId (int id, CarFamilyInfos info) {
        // All rows with this family_id are overwritten with the bean's nine values, family_id
        // included, so the rows can move to another id.
        String whereClause = "family_id=?";
        String[] whereArgs = { String.valueOf(id) };

        try {
            ContentValues values = new ContentValues();
            values.put(FAMILY_ID,info.getFamily_id());
            values.put(FAMILY_CN, info.getFamily_cn());
            values.put(FAMILY_EN, info.getFamily_en());
            values.put(COVER_NUM,info.getCover_num());
            values.put(OUT_REMER, info.getOutRemer());
            values.put(CREATE_TIME, info.getCreate_time());
            values.put(LAST_UPDATE_TIME, info.getLast_updated_time());
            values.put(CAR_BRAND_ID, info.getCar_brand_id());
            values.put(CAR_BRAND,info.getCar_brand());
            db.update(TABLE_NAME, values, whereClause, whereArgs);
        } catch (Exception e) {

        }
    }




}
