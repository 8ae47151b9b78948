/*
 * Runs ContactProvider behind a Robolectric content resolver and takes one row through its whole
 * life on the URI that insert returns: the e-mail read back after insert and after update, exactly
 * one row changed by update and by delete, and no row found afterwards.
 */
package com.valnenor.dropsend.app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactProviderTest {

    private String emailAt(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{Database.Contacts.EMAIL}, null, null, null)) {
            // An empty cursor gives null, which is how the test sees a deleted row; only the EMAIL
            // column of the first row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void insertQueryUpdateDeleteThroughTheReturnedUri() {
        // The resolver sends the CONTENT_URI calls to this provider only if that URI carries this
        // authority.
        Robolectric.setupContentProvider(ContactProvider.class, "com.valnenor.dropsend.provider.contacts");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues values = new ContentValues();
        values.put(Database.Contacts.EMAIL, "ann@example.com");
        Uri uri = resolver.insert(ContactProvider.CONTENT_URI, values);
        assertTrue(uri.toString().startsWith(ContactProvider.CONTENT_URI + "/"));
        assertEquals("ann@example.com", emailAt(resolver, uri));

        values.put(Database.Contacts.EMAIL, "ann@example.org");
        assertEquals(1, resolver.update(uri, values, null, null));
        assertEquals("ann@example.org", emailAt(resolver, uri));

        assertEquals(1, resolver.delete(uri, null, null));
        assertEquals(null, emailAt(resolver, uri));
    }
}
