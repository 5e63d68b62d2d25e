package com.vallavan.lib.leto.mgc.bean;

import java.util.List;

/** A game's upgrade task (a level kind such as "rank") with its rewards per level reached. */
public class GameLevelResultBean {
    public String level_id;
    public List<LevelReward> level_list;

    /** The reward for reaching a level. */
    public static class LevelReward {
        public int level_list_id;
        public int level;
        private int coins;

        public int getCoins() {
            return coins;
        }
    }
}
