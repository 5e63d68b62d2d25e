package com.pelnefen.game.base.statistic;

/** Kinds of statistics events; the server gets each one's ordinal. */
public enum StatisticEvent {
    LETO_GAME_GET,
    LETO_GAME_START,
    LETO_GAME_DOWNLOAD,
    LETO_GAME_UNZIP,
    LETO_GAME_CANCEL,
    LETO_ZIP_MD5_VERIFY_FAIL,
    LETO_UNZIP_FAIL_UTF8,
    LETO_UNZIP_FAIL_GBK,
    LETO_INGAMEAD_REQUEST,
    LETO_VIDEO_AD_PLAY_FINISHED,
    LETO_BENEFITS_ENTER_CLICK,
    LETO_BENEFITS_ABORT,
    LETO_BENEFITS_VIEW_VIDEO_DRAWCASH_COIN,
    LETO_BENEFITS_TAKE_GAME_COIN
}
