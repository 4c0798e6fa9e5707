// Stand-in for Alipay's SDK PayTask (billing, not served by any registry here and not rebuilt):
// every payment answers unpaid, "6001", unless a test's own call sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that the next payments answer. */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "6001".equals(resultStatus) ? "用户取消" : "");
        return result;
    }
}
