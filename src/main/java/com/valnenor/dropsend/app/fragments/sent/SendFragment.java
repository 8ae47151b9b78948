/*
 * Compose screen that sends or resends files already chosen elsewhere to email recipients. Its
 * arguments supply file names for display, file IDs for the request, and the Type that picks
 * between the send and resend calls. Recipients are kept in the contacts list, which is fed from
 * the To field and from sticky ContactsAction events and rendered by a TableAdapter. getRecipients
 * joins them with any valid address still typed in the field. Sending reads the advanced options
 * from SettingsManager, which onAttach resets, and reports progress through the parent fragment's
 * ShowLoading.
 */
package com.valnenor.dropsend.app.fragments.sent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.contacts.Contact;
import com.valnenor.dropsend.app.actions.ContactsAction;
import com.valnenor.dropsend.app.actions.SentAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.actions.StorageAction;
import com.valnenor.dropsend.app.adapters.TableAdapter;
import com.valnenor.dropsend.app.fragments.loading.ShowLoading;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.PostResponse;
import com.valnenor.dropsend.app.net.network.datamodels.SimpleError;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.app.utils.SettingsManager;
import com.valnenor.dropsend.app.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendFragment extends Fragment {

	private static final String TAG = "{SendFragment}";

	private ImageView ivSendBtn;
	private ImageView ivAddContacts;
	private EditText etTo;
	private EditText etSubject;
	private EditText etMessage;
	private LinearLayout llFiles;
	private LinearLayout llContactList;
	private TableAdapter adapter;

	/**
	 * Recipients chosen so far, in the order they were added; the adapter rows mirror this list
	 * and onBackPressed removes from its end.
	 */
	private final List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * Taken from the parent fragment in saveUIReferences.
	 */
	private ShowLoading loadingCallback;
	private FragmentManager.OnBackStackChangedListener backStackListener;

	public static final String SELECTED_FILES_NAMES = "SELECTED_FILES_NAMES";
	public static final String SELECTED_FILES_IDS = "SELECTED_FILES_IDS";

	/**
	 * Argument key holding a Type; without it the screen stays in STORAGE mode.
	 */
	public static final String EXTRAS_TYPE = "e.t";

	/**
	 * STORAGE sends and SENT resends; it also picks which ADD_CONTACTS action is posted.
	 */
	private Type currentType = Type.STORAGE;

	public enum Type {
		SENT,
		STORAGE
	}

	/**
	 * The arguments may carry SELECTED_FILES_NAMES, SELECTED_FILES_IDS and EXTRAS_TYPE, and each
	 * of them is optional.
	 */
	public static SendFragment newInstance(Bundle args) {
		SendFragment fr = new SendFragment();
		fr.setArguments(args);
		return fr;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (getArguments() != null && getArguments().containsKey(EXTRAS_TYPE)) {
			this.currentType = (Type) getArguments().get(EXTRAS_TYPE);
		}

		SettingsManager settings = SettingsManager.getInstance(activity);

		// Each attach resets the advanced options to no password, download position 0 and 14 days,
		// so values from an earlier send are not reused.
		settings.setPassword("");
		settings.setNumberOfDownloads(0);
		settings.setNumberOfDays(14);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_send_files, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters: the listeners and adapters below need the view references set first.
		saveUIReferences(view);
		addListeners();
		attachFiles();
		fillContacts();

		view.setFocusableInTouchMode(false);

		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				AppLog.d(TAG, "onKey keyCode = " + keyCode);

				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// The back key is consumed only when onBackPressed returns true.
					return onBackPressed();
				}
				return false;
			}
		});

		// Kept in a field so onDestroyView can remove this same instance.
		getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				AppLog.d(TAG, "onBackStackChanged ");
			}
		});

		EventBus.getDefault().post(SetMenuAction.SEND_MENU);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
	}

	private void fillContacts() {
		// Builds a new adapter over the whole contacts list on each call; addContact calls this
		// again after every addition.
		adapter = new TableAdapter(getActivity(), llContactList, R.layout.list_item_contact_send);
		adapter.fillContacts(contacts, new TableAdapter.OnContactRemoveListener() {

			@Override
			public void onRemoveContact(Contact contact) {
				AppLog.d(TAG, "onRemoveContact - " + contact);

				// The adapter row is removed by the contact's index before the list entry goes,
				// since indexOf would return -1 afterwards.
				adapter.unselectedAll();
				adapter.removeContact(contacts.indexOf(contact));
				contacts.remove(contact);
			}

			@Override
			public void onCancelContact(Contact contact) {
				adapter.unselectedAll();
				AppLog.d(TAG, "onCancelContact - " + contact);
			}
		});
	}

	/**
	 * Drops the last recipient from the list and asks the adapter to remove its last row,
	 * returning the negation of removeLastContact. With an empty list only the adapter call runs.
	 */
	public boolean onBackPressed() {
		if (contacts.size() > 0) {
			contacts.remove(contacts.size() - 1);
		}

		return !adapter.removeLastContact();
	}

	private void attachFiles() {
		/**
		 * ADD FILES TO FRAGMENT
		 */
		if (getArguments() != null && getArguments().getStringArray(SELECTED_FILES_NAMES) != null) {
			// Names are only displayed; the requests use the IDs from getFilesIDs.
			String[] files = getArguments().getStringArray(SELECTED_FILES_NAMES);
			new TableAdapter(getActivity(), llFiles, R.layout.file_list_item).fillData(files);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_send, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_back:
			// Routes the menu back item through the activity's normal back handling.
			getActivity().onBackPressed();
			return true;
		}

		return false;
	}

	private void saveUIReferences(View view) {
		ivAddContacts = (ImageView) view.findViewById(R.id.bt_contacts);
		etTo = (EditText) view.findViewById(R.id.to_field);
		etTo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		etSubject = (EditText) view.findViewById(R.id.subject_field);
		etMessage = (EditText) view.findViewById(R.id.message_field);
		ivSendBtn = (ImageView) view.findViewById(R.id.send_btn);
		llFiles = (LinearLayout) view.findViewById(R.id.filesContainer);
		llContactList = (LinearLayout) view.findViewById(R.id.llContactList);

		// A parent fragment that does not implement ShowLoading throws ClassCastException here,
		// and no parent leaves this field null.
		loadingCallback = (ShowLoading) getParentFragment();
	}

	private void addListeners() {
		ivAddContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before the ADD_CONTACTS action is posted.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etTo.getWindowToken(), 0);

				if (currentType == Type.STORAGE) {
					EventBus.getDefault().post(StorageAction.ADD_CONTACTS);
				}
				else if (currentType == Type.SENT) {
					EventBus.getDefault().post(SentAction.ADD_CONTACTS);
				}

			}
		});

		ivSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

				if (currentType == Type.SENT) {
					resendFiles();
				}
				else {
					sendFiles();
				}

			}
		});

		etTo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Done, Search, or an Enter key-down commit the typed text as a contact; the event
				// counts as handled even when the address is rejected, and rejected text stays in
				// the field.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					Contact c = new Contact();
					c.setEmail(etTo.getText().toString());

					if (addContact(c)) {
						etTo.setText("");
					}
					handled = true;
				}

				return handled;
			}
		});

		etTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() > 0 && (s.charAt(s.length() - 1) == ' ' || s.charAt(s.length() - 1) == ',' || s.charAt(s.length() - 1) == ';')) {
					Contact c = new Contact();
					c.setEmail(etTo.getText().toString().substring(0, s.length() - 1));

					if (addContact(c)) {
						// Both setText calls re-enter this listener; the trimmed text is checked
						// again, and an empty field stops at the length test.
						etTo.setText("");
					}
					else {
						etTo.setText(etTo.getText().toString().substring(0, s.length() - 1));
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void resendFiles() {
		// getRecipients counts a valid address still typed in the To field, so that alone is
		// enough to pass this check.
		if (getRecipients().isEmpty()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.send_msg_please_add_recipients), Toast.LENGTH_SHORT).show();
			return;
		}

		SettingsManager settings = SettingsManager.getInstance(getActivity());

		loadingCallback.showProgress(true);

		String password = settings.getPassword();
		int numberOfDownloads = settings.getNumberOfDownloads();
		int numberOfDays = settings.getNumberOfDays();

		// An empty password is sent as null; the download and day values are read as stored in
		// SettingsManager.
		Api.getDataService().resend(etSubject.getText().toString(), password.isEmpty() ? null : password, getRecipients(), null, etMessage.getText().toString(), numberOfDownloads, numberOfDays, getFilesIDs(), getFolderIDs(), new Callback<PostResponse>() {

			@Override
			public void success(PostResponse pr, Response arg1) {

				if (loadingCallback != null) {
					loadingCallback.showProgress(false);
				}

				if (pr == null) {
					return;
				}

				// The callback can arrive after the fragment is detached, so the activity is
				// checked before any toast.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), pr.getMessage(), Toast.LENGTH_SHORT).show();
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				EventBus.getDefault().post(StorageAction.FILES_SENT);
			}

			@Override
			public void failure(RetrofitError error) {

				if (loadingCallback != null) {
					loadingCallback.showProgress(false);
				}

				if (getActivity() == null || error == null) {
					return;
				}

				Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

			}

		});
	}

	private void sendFiles() {
		if (getRecipients().isEmpty()) {
			Toast.makeText(getActivity(), "Please add at least one valid recipient", Toast.LENGTH_SHORT).show();
			return;
		}

		SettingsManager settings = SettingsManager.getInstance(getActivity());

		loadingCallback.showProgress(true);

		String subject = etSubject.getText().toString();
		// Newlines in the subject become spaces before sending; resendFiles sends the subject
		// unchanged.
		subject = subject.replaceAll("\n", " ");

		String password = settings.getPassword();
		int numberOfDownloads = settings.getNumberOfDownloads();
		int numberOfDays = settings.getNumberOfDays();

		Api.getDataService().send(subject, password.isEmpty() ? null : password, getRecipients(), null, etMessage.getText().toString(), numberOfDownloads, numberOfDays, getFilesIDs(), getFolderIDs(), new Callback<PostResponse>() {

			@Override
			public void success(PostResponse postResponse, Response arg1) {

				if (loadingCallback != null) {
					loadingCallback.showProgress(false);
				}

				if (getActivity() != null && postResponse != null) {

					// Only the first server error is shown; this path returns before FILES_SENT is
					// posted.
					if (postResponse.getErrors() != null && postResponse.getErrors().size() > 0) {
						String msgString = getActivity().getString(R.string.sent_error_sending);

						SimpleError error = postResponse.getErrors().get(0);

						msgString = error.getMessage();

						Toast.makeText(getActivity(), msgString, Toast.LENGTH_SHORT).show();
						return;
					}

					if (getActivity() != null) {
						Toast.makeText(getActivity(), postResponse.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				}

				// Also posted when postResponse is null or the activity is gone.
				EventBus.getDefault().post(StorageAction.FILES_SENT);

			}

			@Override
			public void failure(RetrofitError arg0) {

				loadingCallback.showProgress(false);

				if (getActivity() != null) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.send_error_sending), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private String getFolderIDs() {
		// The null goes straight into the request as the folder IDs.
		return null;
	}

	private String getFilesIDs() {
		// Joins the argument IDs with commas: {5, 12} gives "5,12"; no IDs gives an empty string.
		String filesString = "";
		if (getArguments() != null && getArguments().getLongArray(SELECTED_FILES_IDS) != null) {
			long[] files = getArguments().getLongArray(SELECTED_FILES_IDS);

			for (int i = 0; i < files.length; i++) {
				if (i > 0) {
					filesString += ",";
				}

				filesString += files[i];
			}
		}

		return filesString;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sticky registration also delivers the last ContactsAction that was posted before this
		// fragment registered.
		EventBus.getDefault().registerSticky(this, ContactsAction.class);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so events reach the fragment only while it is resumed.
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(ContactsAction action) {
		switch (action) {
		case SELECT_CONTACT:
			addContact(action.getContact());
			// The sticky event is removed so the next onResume does not add the same contact
			// again.
			EventBus.getDefault().removeStickyEvent(ContactsAction.SELECT_CONTACT);
			break;
		default:
			break;
		}
	}

	/**
	 * Rejects an invalid address and one already in the list by Contact's equals, otherwise
	 * appends it and rebuilds the rows; returns whether it was added.
	 */
	private boolean addContact(Contact c) {
		if (!Utils.isValidEmail(c.getEmail())) {
			Toast.makeText(getActivity(), "Contact that you are trying to add contain wrong e-mail adress", Toast.LENGTH_SHORT).show();

			return false;
		}

		if (contacts.contains(c)) {
			Toast.makeText(getActivity(), "Contact that you try to add is already in the list", Toast.LENGTH_SHORT).show();
			return false;
		}

		contacts.add(c);

		fillContacts();
		return true;
	}

	public String getRecipients() {

		boolean addComa = false;
		String recipientsString = "";
		if (Utils.isValidEmail(etTo.getText().toString())) {
			recipientsString = "" + etTo.getText().toString();

			addComa = true;
		}

		for (Contact c : contacts) {
			if (addComa) {
				recipientsString += ",";
			}
			else {
				addComa = true;
			}

			recipientsString += c.getEmail();
		}

		return recipientsString;
	}
}
