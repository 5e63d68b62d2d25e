package com.pelnefen.game.base.statistic;

/** Steps of a game start, reported with LETO_GAME_START by their ordinal. */
public enum LoginStepEvent {
    MINIGAME_DOWNLOAD,
    MINIGAME_UPDATE,
    LIEBAO_START_SUCCESS,
    OTHER_GAME_CLASSIFY,
    SYSTEM_VERSION_LOW
}
