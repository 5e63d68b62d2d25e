package com.vallavan.lib.minigame.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnefen.game.base.bean.GameExtendInfo;
import com.vallavan.lib.minigame.IGameSwitchListener;

/**
 * The base of the game-centre list holders: binds its data by position and hands a tapped game
 * to the switch listener with where it was tapped (_gameExtendInfo).
 */
public abstract class CommonViewHolder<T> extends RecyclerView.ViewHolder {
    protected IGameSwitchListener _switchListener;
    protected GameExtendInfo _gameExtendInfo = new GameExtendInfo();

    public CommonViewHolder(View itemView, IGameSwitchListener switchListener) {
        super(itemView);
        _switchListener = switchListener;
    }

    public abstract void onBind(T data, int position);

    /** Rows that show the coin balance query it again; the others show none. */
    public void refreshCoin() {
    }
}
