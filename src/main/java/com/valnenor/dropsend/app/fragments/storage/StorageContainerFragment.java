/*
 * Hosts the storage screens in a child fragment stack and drives them from EventBus actions, which
 * arrive only between onResume and onPause. StorageAction events push send, contacts, folder,
 * details and image screens, open delete dialogs, pop back to the list, or record the current
 * folder id. UploadAction events push an upload screen for currentDirId, after a server space
 * check for a single file. currentDirId is shared state: UPDATE_FOLDER_ID sets it, and initView
 * and both upload paths read it. SetMenuAction can swap the options menu resource at runtime.
 */
package com.valnenor.dropsend.app.fragments.storage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.FileType;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.app.actions.ContactsAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.actions.StorageAction;
import com.valnenor.dropsend.app.actions.UploadAction;
import com.valnenor.dropsend.app.fragments.contact.ContactsFragment;
import com.valnenor.dropsend.app.fragments.details.FileDetailsFragment;
import com.valnenor.dropsend.app.fragments.details.ImageDetailFragment;
import com.valnenor.dropsend.app.fragments.dialog.Dialogs;
import com.valnenor.dropsend.app.fragments.loading.ContainerLoadingFragment;
import com.valnenor.dropsend.app.fragments.sent.SendAdvancedSettingsFragment;
import com.valnenor.dropsend.app.fragments.sent.SendFragment;
import com.valnenor.dropsend.app.fragments.upload.FileUploadFragment;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.GetAbleToUploadResponse;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.app.utils.SettingsManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the storage screens as child fragments and swaps them in response to EventBus actions. The
 * bottom of the stack is always the root's StorageListFragment.
 */
public class StorageContainerFragment extends ContainerLoadingFragment {

    private static final String TAG = "{StorageContainerFragment}";
    /**
     * Set on the first onActivityCreated; because setRetainInstance(true) keeps this instance
     * across activity recreation, the flag stays true and the initial list is not added again.
     */
    private boolean mIsViewInited;
    /**
     * The menu given to onCreateOptionsMenu, kept so SetMenuAction can refill it; null until the
     * menu is first created.
     */
    private Menu menu;
    /**
     * Menu resource inflated by onCreateOptionsMenu; SetMenuAction replaces it, so later menu
     * creation uses the latest value.
     */
    private int menuResID = R.menu.menu_storage;
    /**
     * Id of the folder being viewed, kept as a String, with "0" as the root; read when the list is
     * rebuilt and when an upload screen is created.
     */
    private String currentDirId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setRetainInstance(true);
        return inflater.inflate(R.layout.container_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mIsViewInited) {
            mIsViewInited = true;
            initView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means events posted while paused are not delivered, except sticky
        // ones, which registerSticky in onResume hands over.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this, StorageAction.class, SetMenuAction.class);
        // registerSticky also delivers the latest sticky ContactsAction and UploadAction posted
        // before registration, so a file picked while this fragment was paused still reaches
        // onEvent.
        EventBus.getDefault().registerSticky(this, ContactsAction.class, UploadAction.class);
    }

    public void onEvent(StorageAction action) {
        Bundle bundle = new Bundle();
        switch (action) {
            case SEND_FILES:
                AppLog.d(TAG, "SEND_FILES" + action.getData());
                // The send screen receives ids and names as parallel arrays under these keys.
                bundle.putLongArray("SELECTED_FILES_IDS", action.getIds());
                bundle.putStringArray("SELECTED_FILES_NAMES", action.getNames());
                replaceFragment(SendFragment.newInstance(bundle), true);
                break;
            case SHOW_LIST:
            case DELETE_COMPLETE:
            case FILES_SENT:
                AppLog.d(TAG, "DELETE_COMPLETE" + action.getData());
                FragmentManager fragmentMng = getChildFragmentManager();
                // The count is read once before popping; with a count of 3 the loop test passes
                // for i of 0, 1 and 2, so three entries are popped.
                int count = fragmentMng.getBackStackEntryCount();
                int i = 0;
                while (i++ < count) {
                    // Immediate pops run synchronously, so the stack is already empty when
                    // initView replaces the list.
                    fragmentMng.popBackStackImmediate();
                }
                // After the stack is emptied the root list shows again, and initView puts the list
                // of currentDirId on it.
                initView();
                break;
            case DELETE_FILES:
                AppLog.d(TAG, "DELETE_FILES" + action.getData());
                long[] ids = action.getIds();
                // The delete dialog takes boxed Long values, so each primitive id is copied into a
                // Long[] of the same length; an empty ids array still opens the dialog.
                Long[] filesIds = new Long[ids.length];
                for (int idx = 0; idx < ids.length; idx++) {
                    filesIds[idx] = ids[idx];
                }
                Dialogs.deleteFilesDialog(getActivity(), filesIds, FileType.STORAGE).show();
                break;
            case DELETE_FOLDER:
                AppLog.d(TAG, "DELETE_FOLDER" + action.getData());
                ids = action.getIds();
                Long[] foldersIds = new Long[ids.length];
                for (int idx = 0; idx < ids.length; idx++) {
                    foldersIds[idx] = ids[idx];
                }
                Dialogs.deleteFolderDialog(getActivity(), foldersIds).show();
                break;
            case ADD_CONTACTS:
                AppLog.d(TAG, "ADD_CONTACTS" + action.getData());
                ContactsFragment contactsFragment = ContactsFragment.newInstance();
                replaceFragment(contactsFragment, true);
                break;
            case LOAD_FOLDER:
                AppLog.d(TAG, "LOAD_FOLDER" + action.getData());
                String id = action.getFolderId();
                // The folder id goes in as a String, as in initView.
                bundle.putString("PARENT_FOLDER", id);
                StorageListFragment listFragment = StorageListFragment.newInstance(bundle);
                AppLog.d(TAG, "CONTENT LOADED -> view " + "LOAD_FOLDER");
                // The true flag adds a back-stack entry, as in initView's use of the same call, so
                // Back returns to the parent folder's list.
                replaceFragment(listFragment, true);
                break;
            case SHOW_DETAILS:
                AppLog.d(TAG, "SHOW_DETAILS" + action.getData());
                bundle.putSerializable(FileDetailsFragment.FILE_KEY, (FolderItem) action.getData());
                FileDetailsFragment detailsFragment = FileDetailsFragment.newInstance(bundle);
                replaceFragment(detailsFragment, true);
                break;

            case SHOW_DETAILS_IMAGE:
                AppLog.d(TAG, "SHOW_DETAILS_IMAGE" + action.getData());
                bundle.putSerializable("e.f.i", (FolderItem) action.getData());
                ImageDetailFragment fragment = ImageDetailFragment.newInstance(bundle);
                replaceFragment(fragment, true);
                break;

            case UPDATE_FOLDER_ID:
                id = action.getFolderId();
                // Only the id is recorded and no screen changes; the next initView or upload uses
                // it.
                currentDirId = id;
                break;
        }
    }

    public void onEvent(ContactsAction action) {
        switch (action) {
            case SELECT_CONTACT:
                // Only SELECT_CONTACT is handled, by popping the top child fragment; other values
                // are ignored.
                popFragment();
                break;
        }
    }

    public void onEvent(UploadAction action) {
        switch (action) {
            case FILE_SELECTED:
                AppLog.d(TAG, "UPLOAD_FILE_SELECTED", action);
                String path = (String) action.getData();

                // A null path only shows a toast, and the sticky event is removed anyway so it is
                // not delivered again on the next resume.
                if (path == null) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Unsupported file or storage", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().removeStickyEvent(action);
                    break;
                }

                final File file = new File(path);
                // Removed before the request, so a later registerSticky does not deliver the same
                // file again.
                EventBus.getDefault().removeStickyEvent(action);
                // file.length() is the byte count sent for the check; java.io.File returns 0 for a
                // path with no file.
                Api.getDataService().isAbleToUpload(file.length(), new Callback<GetAbleToUploadResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        // A failed request is a connection error, not a refused upload.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(GetAbleToUploadResponse getAbleToUploadResponse, Response response) {
                        // A data value of exactly 1 allows the upload; 0, 2 or any other value
                        // shows the disk-full toast, and a null body or null data shows the
                        // try-later toast.
                        if (getAbleToUploadResponse != null && getAbleToUploadResponse.getData() != null) {
                            if (getAbleToUploadResponse.getData().intValue() == 1) {
                                // currentDirId is read when the response arrives, so a folder
                                // change during the request sends the file to the new folder.
                                FileUploadFragment fragment = FileUploadFragment.newInstance("key.storage", currentDirId, new String[]{file.getAbsolutePath()});
                                replaceFragment(fragment, true);
                            } else {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "The disk is full. Delete unnecessary files or buy more space", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "You can't sending now. Please try later", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                });


                break;
            case FILES_SELECTED:
                // Unlike FILE_SELECTED, the list goes to the upload screen with no server space
                // check.
                EventBus.getDefault().removeStickyEvent(action);
                ArrayList<String> files = (ArrayList<String>) action.getData();
                String[] str = new String[files.size()];
                files.toArray(str);
                FileUploadFragment fragment = FileUploadFragment.newInstance("key.storage", currentDirId, str);
                replaceFragment(fragment, true);
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(menuResID, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a connection the item is not dispatched and the progress view is shown; either
        // way the method returns super's result.
        if(!checkInternetConnection()){
            showProgress(true);
        }else {
            switch (item.getItemId()) {
                case R.id.menu_back:
                    getActivity().onBackPressed();
                    break;
                case R.id.menu_settings:
                    showSettingsPopup();
                    break;
                case R.id.menu_upload: {
                    // Upload from the menu is only announced on the bus; this class's own
                    // StorageAction switch has no case for UPLOAD_MENU_SELECTED.
                    EventBus.getDefault().post(StorageAction.UPLOAD_MENU_SELECTED);
                    break;
                }
                default:
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSettingsPopup() {
        final SendAdvancedSettingsFragment fragment = new SendAdvancedSettingsFragment();
        fragment.show(getChildFragmentManager(), "advanced_settings");
        fragment.setOnSaveListener(new SendAdvancedSettingsFragment.OnSaveListener() {
            @Override
            public void onSave() {
                SettingsManager manager = SettingsManager.getInstance(getActivity());
                manager.setPassword(fragment.getPassword());
                manager.setNumberOfDownloads(fragment.getDownloadsLimit());
                // The stored day count is one more than the dialog's value: 6 is saved as 7.
                manager.setNumberOfDays(fragment.getExpirationLimit() + 1);
                Toast.makeText(getActivity(), "Send Settings were saved", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onEvent(SetMenuAction action) {
        menuResID = action.getMenu();
        // Before the menu exists only menuResID changes, and onCreateOptionsMenu uses it later;
        // otherwise the menu is cleared so old items do not stay beside the new ones.
        if (menu != null) {
            menu.clear();
            getActivity().getMenuInflater().inflate(menuResID, menu);
            getActivity().invalidateOptionsMenu();
        }
    }

    private void initView() {
        AppLog.d(TAG, "CONTENT LOADED -> view " + "initView currentDirId -> " + currentDirId);
        StorageListFragment fragment;
        Bundle bundle = new Bundle();
        try {
            // currentDirId must parse as an int. Any non-numeric or out-of-range id leaves the
            // bundle as Bundle.EMPTY with no PARENT_FOLDER. The root ("0") goes without it too,
            // which the list reads as the root; any other id goes in as a String, as LOAD_FOLDER puts it.
            int id = new Integer(currentDirId);
            // For example "12" stores PARENT_FOLDER "12", while "012" parses to 12 and is also
            // stored as "12".
            if (id != 0) bundle.putString("PARENT_FOLDER", String.valueOf(id));
        } catch (Exception ex) {
            bundle = Bundle.EMPTY;
        }
        fragment = StorageListFragment.newInstance(bundle);
        // The root list is added without a back-stack entry, so popping every entry leaves it in
        // place. A subfolder's list goes on top of it with an entry, so Back leads up to the root.
        replaceFragment(fragment, bundle.containsKey("PARENT_FOLDER"));
    }

}
