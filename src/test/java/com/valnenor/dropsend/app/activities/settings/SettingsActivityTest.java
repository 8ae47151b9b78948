/*
 * Walks through the settings screens after a business login, opening them from the Home tab's
 * options menu. open finds a settings row by the SettingsItem held in the adapter and clicks it.
 * rows turns each adapter item, itself a row View, into "key=value" text, so whole lists can be
 * compared as string arrays. The tests check the account and invoice lists against the stub's
 * data, and that storage and upload quality choices land in default shared preferences. They also
 * check that switch user clears the accounts and returns to the login form, and that the account
 * screen hides its spinner after a refusal.
 */
package com.valnenor.dropsend.app.activities.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.activities.login.LoginActivity;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.services.fileSystem.FileSystemService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

public class SettingsActivityTest extends StubTest {

    /** Logs in and opens settings through the Home tab's menu. */
    private static Activity openSettings() throws Exception {
        FragmentActivity shell = (FragmentActivity) loginBusiness();
        Fragment home = shell.getSupportFragmentManager().findFragmentByTag("HOME_TAG");
        // onOptionsItemSelected returns true only if the Home fragment handled the settings item;
        // the activity it started is then taken with startNext.
        assertTrue(home.onOptionsItemSelected(shadowOf(shell).getOptionsMenu().findItem(R.id.menu_settings)));
        return startNext(shell);
    }

    /** Taps the row of the item in the settings list and starts the screen it opens. */
    private static Activity open(Activity settings, SettingsItem item) throws Exception {
        ListView list = settings.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared with == against the SettingsItem value, so the row is
            // matched by object, not by its label.
            if (list.getAdapter().getItem(i) == item) tap(list, i);
        }
        return startNext(settings);
    }

    private static void tap(ListView list, int position) {
        // The row view is built from the adapter with no recycled view, so performItemClick gets a
        // view, position and id as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The texts of a row's labels, joined by "=". */
    private static String[] rows(final ListView list) throws Exception {
        // The adapter is read through waitFor because the screen may set it only after its data
        // has arrived.
        ListAdapter adapter = waitFor(new Callable<ListAdapter>() {
            public ListAdapter call() {
                return list.getAdapter();
            }
        });
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // In these lists each adapter item is itself the row View, so the labels are looked up
            // inside it.
            View row = (View) adapter.getItem(i);
            TextView key = row.findViewById(R.id.text_key), value = row.findViewById(R.id.text_value);
            // Rows without text_key fall back to textView, and "=" plus the value is added only
            // when a text_value view exists; so an invoice header stays a bare title, while a
            // detail row reads like "Total=53.9".
            rows[i] = (key != null ? key : (TextView) row.findViewById(R.id.textView)).getText()
                    + (value != null ? "=" + value.getText() : "");
        }
        return rows;
    }

    @Test
    public void myAccountShowsTheStubsNameAndPlan() throws Exception {
        Activity account = open(openSettings(), SettingsItem.MY_ACCOUNT);
        String[] rows = rows((ListView) account.findViewById(R.id.details));
        assertEquals("Name=Bruno Stone", rows[0]);
        // Row 7 is the plan row, which for the business account shows the business prompt.
        assertEquals("Plan=" + account.getString(R.string.prompt_business), rows[7]);
    }

    @Test
    public void invoicesSplitIntoTwoSectionsAndATapShowsTheTotal() throws Exception {
        Activity invoices = open(openSettings(), SettingsItem.INVOICES);
        ListView list = invoices.findViewById(R.id.list);
        // Headers and invoice numbers share one list: two invoices under last week, then two under
        // other.
        assertArrayEquals(new String[]{invoices.getString(R.string.prompt_last_week), "ACME-2002-0024", "ACME-2002-0023",
                invoices.getString(R.string.prompt_other), "ACME-2002-0022", "ACME-2002-0018"}, rows(list));
        // Position 1 is the first invoice under the header, ACME-2002-0024.
        tap(list, 1);
        String[] details = rows((ListView) startNext(invoices).findViewById(R.id.details));
        assertEquals("Total=53.9", details[4]);
        // An invoice that is not free has no free status.
        for (String row : details) assertFalse(row, row.endsWith("=" + invoices.getString(R.string.prompt_is_free)));
    }

    @Test
    public void localStorageStoresTheSizeAndClearEmptiesTheCacheFolders() throws Exception {
        Activity storage = open(openSettings(), SettingsItem.LOCAL_STORAGE);
        File[] cached = new File[3];
        String[] folders = {"Temp", "Recieved", "Storage"};
        for (int i = 0; i < cached.length; i++) {
            // One file goes into each of the Temp, Recieved and Storage folders, at the paths
            // FileSystemService.GetPathToFolder returns.
            cached[i] = new File(FileSystemService.GetPathToFolder(storage, folders[i]), "cached-" + i);
            assertTrue(cached[i].createNewFile());
        }
        // A cached folder with a file in it goes too.
        File folder = new File(cached[2].getParentFile(), "folder-3");
        assertTrue(folder.mkdir() && new File(folder, "cached-3").createNewFile());
        ListView list = storage.findViewById(R.id.list);
        // Tapping row 1 stores the size in bytes: 500L * 1024 * 1024 is 524288000.
        tap(list, 1);
        assertEquals(500L * 1024 * 1024, PreferenceManager.getDefaultSharedPreferences(storage).getLong("local_storage_size", 0));
        ((View) list.getAdapter().getItem(5)).findViewById(R.id.button).performClick();
        // After the clear button in row 5 is clicked, each of the three folders must be empty,
        // including Storage, which held the nested folder-3.
        for (File f : cached) assertEquals(0, f.getParentFile().list().length);
    }

    @Test
    public void uploadQualityStoresTheChoiceAndHighlightsItWhenReopened() throws Exception {
        Activity settings = openSettings();
        Activity quality = open(settings, SettingsItem.UPLOAD_QUALITY);
        // Photo position 2 and video position 1 are stored as "Medium" and "Low".
        tap((ListView) quality.findViewById(R.id.listPhoto), 2);
        tap((ListView) quality.findViewById(R.id.listVideo), 1);
        assertEquals("Medium", PreferenceManager.getDefaultSharedPreferences(quality).getString("photo_quality", null));
        assertEquals("Low", PreferenceManager.getDefaultSharedPreferences(quality).getString("video_quality", null));
        quality.finish();
        // The stored row is highlighted when the user moves into a list with the keys.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // A ListView shows no selection in touch mode, so touch mode is switched off first; one
        // DPAD down must then land on the stored positions, 2 and 1.
        Activity reopened = open(settings, SettingsItem.UPLOAD_QUALITY);
        ListView photo = reopened.findViewById(R.id.listPhoto), video = reopened.findViewById(R.id.listVideo);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(photo.onKeyDown(down.getKeyCode(), down));
        assertEquals(2, photo.getSelectedItemPosition());
        assertTrue(video.onKeyDown(down.getKeyCode(), down));
        assertEquals(1, video.getSelectedItemPosition());
    }

    @Test
    public void switchUserRemovesTheAccountAndOpensTheLoginForm() throws Exception {
        final Activity settings = openSettings();
        settings.findViewById(R.id.tvSwitchUser).performClick();
        Intent next = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(settings).getNextStartedActivity();
            }
        });
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the whole task instead of
        // stacking above settings.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, AccountsSyncUtils.getAccounts(settings).length);
        // With no account left, a fresh launcher start must show the form.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_view).getVisibility());
    }

    @Test
    public void myAccountStopsItsSpinnerWhenTheAccountIsRefused() throws Exception {
        // A new cookie store holds no session, so the stub refuses the account request.
        ApiHelper.Domain = "localhost:" + stub.port();
        // The data service is rebuilt for the stub's address, and MyAccountActivity is started
        // directly, with no login.
        Api.InitDataService();
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        waitFor(new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        });
        // The spinner is checked only once a toast has appeared, so the refusal has already been
        // handled.
        assertEquals(View.GONE, account.findViewById(R.id.progressBar).getVisibility());
    }
}
