/*
 * Runs the account flows end to end under Robolectric. Each test drives the public HeSDKUserCenter
 * calls and plays WeChat's answers or the passport screens as a player would. It then checks the
 * callback events that AccountEvents records, plus the records that the dc server and the
 * analytics adapter receive. GameRule supplies the activity and a server whose codes, tokens and
 * dc records the tests read. Many checks wait through GameRule.await because the SDK answers
 * asynchronously. Events are compared as strings such as "onLogin 1|default|".
 */
package com.misarel.hei.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.analytic.AnalyticAdapterStandIn;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.account.HeSDKAccountBindHelper;
import com.misarel.hei.android.account.HeSDKAccountDcHelper;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.view.passport.HePassportDialogActivity;
import com.misarel.hei.basic.SdkConfigWeChat;
import com.misarel.hei.core.R;
import com.misarel.hei.support.AccountEvents;
import com.misarel.hei.support.GameRule;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Country code and number joined by a dash, the key under which the server's codes are read.
     * The SMS screen gets only the number, PHONE.substring(3).
     */
    private static final String PHONE = "86-13800138000";
    @Rule
    public GameRule game = new GameRule();
    private final AccountEvents events = new AccountEvents();

    @Before
    public void setListener() {
        // Set before every test, since the WeChat test clears the listener with setListener(null).
        HeSDKUserCenter.setListener(events);
    }

    /** WeChat answers the pending login (the QR page or the app delivers it to WXEntryActivity). */
    private void weChatAnswers(int errCode, String code) {
        // Waits until the SDK has started an activity for the login, then takes it off the queue,
        // so later checks of started activities see only new ones.
        GameRule.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        shadowOf(game.activity).getNextStartedActivity();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Must equal the SDK's constant so the answer is accepted as the reply to this request.
        resp.state = SdkConfigWeChat.SENDAUTH_STATE;
        resp.code = code;
        // A freshly created WXEntryActivity receives the answer, the way it would from WeChat.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    private void awaitEvents(int count) {
        // Waits for at least count events in total, not count new ones, so callers pass the
        // running total they expect.
        GameRule.await(() -> events.events.size() >= count);
    }

    private void enterServer(String userId) {
        UserInfo role = new UserInfo();
        role.setUserID(userId);
        role.setType("enterServer");
        HeSDKUserCenter.submitUserInfo(game.activity, role);
    }

    /** Mobile login through the passport's SMS screen, as the player does it. */
    private void passportMobileLogin() {
        // The onekey channel opens the passport dialog, whose SMS page is the first fragment.
        HeSDKUserCenter.login(game.activity, "onekey");
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        HePassportDialogActivity page = Robolectric.buildActivity(HePassportDialogActivity.class, intent).setup().get();
        View screen = ((DialogFragment) page.getSupportFragmentManager().getFragments().get(0)).requireView();
        ((EditText) screen.findViewById(R.id.he_passport_et_phone)).setText(PHONE.substring(3));
        // performClick toggles the box, so this ticks it only if it starts unticked.
        screen.findViewById(R.id.he_passport_cb_privacy).performClick();
        screen.findViewById(R.id.he_passport_btn_getcode).performClick();
        // The code exists only once the server has handled the send request.
        GameRule.await(() -> game.server.lastCode(PHONE) != null);
        ((EditText) screen.findViewById(R.id.he_passport_et_phone_code)).setText(game.server.lastCode(PHONE));
        screen.findViewById(R.id.he_passport_btn_login).performClick();
        // The size is read when the call is made, so this waits for one event beyond those already
        // recorded.
        awaitEvents(events.events.size() + 1);
    }

    @Test
    public void guestLoginGivesAFreshUidValidFor30Days() {
        HeSDKUserCenter.login(game.activity, "guest");
        String first = events.user.getChannelUid();
        assertEquals("onLogin 1|default|", events.last());
        assertEquals("guest", events.user.getFrom());
        long validFor = events.user.getLongExpireTime() - System.currentTimeMillis();
        // Allows up to a minute below 30 days for the time between issuing and checking; anything
        // over 30 days fails.
        assertTrue(validFor > 30L * 24 * 3600 * 1000 - 60000 && validFor <= 30L * 24 * 3600 * 1000);
        HeSDKUserCenter.login(game.activity, "guest");
        assertFalse("test mode: a new guest each time", first.equals(events.user.getChannelUid()));
    }

    @Test
    public void weChatLoginIsConfirmedByTheUserCenter() {
        HeSDKUserCenter.login(game.activity, "wechat");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-1");
        awaitEvents(1);
        assertEquals("onLogin 1|default|", events.last());
        assertEquals("wechat", events.user.getFrom());
        assertTrue(events.user.getChannelUid().startsWith("wx_"));

        HeSDKUserCenter.switchAccount(game.activity, "wechat");
        // Reusing the same code makes the user center refuse it, and the failure event carries the
        // server's JSON answer.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-1"); // a code WeChat gives once
        awaitEvents(2);
        assertTrue(events.last(), events.last().startsWith("onSwitchSDKAccount 0|{\"code\":47"));

        HeSDKUserCenter.login(game.activity, "wechat");
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        awaitEvents(3);
        // Removing "default" makes the check accept the cancel event with or without that field.
        assertEquals("onLogin 2||", events.last().replace("default", ""));

        HeSDKUserCenter.setListener(null);
        HeSDKUserCenter.login(game.activity, "wechat");
        // With no listener, login starts nothing and sends no event.
        assertNull("no listener: nothing starts", shadowOf(game.activity).getNextStartedActivity());
        assertEquals(3, events.events.size());
    }

    @Test
    public void aChannelWithoutLoginOrAnUnknownOneIsRefused() {
        // alipay is a known channel without a login adapter; qq is not a channel at all.
        HeSDKUserCenter.login(game.activity, "alipay");
        assertEquals("onLogin 0|default|登录接口引入失败", events.last());
        HeSDKUserCenter.login(game.activity, "qq");
        assertEquals("onLogin 0|default|未找到到登录接口，请检查配置信息", events.last());
    }

    @Test
    public void aSavedLoginIsServedFromTheCacheUntilItExpires() {
        HeSDKUserCenter.login(game.activity, "wechat");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-2");
        awaitEvents(1);
        String uid = events.user.getChannelUid();
        enterServer("role-1");

        // While the saved login is still valid, the user comes from the cache without a WeChat
        // round trip.
        HeSDKUserCenter.login(game.activity, "wechat");
        assertEquals("onLogin 1|default|", events.last());
        assertEquals(uid, events.user.getChannelUid());
        assertNull("no WeChat round trip", shadowOf(game.activity).getNextStartedActivity());

        // Moving the expiry one millisecond into the past makes the saved login stale.
        HeSDKUserInfoManager.getInstance().getUser().setExpireTime(String.valueOf(System.currentTimeMillis() - 1));
        HeSDKUserInfoManager.getInstance().saveLocalUserInfo(game.activity, HeSDKUserInfoManager.getInstance().getUser());
        HeSDKUserCenter.login(game.activity, "wechat");
        GameRule.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null); // expired: WeChat login again
    }

    @Test
    public void oneKeyCacheRefreshesItsTokenAndARefusedRefreshStartsMobileLoginAgain() {
        passportMobileLogin();
        enterServer("role-2");
        String heiToken = HeSDKUserInfoManager.getInstance().getUser().getHeiToken();
        String uid = HeSDKUserInfoManager.getInstance().getUser().getChannelUid();

        // The saved one-key login is reused with a refreshed token, which the event reports as
        // refresh.
        HeSDKUserCenter.login(game.activity, "onekey");
        awaitEvents(2);
        assertEquals("onLogin 1|refresh|", events.last());
        // Waits for the dc record that ends the refresh before reading the record that began it.
        GameRule.await(() -> event("fetch_current_token_after") != null);
        assertEquals("the refreshed user's uid", uid, event("fetch_current_token_before").optString("channel_uid"));
        assertFalse(heiToken.equals(events.user.getHeiToken()));
        // Saving the refreshed user makes it the cached login that the next call uses.
        HeSDKUserInfoManager.getInstance().saveLocalUserInfo(game.activity, events.user);

        // After revocation the refresh is refused. The SDK restarts mobile login with history
        // login offered, empties the saved user and sends no new event.
        game.server.revokeTokens();
        HeSDKUserCenter.login(game.activity, "onekey");
        GameRule.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent again = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(HePassportDialogActivity.class.getName(), again.getComponent().getClassName());
        assertTrue("the login record offers history login", again.getBooleanExtra("is_history_login", false));
        assertEquals("", HeSharedPreferences.getString(game.activity, "he_login_currentUserInfo"));
        assertEquals(2, events.events.size());
    }

    @Test
    public void bindingAWeChatAccountChecksWhoIsLoggedIn() {
        // The bind checks run in order: nobody logged in, binding the logged-in channel itself, a
        // cancel, then a success.
        HeSDKUserCenter.bindAccount(game.activity, "wechat");
        assertEquals("onBindAccount 3|当前设备未登录", events.last());

        HeSDKUserCenter.login(game.activity, "guest");
        enterServer("role-3");
        HeSDKUserCenter.bindAccount(game.activity, "guest");
        assertEquals("onBindAccount 4|不可绑定当前登录账号", events.last());

        HeSDKUserCenter.bindAccount(game.activity, "wechat");
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("onBindAccount 2|绑定取消", events.last());

        HeSDKUserCenter.bindAccount(game.activity, "wechat");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-3");
        // Five events in total: the guest login and the four bind results.
        awaitEvents(5);
        assertEquals("onBindAccount 1|", events.last());
        String boundUid = events.user.getChannelUid();
        assertTrue(boundUid.startsWith("wx_"));
        // Binding doesn't replace the current login, which is still the guest.
        assertEquals("guest", HeSDKUserCenter.getUser().getFrom());

        UserInfo role = new UserInfo();
        role.setUserID("role-3");
        role.setType("bindUser");
        HeSDKUserCenter.submitUserInfo(game.activity, role);
        // The bindUser report produces a bind record naming the bound WeChat uid.
        GameRule.await(() -> game.server.dcEvents().stream().anyMatch(event -> "bind".equals(event.optString("op_type"))
                && "wechat".equals(event.optString("channel_name")) && boundUid.equals(event.optString("open_id"))));
    }

    @Test
    public void phoneBindBySmsCode() {
        HeSDKAccountBindHelper.getInstance().bindSendSms(game.activity, "86", "13800138000");
        awaitEvents(1);
        assertEquals("OnFetchMobileCode 1||60|6", events.last());
        HeSDKAccountBindHelper.getInstance().bindMobile(game.activity, "86", "13800138000", game.server.lastCode(PHONE));
        awaitEvents(2);
        assertEquals("onBindAccount 1|", events.last());
        assertEquals(PHONE, events.user.getUnionid());
        assertEquals("86-138****8000", events.user.getChannelUserName());

        String uid = events.user.getChannelUid();
        HeSDKAccountHelper.getInstance().sendSms(game.activity, uid);
        awaitEvents(3);
        assertEquals("OnFetchMobileCode 1||60|6", events.last());
        // Picks whichever of 000000 and 111111 differs from the real code, so this check always
        // fails.
        HeSDKAccountHelper.getInstance().valuateSms(game.activity, uid, "000000".equals(game.server.lastCode(PHONE)) ? "111111" : "000000");
        awaitEvents(4);
        assertEquals("onBindAccount 0|验证码校验失败，无法完成绑定", events.last());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        HeSDKAccountHelper.getInstance().valuateSms(game.activity, uid, game.server.lastCode(PHONE));
        awaitEvents(5);
        assertEquals("onBindAccount 1|", events.last());
        assertEquals(uid, events.user.getChannelUid());
    }

    @Test
    public void logoutEndsTheLoginAndTheLoginRecordGoesWithIt() {
        HeSDKUserCenter.login(game.activity, "guest");
        enterServer("role-4");
        assertTrue(HeSDKUserCenter.isLogin());
        // Guest has no channel logout, so only the local login ends.
        HeSDKUserCenter.logout(game.activity, "guest", false);
        assertEquals("onLogout 1|未找到渠道登出接口，本地登出成功|guest|", events.last());
        assertFalse(HeSDKUserCenter.isLogin());
        UserInfo role = new UserInfo();
        role.setUserID("role-4");
        role.setType("levelUp");
        HeSDKUserCenter.submitUserInfo(game.activity, role);
        assertFalse("a report after logout logs no one in", HeSDKUserCenter.isLogin());

        HeSDKUserCenter.login(game.activity, "wechat");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-4");
        // Three events by now: the guest login, its logout and the WeChat login.
        awaitEvents(3);
        enterServer("role-4");
        HeSDKUserCenter.logout(game.activity);
        assertEquals("onLogout 1||wechat|", events.last());
        assertFalse(HeSDKUserCenter.isLogin());
        assertNull(HeSDKUserCenter.getUser().getChannelUid());

        passportMobileLogin();
        enterServer("role-4");
        // The history holds exactly one record at this point, and logout removes it.
        assertEquals(1, HeSDKUserInfoManager.getInstance().getLoginHistoryManager().getRecentLoginRecords().size());
        HeSDKUserCenter.logout(game.activity);
        assertEquals("onLogout 1||mobile|onekey", events.last());
        assertTrue(HeSDKUserInfoManager.getInstance().getLoginHistoryManager().getRecentLoginRecords().isEmpty());
    }

    @Test
    public void loginHistoryKeepsTheFiveNewestLogins() throws Exception {
        HeSDKUserInfoManager users = HeSDKUserInfoManager.getInstance();
        for (int i = 0; i < 6; i++) {
            UserInfo user = new UserInfo();
            user.setChannelUid("uid-" + i);
            user.setFrom("mobile");
            user.setSubChannelName("onekey");
            user.setUnionid("86-1380013800" + i);
            users.addLoginRecord(user, "", com.misarel.hei.android.helper.HeSDKAnalyticHelper.DcLoginCategory.LOGIN, user.getUnionid());
            users.saveLocalUserInfo(game.activity, user);
            // Keeps the saves at distinct milliseconds, so the newest-first order checked below
            // cannot tie.
            Thread.sleep(2);
        }
        List<String> uids = new ArrayList<>();
        // A new manager reads only what was stored, so this checks the saved history rather than
        // state held in memory.
        for (com.misarel.hei.android.account.history.HeLoginRecord record
                : new com.misarel.hei.android.account.history.HeSDkLoginHistoryManager().getRecentLoginRecords()) {
            uids.add(record.getChannelUid() + " " + record.getEncryptedAccount());
        }
        // Six logins but only five kept: uid-0 drops out, and the accounts come back masked.
        assertEquals(Arrays.asList("uid-5 86-138****8005", "uid-4 86-138****8004", "uid-3 86-138****8003",
                "uid-2 86-138****8002", "uid-1 86-138****8001"), uids);
        // Removes the record of the current user, uid-5, which was saved last.
        users.deleteCurrentLoginRecord(game.activity);
        assertEquals(4, new com.misarel.hei.android.account.history.HeSDkLoginHistoryManager().getRecentLoginRecords().size());
    }

    @Test
    public void submitUserInfoChecksItsFieldsAndReportsEachAction() throws Exception {
        HeSDKUserCenter.login(game.activity, "guest");
        UserInfo role = new UserInfo();
        role.setType("enterServer");
        HeSDKUserCenter.submitUserInfo(game.activity, role);
        role.setUserID("role-5");
        role.setType("createRole");
        HeSDKUserCenter.submitUserInfo(game.activity, role);
        // Neither a report without a userId nor a createRole without roleCTime logs anyone in.
        assertFalse("missing userId or roleCTime: nothing", HeSDKBuilder.getInstance().isLogin());
        assertTrue(AnalyticAdapterStandIn.events.isEmpty() || !AnalyticAdapterStandIn.events.contains("he_register"));

        AnalyticAdapterStandIn.events.clear();
        enterServer("role-5");
        assertTrue(HeSDKBuilder.getInstance().isLogin());
        assertTrue(HeSDKUserCenter.isLogin());
        assertEquals("role-5", HeSharedPreferences.getString(game.activity, "he_userId"));
        // levelUp and exitServer add no analytics event, and exitServer ends the builder's login.
        for (String type : new String[]{"levelUp", "createRole", "tutorialFinish", "purchase", "exitServer"}) {
            role.setType(type);
            role.setLevel("12");
            role.setRoleCTime("1700000000");
            HeSDKUserCenter.submitUserInfo(game.activity, role);
        }
        assertFalse(HeSDKBuilder.getInstance().isLogin());
        assertEquals(Arrays.asList("he_login", "he_register", "he_tutorial_finish", "he_purchase {amount=1, currency=CNY}"),
                AnalyticAdapterStandIn.events);
        // These dc records arrive asynchronously, so the test waits for all of them before
        // counting.
        GameRule.await(() -> steps().containsAll(Arrays.asList("set_alias", "query_miss_order", "lvl_up", "cube_relations_after", "cube_statuses_after")));
        assertEquals("the cube online report once: later calls within a second are dropped", 1,
                steps().stream().filter("cube_statuses_before"::equals).count());
    }

    /** The last record the dc server received for this op step, or null. */
    private JSONObject event(String step) {
        JSONObject found = null;
        for (JSONObject event : game.server.dcEvents()) {
            // Keeps overwriting, so the last matching record wins.
            found = step.equals(event.optString("op_step")) ? event : found;
        }
        return found;
    }

    /** The op, push and pay steps and the ac types the dc server received. */
    private List<String> steps() {
        List<String> steps = new ArrayList<>();
        for (JSONObject event : game.server.dcEvents()) {
            // optString falls back from op_step to push_step, pay_step and then ac_type. A record
            // holding only ac_type sdk_login adds sdk_login; one with none of the four adds an
            // empty string.
            steps.add(event.optString("op_step", event.optString("push_step", event.optString("pay_step", event.optString("ac_type")))));
        }
        return steps;
    }

    @Test
    public void everyRecordReachesTheDcServerOnceDataCollectionStarted() throws Exception {
        HeSDKUserCenter.login(game.activity, "guest");
        String uid = events.user.getChannelUid();
        enterServer("role-6"); // a code is scanned in the game
        HeSDKAccountDcHelper.dcScanCode("scan_confirm", "success", "", "refresh-token-1", "oaid-1", "127.0.0.1:9000");
        HeSDKUserCenter.logout(game.activity);
        GameRule.await(() -> steps().containsAll(Arrays.asList("login_before", "login_channel_before", "login_channel_after", "logout_before", "scan_confirm")));
        for (JSONObject event : game.server.dcEvents()) {
            // Every record carries the same app_id.
            assertEquals("10001", event.optString("app_id"));
        }
        JSONObject scan = event("scan_confirm");
        assertEquals("hei_scancode|success|oaid-1|127.0.0.1:9000|" + events.user.getChannelUid(), scan.optString("category") + "|"
                + scan.optString("op_result") + "|" + scan.optString("deviceUdid") + "|" + scan.optString("ip_port") + "|" + scan.optString("open_id"));
        assertFalse("the refresh token is no report's business", scan.toString().contains("refresh-token-1"));

        // googleplay mirrors records that an entry of he_dc_config.json names; one without field
        // conditions mirrors nothing, and the record still goes out
        Field channel = HeSDKBuilder.class.getDeclaredField("channelName");
        // Reflection switches the builder's channel and replaces the static DcConfigManager list
        // for this one login.
        channel.setAccessible(true);
        channel.set(HeSDKBuilder.getInstance(), "googleplay");
        Field config = DcConfigManager.class.getDeclaredField("configList");
        config.setAccessible(true);
        config.set(null, new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "{\"acType\":\"sdk_login\",\"eventId\":\"any_login\",\"networkMap\":{\"standinanalytics\":\"he_any_login\"}}", HeDcConfigInfo.class))));
        try {
            HeSDKUserCenter.login(game.activity, "guest");
        } finally {
            // Resets the static list so that later tests in the same process don't inherit the
            // entry.
            config.set(null, null);
        }
        assertEquals("onLogin 1|default|", events.last());
        assertFalse(AnalyticAdapterStandIn.events.contains("he_any_login"));
    }
}
