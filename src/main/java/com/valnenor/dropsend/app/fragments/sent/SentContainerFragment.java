/*
 * Hosts the sent-files screens, starting with SendListFragment and swapping in send, contacts or
 * details fragments in response to EventBus actions posted by its children. It listens only
 * between onResume and onPause, registering for SentAction, ContactsAction, SetMenuAction and
 * StorageAction. Menu state is shared: onCreateOptionsMenu keeps the Menu and inflates menuResID,
 * and a SetMenuAction replaces both. The instance is retained, and mIsViewInit stops the first
 * list from being added again when the activity is re-created.
 */
package com.valnenor.dropsend.app.fragments.sent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.FileType;
import com.valnenor.dropsend.api.model.sent.SentFile;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.app.actions.ContactsAction;
import com.valnenor.dropsend.app.actions.SentAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.actions.StorageAction;
import com.valnenor.dropsend.app.fragments.contact.ContactsFragment;
import com.valnenor.dropsend.app.fragments.details.FileDetailsFragment;
import com.valnenor.dropsend.app.fragments.dialog.Dialogs;
import com.valnenor.dropsend.app.fragments.loading.ContainerLoadingFragment;
import com.valnenor.dropsend.app.log.AppLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SentContainerFragment extends ContainerLoadingFragment {

	private static final String TAG = "{SentContainerFragment}";
	/**
	 * Set by onCreateOptionsMenu; onEvent(SetMenuAction) uses it without a null check, so that
	 * callback must have run first.
	 */
	private Menu menu;
	SendListFragment sendListFragment;
	/**
	 * Menu resource inflated on each options-menu creation, starting with the empty menu.
	 */
	private int menuResID = R.menu.null_menu;
	private boolean mIsViewInit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Retained across configuration changes, so menuResID and mIsViewInit keep their values.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.container_fragment, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!mIsViewInit) {
			mIsViewInit = true;
			initView();
		}
	}

	public void onEvent(SetMenuAction action) {
		menuResID = action.getMenu();
		menu.clear();
		this.getActivity().getMenuInflater().inflate(menuResID, menu);
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering only while resumed means events posted while paused are not handled here.
		EventBus.getDefault().register(this, SentAction.class, ContactsAction.class, SetMenuAction.class, StorageAction.class);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * DELETE_FILES converts each file id string with Long.parseLong, e.g. "12" and "40" give [12,
	 * 40], and an empty list shows no dialog.
	 */
	public void onEvent(SentAction action) {
		switch (action) {
			case DELETE_FILES:
				List<SentFile> files = action.getFiles();
				if (files.size() > 0) {
					Long[] ids = new Long[action.getFiles().size()];
					int i = 0;
					for (SentFile file : files) {
						ids[i] = Long.parseLong(file.getFileId());
						i++;
					}
					Dialogs.deleteFilesDialog(this.getActivity(), ids, FileType.SENT).show();
				}
				break;
			case SEND_FILES:
				AppLog.d(TAG, "SEND_FILES");
				Bundle extras = new Bundle();
				extras.putLongArray("SELECTED_FILES_IDS", action.getIds());
				extras.putStringArray("SELECTED_FILES_NAMES", action.getNames());
				// SendFragment receives the ids, names and the SENT type, so it knows the files
				// are being resent.
				extras.putSerializable("e.t", SendFragment.Type.SENT);
				this.replaceFragment(SendFragment.newInstance(extras), true);
				break;
			case ADD_CONTACTS:
				AppLog.d(TAG, "ADD_CONTACTS");
				this.replaceFragment(ContactsFragment.newInstance(), true);
				break;
			case DELETE_COMPLETE:
				// Pops every child back-stack entry immediately, e.g. a count of 2 runs the loop
				// twice, then installs a fresh list that requests the files again.
				FragmentManager manager = getChildFragmentManager();
				int count = manager.getBackStackEntryCount();
				while (count-- > 0) {
					manager.popBackStackImmediate();
				}
				initView();
				break;
			case SHOW_DETAILS:
				AppLog.d(TAG, "SHOW_DETAILS" + action.getFiles());
				Bundle bundle = new Bundle();
				// Only the first file of the action is shown in details.
				FolderItem item = new FolderItem(action.getFiles().get(0));
				AppLog.d(TAG, "Item -> " + item);
				bundle.putSerializable(FileDetailsFragment.FILE_KEY_SENT, item);
				this.replaceFragment(FileDetailsFragment.newInstance(bundle), true);
				break;
		}
	}

	// A resend from SendFragment ends with StorageAction.FILES_SENT: back to a fresh list.
	public void onEvent(StorageAction action) {
		if (action == StorageAction.FILES_SENT) {
			onEvent(SentAction.DELETE_COMPLETE);
		}
	}

	public void onEvent(ContactsAction action) {
		switch (action) {
			case SELECT_CONTACT:
				// Choosing a contact returns from the contacts screen to the one below it.
				popFragment();
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a connection, menu items are not handled and only the progress indicator is
		// hidden.
		if (!this.checkInternetConnection()) {
			showProgress(false);
		} else {
			switch (item.getItemId()) {
				case R.id.menu_back:
					this.getActivity().onBackPressed();
					break;
				case R.id.menu_settings:
					Dialogs.showSettingsPopup(this.getActivity(), getChildFragmentManager());
					break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		// The list is the root screen, so it is added with false while the other screens pass
		// true.
		replaceFragment(SendListFragment.newInstance(), false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		inflater.inflate(menuResID, menu);
	}

}
