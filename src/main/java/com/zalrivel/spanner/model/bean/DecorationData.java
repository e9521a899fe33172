/*
 * Holds one row of the DecorationData table as a plain bean. The static strings are the column
 * names, and each private field mirrors one column through a getter/setter pair. DecorationDAO
 * reads cursor columns by these names into the setters and writes the getters back through
 * ContentValues, so each constant must match the column name in DbHelper's CREATE TABLE statement.
 * Through BasicEntity the bean is Serializable.
 */
package com.zalrivel.spanner.model.bean;

import com.zalrivel.spanner.model.BasicEntity;

public class DecorationData extends BasicEntity {

    // DecorationData表里的字段名
    public static final String ID = "id";
    public static final String D_S_VIEW_ID = "dsViewID";
    public static final String D_S_NAME = "dsName";
    public static final String D_S_LENGTH = "dsLength";
    public static final String D_S_WIDTH = "dsWidth";
    public static final String D_S_U_PRICE = "dsUPrice";
    public static final String D_S_UNMARKED_IMG_PATH = "dsUnmarkedImgPath";
    public static final String D_S_MARKED_IMG_PATH = "dsMarkedImgPath";

    // 对应表字段的数据成员
    private int id;
    /**
     * Groups rows: DecorationDAO.getDecorationDatas selects every row whose dsViewID equals the
     * view id it is given.
     */
    private int dsViewID;
    private String dsName;
    /**
     * Length, width and unit price are stored in INTEGER columns, and no unit or range is enforced
     * here.
     */
    private int dsLength;
    private int dsWidth;
    private int dsUPrice;
    /**
     * The two image paths are kept as plain strings, and the DAO writes them only when they are
     * non-empty.
     */
    private String dsUnmarkedImgPath;
    private String dsMarkedImgPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDsViewID() {
        return dsViewID;
    }

    public void setDsViewID(int dsViewID) {
        this.dsViewID = dsViewID;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public int getDsLength() {
        return dsLength;
    }

    public void setDsLength(int dsLength) {
        this.dsLength = dsLength;
    }

    public int getDsWidth() {
        return dsWidth;
    }

    public void setDsWidth(int dsWidth) {
        this.dsWidth = dsWidth;
    }

    public int getDsUPrice() {
        return dsUPrice;
    }

    public void setDsUPrice(int dsUPrice) {
        this.dsUPrice = dsUPrice;
    }

    public String getDsUnmarkedImgPath() {
        return dsUnmarkedImgPath;
    }

    public void setDsUnmarkedImgPath(String dsUnmarkedImgPath) {
        this.dsUnmarkedImgPath = dsUnmarkedImgPath;
    }

    public String getDsMarkedImgPath() {
        return dsMarkedImgPath;
    }

    public void setDsMarkedImgPath(String dsMarkedImgPath) {
        this.dsMarkedImgPath = dsMarkedImgPath;
    }

}
