/*
 * Wraps the SQLite file decoration.db behind a process-wide singleton that creates the
 * DecorationData table the first time the file is opened. Callers must call openDatabase before
 * any query or write method, because those methods use the database field, which stays null until
 * the first open. closeDatabase releases the handle afterwards. Every caller shares the same
 * instance and the same handle, so this open/close pairing applies across all of them.
 */
package com.zalrivel.spanner.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalrivel.draw.ui.MyApplication;

public class DbHelper extends SQLiteOpenHelper{

    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on an existing
     * database file.
     */
    private static final int DB_VERSION_CODE = 1;
    public static final String DB_NAME = "decoration.db";
    /**
     * Holds the most recent cursor from queryData; the same object is handed to the caller, who
     * closes it, as DecorationDAO does.
     */
    private Cursor cursor;

    private static DbHelper mDbHelper = null;
    private SQLiteDatabase database = null;

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private DbHelper() {
        super(MyApplication.getAppContext(), DB_NAME, null, DB_VERSION_CODE);
    }

    /**
     * Creation happens under the class lock, so two threads cannot each build their own instance.
     */
    public static DbHelper getInstance(){
        synchronized (DbHelper.class){
            if(mDbHelper == null){
                mDbHelper = new DbHelper();
            }
        }
        return mDbHelper;
    }

    /**
     * Runs only when the database file does not yet exist. AUTOINCREMENT keeps the ids of deleted
     * rows from being reused.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // DecorationData表
        sqLiteDatabase.execSQL("CREATE TABLE [DecorationData] (\n" +
                "  [id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "  [dsViewID] INTEGER, \n" +
                "  [dsName] VARCHAR(126), \n" +
                "  [dsLength] INTEGER, \n" +
                "  [dsWidth] INTEGER, \n" +
                "  [dsUPrice] INTEGER, \n" +
                "  [dsUnmarkedImgPath] VARCHAR(256), \n" +
                "  [dsMarkedImgPath] VARCHAR(256))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Reuses the handle while it is still open; otherwise getWritableDatabase reopens the file,
     * creating it on first use.
     */
    public synchronized void openDatabase(){
        if(database == null || !database.isOpen()){
            database = getWritableDatabase();
        }
    }

    /**
     * Does nothing when no handle was opened or the handle is already closed, so repeated calls
     * are harmless.
     */
    public synchronized void closeDatabase(){
        if(database != null && database.isOpen()){
            database.close();
        }
    }

    public boolean addDatabase(String tableName, ContentValues contentValues) {
        // insert returns -1 on failure and otherwise the new row id.
        long rowId = database.insert(tableName, null, contentValues);
        return rowId != -1;
    }

    public Cursor queryData(String sql) {
        Cursor c = null;
        // Returns null for null or empty SQL, or before openDatabase has ever been called.
        if(!TextUtils.isEmpty(sql) && database != null){
            cursor = database.rawQuery(sql, null);
            c = cursor;
        }
        return c;
    }

    /**
     * @param dataId 要删除数据的id
     * @return 返回删除数据的条数
     */
    public int deleteData(String tableName, String dataId){
        // The id is passed as a bound argument, and the call returns 0 when no row has that id.
        return database.delete(
                tableName,
                "id = ?",
                new String[]{dataId});
    }

    /**
     * Returns the number of rows changed.
     */
    public long updateRow(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Acts as an upsert: it updates the matching rows, and only when none matched does it insert
     * the same values as a new row. That fallback row receives only the columns in values, not the
     * id in whereArgs, so SQLite assigns it a fresh id.
     */
    public boolean onUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        long index = database.update(tableName, values, whereClause, whereArgs);
        // Worked example: an update with id 7 where no row 7 exists returns 0, so the insert runs;
        // it returns a new row id such as 12, and the method yields true. If the insert returns
        // -1, the method yields false.
        if(index <= 0){
            // 没有可更新的行时插入新行
            index = database.insert(tableName, null, values);
        }
        return index > 0;
    }
}
