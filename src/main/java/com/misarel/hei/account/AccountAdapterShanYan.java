/*
 * Account adapter for one-key login with the local phone number. login reads the agreement and
 * privacy urls from the asset properties and opens the one-key page through OneKeyLoginManager.
 * isLoginAvailable reports whether a local number can be read. Results come back later through the
 * ChannelSDKLoginCallback given to login.
 */
package com.misarel.hei.account;

import android.app.Activity;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.misarel.gsp.android.ProjectPassPort;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.PropertiesUtils;

import java.util.Collections;
import java.util.Properties;

/**
 *@Desc：本机号码一键登录（闪验）
 */
public class AccountAdapterShanYan extends AccountAdapterBase {

    /**
     * Opens the one-key page that ProjectPassPort.getEConfig configures, with loginConfig as its
     * scene. The page reports "showAuthDialog success" once it shows; its one-key button hands the
     * token on to the user center, and its close, back and other-login actions report through
     * onFailed.
     */
    @Override
    public boolean login(Activity activity, boolean isSwitch, String loginConfig, final ChannelSDKLoginCallback callback) {
        // A missing key gives null, which is passed on to getEConfig as it is.
        Properties properties = PropertiesUtils.getPropertiesFromAssets(activity);
        OneKeyLoginManager.getInstance().openAuthPage(activity,
                ProjectPassPort.getEConfig(activity, callback, properties.getProperty("gsp_shanyan_agreement_url"), properties.getProperty("gsp_shanyan_privacy_url"), loginConfig),
                new OneKeyLoginManager.AuthPageListener() {
                    @Override
                    public void onShown() {
                        // Code 0 also means failure in ChannelSDKLoginCallback, so only the
                        // message tells this notice apart.
                        callback.onFailed(0, "showAuthDialog success");
                    }

                    // The token is passed as the session id and again inside the extra params,
                    // with an empty uid.
                    @Override
                    public void onToken(String token) {
                        // The extra params are what a login record keeps of this login.
                        callback.onLogin(token, "", JsonUtils.toJson(Collections.singletonMap("token", token)));
                    }
                });
        // false is returned at once, before the user acts; the outcome arrives later through
        // callback.
        return false;
    }

    /**
     * 本机号码可一键登录时可用
     */
    @Override
    public boolean isLoginAvailable() {
        return OneKeyLoginManager.getInstance().getLocalNumber(HeSDKBuilder.getInstance().getApplication()) != null;
    }
}
