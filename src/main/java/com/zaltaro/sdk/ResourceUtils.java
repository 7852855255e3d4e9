/*
 * Looks up resource ids by name in the app's own package, so callers can refer to layouts,
 * drawables, ids and dimens by string; getIdentifier returns 0 for an unknown name.
 */
package com.zaltaro.sdk;

import android.content.Context;

/**
 * 按名字查找当前包里的资源
 */
public class ResourceUtils {

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDimensionPixelSize(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        // An unknown name gives id 0, which getDimensionPixelSize rejects with
        // Resources.NotFoundException. getStatuBarHeight guards against that case.
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * 状态栏高度，系统没有该资源时为 0
     */
    public static int getStatuBarHeight(Context context) {
        // Looks in the framework's "android" package, not in the app's own package.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
