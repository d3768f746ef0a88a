/*
 * Wraps one numeric EditText and tells the listener about every text change. Once the text length
 * reaches codeLength, it also reports the full code. initCodeLength both sets that length and caps
 * the field with a LengthFilter, so the text can never grow past the length that completes it.
 */
package com.misarel.hei.android.view.edit;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 验证码输入：一个数字输入框，输入满 codeLength 位时回调 onComplete。
 */
public class VerificationCodeInputView extends LinearLayout {
    private final EditText codeEt;
    /**
     * Without initCodeLength no cap is installed, so completion fires only when the text passes
     * through exactly six digits.
     */
    private int codeLength = 6;
    private OnInputListener onInputListener;

    public interface OnInputListener {
        void onInput();

        void onComplete(String content);
    }

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeEt = new EditText(context);
        codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(codeEt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made while no listener is set are dropped, not replayed later.
                if (onInputListener == null) {
                    return;
                }
                onInputListener.onInput();
                // Needs an exact match. With codeLength 4, typing 1234 reports "1234"; deleting
                // one digit and typing 5 reports "1235" again.
                if (s.length() == codeLength) {
                    onInputListener.onComplete(s.toString());
                }
            }
        });
    }

    public void initCodeLength(int codeLength) {
        this.codeLength = codeLength;
        codeEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public void clearCode() {
        // This also goes through the watcher, so the listener gets onInput for the emptied field.
        codeEt.setText("");
    }
}
