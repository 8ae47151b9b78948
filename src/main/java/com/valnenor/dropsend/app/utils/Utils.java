/*
 * Two stateless helpers: a size formatter that follows the context's locale, and an e-mail check
 * that rejects null or empty input before the platform pattern is applied.
 */
package com.valnenor.dropsend.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Patterns;

public class Utils {

    /**
     * Human-readable size such as "1.5 MB".
     */
    public static String fileSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
