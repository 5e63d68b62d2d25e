package com.vallavan.lib.leto.api.mgc;

import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.bean.GameLevelResultBean;
import com.vallavan.lib.leto.mgc.bean.GetBenefitsSettingResultBean;
import com.vallavan.lib.leto.mgc.bean.PassLevelGift;
import com.vallavan.lib.leto.mgc.dialog.IMGCCoinDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A game's showRedPack call as the red-pack dialogs need it: what is won, in which mode and scene. */
public class RedPackRequest {
    /** Where the coins come from. */
    public enum Mode {
        /** Random coins within the local limit the user's coins fall under. */
        SCENE_LOCAL_LIMIT,
        /** The server's gift for passing a level. */
        PASS_REMOTE,
        /** What the server says a game event's credit is worth. */
        SCENE_REMOTE,
        /** The server's reward for a game upgrade. */
        UPGRADE_REMOTE
    }

    /** Coins from minAward to maxAward for users with at most limit coins. */
    public static class LocalLimit {
        public int limit;
        public int maxAward;
        public int minAward;
        public int videoRatio;
    }

    public int redPackId;
    public int workflow;
    public Mode mode;
    public CoinDialogScene scene;
    public List<LocalLimit> localLimits = new ArrayList<>();
    public int coin;
    public int videoRatio;
    public int level;
    public PassLevelGift passGift;
    public int credit;
    public String levelId;
    public Map<String, Integer> gameLevels = new HashMap<>();
    public GameLevelResultBean.LevelReward levelReward;
    public GetBenefitsSettingResultBean.Benefit upgrade;
    public IMGCCoinDialogListener listener;
}
