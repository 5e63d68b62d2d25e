package com.vallavan.lib.leto.mgc.bean;

import java.util.List;

/** The withdraw points the user may pick, and the rules' text. */
public class WithdrawListResultBean {
    private List<WithdrawItem> points;
    private String explain;

    public List<WithdrawItem> getPoints() {
        return points;
    }

    public String getExplain() {
        return explain;
    }
}
