package com.vallavan.lib.leto.mgc.bean;

/** One withdraw request of the user: when, its state (1 review ... 6 transfer failed), what and how much. */
public class WithdrawHistory {
    private String create_time;
    private int status;
    private String content;
    private int amount;

    public String getCreate_time() {
        return create_time;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public int getAmount() {
        return amount;
    }
}
