/*
 * Small static helpers: string checks, the app's version name, a formatted current time and a
 * parser for wheel-ruler data frames given as hex text.
 */
package com.zalrivel.draw.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * null或""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 只含数字(如手机号)
     */
    public static boolean isNumeric(String str) {
        // At least one ASCII digit and nothing else, so "" and "+8613800" both give false.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * 应用版本名(manifest的versionName)，取不到时返回""
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 当前时间，格式yyyy-MM-dd HH:mm:ss
     */
    public static String getCurFormatDate() {
        // Uses Locale.CHINA for the pattern and the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 解析滚轮尺数据帧(7字节，格式同CmdInfo): 包头0x6161，脉冲数(2字节，高位在前)，包尾0x6262，校验和。
     * 例如"6161000c626292"为12。无法解析时返回-1。
     */
    public static int parseRulerData(String hex) {
        // Case-insensitive match of exactly 14 hex characters with the fixed header and footer;
        // any other length or content gives -1.
        if (hex == null || !hex.matches("(?i)6161[0-9a-f]{4}6262[0-9a-f]{2}")) {
            return -1;
        }
        int high = Integer.parseInt(hex.substring(4, 6), 16);
        int low = Integer.parseInt(hex.substring(6, 8), 16);
        // The checksum sits in characters 12 to 13, after the full 6262 footer.
        int check = Integer.parseInt(hex.substring(12, 14), 16);
        // 校验和: 包头之后至第一个包尾字节之和加校验和为0(mod 256)
        if (((high + low + 0x62 + check) & 0xFF) != 0) {
            return -1;
        }
        // Pulse count from 0 to 65535; for "6161010062629d", high 1 and low 0 give 1+0+0x62+0x9d =
        // 256, so the checksum passes and the result is 256.
        return (high << 8) | low;
    }
}
