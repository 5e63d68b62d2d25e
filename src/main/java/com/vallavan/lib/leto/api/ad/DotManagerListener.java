package com.vallavan.lib.leto.api.ad;

/** Whether a report (dot) reached its server. */
public interface DotManagerListener {
    void onFail();

    void onSuccess();
}
