/*
 * Provides connect, send and close for WebSockets, keeping one adapter per URL in mWebSockets.
 * connectSocket replaces any existing socket for the same URL, while send and close look the
 * adapter up by URL. WebSocketEventListener turns adapter events into onAppSocket* notifications
 * and removes the map entry when a socket closes. Each API call reports code 0 or 1 through its
 * IApiCallback.
 */
package com.vallavan.lib.leto.api.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.websocket.IWebSocketAdapter;
import com.vallavan.lib.leto.websocket.WebSocketCloseCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = {
        "connectSocket",
        "SocketTask_send",
        "SocketTask_close"
})
public class WebSocketModule extends AbsModule {
    private AppConfig mAppConfig;
    private static final String KEY_URL = "url";
    private static final String KEY_BASE64 = "base64";
    private static final String KEY_CODE = "code";
    private static final String KEY_REASON = "reason";
    private static final String KEY_WAS_CLEAN = "wasClean";
    private static final String KEY_DATA = "data";
    // Keyed by URL, so only one socket per URL is kept; a second connect closes the first.
    private Map<String, IWebSocketAdapter> mWebSockets = new HashMap<>();

    public WebSocketModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
    }

    public void connectSocket(final String callbackId, String paramsJson, final IApiCallback cb) {
        try {
            JSONObject joParams = new JSONObject(paramsJson);
            // A missing url makes getString throw, which reports code 1; protocols are joined with
            // commas, so ["a","b"] becomes "a,b".
            String url = joParams.getString(KEY_URL);
            boolean tcpNoDelay = joParams.optBoolean("tcpNoDelay", false);
            JSONArray jaProtocols = joParams.optJSONArray("protocols");
            String[] protocols = null;
            if (jaProtocols != null) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < jaProtocols.length(); i++) {
                    list.add(jaProtocols.optString(i));
                }
                protocols = list.toArray(new String[list.size()]);
            }
            JSONObject header = joParams.optJSONObject("header");

            //clean ws
            IWebSocketAdapter preWs = mWebSockets.get(url);
            if (preWs != null) {
                // The listener is cleared before closing, so the old socket's close event neither
                // reaches the page nor removes the new socket's map entry.
                preWs.clearListener();
                preWs.close(WebSocketCloseCodes.CLOSE_GOING_AWAY.getCode(), WebSocketCloseCodes.CLOSE_GOING_AWAY.name());
            }
            mWebSockets.remove(url);
            // If AppConfig supplies no adapter, nothing is connected but the call still reports 0.
            IWebSocketAdapter ws = mAppConfig.getWXWebSocketAdapter();
            if (ws != null) {
                mWebSockets.put(url, ws);
                ws.connect(url, protocols == null ? null : TextUtils.join(",", protocols), tcpNoDelay, new WebSocketEventListener());
            }
            // Success means connecting has started; the open itself arrives later as
            // onAppSocketOpen.
            cb.onResult(packageResultData(callbackId, 0, null));
        } catch (JSONException e) {
            e.printStackTrace();
            cb.onResult(packageResultData(callbackId, 1, null));
        }
    }

    public void send(final String callbackId, String paramsJson, final IApiCallback cb) {
        try {
            JSONObject joParams = new JSONObject(paramsJson);
            // A missing url gives an empty key, so no socket matches and nothing is sent, yet the
            // result is still 0.
            String url = joParams.optString(KEY_URL);
            String data = joParams.optString(KEY_DATA);
            boolean base64 = joParams.optBoolean(KEY_BASE64, false);
            IWebSocketAdapter ws = mWebSockets.get(url);
            if (base64) {
                // Invalid input throws, is caught by the Throwable
                // handler, and reports 1.
                byte[] sendData = Base64.decode(data, Base64.DEFAULT);
                if (ws != null) {
                    ws.sendBytes(sendData);
                }
            } else {
                if (ws != null) {
                    ws.send(data);
                }
            }
            cb.onResult(packageResultData(callbackId, 0, null));
        } catch (Throwable e) {
            e.printStackTrace();
            cb.onResult(packageResultData(callbackId, 1, null));
        }
    }

    public void close(final String callbackId, String paramsJson, final IApiCallback cb) {
        try {
            JSONObject joParams = new JSONObject(paramsJson);
            String url = joParams.getString(KEY_URL);
            // Defaults to the CLOSE_NORMAL code, with its enum name as the reason.
            int code = joParams.optInt(KEY_CODE, WebSocketCloseCodes.CLOSE_NORMAL.getCode());
            String reason = joParams.optString(KEY_REASON, WebSocketCloseCodes.CLOSE_NORMAL.name());
            // The map entry is not removed here; that happens in onClose when the adapter reports
            // the close.
            IWebSocketAdapter ws = mWebSockets.get(url);
            if (ws != null) {
                ws.close(code, reason);
            }
            cb.onResult(packageResultData(callbackId, 0, null));
        } catch (JSONException e) {
            e.printStackTrace();
            cb.onResult(packageResultData(callbackId, 1, null));
        }
    }

    private class WebSocketEventListener implements IWebSocketAdapter.EventListener {

        @Override
        public void onOpen(IWebSocketAdapter ws) {
            JSONObject result = new JSONObject();
            try {
                result.put(KEY_URL, ws.getUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyServiceSubscribeHandlerInUi("onAppSocketOpen", result);
        }

        @Override
        public void onMessage(IWebSocketAdapter ws, String message, boolean base64) {
            JSONObject result = new JSONObject();
            try {
                result.put(KEY_URL, ws.getUrl());
                result.put(KEY_DATA, message);
                // The flag tells the page whether the message text is base64-encoded binary.
                result.put(KEY_BASE64, base64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyServiceSubscribeHandlerInUi("onAppSocketMessage", result);
        }

        @Override
        public void onClose(IWebSocketAdapter ws, int code, String reason, boolean wasClean) {
            JSONObject result = new JSONObject();
            try {
                result.put(KEY_URL, ws.getUrl());
                result.put(KEY_CODE, code);
                result.put(KEY_REASON, reason);
                result.put(KEY_WAS_CLEAN, wasClean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Drops the entry, so later send and close calls for this URL do nothing until the
            // next connectSocket.
            mWebSockets.remove(ws.getUrl());
            notifyServiceSubscribeHandlerInUi("onAppSocketClose", result);
        }

        @Override
        public void onError(IWebSocketAdapter ws, String message) {
            JSONObject result = new JSONObject();
            try {
                result.put(KEY_URL, ws.getUrl());
                result.put(KEY_DATA, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyServiceSubscribeHandlerInUi("onAppSocketError", result);
        }
    }
}
