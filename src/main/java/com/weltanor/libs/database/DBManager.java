/*
 * Stores the accounts used on this device in an SQLite table keyed by unique user name, through
 * one shared helper per application context. saveUser inserts or overwrites a User, getAllUsers
 * reads every row back newest first, and deleteUser removes a row by name. The newest-first order
 * comes from the autoincrement _id, which each save renews.
 */
package com.weltanor.libs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltanor.libs.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号，最近使用的排在最前
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "weltanor_users.db";
    private static final String TABLE = "users";

    private static DBManager manager = null;

    private final Context appContext;

    private DBManager(Context appContext) {
        super(appContext, DB_NAME, null, 1);
        this.appContext = appContext;
    }

    public static synchronized DBManager getManager(Context context) {
        Context appContext = context.getApplicationContext();
        // Keyed on the application context, so the activities of one app share one helper; a
        // different application context gets a new helper.
        if (manager == null || manager.appContext != appContext) {
            manager = new DBManager(appContext);
        }
        return manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 自增 _id 记录使用顺序：重新保存的账号得到最大的 _id
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " user_name TEXT UNIQUE NOT NULL, password TEXT, uid TEXT, token TEXT,"
                + " phone TEXT, mobile TEXT, type INTEGER, register_mode INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<User> getAllUsers(Context context) {
        List<User> users = new ArrayList<User>();
        // Sorting by _id descending puts the most recently saved account first. An empty table
        // gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                User user = new User();
                user.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                user.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
                user.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
                user.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token")));
                user.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                user.setMoblie(cursor.getString(cursor.getColumnIndexOrThrow("mobile")));
                user.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                user.setRegisgerMode(cursor.getInt(cursor.getColumnIndexOrThrow("register_mode")));
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    /**
     * 按账号新增或更新，并成为最近使用的账号
     */
    public void saveUser(User user, Context context) {
        ContentValues values = new ContentValues();
        values.put("user_name", user.getUserName());
        values.put("password", user.getPassword());
        values.put("uid", user.getUid());
        values.put("token", user.getToken());
        values.put("phone", user.getPhone());
        values.put("mobile", user.getMobile());
        values.put("type", user.getType());
        values.put("register_mode", user.getRegisgerMode());
        // replace runs as INSERT OR REPLACE. When the user_name already exists, the old row is
        // deleted and a new one inserted, so the account gets a fresh, larger _id. Example: saving
        // a (_id 1), then b (_id 2), then a again leaves a with _id 3, and getAllUsers returns a,
        // b.
        getWritableDatabase().replace(TABLE, null, values);
    }

    /**
     * 删除账号，返回删除的行数
     */
    public int deleteUser(User user) {
        // Matches by user name only. Returns 0 when no stored account has that name.
        return getWritableDatabase().delete(TABLE, "user_name = ?", new String[] { user.getUserName() });
    }
}
