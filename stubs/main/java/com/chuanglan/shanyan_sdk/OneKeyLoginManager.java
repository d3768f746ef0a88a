package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * STAND-IN for the one-key login SDK (not served by any registry). Only the members the SDK calls.
 * There is no SIM or carrier here: the device's number is TelephonyManager's line 1 number (none:
 * one-key login is unavailable), and the token for it is made here, as "sy.&lt;number in
 * Base64&gt;.&lt;nonce&gt;", which the stand-in user center reads. The auth page is a plain dialog:
 * the config's custom views, the masked number, the one-key button and the privacy box.
 */
public class OneKeyLoginManager {
    /** What the auth page reports: it shows; its one-key button gave the token of the number. */
    public interface AuthPageListener {
        void onShown();

        void onToken(String token);
    }

    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private final SecureRandom random = new SecureRandom();
    private CheckBox privacyCheckBox;
    private Dialog authPage;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    /** The device's mobile number without its +86, or null when it has none. */
    public String getLocalNumber(Context context) {
        try {
            String number = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return TextUtils.isEmpty(number) ? null : number.replaceFirst("^\\+?86(?=1)", "");
        } catch (SecurityException e) {
            return null;
        }
    }

    public void openAuthPage(final Activity activity, final ShanYanUIConfig config, final AuthPageListener listener) {
        final String number = getLocalNumber(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView maskedNumber = new TextView(activity);
        maskedNumber.setText(number.substring(0, 3) + "****" + number.substring(number.length() - 4));
        column.addView(maskedNumber);
        Button oneKey = new Button(activity);
        oneKey.setText(config.getLogBtnText());
        oneKey.setOnClickListener(view -> {
            if (!privacyCheckBox.isChecked()) {
                Toast.makeText(activity, config.getPrivacyCustomToastText(), Toast.LENGTH_SHORT).show();
                return;
            }
            finishAuthActivity();
            // The token is built on the device from the number and a random nonce, whereas the
            // one-key login SDK obtains its token through the carrier.
            listener.onToken("sy." + Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP)
                    + "." + Long.toHexString(random.nextLong()));
        });
        column.addView(oneKey);
        privacyCheckBox = new CheckBox(activity);
        privacyCheckBox.setChecked(config.isPrivacyState());
        privacyCheckBox.setText(config.getPrivacyText());
        column.addView(privacyCheckBox);

        RelativeLayout page = new RelativeLayout(activity);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        page.addView(column, center);
        for (View view : config.getCustomViews()) {
            page.addView(view);
        }
        authPage = new Dialog(activity);
        authPage.setCancelable(false);
        authPage.setContentView(page);
        authPage.show();
        authPage.getWindow().setLayout(config.getDialogWidth(), config.getDialogHeight());
        listener.onShown();
    }

    public CheckBox getPrivacyCheckBox() {
        return privacyCheckBox;
    }

    public void finishAuthActivity() {
        if (authPage != null) {
            authPage.dismiss();
            authPage = null;
        }
    }
}
