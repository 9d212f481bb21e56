/*
 * Looks up resources by name in the running app's package through getIdentifier, so SDK layouts,
 * views and strings are found by name. Every typed getter goes through find with a resource type.
 * getString then turns the id into text.
 */
package com.milero.sdk.util;

import android.content.Context;

/**
 * 按名字查找资源id，找不到时返回0
 */
public class ResourceUtil {

    private static int find(Context context, String name, String type) {
        // The search uses the context's own package name, so the named resources must be present
        // in that package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return find(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return find(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return find(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return find(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return find(context, name, "anim");
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and Context.getString(0) throws Resources.NotFoundException
        // rather than returning a fallback.
        return context.getString(getStringId(context, name));
    }
}
