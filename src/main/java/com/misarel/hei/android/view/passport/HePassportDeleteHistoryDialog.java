/*
 * Builds and shows a full-screen confirmation dialog with a title, a message (plain or HTML with
 * tappable links) and two buttons. Callers must call builder() first, because it inflates the
 * layout and creates the Dialog that every other method uses, then chain the setters and finish
 * with show(). The show flags set by the setters are read in setLayout() when show() runs. Window
 * size, flags, bar colours and immersive system UI are applied in builder(), again in show(), and
 * the size and gravity once more in the posted height check for the message.
 */
package com.misarel.hei.android.view.passport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.misarel.hei.android.utils.DensityUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.core.R;

/**
 * Fluent wrapper around a Dialog whose view fields stay null until builder() runs, so setters,
 * setCancelable and show() must not be called before it.
 */
public class HePassportDeleteHistoryDialog {

    private Context context;
    private Dialog dialog;
    private ConstraintLayout lLayout_bg;
    private AppCompatTextView txt_msg;
    private AppCompatTextView txt_title;
    private AppCompatTextView btn_neg;
    private AppCompatTextView btn_pos;
    private View img_line;
    private Display display;

    /**
     * Set to true by the matching setters; only showTitle and showMsg are read, in setLayout().
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public HePassportDeleteHistoryDialog(Context context) {
        this.context = context;
    }

    /**
     * Inflates the layout, positions the content card by orientation, starts the message height
     * check and creates the styled Dialog covering the whole display.
     */
    public HePassportDeleteHistoryDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.he_view_passport_delete_history_dialog, null);
        // 定义Dialog布局和参数
        lLayout_bg = view.findViewById(R.id.lLayout_bg);
        // The cast requires the content card's parent in the layout to be a RelativeLayout; any
        // other parent type throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lLayout_bg.getLayoutParams();
        // In portrait the card gets CENTER_VERTICAL, in any other orientation CENTER_HORIZONTAL.
        layoutParams.addRule(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? RelativeLayout.CENTER_VERTICAL : RelativeLayout.CENTER_HORIZONTAL);
        lLayout_bg.setLayoutParams(layoutParams);
        txt_title = view.findViewById(R.id.txt_title);
        txt_msg = view.findViewById(R.id.txt_msg);
        // This only posts a runnable; it runs later, after builder() has assigned dialog, which
        // the runnable reads.
        adjustMsgTextHeight();
        btn_neg = view.findViewById(R.id.btn_neg);
        btn_pos = view.findViewById(R.id.btn_pos);
        img_line = view.findViewById(R.id.img_line);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.HePassportDeleteHistoryDialogStyle);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            // Clearing the decor background first lets the colour set below be the only fill
            // behind the content.
            dialog.getWindow().getDecorView().setBackground(null);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // getRealSize reports the full physical display including system bar areas, so the
            // window is sized to cover the whole screen rather than the app area.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            dialog.getWindow().setLayout(point.x, point.y);
            dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.he_passport_confirm_dialog_bg));
            dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.he_passport_confirm_dialog_bg));
            dialog.getWindow().getDecorView().setBackgroundColor(context.getResources().getColor(R.color.he_passport_confirm_dialog_bg));
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Zero means no window enter or exit animation resource is used.
            dialog.getWindow().setWindowAnimations(0);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        return this;
    }

    /**
     * Caps the message box at 120 dp and switches it to a scrolling view when the text is taller,
     * otherwise lets it wrap its content.
     */
    private void adjustMsgTextHeight() {
        int maxHeight = DensityUtils.dp2px(context, 120.0F);
        // The text has no Layout until it has been measured, so the check runs as a posted task
        // instead of at once.
        txt_msg.post(new Runnable() {

            @Override
            public void run() {
                // Wait until the text has been laid out
                if (txt_msg.getLayout() == null) {
                    // Re-posts the same runnable, so it keeps retrying on the UI queue until a
                    // Layout exists.
                    txt_msg.post(this);
                    return;
                }
                // The full-display size and centre gravity are reapplied at this point, after
                // layout.
                if (dialog.getWindow() != null) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point point = new Point();
                    display.getRealSize(point);
                    dialog.getWindow().setLayout(point.x, point.y);
                    dialog.getWindow().setGravity(Gravity.CENTER);
                }
                // For example, if maxHeight is 360 px and the text lays out at 400 px with 10 px
                // top and bottom padding, contentHeight is 420, which exceeds 360, so the box is
                // fixed at 360 and made scrollable.
                int contentHeight = txt_msg.getLayout().getHeight() + txt_msg.getPaddingTop() + txt_msg.getPaddingBottom();
                ViewGroup.LayoutParams params = txt_msg.getLayoutParams();
                if (contentHeight > maxHeight) {
                    params.height = maxHeight;
                    txt_msg.setLayoutParams(params);
                    // Applies a text appearance that comes from a scrollbar style resource to the
                    // message.
                    TextViewCompat.setTextAppearance(txt_msg, R.style.HeRvScrollbarStyle);
                    txt_msg.setVerticalScrollBarEnabled(true);
                    // Both branches set the movement method, replacing any set earlier, such as
                    // the link handler from setHtmlMsg if that ran before this task.
                    txt_msg.setMovementMethod(new ScrollingMovementMethod());
                    txt_msg.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                } else {
                    // Shorter text resets to WRAP_CONTENT and clears scrolling, so a later run
                    // with shorter text undoes an earlier cap.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    txt_msg.setLayoutParams(params);
                    txt_msg.setVerticalScrollBarEnabled(false);
                    txt_msg.setMovementMethod(null);
                }
            }
        });
    }

    public HePassportDeleteHistoryDialog setTitle(String title) {
        showTitle = true;
        // Null or empty titles fall back to the built-in default text instead of leaving the title
        // blank.
        if (TextUtils.isEmpty(title)) {
            txt_title.setText("提示");
        } else {
            txt_title.setText(title);
        }
        return this;
    }

    public HePassportDeleteHistoryDialog setMsg(String msg) {
        showMsg = true;
        if (TextUtils.isEmpty(msg)) {
            txt_msg.setText("");
        } else {
            txt_msg.setText(msg);
        }
        return this;
    }

    /**
     * Parses the message as HTML and installs LinkMovementMethod so the added ClickableSpans
     * receive taps.
     */
    public HePassportDeleteHistoryDialog setHtmlMsg(String msg) {
        showMsg = true;
        if (TextUtils.isEmpty(msg)) {
            txt_msg.setText("");
        } else {
            txt_msg.setText(getClickableHtml(msg));
            txt_msg.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    /**
     * Converts HTML to styled text and wraps every URLSpan with a click handler and colour span;
     * for "<a href=x>here</a>" the text is "here" with one URLSpan over 0 to 4.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // Collects every URLSpan across the whole text; an input without links yields an empty
        // array and the parsed text is returned unchanged.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    /**
     * Copies the URLSpan's range and flags so the added spans cover exactly the link text; the
     * URLSpan itself is left in place.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The click handler only writes a debug log line.
                HeLog.d(" do someThing");
            }
        };
        final int color = context.getResources().getColor(R.color.link_color);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        clickableHtmlBuilder.setSpan(colorSpan, start, end, flags);
    }

    /**
     * Delegates to the Dialog, so builder() must have run first.
     */
    public HePassportDeleteHistoryDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Passes -1 as the colour, which the three-argument overload treats as "use the default
     * positive colour".
     */
    public HePassportDeleteHistoryDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, -1, listener);
    }

    /**
     * textColor is a colour resource id, resolved through ContextCompat.getColor, not a packed
     * colour value; -1 selects the default resource.
     */
    public HePassportDeleteHistoryDialog setPositiveButton(String text, int textColor, View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(text)) {
            btn_pos.setText("");
        } else {
            btn_pos.setText(text);
        }
        if (textColor == -1) {
            textColor = R.color.alert_passport_positive_btn;
        }
        btn_pos.setTextColor(ContextCompat.getColor(context, textColor));
        // Every tap runs the caller's listener, if any, and then always dismisses the dialog.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public HePassportDeleteHistoryDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, -1, listener);
    }

    /**
     * Mirrors setPositiveButton, using the default negative colour resource when textColor is -1.
     */
    public HePassportDeleteHistoryDialog setNegativeButton(String text, int textColor, View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btn_neg.setText("");
        } else {
            btn_neg.setText(text);
        }
        if (textColor == -1) {
            textColor = R.color.alert_passport_negative_btn;
        }
        btn_neg.setTextColor(ContextCompat.getColor(context, textColor));
        btn_neg.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        return this;
    }

    /**
     * Only ever makes views visible, based on which setters ran; when neither title nor message
     * was set, the title is shown with empty text.
     */
    private void setLayout() {
        if (!showTitle && !showMsg) {
            txt_title.setText("");
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showMsg) {
            txt_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setLayout must run before dialog.show() so visibility is final when the window appears.
     */
    public void show() {
        setLayout();
        dialog.show();
        if (dialog.getWindow() != null) {
            // The flags, full-display size, bar colours and immersive UI from builder() are
            // applied again on the window that dialog.show() has just displayed.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            dialog.getWindow().setLayout(point.x, point.y);
            dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.he_passport_confirm_dialog_bg));
            dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.he_passport_confirm_dialog_bg));
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Null-guarded like the listener setters and dismiss(), so these are harmless before
     * builder().
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        if (dialog != null) {
            dialog.setOnShowListener(onShowListener);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (dialog != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
