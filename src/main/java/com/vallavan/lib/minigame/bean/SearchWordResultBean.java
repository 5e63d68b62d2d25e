package com.vallavan.lib.minigame.bean;

import java.util.ArrayList;
import java.util.List;

/** A search-page section's content: hot games, or words (hot searches or the search history). */
public class SearchWordResultBean {
    private List<GameCenterData_Game> gameList;
    private ArrayList<String> wordList;

    public SearchWordResultBean() {
    }

    public SearchWordResultBean(ArrayList<String> wordList) {
        this.wordList = wordList;
    }

    public List<GameCenterData_Game> getGameList() {
        return gameList == null ? new ArrayList<GameCenterData_Game>() : gameList;
    }

    public ArrayList<String> getWordList() {
        return wordList == null ? new ArrayList<String>() : wordList;
    }
}
