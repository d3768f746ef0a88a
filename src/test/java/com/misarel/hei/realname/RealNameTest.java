/*
 * Tests real-name verification and the anti-addiction limits that follow it, through the user
 * center's getVerifiedInfo and submitUserInfo calls against the test server. A guest logs in and
 * enters the server as a game user. Each query's answer then reaches one shared callback that
 * records it as verified|adult|age|popup|code, so tests compare exact strings and counts to prove
 * each query is answered once. Screens the SDK starts are taken from the started intents and built
 * by Robolectric. The minor's countdown is driven by the server's recorded play time and by
 * advancing the main looper's clock.
 */
package com.misarel.hei.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.view.RetryNameVarifyDialog;
import com.misarel.hei.android.view.account.HeSDKNameActivity;
import com.misarel.hei.android.view.account.HeSDKNameAyncActivity;
import com.misarel.hei.core.R;
import com.misarel.hei.stubs.HeStandInServer;
import com.misarel.hei.support.AccountEvents;
import com.misarel.hei.support.GameRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    @Rule
    public GameRule game = new GameRule();
    private final AccountEvents events = new AccountEvents();
    private final List<String> results = new ArrayList<>();
    /**
     * Every answer from every query lands here in arrival order; awaitResults counts them.
     */
    private final HeSdkVerifiedCallBack callback = (verified, adult, age, popup, code) ->
            results.add(verified + "|" + adult + "|" + age + "|" + popup + "|" + code);

    @Before
    public void listen() {
        HeSDKUserCenter.setListener(events);
    }

    /** An 18-digit ID number of someone who turns that old yesterday, with its check character. */
    static String idNumber(int age) {
        // Six region digits, the eight digits of the birth date and three sequence digits make the
        // 17 digits the check character covers.
        String body = "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        // Each digit is weighted by its position; the region part alone adds
        // 1·7+1·9+0·10+1·5+0·8+1·4 = 25 to the sum.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The remainder of the weighted sum modulo 11 picks the check character, so a remainder of
        // 2 gives X and a remainder of 0 gives 1.
        return body + "10X98765432".charAt(sum % 11);
    }

    private void submit(String type, String userId, String originId) {
        UserInfo role = new UserInfo();
        role.setUserID(userId);
        role.setOriginId(originId);
        role.setType(type);
        HeSDKUserCenter.submitUserInfo(game.activity, role);
    }

    /** A guest logs in and enters the server as that game user. */
    private void enter(String userId, String originId) {
        HeSDKUserCenter.login(game.activity, "guest");
        submit("enterServer", userId, originId);
        // Drops the login and enter callbacks so a test sees only the events its own steps cause.
        events.events.clear();
    }

    private void query(boolean showUi) {
        HeSDKUserCenter.getVerifiedInfo(game.activity, showUi, null, callback);
    }

    private void awaitResults(int count) {
        GameRule.await(() -> results.size() >= count);
        // Running the tasks already due lets a duplicate answer arrive before the exact count is
        // checked, so one answer too many fails the test.
        GameRule.idleFor(0);
        assertEquals(count, results.size());
    }

    /** The screen the given activity started last, created as Android would. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // The SDK starts its screens from the given activity. The intent is taken off
        // Robolectric's queue and its target class is checked. The same intent then creates,
        // starts and resumes the screen.
        GameRule.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void fillIn(HeSDKNameActivity page, String name, String idNumber) {
        ((EditText) page.findViewById(R.id.he_name_et_name)).setText(name);
        ((EditText) page.findViewById(R.id.he_name_et_idcard)).setText(idNumber);
        page.findViewById(R.id.he_name_btn_submit).performClick();
    }

    /** Verifies the current game user on the name screen. */
    private void verify(int age) {
        query(true);
        // Counting earlier answers lets verify work whatever queries the test already made.
        int before = results.size();
        fillIn(opened(game.activity, HeSDKNameActivity.class), "张三", idNumber(age));
        awaitResults(before + 1);
    }

    @Test
    public void unverifiedPlayerVerifiesOnTheNameScreenOnce() {
        enter("role-1", "origin-1");
        query(true);
        HeSDKNameActivity page = opened(game.activity, HeSDKNameActivity.class);
        assertEquals("根据国家规定，游戏用户需完成实名认证", ((TextView) page.findViewById(R.id.he_name_tv_tips)).getText().toString());
        fillIn(page, "张三", idNumber(30));
        awaitResults(1);
        // A successful submit finishes the name screen. The game resuming afterwards must not add
        // a second answer, and the non-UI query after it reads the stored record.
        assertTrue(page.isFinishing());
        game.resume();
        query(false);
        awaitResults(2);
        assertEquals(Arrays.asList("true|1|30|null|0", "true|1|30|null|0"), results);
        // Verifying sends nothing to the account listener.
        assertEquals(0, events.events.size());
    }

    @Test
    public void nameScreenReportsRefusalsAndLeavingOnce() {
        enter("role-1", "origin-1");
        query(true);
        HeSDKNameActivity page = opened(game.activity, HeSDKNameActivity.class);
        // An empty name is refused with a toast and no answer is recorded.
        fillIn(page, "", idNumber(30));
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // Replaces the check character with another one (1 if the right one is 0, otherwise 0), so
        // the number's check fails and the answer is not verified, with code 1001.
        String wrongCheck = idNumber(30).substring(0, 17) + (idNumber(30).endsWith("0") ? "1" : "0");
        fillIn(page, "张三", wrongCheck);
        awaitResults(1);
        assertEquals("false|-1|0|null|1001", results.get(0));

        query(true);
        page = opened(game.activity, HeSDKNameActivity.class);
        // Closing the name screen answers not verified with code 0; the two resumes that follow
        // test that leaving is reported only once.
        page.findViewById(R.id.he_name_btn_close).performClick();
        assertTrue(page.isFinishing());
        game.resume();
        game.resume();
        assertEquals(Arrays.asList("false|-1|0|null|1001", "false|-1|0|null|0"), results);
    }

    @Test
    public void recordOfAnotherGameUserIsSharedOrDeclined() {
        enter("role-1", "origin-1");
        verify(30);
        // A second game user with the same origin id finds the first user's record and is offered
        // to share it instead of the name screen.
        enter("role-2", "origin-1");
        query(true);
        HeSDKNameAyncActivity sync = opened(game.activity, HeSDKNameAyncActivity.class);
        sync.findViewById(R.id.he_name_async_btn_agree).performClick();
        awaitResults(2);
        // Agreeing shares the 30-year-old adult record.
        assertEquals("true|1|30|null|0", results.get(1));

        enter("role-3", "origin-1");
        query(true);
        sync = opened(game.activity, HeSDKNameAyncActivity.class);
        // With the UI allowed, declining sends the player to the name screen, started from the
        // sync screen itself.
        sync.findViewById(R.id.he_name_async_btn_decline).performClick();
        assertNotNull(opened(sync, HeSDKNameActivity.class));

        // Without UI the sync screen still opens, and declining there answers not verified at
        // once.
        query(false);
        sync = opened(game.activity, HeSDKNameAyncActivity.class);
        sync.findViewById(R.id.he_name_async_btn_decline).performClick();
        assertEquals("false|-1|0|null|0", results.get(2));
    }

    @Test
    public void withoutUiTheGameGetsThePopupInfoOnce() {
        enter("role-1", "origin-1");
        query(false);
        awaitResults(1);
        // With showUi false the SDK answers not verified and puts the popup content, a JSON object
        // holding the tips text, in the popup field.
        assertTrue(results.get(0), results.get(0).startsWith("false|-1|0|{") && results.get(0).endsWith("|0"));
        assertTrue(results.get(0).contains("根据国家规定"));
    }

    @Test
    public void unreachableServerOffersRetryOrClose() {
        enter("role-1", "origin-1");
        // With the server down the query can't complete, so a retry dialog appears instead of an
        // answer.
        HeStandInServer.stop();
        query(true);
        GameRule.await(() -> ShadowDialog.getLatestDialog() instanceof RetryNameVarifyDialog);
        RetryNameVarifyDialog retry = (RetryNameVarifyDialog) ShadowDialog.getLatestDialog();
        // Closing the retry dialog answers not verified once.
        retry.findViewById(R.id.he_retry_btn_close).performClick();
        assertEquals(Arrays.asList("false|-1|0|null|0"), results);

        query(true);
        // The new query must show its own retry dialog, not the closed one that may still be
        // reported as latest.
        GameRule.await(() -> ShadowDialog.getLatestDialog() != retry && ShadowDialog.getLatestDialog() instanceof RetryNameVarifyDialog);
        // The server is back before retry is clicked, so retrying reaches the name screen and adds
        // no answer of its own.
        HeStandInServer.start();
        ShadowDialog.getLatestDialog().findViewById(R.id.he_retry_btn_retry).performClick();
        assertNotNull(opened(game.activity, HeSDKNameActivity.class));
        assertEquals(1, results.size());
    }

    @Test
    public void minorIsNoticedOnceThenLimited() {
        enter("kid", "origin-1");
        // Age 12 makes adult 0 in the answer.
        verify(12);
        assertEquals("true|0|12|null|0", results.get(0));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("防沉迷提示", shadowOf(notice).getTitle().toString());
        // The listener hears nothing until the notice's positive button is clicked; it then gets
        // limit type 1 with 3600 seconds left.
        assertEquals(0, events.events.size());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameRule.idleFor(0);
        assertEquals(Arrays.asList("onLimitNotify 1|3600"), events.events);
        assertEquals("防沉迷提示", events.limit.getTitle());

        // Recording 3540 seconds of play leaves 3600 − 3540 = 60 seconds, which the next query
        // passes to the listener without showing the notice again.
        game.server.play("10001", "kid", 3540);
        query(false);
        awaitResults(2);
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("onLimitNotify 1|60", events.last());
        // Advancing the looper by the remaining 60 s counts down to 0.
        GameRule.idleFor(60_000);
        assertEquals("onLimitNotify 1|0", events.last());

        // After another 60 s of play on the server and five more minutes of looper time, the SDK
        // sends limit type 2 with 0 left and the message that the day's time is used up.
        game.server.play("10001", "kid", 60);
        int before = events.events.size();
        GameRule.idleFor(5 * 60_000);
        GameRule.await(() -> events.events.size() > before);
        assertEquals("onLimitNotify 2|0", events.last());
        assertEquals("今日游戏时间已用完", events.limit.getMessage());
    }

    @Test
    public void leavingEndsTheMinorsCountdownAndLimits() {
        enter("kid", "origin-1");
        verify(12);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1800 s played leaves 3600 − 1800 = 1800 seconds.
        game.server.play("10001", "kid", 1800);
        query(false);
        awaitResults(2);
        assertEquals("onLimitNotify 1|1800", events.last());
        submit("exitServer", "kid", "origin-1");
        // Leaving the server and logging out clear the underage flag.
        HeSDKUserCenter.logout(game.activity);
        assertFalse(HeSDKBuilder.getInstance().isUnderage());

        enter("grown-up", "origin-2");
        verify(30);
        // Two hours of looper time pass for the adult with no limit event, so the minor's
        // countdown did not survive the logout.
        GameRule.idleFor(2 * 3600_000);
        assertTrue(events.events.toString(), events.events.isEmpty());
    }

    @Test
    public void playBeforeVerifyingCountsForAMinor() throws Exception {
        enter("kid", "origin-1");
        // Waiting until the server sees the player online, then for over a second of real time,
        // lets play be counted before verification.
        GameRule.await(() -> game.server.online("10001", "kid"));
        Thread.sleep(1100);
        verify(12);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameRule.idleFor(0);
        // The remaining seconds are parsed from the event, so any play counted makes them fall
        // below 3600.
        assertTrue(events.last(), Integer.parseInt(events.last().substring("onLimitNotify 1|".length())) < 3600);
    }

    @Test
    public void enterAndExitServerReportOnlineAndOfflineToTheCube() throws Exception {
        enter("role-1", "origin-1");
        long entered = System.currentTimeMillis();
        verify(30);
        // Keeps at least 1.1 s of real time between the first enterServer and the second, and
        // again before exitServer; the waits check that the server marks the user online and then
        // offline.
        Thread.sleep(Math.max(0, entered + 1100 - System.currentTimeMillis()));
        submit("enterServer", "role-1", "origin-1");
        GameRule.await(() -> game.server.online("10001", "role-1"));
        Thread.sleep(1100);
        submit("exitServer", "role-1", "origin-1");
        GameRule.await(() -> !game.server.online("10001", "role-1"));
    }

    /** A release channel whose own account SDK answers real-name queries and handles anti-addiction. */
    public static class ReleaseChannel extends ChannelAdapterBase {
        /**
         * "store" is also the key the test uses for this adapter in the factory's adapter map.
         */
        public String getChannelName() { return "store"; }
        public String getClassName() { return getClass().getName(); }
        public String getSDKVersion() { return "1.0"; }
        public Class<?> getAccountAdapterClass() { return ReleaseAccount.class; }
    }

    /**
     * Records each call. getVerifiedInfo returns true but never calls back, so no answer reaches
     * the test's callback.
     */
    public static class ReleaseAccount extends AccountAdapterBase {
        final List<String> calls = new ArrayList<>();
        public boolean login(Activity activity, boolean isSwitch, String loginConfig, ChannelSDKLoginCallback callback) { return false; }
        public void reportAntiAddictExecute() { calls.add("report"); }
        public boolean getVerifiedInfo(Activity activity, UserInfo userInfo, ChannelSDKVerifiedCallback callback) {
            calls.add("verify " + userInfo.getUserID());
            return true;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void releaseChannelWithItsOwnAccountSdkTakesOverAntiAddiction() throws Exception {
        // Called before the channel is swapped, so ReleaseAccount does not record this report.
        HeSDKUserCenter.reportAntiAddictExecute();
        ChannelAdapterBase release = new ReleaseChannel();
        // Puts the release channel into the factory's private adapter map and sets the builder's
        // private channel name, so the SDK takes it as the current channel.
        Field adapters = ChannelAdapterFactory.class.getDeclaredField("channelAdapters");
        adapters.setAccessible(true);
        ((Map<String, ChannelAdapterBase>) adapters.get(ChannelAdapterFactory.getInstance())).put("store", release);
        Field channel = HeSDKBuilder.class.getDeclaredField("channelName");
        channel.setAccessible(true);
        channel.set(HeSDKBuilder.getInstance(), "store");

        enter("kid", "origin-1");
        // This report and the query below go to ReleaseAccount, which logs them in that order.
        HeSDKUserCenter.reportAntiAddictExecute();
        query(true);
        // Waits for the report's after record before checking the calls.
        GameRule.await(() -> game.server.dcEvents().stream().anyMatch(e -> "cube_relations_after".equals(e.optString("op_step"))));
        assertEquals(Arrays.asList("report", "verify kid"), ((ReleaseAccount) release.getAccountAdapter()).calls);
        assertEquals(0, results.size());
        // the "before" record goes out with the call; a late answer to an earlier test's report adds only an "after"
        assertTrue(game.server.dcEvents().stream().noneMatch(e -> "cube_statuses_before".equals(e.optString("op_step"))));
    }
}
