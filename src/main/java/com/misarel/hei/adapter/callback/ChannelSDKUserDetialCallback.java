/*
 * Returns the user details of a channel as UserInfo, or a failure message.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.UserInfo;

public interface ChannelSDKUserDetialCallback {
    void onSuccess(UserInfo userInfo);

    void onFailed(String msg);
}
