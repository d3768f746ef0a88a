/*
 * Drives the passport login, registration, password-reset and binding flows end to end under
 * Robolectric. Each test calls the public user-center entry points from the game activity that
 * GameRule provides, builds the passport activity from the intent that call started, then types
 * into and taps the views of its first dialog fragment. Results are read from three places: the
 * AccountEvents listener registered before each test, the latest toast, and the codes the rule's
 * server records per target. The helpers poll for these because server answers arrive
 * asynchronously. The one-key page is a separate dialog over the game, so it is searched by its
 * text rather than through the passport.
 */
package com.misarel.hei.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.misarel.hei.account.WXQrCodeActivity;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.view.passport.HePassportDialogActivity;
import com.misarel.hei.core.R;
import com.misarel.hei.support.AccountEvents;
import com.misarel.hei.support.GameRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
public class PassportTest {
    /**
     * Supplies the game activity, the server whose codes and events the tests read, and the idle,
     * await and resume helpers; as a JUnit rule it wraps every test.
     */
    @Rule
    public GameRule game = new GameRule();
    /**
     * Collects listener callbacks as strings; tests compare events.last() and the size of
     * events.events, and read the UserInfo kept in events.user.
     */
    private final AccountEvents events = new AccountEvents();
    /**
     * The passport activity built by the latest open(); it is reassigned on every open, so the
     * view helpers always act on the newest screen.
     */
    private HePassportDialogActivity page;

    @Before
    public void listen() {
        // Registered before each test so every login, bind, logout and cancel callback lands in
        // events; the awaitEvents waits depend on it.
        HeSDKUserCenter.setListener(events);
    }

    /** Shows the passport the last call started. */
    private void open() {
        // getNextStartedActivity consumes the recorded intent, so each open() must follow exactly
        // one start; a second open() after a single start gets null and fails on getComponent().
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(HePassportDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent the SDK started, so whatever the SDK put in
        // it reaches the passport; setup() takes it through create, start and resume.
        page = Robolectric.buildActivity(HePassportDialogActivity.class, intent).setup().get();
        // Lets posted work run so the dialog fragment and its first screen exist before view()
        // looks them up.
        GameRule.idleFor(0);
    }

    private <T extends View> T view(int id) {
        // The screens live in the first fragment of the activity's manager; the lookup is redone
        // on every call because taps change which views that fragment holds.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().getFragments().get(0);
        // Returns null when the current screen has no view with this id, which tests use to tell
        // which screen is showing, as in the loop that checks for the phone field.
        return dialog.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, so buttons that enable on input react as they would
     * to typing, though no key events are sent.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** A tap: only on a shown, enabled view. */
    private void click(View v) {
        // performClick alone would fire on hidden or disabled views, so this assertion stops a
        // test from passing through a tap no user could make.
        assertTrue("not shown or disabled", v.isShown() && v.isEnabled());
        v.performClick();
        // Lets work posted by the click run before the next step reads the screen.
        GameRule.idleFor(0);
    }

    private void click(int id) {
        click(view(id));
    }

    private void agree() {
        ((CheckBox) view(R.id.he_passport_cb_privacy)).setChecked(true);
    }

    /**
     * Formats the resource with the page's own resources, so expected toasts and labels follow the
     * same locale as the screen.
     */
    private String str(int id, Object... args) {
        return page.getString(id, args);
    }

    private static String toast() {
        // Only the most recent toast is visible through this, so a later toast hides an earlier
        // one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast from a server answer. */
    private static void awaitToast(String expected) {
        // Polls because these toasts follow a server answer; toasts from local checks are asserted
        // at once with toast() instead.
        GameRule.await(() -> expected.equals(toast()));
    }

    private RecyclerView.ViewHolder row(int listId, int position) {
        RecyclerView list = view(listId);
        // The list is measured 800 px wide exactly and up to 2000 px tall, then laid out at its
        // measured height, so that holders exist for the visible rows; without this layout
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    private void awaitEvents(int count) {
        // Waits for a total count rather than for new events, so callers pass the size they expect
        // after the step, such as before + 1.
        GameRule.await(() -> events.events.size() >= count);
    }

    private String code(String target) {
        // Codes are sent asynchronously; the targets used here are "86-" plus the number for SMS,
        // and the address plus ":register" or ":reset_password" for mail.
        GameRule.await(() -> game.server.lastCode(target) != null);
        return game.server.lastCode(target);
    }

    /** On the mobile screen: number, code, login. */
    private void mobileLogin(String phone) {
        // Counting first lets the helper wait for exactly one new callback whatever came before,
        // so it serves both login and bind screens.
        int before = events.events.size();
        agree();
        type(R.id.he_passport_et_phone, phone);
        click(R.id.he_passport_btn_getcode);
        String code = code("86-" + phone);
        // The getcode button turns disabled once its countdown starts, which shows the send
        // reached the screen before the code is typed.
        GameRule.await(() -> !view(R.id.he_passport_btn_getcode).isEnabled());
        type(R.id.he_passport_et_phone_code, code);
        click(R.id.he_passport_btn_login);
        awaitEvents(before + 1);
    }

    /** On the e-mail screen: register, next, the mailed code, confirm. */
    private void register(String mail, String pwd) {
        int before = events.events.size();
        agree();
        // Register switches the e-mail screen into its register state; the privacy box is already
        // ticked by then.
        click(R.id.he_passport_btn_register);
        type(R.id.he_passport_et_email, mail);
        type(R.id.he_passport_et_pwd, pwd);
        click(R.id.he_passport_btn_next_register);
        String code = code(mail + ":register");
        // The code screen appears only after the server accepts the address, so the wait is for
        // its input field to exist.
        GameRule.await(() -> view(R.id.he_passport_et_email_code) != null);
        type(R.id.he_passport_et_email_code, code);
        click(R.id.he_passport_btn_confirm);
        awaitEvents(before + 1);
    }

    /**
     * Neither ticks the privacy box nor waits: callers agree first when a server answer is
     * expected, and read toast() right after when a local check should refuse.
     */
    private void emailLogin(String mail, String pwd) {
        type(R.id.he_passport_et_email, mail);
        type(R.id.he_passport_et_pwd, pwd);
        click(R.id.he_passport_btn_login);
    }

    /** The game's player enters a server: the login record now counts. */
    private void enterGame() {
        // An enterServer submission is what the history and last-record assertions rely on after a
        // login.
        UserInfo user = new UserInfo();
        user.setType("enterServer");
        user.setUserID("player-1");
        HeSDKUserCenter.submitUserInfo(game.activity, user);
    }

    /** The game signs out but keeps the login record. */
    private void signOutKeepingRecord() {
        // Unlike the one-argument logout used elsewhere, tests that use this form expect the
        // account to remain in the history list afterwards.
        HeSDKUserCenter.logout(game.activity, "onekey", false);
    }

    /** The device's own number, as its SIM gives it (none: one-key login is unavailable). */
    private void deviceNumber(String number) {
        // Robolectric's telephony shadow supplies the line-1 number that one-key login reads;
        // tests pass both "+8613800138000" and "13800138000", and both show as 138****8000.
        shadowOf((TelephonyManager) game.activity.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    /** The one-key page: the dialog it shows over the game. */
    private static Dialog oneKeyPage() {
        // The one-key page is a dialog over the game, not part of the passport activity, so it is
        // found as the latest dialog; any later dialog would be returned instead.
        return ShadowDialog.getLatestDialog();
    }

    /** The view of the one-key page that shows the text, or null. */
    private static View onOneKeyPage(String text) {
        // Breadth-first search from the dialog's decor view, comparing each TextView's whole text;
        // the first match in level order is returned.
        Deque<View> views = new ArrayDeque<>(Collections.singleton(oneKeyPage().getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
            // The loop condition checks instanceof on each pass, so views that are not groups add
            // no children.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    /** On the one-key page: the privacy box, then the one-key button; the page closes. */
    private void oneKey() {
        // Kept before the tap, since oneKeyPage() afterwards would return whatever dialog is
        // latest.
        Dialog page = oneKeyPage();
        int before = events.events.size();
        // This privacy box belongs to the one-key manager's page, not to the passport, so agree()
        // cannot tick it.
        OneKeyLoginManager.getInstance().getPrivacyCheckBox().setChecked(true);
        click(onOneKeyPage(game.activity.getString(R.string.he_onekey_login)));
        // The page closes as soon as the tap's work has run; the login callback comes later, hence
        // the wait for one more event.
        assertFalse(page.isShowing());
        awaitEvents(before + 1);
    }

    private static void serverNode(String node) throws Exception {
        // serverNode is a private field of the builder singleton, set by reflection so a test can
        // switch regions.
        Field field = HeSDKBuilder.class.getDeclaredField("serverNode");
        field.setAccessible(true);
        field.set(HeSDKBuilder.getInstance(), node);
    }

    @Test
    public void onekeyOpensTheMobileScreenOnCnAndTheEmailScreenElsewhere() throws Exception {
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        assertNotNull(view(R.id.he_passport_et_phone));
        // No device number has been set yet in this test, so the one-key entry on the mobile
        // screen stays hidden.
        assertFalse("no number on the device: no one-key login", view(R.id.he_passport_cl_local_number).isShown());
        click(R.id.he_passport_close);

        // With the node set to OVERSEA, the same onekey request opens the e-mail screen instead of
        // the mobile one.
        serverNode("OVERSEA");
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        assertNotNull(view(R.id.he_passport_et_email));
    }

    @Test
    public void mobileCodeLoginReachesTheGame() {
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        assertEquals("+86", text(R.id.he_passport_phone_country_code));
        click(R.id.he_passport_phone_country_code);
        // Row 4 of the country list is +1 and row 0 returns to +86, as the assertions show; row()
        // lays out the list so both holders exist.
        click(row(R.id.he_passport_rv_country, 4).itemView);
        assertEquals("+1", text(R.id.he_passport_phone_country_code));
        click(R.id.he_passport_phone_country_code);
        click(row(R.id.he_passport_rv_country, 0).itemView);

        agree();
        type(R.id.he_passport_et_phone, "13800138000");
        click(R.id.he_passport_btn_getcode);
        String code = code("86-13800138000");
        GameRule.await(() -> !view(R.id.he_passport_btn_getcode).isEnabled());
        // The label may already read 59 s when checked; after 30 s of idling it reads 30 or 29 s,
        // and after another 30 s it shows the resend text with an empty argument and the button is
        // enabled again.
        assertTrue(text(R.id.he_passport_btn_getcode).matches("(60|59) s"));
        GameRule.idleFor(30000);
        assertTrue(text(R.id.he_passport_btn_getcode).matches("(30|29) s"));
        GameRule.idleFor(30000);
        assertEquals(str(R.string.he_passport_code_resend, ""), text(R.id.he_passport_btn_getcode));
        assertTrue(view(R.id.he_passport_btn_getcode).isEnabled());

        type(R.id.he_passport_et_phone_code, code);
        click(R.id.he_passport_btn_login);
        awaitEvents(1);
        // A first login reports code 1 with the default source and an empty message.
        assertEquals("onLogin 1|default|", events.last());
        assertEquals("mobile", events.user.getFrom());
        assertTrue(page.isFinishing());
        enterGame();
        // The recorded account is the country code joined to the number with a dash.
        assertEquals("86-13800138000", HeSDKUserInfoManager.getInstance().getLoginHistoryManager().getLastLoginRecord().getAccount());
    }

    @Test
    public void emailRegisterGoesThroughTheCodeScreenAndLogsIn() {
        HeSDKUserCenter.login(game.activity, "email");
        open();
        agree();
        click(R.id.he_passport_btn_register);
        // In the register state the login button is hidden.
        assertFalse(view(R.id.he_passport_btn_login).isShown());
        type(R.id.he_passport_et_email, "new@game.com");
        type(R.id.he_passport_et_pwd, "abc12345");
        click(R.id.he_passport_btn_next_register);
        String code = code("new@game.com:register");
        GameRule.await(() -> view(R.id.he_passport_et_email_code) != null);
        assertEquals(str(R.string.he_passport_email_send_tip, "new@game.com"), text(R.id.he_passport_email_tip));
        assertFalse(view(R.id.he_passport_retry_email_code_resend).isEnabled());
        // The resend label embeds the countdown, so the format string is filled with a regex
        // fragment matching "(60 s)" or "(59 s)".
        assertTrue(text(R.id.he_passport_retry_email_code_resend).matches(str(R.string.he_passport_code_resend, "\\((60|59) s\\)")));
        GameRule.idleFor(60000);
        // the stand-in's own 60 s cooldown runs on the wall clock: the resend is refused
        click(R.id.he_passport_retry_email_code_resend);
        awaitToast(str(R.string.he_login_error_send_limit));

        type(R.id.he_passport_et_email_code, code);
        click(R.id.he_passport_btn_confirm);
        awaitEvents(1);
        assertEquals("onLogin 1|default|", events.last());
        assertEquals("email", events.user.getFrom());
        assertTrue(page.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        HeSDKUserCenter.login(game.activity, "email");
        open();
        register("me@game.com", "abc12345");
        // The registration login and this logout each add an event, which is why the later wait is
        // for three.
        HeSDKUserCenter.logout(game.activity);
        HeSDKUserCenter.login(game.activity, "email");
        open();
        click(R.id.he_passport_btn_forget);
        type(R.id.he_passport_forget_et_email, "me@game.com");
        click(R.id.he_passport_forget_btn_getcode);
        String code = code("me@game.com:reset_password");
        GameRule.await(() -> !view(R.id.he_passport_forget_btn_getcode).isEnabled());
        type(R.id.he_passport_forget_et_code, code);
        type(R.id.he_passport_forget_et_pwd, "new12345");
        type(R.id.he_passport_forget_et_pwd2, "new12346");
        click(R.id.he_passport_forget_btn_comfirm);
        // The mismatch is caught on the screen before any request, so the toast is there at once.
        assertEquals(str(R.string.he_reset_pwd_not_match), toast());
        type(R.id.he_passport_forget_et_pwd2, "new12345");
        click(R.id.he_passport_forget_btn_comfirm);
        awaitToast(str(R.string.he_passport_email_resetpwd_success));
        // A successful reset returns to the e-mail login screen.
        GameRule.await(() -> view(R.id.he_passport_et_email) != null);

        agree();
        emailLogin("me@game.com", "new12345");
        // Three events: the registration login, the logout and this login with the new password.
        awaitEvents(3);
        assertEquals("onLogin 1|default|", events.last());
    }

    @Test
    public void historyListsMaskedRecordsAndLogsInWithThePickedOne() {
        HeSDKUserCenter.login(game.activity, "email");
        open();
        register("old@game.com", "abc12345");
        enterGame();
        signOutKeepingRecord();
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        click(R.id.he_passport_other_login);
        mobileLogin("13900139000");
        enterGame();
        signOutKeepingRecord();

        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        // The newest record, the phone, is preselected and masked: 86-13900139000 shows as
        // 86-139****9000 with its middle four digits hidden, while the e-mail record at row 1
        // shows in full.
        assertEquals("86-139****9000", text(R.id.he_passport_input_account));
        click(R.id.he_passport_input_account);
        assertEquals("86-139****9000", ((TextView) row(R.id.he_passport_rv_history_list, 0).itemView.findViewById(R.id.he_passport_tv_history_account)).getText().toString());
        click(row(R.id.he_passport_rv_history_list, 1).itemView);
        assertEquals("old@game.com", text(R.id.he_passport_input_account));
        click(R.id.he_passport_btn_login);
        // Five events: two logins and two sign-outs before, then this login.
        awaitEvents(5);
        // A login from a picked record reports the history source.
        assertEquals("onLogin 1|history|", events.last());
        assertEquals("email", events.user.getFrom());
        assertTrue(page.isFinishing());
        // The phone number stored from the earlier phone login still holds after logging in with
        // the e-mail record.
        assertEquals("86-13900139000", HeSharedPreferences.getString(game.activity, "heLogin_phoneNum"));
    }

    @Test
    public void deletingRecordsThroughTheConfirmDialogAndTheLastLeavesHistory() {
        for (String phone : new String[]{"13700137000", "13600136000"}) {
            HeSDKUserCenter.login(game.activity, "onekey");
            open();
            // The first pass has no history and lands on the mobile screen; the second lands on
            // the history screen, whose other-login link leads there.
            if (view(R.id.he_passport_et_phone) == null) {
                click(R.id.he_passport_other_login);
            }
            mobileLogin(phone);
            enterGame();
            signOutKeepingRecord();
        }
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        click(R.id.he_passport_input_account);
        // Row 1 is the older record, 13700137000; cancelling with btn_neg leaves both records.
        click(row(R.id.he_passport_rv_history_list, 1).itemView.findViewById(R.id.he_passport_tv_history_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        assertEquals(2, HeSDKUserInfoManager.getInstance().getLoginHistoryManager().getRecentLoginRecords().size());

        click(row(R.id.he_passport_rv_history_list, 0).itemView.findViewById(R.id.he_passport_tv_history_delete));
        // Deleting row 0, the newer 13600136000, leaves the older one selected, shown as
        // 86-137****7000.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        assertEquals("86-137****7000", text(R.id.he_passport_input_account));
        assertEquals(1, ((RecyclerView) view(R.id.he_passport_rv_history_list)).getAdapter().getItemCount());

        click(row(R.id.he_passport_rv_history_list, 0).itemView.findViewById(R.id.he_passport_tv_history_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // Deleting the last record empties the history and finishes the passport; a new one is
        // started, which open() then picks up on the mobile screen.
        assertFalse(HeSDKUserInfoManager.getInstance().getLoginHistoryManager().checkLoginRecord());
        assertTrue(page.isFinishing());
        open();
        assertNotNull(view(R.id.he_passport_et_phone));
    }

    @Test
    public void otherLoginIconsSwitchMethods() {
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        ViewGroup icons = view(R.id.he_passport_ll_other_logins);
        // Three icons in order: e-mail at index 0, index 1 which starts WXQrCodeActivity, and
        // guest login at index 2.
        assertEquals(3, icons.getChildCount());
        assertEquals(str(R.string.he_passport_login_name_email), icons.getChildAt(0).getContentDescription());
        click(icons.getChildAt(0));
        assertNotNull(view(R.id.he_passport_et_email));
        click(R.id.he_passport_back);
        assertNotNull(view(R.id.he_passport_et_phone));
        click(((ViewGroup) view(R.id.he_passport_ll_other_logins)).getChildAt(2));
        assertEquals("onLogin 1|default|", events.last());
        assertEquals("guest", events.user.getFrom());
        assertTrue(page.isFinishing());
        // Resuming after a completed login adds no further event.
        game.resume();
        assertEquals("onLogin 1|default|", events.last());

        HeSDKUserCenter.logout(game.activity);
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        click(((ViewGroup) view(R.id.he_passport_ll_other_logins)).getChildAt(1));
        assertTrue(page.isFinishing());
        GameRule.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        assertEquals(WXQrCodeActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingIsACancelOnResume() {
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        click(R.id.he_passport_close);
        assertTrue(page.isFinishing());
        game.resume();
        // Closing reports code 2 with the cancel text, and only once the game resumes.
        assertEquals("onLogin 2|default|登录取消", events.last());

        HeSDKUserCenter.login(game.activity, "guest");
        enterGame();
        HeSDKUserCenter.bindAccount(game.activity, "onekey");
        open();
        click(R.id.he_passport_close);
        game.resume();
        assertEquals("onBindAccount 2|绑定取消", events.last());
        game.resume();
        // Three events in all: the cancelled login, the guest login and the cancelled bind; the
        // second resume adds nothing.
        assertEquals(3, events.events.size());

        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        agree();
        type(R.id.he_passport_et_phone, "13800138000");
        // performClick without idling sends the request, so the close lands before its answer.
        view(R.id.he_passport_btn_getcode).performClick();
        click(R.id.he_passport_close); // before the code's answer arrives
        code("86-13800138000");
        // Half a second of wall-clock time after the code is recorded gives the answer time to
        // come back.
        long answered = System.currentTimeMillis() + 500;
        GameRule.await(() -> System.currentTimeMillis() > answered); // the late answer finds no screen
        assertTrue(page.isFinishing());
    }

    @Test
    public void bindingThroughThePassport() {
        HeSDKUserCenter.login(game.activity, "guest");
        enterGame();
        HeSDKUserCenter.bindAccount(game.activity, "onekey");
        open();
        // In bind mode the login button carries the bind text.
        assertEquals(str(R.string.he_passport_bind), text(R.id.he_passport_btn_login));
        mobileLogin("13500135000");
        assertEquals("onBindAccount 1|success", events.last());
        // The union id of a mobile bind is the country code and number joined by a dash.
        assertEquals("86-13500135000", events.user.getUnionid());

        HeSDKUserCenter.bindAccount(game.activity, "email");
        open();
        register("bind@game.com", "abc12345");
        assertEquals("onBindAccount 1|success", events.last());

        // With an address already registered, the e-mail screen opens filled in and in its login
        // state.
        HeSDKUserCenter.bindEmailAccount(game.activity, "bind@game.com");
        GameRule.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        open();
        assertEquals("bind@game.com", text(R.id.he_passport_et_email));
        assertTrue(view(R.id.he_passport_btn_login).isShown());
        agree();
        type(R.id.he_passport_et_pwd, "abc12345");
        click(R.id.he_passport_btn_login);
        // Four events: the guest login, the mobile bind, the e-mail bind and this one.
        awaitEvents(4);
        assertEquals("onBindAccount 1|success", events.last());

        HeSDKUserCenter.bindEmailAccount(game.activity, "fresh@game.com");
        GameRule.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        open();
        assertEquals("fresh@game.com", text(R.id.he_passport_et_email));
        // An address with no account opens the same screen in its register state instead.
        assertTrue("a new address: the register state", view(R.id.he_passport_btn_next_register).isShown());
        assertFalse(view(R.id.he_passport_btn_login).isShown());
    }

    @Test
    public void bindingTheTypeLoggedInIsRefused() {
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        mobileLogin("13400134000");
        enterGame();
        HeSDKUserCenter.bindAccount(game.activity, "onekey");
        open();
        agree();
        type(R.id.he_passport_et_phone, "13400134001");
        click(R.id.he_passport_btn_getcode);
        // Binding the type already logged in is refused on the screen, before any request, so the
        // toast is read at once.
        assertEquals(str(R.string.he_passport_mobile_bind_cannot), toast());
    }

    @Test
    public void projectPassPortSizesTheDialog() {
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        click(((ViewGroup) view(R.id.he_passport_ll_other_logins)).getChildAt(0));
        WindowManager.LayoutParams size = ((DialogFragment) page.getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getAttributes();
        DisplayMetrics screen = page.getResources().getDisplayMetrics();
        // Width is 90% of the screen width; height is the screen height times 0.37 + 0.03 + 0.05 +
        // 0.02, about 0.47, truncated, so a 1920 px tall screen gives about 902 px.
        assertEquals((int) (screen.widthPixels * 0.9f), size.width);
        assertEquals((int) (screen.heightPixels * (0.37f + 0.03f + 0.05f + 0.02f)), size.height);
    }

    @Test
    public void oneKeyLogsInTheAccountOfTheDevicesNumber() {
        deviceNumber("+8613800138000");
        HeSDKUserCenter.login(game.activity, "onekey");
        // The device number is shown masked without its +86 prefix.
        assertNotNull(onOneKeyPage("138****8000"));
        oneKey();
        assertEquals("onLogin 1|default|", events.last());
        assertEquals("mobile", events.user.getFrom());
        assertEquals("86-13800138000", events.user.getUnionid());
        String uid = events.user.getChannelUid();
        enterGame();
        HeSDKUserCenter.login(game.activity, "onekey");
        awaitEvents(2);
        // Logging in again with a live session needs no page and reports the refresh source.
        assertEquals("onLogin 1|refresh|", events.last());

        HeSDKUserCenter.logout(game.activity);
        deviceNumber("13900139000");
        HeSDKUserCenter.login(game.activity, "onekey");
        assertNotNull(onOneKeyPage("139****9000"));
        oneKey();
        assertEquals("onLogin 1|default|", events.last());
        // A different device number reaches a different account.
        assertNotEquals(uid, events.user.getChannelUid());
    }

    @Test
    public void oneKeyOtherLoginOpensThePassportWithThePrivacyChoice() {
        deviceNumber("13800138000");
        HeSDKUserCenter.login(game.activity, "onekey");
        oneKey();
        String uid = events.user.getChannelUid();
        HeSDKUserCenter.logout(game.activity);

        HeSDKUserCenter.login(game.activity, "onekey");
        OneKeyLoginManager.getInstance().getPrivacyCheckBox().setChecked(true);
        click(oneKeyPage().findViewById(R.id.he_passport_other_login));
        open();
        // A box ticked on the one-key page carries over to the passport; unticked, as below, it
        // stays unticked.
        assertTrue(((CheckBox) view(R.id.he_passport_cb_privacy)).isChecked());
        mobileLogin("13800138000");
        assertEquals("an SMS login of the number reaches the same account", uid, events.user.getChannelUid());

        HeSDKUserCenter.logout(game.activity);
        HeSDKUserCenter.login(game.activity, "onekey");
        click(oneKeyPage().findViewById(R.id.he_passport_other_login));
        open();
        assertFalse(((CheckBox) view(R.id.he_passport_cb_privacy)).isChecked());
    }

    @Test
    public void closingOrLeavingTheOneKeyPageIsOneCancel() {
        deviceNumber("13800138000");
        HeSDKUserCenter.login(game.activity, "onekey");
        Dialog page = oneKeyPage();
        // The back button is hidden when the one-key page was opened directly.
        assertFalse("no scene: no back", page.findViewById(R.id.he_passport_back).isShown());
        click(page.findViewById(R.id.he_passport_close));
        assertFalse(page.isShowing());
        game.resume();
        // Exactly one event: the close and the resume together report a single cancel.
        assertEquals(Arrays.asList("onLogin 2|default|登录取消"), events.events);

        HeSDKUserCenter.login(game.activity, "onekey");
        // Leaving the page by resuming the game also counts as a cancel, and a second resume does
        // not repeat it.
        game.resume();
        game.resume();
        assertEquals(2, events.events.size());
        assertEquals("onLogin 2|default|登录取消", events.last());
    }

    @Test
    public void localNumberOnTheMobileScreenOpensTheOneKeyPageWhoseBackReturns() {
        deviceNumber("13800138000");
        HeSDKUserCenter.login(game.activity, "onekey");
        oneKey();
        enterGame();
        signOutKeepingRecord();
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        click(R.id.he_passport_other_login);
        // The local-number entry is visible now that the device has a number; tapping it finishes
        // the passport and shows the one-key page.
        click(R.id.he_passport_cl_local_number);
        assertTrue(page.isFinishing());
        Dialog oneKeyPage = oneKeyPage();
        assertNotNull(onOneKeyPage("138****8000"));
        click(oneKeyPage.findViewById(R.id.he_passport_back));
        assertFalse(oneKeyPage.isShowing());
        open();
        assertNotNull(view(R.id.he_passport_et_phone));
        // Going back from the one-key page reopens the passport and reports a logout rather than a
        // cancel.
        assertTrue("a switch, not a cancel", events.last().startsWith("onLogout"));
    }

    @Test
    public void bindingThroughOneKey() {
        HeSDKUserCenter.login(game.activity, "guest");
        enterGame();
        deviceNumber("13500135000");
        HeSDKUserCenter.bindAccount(game.activity, "onekey");
        oneKey();
        assertEquals("onBindAccount 1|success", events.last());
        assertEquals("86-13500135000", events.user.getUnionid());
        UserInfo role = new UserInfo();
        role.setUserID("player-1");
        role.setType("bindUser");
        HeSDKUserCenter.submitUserInfo(game.activity, role);
        // Polls the server's recorded events for a mobile bind, which follows the bindUser
        // submission.
        GameRule.await(() -> game.server.dcEvents().stream().anyMatch(e -> "bind".equals(e.optString("op_type")) && "mobile".equals(e.optString("channel_name"))));
    }

    @Test
    public void mobileScreenChecksNumberCodeAndPrivacy() {
        HeSDKUserCenter.login(game.activity, "onekey");
        open();
        type(R.id.he_passport_et_phone_code, "123456");
        // A code alone does not enable login while the phone field is empty.
        assertFalse(view(R.id.he_passport_btn_login).isEnabled());
        // Ten digits fail the local number check, so the toast is immediate.
        type(R.id.he_passport_et_phone, "1380013800");
        click(R.id.he_passport_btn_getcode);
        assertEquals(str(R.string.he_login_phonenum_error), toast());
        type(R.id.he_passport_et_phone, "13800138000");
        click(R.id.he_passport_btn_getcode);
        assertEquals(str(R.string.he_passport_privacy_error_toast), toast());
        agree();
        click(R.id.he_passport_btn_getcode);
        GameRule.await(() -> !view(R.id.he_passport_btn_getcode).isEnabled());
        // Clearing the code disables login again.
        type(R.id.he_passport_et_phone_code, "");
        assertFalse(view(R.id.he_passport_btn_login).isEnabled());
        type(R.id.he_passport_et_phone_code, "1");
        click(R.id.he_passport_btn_login);
        // The server refuses the code "1" as expired, and no login event follows.
        awaitToast(str(R.string.he_login_error_expired));
        assertTrue(events.events.isEmpty());
    }

    @Test
    public void emailScreenChecksFormatPasswordAndPrivacy() {
        HeSDKUserCenter.login(game.activity, "email");
        open();
        // "me@game" fails the address check; "abcdefgh", letters only, fails the password check
        // while "abc12345" passes.
        emailLogin("me@game", "abc12345");
        assertEquals(str(R.string.he_login_error_account_formeterror), toast());
        emailLogin("me@game.com", "abcdefgh");
        assertEquals(str(R.string.he_login_error_pwd_formeterror), toast());
        emailLogin("me@game.com", "abc12345");
        assertEquals(str(R.string.he_passport_privacy_error_toast), toast());
        assertTrue(events.events.isEmpty());
    }

    @Test
    public void serverRefusalsShowAsToasts() {
        HeSDKUserCenter.login(game.activity, "email");
        open();
        register("me@game.com", "abc12345");
        HeSDKUserCenter.logout(game.activity);
        HeSDKUserCenter.login(game.activity, "email");
        open();
        agree();
        emailLogin("who@game.com", "abc12345");
        awaitToast(str(R.string.he_login_error_account_noexist));
        emailLogin("me@game.com", "abc12346");
        awaitToast(str(R.string.he_login_error_account_pwderror));
        click(R.id.he_passport_btn_register);
        click(R.id.he_passport_btn_next_register);
        awaitToast(str(R.string.he_login_error_regist_duplicate));
        click(R.id.he_passport_back);
        click(R.id.he_passport_btn_forget);
        type(R.id.he_passport_forget_et_email, "me@game.com");
        click(R.id.he_passport_forget_btn_getcode);
        GameRule.await(() -> !view(R.id.he_passport_forget_btn_getcode).isEnabled());
        type(R.id.he_passport_forget_et_code, "1");
        type(R.id.he_passport_forget_et_pwd, "new12345");
        type(R.id.he_passport_forget_et_pwd2, "new12345");
        click(R.id.he_passport_forget_btn_comfirm);
        awaitToast(str(R.string.he_login_error_expired));
        // Only the registration login and the logout were reported; none of the refusals added an
        // event.
        assertEquals(2, events.events.size());
    }

    @Test
    public void backStepsBetweenScreensAndTheBackKeyIsSwallowed() {
        HeSDKUserCenter.login(game.activity, "email");
        open();
        // The first screen has no back button.
        assertFalse(view(R.id.he_passport_back).isShown());
        click(R.id.he_passport_btn_forget);
        click(R.id.he_passport_back);
        assertNotNull(view(R.id.he_passport_et_email));
        agree();
        click(R.id.he_passport_btn_register);
        click(R.id.he_passport_back);
        assertTrue(view(R.id.he_passport_btn_login).isShown());
        click(R.id.he_passport_btn_register);
        type(R.id.he_passport_et_email, "new@game.com");
        type(R.id.he_passport_et_pwd, "abc12345");
        click(R.id.he_passport_btn_next_register);
        GameRule.await(() -> view(R.id.he_passport_et_email_code) != null);
        click(R.id.he_passport_back);
        // Back from the code screen returns to the register state, not the login state.
        assertTrue(view(R.id.he_passport_btn_next_register).isShown());

        Dialog dialog = ((DialogFragment) page.getSupportFragmentManager().getFragments().get(0)).getDialog();
        // A full back press, down then up, sent to the dialog must neither close it nor finish the
        // activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameRule.idleFor(0);
        assertTrue(dialog.isShowing());
        assertFalse(page.isFinishing());
    }
}
