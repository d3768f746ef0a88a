/*
 * Shows the email verification step of registration. It tells the user which address the code went
 * to, collects the code, and on confirm sends the account, password and code to the presenter's
 * registerByEmail. The account, password and countdown settings arrive through the fragment
 * arguments, setAg or reSendCode, and are kept in fields that the click handlers read later. The
 * code field is either a VerificationCodeInputView or a plain EditText, and each branch keeps
 * codeNum up to date with what was typed. A resend link stays disabled while the base-class
 * countdown runs; setCodeText updates its label on each tick and enables it again at the end.
 */
package com.misarel.hei.android.view.passport;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.view.edit.VerificationCodeInputView;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

public class HePassportEmailCodeFragment extends BasePassportFragment {
    /**
     * Guards the focus reporting. While this is true, the first loss of focus is not reported and
     * clears the flag. Focus gains are reported either way.
     */
    private boolean isFirstFocusChange = true;
    /**
     * Holds the code that confirm submits. The EditText branch starts it at "" and updates it on
     * every edit. The VerificationCodeInputView branch sets it only when a full code is completed,
     * so it is null until the first completed code.
     */
    private String codeNum;

    public HePassportEmailCodeFragment(OnPassportDialogClickListener listener) {
        super(listener);
    }

    private TextView btnGetCode;
    private TextView btnConfirm;

    private String emailAccount;
    private String pwd;
    private int codeLength;
    private int coolDownSeconds;

    /**
     * Typed as View because the layout may supply either input widget. Every use checks the
     * concrete type first.
     */
    private View etCode;
    /**
     * Kept so that onDestroyView can remove the same watcher instance that was added.
     */
    private TextWatcher etCodeTextWatcher;

    /**
     * Stores the account and password that the resend link and the confirm button send.
     */
    public void setAg(String account, String pwd, int codeLength, int coolDownSeconds) {
        this.emailAccount = account;
        this.pwd = pwd;
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_email_code;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, the fields keep whatever setAg or reSendCode
        // stored earlier.
        if (getArguments() != null) {
            setCustomArguments(getArguments());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        btnGetCode = getViewById(R.id.he_passport_retry_email_code_resend);
        btnGetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        btnGetCode.getPaint().setAntiAlias(true);//消除锯齿
        // Resend asks the presenter for a new code using the stored account and password. This
        // handler does not restart the countdown itself.
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPresenter() != null) {
                    getPresenter().getCodeByEmail(emailAccount, pwd);
                }
            }
        });

        etCode = getViewById(R.id.he_passport_et_email_code);
        etCode.requestFocus();
        etCode.setFocusable(true);
        // The SDK-wide code length, not the codeLength field, sets how many cells the input shows.
        if (etCode instanceof VerificationCodeInputView) {
            ((VerificationCodeInputView) etCode).initCodeLength(HeSDKBuilder.getInstance().getCodeLength());
            ((VerificationCodeInputView) etCode).setOnInputListener(new VerificationCodeInputView.OnInputListener() {
                @Override
                public void onInput() {

                }

                @Override
                public void onComplete(String content) {
                    codeNum = content;
                }
            });
            // Example: the first focus gain is reported with the "before" step. The first loss,
            // while isFirstFocusChange is still true, is skipped and sets the flag to false. Every
            // later gain or loss is reported together with the current codeNum.
            etCode.setOnFocusChangeListener((view, hasFocus) -> {
                if (isFirstFocusChange) {
                    if (!hasFocus) {
                        isFirstFocusChange = false;
                        return;
                    }
                }
                String value = hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter();
                getPresenter().dcInputFocus(value, "verification_code", codeNum);
            });
        } else if (etCode instanceof EditText) {
            ((EditText) etCode).setFilters(new InputFilter[]{new InputFilter.LengthFilter(HeSDKBuilder.getInstance().getCodeLength())});
            // The LengthFilter above caps typed input at the SDK code length. This watcher copies
            // the whole text into codeNum on each change, so deletions are reflected too.
            etCodeTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    codeNum = charSequence.toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            ((EditText) etCode).addTextChangedListener(etCodeTextWatcher);

            etCode.setOnFocusChangeListener((view, hasFocus) -> {
                if (isFirstFocusChange) {
                    if (!hasFocus) {
                        isFirstFocusChange = false;
                        return;
                    }
                }
                String value = hasFocus ? DcStep.INPUT_FOCUS.getBefore() : DcStep.INPUT_FOCUS.getAfter();
                getPresenter().dcInputFocus(value, "verification_code", codeNum);
            });
            // With state saving off, a recreated view does not bring back old text. codeNum is
            // reset to "" to match the empty field.
            etCode.setSaveEnabled(false);
            codeNum = "";
        }

        btnConfirm = getViewById(R.id.he_passport_btn_confirm);
        // Sends whatever codeNum holds at the moment of the click. No length check is made here.
        btnConfirm.setOnClickListener(v -> {
            if (getPresenter() != null) {
                getPresenter().registerByEmail(emailAccount, pwd, codeNum);
            }
        });
    }

    @Override
    protected void initData() {
        // The tip's format string is resolved through RRUtils and filled with the stored email
        // address.
        TextView mTip = getViewById(R.id.he_passport_email_tip);
        if (mTip != null) {
            String format = requireContext().getResources().getString(
                    RRUtils.string(requireContext(), R.string.he_passport_email_send_tip), emailAccount);
            mTip.setText(format);
        }
        // Starts the resend cooldown as soon as the page is set up, using the values from the
        // arguments or setters.
        startCountDown(codeLength, coolDownSeconds);
    }

    /**
     * Disables the resend link and shows the full cooldown before the base-class timer starts
     * ticking, for example "(60 s)" with the default of 60. The timer is kept in countDownTimer so
     * that onDestroyView can cancel it.
     */
    public void startCountDown(int codeLength, int coolDownSeconds) {
        btnGetCode.setEnabled(false);
        String format = "(" + coolDownSeconds + " s)";
        String content = requireContext().getString(RRUtils.string(requireContext(), R.string.he_passport_code_resend), format);
        btnGetCode.setText(content);
        countDownTimer = getCountDownTimer(coolDownSeconds).start();
    }

    @Override
    protected void setCodeText(String countDownStr, boolean isCompleted) {
        super.setCodeText(countDownStr, isCompleted);
        btnGetCode.setEnabled(isCompleted);
        String format = "(" + countDownStr + ")";
        String content = requireContext().getString(
                RRUtils.string(requireContext(), R.string.he_passport_code_resend), isCompleted ? "" : format);
        btnGetCode.setText(content);
    }

    public void setCustomArguments(Bundle bundle) {
        this.emailAccount = bundle.getString("emailAccount", "");
        this.pwd = bundle.getString("pwd", "");
        // Defaults when keys are missing: an empty account and password, a code length of 6 and a
        // 60-second cooldown.
        this.codeLength = bundle.getInt("codeLength", 6);
        this.coolDownSeconds = bundle.getInt("coolDownSeconds", 60);
    }

    @Nullable
    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.EMAIL_CODE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled before btnGetCode is set to null, because a later tick would
        // reach setCodeText and use the cleared button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;

        btnGetCode = null;
        btnConfirm = null;

        emailAccount = null;
        pwd = null;
        codeNum = null;

        codeLength = 0;
        coolDownSeconds = 0;

        // Listeners are detached and the entered code is cleared, so the widget stops updating
        // codeNum after the view is gone.
        if (etCode instanceof VerificationCodeInputView) {
            ((VerificationCodeInputView) etCode).setOnInputListener(null);
            ((VerificationCodeInputView) etCode).clearCode();
        } else if (etCode instanceof EditText) {
            ((EditText) etCode).removeTextChangedListener(etCodeTextWatcher);
            ((EditText) etCode).getEditableText().clear();
        }
        etCode = null;
    }

    /**
     * Replaces the stored account, password and cooldown settings, empties the code field and
     * restarts the countdown with the new values. In the EditText branch, clearing the field also
     * resets codeNum to "" through the watcher.
     */
    public void reSendCode(String emailAccount, String pwd, int codeLength, int coolDownSeconds) {
        this.emailAccount = emailAccount;
        this.pwd = pwd;
        this.codeLength = codeLength;
        this.coolDownSeconds = coolDownSeconds;

        if (etCode instanceof VerificationCodeInputView) {
            ((VerificationCodeInputView) etCode).clearCode();
        } else if (etCode instanceof EditText) {
            ((EditText) etCode).getEditableText().clear();
        }
        startCountDown(codeLength, coolDownSeconds);
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    @Override
    protected boolean showBackView() {
        return true;
    }
}
