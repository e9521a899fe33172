/*
 * Local SQLite storage for ViewData rows in the table ViewData of draw.db. Each public method
 * builds a DBHelper, opens the database, runs one statement or query and closes it again, so no
 * connection is kept between calls. toValues writes only sid, name, content and modify; id comes
 * from AUTOINCREMENT and is used as the key for update and delete. The view state fields (scale,
 * offsets, rotation) are never stored.
 */
package com.zalrivel.draw.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrivel.draw.widget.ViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的图形数据(ViewData表)。每次调用打开数据库，完成后关闭。
 */
public class FinalDBUtils {

    private static final String DB_NAME = "draw.db";
    /**
     * onUpgrade is empty, so a schema change needs code there as well as a higher version number;
     * otherwise existing installs keep the old table.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ViewData";

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            // The application context is used so the helper does not hold on to an Activity.
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE [ViewData] (\n" +
                    "  [id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "  [sid] INTEGER, \n" +
                    "  [name] VARCHAR(126), \n" +
                    "  [content] TEXT, \n" +
                    "  [modify] INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * id is left out, so insert lets SQLite assign it and update never changes it.
     */
    private static ContentValues toValues(ViewData data) {
        ContentValues values = new ContentValues();
        values.put("sid", data.getSid());
        values.put("name", data.getName());
        values.put("content", data.getContent());
        values.put("modify", data.getModify());
        return values;
    }

    /**
     * 新增一条数据，并把新行的ID写回data
     */
    public static void saveData(Context context, ViewData data) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        // insert returns -1 on failure, and in that case data keeps its old id, for example 0 for
        // a drawing that was never saved.
        long id = db.insert(TABLE, null, toValues(data));
        db.close();
        if (id != -1) {
            // The row id is narrowed to int to match ViewData's id field.
            data.setId((int) id);
        }
    }

    /**
     * 按ID更新数据
     */
    public static void updateData(Context context, ViewData data) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        // The affected row count is ignored, so an id with no row, such as 0, changes nothing and
        // raises no error.
        db.update(TABLE, toValues(data), "id = ?", new String[]{String.valueOf(data.getId())});
        db.close();
    }

    /**
     * 按ID删除数据，删除成功返回true
     */
    public static boolean deleteData(Context context, ViewData data) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        // Only a row matching data's id is deleted, and true means at least one row went.
        int count = db.delete(TABLE, "id = ?", new String[]{String.valueOf(data.getId())});
        db.close();
        return count > 0;
    }

    /**
     * 全部数据，按ID排序
     */
    public static List<ViewData> getAllData(Context context) {
        List<ViewData> list = new ArrayList<>();
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        // Ordering by the AUTOINCREMENT id returns rows in the order they were inserted.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            ViewData data = new ViewData();
            // Column indexes are looked up by name for every row, so the column order in the table
            // does not matter.
            data.setId(cursor.getInt(cursor.getColumnIndex("id")));
            data.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
            data.setName(cursor.getString(cursor.getColumnIndex("name")));
            data.setContent(cursor.getString(cursor.getColumnIndex("content")));
            data.setModify(cursor.getInt(cursor.getColumnIndex("modify")));
            list.add(data);
        }
        cursor.close();
        db.close();
        return list;
    }
}
