package com.fm.commons.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @功能描述: 由键、值数组组成请求参数表
 */
public class DicUtils {

    /** 按下标配对键与值（多出的值不计），保持顺序 */
    public static Map<String, Object> buildParamMap(String[] keys, Object[] values) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < Math.min(keys.length, values.length); i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }
}
