package com.vallavan.lib.minigame.bean;

import java.util.List;

/** One section of the game centre's list (read with Gson): its id, its style and its games. */
public class GameCenterData {
    private int id;
    /** The section's style, which the holder showing it stands for. */
    private int compact;
    private List<GameCenterData_Game> gameList;

    public int getId() {
        return id;
    }

    public int getCompact() {
        return compact;
    }

    public List<GameCenterData_Game> getGameList() {
        return gameList;
    }
}
