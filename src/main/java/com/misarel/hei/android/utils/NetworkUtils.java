/*
 * Finds a local IPv4 address by walking every network interface and each of its addresses in turn.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息
 */
public class NetworkUtils {

    /**
     * @return 本机第一个非回环 IPv4 地址，没有时为 ""
     */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A 4-byte raw address means IPv4, so IPv6 entries of 16 bytes are skipped,
                    // and so is loopback such as 127.0.0.1.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            HeLog.e("[NetworkUtils] ", "getIpAddress failed", e);
        }
        // Reached when nothing matched or when the enumeration threw.
        return "";
    }
}
