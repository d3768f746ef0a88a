/*
 * Covers the WeChat channel: factory wiring, configured app ids, pay order checks, the entry
 * activities that receive WeChat responses, the resume watchdog, sharing without WeChat installed,
 * and the QR-code login fallback. Pending flows are tracked in static flags (goLogin, goPay,
 * goShare) and static callbacks on the adapter classes. Tests set these directly, as if a request
 * had gone out to WeChat, and then feed a response into WXEntryActivity or WXPayEntryActivity.
 * Most tests call game.resume() followed by GameRule.idleFor(1600) before asserting, so the
 * watchdog's delay has passed. Every outcome is recorded as a string in results.
 */
package com.misarel.hei.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.misarel.hei.account.AccountAdapterWeChat;
import com.misarel.hei.account.WXEntryActivity;
import com.misarel.hei.account.WXQrCodeActivity;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.constants.ShareType;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.basic.BasicAdapterAlipay;
import com.misarel.hei.basic.BasicAdapterWeChat;
import com.misarel.hei.basic.SdkConfigWeChat;
import com.misarel.hei.pay.PayAdapterAlipay;
import com.misarel.hei.pay.PayAdapterWeChat;
import com.misarel.hei.pay.WXPayEntryActivity;
import com.misarel.hei.share.ShareAdapterWeChat;
import com.misarel.hei.support.GameRule;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatChannelTest {
    @Rule
    public GameRule game = new GameRule();
    private final List<String> results = new ArrayList<>();
    /**
     * Records login as sessionId|uid|extraParams and failures as code|msg, which lets the
     * assertions show which fields each response filled.
     */
    private final ChannelSDKLoginCallback login = new ChannelSDKLoginCallback() {
        public void onLogin(String sessionId, String uid, String extraParams) {
            results.add("login " + sessionId + "|" + uid + "|" + extraParams);
        }

        public void onSwitch(String sessionId, String uid, String extraParams) {
            results.add("switch " + sessionId);
        }

        public void onFailed(int code, String msg) {
            results.add("failed " + code + "|" + msg);
        }

        public void onLimitNotify(AntiAddictInfo info) {
            results.add("limit");
        }
    };

    /**
     * The flags are static, so a flow left pending by one test would make the watchdog report it
     * in the next.
     */
    @Before
    public void clearPendingFlows() {
        AccountAdapterWeChat.goLogin = false;
        PayAdapterWeChat.goPay = false;
        ShareAdapterWeChat.goShare = false;
    }

    private ChannelAdapterBase wechat() {
        return ChannelAdapterFactory.getInstance().getChannelAdapter("wechat");
    }

    private static PaymentInfo payment(String response) {
        PaymentInfo info = new PaymentInfo();
        info.setOrderId("order-1");
        info.setResponse(response);
        return info;
    }

    @Test
    public void initReadsTheWeChatAppIdsAndThePaymentIdFallsBack() {
        assertEquals("wx5f2d1c0a9b8e7d60", SdkConfigWeChat.APP_ID);
        // With this configuration no separate payment id differs from APP_ID, and the pay adapter
        // reports the same id.
        assertEquals(SdkConfigWeChat.APP_ID, SdkConfigWeChat.PAYMENT_APP_ID);
        assertEquals(SdkConfigWeChat.PAYMENT_APP_ID, wechat().getPayAdapter().getChannelAppId());
    }

    @Test
    public void factoryGivesEachChannelTheAdaptersItDeclares() {
        ChannelAdapterBase wechat = wechat();
        assertTrue(wechat.getAccountAdapter() instanceof AccountAdapterWeChat);
        assertTrue(wechat.getPayAdapter() instanceof PayAdapterWeChat);
        assertTrue(wechat.getShareAdapter() instanceof ShareAdapterWeChat);
        assertTrue(wechat.getBasicAdapter() instanceof BasicAdapterWeChat);
        // The same instance comes back on each call, so the account adapter is created once per
        // channel rather than per request.
        assertSame(wechat.getAccountAdapter(), wechat.getAccountAdapter());
        assertEquals("WeChatMoments,WeChatFriends", wechat.getShareTypes());

        ChannelAdapterBase alipay = ChannelAdapterFactory.getInstance().getChannelAdapter("alipay");
        assertTrue(alipay.getPayAdapter() instanceof PayAdapterAlipay);
        assertTrue(alipay.getBasicAdapter() instanceof BasicAdapterAlipay);
        // Alipay declares only pay and basic adapters; the other getters return null.
        assertNull(alipay.getAccountAdapter());
        assertNull(alipay.getShareAdapter());

        // An unknown or null channel name yields null rather than an exception.
        assertNull(ChannelAdapterFactory.getInstance().getChannelAdapter("qq"));
        assertNull(ChannelAdapterFactory.getInstance().getChannelAdapter(null));
    }

    @Test
    public void wechatPayChecksTheOrderAndTheApp() {
        // An empty prepayid is rejected as 0,0; the second order passes the field checks and ends
        // as 0,213; unparseable JSON gives 0,0 with an empty message.
        wechat().getPayAdapter().pay(game.activity, payment("{\"prepayid\":\"\"}"), new UserInfo(),
                (status, code, msg) -> results.add(status + "," + code));
        wechat().getPayAdapter().pay(game.activity, payment("{\"appid\":\"wx5f2d1c0a9b8e7d60\",\"prepayid\":\"wx2012\",\"sign\":\"s\"}"),
                new UserInfo(), (status, code, msg) -> results.add(status + "," + code));
        wechat().getPayAdapter().pay(game.activity, payment("not json"), new UserInfo(),
                (status, code, msg) -> results.add(status + "," + code + "," + msg));
        assertEquals(Arrays.asList("0,0", "0,213", "0,0,"), results);
    }

    @Test
    public void payResultsReachTheGameThroughWXPayEntryActivityAndTheWatchdogStaysSilent() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayAdapterWeChat.orderId = "order-1";
        PayAdapterWeChat.callback = (status, code, msg) -> results.add(status + "," + code + "," + msg);
        // goPay is set again before each response so that each one is handled as the answer to a
        // pending request.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM}) {
            PayAdapterWeChat.goPay = true; // set when the request went to WeChat
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            entry.onResp(resp);
        }
        // Handling a response finishes the entry activity.
        assertTrue(entry.isFinishing());
        game.resume();
        GameRule.idleFor(1600);
        // ERR_OK gives status 1 with an empty message, and cancel gives 2 with the order id.
        // ERR_COMM gives 0 with the order id and a null errorStr. No 1540 entry follows the
        // resume, so answered payments leave the watchdog nothing to report.
        assertEquals(Arrays.asList("1,0,", "2,0,orderid:order-1", "0,0,orderid:order-1 ,errorStr:null,other errors"), results);
    }

    @Test
    public void resumeWatchdogReportsEachPendingFlowOnce() {
        AccountAdapterWeChat.loginCallback = login;
        // All three flows are left pending at once so that one resume has to report each of them.
        AccountAdapterWeChat.goLogin = true;
        PayAdapterWeChat.orderId = "order-2";
        PayAdapterWeChat.callback = (status, code, msg) -> results.add(status + "," + code + "," + msg);
        PayAdapterWeChat.goPay = true;
        ShareAdapterWeChat.callback = (code, msg) -> results.add(code + "," + msg);
        ShareAdapterWeChat.goShare = true;

        game.resume();
        game.pause();
        GameRule.idleFor(1600);
        assertTrue("paused before the delay: nothing reported", results.isEmpty());

        game.resume();
        GameRule.idleFor(1600);
        // The second resume adds nothing, because a flow that has been reported is no longer
        // pending.
        game.resume();
        GameRule.idleFor(1600);
        assertEquals(Arrays.asList("failed 0|登录失败", "1540,1540,orderid:order-2", "Failed,分享失败"), results);
    }

    @Test
    public void shareWithoutWeChatFailsAndAShareResponseIsReportedOnce() {
        ShareInfo text = new ShareInfo();
        text.setShareTitle("title");
        text.setShareText("text");
        text.setShareType(ShareType.WeChatFriends);
        ShareInfo image = new ShareInfo();
        image.setImgPath(game.activity.getCacheDir() + "/shot.png");
        image.setShareType(ShareType.WeChatMoments);
        // Under Robolectric WeChat is not installed, so both the text share and the image share
        // fail at once with the same message.
        wechat().getShareAdapter().shareTo(game.activity, text, (code, msg) -> results.add(code + "," + msg));
        wechat().getShareAdapter().shareTo(game.activity, image, (code, msg) -> results.add(code + "," + msg));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        ShareAdapterWeChat.goShare = true; // set when the request went to WeChat
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        game.resume();
        GameRule.idleFor(1600);
        // An ERR_OK share response is reported as Success with a null message, and only once
        // despite the later resume.
        assertEquals(Arrays.asList("Failed,未安装微信", "Failed,未安装微信", "Success,null"), results);
    }

    @Test
    public void loginResponsesInWXEntryActivityReachTheLoginCallbackOnly() {
        AccountAdapterWeChat.loginCallback = login;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // The response with another state is dropped. ERR_OK passes the auth code as sessionId
        // with empty uid and extras, cancel gives failed 1, and auth denied gives failed 0.
        String[] states = {SdkConfigWeChat.SENDAUTH_STATE, "other-state", SdkConfigWeChat.SENDAUTH_STATE, SdkConfigWeChat.SENDAUTH_STATE};
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        for (int i = 0; i < codes.length; i++) {
            AccountAdapterWeChat.goLogin = true; // set when the request went to WeChat
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            resp.state = states[i];
            resp.code = "auth-code-" + i;
            entry.onResp(resp);
        }
        game.resume();
        GameRule.idleFor(1600);
        assertEquals(Arrays.asList("login auth-code-0||", "failed 1|", "failed 0|"), results);
    }

    @Test
    public void loginWithoutTheAppOpensTheQrPageWithTheServerTicket() {
        // Passing false and having no WeChat app leads to WXQrCodeActivity, which receives an
        // sdkTicket issued by the server for APP_ID.
        wechat().getAccountAdapter().login(game.activity, false, "wechat", login);
        GameRule.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent qr = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(WXQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertTrue(game.server.issuedTicket(qr.getStringExtra("sdkTicket"), SdkConfigWeChat.APP_ID));

        ActivityController<WXQrCodeActivity> controller = Robolectric.buildActivity(WXQrCodeActivity.class, qr).setup();
        WXQrCodeActivity page = controller.get();
        // The back button finishes the page and reports failed 1 to the waiting login.
        page.findViewById(com.misarel.hei.channel.wechat.R.id.he_iv_back).performClick();
        assertTrue(page.isFinishing());
        controller.destroy(); // detaches the QR session, whose late answer would reach a later login
        assertEquals("failed 1|", results.get(0));

        AccountAdapterWeChat.loginCallback = null; // no login waits: back only closes the page
        controller = Robolectric.buildActivity(WXQrCodeActivity.class, qr).setup();
        controller.get().findViewById(com.misarel.hei.channel.wechat.R.id.he_iv_back).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // With no login callback, closing the page adds no result.
        assertEquals(1, results.size());
    }

    @Test
    public void qrLoginReportsAServerRefusal() {
        String appId = SdkConfigWeChat.APP_ID;
        // An empty APP_ID makes the server refuse the ticket, so the test restores the static
        // value in finally.
        SdkConfigWeChat.APP_ID = "";
        try {
            wechat().getAccountAdapter().login(game.activity, false, "wechat", login);
            GameRule.await(() -> !results.isEmpty());
        } finally {
            SdkConfigWeChat.APP_ID = appId;
        }
        // The refusal reaches onFailed with code 0 and the server's JSON body as the message, and
        // no QR page is started.
        assertTrue(results.get(0), results.get(0).startsWith("failed 0|{\"code\":47"));
        assertNull(shadowOf(game.activity).peekNextStartedActivity());
    }
}
