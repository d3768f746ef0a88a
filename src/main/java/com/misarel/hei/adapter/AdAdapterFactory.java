/*
 * Builds ad-network adapters by reflection from the network code given, creating one new instance
 * per call.
 */
package com.misarel.hei.adapter;

import android.text.TextUtils;

import com.misarel.hei.adapter.function.AdvertAdapterBase;
import com.misarel.hei.android.utils.HeLog;

/**
 * 按广告网络代码创建 com.misarel.hei.advert.AdvertAdapter&lt;代码&gt;，未知或为空的代码返回 null。
 */
public class AdAdapterFactory {
    private static final String TAG = "[AdAdapterFactory] ";
    private static final String ADVERT_PACKAGE = "com.misarel.hei.advert.AdvertAdapter";
    private static final AdAdapterFactory instance = new AdAdapterFactory();

    private AdAdapterFactory() {
    }

    public static AdAdapterFactory getInstance() {
        return instance;
    }

    public AdvertAdapterBase getAdAdapter(String advertCode) {
        if (TextUtils.isEmpty(advertCode)) {
            return null;
        }
        try {
            // The trimmed code is appended to the package prefix, e.g. " Foo " loads
            // AdvertAdapterFoo. A missing class, an unusable constructor or a class that is not an
            // AdvertAdapterBase all end in the catch and return null.
            return (AdvertAdapterBase) Class.forName(ADVERT_PACKAGE + advertCode.trim()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            HeLog.e(TAG + "advert network not found: " + advertCode);
            return null;
        }
    }
}
