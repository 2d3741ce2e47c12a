/*
 * Stores and reads single values in one private preferences file. It chooses the typed put or get
 * call by the runtime class of the value, or of the default when reading. Writes go through apply,
 * so later reads see them at once while the disk write happens in the background.
 */
package com.evvotec.rili.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据存取，所有数据存在同一个文件里，按值的类型选择存取方法
 */
public class SharedPreferencesUtil {
    public static final String FILE_NAME = "rili_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    //保存数据，支持 String、Integer、Boolean、Float、Long
    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    //取出数据，类型由默认值决定
    public static Object getData(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Only a String or null default reaches this line, and any other type makes this cast
        // throw ClassCastException. With a null default, a missing key returns null.
        return sp.getString(key, (String) defaultValue);
    }
}
