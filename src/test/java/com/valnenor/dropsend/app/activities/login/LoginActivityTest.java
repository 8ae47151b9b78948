/*
 * Drives LoginActivity against the StubTest server and against small local HTTPS servers. A
 * business login must reach NavigationActivity with four tagged tabs and record the email. A
 * stored account must log in again at the next launcher start. Wrong, refused and failing logins
 * must show a toast and start nothing, and field checks must set EditText errors. server() builds
 * a loopback HTTPS server that answers every path with one fixed status and body, so each failure
 * branch can be produced on demand.
 */
package com.valnenor.dropsend.app.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.activities.NavigationActivity;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LoginActivityTest extends StubTest {

    @Test
    public void businessLoginOpensTheFourTabsAndStoresTheAccount() throws Exception {
        // The screen reached after a business login must be NavigationActivity, whose TabHost
        // holds a spec for each tag below.
        Activity shell = loginBusiness();
        assertEquals(NavigationActivity.class, shell.getClass());
        TabHost tabs = shell.findViewById(android.R.id.tabhost);
        for (String tag : new String[]{"HOME_TAG", "INBOX_TAG", "SENT_TAG", "STORAGE_TAG"}) {
            assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
        }
        // The login also records the email as the last used account.
        assertEquals(BUSINESS, AccountsSyncUtils.getLastEmail(shell));
    }

    @Test
    public void theStoredAccountLogsInByItselfAtTheNextStart() throws Exception {
        loginBusiness();
        // Clearing the static domain means the automatic login cannot reuse the value left in
        // memory by the login above.
        ApiHelper.Domain = null;
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        assertEquals(NavigationActivity.class, startNext(next).getClass());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        // The third argument fills the domain field; pointing it at the stub's port lets the stub
        // answer the wrong password with its own message.
        LoginActivity login = fillLogin(BUSINESS, "wrong-pass", "localhost:" + stub.port());
        assertEquals("Wrong email or password", waitFor(new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        }));
        // No next activity means the failed login stayed on the form.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static CharSequence error(Activity activity, int field) {
        // getError gives the message the screen's validation set on that field, or null if the
        // field passed.
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void theFieldChecksShowTheirErrors() {
        // An empty email and an empty password each get the required-field message.
        LoginActivity empty = fillLogin("", "", null);
        assertEquals(empty.getString(R.string.error_field_required), error(empty, R.id.email));
        assertEquals(empty.getString(R.string.error_field_required), error(empty, R.id.password));

        // An email with no @ sign and the password "abc" each get their own invalid message.
        LoginActivity invalid = fillLogin("bruno.acme.example", "abc", null);
        assertEquals(invalid.getString(R.string.error_invalid_email), error(invalid, R.id.email));
        assertEquals(invalid.getString(R.string.error_invalid_password), error(invalid, R.id.password));

        // With valid credentials, the empty domain is the only required field left, and no screen
        // is started.
        LoginActivity noDomain = fillLogin(BUSINESS, BUSINESS_PASSWORD, "");
        assertEquals(noDomain.getString(R.string.error_field_required), error(noDomain, R.id.domain));
        assertNull(shadowOf(noDomain).getNextStartedActivity());
    }

    @Test
    public void aStoredEmailWithoutItsPasswordShowsTheForm() {
        // The email is stored with a null password, so the start cannot log in by itself: the form
        // must show and the progress bar must be gone.
        AccountsSyncUtils.AddAccount(RuntimeEnvironment.getApplication(), PERSONAL, null, null, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_view).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.pbLogin).getVisibility());
    }

    /** A server with the stub's certificate that answers every request with this HTTP status and JSON. */
    private static HttpsServer server(final int code, final String json) throws Exception {
        // The keystore path can be set with the stub.keystore system property; otherwise the file
        // under target is read, and the same password opens both the store and the key.
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.jks"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the null trust managers and null SecureRandom let JSSE
        // use its defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 asks the system for a free port, which callers read back through
        // getAddress().getPort(); a backlog of 0 means the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // Passing the body length to sendResponseHeaders gives the reply a fixed
                // Content-Length, and every request gets the same bytes.
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(code, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        return server;
    }

    private static String latestToast() throws Exception {
        return waitFor(new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        });
    }

    @Test
    public void aRefusalWithoutErrorsAndAServerErrorSayTheLoginFailed() throws Exception {
        // One server accepts the request with 200 but answers status 0 with no error list; the
        // other fails with 500 and an empty object.
        HttpsServer refusing = server(200, "{\"status\":0}"), failing = server(500, "{}");
        LoginActivity login = fillLogin(BUSINESS, BUSINESS_PASSWORD, "localhost:" + refusing.getAddress().getPort());
        // A refusal that carries no server message falls back to the incorrect-password string.
        assertEquals(login.getString(R.string.error_incorrect_password), latestToast());
        // Clearing the recorded toasts keeps the second check from reading the first toast.
        ShadowToast.reset();
        login = fillLogin(BUSINESS, BUSINESS_PASSWORD, "localhost:" + failing.getAddress().getPort());
        // A 500 reply is reported as a connection error, and no screen is started.
        assertEquals(login.getString(R.string.error_connection), latestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A delay of 0 stops each server at once and frees its port.
        refusing.stop(0);
        failing.stop(0);
    }
}
