package com.vallavan.lib.leto;

/** Where a game was started from (its ordinal travels in statistics and intents). */
public enum LetoScene {
    GAME
}
