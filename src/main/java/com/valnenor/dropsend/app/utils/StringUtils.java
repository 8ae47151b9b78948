package com.valnenor.dropsend.app.utils;

public class StringUtils {

    /**
     * Log tag in the "{ClassName}" form of the hand-written tags.
     */
    public static String tag(Class<?> c) {
        return "{" + c.getSimpleName() + "}";
    }
}
