package com.valnenor.dropsend.app.net.network.retrofit;

import com.valnenor.dropsend.app.log.AppLog;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Also keeps every raw Set-Cookie string seen, in a static string shared by all instances. Each
 * constructor clears it.
 */
public class MyCookieManager extends CustomCookieManager {

    private static final transient String TAG = "{MyCookieManager}";
    public static String sessionCookies = "";

    public MyCookieManager() {
        super();
        sessionCookies = "";
    }


    public MyCookieManager(final CookieStore store, final CookiePolicy policy) {
        super(store, policy);
        sessionCookies = "";
    }

    /**
     * Only logs; the stored cookies are returned unchanged.
     */
    @Override
    public java.util.Map<String, java.util.List<String>> get(final URI uri, final java.util.Map<String, java.util.List<String>> requestHeaders) throws IOException {

        // Call method from super class
        final java.util.Map<String, List<String>> result = super.get(uri, requestHeaders);

        AppLog.d(TAG, "Change cookie get \n\r " + uri);

        return result;
    }

    @Override
    public void put(final URI uri, final java.util.Map<String, java.util.List<String>> responseHeaders) throws IOException {
        // The parent updates the store and sessionKey first.
        super.put(uri, responseHeaders);
        AppLog.d(TAG, "Change cookie put", "uri =", uri);
        // Header names are case-insensitive: a server may write "Set-cookie".
        if (responseHeaders != null) for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
            List<String> changedCookies = header.getValue();
            for (String serverCookieString : changedCookies) {
                // Duplicates are skipped by substring match. After "a=1" arrives the string is "
                // a=1;". A later "a=2" is appended rather than replacing it.
                if (!sessionCookies.contains(serverCookieString)){
                    AppLog.d(TAG,"SessionID cookie stored");
                    sessionCookies = sessionCookies+" ";
                    sessionCookies =  sessionCookies+serverCookieString;
                    sessionCookies = sessionCookies+";";
                }
            }

        }
    }
}
