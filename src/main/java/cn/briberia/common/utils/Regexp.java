/*
 * Checks a phone number against a fixed pattern. matches() requires the whole string to match, so
 * surrounding spaces or a leading plus sign fail.
 */
package cn.briberia.common.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class Regexp {

    // 大陆手机号：11 位，1 开头，第二位 3-9
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkPhone(String phone) {
        return PHONE.matcher(phone).matches();
    }
}
