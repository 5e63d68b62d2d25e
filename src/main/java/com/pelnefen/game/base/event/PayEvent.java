/*
 * An immutable value object: the constructor sets all five final fields once and the getters only
 * read them, so a posted event's contents cannot change after it is built.
 */
package com.pelnefen.game.base.event;

/** EventBus event: the end of a game's payment (payResult 1 paid, else not, with code and message). */
public class PayEvent {
    private final String appId;
    private final int payResult;
    private final String orderId;
    private final String payCode;
    private final String payMsg;

    /**
     * Any argument may be null; each is stored as given, without checks.
     */
    public PayEvent(String appId, int payResult, String orderId, String payCode, String payMsg) {
        this.appId = appId;
        this.payResult = payResult;
        this.orderId = orderId;
        this.payCode = payCode;
        this.payMsg = payMsg;
    }

    public String getAppId() {
        return appId;
    }

    public int getPayResult() {
        return payResult;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayCode() {
        return payCode;
    }

    public String getPayMsg() {
        return payMsg;
    }
}
