/*
 * Builds analytics events for payment, login, push, server and other SDK steps as string maps, and
 * sends almost all of them through record. record first gives the event to compileDc, which acts
 * only on the googleplay channel. compileDc matches the event against rules from DcConfigManager,
 * and for each rule whose field conditions the event meets it sends a configured event to the
 * analytic adapters of each listed network through logEvent. record then records the event with
 * the shared GspDcAgent. A rule marked distinct stores a flag in HeSharedPreferences under its
 * event id, so its network event is sent only while that flag is absent.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class HeSDKAnalyticHelper {

    private static final String TAG = "[HeSDKAnalytic] ";
    /**
     * Assigned together with instance in the first getInstance call. Instance methods can only be
     * reached through getInstance, so it is set before any of them run.
     */
    private static GspDcAgent dcAgent;

    private static HeSDKAnalyticHelper instance;

    public static HeSDKAnalyticHelper getInstance(){
        if (instance == null) {
            instance = new HeSDKAnalyticHelper();
            dcAgent = GspDcAgent.getInstance();
        }
        return instance;
    }


    /**
     * 将事件分发到各网络渠道的分析适配器。
     *
     * @param activity
     * @param networkMap  网络渠道的配置
     * @param eventMap    Google配置的key-value 形式
     */
    public void logEvent(Activity activity, final Map<String, String> networkMap, final Map<String, String> eventMap) {

        // This loop only logs. The dispatch below walks the same entries again.
        if (networkMap != null) {
            for (Map.Entry<String, String> entry : networkMap.entrySet()) {
                HeLog.d(TAG + "onEvent call ..." + entry.getKey() + "  " + entry.getValue());
            }
        }
        if (null != networkMap && networkMap.size() > 0) {
            // Each key is a network type looked up in ChannelAdapterFactory, and its value is the
            // event name given to that network's analytic adapter. A key with no channel adapter,
            // or an adapter with no analytic part, is logged and skipped, so the other networks
            // still receive the event.
            for (Map.Entry<String, String> firebase : networkMap.entrySet()) {
                String networkType = firebase.getKey();
                String firebaseType = firebase.getValue();
                ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(networkType);

                if (channelAdapterBase != null) {
                    AnalyticAdapterBase analyticAdapterBase = channelAdapterBase.getAnalyticAdapter();
                    if (analyticAdapterBase != null) {
                        // eventMap may be null here when the matched rule does not ask for extra
                        // fields.
                        analyticAdapterBase.onEvent(activity, firebaseType, eventMap);
                    }else{
                        HeLog.d(TAG + "analyticAdapter null ...");
                    }
                }else{
                    HeLog.d(TAG + "channelAdapter null ...");
                }
            }
        }
    }

    public void dcPaymentStatus(HeiErrorCode errorCode, String setStep, String orderId, String message, String payDCCost) {
        // The timing fields are recorded as the strings "0".
        dcPayment(errorCode, setStep, orderId, message, payDCCost, 0, 0);
    }

    public void dcPayment(HeiErrorCode errorCode, String setStep, String orderId, String message, String payDCCost, long interTime, long loadDurationAll) {
        // Nothing is recorded, including the configured network events, until HeSDKBuilder reports
        // that DC initialization succeeded. Only the payment events check this.
        if (!HeSDKBuilder.getInstance().isInitDcSuccess()) {
            return;
        }
        String payChannel = HeSDKBuilder.getInstance().getPayChannelName();
        HashMap<String, String> map = new HashMap<>();
        map.put("category", "hei");
        map.put("sub_category", "payment");
        map.put("pay_message", message);
        map.put("pay_step", setStep);
        // Numbers become strings by concatenation with "". For example, an error value of 0 is
        // stored as "0".
        map.put("pay_code", "" + errorCode.getValue());
        map.put("pay_type", payChannel);
        map.put("order_id", orderId);
        map.put("goods_id", payDCCost);
        map.put("inter_time", "" + interTime);
        map.put("load_duration_all", "" + loadDurationAll);
        record("sdk_payment", map);
    }

    public void dcLvlUp(String userLevel, String currentNum) {
        // The level-up goes to the agent's dedicated method and also through compileDc. It skips
        // record, so the agent's generic record is not called for it.
        GspDcAgent.getInstance().dcLvlUp(userLevel, currentNum);
        HashMap<String, String> map = new HashMap<>();
        map.put("user_level", userLevel);
        compileDc("lvl_up", map);
    }

    /**
     * category is the value written to an event's category field. The enum name is used only by
     * getByName.
     */
    public enum DcLoginCategory {
        LOGIN("hei_login"),
        SWITCH("hei_switch"),
        BIND("hei_bind");

        private final String category;

        DcLoginCategory(String log) {
            this.category = log;
        }

        public String getCategory() {
            return category;
        }

        public String getLowerCaseCategory() {
            return category.toLowerCase();
        }

        /**
         * Compares the input exactly with the lowercased category. "hei_bind" gives BIND, while
         * "HEI_BIND" or null fall back to LOGIN.
         */
        public static DcLoginCategory get(String category) {
            for (DcLoginCategory data : DcLoginCategory.values()) {
                if (Objects.equals(data.getLowerCaseCategory(), category)) {
                    return data;
                }
            }
            return LOGIN;
        }

        /**
         * Matches enum names ignoring case, so "bind" gives BIND. Unknown names give LOGIN, and a
         * null argument throws NullPointerException from equalsIgnoreCase.
         */
        public static DcLoginCategory getByName(String category) {
            for (DcLoginCategory type : DcLoginCategory.values()) {
                if (category.equalsIgnoreCase(type.name())) {
                    return type;
                }
            }
            return LOGIN;
        }
    }

    public void dcLogin(
            DcLoginCategory category, String channelName, String subChannelName, String setStep, String result,
            String message, String channelUid, boolean isBindSuccess, int opSeq
    ) {
        this.dcLogin(
                category, channelName, subChannelName, setStep, result,
                message, channelUid, isBindSuccess, opSeq, 0, 0
        );
    }

    public void dcLogin(
            DcLoginCategory category, String channelName, String subChannelName, String setStep, String result,
            String message, String channelUid, boolean isBindSuccess, int opSeq, long interTime, long loadDurationAll
    ) {
        HashMap<String, String> map = new HashMap<>();
        map.put("category", category.getCategory());
        map.put("is_bind_account", "" + isBindSuccess);
        // A null or empty uid is stored as "".
        String finalUid = TextUtils.isEmpty(channelUid) ? "" : channelUid;
        // For BIND, the main channel fields describe the account already signed in, read from
        // HeSDKUserInfoManager, and the passed channel, sub-channel and uid move to the bind_*
        // keys below. LOGIN and SWITCH use the passed values directly.
        String realChannel = category == DcLoginCategory.BIND ? HeSDKUserInfoManager.getInstance().getUser().getFrom()
                : channelName;

        String realSubChannel = category == DcLoginCategory.BIND
                ? HeSDKUserInfoManager.getInstance().getUser().getSubChannelName()
                : subChannelName;

        String realChannelUid = category == DcLoginCategory.BIND
                ? HeSDKUserInfoManager.getInstance().getUser().getChannelUid()
                : finalUid;

        map.put("channel_name", realChannel);
        map.put("sub_channel_name", realSubChannel);
        map.put("channel_uid", realChannelUid);

        if (category == DcLoginCategory.BIND) {
            map.put("bind_sub_channel_name", subChannelName);
            map.put("bind_channel_name", channelName);
            map.put("bind_channel_uid", finalUid);
        }

        map.put("op_step", setStep);
        map.put("op_result",result);
        map.put("op_message", message);
        map.put("op_seq", "" + opSeq);
        map.put("inter_time", "" + interTime);
        map.put("load_duration_all", "" + loadDurationAll);

        // Login, logout, user info, anti and input-focus events all share the sdk_login action
        // type. They are told apart by their category or step fields.
        record("sdk_login", map);
    }


    public void dcLogout(String channelName, String subChannelName, String setStep, String message, String result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("category", "hei_logout");
        map.put("channel_name", channelName);
        map.put("sub_channel_name", subChannelName);
        map.put("op_step", setStep);
        map.put("op_message", message);
        map.put("op_result", result);
        record("sdk_login", map);
    }

    /**
     * The caller's map is recorded as given. compileDc and the agent both receive this same map
     * object.
     */
    public void dcUserInfo(HashMap<String, String> map) {
        record("sdk_login", map);
    }

    public void dcAnit(String setStep, String message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("category", "hei_anti");
        map.put("op_step", setStep);
        map.put("op_message", message);
        record("sdk_login", map);
    }


    public void dcShare(HashMap<String, String> map) {
        record("sdk_share", map);
    }

    public void dcPush(String setStep, JSONObject result) {
        HeLog.d(TAG + " dcPush  push_step : " + setStep);
        HashMap<String, String> map = new HashMap<>();
        map.put("push_step", setStep);
        // The whole JSON is stored as text, and three fields are copied out with optString, which
        // gives "" when a key is absent.
        map.put("push_result", result.toString());
        map.put("sdk_server_push_body", result.optString("sdk_server_push_body"));
        map.put("sdk_server_push_title", result.optString("sdk_server_push_title"));
        map.put("sdk_server_push_id", result.optString("sdk_server_push_id"));
        record("game_push", map);
    }

    public void dcPushRequest(String setStep, String result, String channelName, long interTime, long loadDurationAll) {
        HeLog.d(TAG + " dcPushRequest  push_step : " + setStep);
        HashMap<String, String> map = new HashMap<>();
        map.put("push_step", setStep);
        map.put("push_result", result);
        map.put("channel_name", channelName);
        map.put("inter_time", "" + interTime);
        map.put("load_duration_all", "" + loadDurationAll);
        record("game_push", map);
    }

    public void dcSwitchIcon(String icon_name, String icon_result) {
        HeLog.d(TAG + " dcSwitchIcon  iconName : " + icon_name);
        HashMap<String, String> map = new HashMap<>();
        map.put("icon_name", icon_name);
        map.put("category", "icon");
        map.put("icon_result", icon_result);
        record("sdk_server", map);
    }

    public void initDcSDK2() {
        if (dcAgent != null) {
            dcAgent.initDcSDK2();
        }
    }

    /**
     * compileDc runs before the agent records, so configured network events are sent first. Both
     * steps receive the same map instance.
     */
    public void record(String ac_type, HashMap<String, String> eventMap) {
        HeLog.d(TAG + "ac_type : " + ac_type);
        compileDc(ac_type, eventMap);
        if (dcAgent != null) {
            dcAgent.record(ac_type, eventMap);
        }
    }


    private void compileDc(String acType, HashMap<String, String> eventMap) {
        String channel = HeSDKBuilder.getInstance().getChannelName();
        // Every other channel skips rule matching entirely. A null channel name would throw
        // NullPointerException at this equals call.
        if (!channel.equals("googleplay")) {
            return;
        }

        // 1. 在dc配置文件中查看是否有当前事件
        boolean isContain = DcConfigManager.getAcTypeSet().contains(acType);
        HeLog.d(TAG + "当前事件： " + acType + " 命中配置文件： " + isContain);
        if (!isContain) {
            return;
        }
        // 2. dc配置文件中，有当前事件，根据该事件，获取相应的配置信息
        ArrayList<HeDcConfigInfo> configList = DcConfigManager.getConfigList();
        HeDcConfigInfo configInfo;
        Map<String, String> configFieldMap;
        // The loop does not compare each rule with acType. Only the field conditions decide which
        // rules fire, so one event can trigger several network events.
        for (int i = 0; i < configList.size(); i++) {
            configInfo = configList.get(i);
            HeLog.d( TAG + "事件info: " + configInfo.toString());
            configFieldMap = configInfo.getFieldMap();
            // 3. 判断当前事件，event中打点的字段条件，是否满足 configFieldMap 的配置条件
            if (configFieldMap == null || configFieldMap.size() == 0 || !mapContains(eventMap, configFieldMap)) {
                continue;
            }
            // 4. 满足配置条件，then 进一步的判断，如果需要去重时，该次事件是否存在于本地
            String eventId = configInfo.getEventId();
            boolean isDistinct = configInfo.isDistinct();
            boolean ifContainTagEvent = HeSharedPreferences.getBoolean(HeSDKBuilder.getInstance().getApplication(),eventId);
            HeLog.d(TAG + "本次 " + eventId +"  是否去重：" + isDistinct +
                    "  是否存在本地TAG：" + ifContainTagEvent);
            // 4.1 出现需要去重的情况时，且本地又存在，无需进行埋点
            if (isDistinct && ifContainTagEvent) {
                HeLog.d(TAG + "本次事件eventid需去重处理： " + acType);
                continue;
            }
            // 4.2 未去重时，标记当前事件id
            if (isDistinct) {
                HeSharedPreferences.put(HeSDKBuilder.getInstance().getApplication(),eventId, true ) ;
            }

            // 5. 查询是否需要添加额外的字段，和网络字段的配置的替换
            boolean isEventExtra = configInfo.isEventExtra();
            Map<String, String> networkMap = configInfo.getNetworkMap();
            // Without isEventExtra, the networks receive only the event name, with a null
            // parameter map.
            Map<String, String> firebaseExtra = isEventExtra ? eventMap : null;
            logEvent(HeSDKBuilder.getInstance().getActivity(), networkMap, firebaseExtra);
        }
    }

    /**
     * 判断 事件event中的字段，是否满足 配置文件 中的字段条件
     * @param eventMap    当前事件，事件字段条件
     * @param configFieldMap  配置文件，当前事件的字段条件
     *
     * above eventMap contain below configFieldMap
     */
    private boolean mapContains(Map<String, String> eventMap, Map<String, String> configFieldMap) {
        // Counts the config entries whose value equals the event's value for the same key.
        // Objects.equals treats a missing key as null. For example, config {a:1, b:2} matches
        // event {a:1, b:2, c:3} with count 2 = size, but against {a:1} the count is 1 and the
        // result is false.
        int count = 0;
        for (Map.Entry<String, String> item : configFieldMap.entrySet()) {
           if (Objects.equals(eventMap.get(item.getKey()), item.getValue())) {
                count++;
           }
        }

        if (configFieldMap.size() == count) {
            return true;
        }
        return false;
    }

    /**
     * Returns the current time so the caller can pass it back as currMil for the next step. For
     * example, currMil 1000 with the clock at 1500 records load_duration_all 500, while a currMil
     * of 0 or less records 0. Here inter_time holds the absolute timestamp.
     */
    public long dcServer(String setStep, String message, long currMil) {
        long curTime = System.currentTimeMillis();
        long loadDurationAll = 0;
        if (currMil > 0) {
            loadDurationAll = curTime - currMil;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("op_step", setStep);
        map.put("op_message", message);
        map.put("inter_time", "" + curTime);
        map.put("load_duration_all", "" + loadDurationAll);
        record("sdk_server", map);
        return curTime;
    }

    public void dcAdInit(String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("op_step", "analytics_init");
        map.put("channel_name", channelName);
        record("sdk_server", map);
    }

    public void dcAdAddiction(String channelName, String originalStr) {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin_event", originalStr);
        map.put("op_step", "analytics_addiction");
        map.put("channel_name", channelName);
        record("sdk_server", map);
    }

    public void dcInputFocus(DcLoginCategory category, String setStep, String result,
                             String message, String allStr, String channelName, String subChannelName, String channelUid, int opSeq) {
        HashMap<String, String> map = new HashMap<>();
        map.put("category", category.getCategory());
        // is_bind_account reflects whether the category is BIND, not whether a bind succeeded.
        map.put("is_bind_account", "" + Objects.equals(DcLoginCategory.BIND, category));
        map.put("op_step", setStep);
        map.put("op_result", result);
        map.put("op_message", message);
        // allStr is recorded under op_input_length exactly as the caller passes it.
        map.put("op_input_length", allStr);
        map.put("op_seq", "" + opSeq);

        String finalUid = TextUtils.isEmpty(channelUid) ? "" : channelUid;
        // Uses the same BIND remapping as dcLogin. The signed-in account fills the main fields,
        // and the passed values go to the bind_* keys.
        String realChannel = category == DcLoginCategory.BIND ? HeSDKUserInfoManager.getInstance().getUser().getFrom()
                : channelName;

        String realSubChannel = category == DcLoginCategory.BIND
                ? HeSDKUserInfoManager.getInstance().getUser().getSubChannelName()
                : subChannelName;

        String realChannelUid = category == DcLoginCategory.BIND
                ? HeSDKUserInfoManager.getInstance().getUser().getChannelUid()
                : finalUid;

        map.put("channel_name", realChannel);
        map.put("sub_channel_name", realSubChannel);
        map.put("channel_uid", realChannelUid);

        if (category == DcLoginCategory.BIND) {
            map.put("bind_sub_channel_name", subChannelName);
            map.put("bind_channel_name", channelName);
            map.put("bind_channel_uid", finalUid);
        }

        record("sdk_login", map);
    }
}
