package com.valnenor.dropsend.app.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.activities.NavigationActivity;

import org.junit.Test;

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
}
