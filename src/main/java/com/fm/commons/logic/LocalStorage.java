package com.fm.commons.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.fm.commons.http.ContextHolder;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * @功能描述: 本地存储。每个值存为文本（标量）或 JSON（集合），读取时按读者要的类型转换
 */
public class LocalStorage {

    private static final String NAME = "local_storage";

    private final Gson gson = new Gson();

    private SharedPreferences prefs() {
        return ContextHolder.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        put(new String[] { key }, new Object[] { value });
    }

    public void put(String[] keys, Object[] values) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < keys.length; i++) {
            Object value = values[i];
            if (value == null) {
                editor.remove(keys[i]);
            } else if (value instanceof Collection || value instanceof Map) {
                editor.putString(keys[i], gson.toJson(value));
            } else {
                editor.putString(keys[i], String.valueOf(value));
            }
        }
        editor.commit();
    }

    public void remove(List<String> keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public int getInt(String key, int def) {
        BigDecimal n = getNumber(key);
        return n == null ? def : n.intValue();
    }

    public long getLong(String key, long def) {
        BigDecimal n = getNumber(key);
        return n == null ? def : n.longValue();
    }

    public boolean getBoolean(String key, boolean def) {
        String s = getString(key, null);
        return "true".equalsIgnoreCase(s) || !"false".equalsIgnoreCase(s) && def;
    }

    public <T> T get(String key, Class<T> cls, T def) {
        String s = getString(key, null);
        if (s == null) {
            return def;
        }
        if (cls == String.class) {
            return cls.cast(s);
        }
        try {
            T value = gson.fromJson(s, cls);
            return value == null ? def : value;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public Object get(String key, Type type) {
        String s = getString(key, null);
        try {
            return s == null ? null : gson.fromJson(s, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private BigDecimal getNumber(String key) {
        String s = getString(key, null);
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
