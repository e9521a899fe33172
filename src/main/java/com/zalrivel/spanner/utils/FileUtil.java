/*
 * Creates the folders named in Constant and saves bitmaps as JPEG files at quality 90, into the
 * unmarked or the marked folder. Each file is named after the current milliseconds. The path is
 * returned on success, and "" is returned for a null bitmap, a failed compress or an IOException.
 */
package com.zalrivel.spanner.utils;

import android.graphics.Bitmap;

import com.zalrivel.spanner.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片目录的创建和图片的保存
 */
public class FileUtil {

    /**
     * 创建Constant中的各个目录
     */
    public static void initFolders() {
        String[] folderPaths = {Constant.BASIC_FOLDER_PATH, Constant.IMG_FOLDER_PATH,
                Constant.UNMARKED_IMG_FOLDER_PATH, Constant.MARKED_IMG_FOLDER_PATH,
                Constant.PICASSO_CACHE_FOLDER_PATH};
        for (String folderPath : folderPaths) {
            File folder = new File(folderPath);
            if (!folder.exists()) {
                // The mkdirs result is ignored; a folder that could not be made shows up later as
                // a save returning "".
                folder.mkdirs();
            }
        }
    }

    /**
     * 保存拍摄的照片，返回文件路径，未保存时返回""
     */
    public static String saveBitmap(Bitmap bm) {
        return saveJpeg(bm, Constant.UNMARKED_IMG_FOLDER_PATH);
    }

    /**
     * 保存处理过的照片，返回文件路径，未保存时返回""
     */
    public static String saveMarkedBitmap(Bitmap bm) {
        return saveJpeg(bm, Constant.MARKED_IMG_FOLDER_PATH);
    }

    private static String saveJpeg(Bitmap bm, String folderPath) {
        if (bm == null) {
            return "";
        }
        File folder = new File(folderPath);
        // The folder is created here too, so saving works even without initFolders.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Two saves to one folder in the same millisecond get the same name, and the later one
        // replaces the earlier.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
        // The path is the folder path joined with the file name.
        return file.getPath();
    }
}
