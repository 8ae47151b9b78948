/*
 * Shows the files received into the inbox in a list, loads them through the Retrofit data service,
 * and lets the user choose files to delete in a contextual action mode. It talks to its parent
 * container through EventBus. On view creation it posts a menu change. A tap outside selection
 * mode posts SHOW_DETAILS with the tapped file, and confirming a delete posts DELETE_FILES with
 * the selected files. The parent also acts as the ShowLoading callback for progress. The adapter
 * and actionMode fields are shared by the click handler and the action mode callback: while
 * actionMode is non-null, taps toggle selection instead of opening details.
 */
package com.valnenor.dropsend.app.fragments.inbox;

import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.valnenor.dropsend.api.model.inbox.InboxFileNew;
import com.valnenor.dropsend.app.actions.InboxAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.adapters.InboxAdapterNew;
import com.valnenor.dropsend.app.fragments.loading.ShowLoading;
import com.valnenor.dropsend.app.fragments.storage.SelectionMod;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.GetReceivedFilesResponse;
import com.valnenor.dropsend.app.net.network.retrofit.Api;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InboxListFragment extends Fragment {
	
	private final static String TAG = "{InboxFragment}";

	private ListView list;
	private InboxAdapterNew adapter;
	/**
	 * The adapter wraps this list, but loaded data reaches the adapter through setItems in
	 * fillData, not through this list.
	 */
	private ArrayList<InboxFileNew> inboxFiles;
	private ShowLoading loadingCallback;
    /**
     * Non-null only while selection mode is active; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
	
    private ImageView btnDelete;

    public static InboxListFragment newInstance() {
        InboxListFragment infoFragment = new InboxListFragment();
        return infoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: list and btnDelete must be found before initInboxList and
        // setListeners use them. The adapter must exist before requestReceivedFiles, because its
        // callback calls fillData.
        saveUIReferences(view);
        initInboxList();
        setListeners();
        
        // The parent container handles this event by re-inflating its options menu with the named
        // resource.
        EventBus.getDefault().post(SetMenuAction.CONTACTS_MENU);
        
        requestReceivedFiles();

    }


	private void setListeners() {

		btnDelete.setOnClickListener(new View.OnClickListener() { 
             	 @Override 
             	 public void onClick(View view) { 
					 startSelectMode(SelectionMod.DELETE);
				 } 
		}); 
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick(position);
			}
		});
	}
    
    private void onListItemClick(int position) {
    	// Header rows ignore taps in both modes.
    	if (adapter.getItem(position).getItemType() == ListItemType.HEADER) {
    		return;
    	}
		// In selection mode the tap toggles the row, and invalidate makes onPrepareActionMode
		// recheck whether delete should be enabled.
		if (actionMode != null) {
			adapter.toggleItemSelected(position);
			actionMode.invalidate();
			
		}
		if (actionMode == null) {
			clickOnStorageContent(position);
		}
	}
    
	private void clickOnStorageContent(int position) {
		
		InboxFileNew item=(InboxFileNew)adapter.getItem(position);
		// InboxAction constants are single shared instances, so setFile overwrites whatever file
		// an earlier post left on SHOW_DETAILS.
		InboxAction action = InboxAction.SHOW_DETAILS;
		action.setFile(item);
		EventBus.getDefault().post(action);
	}

	private void saveUIReferences(View view) {
        list = (ListView) view.findViewById(R.id.inbox_list);
        // The parent fragment must implement ShowLoading or this cast throws. With no parent
        // fragment the value is null and the progress calls are skipped.
        loadingCallback = (ShowLoading) getParentFragment();
        
        btnDelete = (ImageView) view.findViewById(R.id.ivDelete);
		 btnDelete.setVisibility(View.VISIBLE);
	}

	private void initInboxList() {
		inboxFiles = new ArrayList<InboxFileNew>();
        list.setFastScrollEnabled(true);
        list.setFastScrollEnabled(true);
        list.setVerticalScrollBarEnabled(false);
        // On KITKAT and later, the fast-scroll thumb is forced visible while the list scrolls and
        // hidden DELAY (2000) ms after scrolling stops.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            list.setOnScrollListener(new AbsListView.OnScrollListener() {

                private static final int DELAY = 2000;
                private AbsListView view;
                private Handler handler = new Handler();

                private Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && view != null) {
                            view.setFastScrollAlwaysVisible(false);
                        }
                        // Clearing the view means a later run does nothing until the next idle
                        // state stores a view again.
                        view = null;
                    }
                };

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        this.view = view;
                        // Each idle state schedules the hide. Any other state cancels a pending
                        // hide, so the thumb is not hidden while scrolling resumes.
                        handler.postDelayed(runnable, DELAY);
                    } else {
                        view.setFastScrollAlwaysVisible(true);
                        handler.removeCallbacks(runnable);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
        adapter = new InboxAdapterNew(getActivity(), inboxFiles);
        adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}

    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The soft input mode is set to pan while this list is shown and switched back to resize,
    	// with the keyboard hidden, in onPause.
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    @Override
    public void onPause() {
    	super.onPause();
    	
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
	
	private void requestReceivedFiles() {
		// Progress is shown before the request, and both success and failure hide it again.
		if(loadingCallback != null)
			loadingCallback.showProgress(true);
		
		Api.getDataService().getReceivedFiles(new Callback<GetReceivedFilesResponse>() {

			@Override
			public void success(GetReceivedFilesResponse receivedFileResponse, Response response) {
				if (loadingCallback != null) {
					loadingCallback.showProgress(false);
				}
				// A null response body leaves the list as it was.
				if(receivedFileResponse != null) {
					fillData(receivedFileResponse.getData());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (loadingCallback != null) {
					loadingCallback.showProgress(false);
				}
				// The activity may be gone by the time the callback runs, so the toast is only
				// shown while the fragment is still attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.msg_something_wrong, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Opens the contextual action mode. The callback keeps selectionMod, and only DELETE mode
	 * changes the menu or posts an action.
	 */
	public void startSelectMode(final SelectionMod selectionMod) {
		 
		final ActionMode.Callback selectModeCallback = new ActionMode.Callback() { 
             // Called when the action mode is created; startActionMode() was called 
             @Override 
             public boolean onCreateActionMode(ActionMode mode, Menu menu) { 
                 // Inflate a menu resource providing context menu items 
                 MenuInflater inflater = mode.getMenuInflater(); 
                 inflater.inflate(R.menu.menu_storage_edit, menu); 
                 
                 switch (selectionMod) {
				case DELETE:
					 // In delete mode the delete item is shown, and the toolbar button is marked
					 // selected until the mode ends.
					 MenuItem item = menu.findItem(R.id.menu_delete); 
					 item.setVisible(true);
					 btnDelete.setSelected(true);
					break;
				default:
					break;
				}
                 
                 
                 return true; 
             }

             // Called each time the action mode is shown. 
             // Always called after onCreateActionMode, but 
             // may be called multiple times if the mode is invalidated. 
             @Override 
             public boolean onPrepareActionMode(ActionMode mode, Menu menu) { 

                 switch (selectionMod) {
	 				case DELETE:
	 					 MenuItem item = menu.findItem(R.id.menu_delete); 
	 					 // Delete is enabled only while at least one row is selected. This is
	 					 // rechecked on every invalidate, such as after each toggle in
	 					 // onListItemClick.
	 					 item.setEnabled(adapter.getSelectedItems().size()>0);
	 					break;
	 					
	 				default:
	 					break;
 				}
                 
                 return true; // Return false if nothing is done 
             } 

             // Called when the user selects a contextual menu item 
             @Override 
             public boolean onActionItemClicked(ActionMode mode, MenuItem item) { 
                 if (item.getItemId() == R.id.menu_delete) { 
                    	 performAction();
                         return true; 
                 } else { 
                         return false; 
                 } 
             } 

             private void performAction() {
            	 List<InboxFileNew> selectedItems = adapter.getSelectedItems();
 				// Nothing is posted when no row is selected.
 				if(selectedItems == null || selectedItems.size() < 1) {
 					return;
 				}
 				
 				InboxAction action = null;
            	switch (selectionMod) { 
                  case DELETE:
                	 action = InboxAction.DELETE_FILES;
                	 // Like SHOW_DETAILS, DELETE_FILES is a shared constant, and the container
                	 // reads the files back from it to build the id array for the delete dialog.
                	 action.setFiles(selectedItems);
                	 break;
                	 
 				default:
 					break;
 				}
            	 EventBus.getDefault().post(action);
            	 // Finishing the mode runs onDestroyActionMode, which clears the selection and
            	 // resets actionMode.
            	 if(actionMode != null) {
            		 actionMode.finish();
            	 }
             }

             // Called when the user exits the action mode 
             @Override 
             public void onDestroyActionMode(ActionMode mode) { 
            	 adapter.clearSelection();
            	 actionMode = null;
            	 btnDelete.setSelected(false);
             } 
         }; 
		         // startActionMode calls onCreateActionMode, and invalidate re-runs
		         // onPrepareActionMode so delete starts disabled with nothing selected.
		         actionMode = getActivity().startActionMode(selectModeCallback);
		         actionMode.invalidate();
	}
     

	
	private void fillData(List<InboxFileNew> data) {
		adapter.setItems(data);		
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppLog.d(TAG, "onDestroyView");
		// Ends selection mode together with the view, so the contextual bar and its callback do
		// not outlast the list and delete button they update.
		if(actionMode != null) {
			actionMode.finish();
		}
	}
	
}
