/*
 * Pulls the resultStatus entry out of Alipay's result map; other keys are dropped.
 */
package com.velsarix.nofold.util;

import java.util.Map;

/**
 * Alipay's answer map from PayTask.payV2.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // Null when the map lacks the key.
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
