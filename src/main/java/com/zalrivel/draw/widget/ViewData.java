/*
 * One drawing's stored fields (id, sid, name, content, modify) together with its display state:
 * scale, x/y offset and rotation. As a Parcelable it writes all nine fields in a fixed order, and
 * the Parcel constructor reads them back in that same order. reset returns only the display state
 * to its defaults. The static height is shared by every instance and is not parcelled, so it does
 * not travel with a ViewData. toString shows only the stored fields.
 */
package com.zalrivel.draw.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved drawing (local row id, server id, name, content, modify flag) and the view state that
 * PolygonView reads while it is shown. Passed between screens as extra "Data".
 */
public class ViewData implements Parcelable {

    /**
     * 高度值
     */
    public static int height = 0;

    /**
     * 0 means the row was never saved locally; FinalDBUtils.saveData sets it after a successful
     * insert.
     */
    private int id = 0;             //本地数据库ID
    private int sid = 0;            //服务器ID
    private String name;
    private String content;
    private int modify = 0;         //1: 仅本地修改，未同步到服务器

    /**
     * These defaults match reset. FinalDBUtils does not store them, so they survive only through a
     * Parcel.
     */
    private float scale = 1.0f;
    private int xOffset = 0;
    private int yOffset = 0;
    private int rotation = 0;

    public ViewData() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, so a new field has to
     * be added to both at the same place.
     */
    protected ViewData(Parcel in) {
        id = in.readInt();
        sid = in.readInt();
        name = in.readString();
        content = in.readString();
        modify = in.readInt();
        scale = in.readFloat();
        xOffset = in.readInt();
        yOffset = in.readInt();
        rotation = in.readInt();
    }

    /**
     * Parcelable needs this CREATOR to rebuild ViewData and ViewData[] from a Parcel.
     */
    public static final Creator<ViewData> CREATOR = new Creator<ViewData>() {
        @Override
        public ViewData createFromParcel(Parcel in) {
            return new ViewData(in);
        }

        @Override
        public ViewData[] newArray(int size) {
            return new ViewData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sid);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeInt(modify);
        dest.writeFloat(scale);
        dest.writeInt(xOffset);
        dest.writeInt(yOffset);
        dest.writeInt(rotation);
    }

    /**
     * 清除显示状态(缩放、偏移、旋转)
     */
    public void reset() {
        scale = 1.0f;
        xOffset = 0;
        yOffset = 0;
        rotation = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getModify() {
        return modify;
    }

    public void setModify(int modify) {
        this.modify = modify;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getXOffset() {
        return xOffset;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        // Display state is left out, so two objects that print the same can still be shown
        // differently.
        return "ViewData{id=" + id + ", sid=" + sid + ", name=" + name + ", content=" + content
                + ", modify=" + modify + "}";
    }
}
