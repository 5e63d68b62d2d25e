package com.vallavan.lib.leto.api.constant;

/** SDK switches. */
public class Constant {
    /** Screens fall back to made-up data when the server fails (for trying screens out). */
    public static boolean FAKE_DATA = false;
}
