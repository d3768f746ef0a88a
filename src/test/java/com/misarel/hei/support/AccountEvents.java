/*
 * Records every account callback the SDK makes to the game, in call order, as one string each, so
 * tests compare the whole history or only the last entry. Callbacks that carry a user also keep it
 * in user, and limit notices keep their info in limit, for checks on fields the string leaves out.
 */
package com.misarel.hei.support;

import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.callback.HeSDKAccountListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's account listener: keeps each call as "name code|msg-or-source" and the last user.
 */
public class AccountEvents implements HeSDKAccountListener {
    public final List<String> events = new ArrayList<>();
    /**
     * Replaced by each login, switch or bind callback, with whatever the SDK passes; onLogout
     * leaves it as it was.
     */
    public UserInfo user;
    public AntiAddictInfo limit;

    public void onLogin(int code, UserInfo user, String resultSource, String msg) {
        this.user = user;
        events.add("onLogin " + code + "|" + resultSource + "|" + msg);
    }

    public void onSwitchAccount(int code, UserInfo user, String msg) {
        this.user = user;
        events.add("onSwitchAccount " + code + "|" + msg);
    }

    public void onSwitchSDKAccount(int code, UserInfo user, String msg) {
        this.user = user;
        events.add("onSwitchSDKAccount " + code + "|" + msg);
    }

    public void onBindAccount(int code, String msg, UserInfo user) {
        this.user = user;
        events.add("onBindAccount " + code + "|" + msg);
    }

    public void onLogout(int code, String msg, String channelName, String subChannelName) {
        events.add("onLogout " + code + "|" + msg + "|" + channelName + "|" + subChannelName);
    }

    public void onLimitNotify(AntiAddictInfo info) {
        limit = info;
        // Type and remaining seconds, so 3600 seconds left at type 1 reads "onLimitNotify 1|3600".
        events.add("onLimitNotify " + info.getType() + "|" + info.getRemainGameTime());
    }

    public void OnFetchMobileCode(int code, String msg, int coolDownSeconds, int codeLength) {
        events.add("OnFetchMobileCode " + code + "|" + msg + "|" + coolDownSeconds + "|" + codeLength);
    }

    public String last() {
        // Null when nothing has been recorded yet.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }
}
