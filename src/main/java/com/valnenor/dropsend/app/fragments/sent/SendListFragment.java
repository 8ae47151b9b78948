/*
 * Shows the user's sent files loaded from the server and lets them open one file's details or
 * select several for deletion. onViewCreated finds the views, builds the adapter over an empty
 * list, posts an empty menu and starts the request; the Retrofit callback then passes the response
 * data to the adapter. Opening details and deleting are not done here: clicks and the action mode
 * post SentAction events on the default EventBus for the container to handle. The actionMode field
 * is shared between list clicks and the action-mode callback, and a non-null value means selection
 * mode is open.
 */
package com.valnenor.dropsend.app.fragments.sent;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.ListItemType;
import com.valnenor.dropsend.api.model.sent.SentFile;
import com.valnenor.dropsend.api.model.sent.SentListItem;
import com.valnenor.dropsend.app.actions.SentAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.adapters.SentFilesAdapter;
import com.valnenor.dropsend.app.fragments.loading.ShowLoading;
import com.valnenor.dropsend.app.fragments.storage.SelectionMod;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.GetSentResponse;
import com.valnenor.dropsend.app.net.network.retrofit.Api;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendListFragment extends Fragment {

	private static final String TAG = "{SentFragment}";
	private ListView list;
	private SentFilesAdapter adapter;
	/**
	 * Non-null only while selection mode is open; onDestroyActionMode resets it, and
	 * onListItemClick checks it to choose between toggling and opening details.
	 */
	private ActionMode actionMode;
	/**
	 * Given to the adapter when it is built; each view creation starts with a new empty list.
	 */
	private ArrayList<SentFile> sentFiles;
	/**
	 * Parent fragment cast to ShowLoading, so a parent must implement it; a null parent is allowed
	 * because every use checks for null.
	 */
	private ShowLoading loadingCallback;
	private ImageView btnDelete;

	public static SendListFragment newInstance() {
		SendListFragment fragment = new SendListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_sent, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AppLog.d(TAG, "onViewCreated");
		// Views, adapter and listeners are set up on every view creation, restored or not.
		this.saveUIReferences(view);
		this.initInboxList();
		this.setListeners();
		this.setMenu();
		requestSentFiles();
	}

	@Override
	public void onResume() {
		super.onResume();
		// While this list is shown the window pans for the soft keyboard; onPause restores resize
		// mode with the keyboard hidden.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void setMenu() {
		// The container handles SetMenuAction by inflating this menu id, so the options menu is
		// emptied while the list is shown.
		EventBus.getDefault().post(SetMenuAction.NULL_MENU);
	}

	private void setListeners() {

		this.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSelectMode(SelectionMod.DELETE);
			}
		});

		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				onListItemClick(position);
			}
		});
	}

	/**
	 * Header rows ignore clicks; other rows toggle selection in selection mode or open details
	 * otherwise.
	 */
	private void onListItemClick(int position) {
		SentListItem item = adapter.getItem(position);
		if (item.getType() == ListItemType.HEADER) {
			return;
		}
		// In selection mode a click toggles the item, otherwise it shows details
		if (actionMode != null) {
			adapter.toggleItemSelected(position);
			// Re-runs onPrepareActionMode, so the delete item's enabled state follows the new
			// selection count.
			actionMode.invalidate();
		} else {
			if (item.getType() == ListItemType.ITEM) {
				// SentAction values are enum constants, so setFiles stores the list on the single
				// SHOW_DETAILS instance until the next call replaces it.
				SentAction action = SentAction.SHOW_DETAILS;
				List<SentFile> files = new ArrayList<SentFile>();
				// The row is read again through the ListView and cast to SentFile, so ITEM rows
				// must hold SentFile objects.
				files.add((SentFile)list.getItemAtPosition(position));
				action.setFiles(files);
				EventBus.getDefault().post(action);
			}
		}
	}

	private void saveUIReferences(View view) {
		this.list = (ListView) view.findViewById(R.id.sent_list);
		this.loadingCallback = (ShowLoading) getParentFragment();

		btnDelete = (ImageView)view.findViewById(R.id.ivDelete);

		btnDelete.setVisibility(View.VISIBLE);
	}

	private void initInboxList() {
		sentFiles = new ArrayList<SentFile>();
		this.list.setFastScrollEnabled(true);
		this.list.setVerticalScrollBarEnabled(false);
		// The auto-hiding fast-scroll thumb is only set up on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.list.setOnScrollListener(new AbsListView.OnScrollListener() {

				// Milliseconds the list must stay idle before the thumb is hidden.
				private static final int DELAY = 2000;
				// List whose thumb the pending runnable will hide; cleared once it runs.
				private AbsListView view;
				private Handler handler = new Handler();
				private Runnable runnable = new Runnable() {

					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && view != null) {
							view.setFastScrollAlwaysVisible(false);
						}
						view = null;
					}
				};

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					// When scrolling stops, hiding is scheduled 2000 ms later; any new scroll
					// shows the thumb and cancels the pending hide, so the thumb disappears only
					// after two idle seconds.
					if (scrollState == SCROLL_STATE_IDLE) {
						this.view = view;
						handler.postDelayed(this.runnable, DELAY);
					} else {
						view.setFastScrollAlwaysVisible(true);
						handler.removeCallbacks(this.runnable);
					}
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
		adapter = new SentFilesAdapter(getActivity(), sentFiles);

		this.list.setAdapter(adapter);
	}

	/**
	 * Progress is turned on before the request and off in both success and failure, so the spinner
	 * never stays up after a reply.
	 */
	private void requestSentFiles() {
		if (this.loadingCallback != null)
			this.loadingCallback.showProgress(true);
		Api.getDataService().getSentFiles(new Callback<GetSentResponse>() {

			@Override
			public void success(GetSentResponse data, Response response) {
				if (loadingCallback != null)
					loadingCallback.showProgress(false);
				// A null body leaves the current list unchanged.
				if (data == null)
					return;
				fillData(data.getData());
			}

			@Override
			public void failure(RetrofitError error) {
				if (loadingCallback != null)
					loadingCallback.showProgress(false);
				// The reply can arrive after the fragment is detached, when getActivity returns
				// null and no toast can be shown.
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.msg_something_wrong, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Opens the contextual action mode for the given selection purpose; the callback below owns
	 * the selection lifecycle until onDestroyActionMode runs.
	 */
	public void startSelectMode(final SelectionMod selectionMod) {
		actionMode = this.getActivity().startActionMode(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.getMenuInflater().inflate(R.menu.menu_storage_edit, menu);
				switch (selectionMod) {
					case DELETE:
						menu.findItem(R.id.menu_delete).setVisible(true);
						// Highlights the delete button for as long as the mode is open.
						btnDelete.setSelected(true);
						break;
				}
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				switch (selectionMod) {
					case DELETE:
						boolean hasSelection = adapter.getSelectedItems().size() > 0;
						// Delete stays disabled until at least one file is selected.
						menu.findItem(R.id.menu_delete).setEnabled(hasSelection);
						break;
				}
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean result = true;
				switch (item.getItemId()) {

					case R.id.menu_delete:
						performAction();
						break;

					default:
						result = false;
						break;
				}
				return result;
			}

			// With nothing selected it returns and the mode stays open; otherwise it posts
			// DELETE_FILES carrying the selection, and the container asks for confirmation before
			// anything is deleted.
			private void performAction() {

				List<SentFile> removedItems = adapter.getSelectedItems();

				if (removedItems == null || removedItems.size() <= 0) {
					return;
				}
				SentAction action = null;
				switch (selectionMod) {
					case DELETE:
						action = SentAction.DELETE_FILES;
						action.setFiles(removedItems);
						break;
				}
				EventBus.getDefault().post(action);
				if (actionMode != null) {
					// Finishing triggers onDestroyActionMode, which clears the selection and
					// resets actionMode.
					actionMode.finish();
				}
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

				adapter.clearSelection();
				actionMode = null;
				btnDelete.setSelected(false);
			}
		});
		// Forces onPrepareActionMode so the delete item's state matches the current selection.
		actionMode.invalidate();
	}

	private void fillData(List<SentFile> sentfiles) {
		// Replaces the adapter's items with the server list; the sentFiles field is not updated
		// here.
		adapter.setItems(sentfiles);
	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.d(TAG, "onStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.d(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppLog.d(TAG, "onDestroyView");
		// Ends an open selection mode so it does not outlive the list view it refers to.
		if (actionMode != null) {
			actionMode.finish();
		}
	}
}
