/*
 * Edits a single contact's email address stored through ContactProvider. The contact URI comes
 * from the saved state or, on first launch, from the intent extras, under the same key in both.
 * When the URI is present the email field is prefilled by querying its email column. The OK menu
 * item saves by inserting a new row when there is no URI and updating the existing row otherwise,
 * then finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED.
 */
package com.valnenor.dropsend.app.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.provider.ContactProvider;

public class ContactDetailsActivity extends BaseActivity {

	private Uri contactUri;
	private EditText emailView;

	public ContactDetailsActivity() {/* Empty constructor */}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_contact_details);

		emailView = findViewById(R.id.et_contact_email);

		// Saved state wins over the intent, so a recreated screen keeps its URI rather than
		// rereading the launch extras.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			restoreState(getIntent().getExtras());
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// This key must match the one written in onSaveInstanceState; a missing URI leaves the
			// form empty, and a later save then inserts a new row.
			contactUri = savedInstanceState.getParcelable("vnd.android.cursor.item/contact");
			if (contactUri != null) {
				fillData(contactUri);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("vnd.android.cursor.item/contact", contactUri);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_contact_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_ok:
				save();
				return true;
			case R.id.menu_cancel:
				cancel();
				return true;
		}
		return false;
	}

	private void fillData(Uri uri) {
		String[] projection = {"email"};
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			// An empty result leaves the field as it was.
			if (cursor.moveToFirst()) {
				String email = cursor.getString(cursor.getColumnIndex("email"));
				
				emailView.setText(email);
			}
			cursor.close();
		}
	}

	private void save() {
		String email = emailView.getText().toString();
		// An empty address is not saved, and the screen stays open with no result set.
		if (TextUtils.isEmpty(email)) {
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put("email", email);
		if (contactUri == null)  {
			// The returned URI of the new row is kept, so the contact is now treated as an
			// existing one.
			contactUri = getContentResolver().insert(ContactProvider.CONTENT_URI, values);
			Toast.makeText(this, "contact saved", Toast.LENGTH_LONG).show();
		} else {
			getContentResolver().update(contactUri, values, null, null);
		}
		setResult(RESULT_OK);
		finish();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
