/*
 * Edit text that shows a clear icon in the right compound-drawable slot only while it has focus
 * and holds text; tapping inside that icon's area empties the field. The icon is refreshed both
 * from the view's own focus listener and from text changes, so either event keeps it in sync. A
 * listener registered through setFocusChangeListener is called after each icon update.
 */
package com.misarel.hei.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.misarel.hei.core.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击清空。
 * 它自己监听焦点，外部的焦点监听经 setFocusChangeListener 转发。
 */
public class HeClearEditText extends AppCompatEditText implements View.OnFocusChangeListener {
    private Drawable clearDrawable;
    private OnFocusChangeListener focusChangeListener;

    public HeClearEditText(Context context) {
        this(context, null);
    }

    public HeClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public HeClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Bounds must be set by hand because setCompoundDrawables draws each drawable with the
        // bounds it already has.
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.he_ic_clear);
        if (clearDrawable != null) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        super.setOnFocusChangeListener(this);
    }

    public void setFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts only on release, when the right drawable is present and the touch lies in
        // the right padding where the icon sits; for example, a width of 600 with a total right
        // padding of 80 needs x above 520.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            // Consuming the event keeps the base class from also moving the cursor for this tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Entering focus with text shows the icon; losing focus always hides it.
        setClearIconVisible(hasFocus && length() > 0);
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The first call comes from TextView's constructor, before the icon is loaded.
        if (clearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }
}
