/*
 * Hosts the inbox screens as child fragments and switches between them in response to EventBus
 * events. It starts with an InboxListFragment, opens a file or image details fragment on
 * SHOW_DETAILS or SHOW_DETAILS_IMAGE, shows a delete dialog on DELETE_FILES, and rebuilds the list
 * on DELETE_COMPLETE. It listens only between onResume and onPause. Its options menu is rebuilt
 * from whichever menu resource the latest SetMenuAction named.
 */
package com.valnenor.dropsend.app.fragments.inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.FileType;
import com.valnenor.dropsend.api.model.inbox.InboxFileNew;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.app.actions.InboxAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.fragments.details.FileDetailsFragment;
import com.valnenor.dropsend.app.fragments.details.ImageDetailFragment;
import com.valnenor.dropsend.app.fragments.dialog.Dialogs;
import com.valnenor.dropsend.app.fragments.loading.ContainerLoadingFragment;
import com.valnenor.dropsend.app.log.AppLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class InboxContainerFragment extends ContainerLoadingFragment {

	private static final String TAG = "{InboxContainerFragment}";
	
	private Menu menu;
	/**
	 * Starts as the empty menu until a SetMenuAction names another resource; onCreateOptionsMenu
	 * inflates whatever value is current.
	 */
	private int menuResID = R.menu.null_menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setHasOptionsMenu(true); 
		// A retained instance keeps mIsViewInited across configuration changes, so
		// onActivityCreated does not put a second list fragment in place.
		setRetainInstance(true);
		
		View rootView = inflater.inflate(R.layout.container_fragment, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!mIsViewInited) {
			mIsViewInited = true;
            initView();
        }
	}

	private boolean mIsViewInited;

    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		inflater.inflate(menuResID, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With no connection the item is not handled and progress is shown instead; only menu_back
		// gets its own handling, and every other id goes to super.
		if(!checkInternetConnection()) {
			showProgress(true);
		}
		else {
			int menuId = item.getItemId();
			if (menuId == R.id.menu_back) {
				getActivity().onBackPressed();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The menu field is only set in onCreateOptionsMenu, so this handler needs that callback to
	 * have run before the event arrives.
	 */
	public void onEvent(SetMenuAction action) {
		menuResID = action.getMenu();
		
		menu.clear();
		getActivity().getMenuInflater().inflate(menuResID, menu);
	    getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Subscribes to only these two event types, and only while resumed; onPause unregisters.
		EventBus.getDefault().register(this, InboxAction.class, SetMenuAction.class);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		EventBus.getDefault().unregister(this);
	}
	
	public void onEvent(InboxAction action) {
		Bundle bundle=new Bundle();
		switch (action) {
		case DELETE_FILES:
			List<InboxFileNew> files = action.getFiles();
			// An empty selection opens no dialog.
			if(files.size()>0) {
				Long[] ids = new Long[files.size()];
				int index=0;
				for(InboxFileNew item : files) {
					// File ids arrive as strings and are parsed to longs; a non-numeric id throws
					// NumberFormatException.
					ids[index]=Long.parseLong(item.getFileId());
					index++;
				}
				Dialogs.deleteFilesDialog(getActivity(),ids,FileType.INBOX).show();
			}
			break;
		case DELETE_COMPLETE:
			// Pops the details screens a delete may come from, then puts in a new list fragment,
			// which fetches the received files again after a delete.
			while (getChildFragmentManager().popBackStackImmediate()) {
			}
			initView();
			break;
		case SHOW_DETAILS:
			AppLog.d(TAG,"SHOW_DETAILS" + action.getFile());
			// The inbox file is wrapped in a FolderItem so the shared details fragment can take it
			// under its inbox key.
			FolderItem item=new FolderItem(action.getFile());
			AppLog.d(TAG,"Item -> " + item);
			bundle.putSerializable(FileDetailsFragment.FILE_KEY_INBOX, item);
			FileDetailsFragment fileDetailsFragment = FileDetailsFragment.newInstance(bundle);
			replaceFragment(fileDetailsFragment,true);
			break;
		case SHOW_DETAILS_IMAGE:
			AppLog.d(TAG,"SHOW_DETAILS_IMAGE" + action.getData());
			// The cast assumes the event's data is a FolderItem; any other type throws
			// ClassCastException.
			bundle.putSerializable("e.f.i", (FolderItem) action.getData());
			bundle.putSerializable("e.t", ImageDetailFragment.Type.INBOX);
            ImageDetailFragment imageDetailFragment=ImageDetailFragment.newInstance(bundle);
            replaceFragment(imageDetailFragment,true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Puts a fresh list fragment in place, and that fragment loads its own data when its view is
	 * created.
	 */
	private void initView() {
		InboxListFragment fragment = new InboxListFragment();
		replaceFragment(fragment,false);
	}
}
