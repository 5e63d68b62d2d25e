package com.vallavan.lib.leto.interfaces;

/** Routes a game's API call (name, JSON parameters) to the module that answers it. */
public interface IApiManager {
    void invoke(String event, String params, IApiCallback callback);
}
