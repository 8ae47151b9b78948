package com.valnenor.dropsend.app.net.network.retrofit;

import com.valnenor.dropsend.app.log.AppLog;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Also keeps the latest name=value pair of each cookie seen, in a static string shared by all
 * instances. Each constructor clears it.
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
    public Map<String, List<String>> get(final URI uri, final Map<String, List<String>> requestHeaders) throws IOException {

        // Call method from super class
        final Map<String, List<String>> result = super.get(uri, requestHeaders);

        AppLog.d(TAG, "Change cookie get \n\r " + uri);

        return result;
    }

    @Override
    public void put(final URI uri, final Map<String, List<String>> responseHeaders) throws IOException {
        // The parent updates the store and sessionKey first.
        super.put(uri, responseHeaders);
        AppLog.d(TAG, "Change cookie put", "uri =", uri);
        // Header names are case-insensitive: a server may write "Set-cookie".
        if (responseHeaders != null) for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
            List<String> changedCookies = header.getValue();
            for (String serverCookieString : changedCookies) {
                // Only the name=value pair is kept, once for each name. After "a=1; Path=/" arrives
                // the string is " a=1;". A later "a=2" replaces it, giving " a=2;".
                String pair = serverCookieString.split(";")[0].trim();
                // Requests complete on several threads, and the string is shared by all of them.
                synchronized (MyCookieManager.class) {
                    if (!sessionCookies.contains(" " + pair + ";")){
                        AppLog.d(TAG,"SessionID cookie stored");
                        sessionCookies = sessionCookies.replaceAll(" " + Pattern.quote(pair.split("=")[0] + "=") + "[^;]*;", "")+" ";
                        sessionCookies =  sessionCookies+pair;
                        sessionCookies = sessionCookies+";";
                    }
                }
            }

        }
    }
}
