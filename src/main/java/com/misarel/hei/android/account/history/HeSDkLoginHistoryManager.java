/*
 * Keeps a bounded history of login records, persisted as JSON in HeKV under one key. Two
 * structures are kept in step: a TreeSet sorted newest first, and a map from channelUid to the
 * same record objects. Changes mark the cached view dirty and write the set back to HeKV, while
 * clearAll removes the key instead. getRecentLoginRecords builds an unmodifiable list holding only
 * records flagged as logged in, and caches it until the next change. Records whose login state is
 * reset stay in the history but drop out of that list.
 */
package com.misarel.hei.android.account.history;

import com.google.gson.reflect.TypeToken;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class HeSDkLoginHistoryManager {
    private final TreeSet<HeLoginRecord> heLoginRecords;

    private final HashMap<String, HeLoginRecord> userToRecord;

    /**
     * Default cap of five records; a later setMaxSize applies to the next load or add, and
     * addLoginRecord trims any surplus.
     */
    private int maxSize = 5;

    private List<HeLoginRecord> cachedResult = null;
    /**
     * Starts true so the first getRecentLoginRecords call builds the list.
     */
    private boolean resultDirty = true;


    public HeSDkLoginHistoryManager() {
        heLoginRecords = new TreeSet<>();
        userToRecord = new HashMap<>();
        // Loading in the constructor means a new manager starts with whatever was last saved.
        loadFromMMKV();

    }

    private void loadFromMMKV() {
        String result = HeKV.getInstance().getString("he_login_loginRecords");
        TreeSet<HeLoginRecord> loadedRecords = JsonUtils.fromJson(result, new TypeToken<TreeSet<HeLoginRecord>>() {
        }.getType());

        // A null or empty parse result leaves the history empty.
        if (loadedRecords == null || loadedRecords.isEmpty()) {
            return;
        }
        for (HeLoginRecord hlr : loadedRecords) {
            // Stops once maxSize records are held; the loaded TreeSet iterates newest first, so
            // the oldest extras are the ones skipped.
            if (heLoginRecords.size() >= maxSize) {
                return;
            }

            /**
             * 登出后，不从历史登录记录中删除
             */

            userToRecord.put(hlr.getChannelUid(), hlr);
            heLoginRecords.add(hlr);
        }
    }

    private void saveToMMKV() {
        // The whole set is rewritten on each save, in its newest-first order.
        String result = JsonUtils.toJson(heLoginRecords);
        HeKV.getInstance().put("he_login_loginRecords", result);
    }


    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * 检查是否存在已登录的记录
     *
     * @return true:存在已登录的记录；false:不存在已登录的记录
     */
    public boolean checkLoginRecord() {
        List<HeLoginRecord> hlrs = getRecentLoginRecords();
        return hlrs != null && !hlrs.isEmpty();
    }


    public List<HeLoginRecord> getRecentLoginRecords() {
        // Rebuilds only when a change has marked the result dirty or the cache was cleared; until
        // then, callers get the same unmodifiable list object.
        if (resultDirty || cachedResult == null) {
            List<HeLoginRecord> tmp = new ArrayList<>();
            for (HeLoginRecord hlr : heLoginRecords) {
                // Records with isLogin false stay in the history but are left out of this list.
                if (!hlr.isLogin()) continue;
                tmp.add(hlr);
            }
            cachedResult = Collections.unmodifiableList(tmp);
            resultDirty = false;
        }
        return cachedResult;
    }

    /**
     * 添加新的纪录
     */
    public void addLoginRecord(HeLoginRecord newLoginRecord) {
        if (newLoginRecord == null) {
            return;
        }
        // The old entry for this uid is removed before the new one is added, because the TreeSet
        // locates entries by compareTo and a different lastLoginTime would otherwise leave both in
        // the set.
        if (userToRecord.containsKey(newLoginRecord.getChannelUid())) {
            heLoginRecords.remove(userToRecord.get(newLoginRecord.getChannelUid()));
        }
        heLoginRecords.add(newLoginRecord);
        userToRecord.put(newLoginRecord.getChannelUid(), newLoginRecord);
        // last() is the oldest login, so trimming evicts from the old end; with maxSize 5, adding
        // a sixth uid drops the least recent one from both the set and the map.
        while (heLoginRecords.size() > maxSize) {
            HeLoginRecord removed = heLoginRecords.last();
            heLoginRecords.remove(removed);
            userToRecord.remove(removed.getChannelUid());
        }
        resultDirty = true;
        saveToMMKV();
    }

    public void updateLoginRecord(UserInfo userInfo) {
        if (userInfo == null) return;
        if (!(userToRecord.containsKey(userInfo.getChannelUid()))) return;
        HeLoginRecord hlr = userToRecord.get(userInfo.getChannelUid());
        if (hlr == null) return;
        // The record is removed before updateInfo mutates it and re-added afterwards;
        // lastLoginTime is not touched, so it keeps its position in the order.
        heLoginRecords.remove(hlr);
        hlr.updateInfo(userInfo);
        heLoginRecords.add(hlr);
        userToRecord.put(userInfo.getChannelUid(), hlr);
        resultDirty = true;
        // If a list was already built, it is rebuilt right away so cachedResult holds the new
        // state before saving.
        if (cachedResult != null) {
            cachedResult = null;  // 刷新缓存
            getRecentLoginRecords();
        }
        saveToMMKV();
    }

    /**
     * 删除登录记录
     *
     * @param channelUid
     * @return 删除登录记录后剩余的登录记录
     */
    public List<HeLoginRecord> deleteLoginRecord(String channelUid) {
        // An unknown channelUid changes nothing and skips the save, but the current recent list is
        // still returned.
        if (userToRecord.containsKey(channelUid)) {
            HeLoginRecord hlr = userToRecord.get(channelUid);
            heLoginRecords.remove(hlr);
            userToRecord.remove(channelUid);
            resultDirty = true;
            saveToMMKV();
        }
        return getRecentLoginRecords();
    }

    /**
     * 获取最近登录的账号
     */
    public HeLoginRecord getLastLoginRecord() {
        // After the first call, getRecentLoginRecords returns the cached list, so all three calls
        // see the same list; index 0 is the newest logged-in record.
        if (getRecentLoginRecords() == null || getRecentLoginRecords().isEmpty()) {
            return null;
        } else {
            return getRecentLoginRecords().get(0);
        }
    }

    public void clearAll() {
        heLoginRecords.clear();
        userToRecord.clear();
        resultDirty = true;

        // Removes the stored key instead of saving an empty set; cachedResult is left as it is,
        // but resultDirty forces a rebuild on the next read.
        HeKV.getInstance().remove("he_login_loginRecords");
    }

    /**
     * 重制登出状态
     */
    public List<HeLoginRecord> resetLoginState(String channelUid) {
        // A null or unknown uid changes nothing and just returns the current list.
        if (channelUid == null) return getRecentLoginRecords();
        if (userToRecord.containsKey(channelUid)) {
            HeLoginRecord hlr = userToRecord.get(channelUid);
            if (hlr == null) {
                return getRecentLoginRecords();
            }
            // The record is removed and re-added around setLogin, so it stays in the history with
            // its flag cleared.
            heLoginRecords.remove(hlr);
            hlr.setLogin(false);
            heLoginRecords.add(hlr);
            resultDirty = true;
            saveToMMKV();
        }
        // Clearing the cache here forces a rebuild even when no record matched.
        cachedResult = null;
        return getRecentLoginRecords();
    }


}
