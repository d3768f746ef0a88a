/*
 * Builds the one-key login dialog and works out passport dialog sizes from screen size and
 * orientation. getEConfig inflates a header overlay and an other-login footer. It wires their
 * clicks to report through the ChannelSDKLoginCallback and close the auth activity via
 * OneKeyLoginManager, then feeds sizes, drawables and agreement settings into a ShanYanUIConfig
 * builder. getDialogWidth and getDialogHeight return pixel sizes as fractions of the screen width
 * and height. checkNeedShanYan probes by reflection whether the SDK config class is present, and
 * getEConfig returns null when it is not, so callers must handle a null config.
 */
package com.misarel.gsp.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.passport.ui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc：各项目自定配置的地方
 **/
public class ProjectPassPort {

    private static final String PROJECT_NAME = "andata";

    /**
     * Returns null when the SDK class is absent or context is null; otherwise it returns a new
     * config whose custom views hold loginCallback, which each click handler calls before closing
     * the auth activity. appPrivacyOne and appPrivacyTwo are the values paired with the two
     * agreement names, and caScene is the login type reported by the back control.
     */
    public static ShanYanUIConfig getEConfig(final Context context, final ChannelSDKLoginCallback loginCallback,final String appPrivacyOne, final String appPrivacyTwo,final String caScene) {
        if (!checkNeedShanYan() || null == context) {
            return null;
        }
        Drawable btnBg = context.getResources().getDrawable(R.drawable.he_dialog_passport_btn_selector);
        Drawable authBg = context.getResources().getDrawable(R.drawable.he_passport_dialog_bg);
        Drawable checkedImg = context.getResources().getDrawable(R.drawable.he_ic_cb_checked);
        Drawable uncheckedImg = context.getResources().getDrawable(R.drawable.he_ic_cb_normal);

        View overlayView = LayoutInflater.from(context).inflate(R.layout.he_view_passport_header, null, false);
        // Close reports code 1 with "cancel" before finishing, so a dismissal can be told apart
        // from the code-0 switch requests sent by the other two controls.
        overlayView.findViewById(R.id.he_passport_close).setOnClickListener(view ->{
            loginCallback.onFailed(1, "cancel");
            OneKeyLoginManager.getInstance().finishAuthActivity();
        });

        View back2Login = overlayView.findViewById(R.id.he_passport_back);
        if (null != back2Login) {
            // The back control shows only when caScene is non-empty, since its click reports
            // caScene as the login type to switch to; the lookup is null-checked so a header
            // layout without this view is tolerated.
            back2Login.setVisibility(TextUtils.isEmpty(caScene) ? View.GONE : View.VISIBLE);
            back2Login.setOnClickListener(view ->{
                Map<String, Object> result = new HashMap<>();
                result.put("mode", "switch");
                result.put("loginType", caScene);
                // privacy_checked is always false here, unlike the other-login handler, which
                // reads the live checkbox.
                result.put("privacy_checked", false);
                // A switch request travels through onFailed with code 0 and a JSON payload such as
                // {"mode":"switch","loginType":caScene,"privacy_checked":false}, so code 0 carries
                // a JSON message rather than an error text.
                loginCallback.onFailed(0, JsonUtils.toJson(result));
                OneKeyLoginManager.getInstance().finishAuthActivity();
            });
        }
        overlayView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        View otherLoginView = LayoutInflater.from(context).inflate(R.layout.he_view_other_login, null, false);
        RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The footer is pinned to the dialog bottom with a 25 dp left margin and a 20 dp right
        // margin, converted to pixels for the current density.
        otherLoginParams.setMargins(AbScreenUtils.dp2px(context, 25), 0, AbScreenUtils.dp2px(context, 20), 0);
        otherLoginParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        otherLoginView.setLayoutParams(otherLoginParams);
        TextView goEmailLogin = otherLoginView.findViewById(R.id.he_passport_other_login);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint flags already set on the view.
        goEmailLogin.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | goEmailLogin.getPaintFlags());
        goEmailLogin.setText(String.format("%s>", context.getString(R.string.he_login_other)));
        goEmailLogin.setOnClickListener( view ->{
            // The checkbox is read at click time so the switch payload tells whether the user had
            // already accepted the agreements.
            boolean checked = OneKeyLoginManager.getInstance().getPrivacyCheckBox().isChecked();
            Map<String, Object> result = new HashMap<>();
            result.put("mode", "switch");
            result.put("loginType", "mobile");
            result.put("privacy_checked", checked);
            loginCallback.onFailed(0, JsonUtils.toJson(result));
            OneKeyLoginManager.getInstance().finishAuthActivity();
        });

        int winType = context.getResources().getConfiguration().orientation;
        // Portrait takes 80% of the width and 36% of the height, landscape 40% and 80%; e.g. a
        // reported portrait size of 1080 x 2340 gives 864 x 842 pixels, because the int casts
        // truncate 842.4.
        float widthPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.8F : 0.4F;
        float heightPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.36F : 0.8F;
        int dialogWidth = (int) (AbScreenUtils.getScreenWidth(context, true) * widthPercent);
        int dialogHeight = (int) (AbScreenUtils.getScreenHeight(context, true) * heightPercent);

        // The login button and the agreement text both use dialogWidth - 50 as their width, e.g.
        // 814 for an 864-pixel dialog, and the overlay and footer are added with the same flags.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, dialogWidth, dialogHeight, 0, 0, false)
                // 授权页背景
                .setAuthBGImgPath(authBg)
                .setAuthNavHidden(true)
                .addCustomView(overlayView, false, false, null)
                // logo
                .setLogoHidden(true)
                .setNumFieldOffsetY(100)
                .setNumberBold(true)
                .setNumberSize(28)
                .setNumberColor(Color.parseColor("#111111"))
                .setSloganOffsetY(80)
                .setSloganTextSize(12)
                .setSloganTextColor(Color.parseColor("#FF909090"))
                .setLogBtnOffsetY(200)
                .setLogBtnWidth(dialogWidth - 50)
                .setLogBtnText(context.getString(R.string.he_onekey_login))
                .setLogBtnTextSize(15)
                .setLogBtnTextColor(Color.parseColor("#ffffff"))
                .setLogBtnTextBold(true)
                .setLogBtnImgPath(btnBg)
                .setLogBtnHeight(40)
                .addCustomView(otherLoginView, false, false, null)
                // 协议
                .setPrivacyState(false)
                .setCheckedImgPath(checkedImg)
                .setUncheckedImgPath(uncheckedImg)
                .setCheckBoxWH(15, 15)
                .setPrivacyOffsetX(25)
                .setPrivacyOffsetY(150) //设置协议展示位置，距离授权页底部像素距离
                .setPrivacyOffsetGravityLeft(true) //是否协议栏左对齐
                .setcheckBoxOffsetXY(0, 7) //视图样式修改  设置checkbox的相对偏移位置
                .setCheckBoxMargin(10, 10, 0, 10) //设置checkbox的四边相对偏移
                .setPrivacyWidth(dialogWidth - 50)
                .setPrivacyTextLineSpacing(1f, 1f)
                .setPrivacyTextSize(13)
                .setPrivacyTextBold(true)
                .setOperatorPrivacyAtLast(true)
                .setPrivacySmhHidden(false)
                .setAppPrivacyColor(Color.parseColor("#FF909090"), Color.parseColor("#FF909090"))
                .setPrivacyNameUnderline(true)
                .setAppPrivacyOne("用户协议", appPrivacyOne)
                .setAppPrivacyTwo("隐私政策", appPrivacyTwo)
                .setPrivacyText("我已阅读并同意", "", "和", "", "")
                .setPrivacyCustomToastText("请先同意《用户协议》和《隐私协议》")
                .build();
    }

    /**
     * Width depends only on orientation: 90% of the screen width in portrait and 48% in landscape,
     * e.g. 1080 wide in portrait gives 972. dialogType, needShowAuth and hasPrivocy do not change
     * the result.
     */
    public static int getDialogWidth(final Context context, final String dialogType, final Boolean needShowAuth, final Boolean hasPrivocy) {
        int winType = context.getResources().getConfiguration().orientation;
        float widthPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.90F : 0.48F;
        return (int) (AbScreenUtils.getScreenWidth(context, false) * widthPercent);
    }

    /**
     * Starts from a base fraction of the screen height chosen by type and orientation, adds fixed
     * amounts for the agreement row and the third-party login row where the type has them, then
     * caps the sum at 1. dialogType must be non-null because a switch on a null String throws;
     * unknown types use the default branch. hasPrivocy and needShowAuth must be non-null for the
     * types that unbox them.
     */
    public static int getDialogHeight(final Context context, final String dialogType, final Boolean needShowAuth, final Boolean hasPrivocy) {
        int winType = context.getResources().getConfiguration().orientation;
        float heightPercent = 0.35f;
        switch (dialogType) {
            case "mobile":
                // Example: landscape mobile with both rows gives 0.70 + 0.09 + 0.11 = 0.90 of the
                // screen height.
                heightPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.35f : 0.70f;
                if (hasPrivocy) {
                    heightPercent += winType == Configuration.ORIENTATION_PORTRAIT ? 0.03f : 0.09f;  //多了协议这一块
                }
                if (needShowAuth) {
                    heightPercent += winType == Configuration.ORIENTATION_PORTRAIT ? 0.05f : 0.11f;  //多了第三方登录这一块
                }
                break;
            case "history":
                heightPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.35f : 0.75f;
                break;
            case "email":
                heightPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.37f : 0.77f;
                if (hasPrivocy) {
                    heightPercent += winType == Configuration.ORIENTATION_PORTRAIT ? 0.03f : 0.09f;  //多了协议这一块
                }
                if (needShowAuth) {
                    heightPercent += winType == Configuration.ORIENTATION_PORTRAIT ? 0.05f : 0.11f;  //多了第三方登录这一块
                }
                // With both rows in portrait, email adds a further 0.02, giving 0.37 + 0.03 + 0.05
                // + 0.02 = 0.47; in landscape this step adds nothing.
                if (hasPrivocy && needShowAuth) { //和非hasPrivocy && needShowAuth或hasPrivocy && !needShowAuth作比较
                    heightPercent += winType == Configuration.ORIENTATION_PORTRAIT ? 0.02f : 0.0f;
                }
                break;
            case "email_code":
                heightPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.35f : 0.75f;
                break;
            case "email_forget":
                heightPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.45f : 0.94f;
                break;
            case "email_register":
                heightPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.33f : 0.68f;
                if (hasPrivocy) {
                    heightPercent += winType == Configuration.ORIENTATION_PORTRAIT ? 0.03f : 0.09f;  //多了协议这一块
                }
                break;
            default:
                heightPercent = winType == Configuration.ORIENTATION_PORTRAIT ? 0.35f : 0.85f;
                break;
        }

        // The cap keeps the fraction at or below the full screen height, whatever the added rows
        // sum to.
        if (heightPercent > 1) {
            heightPercent = 1;
        }
        return (int) (AbScreenUtils.getScreenHeight(context, false) * heightPercent);

    }


    /**
     * 判断是否存在闪验的类。
     *
     * @return 返回true，则引用了闪验的包。返回false则没有。
     */
    private static boolean checkNeedShanYan() {
        // Loading by name lets the check run when the SDK is absent from the build; only
        // ClassNotFoundException is caught, so any other loading error propagates.
        try {
            Class.forName("com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
