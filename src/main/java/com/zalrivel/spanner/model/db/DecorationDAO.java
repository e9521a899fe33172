/*
 * Maps DecorationData beans to and from the DecorationData table through the DbHelper singleton.
 * Each method follows the same order: fetch the helper, open the database, run one query or write,
 * close any cursor, then close the database, so no handle stays open between calls. Read methods
 * copy each cursor row into a new bean column by column, using the bean's column-name constants.
 * Write methods build ContentValues from the bean's getters and leave out empty string fields.
 */
package com.zalrivel.spanner.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrivel.spanner.model.bean.DecorationData;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类作用：装修Item数据访问对象
 */
public class DecorationDAO {

    /**
     * Reassigned to the shared singleton at the start of every method, so it carries no state of
     * its own between calls.
     */
    public DbHelper db;

    public static final String TABLE_NAME = "DecorationData";

    /**
     * 根据某个身材部位的viewId获取该身材部位Item对应所有的装修Item
     * @param viewId 某个身材部位Item对应的viewId
     */
    public List<DecorationData> getDecorationDatas(int viewId){
        // Stays null only when queryData returns null; otherwise an empty list means no row
        // matched.
        List<DecorationData> ddList = null;
        db = DbHelper.getInstance();
        db.openDatabase();
        // viewId is an int, so concatenation yields a plain number literal; for example, viewId 5
        // gives "select * from DecorationData where dsViewID = 5".
        String queryDSSql = "select * from " + TABLE_NAME + " where " +
                DecorationData.D_S_VIEW_ID + " = " + viewId;
        Cursor dsCursor = db.queryData(queryDSSql);
        if(dsCursor != null){
            ddList = new ArrayList<DecorationData>();
            // A new cursor starts before the first row, so moveToNext visits each row exactly once
            // and the loop ends after the last one.
            while(dsCursor.moveToNext()){
                DecorationData dd = new DecorationData();
                // Columns are looked up by name, so their order in the table does not matter here.
                dd.setId(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.ID)));
                dd.setDsViewID(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_VIEW_ID)));
                dd.setDsName(dsCursor.getString(dsCursor.getColumnIndex(DecorationData.D_S_NAME)));
                dd.setDsLength(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_LENGTH)));
                dd.setDsWidth(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_WIDTH)));
                dd.setDsUPrice(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_U_PRICE)));
                dd.setDsUnmarkedImgPath(dsCursor.getString(
                        dsCursor.getColumnIndex(DecorationData.D_S_UNMARKED_IMG_PATH)));
                dd.setDsMarkedImgPath(dsCursor.getString(
                        dsCursor.getColumnIndex(DecorationData.D_S_MARKED_IMG_PATH)));

                ddList.add(dd);
            }
            // The cursor is closed before closeDatabase, while its database handle is still open.
            dsCursor.close();
        }
        db.closeDatabase();
        return ddList;
    }

    /**
     * 根据装修Item的id获取对应的装修Item
     * @param dataId 某个装修Item对应的id
     */
    public List<DecorationData> getDecorationDataById(int dataId){
        // Returns a list even though id is the primary key, so it holds at most one element, and
        // it is empty when no row has that id.
        List<DecorationData> ddList = null;
        db = DbHelper.getInstance();
        db.openDatabase();
        String queryDSSql = "select * from " + TABLE_NAME + " where " +
                DecorationData.ID + " = " + dataId;
        Cursor dsCursor = db.queryData(queryDSSql);
        if(dsCursor != null){
            ddList = new ArrayList<DecorationData>();
            while(dsCursor.moveToNext()){
                DecorationData dd = new DecorationData();
                dd.setId(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.ID)));
                dd.setDsViewID(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_VIEW_ID)));
                dd.setDsName(dsCursor.getString(dsCursor.getColumnIndex(DecorationData.D_S_NAME)));
                dd.setDsLength(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_LENGTH)));
                dd.setDsWidth(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_WIDTH)));
                dd.setDsUPrice(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_U_PRICE)));
                dd.setDsUnmarkedImgPath(dsCursor.getString(
                        dsCursor.getColumnIndex(DecorationData.D_S_UNMARKED_IMG_PATH)));
                dd.setDsMarkedImgPath(dsCursor.getString(
                        dsCursor.getColumnIndex(DecorationData.D_S_MARKED_IMG_PATH)));

                ddList.add(dd);
            }
            dsCursor.close();
        }
        db.closeDatabase();
        return ddList;
    }

    /**
     * 插入装修Item到数据表
     */
    public boolean insertDecorationData(DecorationData dd){
        // A null bean returns false without opening the database.
        if(dd == null)
            return false;

        db = DbHelper.getInstance();
        db.openDatabase();

        ContentValues value = new ContentValues();
        // id is never put, so SQLite assigns the next AUTOINCREMENT value to the new row.
        value.put(DecorationData.D_S_VIEW_ID, dd.getDsViewID());
        // A null or empty name is left out, so that column stays NULL in the inserted row; the
        // same applies to both image paths below.
        if(!TextUtils.isEmpty(dd.getDsName())){
            value.put(DecorationData.D_S_NAME, dd.getDsName());
        }
        value.put(DecorationData.D_S_LENGTH, dd.getDsLength());
        value.put(DecorationData.D_S_WIDTH, dd.getDsWidth());
        value.put(DecorationData.D_S_U_PRICE, dd.getDsUPrice());
        if(!TextUtils.isEmpty(dd.getDsUnmarkedImgPath())){
            value.put(DecorationData.D_S_UNMARKED_IMG_PATH, dd.getDsUnmarkedImgPath());
        }
        if(!TextUtils.isEmpty(dd.getDsMarkedImgPath())){
            value.put(DecorationData.D_S_MARKED_IMG_PATH, dd.getDsMarkedImgPath());
        }
        // True when insert did not report -1.
        boolean isInserted = db.addDatabase(TABLE_NAME, value);

        db.closeDatabase();
        return isInserted;
    }

    /**
     * 获取最后一条插入到数据表的装修Item
     */
    public DecorationData getLastDecorationData(){
        DecorationData dd = null;
        db = DbHelper.getInstance();
        db.openDatabase();
        // Loads every row and keeps only the one the cursor returns last; null when the table is
        // empty.
        String queryDSSql = "select * from " + TABLE_NAME;
        Cursor dsCursor = db.queryData(queryDSSql);
        if(dsCursor != null){
            // moveToLast returns false on an empty result, which leaves dd null.
            if(dsCursor.moveToLast()){
                dd = new DecorationData();
                dd.setId(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.ID)));
                dd.setDsViewID(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_VIEW_ID)));
                dd.setDsName(dsCursor.getString(dsCursor.getColumnIndex(DecorationData.D_S_NAME)));
                dd.setDsLength(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_LENGTH)));
                dd.setDsWidth(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_WIDTH)));
                dd.setDsUPrice(dsCursor.getInt(dsCursor.getColumnIndex(DecorationData.D_S_U_PRICE)));
                dd.setDsUnmarkedImgPath(dsCursor.getString(
                        dsCursor.getColumnIndex(DecorationData.D_S_UNMARKED_IMG_PATH)));
                dd.setDsMarkedImgPath(dsCursor.getString(
                        dsCursor.getColumnIndex(DecorationData.D_S_MARKED_IMG_PATH)));
            }

            dsCursor.close();
        }
        db.closeDatabase();
        return dd;
    }

    /**
     * 更新装修Item
     */
    public boolean updateDecorationData(DecorationData dd){
        // A null bean returns false without touching the database.
        if(dd == null)
            return false;

        db = DbHelper.getInstance();
        db.openDatabase();
        // The row is matched by the bean's id through a bound argument.
        String whereClause = DecorationData.ID + " = ?";
        String[] whereArgs = {String.valueOf(dd.getId())};
        // dsViewID is not included, so an update never moves a row to another view. If the
        // fallback insert in onUpdate runs, the new row has no dsViewID.
        ContentValues value = new ContentValues();
        // Empty or null strings are skipped, so an update keeps the stored value instead of
        // clearing it.
        if(!TextUtils.isEmpty(dd.getDsName())){
            value.put(DecorationData.D_S_NAME, dd.getDsName());
        }
        value.put(DecorationData.D_S_LENGTH, dd.getDsLength());
        value.put(DecorationData.D_S_WIDTH, dd.getDsWidth());
        value.put(DecorationData.D_S_U_PRICE, dd.getDsUPrice());
        if(!TextUtils.isEmpty(dd.getDsUnmarkedImgPath())){
            value.put(DecorationData.D_S_UNMARKED_IMG_PATH, dd.getDsUnmarkedImgPath());
        }
        if(!TextUtils.isEmpty(dd.getDsMarkedImgPath())){
            value.put(DecorationData.D_S_MARKED_IMG_PATH, dd.getDsMarkedImgPath());
        }
        // Updates the row with this id, or inserts the values as a new row when no row matched;
        // see DbHelper.onUpdate.
        boolean isUpdated = db.onUpdate(TABLE_NAME, value, whereClause, whereArgs);

        db.closeDatabase();
        return isUpdated;
    }

    /**
     * Returns the number of deleted rows, which is 0 when no row has that id.
     */
    public int deleteDecorationData(int dsDataId){
        db = DbHelper.getInstance();
        db.openDatabase();

        // The int id is turned into a string because deleteData binds it as a selection argument.
        int count = db.deleteData(TABLE_NAME, String.valueOf(dsDataId));

        db.closeDatabase();
        return count;
    }
}
