package com.pelnefen.game.base.event;

/** EventBus event: the user picked a word to search for (a history or hot-search word). */
public class SearchEvent {
    private final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
