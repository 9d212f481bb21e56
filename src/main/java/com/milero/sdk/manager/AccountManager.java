/*
 * Process-wide holder of the logged-in user, a local accounts table and a few preference flags.
 * setDbAccount must be called before saveAccount, getAccounts and getPassword, which use the
 * helper directly. saveAccount clears the logout flag and logout sets it, while exit drops the
 * user and closes the helper.
 */
package com.milero.sdk.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.data.AccountDbHelper;
import com.milero.sdk.util.SharePrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户和本地保存的账号
 */
public class AccountManager {
    /**
     * Preference key of the flag that isLogout reads.
     */
    private static final String KEY_LOGOUT = "ppa_is_logout";
    private static final String KEY_TOKEN = "ppa_token";
    private static AccountManager instance;
    private AccountDbHelper dbHelper;
    private UserInfo user;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized AccountManager get() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void setDbAccount(AccountDbHelper helper) {
        this.dbHelper = helper;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    /**
     * Returns an empty string rather than null when nobody is logged in; getGuid does the same.
     */
    public String getUid() {
        return user == null ? "" : user.getUser_id();
    }

    public String getGuid() {
        return user == null ? "" : user.getGuid();
    }

    public void saveToken(String token) {
        SharePrefUtil.putString(KEY_TOKEN, token);
    }

    /**
     * 保存登录成功的账号，loginTime为秒，同时清除注销标记
     */
    public void saveAccount(String userId, String account, String password, String loginTime, String nickname, int type) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("user_id", userId);
        values.put("password", password);
        // loginTime must be a decimal number, otherwise parseLong throws before anything is
        // written.
        values.put("login_time", Long.parseLong(loginTime));
        values.put("nickname", nickname);
        values.put("type", type);
        // With CONFLICT_REPLACE, a row that clashes with a unique constraint replaces the old one
        // instead of failing.
        dbHelper.getWritableDatabase().insertWithOnConflict("accounts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        SharePrefUtil.putBoolean(KEY_LOGOUT, false);
    }

    /**
     * 最近登录的账号排在最前
     */
    public List<String> getAccounts() {
        List<String> accounts = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query("accounts", new String[]{"account"},
                null, null, null, null, "login_time DESC, rowid DESC")) {
            while (cursor.moveToNext()) {
                accounts.add(cursor.getString(0));
            }
        }
        return accounts;
    }

    /**
     * 没有该账号时返回""
     */
    public String getPassword(String account) {
        try (Cursor cursor = dbHelper.getReadableDatabase().query("accounts", new String[]{"password"},
                "account = ?", new String[]{account}, null, null, null)) {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public boolean isLogout() {
        return SharePrefUtil.getBoolean(KEY_LOGOUT, false);
    }

    /**
     * 注销：记下注销的用户（Utils.readUserInfo(2)），清除当前用户和token，并标记为已注销
     */
    public void logout() {
        if (user != null) {
            SharePrefUtil.putString("ppa_user_info_2", JSON.toJSONString(user));
        }
        user = null;
        // The token is blanked with an empty string rather than removed.
        SharePrefUtil.putString(KEY_TOKEN, "");
        SharePrefUtil.putBoolean(KEY_LOGOUT, true);
    }

    /**
     * 游戏退出时释放数据库
     */
    public void exit() {
        user = null;
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
