/*
 * Runs WeChat QR-code login on devices without the WeChat app. onCreate signs the sdkTicket from
 * the intent together with a fresh nonce and timestamp, then starts IDiffDevOAuth.auth with a
 * listener. The listener shows the QR image, updates the status text on scan, and on finish
 * reports the auth code or a failure to AccountAdapterWeChat.loginCallback. The back control and
 * the hardware back key report a cancel with code 1, and onDestroy detaches the OAuth session.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.SdkConfigWeChat;
import com.misarel.hei.channel.wechat.R;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.security.MessageDigest;
import java.util.UUID;

public class WXQrCodeActivity extends Activity {


    private IDiffDevOAuth oauth;

    ImageView imageView;
    TextView textView;


    //    微信扫码登录的sha1加密字符串工具方法
    public static String shaEncode(String inStr) {
        try {
            // The JDK resolves the name "SHA" to SHA-1, which yields a 20-byte digest.
            MessageDigest sha = MessageDigest.getInstance("SHA");
            byte[] byteArray = inStr.getBytes("UTF-8");
            byte[] shaBytes = sha.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < shaBytes.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255, and values under 16 get a
                // leading zero, e.g. byte 0x0a becomes "0a", so each byte gives two hex digits and
                // the digest gives 40 characters.
                int val = shaBytes[i] & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            // Any failure, such as an unsupported encoding, returns an empty string, which then
            // becomes the sign.
            return "";
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.he_layout_wxqr);

        imageView = findViewById(R.id.he_iv_wxqr);
        textView = findViewById(R.id.he_tv_qrtype);

        findViewById(R.id.he_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back control reports code 1, the same cancel code as the app-login
                // path, before closing.
                if (AccountAdapterWeChat.loginCallback != null) {
                    AccountAdapterWeChat.loginCallback.onFailed(1,"");
                }
                WXQrCodeActivity.this.finish();
            }
        });

        // noncestr is a random UUID with its dashes removed (32 hex characters), and timestamp is
        // in milliseconds since the epoch; both go unchanged into the signed string and to auth.
        String noncestr = UUID.randomUUID().toString().replace("-", "");
        String timestamp = System.currentTimeMillis() + "";
        Intent intent = getIntent();
        String sdkTicket = intent.getStringExtra("sdkTicket");
        // The keys appear in alphabetical order: appid, noncestr, sdk_ticket, timestamp. A missing
        // extra becomes the text "null" through concatenation.
        String signInfo = "appid=" + SdkConfigWeChat.APP_ID + "&noncestr=" + noncestr + "&sdk_ticket=" + sdkTicket + "&timestamp=" + timestamp;
        String sign = shaEncode(signInfo);



        HeLog.d("WeChat  sign2  : " +  sign);
        oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        // The return value is only logged; results arrive through listener.
        boolean auth = oauth.auth(SdkConfigWeChat.APP_ID,  "snsapi_userinfo", noncestr, timestamp, sign, listener);
        if (!auth) {
            HeLog.d( "WeChat 扫码登录授权失败");
        } else {
            HeLog.d( "WeChat 扫码登录授权成功");
        }
    }

    /**
     * Field initializers run at construction, so listener exists before onCreate passes it to
     * auth, even though it is declared further down.
     */
    private final OAuthListener listener = new OAuthListener() {
        @Override
        //显示二维码图片
        public void onAuthGotQrcode(final String qrcodeImgPath, final byte[] qrcodeImgBuf) {
            HeLog.d( "WeChat qrcodeImgPath ： " +qrcodeImgPath);
            HeLog.d( "WeChat imgBuf ： " +qrcodeImgBuf.length);
            // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
            // empty.
            Bitmap bitmap = BitmapFactory.decodeByteArray(qrcodeImgBuf, 0, qrcodeImgBuf.length);

            imageView.setImageBitmap(bitmap);
        }

        @Override
        //用户已经扫码
        public void onQrcodeScanned() {
            HeLog.d( "WeChat onQrcodeScanned");
            textView.setText("已扫码，等待确认中");
        }

        @Override
        //用户同意后得到的code
        public void onAuthFinish(OAuthErrCode errCode, String authCode) {
            HeLog.d( "WeChat oAuthErrCode ： "+errCode);
            textView.setText("已扫码完成，正在验证");
            // WechatAuth_Err_OK is success. The authCode goes to onLogin just like the app-login code, so
            // both paths look alike downstream.
            if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                if (AccountAdapterWeChat.loginCallback != null) {
                    AccountAdapterWeChat.loginCallback.onLogin(authCode,"","");
                }
            }else {
                if (AccountAdapterWeChat.loginCallback != null) {
                    AccountAdapterWeChat.loginCallback.onFailed(0,"");
                }
            }
            // The activity finishes after either outcome, which also leads to detach in onDestroy.
            WXQrCodeActivity.this.finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key reports the same cancel as the back control, then passes the key
        // on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AccountAdapterWeChat.loginCallback != null) {
                AccountAdapterWeChat.loginCallback.onFailed(1,"");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detach releases the session started by auth in onCreate.
        if (oauth != null) {
            oauth.detach();
        }
    }
}
