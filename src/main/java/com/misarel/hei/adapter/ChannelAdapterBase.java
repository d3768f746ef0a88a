/*
 * Base for channel descriptors. A subclass names the channel, its class and SDK version, and
 * overrides the get...AdapterClass methods for the features it has. The matching get...Adapter
 * methods turn those classes into instances through create and keep them in the five fields. Every
 * caller of one channel therefore shares the same feature adapter.
 */
package com.misarel.hei.adapter;

import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.android.utils.HeLog;

/**
 * 渠道描述：每个渠道声明自己提供的功能适配器类，本类按需创建一次并缓存，没有声明的功能返回 null。
 */
public abstract class ChannelAdapterBase {
    /**
     * Each field stays null until its getter succeeds. A null from create is not stored as a
     * result, so an undeclared or failing adapter is tried again on every call.
     */
    private AccountAdapterBase accountAdapter;
    private PayAdapterBase payAdapter;
    private ShareAdapterBase shareAdapter;
    private BasicAdapterBase basicAdapter;
    private AnalyticAdapterBase analyticAdapter;

    public abstract String getChannelName();

    public abstract String getClassName();

    public abstract String getSDKVersion();

    /**
     * Defaults to null; a channel that supports sharing overrides it.
     */
    public String getShareTypes() {
        return null;
    }

    public Class<?> getPayAdapterClass() {
        return null;
    }

    public Class<?> getAccountAdapterClass() {
        return null;
    }

    public Class<?> getShareAdapterClass() {
        return null;
    }

    public Class<?> getBasicAdapterClass() {
        return null;
    }

    public Class<?> getAnalyticAdapterClass() {
        return null;
    }

    public AccountAdapterBase getAccountAdapter() {
        if (accountAdapter == null) {
            accountAdapter = create(getAccountAdapterClass());
        }
        return accountAdapter;
    }

    public PayAdapterBase getPayAdapter() {
        if (payAdapter == null) {
            payAdapter = create(getPayAdapterClass());
        }
        return payAdapter;
    }

    public ShareAdapterBase getShareAdapter() {
        if (shareAdapter == null) {
            shareAdapter = create(getShareAdapterClass());
        }
        return shareAdapter;
    }

    public BasicAdapterBase getBasicAdapter() {
        if (basicAdapter == null) {
            basicAdapter = create(getBasicAdapterClass());
        }
        return basicAdapter;
    }

    public AnalyticAdapterBase getAnalyticAdapter() {
        if (analyticAdapter == null) {
            analyticAdapter = create(getAnalyticAdapterClass());
        }
        return analyticAdapter;
    }

    /**
     * Any reflection failure, including a constructor that throws, is logged and gives null. The
     * cast to T is unchecked, so a declared class of the wrong type passes here. It then fails
     * with ClassCastException in the calling getter instead.
     */
    @SuppressWarnings("unchecked")
    private <T> T create(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            return (T) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            HeLog.e("[ChannelAdapterBase] ", "create adapter failed: " + clazz.getName(), e);
            return null;
        }
    }
}
