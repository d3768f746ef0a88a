/*
 * One entry of the dc configuration, with fields filled by JSON parsing in DcConfigManager and
 * exposed only through getters. acType feeds getAcTypeSet, and eventId is what HeSDKEventHelper
 * matches. networkMap goes to the analytics helper, and eventExtra decides whether the event's
 * parameters go with it.
 */
package com.misarel.hei.android.constants;

import java.util.Map;

/**
 * dc 配置中的一条：事件 acType 满足 fieldMap 时，按 networkMap（统计网络 -> 事件名）转发
 */
public class HeDcConfigInfo {
    private String acType;
    private String eventId;
    private Map<String, String> fieldMap;
    private boolean distinct;
    private boolean eventExtra;
    private Map<String, String> networkMap;

    public String getAcType() {
        return acType;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public boolean isEventExtra() {
        return eventExtra;
    }

    public Map<String, String> getNetworkMap() {
        return networkMap;
    }

    @Override
    public String toString() {
        return "HeDcConfigInfo{acType=" + acType + ", eventId=" + eventId + ", fieldMap=" + fieldMap
                + ", distinct=" + distinct + ", eventExtra=" + eventExtra + ", networkMap=" + networkMap + "}";
    }
}
