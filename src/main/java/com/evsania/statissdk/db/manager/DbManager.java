package com.evsania.statissdk.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evsania.statissdk.db.table.EventTable;
import com.evsania.statissdk.util.JsonUtils;

import java.util.ArrayList;

/**
 * 统计库：应用操作、页面访问和事件记录按保存顺序存放，上传成功后删除
 */
public class DbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "statis_sdk.db";
    private static final String TABLE = "event_table";
    private static DbManager instance;

    private DbManager(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, content TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void init() {
        getWritableDatabase();
    }

    public boolean save(Object record) {
        if (record == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("type", record.getClass().getSimpleName());
        values.put("content", JsonUtils.toJson(record));
        values.put("time", System.currentTimeMillis());
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * 最早保存的limit条记录
     */
    public ArrayList<EventTable> query(int limit) {
        ArrayList<EventTable> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                EventTable row = new EventTable();
                row.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                row.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                row.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                row.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * @param ids 逗号分隔的记录id，如 "3,4,5"
     */
    public void delete(String ids) {
        if (ids == null || ids.length() == 0) {
            return;
        }
        String[] args = ids.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        getWritableDatabase().delete(TABLE, "id IN (" + marks + ")", args);
    }
}
