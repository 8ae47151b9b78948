/*
 * Lets the user pick email addresses and returns them to the calling activity. The list comes from
 * the phone's contacts, read through ContactsContract once READ_CONTACTS is granted and
 * deduplicated case-insensitively. On each resume a loader reads the emails stored in
 * ContactProvider and passes them to ContactAdapter as a separate list. Tapping a row toggles its
 * selection in the adapter. The OK menu item returns the selected addresses as a string array
 * under CONTACTS_KEY.
 */
package com.valnenor.dropsend.app.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.provider.ContactProvider;
import com.valnenor.dropsend.app.utils.StringUtils;
import com.valnenor.dropsend.ui.view.ContactAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ContactsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String CONTACTS_KEY = "contacts_key";
	private static final String TAG = StringUtils.tag(ContactsActivity.class);
	/**
	 * Request code used by createContact when it opens ContactDetailsActivity for a result.
	 */
	private static final int CREATE_CONTACT_REQUEST = 1;
	/**
	 * Loader id checked in onCreateLoader; only this id produces a loader.
	 */
	private static final int LOAD_CONTACTS = 2;
	/**
	 * Request code matched in onRequestPermissionsResult so that only this permission request
	 * triggers a reload.
	 */
	private static final int READ_CONTACTS_REQUEST = 3;
	private ListView emailList;
	private SimpleCursorAdapter cursorAdapter;
	ContactAdapter adapter;

	public ContactsActivity() {/* Empty constructor */}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_contacts);

		emailList = findViewById(R.id.lv_contacts);

		// The phone's contacts need READ_CONTACTS: without it the list starts empty, the permission
		// is asked for, and the contacts are loaded once it is granted.
		boolean canRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
		ArrayList<String> contactsList = canRead ? loadPhoneContacts() : new ArrayList<String>();
		adapter = new ContactAdapter(this, contactsList, Arrays.asList("three", "four"));
		emailList.setAdapter(adapter);
		emailList.setOnItemClickListener(contactClicked);
		if (!canRead) ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request can deliver empty result arrays, so the length is checked before
		// index 0 is read.
		if (requestCode == READ_CONTACTS_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// The phone contacts are appended to the adapter, which started with an empty list
			// when permission was missing.
			adapter.addAll(loadPhoneContacts());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoaderManager loaderManager = getSupportLoaderManager();
		// restartLoader, unlike initLoader, runs a fresh query on every resume, so rows saved
		// elsewhere appear when the user returns here.
		loaderManager.restartLoader(LOAD_CONTACTS, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_contacts, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_ok:
				confirmSelectedContacts();
				return true;
		}
		return false;
	}

	private void createContact() {
		Intent intent = new Intent(this, ContactDetailsActivity.class);
		startActivityForResult(intent, CREATE_CONTACT_REQUEST);
	}

	private void confirmSelectedContacts() {
		Toast.makeText(this, "Confirm", Toast.LENGTH_LONG).show();
		SparseBooleanArray selectedItems = adapter.getSelectedItems();
		// With nothing selected the caller gets RESULT_CANCELED and no extras.
		if (selectedItems != null && selectedItems.size() > 0) {
			int cnt = selectedItems.size();
			String[] contacts = new String[cnt];
			for (int i = 0; i < cnt; i++) {
				// Each key in the sparse array is a list position, and the address at that
				// position is read back from the adapter.
				contacts[i] = adapter.getItem(selectedItems.keyAt(i));
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArray(CONTACTS_KEY, contacts);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private void insert(String email) {
		ContentValues values = new ContentValues();
		values.put("email", email);

		getContentResolver().insert(ContactProvider.CONTENT_URI, values);
	}

	public ArrayList<String> loadPhoneContacts() {
		ArrayList<String> contactsList = new ArrayList<>();
		HashSet<String> emlRecsHS = new HashSet<>();
		ContentResolver emails = getContentResolver();
		String[] projection = {
				ContactsContract.CommonDataKinds.Email._ID,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.PHOTO_ID,
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID };
		// Rows whose address is empty are excluded.
		String selection = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
		// Rows whose display name contains no '@' sort first, then by display name, then by
		// address compared without case, so people with real names lead the list.
		String sortOrder = "CASE WHEN " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE";
		Cursor cursor = emails.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, null, sortOrder);

		if (cursor.moveToFirst()) {
			do {
				cursor.getString(1);
				String email = cursor.getString(3);

				if (emlRecsHS.add(email.toLowerCase())) contactsList.add(email);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return contactsList;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = {"_id", "email"};

		// Any other id returns null.
		if (id == LOAD_CONTACTS) return new CursorLoader(this, ContactProvider.CONTENT_URI, projection, null, null, null);

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		List<String> dropsendContactsList = new ArrayList<>();
		// An empty cursor still passes an empty list, which clears the adapter's previous
		// ContactProvider emails.
		if (data.moveToFirst()) {
			int emailColIndex = data.getColumnIndex("email");
			do {
				dropsendContactsList.add(data.getString(emailColIndex));
			} while (data.moveToNext());
		}
		// The adapter is notified explicitly because replacing its list does not redraw the rows.
		adapter.setDropsendContacts(dropsendContactsList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (cursorAdapter != null) cursorAdapter.swapCursor(null);
	}

	/**
	 * A tap only flips selection; results are sent only from the OK menu item.
	 */
	private AdapterView.OnItemClickListener contactClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			adapter.toggleItemSelected(position);
		}
	};
}
