/*
 * Splits an Alipay result string on ";" and keeps the text inside the braces of resultStatus and
 * result, ignoring the other parts.
 */
package com.fenvaro.util;

/**
 * Alipay result text: resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // A null input leaves both fields null; a part that is missing leaves its own field null.
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result=")) {
                result = value(part, "result");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        // Uses the last "}" so nested braces stay inside: "result={a}" gives "a", "result={}"
        // gives "", and a part with no closing brace gives "".
        int end = part.lastIndexOf("}");
        return part.startsWith(prefix) && end >= prefix.length() ? part.substring(prefix.length(), end) : "";
    }

    /**
     * "9000" paid, "8000" pending, anything else failed.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
