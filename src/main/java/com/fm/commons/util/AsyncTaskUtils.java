package com.fm.commons.util;

import android.os.AsyncTask;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @功能描述: 在线程池中执行 AsyncTask。参数数组按任务声明的 Params 类型创建（Void 任务得到 Void[]）
 */
public class AsyncTaskUtils {

    public static AsyncTask<?, ?, ?> execute(AsyncTask<?, ?, ?> task) {
        return execute(task, (Object[]) null);
    }

    @SuppressWarnings("unchecked")
    public static AsyncTask<?, ?, ?> execute(AsyncTask<?, ?, ?> task, Object... params) {
        Class<?> type = paramsType(task.getClass());
        if (type != null && (params == null || !type.isInstance(params))) {
            Object[] typed = (Object[]) Array.newInstance(type.getComponentType(), params == null ? 0 : params.length);
            if (params != null) {
                System.arraycopy(params, 0, typed, 0, params.length);
            }
            params = typed;
        }
        return ((AsyncTask<Object, ?, ?>) task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** Params 的数组类型，如 String[]；无法得知时为 null */
    private static Class<?> paramsType(Class<?> cls) {
        for (; cls != null && cls != AsyncTask.class; cls = cls.getSuperclass()) {
            Type sup = cls.getGenericSuperclass();
            if (sup instanceof ParameterizedType && ((ParameterizedType) sup).getRawType() == AsyncTask.class) {
                Type p = ((ParameterizedType) sup).getActualTypeArguments()[0];
                return p instanceof Class ? Array.newInstance((Class<?>) p, 0).getClass() : null;
            }
        }
        return null;
    }
}
