package alipay;

import java.util.Map;

/**
 * The result map of the Alipay SDK: resultStatus, and in "result" the answer's
 * "key=value&key=value" fields, among them result_code and user_id.
 */
public class PayResult {

    private final String resultStatus;
    private String resultCode;
    private String userId;

    /**
     * @param removeBrackets true when the SDK wraps values in quotes, which are then dropped
     */
    public PayResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String field : result.split("&")) {
            int equals = field.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String value = field.substring(equals + 1);
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = field.substring(0, equals);
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("user_id")) {
                userId = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getUserId() {
        return userId;
    }

}
