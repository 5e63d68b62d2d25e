package com.pelnefen.game.base.event;

/** The user's coins may have changed: screens that show them fetch them again. */
public class GetCoinEvent {
}
