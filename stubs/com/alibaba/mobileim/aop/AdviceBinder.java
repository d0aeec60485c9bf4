// Stand-in for the IM SDK's AdviceBinder (com.alibaba.mobileim.aop): binds the app's customisation classes, created lazily.
package com.alibaba.mobileim.aop;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

    private static final Map<PointCutEnum, Class<?>> classes = new EnumMap<>(PointCutEnum.class);
    private static final Map<PointCutEnum, Object> advices = new EnumMap<>(PointCutEnum.class);

    public static synchronized void bindAdvice(PointCutEnum pointcut, Class<?> adviceClass) {
        classes.put(pointcut, adviceClass);
        advices.remove(pointcut);
    }

    /**
     * The advice bound to pointcut, created on first use through its (Pointcut) constructor, private ones
     * included; with none bound, the SDK's default behaviour (the base class itself).
     */
    public static synchronized <T> T getAdvice(PointCutEnum pointcut, Class<T> base) {
        Object advice = advices.get(pointcut);
        if (advice == null) {
            Class<?> c = classes.containsKey(pointcut) ? classes.get(pointcut) : base;
            try {
                Constructor<?> ctor = c.getDeclaredConstructor(Pointcut.class);
                ctor.setAccessible(true);
                advice = ctor.newInstance(pointcut);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create advice " + c.getName(), e);
            }
            advices.put(pointcut, advice);
        }
        return base.cast(advice);
    }
}
