package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the one-key login SDK (not served by any registry): the auth page config. It keeps
 * what the stand-in's plain page shows (custom views, size, button text, the privacy box's state,
 * text and toast); the other look-and-feel setters have nothing to style there.
 */
public class ShanYanUIConfig {
    private final List<View> customViews;
    private final boolean privacyState;
    private final int dialogWidth;
    private final int dialogHeight;
    private final String logBtnText;
    private final String privacyText;
    private final String privacyCustomToastText;

    private ShanYanUIConfig(Builder builder) {
        customViews = builder.customViews;
        privacyState = builder.privacyState;
        dialogWidth = builder.dialogWidth;
        dialogHeight = builder.dialogHeight;
        logBtnText = builder.logBtnText;
        privacyText = builder.privacyText;
        privacyCustomToastText = builder.privacyCustomToastText;
    }

    public List<View> getCustomViews() {
        return customViews;
    }

    public boolean isPrivacyState() {
        return privacyState;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public String getPrivacyText() {
        return privacyText;
    }

    public String getPrivacyCustomToastText() {
        return privacyCustomToastText;
    }

    public static class Builder {
        private final List<View> customViews = new ArrayList<>();
        private boolean privacyState;
        private int dialogWidth;
        private int dialogHeight;
        private String logBtnText;
        private String privacyOneName = "";
        private String privacyTwoName = "";
        private String privacyText;
        private String privacyCustomToastText;

        /**
         * Only the view is kept: finish and type are ignored and listener is never attached, so a
         * click on the view reaches no ShanYanCustomInterface, whereas in the one-key login SDK
         * the listener receives that click.
         */
        public Builder addCustomView(View view, boolean finish, boolean type, ShanYanCustomInterface listener) {
            customViews.add(view);
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            privacyState = checked;
            return this;
        }

        /**
         * Only width and height are kept; the offsets and isBottom are ignored here, while the SDK
         * uses them to place the dialog-style auth page.
         */
        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            dialogWidth = width;
            dialogHeight = height;
            return this;
        }

        /**
         * Like the other style setters with empty bodies, this one ignores its argument, whereas
         * the SDK's builder applies it to the auth page.
         */
        public Builder setAuthBGImgPath(Drawable drawable) {
            return this;
        }

        public Builder setAuthNavHidden(boolean hidden) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return this;
        }

        public Builder setNumberBold(boolean bold) {
            return this;
        }

        public Builder setNumberSize(int size) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            return this;
        }

        public Builder setSloganTextSize(int size) {
            return this;
        }

        public Builder setSloganTextColor(int color) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            return this;
        }

        public Builder setLogBtnText(String text) {
            logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            return this;
        }

        public Builder setLogBtnTextBold(boolean bold) {
            return this;
        }

        public Builder setLogBtnImgPath(Drawable drawable) {
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            return this;
        }

        public Builder setCheckedImgPath(Drawable drawable) {
            return this;
        }

        public Builder setUncheckedImgPath(Drawable drawable) {
            return this;
        }

        public Builder setCheckBoxWH(int width, int height) {
            return this;
        }

        public Builder setPrivacyOffsetX(int offsetX) {
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            return this;
        }

        public Builder setcheckBoxOffsetXY(int offsetX, int offsetY) {
            return this;
        }

        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) {
            return this;
        }

        public Builder setPrivacyWidth(int width) {
            return this;
        }

        public Builder setPrivacyTextLineSpacing(float add, float mult) {
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            return this;
        }

        public Builder setPrivacyTextBold(boolean bold) {
            return this;
        }

        public Builder setOperatorPrivacyAtLast(boolean last) {
            return this;
        }

        public Builder setPrivacySmhHidden(boolean hidden) {
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return this;
        }

        public Builder setPrivacyNameUnderline(boolean underline) {
            return this;
        }

        /**
         * The url is dropped here, so the agreement name shows as plain text, while in the SDK the
         * name links to that url.
         */
        public Builder setAppPrivacyOne(String name, String url) {
            privacyOneName = name;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            privacyTwoName = name;
            return this;
        }

        /** The box's text: the pieces in order, with the two agreement names after the first and the third. */
        public Builder setPrivacyText(String text1, String text2, String text3, String text4, String text5) {
            privacyText = text1 + privacyOneName + text2 + text3 + privacyTwoName + text4 + text5;
            return this;
        }

        public Builder setPrivacyCustomToastText(String text) {
            privacyCustomToastText = text;
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
