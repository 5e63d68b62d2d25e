package com.vallavan.lib.leto.listener;

/** BlackListUtil's answer: whether the channel is blocked here and now, or why it couldn't tell. */
public interface IBlackListListener {
    void onFail(String code, String msg);

    void inBlackList(boolean inBlackList);
}
