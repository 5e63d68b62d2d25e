package com.vallavan.lib.leto.mgc;

import com.vallavan.lib.leto.mgc.bean.GameLevelResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Each game's upgrade tasks (from the server's upgrade settings) and the rewards already given. */
public class GameLevelTaskManager {
    private static final Map<String, List<GameLevelResultBean>> TASKS = new HashMap<>();
    private static final Map<String, Set<Integer>> REWARDED = new HashMap<>();

    public static synchronized boolean isInited(String appId) {
        return TASKS.containsKey(appId);
    }

    /** Keeps the game's tasks (replacing those before). */
    public static synchronized void addGameTask(String appId, List<GameLevelResultBean> tasks) {
        TASKS.put(appId, new ArrayList<>(tasks));
    }

    /** The game's tasks for the levels reached (level kind to level) that have a reward not yet given. */
    public static synchronized List<GameLevelResultBean> getGameRewardLevel(String appId, Map<String, Integer> levels) {
        List<GameLevelResultBean> result = new ArrayList<>();
        List<GameLevelResultBean> tasks = TASKS.get(appId);
        if (tasks == null) {
            return result;
        }
        for (GameLevelResultBean task : tasks) {
            Integer level = levels.get(task.level_id);
            if (level != null && find(appId, task, level) != null) {
                result.add(task);
            }
        }
        return result;
    }

    /** The task's first reward not yet given for a level up to the one reached; null if none. */
    public static synchronized GameLevelResultBean.LevelReward getRewardLevel(GameLevelResultBean task, Integer level) {
        for (Map.Entry<String, List<GameLevelResultBean>> entry : TASKS.entrySet()) {
            if (entry.getValue().contains(task)) {
                return level == null ? null : find(entry.getKey(), task, level);
            }
        }
        return null;
    }

    public static synchronized void setGameLevelRewarded(String appId, GameLevelResultBean task, int levelListId) {
        Set<Integer> given = REWARDED.get(appId);
        if (given == null) {
            given = new HashSet<>();
            REWARDED.put(appId, given);
        }
        given.add(levelListId);
    }

    private static GameLevelResultBean.LevelReward find(String appId, GameLevelResultBean task, int level) {
        if (task.level_list == null) {
            return null;
        }
        Set<Integer> given = REWARDED.get(appId);
        for (GameLevelResultBean.LevelReward reward : task.level_list) {
            if (reward.level <= level && (given == null || !given.contains(reward.level_list_id))) {
                return reward;
            }
        }
        return null;
    }
}
