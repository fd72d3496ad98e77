/*
 * Resolves resource names of a given type to ids through getIdentifier in the host app's package.
 * The SDK's layouts, ids, strings and styles must therefore be present there under those names.
 */
package com.weltanor.libs.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK needs no R class of its own.
 */
public class ResUtils {

    private static int getResId(String name, String type, Context context) {
        // getIdentifier returns 0 for an unknown name. getString then throws
        // Resources.NotFoundException, and the other getters hand the 0 on to their caller.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(String name, Context context) {
        return getResId(name, "layout", context);
    }

    public static int getId(String name, Context context) {
        return getResId(name, "id", context);
    }

    public static int getStyle(String name, Context context) {
        return getResId(name, "style", context);
    }

    public static int getColor(String name, Context context) {
        return getResId(name, "color", context);
    }

    public static int getDrawable(String name, Context context) {
        return getResId(name, "drawable", context);
    }

    /**
     * 获取字符串资源的文本
     */
    public static String getString(String name, Context context) {
        return context.getString(getResId(name, "string", context));
    }
}
