package com.misarel.hei.stubs;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN real-name and anti-addiction server ("cube") of HeStandInServer, state in memory, per
 * app and game user: the account link passportForCube reports, the real-name record (the age
 * taken from the ID number), sharing a record between apps of the same origin id, online/offline
 * reports and the daily play time, counted from the first report, before or after verifying.
 * Failure codes: 1001 invalid ID number, 1002 name empty, 1003 no record to share.
 */
class StandInCube {
    /** a minor may play this long a day */
    static final int MINOR_SECONDS_PER_DAY = 3600;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private final Map<String, Record> records = new HashMap<>();

    /** A game user the cube knows; verified once it has an ID number. */
    static class Record {
        String loginChannel;
        String thirdPartyAppUserId;
        String thirdPartyUnionId;
        String name;
        String idCard;
        String originId;
        int age;
        boolean agreeToShare;
        int playedSeconds;
        long onlineSince;
    }

    synchronized JSONObject handle(String method, JSONObject p) throws Exception {
        String key = p.optString("appId") + ":" + p.optString("gameUserId");
        Record record = records.get(key);
        switch (method) {
            case "searchForCube":
                if (record != null && record.idCard != null) {
                    return HeStandInServer.success(verified(record));
                }
                Record other = shared(p.optString("originId"));
                if (other != null) {
                    return HeStandInServer.success(new JSONObject().put("status", 0).put("otherRealNameInfo",
                            new JSONObject().put("name", other.name.charAt(0) + "**").put("idCard", other.idCard.substring(0, 4) + "**********" + other.idCard.substring(14))));
                }
                return HeStandInServer.success(new JSONObject().put("status", 0).put("popupInfo", new JSONObject()
                        .put("popup", true).put("mode", "realname").put("title", "实名认证").put("content", "根据国家规定，游戏用户需完成实名认证")));
            case "addForCube2":
                if (p.optString("name").trim().isEmpty()) {
                    return HeStandInServer.failure(1002, "name empty");
                }
                Integer age = ageOf(p.optString("idCard"));
                if (age == null) {
                    return HeStandInServer.failure(1001, "invalid ID number");
                }
                Record added = records.computeIfAbsent(key, k -> new Record());
                added.name = p.optString("name");
                added.idCard = p.optString("idCard");
                added.originId = p.optString("originId");
                added.age = age;
                added.agreeToShare = p.optBoolean("agreeToShare");
                return HeStandInServer.success(verified(added));
            case "share2Cube":
                if (record == null || record.idCard == null) {
                    Record source = shared(p.optString("originId"));
                    if (source == null) {
                        return HeStandInServer.failure(1003, "no record to share");
                    }
                    record = records.computeIfAbsent(key, k -> new Record());
                    record.name = source.name;
                    record.idCard = source.idCard;
                    record.originId = source.originId;
                    record.age = source.age;
                }
                record.agreeToShare = true;
                return HeStandInServer.success(verified(record));
            case "updateForCube":
                record = records.computeIfAbsent(key, k -> new Record());
                if ("online".equals(p.optString("status"))) {
                    record.onlineSince = System.currentTimeMillis();
                } else if ("offline".equals(p.optString("status")) && record.onlineSince > 0) {
                    record.playedSeconds += (int) ((System.currentTimeMillis() - record.onlineSince) / 1000);
                    record.onlineSince = 0;
                }
                return HeStandInServer.success(new JSONObject());
            case "passportForCube":
                record = records.computeIfAbsent(key, k -> new Record());
                record.loginChannel = p.optString("loginChannel");
                record.thirdPartyAppUserId = p.optString("thirdPartyAppUserId");
                record.thirdPartyUnionId = p.optString("thirdPartyUnionId");
                return HeStandInServer.success(new JSONObject());
            default:
                return HeStandInServer.failure(47, "unknown method " + method);
        }
    }

    /** Lets a minor's play time pass, as if the game had run that long today. */
    synchronized void play(String appId, String gameUserId, int seconds) {
        records.get(appId + ":" + gameUserId).playedSeconds += seconds;
    }

    /** Whether a verified game user is online, as the last online/offline report left it. */
    synchronized boolean online(String appId, String gameUserId) {
        Record record = records.get(appId + ":" + gameUserId);
        return record != null && record.onlineSince > 0;
    }

    private Record shared(String originId) {
        for (Record record : records.values()) {
            if (!originId.isEmpty() && originId.equals(record.originId) && record.agreeToShare) {
                return record;
            }
        }
        return null;
    }

    /** status 1 with the age; for a minor also the anti-addiction fields. */
    private static JSONObject verified(Record record) throws Exception {
        JSONObject json = new JSONObject().put("status", 1).put("age", record.age).put("agreeToShare", record.agreeToShare);
        if (record.age >= 18) {
            return json;
        }
        int online = record.onlineSince > 0 ? (int) ((System.currentTimeMillis() - record.onlineSince) / 1000) : 0;
        int remain = Math.max(0, MINOR_SECONDS_PER_DAY - record.playedSeconds - online);
        return json.put("remainGameTime", remain)
                .put("playablePopupInfo", new JSONObject().put("popup", true).put("mode", "message")
                        .put("title", "防沉迷提示").put("content", "未成年用户每日游戏时间不超过" + MINOR_SECONDS_PER_DAY / 60 + "分钟"))
                .put("popupInfo", new JSONObject().put("popup", true).put("mode", "message").put("title", "防沉迷提示")
                        .put("content", remain > 0 ? "今日剩余游戏时间" + remain / 60 + "分钟" : "今日游戏时间已用完")
                        .put("btnClickAction", remain > 0 ? "close" : "logout"));
    }

    /** The age from an 18-digit resident ID number, or null when the number is not valid. */
    static Integer ageOf(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES.charAt(sum % 11) != idCard.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return null;
        }
    }
}
