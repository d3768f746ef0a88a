/*
 * The two share targets a ShareInfo can name in its shareType.
 */
package com.misarel.hei.adapter.constants;

public enum ShareType {
    WeChatMoments,
    WeChatFriends
}
