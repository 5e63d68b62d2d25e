/*
 * Shows one game-center section as a single tappable picture in a list. create inflates the item
 * layout, and the constructor finds the separator and picture views. onBind fills them from the
 * first game in the section's list and wires taps to the switch listener's onJump, passing
 * extension info that carries the section id and its compact setting. Binding the same data object
 * again does nothing.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.bean.GameCenterData;
import com.vallavan.lib.minigame.bean.GameCenterData_Game;
import com.vallavan.lib.minigame.view.PlayNowButton;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;

public class GameCenterSingleRotationChatHolder extends CommonViewHolder<GameCenterData> {

    private View _spaceBar;
    private PlayNowButton _playButton;
    private TextView _titleLabel;
    private ImageView _pictureView;
    /**
     * Last bound section, compared by reference so that rebinding the identical object is skipped.
     */
    private GameCenterData _model;

    public static GameCenterSingleRotationChatHolder create(
            Context context,
            ViewGroup parent,
            IGameSwitchListener listener) {
        int layoutRes = MResource.getIdByName(context, "R.layout.leto_gamecenter_item_single_pic");
        View view = LayoutInflater.from(context).inflate(
                layoutRes,
                parent,
                false);
        return new GameCenterSingleRotationChatHolder(view, listener);
    }

    public GameCenterSingleRotationChatHolder(View itemView, IGameSwitchListener switchListener) {
        super(itemView, switchListener);
        //initViews
        Context context = itemView.getContext();
        _spaceBar = itemView.findViewById(MResource.getIdByName(context, "R.id.split_space"));

        _pictureView = itemView.findViewById(MResource.getIdByName(context, "R.id.picture"));
    }

    @Override
    public void onBind(GameCenterData data, int index) {
        // Because the check is by reference, changes made inside the same object after the first
        // bind are not redrawn.
        if (_model == data) {
            return;
        }
        _model = data;
        Context context = itemView.getContext();
        // The extension info comes from the base holder and is filled before the tap handler reads
        // it.
        if (_gameExtendInfo != null) {
            _gameExtendInfo.setCompact_id(data.getId());
            _gameExtendInfo.setCompact(data.getCompact());
        }
        // The separator is hidden only for the first row, e.g. index 0 shows no gap and index 1
        // shows one.
        _spaceBar.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        // With an empty game list, the view shows the default picture and taps do nothing.
        if (data != null && data.getGameList().size() > 0) {
            // Only the first game is shown, so the position sent on a tap is always 0.
            final GameCenterData_Game game = data.getGameList().get(0);
            GlideUtil.loadOrigin(
                    context,
                    game.getPic(),
                    _pictureView,
                    MResource.getIdByName(context, "R.drawable.leto_mgc_game_default_pic")
            );
            _pictureView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    if (_switchListener != null) {
                        _gameExtendInfo.setPosition(0);
                        // The same extension info object is shared with the listener, with its
                        // position set just before the jump.
                        _switchListener.onJump(game, _gameExtendInfo);
                    }
                    return true;
                }
            });
        } else {
            _pictureView.setImageResource(MResource.getIdByName(context, "R.drawable.leto_mgc_game_default_pic"));
            // Removing the listener keeps a reused view from jumping to the game it showed before.
            _pictureView.setOnClickListener(null);
        }
    }
}
