/*
 * Parses he_dc_config.json once into a list of HeDcConfigInfo and caches it in a static field.
 * getConfigList does the lazy load under the class lock. getAcTypeSet reduces the list to its
 * distinct acType values.
 */
package com.misarel.hei.android.config;

import com.google.gson.reflect.TypeToken;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * dc 配置，来自 assets/he_dc_config.json
 */
public class DcConfigManager {
    private static final String CONFIG_FILE = "he_dc_config.json";
    private static ArrayList<HeDcConfigInfo> configList;

    public static synchronized ArrayList<HeDcConfigInfo> getConfigList() {
        // The asset is read through HeSDKBuilder's application, so HeSDKBuilder.init must have run
        // before the first call.
        if (configList == null) {
            String json = CommonUtils.readAssetsTxt(HeSDKBuilder.getInstance().getApplication(), CONFIG_FILE);
            Object loaded = JsonUtils.fromJson(json, new TypeToken<ArrayList<HeDcConfigInfo>>() {
            }.getType());
            // A null parse result becomes an empty list, which is cached like any other, so the
            // file is never parsed again.
            configList = loaded == null ? new ArrayList<HeDcConfigInfo>() : (ArrayList<HeDcConfigInfo>) loaded;
        }
        return configList;
    }

    /**
     * Builds a new set on every call; repeated acTypes collapse into one entry.
     */
    public static Set<String> getAcTypeSet() {
        Set<String> acTypes = new HashSet<>();
        for (HeDcConfigInfo info : getConfigList()) {
            acTypes.add(info.getAcType());
        }
        return acTypes;
    }
}
