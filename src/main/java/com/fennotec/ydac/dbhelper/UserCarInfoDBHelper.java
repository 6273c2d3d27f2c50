/*
 * Keeps a user's car details in the user_car_info SQLite table through one shared instance, whose
 * database handle is fetched from DBHelper the first time the instance is built. Writes go through
 * getContentValue and reads come back through parseCursor, so these two mappings and
 * TABLE_CREATE_SQL must use the same column names. Reads list the newest rows first, by descending
 * _id. Most methods catch and drop every exception, so a failed write leaves no trace and a failed
 * read returns a blank object or list. checkCarInfoByUserId and delete have no such catch, so
 * their errors reach the caller.
 */
package com.fennotec.ydac.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.bean.UserCarInfo;

import java.util.ArrayList;
import java.util.List;

public class UserCarInfoDBHelper {

	/**
	 * Column constants are used by name in the schema, writer and reader, so renaming one changes
	 * all three; the engine column is spelled endine_no in the table.
	 */
	public static final String TABLE_NAME = "user_car_info";
	
	private static final String COLUMN_ID = "_id";
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String CAR_BRAND = "car_brand";
	private static final String CAR_FAMILY = "car_family";
	private static final String CAR_FAMILY_ID ="car_family_id";
	private static final String CAR_NUMBER = "car_no";
	private static final String MILE = "mile";
	private static final String BUY_TIME = "buy_time";
	private static final String JOINED_TIME = "joined_time";
	private static final String LAST_SERVICES_TIME = "last_services_time";
	private static final String FRAME_NUMBER = "car_frame_no";
	private static final String ENGINE_NUMBER = "endine_no";
	private static final String PRICE = "price";

	/**
	 * user_id is TEXT here, so lookups compare it as a string; joined_time is INTEGER so it can
	 * hold the long that parseCursor reads back.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME 
            + "(" 
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + USER_ID + " TEXT,"
            + USER_NAME + " TEXT,"
            + CAR_BRAND + " TEXT,"
            + CAR_FAMILY + " TEXT,"
            + CAR_FAMILY_ID + " INTEGER,"
            + CAR_NUMBER + " TEXT,"
            + MILE + " INTEGER,"
            + BUY_TIME + " TEXT,"
            + JOINED_TIME + " INTEGER,"
            + LAST_SERVICES_TIME + " TEXT,"
            + FRAME_NUMBER + " TEXT,"
            + ENGINE_NUMBER + " TEXT,"
            + PRICE + " TEXT"
            + ")";

	/**
	 * Set once in the constructor and used by every method; nothing here reopens or replaces it.
	 */
	private SQLiteDatabase db = null;
	private static UserCarInfoDBHelper sInstance = null;

	/**
	 * Synchronized so that threads racing on the first call still get one instance and one
	 * database handle.
	 */
	synchronized public static UserCarInfoDBHelper getInstance() {
		if (sInstance == null) {
			sInstance = new UserCarInfoDBHelper();
		}
		return sInstance;
	}

	private UserCarInfoDBHelper() {
		db = DBHelper.getInstance(SysApplication.getInstance().getApplicationContext()).getSQLiteDatabase();
	}

	 /**
	  * Synchronized on the instance, so two inserts from this helper never overlap. checkDBLocked
	  * runs before each insert, and any failure is swallowed, so callers cannot tell whether a row
	  * was added.
	  */
	 public synchronized void insert(UserCarInfo info) {
	        DBHelper.getInstance(SysApplication.getInstance().getApplicationContext()).checkDBLocked();
	        try{
	            ContentValues values = getContentValue(info);
	            db.insert(TABLE_NAME, null, values);
	        }catch(Exception e){
	 
	        }
	    }

	 /**
	  * _id is left out so AUTOINCREMENT assigns it; updateByUserId reuses this map, so an update
	  * overwrites every listed column, user_id included.
	  */
	 private ContentValues getContentValue(UserCarInfo info) {
		    ContentValues values = new ContentValues();
		    values.put(USER_ID, info.getUser_id());
		    values.put(USER_NAME, info.getUser_name());
		    values.put(CAR_BRAND, info.getCar_brand());
		    values.put(CAR_FAMILY, info.getCar_family());
		    values.put(CAR_FAMILY_ID, info.getCar_family_id());
		    values.put(CAR_NUMBER, info.getCar_no());
		    values.put(MILE, info.getMile());
		    values.put(BUY_TIME, info.getBuy_time());
		    values.put(JOINED_TIME, info.getJoined_time());
		    values.put(LAST_SERVICES_TIME, info.getLast_services_time());
		    values.put(FRAME_NUMBER, info.getCar_frame_no());
		    values.put(ENGINE_NUMBER, info.getEndine_no());
		    values.put(PRICE, info.getPrice());
		    return values;
		}
	 
	 // Returns an empty UserCarInfo when the table has no rows
	 public UserCarInfo queryFirst() {
		    UserCarInfo mInfo = new UserCarInfo();
		    Cursor c = null;
		    try {
		        // The limit is passed inside the orderBy string, which query appends after ORDER
		        // BY, giving the single row with the highest _id; on an empty table moveToNext
		        // returns false and reading columns throws.
		        c = db.query(TABLE_NAME, null, null, null, null, null, " _id desc limit 1");
		            c.moveToNext();
		            mInfo = parseCursor(c);
		    } catch(Exception e){
		        
		    }finally {
		        if(c != null){
		            c.close();
		        }
		    }
		    return mInfo;
		}
	 
	 public List<UserCarInfo> query(int count) {
		    List<UserCarInfo> mInfos = new ArrayList<UserCarInfo>();
		    Cursor c = null;
		    try {
		        // count is pasted into the clause, so count 5 yields "_id desc limit 5", the five
		        // newest rows; 0 returns an empty list and a negative value means no limit in
		        // SQLite.
		        c = db.query(TABLE_NAME, null, null, null, null, null, " _id desc limit " + count);
		        while (c.moveToNext()) {
		            UserCarInfo info = parseCursor(c);
		            mInfos.add(info);
		        }
		    } catch (Exception e) {
		 
		    }finally {
		        if(c != null){
		            c.close();
		        }
		    }
		    return mInfos;
		}
	 
	 /**
	  * Reads columns by name, so column order in the table does not matter; the cursor must sit on
	  * a row and include every column, or getColumnIndexOrThrow or the getter throws.
	  */
	 private UserCarInfo parseCursor(Cursor c) {
		    UserCarInfo info = new UserCarInfo();
		    info.setUser_id(c.getString(c.getColumnIndexOrThrow(USER_ID)));
		    info.setUser_name(c.getString(c.getColumnIndexOrThrow(USER_NAME)));
		    info.setCar_brand(c.getString(c.getColumnIndexOrThrow(CAR_BRAND)));
		    info.setCar_family(c.getString(c.getColumnIndexOrThrow(CAR_FAMILY)));
		    info.setCar_family_id(c.getInt(c.getColumnIndexOrThrow(CAR_FAMILY_ID)));
		    info.setCar_no(c.getString(c.getColumnIndexOrThrow(CAR_NUMBER)));
		    info.setMile(c.getInt(c.getColumnIndexOrThrow(MILE)));
		    info.setBuy_time(c.getString(c.getColumnIndexOrThrow(BUY_TIME)));
		    info.setJoined_time(c.getLong(c.getColumnIndexOrThrow(JOINED_TIME)));
		    info.setLast_services_time(c.getString(c.getColumnIndexOrThrow(LAST_SERVICES_TIME)));
		    info.setCar_frame_no(c.getString(c.getColumnIndexOrThrow(FRAME_NUMBER)));
		    info.setEndine_no(c.getString(c.getColumnIndexOrThrow(ENGINE_NUMBER)));
		    info.setPrice(c.getString(c.getColumnIndexOrThrow(PRICE)));
		    return info;
		}
	 
	 /**
	  * Loads every row just to count them; it also returns true when the query throws, since
	  * isNull keeps its starting value.
	  */
	 public boolean IsNull(){
		    boolean isNull = true;
		    Cursor c = null;
		    try{
		        c = db.query(TABLE_NAME, null, null, null, null, null, null);
		        if(c.getCount() == 0){
		            isNull = true;
		        }else{
		            isNull = false;
		        }
		    }catch(Exception e){
		        
		    }finally{
		        if(c != null){
		            c.close();
		        }
		    }
		    return isNull;
		}
	 
	 public boolean checkCarInfoByUserId(String user_id) {
	        boolean isExist = false;
	        // LIKE with a plain argument matches the whole value but ignores ASCII case, and a %
	        // or _ inside user_id acts as a wildcard.
	        String selection = USER_ID + " like ?";
	        // A null user_id goes through String.valueOf(Object) and becomes the text "null",
	        // which is then searched for literally.
	        String[] selectionArgs = new String[] { String.valueOf(user_id) };
	        // Only two columns are fetched because the result depends on the row count alone.
	        String[] columns = new String[] {USER_ID, USER_NAME};
	        Cursor cursor  = db.query(TABLE_NAME, columns, selection,
	                selectionArgs, null, null, null);
	        if (cursor == null || cursor.getCount() == 0) {
	            isExist = false;
	        } else {
	            isExist = true;
	        }
	        if (cursor != null) {
	            cursor.close();
	        }
	        return isExist;
	    }
	 
	 public void updateByUserId(String user_id, UserCarInfo value) {
		    // Every row with exactly this user_id is overwritten; if none match nothing is
		    // inserted, and failures are swallowed.
		    String whereClause = USER_ID + "=?";
		    String[] whereArgs = new String[] { String.valueOf(user_id) };
		    try {
		        ContentValues values = getContentValue(value);
		        db.update(TABLE_NAME, values, whereClause, whereArgs);
		    } catch (Exception e) {
		 
		    }
		}
	 
	 /**
	  * Removes all rows but keeps the table.
	  */
	 public void delete() {
		 db.delete(TABLE_NAME, null, null);
	}
}
