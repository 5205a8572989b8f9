/*
 * update here never checks for a new version.
 */
package com.umeng.update;

import android.content.Context;

/**
 * 替身：友盟自动更新服务（外部 SDK，此处无法获得）。
 * 只保留应用调用的 update(Context)：不联网，始终没有新版本，直接返回。
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
