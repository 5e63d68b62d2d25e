/*
 * Builds the first page of a Yasha list from a given PlayGameResult, turning each game into a
 * GameItem that keeps its name, icon, description, package name and download URL.
 */
package com.galrenex.letobox.happy.floattools.components.playgametask;

import com.galrenex.letobox.happy.model.PlayGameResult;

import java.util.ArrayList;

import zlc.season.sange.DataSource;
import zlc.season.yasha.YashaDataSource;
import zlc.season.yasha.YashaItem;

public final class GameListDataSource extends YashaDataSource {

    private PlayGameResult playGameResult;

    @Override
    public void loadInitial(DataSource.LoadCallback<YashaItem> loadCallback) {
        ArrayList items = new ArrayList();
        // Games are read on every initial load and kept in their original order; a null result or
        // a null data field throws here.
        for (PlayGameResult.Game game : this.playGameResult.getData().games) {
            items.add(new GameItem(game.game_name, game.game_icon, game.game_desc, game.packagename, game.download_url));
        }
        loadCallback.a(items);
    }

    public GameListDataSource(PlayGameResult playGameResult) {
        super();
        // Only the reference is kept; loadInitial reads it later.
        this.playGameResult = playGameResult;
    }
}
