/*
 * Shows the email login page, which also serves as the registration entry and the bind-email form,
 * switching between them with the isRegisterState flag. Login sends the typed email and password
 * to the presenter's loginByEmail. In register state the login button and extra layout are hidden,
 * and a next button asks the presenter for a code by email instead. changePageState applies the
 * flag to the views; it runs on every resume, after the register click, and when back leaves
 * register state. loginType follows the same flag, so the other-login list and the forgot-password
 * switch report EMAIL_REGISTER while registering and EMAIL otherwise.
 */
package com.misarel.hei.android.view.passport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.view.HeClearEditText;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

public class HePassportEmailFragment extends BasePassportFragment {

    public static final String TAG = "[HePassportEmailFragment] ";
    private HeClearEditText etEmail;
    /**
     * Chooses between the login and register layouts. It may start true from the intent and is
     * cleared by the back handler.
     */
    private boolean isRegisterState = false;
    /**
     * While this is true, the first focus loss of the email field is not reported. onDestroyView
     * sets it back, so a rebuilt view skips its first loss again.
     */
    private boolean isFirstFocusChange = true;
    private String focusEmail;

    public HePassportEmailFragment(OnPassportDialogClickListener listener) {
        super(listener);
    }

    private View guideLine;
    private TextView btnLogin;
    private TextView btnRegister;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindEmailAccount hands on the address, and the register state for a new account.
        Intent intent = requireActivity().getIntent();
        focusEmail = intent.getStringExtra(HePassportDialogActivity.EXTRA_FOCUS_EMAIL);
        // Only the exact scene value "regist" opens the page in register state. A missing extra
        // gives false.
        isRegisterState = "regist".equals(intent.getStringExtra(HePassportDialogActivity.EXTRA_GO_SCENES));
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_email;
    }

    @Override
    public void initView() {
        super.initView();

        etEmail = getViewById(R.id.he_passport_et_email);
        // A missing focus-email extra leaves the field empty.
        etEmail.setText(focusEmail);
        guideLine = getViewById(R.id.btn_guideline);
        btnLogin = getViewById(R.id.he_passport_btn_login);
        btnLogin.setOnClickListener((v) -> {
            loginByEmail();
        });

        View btnLinkEmailForgotPwd = getViewById(R.id.he_passport_btn_forget);
        if (null != btnLinkEmailForgotPwd) {
            btnLinkEmailForgotPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPassportDialogClickListener.onChangeLoginType(PassportLoginType.EMAIL_FORGET, loginType());
                }
            });
        }

        btnRegister = getViewById(R.id.he_passport_btn_register);
        // Records the register click for analytics before switching the page into register state.
        btnRegister.setOnClickListener((v) -> {
            isRegisterState = true;
            getPresenter().dcLogin(DcStep.LOGIN_CLICK.getBefore(), "success", PassportLoginType.EMAIL_REGISTER.getChannelName());
            changePageState();
        });

        // In bind mode the guideline and tip are hidden and the login button is relabelled as
        // bind. Every other login category shows the login wording.
        boolean isBindEmailVisible = getDcLoginCategory() != HeSDKAnalyticHelper.DcLoginCategory.BIND;
        if (null != guideLine) {
            guideLine.setVisibility(isBindEmailVisible ? View.VISIBLE : View.GONE);
        }

        TextView mTip = getViewById(R.id.he_passport_email_tip);
        if (mTip != null) {
            mTip.setVisibility(isBindEmailVisible ? View.VISIBLE : View.GONE);
            mTip.setText(RRUtils.stringTo(requireContext(), isBindEmailVisible ? R.string.he_passport_email_login_tip : R.string.he_passport_email_bind_tip));
        }

        TextView mEmailLogin = getViewById(R.id.he_passport_btn_login);
        mEmailLogin.setText(RRUtils.string(requireContext(), isBindEmailVisible ? R.string.he_login : R.string.he_passport_bind));

        etEmail.requestFocus();
        // The first focus loss is skipped once. After that, each focus change reports the email
        // currently typed.
        etEmail.setFocusChangeListener((view, hasFocus) -> {
            if (isFirstFocusChange) {
                if (!hasFocus) {
                    isFirstFocusChange = false;
                    return;
                }
            }
            String accountStr = etEmail.getText().toString();
            String value = hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter();
            getPresenter().dcInputFocus(value, "account", accountStr);
        });

        HeClearEditText etPwd = getViewById(R.id.he_passport_et_pwd);
        // Password focus is reported with an empty value, so the typed password is not passed to
        // dcInputFocus.
        etPwd.setFocusChangeListener((view, hasFocus) -> {
            String value = hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter();
            getPresenter().dcInputFocus(value, "pwd", "");
        });
    }

    /**
     * The guideline shows only when the page is neither in register state nor in bind mode. The
     * other-login list is queried for the current loginType channel, and the dialog height is
     * adjusted after the visibility changes.
     */
    private void changePageState() {
        boolean isBindEmail = getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND;
        btnLogin.setVisibility(isRegisterState ? View.GONE : View.VISIBLE);
        View extraLayout = getViewById(R.id.he_passport_extra_layout);
        if (null != extraLayout) {
            extraLayout.setVisibility(isRegisterState ? View.GONE : View.VISIBLE);
        }

        TextView btnNextRegister = getViewById(R.id.he_passport_btn_next_register);
        if (null != btnNextRegister) {
            btnNextRegister.setVisibility(isRegisterState ? View.VISIBLE : View.GONE);
            // The listener is reassigned on each call. When clicked, it reads the email and
            // password fields directly.
            btnNextRegister.setOnClickListener((v) -> {
                goEmailCode();
            });
        }
        if (null != guideLine) {
            guideLine.setVisibility(isRegisterState || isBindEmail ? View.GONE : View.VISIBLE);
        }

        showOtherLoginList(getPresenter().isHasLoginTypeList(loginType().getChannelName()), loginType());
        adjustDialogHeight();
        // Back is forced visible in register state, because onBackListener then returns to the
        // login layout instead of leaving.
        backView.setVisibility(showBackView() || isRegisterState ? View.VISIBLE : View.GONE);
    }

    private void goEmailCode() {
        // Reads both fields by id at click time, so the text current at that moment is sent.
        String account = ((EditText) getViewById(R.id.he_passport_et_email)).getText().toString();
        String pwd = ((EditText) getViewById(R.id.he_passport_et_pwd)).getText().toString();
        if (getPresenter() != null) {
            getPresenter().getCodeByEmail(account, pwd);
        }
    }

    @Override
    protected void initData() {
        // Requests other login methods for the plain EMAIL channel, even if the page opened in
        // register state.
        getPresenter().getOtherLoginMethod(PassportLoginType.EMAIL.getChannelName());
    }

    private void loginByEmail() {
        String account = ((EditText) getViewById(R.id.he_passport_et_email)).getText().toString();
        String pwd = ((EditText) getViewById(R.id.he_passport_et_pwd)).getText().toString();
        if (getPresenter() != null) {
            getPresenter().loginByEmail(account, pwd);
        }
    }

    @Override
    protected boolean showBackView() {
        // Example: with one back-stack entry, back shows. With none, it shows only when
        // loginSource is set to something other than NONE.
        int count = getParentFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            return true;
        } else {
            if (loginSource == null || loginSource == PassportLoginType.NONE) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the register or login layout each time the page resumes, including a register
        // state that came from the intent.
        changePageState();
    }

    @Nullable
    @Override
    protected PassportLoginType loginType() {
        return isRegisterState ? PassportLoginType.EMAIL_REGISTER : PassportLoginType.EMAIL;
    }

    @Override
    protected void onBackListener() {
        // In register state, back only returns to the login layout and the page stays. Otherwise
        // the base handling runs.
        if (isRegisterState) {
            isRegisterState = false;
            changePageState();
            return;
        }
        super.onBackListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirstFocusChange = true;
    }
}
