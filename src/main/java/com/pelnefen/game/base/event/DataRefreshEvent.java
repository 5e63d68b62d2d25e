package com.pelnefen.game.base.event;

/** EventBus event: the user's data (login, history, ...) changed; views showing it reload. */
public class DataRefreshEvent {
}
