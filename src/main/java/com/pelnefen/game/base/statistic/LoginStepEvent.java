package com.pelnefen.game.base.statistic;

/** The step a game start reached (its ordinal is sent). */
public enum LoginStepEvent {
    SYSTEM_VERSION_LOW,
    LIEBAO_START_SUCCESS,
    OTHER_GAME_CLASSIFY,
    MINIGAME_DOWNLOAD,
    MINIGAME_UPDATE
}
