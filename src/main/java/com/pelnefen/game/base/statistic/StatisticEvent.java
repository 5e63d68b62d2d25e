package com.pelnefen.game.base.statistic;

/** What a statistics record tells of (its ordinal is sent). */
public enum StatisticEvent {
    LETO_GAME_GET,
    LETO_GAME_START,
    LETO_GAME_DOWNLOAD,
    LETO_ZIP_MD5_VERIFY_FAIL,
    LETO_UNZIP_FAIL_UTF8,
    LETO_UNZIP_FAIL_GBK,
    LETO_GAME_UNZIP,
    LETO_GAME_CANCEL
}
