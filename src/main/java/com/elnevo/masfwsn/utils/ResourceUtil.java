package com.elnevo.masfwsn.utils;

import com.orhanobut.logger.Logger;

/**
 * 按名称获取资源id
 */
public class ResourceUtil {

    /**
     * Looks up the field of that name in an R class such as R.layout.class; -1 when there is none.
     */
    public static int getResId(String name, Class<?> resClass) {
        try {
            return resClass.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.e("no resource " + name);
            return -1;
        }
    }
}
