/*
 * Runs the account flows of the passport dialog: mobile and e-mail verification codes, mobile and
 * e-mail login, e-mail registration, password reset, and replaying a saved login record. It also
 * supplies the lists and URLs the dialog displays. Each flow checks its input locally, shows a
 * toast and stops at the first failed check, then builds a Parameter set from HeSDKBuilder values
 * and sends it through HeSDKUserCenterHelper with the init IV and secret. Every callback hides the
 * loading state and records an analytics "after" step that receives the value returned by the
 * matching "before" step. On success the server result goes to HeSDKAccountHelper and the dialog
 * closes; on failure toastMsg turns the result into a message. The view reference, the login
 * category and the privacy checkbox state are shared by all flows, and onDestroy clears the view
 * so late callbacks stop early.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountDcHelper;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the presenter side of PassportContract. Every visible effect, such as toasts,
 * loading, rendering and closing, goes through the injected view interface, so this class holds no
 * Android widgets of its own.
 */
public class HePassportPresenter implements PassportContract.HePassportPresenter {

    public static final String TAG = "[HePassportPresenter] ";

    /**
     * Caches, per current channel name, the other login types offered beside it.
     * getOtherLoginMethod fills it and isHasLoginTypeList reads it. An entry may be an empty list,
     * and that still counts as cached.
     */
    protected Map<String, List<PassportLoginType>> loginTypeList = new HashMap<>();
    private PassportContract.IHePassportDialogView hePassportDialogView;
    /**
     * Lazily loaded from the assets properties by getPrivacyUrl. If the property is missing it
     * stays empty, so every later call reads the assets again.
     */
    private String _privacyUrl;
    /**
     * Privacy checkbox state pushed in by the view through setCheckPrivacy. It starts false, but
     * isCheckPrivacy consults it only on the CN data-centre node.
     */
    private boolean _checkedPrivacy;
    private String _agreementUrl;
    /**
     * Selects login or bind mode for every flow. BIND makes the code and login flows refuse the
     * channel the current user already logged in with, changes the mobile code "source" to "bind",
     * and is passed to every analytics call and to loginSuccessByPassport.
     */
    private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;

    public HePassportPresenter(PassportContract.IHePassportDialogView hePassportDialogView) {
        this.hePassportDialogView = hePassportDialogView;
    }

    /**
     * Renders the alternative login buttons for channelName. It reads the comma-separated
     * "gsp_shanyan_sub_logins" property and drops the channel itself and any unknown names. The
     * list is cached so that later calls for the same channel skip the assets read. If the
     * property is empty, the view gets null rather than a list.
     */
    @Override
    public void getOtherLoginMethod(final String channelName) {
        // A cached empty list is non-null, so it is rendered as is and the property is not read
        // again.
        if (loginTypeList.get(channelName) != null) {
            hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(channelName), loginTypeList.get(channelName));
            return;
        }
        String subLogins = getSubLoginsCodes();
        if (TextUtils.isEmpty(subLogins)) {
            hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(channelName), null);
            return;
        }
        // A value made only of commas, such as ",,", splits to an empty array, because trailing
        // empty strings are dropped; that case renders null like an empty property.
        String[] logins = subLogins.split(",");
        if (logins == null || logins.length == 0) {
            hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(channelName), null);
            return;
        }
        List<PassportLoginType> loginTypes = new ArrayList<>();
        for (String loginName : logins) {
            // The raw name is compared case-insensitively, and the resolved type's channel name is
            // compared exactly below. So "Mobile" and "mobile" are both skipped when channelName
            // is "mobile".
            if (loginName.equalsIgnoreCase(channelName)) {
                continue;
            }
            PassportLoginType passportLoginType = PassportLoginType.getLoginType(loginName);
            // Names that getLoginType cannot resolve return null and are skipped silently. For
            // example, "mobile,email,foo" with channelName "email" keeps only the mobile entry,
            // provided "mobile" resolves.
            if (passportLoginType == null || passportLoginType.getChannelName().equals(channelName)) {
                continue;
            }
            loginTypes.add(passportLoginType);
        }
        // Stored before rendering, even when every name was filtered out, so isHasLoginTypeList
        // reports false for such a channel afterwards.
        loginTypeList.put(channelName, loginTypes);
        hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(channelName), loginTypes);
    }

    /**
     * Returns the "gsp_shanyan_privacy_url" property. After the first non-empty read it is served
     * from the field without touching the assets.
     */
    @Override
    public String getPrivacyUrl() {
        if (TextUtils.isEmpty(_privacyUrl)) {
            Properties properties = PropertiesUtils.getPropertiesFromAssets(hePassportDialogView.getViewContext());
            _privacyUrl = properties.getProperty("gsp_shanyan_privacy_url");
        }
        return _privacyUrl;
    }

    /**
     * Same lazy pattern as getPrivacyUrl, reading "gsp_shanyan_agreement_url" into _agreementUrl.
     */
    @Override
    public String getAgreementUrl() {
        if (TextUtils.isEmpty(_agreementUrl)) {
            Properties properties = PropertiesUtils.getPropertiesFromAssets(hePassportDialogView.getViewContext());
            _agreementUrl = properties.getProperty("gsp_shanyan_agreement_url");
        }
        return _agreementUrl;
    }

    /**
     * Parses the "countrycode.json" asset, an array of objects with "cn" as the display name and
     * "phone_code" as the dialling code. It renders the entries in file order together with the
     * position of the "86" entry. If the JSON fails to parse, nothing is rendered at all.
     */
    @Override
    public void getCountryInfoList() {
        List<HeCountryInfo> infoList = new ArrayList<>();
        String json = CommonUtils.readAssetsTxt(hePassportDialogView.getViewContext(), "countrycode.json");
        try {
            // index always equals i here; it counts every entry, including those whose fields are
            // missing and so read as empty strings.
            int index = 0;
            int china = -1;
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                String country = object.optString("cn");
                String code = object.optString("phone_code");
                HeCountryInfo info = new HeCountryInfo();
                info.setCountryCode(code);
                info.setCountryName(country);
                infoList.add(info);
                // If several entries carry "86", the last one wins. If none does, china stays -1.
                // For example, with "86" at the fourth entry, renderCountryList receives 3.
                if (code.equals("86")) {
                    china = index;
                }
                index++;
            }
            hePassportDialogView.renderCountryList(infoList, china);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an SMS code for countryCode and mobileNum. On success the server's code length and
     * cool-down are stored in HeSDKBuilder and the view starts its countdown with them.
     */
    @Override
    public void getCodeByMobile(String mobileNum, final String countryCode) {
        // In bind mode, a user whose current login came from the mobile channel cannot bind a
        // mobile number, so the request is refused before any network call.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory() && HeLoginChannel.mobile.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(), R.string.he_passport_mobile_bind_cannot));
            return;
        }
        // The local number format check runs only for country code "86"; numbers for other codes
        // are sent unchecked.
        if (countryCode.equals("86") && !RegexUtils.isMobile(mobileNum)) {
            HeLog.d(TAG + "手机号格式错误");
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_phonenum_error));
            return;
        }
        if (!isCheckPrivacy()) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_passport_privacy_error_toast));
            return;
        }
        // The "before" record is written with requestTime 0. Its return value is kept and passed
        // to the matching "after" record in the callback.
        final long requestTime = dcStep(DcStep.GET_CODE.getBefore(), "success", "", 0);
        // The server receives the country code and the number joined by a dash, for example "86"
        // and "12345" become "86-12345".
        String phoneNum = countryCode + "-" + mobileNum;
        Parameter parameters = new Parameter();
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", HeLoginChannel.mobile.name());
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameters.add("phone", phoneNum);
        parameters.add("ip", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext()));
        parameters.add("source", getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? "bind" : "login");
        HeSDKUserCenterHelper.getInstance().getVerifyCode(hePassportDialogView.getViewContext(),
                parameters, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        if (hePassportDialogView == null) {
                            return; // the passport was closed while the request was pending
                        }
                        hePassportDialogView.hideLoading();
                        // Only the SUCCESS result is parsed. Any failure, including one carrying
                        // an empty result, goes to toastMsg.
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "获取验证码成功");
                            dcStep(DcStep.GET_CODE.getAfter(), "success", "", requestTime);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                //获取验证码长度
                                int codeLength = jsonObject.optInt("codeLength");
                                // optInt yields 0 for a missing or non-numeric field, so an absent
                                // "coolDownSeconds" starts the countdown with 0.
                                int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                HeSDKBuilder.getInstance().setCodeLength(codeLength);
                                HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                                hePassportDialogView.startMobileCountDown(codeLength, coolDownSeconds);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            dcStep(DcStep.GET_CODE.getAfter(), "failed", result, requestTime);
                            HeLog.d(TAG + "获取验证码失败 " + result);
                            toastMsg(result);
                        }
                    }
                });
    }

    /**
     * Logs in with a phone number and SMS code. Checks run in order: bind guard, empty phone,
     * empty code, privacy. Only the first failing check produces a toast.
     */
    @Override
    public void loginByMobile(final String phoneNum, final String code) {
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory() && HeLoginChannel.mobile.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(), R.string.he_passport_mobile_bind_cannot));
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            HeLog.d(TAG + "手机号为空");
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_inputnum));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            HeLog.d(TAG + "验证码为空");
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_mobile_tip_content_null));
            return;
        }
        if (!isCheckPrivacy()) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_passport_privacy_error_toast));
            return;
        }
        // The passport channel is set before the request is sent, so analytics and account
        // handling made during and after the call see "mobile".
        HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.mobile.name());
        final long requestTime = dcStep(DcStep.LOGIN_CONFIRM.getBefore(), "success", "", 0);
        hePassportDialogView.showLoading();
        Parameter parameters = new Parameter();
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", HeLoginChannel.mobile.name());
        parameters.add("subChannelName", HeLoginSubChannel.OneKey.getLowerName());
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameters.add("phone", phoneNum);
        parameters.add("code", code);
        parameters.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameters.add("deviceModel", SysUtils.getPhoneVersion());
        parameters.add("deviceBrand", SysUtils.getPhoneBrand());
        parameters.add("udid", GspMetaInfo.getInstance().getAndroidId());
        HeSDKUserCenterHelper.getInstance().loginUserCenter(hePassportDialogView.getViewContext(), parameters,
                HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        if (hePassportDialogView == null) {
                            return; // the passport was closed while the request was pending
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "登录成功");
                            // The phone number is saved under "heLogin_phoneNum" and resume-login
                            // is turned off before the result is handed on, so both are already
                            // set when loginSuccessByPassport runs.
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), "heLogin_phoneNum", phoneNum);
                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", requestTime);
                            // The phone number is passed as the account with an empty extra-params
                            // string. getDcLoginCategory lets HeSDKAccountHelper tell a bind from
                            // a login.
                            HeSDKAccountHelper.getInstance().loginSuccessByPassport(result, phoneNum, "",getDcLoginCategory());
                            hePassportDialogView.closeDialog();
                        } else {
                            HeLog.d(TAG + "登录失败");
                            toastMsg(result);
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "", requestTime);
                        }
                    }
                });
    }

    /**
     * Asks the server to e-mail a registration code after checking the address, the password and,
     * on the CN node only, privacy consent. On success the view moves to the code screen, carrying
     * the address and password it was given.
     */
    @Override
    public void getCodeByEmail(final String newAccount, final String newPwd) {
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory() && HeLoginChannel.email.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(), R.string.he_passport_mobile_bind_cannot));
            return;
        }
        // checkEmail returns true when the address is invalid, so a true result means reject.
        // checkPwdValid below follows the same inverted convention.
        if (checkEmail(newAccount)) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_account_formeterror));
            return;
        }
        if (checkPwdValid(newPwd)) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_pwd_formeterror));
            return;
        }
        // Consent is enforced here only when the data-centre node is CN. Other nodes pass straight
        // through, which also matches isCheckPrivacy returning true off CN.
        if (!isCheckPrivacy() && HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_passport_privacy_error_toast));
            return;
        }
        final long requestTime = dcStep(DcStep.GET_CODE.getBefore(), "success", "", 0);
        // Only the copy sent as "mail" is trimmed. goEmailCode later receives newAccount exactly
        // as typed.
        String email = newAccount.trim();

        hePassportDialogView.showLoading();
        Parameter parameters = new Parameter();
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", HeLoginChannel.email.name());
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameters.add("mail", email);
        parameters.add("clientIp", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext()));
        parameters.add("source", "register");
        parameters.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        HeSDKUserCenterHelper.getInstance().getCodeByEmail(hePassportDialogView.getViewContext(),
                parameters, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        if (hePassportDialogView == null) {
                            return; // the passport was closed while the request was pending
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "获取验证码成功");
                            dcStep(DcStep.GET_CODE.getAfter(), "success", "", requestTime);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                //获取验证码长度
                                int codeLength = jsonObject.optInt("codeLength");
                                int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                HeSDKBuilder.getInstance().setCodeLength(codeLength);
                                HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                                // The password travels to the code screen with the untrimmed
                                // address. registerByEmail later receives the values that screen
                                // supplies.
                                hePassportDialogView.goEmailCode(newAccount, newPwd, codeLength, coolDownSeconds);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            dcStep(DcStep.GET_CODE.getAfter(), "failed", result, requestTime);
                            HeLog.d(TAG + "获取验证码失败");
                            toastMsg(result);
                        }
                    }
                });
    }

    /**
     * Requests a password-reset code by e-mail, with "source" set to "reset_password". Only the
     * address format is checked here: there is no bind guard and no privacy check.
     */
    @Override
    public void getForgetCodeByEmail(final String newAccount) {
        if (checkEmail(newAccount)) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_account_formeterror));
            return;
        }
        final long requestTime = dcStep(DcStep.GET_CODE.getBefore(), "success", "", 0);
        String email = newAccount.trim();
        hePassportDialogView.showLoading();
        Parameter parameters = new Parameter();
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", HeLoginChannel.email.name());
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameters.add("mail", email);
        parameters.add("clientIp", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext()));
        parameters.add("source", "reset_password");
        parameters.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        HeSDKUserCenterHelper.getInstance().getCodeByEmail(hePassportDialogView.getViewContext(),
                parameters, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        if (hePassportDialogView == null) {
                            return; // the passport was closed while the request was pending
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "获取验证码成功");
                            dcStep(DcStep.GET_CODE.getAfter(), "success", "", requestTime);
                            // Unlike the other code flows, a success body that is not valid JSON
                            // is rethrown as an unchecked exception from inside the callback
                            // instead of being logged.
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            //获取验证码长度
                            int codeLength = jsonObject.optInt("codeLength");
                            int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                            HeSDKBuilder.getInstance().setCodeLength(codeLength);
                            HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                            hePassportDialogView.startForgetCountDown(codeLength, coolDownSeconds);
                        } else {
                            dcStep(DcStep.GET_CODE.getAfter(), "failed", result, requestTime);
                            HeLog.d(TAG + "获取验证码失败");
                            toastMsg(result);
                        }
                    }
                });
    }

    /**
     * Resets an e-mail account password using the e-mailed code. Both password fields must pass
     * the format rule and be equal before the request is sent. On success the view pops back one
     * screen and shows a toast.
     */
    @Override
    public void getRestPwdByEmail(String account, String code, String newPwd, String confirmPwd) {
        if (checkEmail(account)) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_account_formeterror));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            HeLog.d(TAG + "验证码为空");
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_mobile_tip_content_null));
            return;
        }
        // Either field failing the format rule gives the same format toast, whichever one it was.
        // The equality check only runs once both are well formed.
        if (checkPwdValid(newPwd) || checkPwdValid(confirmPwd)) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_pwd_formeterror));
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_reset_pwd_not_match));
            return;
        }
        final long requestTime = dcStep(DcStep.RESET_PASSWORD.getBefore(), "success", "", 0);
        String email = account.trim();

        hePassportDialogView.showLoading();
        Parameter parameters = new Parameter();
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", HeLoginChannel.email.name());
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        // The address goes out under "account" here, whereas the code requests send it under
        // "mail".
        parameters.add("account", email);
        parameters.add("clientIp", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext()));
        parameters.add("password", newPwd);
        // The fixed value "2" for "type" is also sent by registerByEmail.
        parameters.add("type", "2");
        parameters.add("code", code);
        parameters.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        HeSDKUserCenterHelper.getInstance().resetPasswd(hePassportDialogView.getViewContext(),
                parameters, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        if (hePassportDialogView == null) {
                            return; // the passport was closed while the request was pending
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "重置密码成功");
                            dcStep(DcStep.RESET_PASSWORD.getAfter(), "success", "", requestTime);
                            // popBack runs before the toast so the success message appears over
                            // the previous screen.
                            hePassportDialogView.popBack();
                            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_passport_email_resetpwd_success));
                        } else {
                            dcStep(DcStep.RESET_PASSWORD.getAfter(), "failed", result, requestTime);
                            HeLog.d(TAG + "重置密码失败");
                            toastMsg(result);
                        }
                    }
                });
    }

    /**
     * Logs in with e-mail and password. The credentials are wrapped in a JSON "extraParams"
     * string, and that same string is later handed to loginSuccessByPassport as the extra data.
     */
    @Override
    public void loginByEmail(String newAccount, String newPwd) {
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory() && HeLoginChannel.email.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(), R.string.he_passport_mobile_bind_cannot));
            return;
        }
        if (checkEmail(newAccount)) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_account_formeterror));
            return;
        }
        if (checkPwdValid(newPwd)) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_pwd_formeterror));
            return;
        }
        if (!isCheckPrivacy()) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_passport_privacy_error_toast));
            return;
        }
        HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.email.name());
        final String account = newAccount.trim();
        // The object is final and built once so that the callback can reuse its toString() on
        // success. A JSONException here would leave it empty, and the request would still be sent.
        final JSONObject object = new JSONObject();
        try {
            object.put("account", account.trim());
            object.put("password", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final long requestTime = dcStep(DcStep.LOGIN_CONFIRM.getBefore(), "success", "", 0);

        hePassportDialogView.showLoading();
        Parameter parameters = new Parameter();
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", HeLoginChannel.email.name());
        parameters.add("subChannelName", HeLoginSubChannel.OneKey.getLowerName());
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameters.add("extraParams", object.toString());
        parameters.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameters.add("deviceModel", SysUtils.getPhoneVersion());
        parameters.add("deviceBrand", SysUtils.getPhoneBrand());
        parameters.add("udid", GspMetaInfo.getInstance().getAndroidId());
        HeSDKUserCenterHelper.getInstance().loginUserCenter(hePassportDialogView.getViewContext(), parameters,
                HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        if (hePassportDialogView == null) {
                            return; // the passport was closed while the request was pending
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "登录成功");
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), "heLogin_email", account);
                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", requestTime);
                            HeSDKAccountHelper.getInstance().loginSuccessByPassport(result,account,object.toString(),getDcLoginCategory());
                            hePassportDialogView.closeDialog();
                        } else {
                            // Unlike the mobile login, the failure record carries the result code
                            // as its error text, for example "code: " followed by the enum value.
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "code: " + resultCode, requestTime);
                            HeLog.d(TAG + "登录失败: " + result);
                            toastMsg(result);
                        }
                    }
                });
    }

    /**
     * Registers an e-mail account with the code from the e-mail step and then treats the response
     * as a login. This method performs no format or privacy checks of its own.
     */
    @Override
    public void registerByEmail(String account, String password, String code) {
        HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.email.name());
        // The code the user entered is written into the error field of the "before" record, and
        // again into the failure record.
        final long requestTime = dcStep(DcStep.REGISTER_CONFIRM.getBefore(), "success", "code：" + code, 0);
        hePassportDialogView.showLoading();
        Parameter parameters = new Parameter();
        parameters.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", HeLoginChannel.email.name());
        parameters.add("subChannel", HeLoginSubChannel.OneKey.getLowerName());
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameters.add("account", account);
        parameters.add("password", password);
        parameters.add("type", "2");
        parameters.add("code", code);
        HeSDKUserCenterHelper.getInstance().regist(hePassportDialogView.getViewContext(),
                parameters, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        if (hePassportDialogView == null) {
                            return; // the passport was closed while the request was pending
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "success", "", requestTime);
                            HeLog.d(TAG + "注册登录成功" + result);
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), "heLogin_email", account);
                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            // The extra data has the same account/password shape that loginByEmail
                            // builds, so both paths give HeSDKAccountHelper the same format.
                            JSONObject extra = new JSONObject();
                            try {
                                extra.put("account", account);
                                extra.put("password", password);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HeSDKAccountHelper.getInstance().loginSuccessByPassport(result,account,extra.toString(),getDcLoginCategory());
                            hePassportDialogView.closeDialog();
                        } else {
                            dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "failed", "code: " + code, requestTime);
                            HeLog.d(TAG + "登录失败");
                            toastMsg(result);
                        }
                    }
                });
    }

    /**
     * Maps the server's numeric "code" field to a localized toast. A result that is empty, not
     * JSON, or has a missing or unmapped code shows the generic error. For example, {"code":42}
     * shows the send-limit message, and {"msg":"x"} reads code 0 and shows the generic one.
     */
    public void toastMsg(String result) {
        HeLog.d(TAG + "登录失败" + result);
        if (TextUtils.isEmpty(result)) {
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_common));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 when "code" is absent or not numeric, and 0 falls through to the
            // generic branch.
            int code = jsonObject.optInt("code");
            if (code == 111) {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_expired));
            } else if (code == 40) {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_account_noexist));
            } else if (code == 41) {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_email_invalid));
            } else if (code == 29 || code == 32) { // 邮箱验证码为空 手机验证码为空
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_code_empty));
            } else if (code == 42) {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_send_limit));
            } else if (code == 43) {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_email_configerror));
            } else if (code == 44) {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_email_senderror));
            } else if (code == 45) {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_account_pwderror));
            } else if (code == 46) {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_pwd_formeterror));
            } else if (code == 39) { // 邮箱注册重复
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_regist_duplicate));
            } else if (code == 47) {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_sdk));
            } else {
                hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_common));
            }
        } catch (Exception e) {
            e.printStackTrace();
            hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(),R.string.he_login_error_common));
        }
    }

    @Override
    public HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory() {
        return dcLoginCategory;
    }

    /**
     * Set by the view before a flow starts. Every later request, analytics record and account
     * handoff reads the value current at that moment.
     */
    @Override
    public void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        this.dcLoginCategory = dcLoginCategory;
    }

    /**
     * Writes one analytics record for a request step, taking the channel uid, channel and
     * sub-channel from the temporary user in HeSDKUserInfoManager. "Before" calls pass requestTime
     * 0 and keep the returned value; "after" calls pass that value back.
     */
    public long dcStep(String step, String result, String error, long requestTime) {
        UserInfo tempUser = HeSDKUserInfoManager.getInstance().getTempUser();
        return HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, step, tempUser.getChannelUid(), tempUser.getFrom(), tempUser.getSubChannelName(), result, error, requestTime);
    }

    /**
     * Shorthand that records the step with status "success" and an empty error.
     */
    @Override
    public void dcLogin(String step) {
        dcLogin(step, "success", "");
    }

    @Override
    public void dcLogin(String stepName, String status, String error) {
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, stepName, status, error);
    }

    /**
     * Records a focus event on an input field. A non-empty value is AES-CBC encrypted with the
     * init IV and secret, each first run through TinkUtil.decrypt, and is sent together with its
     * plain length. An empty value is sent unencrypted.
     */
    @Override
    public void dcInputFocus(String step, String inputType, String inputValue) {
        String encrypted;
        if (!TextUtils.isEmpty(inputValue)) {
            byte[] iv = HeSDKBuilder.getInstance().getInitIv();
            byte[] secret = HeSDKBuilder.getInstance().getInitSecret();
            encrypted = AESCbcUtil.encrypt(inputValue, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        } else {
            encrypted = inputValue;
        }
        UserInfo tempUser = HeSDKUserInfoManager.getInstance().getTempUser();
        // The length is sent as a string computed from the unencrypted value, so "abc" is reported
        // as "3" whatever the ciphertext length is.
        HeSDKAnalyticHelper.getInstance().dcInputFocus(dcLoginCategory, step, inputType, encrypted, "" + inputValue.length(), tempUser.getFrom(),
                tempUser.getSubChannelName(), tempUser.getChannelUid(), HeSDKBuilder.getInstance().getLogIndex());
    }

    // 密码格式不合法时返回 true
    private boolean checkPwdValid(String accountValue) {
        // An empty or null password counts as invalid.
        if (TextUtils.isEmpty(accountValue)) {
            return true;
        }
        try {
            // Valid means 8 to 16 ASCII letters and digits only, neither all digits nor all
            // letters. For example, "abc12345" matches, so false is returned, while "12345678" and
            // "abcdefgh" return true.
            boolean result = accountValue.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
            return !result;
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Extracts the "code" field of an error response. Returns 99 for an empty response or one that
     * fails to parse, because the assignment never happens, and returns 0 for valid JSON without a
     * numeric "code".
     */
    int getErrorResponseCode(String response) {
        int code = 99;
        if (TextUtils.isEmpty(response)) {
            return code;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.optInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    // 邮箱格式不合法时返回 true
    public boolean checkEmail(String accountValue) {
        // Like checkPwdValid, this returns true for invalid input, and an empty or null address is
        // invalid.
        if (TextUtils.isEmpty(accountValue)) {
            return true;
        }
        try {
            String EMAIL_PATTERN = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(accountValue);
            return !matcher.matches();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Only the CN node reads this flag back. Elsewhere isCheckPrivacy ignores it.
     */
    @Override
    public void setCheckPrivacy(boolean isCheck) {
        _checkedPrivacy = isCheck;
    }

    /**
     * Privacy consent is required only on the CN data-centre node; every other node reports true
     * whatever the checkbox holds. The log line prints the stored flag even when it is ignored.
     */
    @Override
    public boolean isCheckPrivacy() {
        HeLog.d(TAG + "isCheckPrivacy: " + _checkedPrivacy);
        if (HeSDKBuilder.getInstance().getDCServerNode() != DcServerNode.CN) {
            return true;
        }
        return _checkedPrivacy;
    }

    /**
     * Reads the assets properties on every call, with no caching; getOtherLoginMethod caches the
     * list it derives instead.
     */
    private String getSubLoginsCodes() {
        Properties properties = PropertiesUtils.getPropertiesFromAssets(hePassportDialogView.getViewContext());
        return properties.getProperty("gsp_shanyan_sub_logins");
    }

    /**
     * Delegates to the reflective lookup with isPortrait fixed to false. Callers receive -1 when
     * the width cannot be obtained.
     */
    @Override
    public int getDialogWidth(Context context, String methodName) {
        return getProjectPassportMethod(context, "getDialogWidth", methodName,false);
    }

    /**
     * 通过反射调用 ProjectPassPort 的静态方法，调用失败或返回值不是整数时返回 -1
     */
    private int getProjectPassportMethod(Context context, String methodName, String method, boolean isPortrait) {
        // The whole lookup is inside one try, so a missing class, a missing method or an exception
        // thrown by the target all fall through to -1.
        try {
            Class<?> projectPassPort = Class.forName("com.misarel.gsp.android.ProjectPassPort");
            // The lookup needs parameter types of exactly Context, String, Boolean and Boolean; a
            // target declared with primitive boolean parameters would not be found.
            Method methodNode = projectPassPort.getMethod(methodName, Context.class, String.class, Boolean.class, Boolean.class);
            boolean isCn = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN;
            // The null receiver means the target must be static. The primitive isPortrait and isCn
            // are boxed to fit the Boolean parameters.
            Object result = methodNode.invoke(null, context, method, isPortrait, isCn);
            if (result instanceof Integer) {
                return (Integer) result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Replays a saved login record through historySafeLogin, sending the record's channel,
     * sub-channel, token, uid, extra params and udid. A null record is ignored without any
     * analytics or UI change.
     */
    @Override
    public void historyLogin(final HeLoginRecord record) {
        if (record == null) {
            return;
        }
        HeSDKUserInfoManager.getInstance().setPassportChannel(record.getChannelName());
        final long requestTime = dcStep(DcStep.HISTORY_LOGIN.getBefore(), "success", "", 0);
        hePassportDialogView.showLoading();
        Parameter parameters = new Parameter();
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", record.getChannelName());
        parameters.add("subChannelName", record.getSubChannelName());
        // The phone is attached only for the mobile channel; other channels rely on the token and
        // extra params alone.
        if (HeLoginChannel.mobile.name().equals(record.getChannelName())) {
            parameters.add("phone", record.getAccount());
        }
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameters.add("extraParams", record.getExtraParams());
        parameters.add("deviceModel", SysUtils.getPhoneVersion());
        parameters.add("deviceBrand", SysUtils.getPhoneBrand());
        // The udid comes from the saved record rather than from GspMetaInfo as in the other login
        // flows.
        parameters.add("udid", record.getUdid());
        parameters.add("channelUid", record.getChannelUid());
        parameters.add("channelToken", record.getChannelToken());
        parameters.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        HeSDKUserCenterHelper.getInstance().historySafeLogin(hePassportDialogView.getViewContext(), parameters,
                HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        if (hePassportDialogView == null) {
                            return; // the passport was closed while the request was pending
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "登录成功");
                            // The account is saved under the e-mail key only for the email
                            // channel; every other channel's account goes under the phone key.
                            boolean email = record.getChannelName().equals(HeLoginChannel.email.name());
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), email ? "heLogin_email" : "heLogin_phoneNum", record.getAccount());
                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            dcStep(DcStep.HISTORY_LOGIN.getAfter(), "success", "", requestTime);
                            // The extra trailing true distinguishes this call from the other
                            // flows, which use the four-argument loginSuccessByPassport.
                            HeSDKAccountHelper.getInstance().loginSuccessByPassport(result,record.getAccount(),record.getExtraParams(),getDcLoginCategory(),true);
                            hePassportDialogView.closeDialog();
                        } else {
                            HeLog.d(TAG + "登录失败: " + result);
                            toastMsg(result);
                            dcStep(DcStep.HISTORY_LOGIN.getAfter(), "failed", "", requestTime);
                        }
                    }
                });
    }

    /**
     * Returns true only when an adapter is registered for the mobile channel and its account
     * adapter reports login as available; a missing adapter gives false.
     */
    @Override
    public boolean checkShanYan() {
        ChannelAdapterBase adapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(HeLoginChannel.mobile.name());
        return adapterBase != null && adapterBase.getAccountAdapter().isLoginAvailable();
    }

    /**
     * Returns true only when getOtherLoginMethod has already cached a non-empty list for key.
     * Before that call, or for a channel whose list came out empty, it returns false.
     */
    @Override
    public boolean isHasLoginTypeList(String key) {
        if(loginTypeList == null || loginTypeList.isEmpty()) {
            return false;
        }

        if(loginTypeList.get(key) == null || loginTypeList.get(key).isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Drops the view so pending network callbacks see null and return. Methods called directly
     * after this point would still dereference the field.
     */
    @Override
    public void onDestroy() {
        hePassportDialogView = null;
    }
}
