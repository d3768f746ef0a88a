package com.chuanglan.shanyan_sdk;

import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * STAND-IN for the one-key login SDK (not served by any registry). Only the members the SDK calls:
 * the auth page built from the last ShanYanUIConfig, its privacy check box, and closing the page.
 */
public class OneKeyLoginManager {
    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private ShanYanUIConfig authConfig;
    private CheckBox privacyCheckBox;
    private boolean authPageOpen;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    /**
     * Called by ShanYanUIConfig.Builder.build(): the auth page now shows that config.
     */
    public void showAuthPage(ShanYanUIConfig config) {
        authConfig = config;
        privacyCheckBox = null;
        authPageOpen = true;
    }

    public CheckBox getPrivacyCheckBox() {
        if (privacyCheckBox == null && authConfig != null && !authConfig.getCustomViews().isEmpty()) {
            privacyCheckBox = new CheckBox(authConfig.getCustomViews().get(0).getContext());
            privacyCheckBox.setChecked(authConfig.isPrivacyState());
        }
        return privacyCheckBox;
    }

    public boolean isAuthPageOpen() {
        return authPageOpen;
    }

    public void finishAuthActivity() {
        authPageOpen = false;
    }
}
