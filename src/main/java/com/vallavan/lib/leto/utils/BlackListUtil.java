/*
 * Decides whether the device should be blocked, either by a weekly time window or by a channel and
 * city pair, and reports the result through IBlackListListener as inBlackList or onFail. When no
 * city is given, it resolves one by querying the IP lookup services in mIpUrlList in order, moving
 * to the next service on a network error or an empty parse, and stores the city it finds in
 * LoginControl. getBlackList then fetches a version record. A cached list with the same version is
 * checked locally; otherwise the full list is downloaded, saved and checked. Every network step is
 * an asynchronous OkHttp callback, so results reach the listener from those callbacks rather than
 * from the calling thread.
 */
package com.vallavan.lib.leto.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vallavan.lib.leto.listener.IBlackListListener;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.bean.WhiteListBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListUtil {
    private final static String IP_URL_TAOBAO = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
    private final static String IP_URL_SOHU = "http://pv.sohu.com/cityjson?ie=utf-8";
    private final static String IP_URL_WS126 = "http://ip.ws.126.net/ipquery";
    private final static String IP_URL_GAODE = "https://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY";
    /**
     * The index passed to getCityInfo selects both the URL here and the parsing branch in
     * getCityFromReponse, so any reordering of this array must be matched there.
     */
    private static String [] mIpUrlList = new String[]{
            IP_URL_TAOBAO,IP_URL_WS126,IP_URL_SOHU, IP_URL_GAODE
    };

    private static final String TAG = "WhiteUtil";

    /**
     * Always starts the IP lookup at index 0, without reading any previously stored city.
     */
    public static void checkBlackList(final Context context, final String channel, final IBlackListListener listener) {
        LetoTrace.i(TAG, "channel: "+channel);
        getCityInfo(context,channel, 0, listener);
    }

    public static void checkBlackList(final Context context, final String channel,final String city, final IBlackListListener listener) {
        LetoTrace.i(TAG, "channel: "+channel+"   ------ city="+city);
        // A null or empty city starts the lookup chain. Otherwise the given city goes straight to
        // the list check, with no location request.
        if (TextUtils.isEmpty(city)){
            getCityInfo(context,channel, 0, listener);
        }else {
            getBlackList(context,channel,city, listener);
        }
    }

    public static void getBlackList(final Context context,final String channel, final String city, final IBlackListListener listener) {
        // This first request returns only a version and a download url, not the list itself.
        String url = SdkApi.getWhiteList();
        OkHttpUtil.enqueue(new Request.Builder().get().url(url).build(),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        listener.onFail("-1","服务器访问异常");
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        try {
                            if (response == null || response.body() == null) {
                                    if (listener != null) {
                                    listener.onFail("-1","服务器无响应");
                                }
                                return;
                            }
                            // The response body can be read only once, so it is kept in result for
                            // both parsing and logging.
                            final String result = response.body().string();
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            LetoTrace.d(TAG,"resp: " + result);
                            // Expects {"code":200,"data":{"version":...,"url":...}}. Any other
                            // code reports failure without consulting the cached list.
                            if (code == 200){
                                JSONObject data = json.getJSONObject("data");
                                String versionData = data.getString("version");
                                String urlData = data.getString("url");

                                WhiteListBean bean = GameUtil.loadWhiteList(context);
                                if (bean != null){
                                    String version = bean.getVersion();
                                    // The cached list is reused only when its version is non-empty
                                    // and equal to the server's. For example, a cached "3" against
                                    // a server "4" triggers a fresh download from urlData.
                                    if(!TextUtils.isEmpty(version) && version.equals(versionData)){
                                        checkBlackListBean(channel,city,bean, listener);
                                    }else {
                                        getBlackListOnServer(context, channel,city,urlData, listener);
                                    }
                                }else {
                                    getBlackListOnServer(context,channel,city,urlData, listener);
                                }
                            }else {
                                listener.onFail("-1","服务器访问失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            WhiteListBean bean = GameUtil.loadWhiteList(context);
                            if (bean != null){
                                bean.getVersion();
                                checkBlackListBean(channel,city,bean,listener);
                            }else {
                                listener.onFail("-1","服务器访问异常");
                            }
                        }

                    }
                });
    }

    /**
     * Downloads the full list from the url supplied by getBlackList. It saves the response JSON
     * under the WHITE_LIST key, then maps the same JSON to WhiteListBean with Gson and checks it.
     */
    public static void getBlackListOnServer(final Context context,final String channel, final String city, String url, final IBlackListListener listener) {
        OkHttpUtil.enqueue(new Request.Builder().get().url(url).build(),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        listener.onFail("-1","服务器访问异常");
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        try {
                            final String result = response.body().string();
                            JSONObject json = new JSONObject(result);
                            // The copy is saved before the check runs, so it is stored even if the
                            // check itself fails.
                            GameUtil.saveJson(context, json.toString(), "WHITE_LIST");
                            WhiteListBean bean = new Gson().fromJson(json.toString(), WhiteListBean.class);
                            checkBlackListBean(channel,city,bean, listener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFail("-1","服务器访问异常");
                        }

                    }
                });
    }

    /**
     * count is the index into mIpUrlList. Each retry issues a new asynchronous request with count
     * + 1, so the four services give at most four requests before onFail.
     */
    public static void getCityInfo(final Context context,final String channel, final int count, final IBlackListListener listener) {
        String url = mIpUrlList[count];
        LetoTrace.i(TAG, "getCityInfo: "+url);
        // The same browser-like headers are sent to every service in the list.
        OkHttpUtil.enqueue(new Request.Builder().get()
                        .addHeader("accept", "*/*")
                        .addHeader("connection", "Keep-Alive")
                        .addHeader("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)")
                        .url(url).build()
                ,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // fall through to the next IP lookup service, like a failed parse does
                        int nextPos = count + 1;
                        // Past the last service the chain ends with onFail. For example, a failure
                        // at count 3 gives nextPos 4, which equals the array length.
                        if (nextPos >= mIpUrlList.length){
                            if (listener != null) {
                                listener.onFail("-1","IP查询异常");
                            }
                        }else {
                            getCityInfo(context,channel,nextPos,listener);
                        }
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        try {
                            // A missing body ends the chain at once with onFail instead of moving
                            // to the next service.
                            if (response == null || response.body() == null) {
                                if (listener != null) {
                                    listener.onFail("-1", "服务器无响应");
                                }
                                return;
                            }
                            final String result = response.body().string();
                            LetoTrace.i(TAG, "getCityInfo resp: " +result);
                            String cityFromReponse = getCityFromReponse(count, result);
                            // An empty city, whether from a parse failure or from a name without
                            // the expected suffix, advances to the next service exactly as a
                            // network error does.
                            if (TextUtils.isEmpty(cityFromReponse)){
                                int nextPos = count + 1;
                                if (nextPos >= mIpUrlList.length){
                                    listener.onFail("-1","IP查询失败");
                                }else {
                                    getCityInfo(context,channel,nextPos,listener);
                                }
                            }else {
                                // The found city and the current time are stored before the list
                                // check, so they are kept whatever the outcome of that check.
                                LoginControl.setCityId(cityFromReponse);
                                LoginControl.setCityUpdateTime(context,System.currentTimeMillis());
                                getBlackList(context,channel,cityFromReponse,listener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while reading or parsing the response advances to the
                            // next service, the same as an empty city.
                            int nextPos = count + 1;
                            if (nextPos >= mIpUrlList.length){
                                listener.onFail("-1","IP查询异常");
                            }else {
                                getCityInfo(context,channel,nextPos,listener);
                            }
                        }

                    }
                });
    }

    public static boolean ipCheck(String text) {
        if (text != null && !text.isEmpty()) {
            // 定义正则表达式
            String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
            // 判断ip地址是否与正则表达式匹配
            if (text.matches(regex)) {
                // 返回判断信息
                return true;
            } else {
                // 返回判断信息
                return false;
            }
        }
        return false;
    }

    /**
     * Converts Calendar's Sunday-first numbering to 1 for Monday through 7 for Sunday, using the
     * current date in the default time zone. For example, Calendar.SUNDAY becomes 7, and 0 is
     * returned only for a value outside Calendar's seven days.
     */
    public static int getWeek(){
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
        switch (dayOfWeek){
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
        }
        return 0;
    }

    /**
     * Accepts "H" or "H:mm" strings, converts start, end and the current local time to minutes
     * since midnight, and tests start <= now <= end inclusively. For example, "9:30" to "18" gives
     * 570..1080, so 18:00 is inside and 18:01 is not. Non-numeric parts throw
     * NumberFormatException.
     */
    public static boolean inTimeDiff(String start, String end){
            String[] startSplit = start.split(":");
            String[] endSplit = end.split(":");

            Calendar cal=Calendar.getInstance();
            int curHour = cal.get(Calendar.HOUR_OF_DAY);
            int curMinute = cal.get(Calendar.MINUTE);
            int startMinute = 0;
            int endMinute = 0;
            if (startSplit.length > 1){
                startMinute = Integer.parseInt(startSplit[1]);
            }
           if (endSplit.length > 1){
                endMinute = Integer.parseInt(endSplit[1]);
            }

            int startHour = Integer.parseInt(startSplit[0]);
            int endHour = Integer.parseInt(endSplit[0]);

            int startDateMinute = startHour * 60 + startMinute;
            int endDateMinute = endHour * 60 + endMinute;
            int curDateMinute = (curHour) * 60 + curMinute;
            if(curDateMinute >= startDateMinute && curDateMinute <= endDateMinute){
                return true;

            }else{

                return false;

    }
    }

    /**
     * The time-window rule runs first. If today's weekday from getWeek is in blacktime's week list
     * and the current time falls inside its window, the result is true for any channel and city.
     */
    public static void checkBlackListBean(String channel,String city,WhiteListBean bean, IBlackListListener listener){
        WhiteListBean.BlacktimeBean blacktime = bean.getBlacktime();
        if (blacktime != null){
            int week = getWeek();
            if (blacktime.getWeek().contains(week)){
                if (inTimeDiff(blacktime.getStarttime(),blacktime.getEndtime())){
                    listener.inBlackList(true);
                    return;
                }
            }
        }

        // This check comes after the time window, so an empty channel can still be reported as
        // blacklisted by time.
        if (TextUtils.isEmpty(channel)){
            if (listener != null) {
                listener.onFail("-1","渠道信息为空");
            }
            return;
        }
        // The first entry whose channel equals the given one decides the result, which is whether
        // its area list contains the city exactly. Lookups at indexes 1 to 3 strip a trailing 市
        // character, so area entries must be written without it to match those cities.
        List<WhiteListBean.BlacklistBean> blacklist = bean.getBlacklist();
        if (blacklist != null && blacklist.size() > 0){
            Iterator<WhiteListBean.BlacklistBean> iterator = blacklist.iterator();
            while (iterator.hasNext()){
                WhiteListBean.BlacklistBean entry = iterator.next();
                String channelServer = entry.getChannel();
                if (channelServer.equals(channel)){
                    List<String> area = entry.getArea();
                    if (listener != null) {
                        listener.inBlackList(area.contains(city));
                        return;
                    }
                }
            }
            // When no entry has the given channel, or the list is null or empty, the result is not
            // blacklisted.
            listener.inBlackList(false);
        }else {
            listener.inBlackList(false);
        }
    }

    /**
     * position must be the same index that was used to fetch response from mIpUrlList, because
     * each branch parses only that service's format. Every failure returns "" rather than null,
     * which getCityInfo treats as a signal to try the next service, and an index above 3 also
     * returns "".
     */
    public static String getCityFromReponse(int position, String response) {
        // Index 0 expects JSON with code 0 and data.city, and returns the city unchanged, without
        // the suffix stripping the other branches apply.
        if (position == 0) {
            try {
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");
                LetoTrace.d(TAG, "resp: " + response);
                if (code == 0) {
                    JSONObject data = json.getJSONObject("data");
                    return data.getString("city");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (position == 1){
            try {
                String matchedJson = "";
                // When the pattern is absent, matchedJson stays "" and the JSON parse throws, which yields
                // "".
                String regex = "localAddress=(\\{.*\\})";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(response);
                // If the pattern occurs more than once, the last match is kept, and the greedy .*
                // extends to the final closing brace in the response.
                while (m.find()) {
                    matchedJson = m.group(1);
                }
                JSONObject json = new JSONObject(matchedJson);
                String city = json.getString("city");
                // Only names ending in 市 are accepted, with that character removed. A name with
                // any other ending yields "" and sends the lookup to the next service.
                if (city.endsWith("市")){
                    city = city.substring(0,city.length()-1);
                    return city;
                }else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }else if (position == 2){
            try {
                String matchedJson = "";
                // The lazy .*? stops at the first closing brace after returnCitySN, unlike the
                // greedy pattern in the branch above.
                String regex = "returnCitySN = (\\{.*?\\})";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(response);
                while (m.find()) {
                    matchedJson = m.group(1);
                }
                JSONObject json = new JSONObject(matchedJson);
                String city = json.getString("cname");
                if (city.endsWith("市")){
                    city = city.substring(0,city.length()-1);
                    return city;
                }else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }else if (position == 3){
            try {
                JSONObject json = new JSONObject(response);
                // Index 3 expects a top-level status of 1 and a top-level city. Any other status,
                // or a missing key, ends with "".
                int code = json.getInt("status");
                if (code == 1) {
                    String city = json.getString("city");
                    if (city.endsWith("市")){
                        city = city.substring(0,city.length()-1);
                        return city;
                    }else {
                        return "";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
