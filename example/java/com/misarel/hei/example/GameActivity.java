package com.misarel.hei.example;

import android.app.Activity;
import android.os.Bundle;

import com.misarel.hei.android.HeSDKBuilder;

/**
 * The host's part of the SDK, as a game does it: init from the first activity and forward
 * onResume, onPause and onDestroy.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeSDKBuilder.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeSDKBuilder.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HeSDKBuilder.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        HeSDKBuilder.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
