package com.vallavan.lib.minigame;

import com.pelnefen.game.base.bean.GameExtendInfo;
import com.vallavan.lib.minigame.bean.GameCenterData_Game;

/** Hears a tap on a game in a game-centre list; the game starts from here. */
public interface IGameSwitchListener {
    void onJump(GameCenterData_Game game, GameExtendInfo gameExtendInfo);
}
