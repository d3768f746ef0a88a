/*
 * Holds the SDK's global state in one eager singleton. init reads the asset properties into fields
 * and encrypts the iv and secret with TinkUtil. It then sets up FileDownloader, loads the
 * configured channel adapters and runs each basic adapter's onCreateApplication and onCreate,
 * before starting the advert helper and the dc analytics SDK. The forwarded onResume, onPause and
 * onDestroy fan out to the same adapters; onResume also starts screenshot monitoring and calls the
 * account helper. Other helpers read configuration through the getters and share session flags
 * such as login, underage and the resume markers through the setters.
 */
package com.misarel.hei.android;

import android.app.Activity;
import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.func.screenshot.HeScreenShotMonitor;
import com.misarel.hei.android.helper.HeSDKAdvertHelper;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.TinkUtil;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * SDK 入口：游戏在第一个 Activity 中调用 init，并把 onResume、onPause、onDestroy 转发过来。
 * 配置来自 assets/he_config.properties。
 */
public class HeSDKBuilder {
    private static final String TAG = "[HeSDKBuilder] ";
    public static HeSDKBuilder instance = new HeSDKBuilder();

    /**
     * Set by init and returned by getActivity, so it stays the activity passed to the latest init
     * call.
     */
    private Activity activity;
    private Application application;
    private String appId;
    private String dcPlatform;
    private String serverNode;
    private String channelName;
    private String payChannelName;
    private String advert;
    private String cubeId;
    private boolean antiSwitch;
    private boolean testModule;
    private byte[] initIv;
    private byte[] initSecret;
    private String userCenterUrl;
    private String certUrl;
    private String dcUrl;
    private boolean initDcSuccess;
    /**
     * Counter behind getLogIndex; it starts at 0, so the first index handed out is 1.
     */
    private int logIndex;

    private boolean login;
    private boolean underage;
    private boolean resumeLogin;
    /**
     * Defaults to LOGIN; the one-argument setResumeLogin leaves it untouched, so a category set
     * earlier carries over.
     */
    private HeSDKAnalyticHelper.DcLoginCategory resumeLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
    private boolean resumeName;
    private String bindChannelName;
    /**
     * Verification code length, 6 until setCodeLength changes it.
     */
    private int codeLength = 6;
    private int coolDownSeconds;

    /**
     * Private so getInstance's single object holds all state.
     */
    private HeSDKBuilder() {
    }

    public static HeSDKBuilder getInstance() {
        return instance;
    }

    /**
     * Must run before any getter is used. Until then the configured strings are null and
     * getApplication is null, so HeKV and DcConfigManager cannot reach storage or assets.
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.application = activity.getApplication();
        Properties config = PropertiesUtils.getPropertiesFromAssets(activity);
        // Each missing key becomes an empty string rather than null.
        appId = config.getProperty("gsp_app_id", "");
        dcPlatform = config.getProperty("gsp_platform", "");
        serverNode = config.getProperty("gsp_server_node", "");
        channelName = config.getProperty("gsp_release_channel", "");
        payChannelName = config.getProperty("gsp_pay_channel", "");
        advert = config.getProperty("gsp_advert", "");
        cubeId = config.getProperty("gsp_cube_id", "");
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text gives
        // false.
        antiSwitch = Boolean.parseBoolean(config.getProperty("gsp_anti_switch", "false"));
        testModule = Boolean.parseBoolean(config.getProperty("gsp_test_mode", "false"));
        // Both values are encrypted right after reading, so only the encrypted bytes are kept in
        // the fields.
        initIv = TinkUtil.encrypt(config.getProperty("gsp_iv", "").getBytes(StandardCharsets.UTF_8));
        initSecret = TinkUtil.encrypt(config.getProperty("gsp_secret", "").getBytes(StandardCharsets.UTF_8));
        userCenterUrl = config.getProperty("gsp_user_center_url", "");
        certUrl = config.getProperty("gsp_cert_url", "");
        dcUrl = config.getProperty("gsp_dc_url", "");
        FileDownloader.setup(application);
        HeLog.d(TAG + "init appId = " + appId + ", serverNode = " + serverNode + ", channel = " + channelName);

        // The adapter list filled here is the one the lifecycle forwarders below iterate; channels
        // without a basic adapter are skipped throughout.
        ChannelAdapterFactory.getInstance().loadChannels(config.getProperty("gsp_channels", ""));
        for (ChannelAdapterBase channelAdapter : ChannelAdapterFactory.getInstance().getChannelAdapters()) {
            BasicAdapterBase basicAdapter = channelAdapter.getBasicAdapter();
            if (basicAdapter != null) {
                // onCreateApplication is delivered here from the activity, immediately before
                // onCreate, keeping the order BasicAdapterBase documents.
                basicAdapter.onCreateApplication(application);
                basicAdapter.onCreate(activity);
            }
        }
        // Ad and analytics setup follow the channel loop, so every channel SDK has had onCreate
        // before the advert helper and dc SDK start.
        HeSDKAdvertHelper.getInstance().onCreateApplication(application);
        HeSDKAnalyticHelper.getInstance().initDcSDK2();
    }

    public void onResume(Activity activity) {
        // A fresh WeakReference is built on each call so the monitor does not keep the activity
        // alive.
        HeScreenShotMonitor.getInstance().startMonitor(new WeakReference<>(activity));
        for (ChannelAdapterBase channelAdapter : ChannelAdapterFactory.getInstance().getChannelAdapters()) {
            if (channelAdapter.getBasicAdapter() != null) {
                channelAdapter.getBasicAdapter().onResume(activity);
            }
        }
        // Runs only after every channel adapter has received onResume.
        HeSDKAccountHelper.getInstance().resumeLogin();
    }

    public void onPause(Activity activity) {
        // Pairs with startMonitor in onResume, so monitoring covers only the time the activity is
        // resumed.
        HeScreenShotMonitor.getInstance().stopMonitor(new WeakReference<>(activity));
        for (ChannelAdapterBase channelAdapter : ChannelAdapterFactory.getInstance().getChannelAdapters()) {
            if (channelAdapter.getBasicAdapter() != null) {
                channelAdapter.getBasicAdapter().onPause(activity);
            }
        }
    }

    public void onDestroy(Activity activity) {
        for (ChannelAdapterBase channelAdapter : ChannelAdapterFactory.getInstance().getChannelAdapters()) {
            if (channelAdapter.getBasicAdapter() != null) {
                channelAdapter.getBasicAdapter().onDestroy(activity);
            }
        }
        // The advert helper is destroyed after all channel adapters.
        HeSDKAdvertHelper.getInstance().onDestroy(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    public String getServerNode() {
        return serverNode;
    }

    /**
     * 与 getServerNode 同一配置：CN 为国服，其余为海外
     */
    public DcServerNode getDCServerNode() {
        // Only the exact text CN maps to CN; an empty value, or lowercase cn, maps to OVERSEA.
        return DcServerNode.CN.name().equals(serverNode) ? DcServerNode.CN : DcServerNode.OVERSEA;
    }

    /**
     * 发行渠道
     */
    public String getChannelName() {
        return channelName;
    }

    public String getPayChannelName() {
        return payChannelName;
    }

    /**
     * 广告网络代码
     */
    public String getAdvert() {
        return advert;
    }

    public String getCubeId() {
        return cubeId;
    }

    public boolean isAntiSwitch() {
        return antiSwitch;
    }

    public boolean isTestModule() {
        return testModule;
    }

    /**
     * @return Tink 加密保存的 iv，使用前 TinkUtil.decrypt
     */
    public byte[] getInitIv() {
        // Returns the stored array itself, so writing into it changes the value held here.
        return initIv;
    }

    /**
     * @return Tink 加密保存的 secret，使用前 TinkUtil.decrypt
     */
    public byte[] getInitSecret() {
        return initSecret;
    }

    public String getUserCenterUrl() {
        return userCenterUrl;
    }

    public String getCertUrl() {
        return certUrl;
    }

    public String getDcUrl() {
        return dcUrl;
    }

    public boolean isInitDcSuccess() {
        return initDcSuccess;
    }

    public void setInitDcSuccess(boolean initDcSuccess) {
        this.initDcSuccess = initDcSuccess;
    }

    /**
     * 数据上报的序号，每次调用加一
     */
    public synchronized int getLogIndex() {
        // Pre-increments under the instance lock, so the first call returns 1 and two callers
        // never get the same number; past Integer.MAX_VALUE the count wraps to a negative value.
        return ++logIndex;
    }

    /**
     * 游戏未提交区服时的默认值
     */
    public String getServerId() {
        return "";
    }

    public String getZoneId() {
        return "";
    }

    public String getZoneName() {
        return "";
    }

    /**
     * 游戏是否已进服
     */
    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isUnderage() {
        return underage;
    }

    public void setUnderage(boolean underage) {
        this.underage = underage;
    }

    /**
     * 登录页面打开时为 true：游戏 onResume 时若仍为 true，则回调登录取消
     */
    public boolean isResumeLogin() {
        return resumeLogin;
    }

    public void setResumeLogin(boolean resumeLogin) {
        this.resumeLogin = resumeLogin;
    }

    /**
     * Sets the flag and the category together, so getResumeLoginCategory matches the page that set
     * the flag.
     */
    public void setResumeLogin(boolean resumeLogin, HeSDKAnalyticHelper.DcLoginCategory category) {
        this.resumeLogin = resumeLogin;
        this.resumeLoginCategory = category;
    }

    public HeSDKAnalyticHelper.DcLoginCategory getResumeLoginCategory() {
        return resumeLoginCategory;
    }

    /**
     * 实名页面打开时为 true：游戏 onResume 时若仍为 true，则回调实名取消
     */
    public boolean isResumeName() {
        return resumeName;
    }

    public void setResumeName(boolean resumeName) {
        this.resumeName = resumeName;
    }

    public String getBindChannelName() {
        return bindChannelName;
    }

    public void setBindChannelName(String bindChannelName) {
        this.bindChannelName = bindChannelName;
    }

    /**
     * 绑定的子渠道：没有任何流程设置它，上报时为空
     */
    public String getBindSubChannelName() {
        return "";
    }

    public int getCodeLength() {
        return codeLength;
    }

    /**
     * Stores any int as given, with no range check.
     */
    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    public void setCoolDownSeconds(int coolDownSeconds) {
        this.coolDownSeconds = coolDownSeconds;
    }
}
