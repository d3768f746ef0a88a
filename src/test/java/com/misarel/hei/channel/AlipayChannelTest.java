/*
 * Drives the Alipay pay adapter taken from ChannelAdapterFactory under Robolectric and records
 * each (status, code, msg) callback as a comma-joined string. The tests move the game activity
 * through resume and pause with GameRule to exercise the countdown PayAdapterAlipay runs once the
 * game is back in front. Results go into a synchronized list, and the tests wait with
 * GameRule.await or Thread.sleep, because answers can arrive from another thread.
 */
package com.misarel.hei.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.pay.PayAdapterAlipay;
import com.misarel.hei.support.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlipayChannelTest {
    @Rule
    public GameRule game = new GameRule();
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds a payment whose response holds the order JSON and hands it to the adapter with a
     * recording callback.
     */
    private void pay(String response) {
        PaymentInfo info = new PaymentInfo();
        info.setOrderId("ali-1");
        info.setResponse(response);
        PayAdapterBase pay = ChannelAdapterFactory.getInstance().getChannelAdapter("alipay").getPayAdapter();
        pay.pay(game.activity, info, new UserInfo(), (status, code, msg) -> results.add(status + "," + code + "," + msg));
    }

    @Test
    public void theSdkAnswerIsMappedThroughPayResultAndStopsTheCountdown() throws Exception {
        pay("{\"orderInfo\":\"app_id=2021000000000001&biz_content=%7B%7D&method=alipay.trade.app.pay\"}");
        game.resume(); // back from Alipay before its answer: the countdown starts
        GameRule.await(() -> !results.isEmpty());
        // The sleep outlasts the countdown, so a single result shows that the SDK answer stopped
        // it from reporting a second time.
        Thread.sleep(6000);
        assertEquals(1, results.size());
        // the SDK answers by itself here: 5000 (duplicate request) maps to failure 0 with the result text
        assertTrue(results.get(0), results.get(0).startsWith("0,0,resultStatus={5000}"));
    }

    @Test
    public void badOrderJsonFailsWithTheParserMessage() {
        pay("not json");
        // The parse failure is reported before pay returns, so no wait is needed.
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("0,0,Value not of type java.lang.String cannot be converted to JSONObject"));
    }

    @Test
    public void countdownReportsAMissingResultOnlyWhileTheGameIsInFront() throws Exception {
        // Setting the static fields directly gives a pending, unanswered payment without calling
        // pay.
        PayAdapterAlipay.orderId = "ali-2";
        PayAdapterAlipay.isConsumeAliPayMessage = false;
        PayAdapterAlipay.channelSDKCallback = (status, code, msg) -> results.add(status + "," + code + "," + msg);
        game.resume();
        // Pausing before the countdown ends keeps it from reporting, so nothing arrives during the
        // sleep.
        game.pause();
        Thread.sleep(6000);
        assertTrue(results.isEmpty());

        game.resume();
        Thread.sleep(6000);
        // Staying in front for the whole wait reports status 1540 with the order id in the
        // message.
        assertEquals(Collections.singletonList("1540,0,orderid:ali-2"), results);
    }
}
