/*
 * Hosts the passport login dialog fragment inside a full-screen activity. The static launchers
 * pack either a normal login request (type, analytics category, source, privacy flag, channel,
 * mobile flag, optional e-mail and scene) or a history-login request into Intent extras. On first
 * creation onCreate goes full screen and showDialogFragment reads those extras back, marks the
 * login resume state on the SDK builder, and shows the matching fragment. Dismissing that fragment
 * finishes the activity with no transition animation.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.core.R;

public class HePassportDialogActivity extends AppCompatActivity {

    private static final String TAG = "[HePassportDialogActivity] ";
    private static final String EXTRA_IS_HISTORY_LOGIN = "is_history_login";
    private static final String EXTRA_LOGIN_TYPE = "login_type";
    private static final String EXTRA_DC_LOGIN_CATEGORY = "dc_login_category";
    private static final String EXTRA_LOGIN_SOURCE = "login_source";
    private static final String EXTRA_PRIVACY_CHECKED = "privacy_checked";
    private static final String EXTRA_ORIGIN_CHANNEL_NAME = "origin_channel_name";
    private static final String EXTRA_NO_USE_SDK_MOBILE = "no_use_sdk_mobile";
    /** The e-mail screen's address, and "regist" for its register state (bindEmailAccount). */
    static final String EXTRA_FOCUS_EMAIL = "he_login_type_focusEmail";
    static final String EXTRA_GO_SCENES = "he_login_type_goscenes";

    private HePassportDialogFragment dialogFragment;

    /**
     * Normal login without a preset e-mail or scene: passes null for both.
     */
    public static void openLoginDialog(Context activity, String loginType, HeSDKAnalyticHelper.DcLoginCategory loginCategory,
                                       String eventSource, boolean privacyChecked, String originChannel, boolean noUseSdkMobile) {
        openLoginDialog(activity, loginType, loginCategory, eventSource, privacyChecked, originChannel, noUseSdkMobile, null, null);
    }

    public static void openLoginDialog(Context activity, String loginType, HeSDKAnalyticHelper.DcLoginCategory loginCategory,
                                       String eventSource, boolean privacyChecked, String originChannel, boolean noUseSdkMobile,
                                       String focusEmail, String goScenes) {
        Intent intent = new Intent(activity, HePassportDialogActivity.class);
        intent.putExtra(EXTRA_FOCUS_EMAIL, focusEmail);
        intent.putExtra(EXTRA_GO_SCENES, goScenes);
        intent.putExtra(EXTRA_LOGIN_TYPE, loginType);
        // loginCategory must be non-null because its category string is read here;
        // showDialogFragment turns it back into the enum.
        intent.putExtra(EXTRA_DC_LOGIN_CATEGORY, loginCategory.getCategory());
        // A null or empty source is not stored, so the receiver reads it back as null.
        if (!TextUtils.isEmpty(eventSource)) {
            intent.putExtra(EXTRA_LOGIN_SOURCE, eventSource);
        }
        intent.putExtra(EXTRA_PRIVACY_CHECKED, privacyChecked);
        intent.putExtra(EXTRA_ORIGIN_CHANNEL_NAME, originChannel);
        intent.putExtra(EXTRA_NO_USE_SDK_MOBILE, noUseSdkMobile);
        // Explicitly false so showDialogFragment takes the normal login branch.
        intent.putExtra(EXTRA_IS_HISTORY_LOGIN, false);
        activity.startActivity(intent);
    }

    /**
     * History login stores only the channel and mobile flag; the login type, category and source
     * are never set for this path.
     */
    public static void openHistoryLoginDialog(Context activity, String originChannel, boolean noUseSdkMobile) {
        Intent intent = new Intent(activity, HePassportDialogActivity.class);
        intent.putExtra(EXTRA_IS_HISTORY_LOGIN, true);
        intent.putExtra(EXTRA_ORIGIN_CHANNEL_NAME, originChannel);
        intent.putExtra(EXTRA_NO_USE_SDK_MOBILE, noUseSdkMobile);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_passport_dialog);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Only runs on a fresh start; when the activity is recreated from saved state this call is
        // skipped and dialogFragment stays null.
        if (savedInstanceState == null) {
            showDialogFragment();
        }
    }

    private void showDialogFragment() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_IS_HISTORY_LOGIN, false)) {
            String originChannel = intent.getStringExtra(EXTRA_ORIGIN_CHANNEL_NAME);
            boolean noUseSdkMobile = intent.getBooleanExtra(EXTRA_NO_USE_SDK_MOBILE, false);
            // History login always records the LOGIN category rather than reading one from the
            // Intent.
            HeSDKBuilder.getInstance().setResumeLogin(true, HeSDKAnalyticHelper.DcLoginCategory.LOGIN);
            dialogFragment = HePassportDialogFragment.showHistoryLoginDialog(this, originChannel, noUseSdkMobile);
        } else {
            String type = intent.getStringExtra(EXTRA_LOGIN_TYPE);
            String dcCategory = intent.getStringExtra(EXTRA_DC_LOGIN_CATEGORY);
            String eventSource = intent.getStringExtra(EXTRA_LOGIN_SOURCE);
            boolean privacyChecked = intent.getBooleanExtra(EXTRA_PRIVACY_CHECKED, false);
            String originChannel = intent.getStringExtra(EXTRA_ORIGIN_CHANNEL_NAME);
            boolean noUseSdkMobile = intent.getBooleanExtra(EXTRA_NO_USE_SDK_MOBILE, false);
            // Maps the stored category string back to the enum before it is passed both to the SDK
            // builder and to the fragment.
            HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.get(dcCategory);
            HeSDKBuilder.getInstance().setResumeLogin(true, category);
            dialogFragment = HePassportDialogFragment.showPassportLoginDialog(this, type, category, eventSource, privacyChecked, originChannel, noUseSdkMobile);
        }
        // Closing the fragment ends this activity, so the activity lives only as long as the
        // dialog.
        dialogFragment.setOnDismissListener(dialog -> finishActivity());
    }

    private void finishActivity() {
        // Posting to the UI thread keeps finish() and the transition override on the main thread
        // whichever thread delivers the dismiss callback; passing zero for both animations removes
        // the exit transition.
        runOnUiThread(() -> {
            HePassportDialogActivity.this.finish();
            overridePendingTransition(0, 0);
        });
    }
}
