/*
 * Today's draw limit and draws used; LotteryVideoDialog shows their difference as draws left.
 */
package com.vallavan.lib.leto.mgc.bean;

/** The user's lottery quota today. */
public class LotteryDailyInfoResultBean {
    private int max_times;
    private int done_times;

    public int getMax_times() {
        return max_times;
    }

    public int getDone_times() {
        return done_times;
    }
}
