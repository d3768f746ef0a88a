/*
 * Drives the mobile login dialog through the SDK's user center against the server GameRule starts,
 * and checks what the game's listener is told. Each test opens the dialog with login or
 * bindAccount, fills its fields by view id and clicks its buttons. signInWithCode reads the
 * verification code the server recorded for the number, then waits for the next listener event,
 * because answers arrive from other threads. AccountEvents keeps every callback as a string, so
 * assertions compare the last one.
 */
package com.misarel.hei.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.view.MobileLoginDialog;
import com.misarel.hei.core.R;
import com.misarel.hei.support.AccountEvents;
import com.misarel.hei.support.GameRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileLoginDialogTest {
    private static final String PHONE = "13800138000";
    @Rule
    public GameRule game = new GameRule();
    private final AccountEvents events = new AccountEvents();

    @Before
    public void listen() {
        HeSDKUserCenter.setListener(events);
    }

    private static void type(MobileLoginDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The game enters its server: only then is the login the SDK's current user. */
    private void enterServer() {
        UserInfo role = new UserInfo();
        role.setUserID("role-1");
        role.setType("enterServer");
        HeSDKUserCenter.submitUserInfo(game.activity, role);
    }

    /** Types the number, asks for a code, types the code the stand-in sent and confirms. */
    private MobileLoginDialog signInWithCode(String phone) {
        MobileLoginDialog dialog = (MobileLoginDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.he_mobile_et_phone, phone);
        dialog.findViewById(R.id.he_mobile_btn_getcode).performClick();
        // The server keys sent codes by "86-" plus the number, so this wait ends once a code for
        // PHONE exists.
        GameRule.await(() -> game.server.lastCode("86-" + phone) != null);
        type(dialog, R.id.he_mobile_et_code, game.server.lastCode("86-" + phone));
        // Counting events before confirming lets the wait below end on the first new callback,
        // whatever earlier steps already reported.
        int before = events.events.size();
        dialog.findViewById(R.id.he_mobile_btn_confirm).performClick();
        GameRule.await(() -> events.events.size() > before);
        return dialog;
    }

    @Test
    public void mobileLoginWithoutOneKeyAdapterUsesTheDialog() {
        HeSDKUserCenter.login(game.activity, "mobile");
        MobileLoginDialog dialog = signInWithCode(PHONE);
        // Code 1 with source "default" and an empty message is a successful login as AccountEvents
        // formats it.
        assertEquals("onLogin 1|default|", events.last());
        assertEquals("mobile", events.user.getFrom());
        assertNotNull(events.user.getHeiToken());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindMobileThroughTheDialog() {
        HeSDKUserCenter.login(game.activity, "guest");
        enterServer();
        HeSDKUserCenter.bindAccount(game.activity, "mobile");
        MobileLoginDialog dialog = signInWithCode(PHONE);
        assertEquals("onBindAccount 1|success", events.last());
        // The bound name keeps the "86-" prefix, the first three digits and the last four:
        // 13800138000 becomes 86-138****8000.
        assertEquals("86-138****8000", events.user.getChannelUserName());
        assertFalse(dialog.isShowing());
        UserInfo role = new UserInfo();
        role.setUserID("role-1");
        role.setType("bindUser");
        HeSDKUserCenter.submitUserInfo(game.activity, role);
        // Submitting a bindUser role makes the SDK report the bind, and the wait passes once a
        // data event with op_type bind and channel_name mobile reaches the server.
        GameRule.await(() -> game.server.dcEvents().stream().anyMatch(e -> "bind".equals(e.optString("op_type")) && "mobile".equals(e.optString("channel_name"))));
    }

    @Test
    public void dialogChecksItsFieldsAndCloseCancels() {
        HeSDKUserCenter.login(game.activity, "mobile");
        MobileLoginDialog dialog = (MobileLoginDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.he_mobile_btn_getcode).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.he_mobile_et_phone, "1380013");
        dialog.findViewById(R.id.he_mobile_btn_getcode).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.he_mobile_et_phone, PHONE);
        dialog.findViewById(R.id.he_mobile_btn_confirm).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.he_mobile_et_code, "000000");
        dialog.findViewById(R.id.he_mobile_btn_confirm).performClick();
        GameRule.await(() -> "登录失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code shows a toast but gives the listener nothing; only closing the dialog
        // ends the login, with code 2.
        assertEquals(0, events.events.size());
        dialog.findViewById(R.id.he_mobile_btn_close).performClick();
        assertEquals("onLogin 2|default|登录取消", events.last());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindMobileNeedsAUserNotLoggedInByMobile() {
        // Before any login, binding fails at once with code 3.
        HeSDKUserCenter.bindAccount(game.activity, "mobile");
        assertEquals("onBindAccount 3|当前设备未登录", events.last());
        HeSDKUserCenter.login(game.activity, "mobile");
        signInWithCode(PHONE);
        enterServer();
        // A user who logged in by mobile can't bind mobile again, so the answer is code 4.
        HeSDKUserCenter.bindAccount(game.activity, "mobile");
        assertEquals("onBindAccount 4|不可绑定当前登录账号", events.last());
    }
}
