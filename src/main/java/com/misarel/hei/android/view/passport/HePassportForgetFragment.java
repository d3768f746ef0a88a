/*
 * Runs the forgot-password form by email. The user asks for a code for the typed address, then
 * submits the address, code, new password and its confirmation to the presenter's
 * getRestPwdByEmail. The get-code button also shows the countdown, which startCountDown and the
 * base-class timer drive through setCodeText. Focus changes on each field go to the presenter's
 * dcInputFocus: the email and code fields send their text, and both password fields send an empty
 * value.
 */
package com.misarel.hei.android.view.passport;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.view.HeClearEditText;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

public class HePassportForgetFragment extends BasePassportFragment {
    public static final String TAG = "[HePassportForgetFragment] ";
    private View getCodeLine;
    private HeClearEditText emailEt;
    private AppCompatTextView btnGetCode;
    private HeClearEditText codeEt;
    private HeClearEditText pwdEt;
    private HeClearEditText confirmPwdEt;
    /**
     * While this is true, the first focus loss of the email field is skipped and clears the flag.
     */
    private boolean isFirstFocusChange = true;

    public HePassportForgetFragment(OnPassportDialogClickListener listener) {
        super(listener);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_forget;
    }

    @Override
    public void initView() {
        super.initView();
        btnGetCode = getViewById(R.id.he_passport_forget_btn_getcode);
        emailEt = getViewById(R.id.he_passport_forget_et_email);
        codeEt = getViewById(R.id.he_passport_forget_et_code);
        pwdEt = getViewById(R.id.he_passport_forget_et_pwd);
        confirmPwdEt = getViewById(R.id.he_passport_forget_et_pwd2);
        getCodeLine = getViewById(R.id.v_phone_code_line);
        View etCodeBg = getViewById(R.id.he_passport_forget_et_code_bg);

        btnGetCode.setOnClickListener((v) -> {
            // Focus moves to the code field before the code is requested, which also triggers that
            // field's focus report.
            codeEt.requestFocus();
            String account = emailEt.getText().toString();
            if (getPresenter() != null) {
                getPresenter().getForgetCodeByEmail(account);
            }
        });

        View btnForgetConfirm = getViewById(R.id.he_passport_forget_btn_comfirm);
        // No check is made here. Both password entries are passed exactly as typed.
        btnForgetConfirm.setOnClickListener((v) -> {
            String account = emailEt.getText().toString();
            String code = codeEt.getText().toString();
            String pwd = pwdEt.getText().toString();
            String confirmPwd = confirmPwdEt.getText().toString();
            if (getPresenter() != null) {
                getPresenter().getRestPwdByEmail(account, code, pwd, confirmPwd);
            }
        });

        // The code box background, its underline and the get-code button share the focused look
        // through their selected state. The background and line may be absent from the layout, so
        // they are null-checked.
        codeEt.setFocusChangeListener((view, hasFocus) -> {
            if (etCodeBg != null) {
                etCodeBg.setSelected(hasFocus);
            }
            if (getCodeLine != null) {
                getCodeLine.setSelected(hasFocus);
            }
            btnGetCode.setSelected(hasFocus);

            // The typed code is reported on every focus change, with no first-change guard like
            // the one on the email field.
            String codeStr = codeEt.getText().toString();
            String value = hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter();
            getPresenter().dcInputFocus(value, "verification_code", codeStr);
        });

        emailEt.requestFocus();
        emailEt.setFocusable(true);
        emailEt.setFocusChangeListener((view, hasFocus) -> {
            if (isFirstFocusChange) {
                if (!hasFocus) {
                    isFirstFocusChange = false;
                    return;
                }
            }
            String accountStr = emailEt.getText().toString();
            String value = hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter();
            getPresenter().dcInputFocus(value, "account", accountStr);
        });

        pwdEt.setFocusChangeListener((view, hasFocus) -> {
            String value = hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter();
            getPresenter().dcInputFocus(value, "new_pwd", "");
        });

        confirmPwdEt.setFocusChangeListener((view, hasFocus) -> {
            String value = hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter();
            getPresenter().dcInputFocus(value, "re_new_pwd", "");
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Disables the button and shows the full cooldown as plain text, for example "60 s" for 60
     * seconds. The started timer is then kept in countDownTimer.
     */
    public void startCountDown(int codeLength, int coolDownSeconds) {
        btnGetCode.setEnabled(false);
        String content = String.format("%s s", coolDownSeconds);
        btnGetCode.setText(content);
        countDownTimer = getCountDownTimer(coolDownSeconds).start();
    }

    @Override
    protected void setCodeText(String countDownStr, boolean isCompleted) {
        btnGetCode.setEnabled(isCompleted);
        String text = requireContext().getString(RRUtils.string(requireContext(), R.string.he_passport_code_resend), "");
        String content = isCompleted ? text : countDownStr;
        btnGetCode.setText(content);
    }

    @Override
    protected boolean showBackView() {
        return true;
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    @Nullable
    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.EMAIL_FORGET;
    }
}
