package com.vallavan.lib.minigame.bean;

import com.pelnefen.game.base.bean.GameModel;

/** A game in a game-centre section: the game with its icon and its wide picture. */
public class GameCenterData_Game extends GameModel {
    private String icon;
    private String pic;

    public String getIcon() {
        return icon;
    }

    public String getPic() {
        return pic;
    }
}
