// Stand-in for the RxVolley HTTP library (not served by Maven Central); requests are handed to OkHttp.
package com.kymjs.rxvolley.http;

/**
 * Stand-in for RxVolley's retry policy (RxVolley is not served by Maven Central): the timeout
 * of one try, how many more tries a failed request gets, and by how much each try's timeout grows.
 */
public class DefaultRetryPolicy {
    public final int timeoutMs;
    public final int maxRetries;
    public final float backoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
