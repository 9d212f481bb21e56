/*
 * Stores pushed messages in a local messages table, each keyed by message id and owned by a user
 * guid, and answers unread and listing queries per user. The database helper is created lazily
 * from the SDK application on first use. Every method goes through the writable database.
 */
package com.milero.sdk.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.data.AccountDbHelper;
import com.milero.sdk.param.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的用户消息，state 0未读 1已读
 */
public class MessageManager {
    private static MessageManager instance;
    private AccountDbHelper dbHelper;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Creates its own helper instead of sharing the one given to AccountManager.
     */
    private SQLiteDatabase db() {
        if (dbHelper == null) {
            dbHelper = new AccountDbHelper(SdkCore.get().getApp());
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * 同一id的消息只保存一次，已读状态不会被覆盖
     */
    public void saveMessage(String guid, MessageInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("guid", guid);
        values.put("msg_type", info.getMsgType());
        values.put("title", info.getTitle());
        values.put("message", info.getMessage());
        values.put("create_time", info.getCreateTime());
        values.put("state", info.getState());
        db().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean hasNewMessage(String guid) {
        try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM messages WHERE guid = ? AND state = 0",
                new String[]{String.valueOf(guid)})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    /**
     * 该用户处于给定状态的消息，新消息在前
     */
    public List<MessageInfo> getMessages(String guid, int[] states) {
        List<MessageInfo> list = new ArrayList<>();
        // Builds one placeholder per state: states {0, 1} give "?,?" with args [guid, "0", "1"].
        StringBuilder marks = new StringBuilder();
        String[] args = new String[states.length + 1];
        args[0] = String.valueOf(guid);
        for (int i = 0; i < states.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(states[i]);
        }
        try (Cursor cursor = db().query("messages",
                new String[]{"id", "msg_type", "title", "message", "create_time", "state"},
                "guid = ? AND state IN (" + marks + ")", args, null, null, "create_time DESC")) {
            while (cursor.moveToNext()) {
                MessageInfo info = new MessageInfo();
                info.setId(cursor.getString(0));
                info.setMsgType(cursor.getInt(1));
                info.setTitle(cursor.getString(2));
                info.setMessage(cursor.getString(3));
                // create_time is read back as a long, matching the long field it was saved from.
                info.setCreateTime(cursor.getLong(4));
                info.setState(cursor.getInt(5));
                list.add(info);
            }
        }
        return list;
    }

    public void updateState(String id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Matches by id only, across all guids.
        db().update("messages", values, "id = ?", new String[]{id});
    }
}
