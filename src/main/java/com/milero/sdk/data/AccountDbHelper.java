/*
 * Opens the SDK's local SQLite database and creates the accounts and messages tables on first
 * open. Accounts are keyed by account name and messages by id, so inserting a duplicate key
 * conflicts.
 */
package com.milero.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SDK本地数据库：登录过的账号和收到的消息
 */
public class AccountDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ppa_sdk.db";
    /**
     * onCreate runs only when the database file does not exist yet; the tables below are the
     * version 1 schema.
     */
    private static final int DB_VERSION = 1;

    public AccountDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE accounts (account TEXT PRIMARY KEY, user_id TEXT, password TEXT,"
                + " login_time INTEGER, nickname TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE messages (id TEXT PRIMARY KEY, guid TEXT, msg_type INTEGER, title TEXT,"
                + " message TEXT, create_time INTEGER, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
