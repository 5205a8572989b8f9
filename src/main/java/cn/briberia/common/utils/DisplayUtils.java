/*
 * Converts between dip and pixels for a given density, rounding to the nearest int; for example, 8
 * dip at 1.5 gives 12 px.
 */
package cn.briberia.common.utils;

/**
 * dip 与 px 换算，scale 为屏幕密度
 */
public class DisplayUtils {

    public static int dip2px(float dip, float scale) {
        return Math.round(dip * scale);
    }

    public static int px2dip(float px, float scale) {
        return Math.round(px / scale);
    }
}
