// Stand-in for the RxVolley HTTP library (not served by Maven Central); requests are handed to OkHttp.
package com.kymjs.rxvolley.client;

/**
 * Stand-in for RxVolley's request callback (RxVolley is not served by Maven Central). All
 * methods are called on the main thread: onPreStart before the request, then onSuccess with the
 * body of a 2xx answer or onFailure with the HTTP status (-1 for no answer), then onFinish.
 */
public abstract class HttpCallback {
    public void onPreStart() {
    }

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
