package com.fm.commons.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @功能描述: 金额的两位小数取整与显示
 */
public class NumberUtils {

    /** 四舍五入到两位小数 */
    public static double formatTwoScale(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** 两位小数文本，如 "0.00" */
    public static String doubleToStringTwoScale(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
