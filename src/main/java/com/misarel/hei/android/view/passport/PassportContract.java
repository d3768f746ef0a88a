/*
 * Model-view-presenter contract for the passport dialog. IHePassportDialogView is what the
 * presenter drives on screen: toasts, loading, closing, countdowns and lists. HePassportPresenter
 * is what the fragments call for login, code requests, registration, privacy state and analytics.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;

import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

import java.util.List;

public interface PassportContract {
    interface IHePassportDialogView {

        Context getViewContext();

        void toast(String msg);

        void closeDialog();

        void showLoading();

        void hideLoading();

        void goEmailCode(String emailAccount, String pwd, int codeLength, int coolDownSeconds);

        void startMobileCountDown(int codeLength, int coolDownSeconds);

        void startForgetCountDown(int codeLength, int coolDownSeconds);

        /**
         * selectPos is the index of the list entry to preselect; the mobile fragment reads it with
         * get without a bounds check.
         */
        void renderCountryList(List<HeCountryInfo> countryList, int selectPos);

        /**
         * current is the screen asking; list holds the other login types to offer.
         */
        void renderOtherLogins(PassportLoginType current, List<PassportLoginType> list);

        void popBack();
    }

    interface HePassportPresenter {

        void loginByEmail(String account, String password);

        void getCodeByEmail(String email, String pwd);

        void loginByMobile(String accountStr, String codeStr);

        void getCodeByMobile(String phone, String countryCode);

        void onDestroy();

        void getRestPwdByEmail(String email, String code, String pwd, String confirmPwd);

        void registerByEmail(String userName, String pwd, String confirmPwd);

        void getForgetCodeByEmail(String email);

        void getCountryInfoList();

        void getOtherLoginMethod(String channelCode);

        boolean checkShanYan();

        void historyLogin(HeLoginRecord heLoginRecord);

        boolean isCheckPrivacy();

        void setCheckPrivacy(boolean isChecked);

        String getAgreementUrl();

        String getPrivacyUrl();

        boolean isHasLoginTypeList(String channelCode);

        /**
         * The three-argument form carries a result and a detail, which the fragments pass as
         * "cancel" or empty strings; the one-argument form reports just the step.
         */
        void dcLogin(String step, String result, String resultStr);

        void dcLogin(String step);

        void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory);

        HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory();

        /**
         * The fragments pass INPUT_FOCUS before or after, a field tag such as "account" or
         * "verification_code", and the field's current text.
         */
        void dcInputFocus(String step, String inputType, String inputValue);

        int getDialogWidth(Context context, String loginType);
    }
}
