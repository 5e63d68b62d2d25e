package com.pelnefen.game.base.bean;

/** Error codes the SDK hands to its listeners beside the server's own codes. */
public class LetoError {
    /** The server refused coins because the user reached the daily coin limit. */
    public static final String MGC_COIN_LIMIT = "1012";
    /** The call succeeded but the server sent no data. */
    public static final String NO_DATA = "-2";
}
