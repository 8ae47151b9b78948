package com.valnenor.dropsend.app.utils;

public class StringMatcher {

    /**
     * True when value starts with keyword, ignoring case; used to match a section letter against
     * the first letter of a header.
     */
    public static boolean match(String value, String keyword) {
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
