/*
 * Asks a player who is already real-name verified elsewhere whether to reuse that verification.
 * Agreeing sends share2Cube with the current game user id and the user's origin id, then hands the
 * answer to HeSDKNameActivity.reportResult. Declining either opens HeSDKNameActivity with the name
 * info given under he_namesync_nameinfo, or reports a cancel through HeSDKCubeHelper.
 */
package com.misarel.hei.android.view.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.certification.HeSDKCertHelper;

/**
 * 已在其他游戏实名：同意则共享该实名信息到本游戏；不同意时，允许展示界面则进入实名页，否则回调取消。
 */
public class HeSDKNameAyncActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.he_activity_name_async);
        // Set as soon as the screen is created, before the player taps either button.
        HeSDKBuilder.getInstance().setResumeName(true);
        findViewById(R.id.he_name_async_btn_agree).setOnClickListener(v -> {
            UIUtils.showLoadingDialog(this);
            HeSDKCertHelper.getInstance().share2Cube(this, HeSDKUserInfoManager.getInstance().getGameUserId(),
                    HeSDKUserInfoManager.getInstance().getUser().getOriginId(), (code, result) -> {
                        // The loading dialog opened on tap is closed for every answer, success or
                        // failure, before the result is reported. This path does not finish the
                        // activity itself.
                        UIUtils.hideLoadingDialog(this);
                        HeSDKNameActivity.reportResult(this, code, result);
                    });
        });
        findViewById(R.id.he_name_async_btn_decline).setOnClickListener(v -> {
            // The extra defaults to false, so a caller that leaves it out gets the cancel callback
            // instead of the verification page.
            if (getIntent().getBooleanExtra("he_names_isshowui", false)) {
                Intent intent = new Intent(this, HeSDKNameActivity.class);
                intent.putExtra("he_name_tips", getIntent().getStringExtra("he_namesync_nameinfo"));
                startActivity(intent);
            } else {
                HeSDKCubeHelper.getInstance().onNameCancel("", "", "decline");
            }
            // Both decline branches close this screen, so the player never comes back to the
            // choice.
            finish();
        });
    }
}
