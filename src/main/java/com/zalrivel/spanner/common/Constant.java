/*
 * Holds request codes for activity results, Intent extra keys, and folder names that are joined
 * into absolute paths under the external storage root. Each path constant is built from the one
 * above it, so the photo subfolders nest inside BASIC_FOLDER_PATH; for example, with a storage
 * root of /sdcard, UNMARKED_IMG_FOLDER_PATH becomes /sdcard/speed/photo/unmarked.
 */
package com.zalrivel.spanner.common;

import android.os.Environment;

public class Constant {

    /** 从Item详细页面到相机页面 */
    public static final int FROM_DETAIL_TO_CAMERA_REQ_CODE = 11;
    /** 从拍照页面到图片处理页面 */
    public static final int FROM_CAMERA_TO_CHOOSE_PHOTO_REQ_CODE = 13;
    /** 从Item详细页面到图片处理页面 */
    public static final int FROM_DETAIL_TO_IMG_DISPOSE_REQ_CODE = 12;

    // Intent中传递的数据Key
    /** 从某个页面的入口代码key */
    public static final String FROM_CODE_KEY = "from_code_key";
    /** 装修Item的id */
    public static final String FROM_DATA_KEY = "from_Item_key";

    /** 装修Item对应的View的id */
    public static final String EXTRA_VIEW_ID = "extra_view_id";

    /** 传递Bitmap数据的byte数组 */
    public static final String BM_BYTE_ARRAY_KEY = "bm_byte_array_key";

    public static final String BASIC_FOLDER_NAME = "speed";
    public static final String PICASSO_CACHE_FOLDER_NAME = "picasso_cache";
    public static final String IMG_FOLDER_NAME = "photo";
    public static final String UNMARKED_IMG_FOLDER_NAME = "unmarked";
    public static final String MARKED_IMG_FOLDER_NAME = "marked";

    /**
     * Not a compile-time constant, because it calls a method, so the storage root is read once
     * when the class is initialised and never re-read afterwards.
     */
    public static final String BASIC_FOLDER_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/" + BASIC_FOLDER_NAME;
    public static final String IMG_FOLDER_PATH = BASIC_FOLDER_PATH + "/" + IMG_FOLDER_NAME;
    /**
     * The marked and unmarked folders are siblings under IMG_FOLDER_PATH, and the cache folder
     * sits directly under the base folder.
     */
    public static final String UNMARKED_IMG_FOLDER_PATH =
            IMG_FOLDER_PATH + "/" + UNMARKED_IMG_FOLDER_NAME;
    public static final String MARKED_IMG_FOLDER_PATH =
            IMG_FOLDER_PATH + "/" + MARKED_IMG_FOLDER_NAME;
    public static final String PICASSO_CACHE_FOLDER_PATH=
            BASIC_FOLDER_PATH + "/" + PICASSO_CACHE_FOLDER_NAME;
}
