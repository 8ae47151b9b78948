/*
 * Robolectric tests of the contact picker and the contact editor. Before each test the business
 * account is added on the device and ContactProvider is registered under its authority, so saved
 * addresses go to a working provider; the picker test also installs a fake phone contacts
 * provider. The picker test walks through the permission request, then checks bolding, selection
 * and the result array. The editor tests check an update by URI, an insert, and that after a
 * rotation the editor still updates the same row instead of inserting a new one.
 */
package com.valnenor.dropsend.app.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.provider.ContactProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The phone's contacts provider, holding contact emails (one twice, in another case). */
    public static class PhoneEmails extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are whatever projection the screen asks for; each row has five values,
            // so MatrixCursor.addRow throws if the projection has another column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Ann", 0, "ann@example.com", 1});
            // Same address as the first row in another case; only two entries are listed, so the
            // screen drops it as a duplicate regardless of case.
            cursor.addRow(new Object[]{2, "Ann", 0, "ANN@example.com", 1});
            cursor.addRow(new Object[]{3, "Bob", 0, "bob@example.org", 2});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void signedIn() {
        AccountsSyncUtils.AddAccount(RuntimeEnvironment.getApplication(), StubTest.BUSINESS, StubTest.BUSINESS_PASSWORD, null, false);
        Robolectric.setupContentProvider(ContactProvider.class, "com.valnenor.dropsend.provider.contacts");
    }

    private static Uri saved(String email) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(ContactProvider.CONTENT_URI, values);
    }

    /** Picks an item of the screen's own options menu. */
    private static void menu(Activity activity, int id) {
        // The PopupMenu only serves as a Menu to fill: the activity inflates its own options into
        // it, and the found item goes straight to onOptionsItemSelected without any UI being
        // shown.
        PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        activity.onCreateOptionsMenu(popup.getMenu());
        activity.onOptionsItemSelected(popup.getMenu().findItem(id));
    }

    @Test
    public void selectedPhoneEmailsComeBackUnderContactsKey() throws Exception {
        // Registered under ContactsContract.AUTHORITY so the screen's queries for phone emails
        // reach PhoneEmails.
        Robolectric.setupContentProvider(PhoneEmails.class, ContactsContract.AUTHORITY);
        // bob is saved as a dropsend contact, which is why his row is expected in bold.
        saved("bob@example.org");
        final ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        final ListView list = contacts.findViewById(R.id.lv_contacts);
        // The screen asks for READ_CONTACTS and lists the phone's emails once it is granted.
        assertEquals(0, list.getAdapter().getCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(contacts).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Three phone rows give two entries because the upper-case Ann duplicate is dropped.
        assertEquals(2, list.getAdapter().getCount());
        // Bold appears only after the main looper has run, so the test polls instead of asserting
        // at once.
        StubTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) list.getAdapter().getView(1, null, list)).getTypeface() == Typeface.DEFAULT_BOLD;
            }
        });
        // Ann is not saved, so row 0 keeps the regular typeface.
        assertEquals(Typeface.DEFAULT, ((TextView) list.getAdapter().getView(0, null, list)).getTypeface());

        // Each click toggles one row, so both rows are selected before OK is picked.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        menu(contacts, R.id.menu_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // The result keeps list order and the lower-case Ann from the first phone row.
        assertArrayEquals(new String[]{"ann@example.com", "bob@example.org"},
                shadowOf(contacts).getResultIntent().getStringArrayExtra(ContactsActivity.CONTACTS_KEY));
    }

    private String email(Uri uri) {
        // Returns null when no row exists, which the rotation test uses to show that nothing was
        // inserted.
        try (Cursor cursor = resolver.query(uri, new String[]{"email"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void contactDetailsStoresANewAndAnEditedEmail() {
        // carla is the first insert into this test's provider; the insert for dana below is
        // expected to get id 2.
        Uri uri = saved("carla@example.org");
        // The saved row's URI passed under this key puts the screen in edit mode for that row.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
                .putExtra("vnd.android.cursor.item/contact", uri);
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, edit).setup().get();
        EditText field = details.findViewById(R.id.et_contact_email);
        assertEquals("carla@example.org", field.getText().toString());
        field.setText("carla@example.net");
        menu(details, R.id.menu_ok);
        // Saving an opened URI updates that row in place.
        assertEquals("carla@example.net", email(uri));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // Started without a URI extra, the screen saves its address as a new row.
        details = Robolectric.buildActivity(ContactDetailsActivity.class).setup().get();
        ((EditText) details.findViewById(R.id.et_contact_email)).setText("dana@acme.example");
        menu(details, R.id.menu_ok);
        assertEquals("dana@acme.example", email(Uri.withAppendedPath(ContactProvider.CONTENT_URI, "2")));
    }

    @Test
    public void anEditedContactIsStillUpdatedAfterARotation() {
        Uri uri = saved("erin@example.org");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
                .putExtra("vnd.android.cursor.item/contact", uri);
        // recreate() rebuilds the activity from saved state before any edit, so the URI has to
        // survive the rotation.
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, edit).setup().recreate().get();
        ((EditText) details.findViewById(R.id.et_contact_email)).setText("erin@example.net");
        menu(details, R.id.menu_ok);
        assertEquals("erin@example.net", email(uri));
        // No row with id 2 shows that the save after rotation updated the row instead of inserting
        // one.
        assertEquals(null, email(Uri.withAppendedPath(ContactProvider.CONTENT_URI, "2")));
    }
}
