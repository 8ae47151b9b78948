package com.valnenor.dropsend.app.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TabHost;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.activities.NavigationActivity;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginActivityTest extends StubTest {

    @Test
    public void businessLoginOpensTheFourTabsAndStoresTheAccount() throws Exception {
        Activity shell = loginBusiness();
        assertEquals(NavigationActivity.class, shell.getClass());
        TabHost tabs = shell.findViewById(android.R.id.tabhost);
        for (String tag : new String[]{"HOME_TAG", "INBOX_TAG", "SENT_TAG", "STORAGE_TAG"}) {
            assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
        }
        assertEquals(BUSINESS, AccountsSyncUtils.getLastEmail(shell));
    }

    @Test
    public void theStoredAccountLogsInByItselfAtTheNextStart() throws Exception {
        loginBusiness();
        ApiHelper.Domain = null;
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        assertEquals(NavigationActivity.class, startNext(next).getClass());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = fillLogin(BUSINESS, "wrong-pass", "localhost:" + stub.port());
        assertEquals("Wrong email or password", waitFor(new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        }));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static CharSequence error(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void theFieldChecksShowTheirErrors() {
        LoginActivity empty = fillLogin("", "", null);
        assertEquals(empty.getString(R.string.error_field_required), error(empty, R.id.email));
        assertEquals(empty.getString(R.string.error_field_required), error(empty, R.id.password));

        LoginActivity invalid = fillLogin("bruno.acme.example", "abc", null);
        assertEquals(invalid.getString(R.string.error_invalid_email), error(invalid, R.id.email));
        assertEquals(invalid.getString(R.string.error_invalid_password), error(invalid, R.id.password));

        LoginActivity noDomain = fillLogin(BUSINESS, BUSINESS_PASSWORD, "");
        assertEquals(noDomain.getString(R.string.error_field_required), error(noDomain, R.id.domain));
        assertNull(shadowOf(noDomain).getNextStartedActivity());
    }
}
