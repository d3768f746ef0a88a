package com.misarel.hei.channel;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.analytic.AnalyticAdapterStandIn;

/**
 * STAND-IN channel for an analytics network: offers only the analytic adapter.
 */
public class ChannelAdapterStandInAnalytics extends ChannelAdapterBase {
    @Override
    public String getChannelName() {
        return getClassName().toLowerCase();
    }

    @Override
    public String getClassName() {
        return "StandInAnalytics";
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }

    @Override
    public Class<?> getAnalyticAdapterClass() {
        return AnalyticAdapterStandIn.class;
    }
}
