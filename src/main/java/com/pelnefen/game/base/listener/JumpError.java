package com.pelnefen.game.base.listener;

/** Why a game could not be started. */
public enum JumpError {
    CANNOT_GET_INFO,
    COMMON,
    UNSUPPORT_GAME_TYPE,
    BAD_ZIP,
    UPDATE_CANCEL
}
