package com.valnenor.dropsend.app.net.network.retrofit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CookieManagerTest {

    private static void put(CustomCookieManager manager, String setCookie) throws Exception {
        // Every call uses the same URI, so only the header value changes between calls.
        manager.put(URI.create("https://localhost/"), Collections.singletonMap("Set-Cookie", Collections.singletonList(setCookie)));
    }

    @Test
    public void theSessionKeyIsAllAfterTheFirstEqualsSignEvenEmpty() throws Exception {
        CustomCookieManager manager = new CustomCookieManager();
        put(manager, "SessionID=a=b; Path=/");
        // Only the first '=' splits name from value, so the '=' inside "a=b" stays in the key.
        assertEquals("a=b", CustomCookieManager.sessionKey);
        put(manager, "SessionID=; Path=/");
        // An empty value must set the static key to the empty string; the assertion fails if it is
        // left null or keeps "a=b".
        assertEquals("", CustomCookieManager.sessionKey);
    }

    @Test
    public void aNewValueReplacesTheStoredCookieOfThatName() throws Exception {
        MyCookieManager manager = new MyCookieManager();
        put(manager, "SessionID=abc; Path=/");
        put(manager, "SessionID=xyz; Path=/");
        put(manager, "SessionID=ab; Path=/");
        // Three writes of one name must leave a single entry; the last value, "ab", is shorter
        // than the earlier ones, so nothing from "abc" or "xyz" may remain.
        assertEquals(" SessionID=ab;", MyCookieManager.sessionCookies);
    }
}
