package com.vallavan.lib.minigame;

import android.content.Context;

import com.pelnefen.game.base.bean.GameExtendInfo;
import com.vallavan.lib.leto.LetoNavigator;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.minigame.bean.GameCenterData_Game;

/**
 * The game-centre lists' switch listener: a tapped game starts as the app starts any game
 * (LetoNavigator: game info, package, container), with where it was tapped for the statistics.
 */
public class GameSwitchListener implements IGameSwitchListener {
    private final Context _context;

    public GameSwitchListener(Context context) {
        _context = context;
    }

    @Override
    public void onJump(GameCenterData_Game game, GameExtendInfo gameExtendInfo) {
        LetoNavigator.jumpGame(_context, "", String.valueOf(game.getId()), LetoScene.GAME,
                String.valueOf(System.currentTimeMillis()), gameExtendInfo);
    }
}
