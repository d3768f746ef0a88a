/*
 * Phone-number login screen: the user picks a country code from a presenter-supplied list, types a
 * number, requests a verification code, then logs in or binds through the presenter. initView
 * wires the views, and initData asks the presenter for the country list and the other login
 * methods. The presenter's data arrives through renderCountryList, which sets the current country.
 * startCountDown locks the get-code button while the inherited timer runs, and setCodeText updates
 * that button's label. Focus listeners mark the decorative views around each field as selected and
 * report focus analytics.
 */
package com.misarel.hei.android.view.passport;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.SoftInputUtils;
import com.misarel.hei.android.view.HeClearEditText;
import com.misarel.hei.android.view.passport.adapter.CountryAdapter;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;

public class HePassportMobileFragment extends BasePassportFragment {
    public static final String TAG = "[HePassportMobileFragment] ";

    private TextView btnLogin, btnGetCode;
    private HeClearEditText phoneEt, phoneCodeEt;

    private TextView countryCodeTv;
    private RecyclerView countryRv;
    private boolean isShowCountry = false;
    /**
     * Null until renderCountryList runs; getCountryCode then falls back to the label text.
     */
    private HeCountryInfo currentCountryInfo;
    /**
     * Only the first focus loss of the phone field goes unreported; every focus gain is reported,
     * and the flag flips only on that first loss.
     */
    private boolean isFirstFocusChange = true;

    public HePassportMobileFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_mobile;
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.MOBILE;
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    @Override
    protected boolean showBackView() {
        // The back button shows when the parent manager has back-stack entries, or when the
        // inherited loginSource names a real screen other than NONE.
        int backStackEntryCount = getParentFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            return true;
        }
        return loginSource != null && loginSource != PassportLoginType.NONE;
    }

    @Override
    public void initView() {
        super.initView();
        btnLogin = getViewById(R.id.he_passport_btn_login);
        btnLogin.setOnClickListener((v) -> {
            // The account is sent as "<country>-<number>"; for example, country 86 and number
            // 123456 give "86-123456".
            String account = String.format("%s-%s",
                    getCountryCode(),
                    phoneEt.getText().toString());
            String code = phoneCodeEt.getText().toString();
            getPresenter().loginByMobile(account, code);
        });

        btnGetCode = getViewById(R.id.he_passport_btn_getcode);
        // Requesting a code sends the bare number and the country code separately, unlike login.
        btnGetCode.setOnClickListener((v) -> getPresenter().getCodeByMobile(phoneEt.getText().toString(), getCountryCode()));
        phoneEt = getViewById(R.id.he_passport_et_phone);
        phoneCodeEt = getViewById(R.id.he_passport_et_phone_code);
        phoneCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Login is enabled only when both fields are non-empty, but this is re-checked
                // only when the code text changes.
                btnLogin.setEnabled(editable.length() > 0 && phoneEt.getText().length() > 0);
            }
        });

        countryRv = getViewById(R.id.he_passport_rv_country);
        countryRv.setLayoutManager(new LinearLayoutManager(requireContext()));
        countryCodeTv = getViewById(R.id.he_passport_phone_country_code);
        countryCodeTv.setOnClickListener((v) -> {
            toggleShowCountryList();
        });
        // The button reads "bind" when the inherited login category is BIND, and "login"
        // otherwise.
        btnLogin.setText(RRUtils.string(requireContext(), getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? R.string.he_passport_bind : R.string.he_login));

        View tvLocalNumber = getViewById(R.id.he_passport_cl_local_number);
        if (tvLocalNumber != null) {
            // 是否展示 一键登录按钮
            tvLocalNumber.setVisibility(getPresenter() != null && getPresenter().checkShanYan() ? View.VISIBLE : View.GONE);
            tvLocalNumber.setOnClickListener((v) -> {
                onPassportDialogClickListener.onChangeLoginType(PassportLoginType.SHAN_YAN, loginType());
            });
        }

        // 输入框焦点变化
        phoneCodeEt.setFocusChangeListener((v, hasFocus) -> {
            btnGetCode.setSelected(hasFocus);
            if (getViewById(R.id.v_phone_code_line) != null) {
                getViewById(R.id.v_phone_code_line).setSelected(hasFocus);
            }
            if (getViewById(R.id.he_passport_et_phone_code_bg) != null) {
                getViewById(R.id.he_passport_et_phone_code_bg).setSelected(hasFocus);
            }

            final String inputPhoneCode = phoneCodeEt.getText().toString();
            // Gaining focus reports INPUT_FOCUS before, losing it reports the after step, each
            // with the code typed so far.
            getPresenter().dcInputFocus(hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter(), "verification_code", inputPhoneCode);
        });
        // The phone field takes focus before its focus listener is attached.
        phoneEt.requestFocus();
        // 添加焦点改变监听
        phoneEt.setFocusChangeListener((v, hasFocus) -> {
            if (tvLocalNumber != null) {
                tvLocalNumber.setSelected(hasFocus);
            }
            if (getViewById(R.id.he_passport_phone_local_number_line) != null) {
                getViewById(R.id.he_passport_phone_local_number_line).setSelected(hasFocus);
            }
            if (getViewById(R.id.he_passport_et_phone_bg) != null) {
                getViewById(R.id.he_passport_et_phone_bg).setSelected(hasFocus);
            }
            if (getViewById(R.id.he_passport_phone_country_code_line) != null) {
                getViewById(R.id.he_passport_phone_country_code_line).setSelected(hasFocus);
            }

            if (isFirstFocusChange && !hasFocus) {
                isFirstFocusChange = false;
            } else {

                final String userName = phoneEt.getText().toString();
                getPresenter().dcInputFocus(hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter(), "account", userName);
            }
        });

    }

    private void toggleShowCountryList() {
        // While the country list is open the phone field is disabled and the soft keyboard is
        // hidden.
        isShowCountry = !isShowCountry;
        countryRv.setVisibility(isShowCountry ? View.VISIBLE : View.GONE);
        phoneEt.setEnabled(!isShowCountry);
        SoftInputUtils.hideSoftInput(requireActivity());
    }

    @Override
    public void initData() {
        // Both requests answer asynchronously through the view callbacks, for example
        // renderCountryList.
        getPresenter().getCountryInfoList();
        getPresenter().getOtherLoginMethod(PassportLoginType.MOBILE.getChannelName());
    }

    /**
     * The picked country's code; before a list has loaded, the code the screen shows ("+86" gives
     * "86").
     */
    private String getCountryCode() {
        return currentCountryInfo != null ? currentCountryInfo.getCountryCode()
                : countryCodeTv.getText().toString().replace("+", "");
    }

    /**
     * A null or empty list is ignored; selectPos must be a valid index into the list. Picking an
     * item updates the current country and the "+code" label, then closes the list by toggling.
     */
    protected void renderCountryList(List<HeCountryInfo> countryList, int selectPos) {
        if (countryList == null || countryList.isEmpty()) {
            return;
        }
        CountryAdapter countryAdapter = new CountryAdapter(countryList, (countryInfo) -> {
            currentCountryInfo = countryInfo;
            countryCodeTv.setText(String.format("+%s", currentCountryInfo.getCountryCode()));
            toggleShowCountryList();
        });
        countryRv.setAdapter(countryAdapter);
        currentCountryInfo = countryList.get(selectPos);
        countryCodeTv.setText(String.format("+%s", currentCountryInfo.getCountryCode()));
    }


    /**
     * For example, 60 gives a disabled button reading "60 s", and the inherited countDownTimer
     * then drives setCodeText.
     */
    public void startCountDown(int codeLength, int coolDownSeconds) {
        getViewById(R.id.he_passport_et_phone_code).requestFocus();
        btnGetCode.setEnabled(false);
        btnGetCode.setText(String.format("%s s", coolDownSeconds));
        countDownTimer = getCountDownTimer(coolDownSeconds).start();
    }

    @Override
    protected void setCodeText(String normalText, boolean enable) {
        btnGetCode.setEnabled(enable);
        String reSendText = requireContext().getString(RRUtils.string(requireContext(), R.string.he_passport_code_resend), "");
        btnGetCode.setText(enable ? reSendText : normalText);
    }


}
