package com.pelnefen.game.base.http;

/** Facts about this SDK and device that games are told. */
public class SdkConstant {
    public static final String SDK_VERSION = "3.1.4";
    /** MD5 of the device's Android id; set when the first game container starts. */
    public static String deviceMd5;

    /** This device's id for account requests; set by SdkNative.soInit. */
    public static String deviceBean;
    /** The platform token of the last account sync. */
    public static String userToken;
}
