package com.vallavan.lib.leto.api;

import com.vallavan.lib.leto.interfaces.IApiCallback;

/** An API call kept until the container can answer it (e.g. after a permission request). */
public class PendingApiInvocation {
    public String event;
    public String params;
    public IApiCallback callback;
}
