/*
 * Keeps user profiles in the user_profile SQLite table through one shared instance, whose database
 * handle comes from DBHelper the first time the instance is built. insert and updateByPhone both
 * fill the phone_num column from getUserId(), and parseCursor reads it back into setUserId, so
 * that value makes a round trip. Profiles are looked up by exact phone_num match, and each lookup
 * takes the first matching row. When no row matches, a lookup returns a blank object or an empty
 * string. birth exists in the schema, but no method here writes or reads it.
 */
package com.fennotec.ydac.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.bean.UserProfileInfo;

import java.util.ArrayList;
import java.util.List;

public class UserProfileInfoDBHelper {
	
	public static final String TABLE_NAME = "user_profile";
	
	private static final String COLUMN_ID = "_id";
	private static final String USER_ID = "user_id";
	private static final String AVATAR = "avatar";
	private static final String USER_NAME = "name";
	private static final String GENDER = "gender";
	private static final String PHONE_NUM = "phone_num";
	private static final String NICK_NAME = "nick_name";
	private static final String BIRTHDAY = "birth";
	
	/**
	 * Unlike the car table, user_id is INTEGER here and gender is stored as a number.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME 
            + "(" 
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + USER_ID + " INTEGER,"
            + AVATAR + " TEXT,"
            + USER_NAME + " TEXT,"
            + GENDER + " INTEGER,"
            + PHONE_NUM + " TEXT,"
            + NICK_NAME + " TEXT,"
            + BIRTHDAY + " TEXT"
            + ")";
	
	private SQLiteDatabase db = null;
	private static UserProfileInfoDBHelper sInstance = null;

	synchronized public static UserProfileInfoDBHelper getInstance() {
		if (sInstance == null) {
			sInstance = new UserProfileInfoDBHelper();
		}
		return sInstance;
	}

	private UserProfileInfoDBHelper() {
		db = DBHelper.getInstance(SysApplication.getInstance().getApplicationContext()).getSQLiteDatabase();
	}
	
	/**
	 * nick_name is written from getName(), the same as name, and birth is left NULL; exceptions
	 * are dropped, so a failed insert is silent.
	 */
	public synchronized void insert(UserProfileInfo value) {
		 DBHelper.getInstance(SysApplication.getInstance().getApplicationContext()).checkDBLocked();
	        try{
	            ContentValues values = new ContentValues();
	            values.put(USER_ID, value.getUser_id());
	            values.put(AVATAR, value.getAvatar());
	            values.put(USER_NAME, value.getName());
	            values.put(GENDER, value.getGender());
	            values.put(PHONE_NUM, value.getUserId());
	            values.put(NICK_NAME, value.getName());
	            db.insert(TABLE_NAME, null, values);
	        }catch(Exception e){
	 
	        }
	}
	
	 public List<UserProfileInfo> query() {
		    List<UserProfileInfo> mValue = new ArrayList<UserProfileInfo>();
		    Cursor c = null;
		    try {
		        // Returns at most the ten newest rows, by descending _id; on any error it returns
		        // what it had collected so far.
		        c = db.query(TABLE_NAME, null, null, null, null, null, " _id desc limit 10");
		        while (c.moveToNext()) {
		        	UserProfileInfo value = parseCursor(c);
		            mValue.add(value);
		        }
		    } catch(Exception e) {
		 
		    }finally {
		        if(c != null){
		            c.close();
		        }
		    }
		    return mValue;
		}
	 
	 /**
	  * Sets only five fields; nick_name and birth are not copied onto the returned object, so only
	  * getNickNameByPhone exposes the nick name.
	  */
	 private UserProfileInfo parseCursor(Cursor c) {
		 	UserProfileInfo value = new UserProfileInfo();
		    value.setUser_id(c.getInt(c.getColumnIndexOrThrow(USER_ID)));
		    value.setAvatar(c.getString(c.getColumnIndexOrThrow(AVATAR)));
		    value.setName(c.getString(c.getColumnIndexOrThrow(USER_NAME)));
		    value.setGender(c.getInt(c.getColumnIndexOrThrow(GENDER)));
		    value.setUserId(c.getString(c.getColumnIndexOrThrow(PHONE_NUM)));
		    return value;
		}
	 
	 /**
	  * Uses exact equality on phone_num, so it matches only the text that insert stored from
	  * getUserId(); a null phone becomes the literal "null".
	  */
	 public boolean checkUserByPhone(String phone) {
	        boolean isExist = false;
	        Cursor cursor  = db.query(TABLE_NAME, null, PHONE_NUM + " = ?",
	        		new String[] { String.valueOf(phone) }, null, null, null);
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
	 
	 /**
	  * With no ORDER BY, if several rows share a phone, moveToFirst picks whichever SQLite returns
	  * first; with none, the freshly built blank object is returned.
	  */
	 public UserProfileInfo getUserInfoByPhone(String phone) {
		 UserProfileInfo value = new UserProfileInfo();
		 Cursor cursor  = db.query(TABLE_NAME, null, PHONE_NUM + " = ?",
		     new String[] { String.valueOf(phone) }, null, null, null);
		 if (cursor != null && cursor.getCount() != 0) {
			 cursor.moveToFirst();
		     value = parseCursor(cursor);
		 }
		 if (cursor != null) {
		     cursor.close();
		 }
		 return value;
	 }
	 
	 /**
	  * Returns "" when no row matches, but returns null when the matching row's nick_name is NULL,
	  * since getString yields null for such a column.
	  */
	 public String getNickNameByPhone(String phone) {
		 String nickName = "";
		 Cursor cursor  = db.query(TABLE_NAME, null, PHONE_NUM + " = ?",
		 	new String[] { String.valueOf(phone) }, null, null, null);
		 if (cursor != null && cursor.getCount() != 0) {
			 cursor.moveToFirst();
			 nickName = cursor.getString(cursor.getColumnIndexOrThrow(NICK_NAME));
		 }
		 if (cursor != null) {
		    cursor.close();
		 }
		 return nickName;
	 }
	 
	 /**
	  * Same lookup as getNickNameByPhone, returning the avatar column; "" when no row matches, or
	  * null when the stored avatar is NULL.
	  */
	 public String getAvatorByPhone(String phone) {
		 String url = "";
		 Cursor cursor  = db.query(TABLE_NAME, null, PHONE_NUM + " = ?",
		 	new String[] { String.valueOf(phone) }, null, null, null);
		 if (cursor != null && cursor.getCount() != 0) {
			 cursor.moveToFirst();
			 url = cursor.getString(cursor.getColumnIndexOrThrow(AVATAR));
		 }
		 if (cursor != null) {
		    cursor.close();
		 }
		 return url;
	 }
	 
	 /**
	  * Rewrites the same columns as insert on every row whose phone_num matches, so the stored
	  * phone can change to value.getUserId(). birth is left as it is.
	  */
	 public void updateByPhone(String phone_num, UserProfileInfo value) {
		    // If no row has this phone_num, nothing is inserted, and any exception is swallowed.
		    String whereClause = PHONE_NUM + "=?";
		    String[] whereArgs = new String[] { String.valueOf(phone_num) };
		    try {
		    	ContentValues values = new ContentValues();
		            values.put(USER_ID, value.getUser_id());
		            values.put(AVATAR, value.getAvatar());
		            values.put(USER_NAME, value.getName());
		            values.put(GENDER, value.getGender());
		            values.put(PHONE_NUM, value.getUserId());
		            values.put(NICK_NAME, value.getName());
		        db.update(TABLE_NAME, values, whereClause, whereArgs);
		    } catch (Exception e) {
		 
		    }
		}
	 
	 /**
	  * Removes every profile row while keeping the table.
	  */
	 public void delete() {
		 db.delete(TABLE_NAME, null, null);
	}
}
