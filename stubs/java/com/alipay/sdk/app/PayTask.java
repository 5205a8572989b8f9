/*
 * pay shows no payment screen, unlike the SDK; it returns the preset status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 替身：支付宝移动支付 SDK 的 PayTask（收费服务，此处无法获得）。
 * pay 始终按支付宝结果格式回答未支付（用户取消，6001）；只有测试自己调用 setResultStatus 才能改变它。
 * 没有支付宝账户，也不联网。
 */
public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** 只供测试调用。 */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String payInfo) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String getVersion() {
        return "0";
    }
}
