/*
 * Registers the one-key mobile login channel by giving its channel name, class name, account
 * adapter class and version.
 */
package com.misarel.hei.channel;

import com.misarel.hei.account.AccountAdapterShanYan;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.android.constants.HeLoginChannel;

/**
 * The one-key login channel "mobile": an account adapter and nothing else.
 */
public class ChannelAdapterShanYan extends ChannelAdapterBase {
    @Override
    public String getChannelName() {
        // Uses the enum constant's name, so the channel is reported as "mobile", as in the logout
        // event that AccountTest checks.
        return HeLoginChannel.mobile.name();
    }

    @Override
    public String getClassName() {
        return "ShanYan";
    }

    @Override
    public Class<?> getAccountAdapterClass() {
        return AccountAdapterShanYan.class;
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }
}
