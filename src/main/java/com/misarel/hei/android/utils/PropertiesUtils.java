/*
 * Loads the SDK config from assets once and caches it for the process; later calls return the
 * cached Properties whatever context they pass.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取 assets/he_config.properties
 */
public class PropertiesUtils {
    private static final String CONFIG_FILE = "he_config.properties";
    private static final PropertiesUtils instance = new PropertiesUtils();
    /**
     * Shared cache filled by the first getPropertiesFromAssets call; the synchronized method keeps
     * concurrent first calls from loading it twice.
     */
    private static Properties properties;

    public static PropertiesUtils getInstance() {
        return instance;
    }

    /**
     * @return 配置，文件不存在时为空配置，不返回 null
     */
    public static synchronized Properties getPropertiesFromAssets(Context context) {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                HeLog.e("[PropertiesUtils] ", "read " + CONFIG_FILE + " failed", e);
            }
            // Assigned even after a failed read, so a missing file is cached as empty and is never
            // retried.
            properties = loaded;
        }
        return properties;
    }

    public String getBasicConfigValueFromAssets(Context context, String key) {
        // A key that is not present yields an empty string.
        return getPropertiesFromAssets(context).getProperty(key, "");
    }
}
