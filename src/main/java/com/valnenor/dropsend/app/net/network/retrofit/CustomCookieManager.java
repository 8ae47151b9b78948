/*
 * Extends the standard cookie manager so that, besides storing cookies, it copies the value of the
 * SessionID cookie from a response into the static sessionKey, which all instances share. put lets
 * the superclass store the cookies first, then scans the Set-Cookie values.
 */
package com.valnenor.dropsend.app.net.network.retrofit;

import com.valnenor.dropsend.app.log.AppLog;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class CustomCookieManager extends CookieManager {

    private static final String TAG = "{CustomCookieManager}";

    public static final String SESSION_COOKIE = "SessionID";
    public static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    /**
     * This is static, so the last value written by any instance wins; the no-argument constructor
     * leaves it as it is, and the two-argument one resets it to an empty string.
     */
    public static String sessionKey;

    /**
     * See {@link CookieManager#CookieManager()} for more information.
     */
    public CustomCookieManager() {
        super();
        setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    /**
     * See {@link CookieManager#CookieManager(CookieStore, CookiePolicy)} for more
     * information.
     *
     * @param store  See {@link CookieManager#CookieManager(CookieStore, CookiePolicy)}
     * @param policy See {@link CookieManager#CookieManager(CookieStore, CookiePolicy)}
     */
    public CustomCookieManager(final CookieStore store, final CookiePolicy policy) {
        super(store, policy);
        sessionKey="";

    }
    @Override
    public void put(final URI uri, final Map<String, List<String>> responseHeaders) throws IOException {
        super.put(uri, responseHeaders);

        // Get cookie string from headers.
        // Try to get a cookie form the "Set-Cookie" header.
        if (responseHeaders != null && responseHeaders.get(SET_COOKIE_KEY) != null) {
            for (final String serverCookieString : responseHeaders.get(SET_COOKIE_KEY)) {
                if (serverCookieString != null) {
                    final String[] cookieStringSplit = serverCookieString.split(";");
                    for (final String cookiePair : cookieStringSplit) {
                        // Segments are not trimmed, so a segment matches only if it begins with
                        // SessionID; for "SessionID=abc; Path=/" the first segment matches and
                        // sessionKey becomes "abc", everything after the first '='.
                        if (cookiePair.startsWith(SESSION_COOKIE) && cookiePair.contains("=")) {
                            sessionKey = cookiePair.substring(cookiePair.indexOf('=') + 1);
                            AppLog.d(TAG, "NEW SESSION KEY received");
                            // The scan stops at the first match, so later Set-Cookie values in the
                            // same response are not read.
                            return;
                        }
                    }
                }
            }
        }
    }
}
