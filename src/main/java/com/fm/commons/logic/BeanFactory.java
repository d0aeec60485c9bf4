package com.fm.commons.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * @功能描述: 单例工厂，每个类一个实例，首次获取时创建
 */
public class BeanFactory {

    private static final Map<Class<?>, Object> beans = new HashMap<Class<?>, Object>();

    public static synchronized <T> T getBean(Class<T> clazz) {
        Object bean = beans.get(clazz);
        if (bean == null) {
            try {
                bean = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            beans.put(clazz, bean);
        }
        return clazz.cast(bean);
    }
}
