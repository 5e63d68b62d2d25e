package com.pelnefen.game.base.bean;

/** A game the server offers on the lock screen. */
public class LockScreenGameResultBean extends GameModel {
}
