// Stand-in for the RxVolley HTTP library (not served by Maven Central); requests are handed to OkHttp.
package com.kymjs.rxvolley.client;

/**
 * Stand-in for RxVolley's request parameters (RxVolley is not served by Maven Central): the JSON
 * body of a POST.
 */
public class HttpParams {
    private String jsonParams;

    public void putJsonParams(String json) {
        jsonParams = json;
    }

    public String getJsonParams() {
        return jsonParams;
    }
}
