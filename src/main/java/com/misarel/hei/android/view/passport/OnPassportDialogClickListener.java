/*
 * Callbacks from passport screens to their host dialog: close, back, switch login type, resize.
 */
package com.misarel.hei.android.view.passport;

public interface OnPassportDialogClickListener {
    void onCloseClick();

    void onBackClick(PassportLoginType from);

    void onChangeLoginType(PassportLoginType loginType, PassportLoginType from);

    void changeDialogHeight(int height, String channelName);
}
