/*
 * Stores user accounts in user_account and reads them back as UserAccountInfo beans. Each row
 * holds a phone, a password, register and last-login times as text, and an active flag. Like the
 * other table helpers, this is a lazy singleton that takes DBHelper's connection once, so
 * DBHelper.open() must come before the first getInstance(). insert waits for the database lock
 * before writing. Phone lookups return an existence flag or the stored last-login text, and delete
 * clears the table.
 */
package com.fennotec.ydac.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.bean.UserAccountInfo;

import java.util.ArrayList;
import java.util.List;

public class UserAccountDBHelper {
    /*主键*/
    private static final String COLUMN_ID = "_id";
    private static final String PHONE = "phone";
    private static final String PASSWD = "passwd";
    private static final String REGISTER_TIME = "register_time";
    private static final String LAST_LOGIN_TIME = "last_login_time";
    private static final String IS_ACTIVE = "is_active";

    public static final String TABLE_NAME = "user_account";
    /**
     * phone carries no unique constraint, so repeated inserts for one phone produce several rows.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + PHONE + " TEXT,"
            + PASSWD + " TEXT,"
            + REGISTER_TIME + " TEXT,"
            + LAST_LOGIN_TIME + " TEXT,"
            + IS_ACTIVE + " INTEGER)";


    private static UserAccountDBHelper sInstance = null;
    private SQLiteDatabase db = null;

    private UserAccountDBHelper() {
        // The reference is fixed at construction, and a reopen through DBHelper does not reach it.
        db = DBHelper.getInstance(SysApplication.getInstance().getApplicationContext())
                .getSQLiteDatabase();
    }


    public static synchronized UserAccountDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UserAccountDBHelper();
        }
        return sInstance;
    }

    /**
     * Waits until the database lock is released, then writes the five fields. The method is
     * synchronized so inserts through this helper never overlap, and an exception leaves no row.
     */
    public synchronized void insert (UserAccountInfo userAccountInfo) {
        DBHelper.getInstance(SysApplication.getInstance().getApplicationContext())
                .checkDBLocked();
        try {
            ContentValues values = new ContentValues();
            values.put(PHONE,userAccountInfo.getPhone());
            values.put(PASSWD, userAccountInfo.getPasswd());
            values.put(REGISTER_TIME, userAccountInfo.getRegisterTime());
            values.put(LAST_LOGIN_TIME, userAccountInfo.getLastLoginTime());
            values.put(IS_ACTIVE, userAccountInfo.getIsActive());
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e ){

        }
    }



    public List<UserAccountInfo> query () {
        List<UserAccountInfo> mUserAccountInfos = new ArrayList<UserAccountInfo>();
        Cursor c = null;
        try {
            // Returns the ten accounts with the highest _id, newest first. The LIMIT is appended
            // through the orderBy argument.
            c = db.query(TABLE_NAME, null, null, null, null, null, " _id desc limit 10");
            while (c.moveToNext()) {
                UserAccountInfo mUserAccountInfo = parseCursor(c);
                mUserAccountInfos.add(mUserAccountInfo);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mUserAccountInfos;
    }
    /**
     * Fills the bean by column name without copying _id. A missing column makes
     * getColumnIndexOrThrow throw.
     */
    private UserAccountInfo parseCursor(Cursor c) {
        UserAccountInfo mUserAccountInfo = new UserAccountInfo();
        mUserAccountInfo.setPhone(c.getString(c.getColumnIndexOrThrow(PHONE)));
        mUserAccountInfo.setPasswd(c.getString(c.getColumnIndexOrThrow(PASSWD)));
        mUserAccountInfo.setRegisterTime(c.getString(c.getColumnIndexOrThrow(REGISTER_TIME)));
        mUserAccountInfo.setLastLoginTime(c.getString(c.getColumnIndexOrThrow(LAST_LOGIN_TIME)));
        mUserAccountInfo.setIsActive(c.getInt(c.getColumnIndexOrThrow(IS_ACTIVE)));
        return mUserAccountInfo;
    }

    /**
     * 检查是否存在某个用户
     */
    public boolean checkUserByPhone(String phone) {
        boolean isExist = false;
        // A null phone is bound as the text "null" by String.valueOf, so it only finds a row
        // stored with that text.
        Cursor cursor = db.query(TABLE_NAME, null, PHONE+" = ?", new String[]{String.valueOf(phone)}, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            isExist = true;
        }
        if (cursor != null) cursor.close();
        return isExist;
    }

    /**
     * 获取某个用户的最后登录时间
     */
    public String getLastLoginTimeByPhone(String phone) {
        String time="";
        // If several rows share the phone, the first row returned supplies the time, and no match
        // yields the empty string. The value is returned exactly as the text insert stored,
        // without parsing.
        Cursor cursor = db.query(TABLE_NAME, null, PHONE+" = ?", new String[]{String.valueOf(phone)}, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            time=cursor.getString(cursor.getColumnIndexOrThrow(LAST_LOGIN_TIME));
        }
        if (cursor != null) cursor.close();
        return time;
    }

    /**
     * 清除所有数据
     */
    public void delete() {
        // Deletes every account row. This call has no try/catch, so SQLite errors propagate to the
        // caller.
        db.delete(TABLE_NAME, null, null);
    }
}
