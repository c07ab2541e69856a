// Stand-in for the Alipay payment SDK, which no registry serves: billing, so every order comes back unpaid (cancelled) unless a test set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String answer;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test only: the resultStatus the next payments return, e.g. "9000" (paid); null restores "6001" (cancelled). */
    public static void setAnswerForTest(String resultStatus) {
        answer = resultStatus;
    }

    /** Blocks like the real payment and returns its result string. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = answer == null ? "6001" : answer;
        String result = "9000".equals(status) ? orderInfo : "";
        String memo = "9000".equals(status) ? "" : "6001".equals(status) ? "用户中途取消" : "支付失败";
        return "resultStatus={" + status + "};result={" + result + "};memo={" + memo + "}";
    }
}
