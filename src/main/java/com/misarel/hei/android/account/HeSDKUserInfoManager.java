/*
 * Keeps the SDK's login state for one signed-in player as three UserInfo slots: a temp user filled
 * while a channel login is under way, a current user that has been checked and saved, and the user
 * of a bind flow. Login results reach the temp user through initTempUser, saveUserInfo and
 * mergeUserInfo, or through getServerUserInfo from server JSON. updateCurrentUserInfo and
 * saveLocalUserInfo then write it to shared preferences under "he_login_currentUserInfo" and
 * rebuild the current user from it. checkLocalUserInfo later reads that entry back to decide
 * whether a login can reuse it. submitUser takes the game's role reports, updates these slots and
 * forwards the reports to analytics, push and the channel adapter. The login-history manager is
 * updated only for mobile or email users with a OneKey or ShanYan sub-channel.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.account.history.HeSDkLoginHistoryManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKEventHelper;
import com.misarel.hei.android.helper.HeSDKPayHelper;
import com.misarel.hei.android.helper.HeSDKPushHelper;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.TinkUtil;

import java.util.Objects;

import org.json.JSONObject;

public class HeSDKUserInfoManager {

    private static final String TAG = "HeSDKUserInfoManager";
    /**
     * Gson with serializeNulls writes null fields as JSON null, so the stored user entry and the
     * log lines list every field even when it is unset.
     */
    Gson userInfoGson = new GsonBuilder().serializeNulls().create();
    /**
     * Temp user filled by channel and server login results. Callers should reach it through
     * getTempUser, which creates it on first use.
     */
    private UserInfo _user;//渠道参数
    /**
     * User that has passed the login flow and been persisted; rebuilt in saveLocalUserInfo.
     * getUser creates an empty one on first use, so it is never returned as null.
     */
    private UserInfo _currentLoginUserInfo;
    private UserInfo _bindUserInfo;//渠道参数

    private HeSDkLoginHistoryManager _loginHistoryManager;//登录历史记录

    /**
     * Set by initTempUser when the login source is the OneKey sub-channel, and set to true by
     * setPassportChannel and setShanYanChannel.
     */
    private boolean isPassportLogin = false;

    private HeSDKUserInfoManager() {
    }

    public boolean isPassportLogin() {
        return isPassportLogin;
    }

    //线程安全静态内部类单例模式
    public static HeSDKUserInfoManager getInstance() {
        // The holder class is initialised only on the first call, and the JVM runs that
        // initialisation once, so every caller gets the same instance.
        return HeSDKUserInfoManagerHolder.INSTANCE;
    }

    public HeSDkLoginHistoryManager getLoginHistoryManager() {
        // Created on first use. Afterwards the same manager is returned, so records added and
        // updated here all go through one object.
        if(_loginHistoryManager == null){
            _loginHistoryManager = new HeSDkLoginHistoryManager();
        }
        return _loginHistoryManager;
    }

    private static class HeSDKUserInfoManagerHolder {
        private static final HeSDKUserInfoManager INSTANCE = new HeSDKUserInfoManager();
    }

    /**
     * 渠道参数保存在此对象，用于验证，其他地方勿用
     *
     * @return UserInfo
     */
    public UserInfo getTempUser() {
        if (_user == null) {
            _user = new UserInfo();
        }
        return _user;
    }

    /**
     * 经过校验过的，主要用于游戏时的登陆状态判断及获取，其他地方勿用
     *
     * @return UserInfo
     */
    public UserInfo getUser() {
        if (_currentLoginUserInfo == null) {
            _currentLoginUserInfo = new UserInfo();
        }
        return _currentLoginUserInfo;
    }

    public UserInfo getKvUserInfo(Context activity) {
        return UserInfo.getEntry(HeSharedPreferences.getString(activity, "he_login_currentUserInfo"));
    }

    /**
     * Picks the first user that has a non-empty channelUid, in this order: current user, the
     * stored preferences entry, then the temp user. If none has one, an empty UserInfo is
     * returned, so callers never get null. The stored entry is read and parsed again for each of
     * its two uses.
     */
    public UserInfo getLogoutUserInfo(Context activity){
        if(getUser() != null && !TextUtils.isEmpty(getUser().getChannelUid())){
            return getUser();
        }else if(getKvUserInfo(activity) != null && !TextUtils.isEmpty(getKvUserInfo(activity).getChannelUid())){
            return getKvUserInfo(activity);
        }else if(getTempUser() != null && !TextUtils.isEmpty(getTempUser().getChannelUid())){
            return getTempUser();
        }else{
            return new UserInfo();
        }
    }
    public UserInfo getBindUserInfo() {
        return _bindUserInfo;
    }

    public void setBindUserInfo(UserInfo _bindUserInfo) {
        this._bindUserInfo = _bindUserInfo;
    }

    /**
     * Drops any previous temp user, so a new login starts with only its source and an empty
     * sub-channel. isPassportLogin becomes true only when from equals the OneKey lower name, and
     * false for any other source.
     */
    public UserInfo initTempUser(String from) {
        _user = null;
        _user = new UserInfo();
        _user.setFrom(from);
        _user.setSubChannelName("");
        isPassportLogin = Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), from);
        return _user;
    }

    /**
     * 服务端获取归档信息后，保存用户信息到SDK
     *
     * @param channelName 渠道名称
     * @param serverJson  服务端推送消息
     */
    public void saveUserInfo(String channelName, String serverJson) {
        // Parses the server JSON with getServerUserInfo, which never returns null, and merges it
        // into the temp user rather than replacing it.
        saveUserInfo(channelName, getServerUserInfo(serverJson), false);
    }

    /**
     * 渠道返回用户信息时，保存用户信息到SDK
     *
     * @param channelName 渠道名称
     * @param userInfo    需要保存的用户信息
     */
    public void saveUserInfo(String channelName, UserInfo userInfo, boolean tempUserSave) {

        String userStr = "临时保存用户信息：loginChannelName = " + channelName + " userInfo = " + (userInfo == null ? null : userInfo.toJson());
        HeLog.d(TAG + " saveUserInfo call ..." + userStr);

        if (userInfo == null) {
            HeLog.d(TAG + " saveUserInfo call ...userInfo is null");
            return;
        }else if(tempUserSave){
            _user = JsonUtils.fromJson(JsonUtils.toJson(userInfo),UserInfo.class);
            return;
        }

        // Writes into the _user field as it stands, so a temp user must already exist from
        // initTempUser, getTempUser or an earlier save.
        mergeUserInfo(_user, userInfo);
    }

    /**
     * Copies each string field of userInfo onto user only when it is non-empty, so a partial
     * update never blanks a value already known. For example, merging {userID:"", level:"5"} keeps
     * the old userID and sets level to "5".
     */
    public void mergeUserInfo(UserInfo user, UserInfo userInfo) {
        //用户ID相关
        if (!TextUtils.isEmpty(userInfo.getUserID())) {
            user.setUserID(userInfo.getUserID());
        }
        if (!TextUtils.isEmpty(userInfo.getUserName())) {
            user.setUserName(userInfo.getUserName());
        }
        if (!TextUtils.isEmpty(userInfo.getPhoneNum())) {
            user.setPhoneNum(userInfo.getPhoneNum());
        }
        if (!TextUtils.isEmpty(userInfo.getChannelUserName())) {
            user.setChannelUserName(userInfo.getChannelUserName());
        }
        if (!TextUtils.isEmpty(userInfo.getChannelUid())) {
            user.setChannelUid(userInfo.getChannelUid());
        }
        if (!TextUtils.isEmpty(userInfo.getChannelToken())) {
            user.setChannelToken(userInfo.getChannelToken());
        }
        if (!TextUtils.isEmpty(userInfo.getFrom())) {
            user.setFrom(userInfo.getFrom());
        }
        if (!TextUtils.isEmpty(userInfo.getSubChannelName())) {
            user.setSubChannelName(userInfo.getSubChannelName());
        }
        if (!TextUtils.isEmpty(userInfo.getLevel())) {
            user.setLevel(userInfo.getLevel());
        }
        //用于实名认证
        if (!TextUtils.isEmpty(userInfo.getAge())) {
            user.setAge(userInfo.getAge());
        }
        if (!TextUtils.isEmpty(userInfo.getGender())) {
            user.setGender(userInfo.getGender());
        }

        if (!TextUtils.isEmpty(userInfo.getGameServerId())) {
            user.setGameServerId(userInfo.getGameServerId());
        }

        if (!TextUtils.isEmpty(userInfo.getGameZoneId())) {
            user.setGameZoneId(userInfo.getGameZoneId());
        }

        if (!TextUtils.isEmpty(userInfo.getGameZoneName())) {
            user.setGameZoneName(userInfo.getGameZoneName());
        }

        //登录、注册标记
        user.setLogin(userInfo.isLogin());
        user.setNewUser(userInfo.isNewUser());

        //用于实名认证，已进行实名认证标记
        if (!TextUtils.isEmpty(userInfo.getVerified())) {
            user.setVerified(userInfo.getVerified());
        }

        //以下用于日志统计
        if (!TextUtils.isEmpty(userInfo.getPartyid())) {
            user.setPartyid(userInfo.getPartyid());
        }
        if (!TextUtils.isEmpty(userInfo.getPartyname())) {
            user.setPartyname(userInfo.getPartyname());
        }
        if (!TextUtils.isEmpty(userInfo.getPartyroleid())) {
            user.setPartyroleid(userInfo.getPartyroleid());
        }
        if (!TextUtils.isEmpty(userInfo.getPartyrolename())) {
            user.setPartyrolename(userInfo.getPartyrolename());
        }
        if (!TextUtils.isEmpty(userInfo.getPower())) {
            user.setPower(userInfo.getPower());
        }
        if (!TextUtils.isEmpty(userInfo.getType())) {
            user.setType(userInfo.getType());
        }
        if (!TextUtils.isEmpty(userInfo.getRoleCTime())) {
            user.setRoleCTime(userInfo.getRoleCTime());
        }

        //以下用数据统计
        if (!TextUtils.isEmpty(userInfo.getProvince())) {
            user.setProvince(userInfo.getProvince());
        }
        if (!TextUtils.isEmpty(userInfo.getCity())) {
            user.setCity(userInfo.getCity());
        }
        if (!TextUtils.isEmpty(userInfo.getCountry())) {
            user.setCountry(userInfo.getCountry());
        }
        if (!TextUtils.isEmpty(userInfo.getHeadimgurl())) {
            user.setHeadimgurl(userInfo.getHeadimgurl());
        }
        if (!TextUtils.isEmpty(userInfo.getPrivilege())) {
            user.setPrivilege(userInfo.getPrivilege());
        }
        if (!TextUtils.isEmpty(userInfo.getUnionid())) {
            user.setUnionid(userInfo.getUnionid());
        }
        if (!TextUtils.isEmpty(userInfo.getRefresh_token())) {
            user.setRefresh_token(userInfo.getRefresh_token());
        }
        if (!TextUtils.isEmpty(userInfo.getHeiToken())) {
            user.setHeiToken(userInfo.getHeiToken());
        }
        if (!TextUtils.isEmpty(userInfo.getSign())) {
            user.setSign(userInfo.getSign());
        }
        user.setOpenLimit(userInfo.isOpenLimit());
        if(!TextUtils.isEmpty(userInfo.getSdkUid())){
            user.setSdkUid(userInfo.getSdkUid());
        }
        if(!TextUtils.isEmpty(userInfo.getExpireTime())){
            user.setExpireTime(userInfo.getExpireTime());
        }
        // Runs after all the copying, so for mobile users with a unionid the channel user name
        // always comes from CommonUtils.replacePhoneNum, even if userInfo supplied its own name.
        if(!TextUtils.isEmpty(user.getUnionid()) && Objects.equals(HeLoginChannel.mobile.name(), user.getFrom())){
            user.setChannelUserName(CommonUtils.replacePhoneNum(user.getUnionid(), true));
        }
    }


    /**
     * 更新本地化UserInfo
     */
    public void updateCurrentUserInfo(Context activity) {

        if (getTempUser() == null) {
            return;
        }

        //先清除之前存储在本地的用户信息，游戏可能会因为channelUid缓存的问题给其他渠道用户发送PUSH消息，造成扩散等问题
        if (getUser() != null && !TextUtils.isEmpty(getUser().getChannelUid())) {
            String channelUid = getUser().getChannelUid();
            String subChannelName = getUser().getSubChannelName();
            String channelLoginName = getUser().getFrom();
            HeSharedPreferences.put(activity, "he_login_currentUserInfo", "");
            HeLog.d(TAG + " updateCurrentUserInfo call ...清除上次登录的用户信息：channelUid = " + channelUid + " channelLoginName = " + channelLoginName + " subChannelName = " + subChannelName + " userInfo = " + userInfoGson.toJson(_currentLoginUserInfo));
        }

        // Persists the temp user and rebuilds _currentLoginUserInfo from it. The log line below
        // reads the new current user, so it must come after this call.
        saveLocalUserInfo(activity, getTempUser());

        String userStr = "更新本地用户信息：channelUid = " + _currentLoginUserInfo.getChannelUid() + " expireTime = " + _currentLoginUserInfo.getLongExpireTime() + " userInfo = " + userInfoGson.toJson(_currentLoginUserInfo);
        HeLog.d(TAG + " updateCurrentUserInfo call ..." + userStr);
    }

    /**
     * Copies game-side role data from source onto target, which is the temp, current or bind user.
     * Identity fields are copied only when non-empty. Server and zone values fall back to the
     * values in HeSDKBuilder when the game leaves them empty.
     */
    public void updateUserInfoForGame(Context activity, UserInfo source, UserInfo target){

        if(source == null || target == null){
            return;
        }
        if(!TextUtils.isEmpty(source.getUserID())){
            HeSDKBaseInfo.getInstance().setUserId(source.getUserID());
            target.setUserID(source.getUserID());
        }
        if(!TextUtils.isEmpty(source.getUserName())){
            // Names longer than 20 characters are cut to their first 19 characters. A 25-character
            // name becomes 19 characters, and a 20-character name is kept whole.
            target.setUserName(source.getUserName().length() > 20 ? source.getUserName().substring(0,19) : source.getUserName());
        }
        if(!TextUtils.isEmpty(source.getLevel())){
            target.setLevel(source.getLevel());
        }
        if(!TextUtils.isEmpty(source.getType())){
            target.setType(source.getType());
        }
        // originId is always written, as "" when absent, so a previous role's originId does not
        // carry over.
        target.setOriginId(TextUtils.isEmpty(source.getOriginId()) ? "" : source.getOriginId());
        target.setGameServerId(TextUtils.isEmpty(source.getGameServerId()) ?
                HeSDKBuilder.getInstance().getServerId() :
                source.getGameServerId());
        target.setGameZoneId(TextUtils.isEmpty(source.getGameZoneId()) ?
                HeSDKBuilder.getInstance().getZoneId() :
                source.getGameZoneId());
        target.setGameZoneName(TextUtils.isEmpty(source.getGameZoneName()) ?
                HeSDKBuilder.getInstance().getZoneName() :
                source.getGameZoneName());
    }

    /**
     * 本地化UserInfo
     */
    public void saveLocalUserInfo(Context activity, UserInfo userInfo) {
        // The JSON is stored before setLogin(true), so the stored entry keeps the login flag of
        // the given userInfo, while the in-memory current user is always marked logged in.
        HeSharedPreferences.put(activity, "he_login_currentUserInfo", userInfoGson.toJson(userInfo));
        // _currentLoginUserInfo is rebuilt from the JSON form of userInfo rather than assigned the
        // same reference.
        _currentLoginUserInfo = JsonUtils.fromJson(JsonUtils.toJson(userInfo),UserInfo.class);
        _currentLoginUserInfo.setLogin(true);
        // Refreshes login history for the new current user. updateLoginRecord ignores users that
        // are not mobile or email with a OneKey or ShanYan sub-channel.
        updateLoginRecord(_currentLoginUserInfo);
        String userStr = "将用户信息本地化：channelUid = " + _currentLoginUserInfo.getChannelUid() + " expireTime = " + _currentLoginUserInfo.getLongExpireTime() + " userInfo = " + userInfoGson.toJson(_currentLoginUserInfo);
        HeLog.d(TAG + " saveLocalUserInfo call ..." + userStr);
    }

    /**
     * 服务端获取归档信息
     *
     * @param serverJson 服务端推送消息
     * @return UserInfo
     */
    public UserInfo getUserInfo(String serverJson) {
        HeLog.d(TAG + " saveUserInfo call ...");
        UserInfo userInfo = new UserInfo();
        if (TextUtils.isEmpty(serverJson)) {
            return userInfo;
        }

        String channelUid = "";
        String channelToken = "";
        String heiToken = "";
        String refreshToken = "";
        String unionid = "";
        String nickname = "";
        String headImgUrl = "";
        String adult = "";
        String age = "";
        String sign = "";
        long expireTime = 0L;
        String sdkUid = "";
        try {
            JSONObject json = new JSONObject(serverJson);
            channelUid = json.optString("channelUid");
            channelToken = json.optString("channelToken");
            heiToken = json.optString("heiToken");
            refreshToken = json.optString("refresh_token");
            unionid = json.optString("unionid");
            nickname = json.optString("nickname");
            headImgUrl = json.optString("headImgUrl");
            adult = json.optString("adult");
            age = json.optString("age");
            sign = json.optString("sign");
            expireTime = json.optLong("expireTime");
            sdkUid = json.optString("sdkUid");
            if (!TextUtils.isEmpty(channelUid)) {
                userInfo.setChannelUid(channelUid);
            }
            if (!TextUtils.isEmpty(channelToken)) {
                userInfo.setChannelToken(channelToken);
            }
            if (!TextUtils.isEmpty(heiToken)) {
                userInfo.setHeiToken(heiToken);
            }
            if (!TextUtils.isEmpty(refreshToken)) {
                userInfo.setRefresh_token(refreshToken);
            }
            if (!TextUtils.isEmpty(unionid)) {
                userInfo.setUnionid(unionid);
            }
            if (!TextUtils.isEmpty(nickname)) {
                userInfo.setChannelUserName(nickname);
            }
            if (!TextUtils.isEmpty(headImgUrl)) {
                userInfo.setHeadimgurl(headImgUrl);
            }
            if (!TextUtils.isEmpty(adult)) {
                userInfo.setVerified(adult);
            }
            if (!TextUtils.isEmpty(age)) {
                userInfo.setAge(age);
            }
            if (!TextUtils.isEmpty(sign)) {
                userInfo.setSign(sign);
            }
            // A zero expiry means absent. Any other value is stored as its decimal string, for
            // example 1234 becomes "1234".
            if (expireTime != 0) {
                userInfo.setExpireTime(expireTime + "");
            }
            if(!TextUtils.isEmpty(sdkUid)){
                userInfo.setSdkUid(sdkUid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }


    /**
     * 游戏提交用户信息
     *
     * @param activity activity
     * @param userInfo userInfo
     */
    public void submitUser(Activity activity, UserInfo userInfo) {
        if (userInfo == null) {
            HeLog.d(TAG + " submitUser, UserInfo is null");
            return;
        }

        String gameUInfo = userInfoGson.toJson(userInfo);
        HeLog.d(TAG + " submitUser, UserInfo = " + gameUInfo);

        //上报必传参数的校验
        String userId = userInfo.getUserID();
        if (TextUtils.isEmpty(userId)) {
            HeLog.d(TAG + " submitUser," + "接口缺少 userId 字段");
            return;
        }
        if (TextUtils.isEmpty(userInfo.getType())) {
            HeLog.d(TAG + " submitUser," + "接口缺少 type 字段");
            return;
        }
        // getType() is known to be non-empty here, so calling equals on it cannot throw.
        if (TextUtils.isEmpty(userInfo.getRoleCTime()) && userInfo.getType().equals("createRole")) {
            HeLog.d(TAG + " submitUser," + "接口缺少 roleCTime 字段");
            return;
        }
        // The report's own userInfo gets userId as its name when the game sends none. This object
        // is then copied into the user slots and sent to the channel.
        if (TextUtils.isEmpty(userInfo.getUserName())) {
            userInfo.setUserName(userId);
        }
        //模拟支付
        if(userInfo.getType().equals("purchase")){
            HeLog.d(TAG + " 模拟付费测试");
            HeSDKEventHelper.getInstance().onPurchaseEventUpdate(activity, "1", "CNY");
        }

        // On enterServer, game fields go onto the temp user, because setGameUserIdForGSP then
        // persists the temp user through updateCurrentUserInfo. All other actions write onto the
        // current user and persist it straight away, if one is logged in (saving logs it in).
        UserInfo.UserActionType actionType = UserInfo.UserActionType.getActionType(userInfo.getType());
        updateUserInfoForGame(activity, userInfo,
                actionType == UserInfo.UserActionType.enterServer ? getTempUser() : getUser());
        //进服之外的上报直接更新本地化的用户信息
        if (actionType != UserInfo.UserActionType.enterServer && isLogin()) {
            saveLocalUserInfo(activity, getUser());
        }

        switch (actionType) {
            case enterServer:
                // Persists the temp user, which now holds the game fields, before the steps below,
                // so the login state is saved before pay and event helpers run.
                setGameUserIdForGSP(activity, userInfo);

                HeSDKPayHelper.getInstance().queryMissOrder(activity);

                HeSDKBuilder.getInstance().setLogin(true);

                //热云在线(启动)设置
                HeSDKCubeHelper.getInstance().updateGameDate(activity, "online");

                //设置事件追踪状态到登录完成
                HeSDKEventHelper.getInstance().onLoginEventUpdate(activity);
                break;
            case bindUser:
                // A bind report needs a bind user set earlier by setBindUserInfo. Without one, the
                // report continues to the channel sync but skips the bind steps.
                if (_bindUserInfo == null) {
                    HeLog.d(TAG + " bindUser, _bindUserInfo is null");
                    break;
                }
                HeLog.d(TAG + " 上报账号绑定");
                //补充UnionID数据
                HeSDKAccountDcHelper.dcUserInfo(
                        TinkUtil.encrypt("YOUR_KW_KEY".getBytes()),
                        TinkUtil.encrypt("YOUR_KW_IV".getBytes()),
                        HeSDKBuilder.getInstance().getBindChannelName(),
                        HeSDKBuilder.getInstance().getBindSubChannelName(),
                        _bindUserInfo.getChannelUid(),
                        _bindUserInfo.getUnionid(),
                        "bind");
                // The game's role fields are added to the bind user after the dc report, so the
                // report carries only the bind channel data.
                updateUserInfoForGame(activity, userInfo, _bindUserInfo);
                HeSDKCubeHelper.getInstance().passportUserInfo(activity, _bindUserInfo, HeSDKBuilder.getInstance().getBindChannelName());
                break;
            case levelUp:
                HeLog.d(TAG + " 上报角色升级点");
                //角色升级
                HeSDKAnalyticHelper.getInstance().dcLvlUp(userInfo.getLevel(), userInfo.getUserID());
                break;
            case exitServer:
                //热云下线设置
                HeSDKCubeHelper.getInstance().updateGameDate(activity, "offline");
                // Clears the builder's login flag; enterServer sets it again.
                HeSDKBuilder.getInstance().setLogin(false);
                HeSDKCubeHelper.getInstance().onUserLeave();
                break;
            case createRole:
                //设置事件追踪状态到注册完成
                HeSDKEventHelper.getInstance().onRegisterEventUpdate(activity);
                break;
            case tutorialFinish:
                //设置事件追踪状态到教学完成
                HeSDKEventHelper.getInstance().onTutorialFinishEventUpdate(activity);
                break;

            default:
                break;
        }

        // Read after the switch, so an enterServer report sees the current user just rebuilt from
        // the temp user. A current user with an empty from means no channel sync.
        String userFromChannel = getUser().getFrom();
        if (TextUtils.isEmpty(userFromChannel)) {
            HeLog.d(TAG + " 游戏未登录，不同步数据给渠道");
            return;
        }

        // A channel with no registered adapter is silently skipped.
        ChannelAdapterBase adapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(userFromChannel);

        if (adapterBase != null) {
            adapterBase.getAccountAdapter().submitUser(activity, userInfo);
        }
    }

    /**
     * Runs only when the game's userID is non-empty; submitUser has already rejected empty ones.
     * updateCurrentUserInfo must run first, because getUser() below must return the user just
     * persisted from the temp user, which the dc report and passport call use.
     */
    private void setGameUserIdForGSP(Activity activity, UserInfo userInfo) {
        String userName = userInfo.getUserName();
        String userID = userInfo.getUserID();
        HeLog.d(TAG + "Game call Android   setGameUserIdForGSP =" + userName + "  " + userID);
        if (!TextUtils.isEmpty(userID)) {
            HeLog.d(TAG + "set UserID to DC");
            updateCurrentUserInfo(activity);
            //补充gameUserId
            HeSharedPreferences.put(activity, "he_userId", userID);

            //推送别名设置
            HeSDKPushHelper.getInstance().setAlias(activity, userID);

            UserInfo info = getUser();
            HeSDKAccountDcHelper.dcUserInfo(
                    TinkUtil.encrypt("YOUR_KW_KEY".getBytes()),
                    TinkUtil.encrypt("YOUR_KW_IV".getBytes()),
                    info.getFrom(),
                    info.getSubChannelName(),
                    info.getChannelUid(),
                    info.getUnionid(),
                    "login"
            );
            HeSDKCubeHelper.getInstance().passportUserInfo(activity, info, info.getFrom());
        }
    }

    /**
     * 检验是否有缓存，如果有，是否有效，失效静默刷新token，最终成功后回调成功
     *
     * @param activity       activity
     * @param loginCategory  loginCategory
     * @param channelName    当前登录方式
     * @param subChannelName 当前子登录方式
     * @return boolean
     */

    public boolean checkLocalUserInfo(Activity activity, HeSDKAnalyticHelper.DcLoginCategory loginCategory, String channelName, String subChannelName) {
        UserInfo user = UserInfo.getEntry(HeSharedPreferences.getString(activity, "he_login_currentUserInfo"));
        if (user == null) {
            HeLog.d(TAG + "checkLocalUserInfo 当前登录渠道" + channelName + ", subChannelName: " + subChannelName + ", 没有缓存信息...");
            return false;
        }
        HeLog.d(TAG + " checkLocalUserInfo 当前登录过期时间为 ： " + user.getExpireTime());
        HeLog.d(TAG + " checkLocalUserInfo 当前登录时间为 ： " + System.currentTimeMillis());
        HeLog.d(TAG + " checkLocalUserInfo 当前登录ChannelName ：" + user.getFrom());
        HeLog.d(TAG + " checkLocalUserInfo 当前登录SubChannelName ：" + user.getSubChannelName());
        // getLongExpireTime is compared with System.currentTimeMillis(). An expiry equal to now
        // already counts as expired.
        if(System.currentTimeMillis() >= user.getLongExpireTime()
                || loginCategory == HeSDKAnalyticHelper.DcLoginCategory.SWITCH
                || loginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND){
            return false;
        }

        // OneKey here needs both the requested channel and the cached sub-channel to be the OneKey
        // lower name.
        boolean isOneKey = HeLoginSubChannel.OneKey.getLowerName().equals(channelName)
                && HeLoginSubChannel.OneKey.getLowerName().equals(user.getSubChannelName());
        boolean isShanYan = HeLoginSubChannel.ShanYan.getLowerName().equals(user.getSubChannelName());

        boolean isMobile = HeLoginChannel.mobile.name().equals(user.getFrom());
        boolean isEmail = HeLoginChannel.email.name().equals(user.getFrom());
        boolean isQQ = HeLoginChannel.qq.name().equals(user.getFrom());
        boolean isWeChat = HeLoginChannel.wechat.name().equals(user.getFrom());
        boolean isGuest = HeLoginChannel.guest.name().equals(user.getFrom());

        // A OneKey cache whose from is none of mobile, email, qq, wechat or guest cannot be
        // reused. The temp user is reset to that source with a OneKey sub-channel and a full login
        // is started.
        if (isOneKey && !isMobile && !isEmail && !isGuest && !isQQ && !isWeChat) {
            initTempUser(user.getFrom());
            getTempUser().setSubChannelName(HeLoginSubChannel.OneKey.getLowerName());
            HeLog.d(TAG + "checkLocalUserInfo 当前登录方式是onekey, channelName: " + channelName + ", subChannelName: " + subChannelName + ", 需要重新走登录流程");
            HeSDKAccountHelper.getInstance().login(activity, loginCategory);
            return true;
        } else if (!isValidCache(channelName, subChannelName, user.getFrom(), user.getSubChannelName())) {
            HeLog.d(TAG + "checkLocalUserInfo 当前登录渠道" + channelName + ", subChannelName: " + subChannelName + ", 本地缓存不可用");
            return false;
        } else if (!isOneKey && !isShanYan || isGuest) {
            HeLog.d(TAG + "checkLocalUserInfo 当前登录Token尚未过期  获取本地缓存返回游戏");
            // tempUserSave=true makes the temp user a rebuilt version of the cached user instead
            // of merging it into any leftover temp data.
            saveUserInfo(channelName, user, true);
            //收集日志，GSP栈记录，便于出现问题时定位
            HeSDKAccountDcHelper.dcLoginStep(loginCategory,
                    DcStep.LOGIN_CHANNEL.getBefore());
            HeSDKAccountDcHelper.dcLoginStep(loginCategory,
                    DcStep.LOGIN_CHANNEL.getAfter());
            //保存登录成功信息
            HeSDKAccountHelper.getInstance().onLoginListener(loginCategory, 1, user, "");
            return true;
        } else {
            HeLog.d(TAG + "checkLocalUserInfo 当前登录方式是onekey, 缓存有效 进行刷新Token");
            HeSDKAccountHelper.getInstance().refreshToken(activity, loginCategory, user);
            return true;
        }
    }

    /**
     * 检验本地缓存的方式和当前登录的方式是否一致
     *
     * @param loginChannelName           当前登录方式
     * @param loginSubChannelName        当前子登录方式
     * @param cacheLoginChannelName      缓存的登录方式
     * @param cacheLoginSubChannelName   缓存的子登录方式
     * @return boolean
     */
    public static boolean isValidCache(String loginChannelName, String loginSubChannelName, String cacheLoginChannelName, String cacheLoginSubChannelName) {

        if (HeLoginSubChannel.OneKey.getLowerName().equals(loginChannelName) ) {
            boolean isMobile = Objects.equals(HeLoginChannel.mobile.name(), cacheLoginChannelName);
            boolean isEmail = Objects.equals(HeLoginChannel.email.name(), cacheLoginChannelName);
            boolean isGuest = Objects.equals(HeLoginChannel.guest.name(), cacheLoginChannelName);
            boolean isQQ = Objects.equals(HeLoginChannel.qq.name(), cacheLoginChannelName);
            boolean isWeChat = Objects.equals(HeLoginChannel.wechat.name(), cacheLoginChannelName);

            if(!isMobile && !isEmail && !isGuest && !isQQ && !isWeChat){
                return false;
            }
            return Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), cacheLoginSubChannelName) ||
                    Objects.equals(HeLoginSubChannel.ShanYan.getLowerName(), cacheLoginSubChannelName);
        } else if (HeLoginChannel.mobile.name().equals(loginChannelName)) {
            return HeLoginChannel.mobile.name().equals(cacheLoginChannelName) && (
                    HeLoginSubChannel.ShanYan.getLowerName().equals(cacheLoginSubChannelName)
                            || TextUtils.isEmpty(cacheLoginSubChannelName)
            );
        } else {
            return Objects.equals(loginChannelName, cacheLoginChannelName) && Objects.equals(loginSubChannelName, cacheLoginSubChannelName);
        }
    }

    //设置一键登录渠道
    public void setPassportChannel(String passportName){
        // Goes through getTempUser, so this also works before initTempUser has run.
        getTempUser().setFrom(passportName);
        getTempUser().setSubChannelName(HeLoginSubChannel.OneKey.getLowerName());
        isPassportLogin = true;
    }

    //设置闪验登录渠道
    public void setShanYanChannel(String shanYanName){
        getTempUser().setFrom(shanYanName);
        getTempUser().setSubChannelName(HeLoginSubChannel.ShanYan.getLowerName());
        isPassportLogin = true;
    }

    //当前用户是否已登录
    public boolean isLogin(){
        // Reads the flag on the current user. saveLocalUserInfo sets it to true, and
        // resetUserCache replaces the user with a fresh UserInfo.
        return getUser().isLogin();
    }

    //获取当前用户id
    public String getGameUserId(){
        return getUser().getUserID();
    }

    /**
     * 切换或登出账号时，需要将本地缓存的数据全部清空
     *
     * @param activity activity
     */
    public void resetAllUserLocalCache(Activity activity) {
        UserInfo user = UserInfo.getEntry(HeSharedPreferences.getString(activity, "he_login_currentUserInfo", ""));
        if (user == null) {
            _currentLoginUserInfo = null;
            HeLog.d(TAG + "未获取到本地缓存，无需清除");
            return;
        }

        HeLog.d(TAG + " logout, channelUid == " + user.getChannelUid() + ", channelName = " + user.getFrom() + ", subChannelName = " + user.getSubChannelName());

        //清空该用户本地的过期时间
        HeSharedPreferences.put(activity, "he_login_" + user.getChannelUid() + "_expireTime_" + user.getFrom(), 0);

        HeSharedPreferences.put(activity, "he_login_currentUserInfo", "");
    }

    //清除临时UserInfo
    public void resetTemUserCache() {
        _user = null;
        _user = new UserInfo();
    }

    //清除当前登录UserInfo
    public void resetUserCache() {
        _currentLoginUserInfo = null;
        _currentLoginUserInfo = new UserInfo();
    }

    //服务端获取归档信息
    private UserInfo getServerUserInfo(String serverJson) {
        UserInfo userInfo = new UserInfo();
        if (TextUtils.isEmpty(serverJson)) {
            return userInfo;
        }

        String channelUid = "";
        String channelToken = "";
        String heiToken = "";
        String refreshToken = "";
        String unionid = "";
        String nickname = "";
        String headImgUrl = "";
        String adult = "";
        String age = "";
        String sign = "";
        long expireTime = 0L;
        String from = "";
        String subChannelName = "";
        String sdkUid = "";
        try {
            JSONObject json = new JSONObject(serverJson);
            channelUid = json.optString("channelUid");
            channelToken = json.optString("channelToken");
            heiToken = json.optString("heiToken");
            refreshToken = json.optString("refresh_token");
            unionid = json.optString("unionid");
            nickname = json.optString("nickname");
            headImgUrl = json.optString("headImgUrl");
            adult = json.optString("adult");
            age = json.optString("age");
            sign = json.optString("sign");
            expireTime = json.optLong("expireTime");
            from = json.optString("from");
            subChannelName = json.optString("subChannelName");
            sdkUid = json.optString("sdkUid");
            if (!TextUtils.isEmpty(channelUid)) {
                userInfo.setChannelUid(channelUid);
                userInfo.setLogin(true);
            }
            if (!TextUtils.isEmpty(heiToken)) {
                userInfo.setHeiToken(heiToken);
            }
            if (!TextUtils.isEmpty(channelToken)) {
                userInfo.setChannelToken(channelToken);
            }
            if (!TextUtils.isEmpty(refreshToken)) {
                userInfo.setRefresh_token(refreshToken);
            }
            if (!TextUtils.isEmpty(unionid)) {
                userInfo.setUnionid(unionid);
            }
            if (!TextUtils.isEmpty(nickname)) {
                userInfo.setChannelUserName(nickname);
            }
            if (!TextUtils.isEmpty(headImgUrl)) {
                userInfo.setHeadimgurl(headImgUrl);
            }
            if (!TextUtils.isEmpty(adult)) {
                userInfo.setVerified(adult);
            }
            if (!TextUtils.isEmpty(age)) {
                userInfo.setAge(age);
            }
            if (!TextUtils.isEmpty(sign)) {
                userInfo.setSign(sign);
            }
            if(!TextUtils.isEmpty(sdkUid)){
                userInfo.setSdkUid(sdkUid);
            }
            if(!TextUtils.isEmpty(from)){
                userInfo.setFrom(from);
            }
            userInfo.setSubChannelName(TextUtils.isEmpty(subChannelName) ? "" : subChannelName);
            if (expireTime != 0) {
                userInfo.setExpireTime(expireTime + "");
                HeLog.d(TAG + " 当前登录过期时间为 ： " + expireTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    /**
     * 仅手机号登录、邮箱登录、闪验新用户添加登录历史
     * @param userInfo
     * @param extraParams
     * @param loginCategory
     * @param account
     */
    public void addLoginRecord(UserInfo userInfo, String extraParams, HeSDKAnalyticHelper.DcLoginCategory loginCategory, String account){

        if(TextUtils.isEmpty(account)){
            HeLog.d(TAG+" addLoginRecord, account is null");
            return;
        }

        if(HeSDKAnalyticHelper.DcLoginCategory.BIND.equals(loginCategory)){
            return;
        }

        if(TextUtils.isEmpty(userInfo.getUnionid())){
            HeLog.d(TAG+" addLoginRecord, UserInfo is null");
            return;
        }

        String channelName = userInfo.getFrom();
        String subChannelName = userInfo.getSubChannelName();

        if((HeLoginChannel.email.name().equals(channelName)
                || HeLoginSubChannel.ShanYan.getLowerName().equals(userInfo.getSubChannelName()))
                && TextUtils.isEmpty(extraParams)){
            HeLog.d(TAG+" addLoginRecord, extraParams is null");
            return;
        }

        boolean isMobile = HeLoginChannel.mobile.name().equals(channelName);
        boolean isEmail = HeLoginChannel.email.name().equals(channelName);

        boolean canUseOneKey = HeLoginSubChannel.OneKey.getLowerName().equals(subChannelName) && (isMobile || isEmail);
        boolean canUseShanYan = HeLoginSubChannel.ShanYan.getLowerName().equals(subChannelName) && (isMobile || isEmail);

        if(!canUseOneKey && !canUseShanYan){
            return;
        }

        HeLoginRecord record = new HeLoginRecord(extraParams, userInfo, account);
        getLoginHistoryManager().addLoginRecord(record);
    }

    /**
     * 登录信息更新
     * @param userInfo
     */
    public void updateLoginRecord(UserInfo userInfo){

        if(userInfo == null){
            return;
        }

        String channelName = userInfo.getFrom();
        if(!HeLoginChannel.mobile.name().equals(channelName)
                && !HeLoginChannel.email.name().equals(channelName)){
            return;
        }

        boolean canUseOneKey = HeLoginSubChannel.OneKey.getLowerName().equals(userInfo.getSubChannelName())
                && (HeLoginChannel.mobile.name().equals(channelName) || HeLoginChannel.email.name().equals(channelName));
        boolean canUseShanYan = HeLoginSubChannel.ShanYan.getLowerName().equals(userInfo.getSubChannelName())
                && (HeLoginChannel.mobile.name().equals(channelName) || HeLoginChannel.email.name().equals(channelName));

        if(!canUseOneKey && !canUseShanYan){
            return;
        }

        getLoginHistoryManager().updateLoginRecord(userInfo);
    }

    /**
     * 保证当前登录记录与记录一致，故在自动登录时、登出或者弹出登录/注册页面，清除当前登录记录
     * @param activity
     */
    public void deleteCurrentLoginRecord(Context activity){

        // Uses the same fallback order as a logout: current user, then the stored entry, then the
        // temp user. A record is deleted even when the in-memory current user is empty. Without
        // any channelUid nothing is deleted.
        UserInfo userInfo = getLogoutUserInfo(activity);
        if(TextUtils.isEmpty(userInfo.getChannelUid())){
            return;
        }

        getLoginHistoryManager().deleteLoginRecord(userInfo.getChannelUid());
    }

    /**
     * 更改本地登录状态为未登录
     * @param channelUid
     */
    public void resetLoginRecord(String channelUid){
        if(getLoginHistoryManager() == null){
            return;
        }

        if(TextUtils.isEmpty(channelUid)){
            return;
        }

        getLoginHistoryManager().resetLoginState(channelUid);
    }

}
