package com.vallavan.lib.leto.mgc.bean;

/** One daily task of the game centre (MGCApiUtil.getGameTaskList). */
public class GameTaskResultBean {
    private String task_name;
    /** Coins the task awards. */
    private int award_coins;
    /** How far the user has come today, of need_num. */
    private int finish_num;
    private int need_num;

    public String getTask_name() {
        return task_name;
    }

    public int getAward_coins() {
        return award_coins;
    }

    public int getFinish_num() {
        return finish_num;
    }

    public int getNeed_num() {
        return need_num;
    }
}
