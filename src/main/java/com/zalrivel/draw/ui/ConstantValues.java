/*
 * Shared string constants: the Enter marker for return data, a default drawing angle of 180
 * degrees, and mail sender and receiver settings.
 */
package com.zalrivel.draw.ui;

public class ConstantValues {
    // 回车数据编码
    public static final String returnLength = "Enter";
    // 绘图角度默认180°
    public static final String DEFAULTANGLE = "180";
    public static final String sendEmail = "sender@mail.example";
    public static final String sendEmailPassword = "YOUR_EMAIL_PASSWORD";
    public static final String receiveEmail = "receiver@mail.example";
}
