/*
 * Finishes at once without handling any WeChat callback intent.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 替身：友盟分享 SDK 的微信回调页面（外部 SDK，此处无法获得）。
 * 没有微信客户端可回调，页面打开后立即关闭。
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
