/*
 * Takes the resultStatus value from a raw payment result: the text between "resultStatus={" and
 * the next "}". When the key is absent the field stays null. Example: "resultStatus={abc};memo={}"
 * gives "abc".
 */
package cn.briberia.base.alipay;

/**
 * 支付宝返回结果：resultStatus={…};memo={…};result={…}
 */
public class Result {

    public String resultStatus;

    public Result(String rawResult) {
        String key = "resultStatus={";
        int start = rawResult.indexOf(key);
        if (start >= 0) {
            start += key.length();
            resultStatus = rawResult.substring(start, rawResult.indexOf("}", start));
        }
    }
}
