/*
 * Shows the contents of one storage folder as a list and lets the user open, send, download,
 * share, rename or delete items. afterViews builds the adapter, reads the optional parent-folder
 * id from the arguments and starts an asynchronous folder request; setData then fills the shared
 * storageContent list, adds letter headers and sorts it. Taps and long-press dialogs turn into
 * StorageAction events on the EventBus, and an ActionMode handles multi-selection. Downloads go
 * through the DownloadUtil singleton, whose listener drives the cancel button and progress bubble.
 * Events are only received between onResume and onPause.
 */
package com.valnenor.dropsend.app.fragments.storage;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.api.model.storage.StorageCategoryNew;
import com.valnenor.dropsend.api.model.storage.StorageContentNew;
import com.valnenor.dropsend.app.actions.HomeAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.actions.StorageAction;
import com.valnenor.dropsend.app.actions.UploadAction;
import com.valnenor.dropsend.app.adapters.StorageAdapterNew;
import com.valnenor.dropsend.app.fragments.dialog.CustomListDialogFragment;
import com.valnenor.dropsend.app.fragments.dialog.Dialogs;
import com.valnenor.dropsend.app.fragments.loading.ContainerLoadingFragment;
import com.valnenor.dropsend.app.fragments.loading.ShowLoading;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.manager.DownloadUtil;
import com.valnenor.dropsend.app.net.network.datamodels.GetFolderItemResponse;
import com.valnenor.dropsend.app.net.network.datamodels.SimpleError;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.ui.view.IndexedListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The parent fragment must be both a ShowLoading and a ContainerLoadingFragment, because
 * saveUIReferences, the download paths and startStorageLoad cast getParentFragment() to these
 * types without checking.
 */
public class StorageListFragment extends Fragment {

    private static final String TAG = "{StorageListFragment}";
    private static final int LOAD_ROOT_FOLDER = 0x01;
    private static final int LOAD_CONTENT_IN_FOLDER = 0x02;
    /**
     * Static, so one flag is shared by every instance: it is true while a folder request is in
     * flight and is cleared by onCreate and by each request outcome.
     */
    private static boolean inProgress;
    /**
     * Argument key for the folder to show; afterViews reads its value as a String and parses it,
     * and a missing key means the root folder.
     */
    public static final String PARENT_FOLDER = "PARENT_FOLDER";
    private static final int SELECT_FILE_FOR_UPLOAD_REQUEST = 0x01;
    private ShowLoading loadingCallback;
    private IndexedListView storageList;
    private ActionMode actionMode;
    private List<StorageContentNew> storageContent;
    private StorageAdapterNew adapterNew;
    private ImageView sendBtn, downloadBtn, shareBtn, deleteBtn;
    public static final int GALLERY_INTENT_CALLED = 32 * 486;
    /**
     * Set by the sticky SET_SEND_SELECTION_MODE event and consumed once by onLoadingFinished,
     * which then opens SEND selection mode.
     */
    private boolean fromHomePage;
    @BindView(R.id.bCancel)
    protected Button bCancel;
    @BindView(R.id.progress_bar)
    protected ProgressBar progressBar;
    private long downloadId;
    @BindView(R.id.progress_bubble)
    protected RelativeLayout progressBubble;
    private Unbinder unbinder;
    /**
     * Registered with DownloadUtil in onResume and passed to each download started here; its
     * callbacks may arrive off the main thread, so every UI change is posted through
     * runOnUiThread.
     */
    DownloadUtil.DownloadListener downloadListener = new DownloadUtil.DownloadListener() {

        @Override
        public void startDownload() {
            // getActivity() is null once the fragment is detached, and a download can outlive the
            // screen, so callbacks after that point are dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bCancel != null) {
                            bCancel.setVisibility(View.VISIBLE);
                        }
                        if (progressBubble != null) {
                            progressBubble.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        @Override
        public void loadProgress(long bytesSoFar, long bytesTotal) {
            // The byte counts are only logged; the bar is set indeterminate, so no percentage is
            // ever shown.
            AppLog.d(TAG, "DownloadListener -> loadProgress -> " + bytesSoFar, bytesTotal);
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bCancel != null) {
                        bCancel.setVisibility(View.VISIBLE);
                    }
                    if (progressBubble != null) {
                        progressBubble.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setIndeterminate(true);
                    }
                }
            });
        }

        @Override
        public void loadFinish(final int status, int remaining) {
            AppLog.d(TAG, "DownloadListener -> loadFinish -> " + status, remaining);
            // remaining is the number of downloads still running, so for a batch of three files
            // reporting 2, 1, then 0, only the last callback hides the cancel button and bubble.
            if (getActivity() == null || remaining != 0) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bCancel != null) {
                        bCancel.setVisibility(View.GONE);
                    }
                    if (progressBubble != null) {
                        progressBubble.setVisibility(View.GONE);
                    }
                    // The runnable runs later on the main thread, so the activity is checked again
                    // before a toast is built with it.
                    if (status == DownloadManager.STATUS_FAILED && getActivity() != null) {
                        Toast.makeText(getActivity(), "Load failed!", Toast.LENGTH_SHORT).show();
                    }
                    // 666 is the status reported for a cancelled download
                    if (status == 666 && getActivity() != null) {
                        Toast.makeText(getActivity(), "Load canceled!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void loadException(int i, String s) {

        }
    };

    /**
     * Both flags are reset in afterViews and set together in setData, since one request returns
     * files and folders at once.
     */
    private boolean filesLoaded = false;
    private boolean foldersLoaded = false;
    /**
     * Null means the root folder; it decides the menu posted in onResume and the id sent with
     * folder loads and uploads.
     */
    private Integer parentFolderId = null;

    public static StorageListFragment newInstance(Bundle args) {
        StorageListFragment fragment = new StorageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public StorageListFragment() {
        AppLog.d(TAG,"CONTENT LOADED -> constructor");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Clears the flag a previous instance may have left set, because it is static.
        inProgress = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_storage, container, false);
        // The Unbinder is kept so onDestroyView can release the ButterKnife bindings to the old
        // view.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // References must be saved before afterViews, which uses storageList and loadingCallback,
        // and before setListeners, which uses the four buttons.
        saveUIReferences(view);
        afterViews();

        setMenu();
        setListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Receives only StorageAction and UploadAction, and any sticky events of those types are
        // delivered right away, which is how a choice made on another screen reaches this
        // fragment.
        EventBus.getDefault().registerSticky(this, StorageAction.class, UploadAction.class);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The listener is added on each resume so a running download keeps updating this screen's
        // cancel button and bubble.
        DownloadUtil instance = DownloadUtil.getInstance();
        if (instance != null) {
            instance.addDownloadListener(downloadListener);
            initCancelButton();
        }
        // The root folder gets the upload menu and sub-folders the storage menu; this overrides
        // the UPLOAD_MENU that setMenu posted during view creation.
        if(parentFolderId == null){
            EventBus.getDefault().post(SetMenuAction.UPLOAD_MENU);
        } else {
            EventBus.getDefault().post(SetMenuAction.STORAGE_MENU);
        }
    }

    @Override
    public void onPause() {
        // Balances registerSticky in onResume so no events reach the fragment while it is paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public void onStop() {
        // Finishing the action mode runs onDestroyActionMode, which clears the selection and
        // button highlights before the fragment leaves the screen.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onStop();
    }

    private void setMenu() {
        EventBus.getDefault().post(SetMenuAction.UPLOAD_MENU);
    }

    private void saveUIReferences(View view) {
        storageList = (IndexedListView) view.findViewById(R.id.list);
        sendBtn = (ImageView) view.findViewById(R.id.ivSend);
        sendBtn.setVisibility(View.VISIBLE);
        downloadBtn = (ImageView) view.findViewById(R.id.ivDownload);
        downloadBtn.setVisibility(View.VISIBLE);
        shareBtn = (ImageView) view.findViewById(R.id.ivShare);
        shareBtn.setVisibility(View.GONE);
        deleteBtn = (ImageView) view.findViewById(R.id.ivDelete);
        deleteBtn.setVisibility(View.VISIBLE);
        // Throws ClassCastException if the parent fragment does not implement ShowLoading.
        loadingCallback = (ShowLoading) getParentFragment();
        bCancel = (Button) view.findViewById(R.id.bCancel);
    }

    private void setListeners() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectMode(SelectionMod.SEND);
            }
        });
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectMode(SelectionMod.DOWNLOAD);
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectMode(SelectionMod.SHARE);
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectMode(SelectionMod.DELETE);
            }
        });
    }


    private void afterViews() {
        storageContent = new ArrayList<>();
        adapterNew = new StorageAdapterNew(getActivity(), storageContent);
        storageList.setAdapter(adapterNew);
        storageList.setFastScrollEnabled(true);
        storageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int pos, long id) {

                // Category header rows are ignored; otherwise the tap either opens the item or, in
                // selection mode, toggles its selection.
                onListItemCLick(pos);

            }
        });


        storageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                // Long-press menus appear only outside selection mode; files get send, download,
                // rename and delete, folders get delete only, and other row types return false so
                // the press is not consumed.
                final StorageContentNew item = adapterNew.getItem(pos);
                if (actionMode == null && item.getType() == StorageContentNew.Type.FILE) {
                    final Context context = view.getContext();
                    String sendBtnRstring = context.getString(R.string.pop_up_menu_send);
                    String downloadBtnRstring = context.getString(R.string.pop_up_menu_download);
                    String reNameBtnRstring = context.getString(R.string.pop_up_menu_rename);
                    String deleteBtnRstring = context.getString(R.string.pop_up_menu_delete);
                    CustomListDialogFragment menuDialog = CustomListDialogFragment.newInstance(sendBtnRstring, downloadBtnRstring, reNameBtnRstring, deleteBtnRstring);
                    menuDialog.setOnDialogItemClickListener(new CustomListDialogFragment.OnDialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(AdapterView<?> parent, View view, int which, long id, String selectedItem) {
                            StorageAction action = null;
                            // The item is read again by position when a menu entry is chosen, so
                            // it assumes the list has not changed while the dialog was open.
                            FolderItem selectedContent = (FolderItem) adapterNew.getItem(pos);

                            AppLog.d(TAG, "Click download selected content -> ", selectedContent);

                            Context context = parent.getContext();
                            // To send file
                            if (selectedItem.equals(context.getString(R.string.pop_up_menu_send))) {
                                action = StorageAction.SEND_FILES;
                                if (selectedContent != null) {
                                    // StorageAction values are enum constants, so setIds and
                                    // setNames change the one shared instance; the payload must be
                                    // set just before posting.
                                    action.setIds(new long[]{selectedContent.getFileId().intValue()});
                                    action.setNames(new String[]{selectedContent.getName()});
                                }
                            }
                            // To download file
                            if (selectedItem.equals(context.getString(R.string.pop_up_menu_download))) {
                                // Offline, nothing is posted and only the parent's progress is
                                // hidden; online, the download starts here and DOWNLOAD_FILES is
                                // also posted with the file id.
                                ContainerLoadingFragment contentLoadingFragment = (ContainerLoadingFragment) getParentFragment();
                                if (contentLoadingFragment.checkInternetConnection()) {
                                    action = StorageAction.DOWNLOAD_FILES;
                                    action.setData(new long[]{selectedContent.getFileId().intValue()});
                                    List<FolderItem> list = new ArrayList<>();
                                    list.add(selectedContent);
                                    startStorageLoad(list);
                                    initCancelButton();
                                } else {
                                    contentLoadingFragment.showProgress(false);
                                }
                            }
                            // To Rename file
                            if (selectedItem.equals(context.getString(R.string.pop_up_menu_rename))) {
                                // Rename is handled locally by a dialog and the API, so it returns
                                // before any event is posted.
                                startRenameDialog(context, selectedContent);
                                return;
                            }
                            // To delete file
                            if (selectedItem.equals(context.getString(R.string.pop_up_menu_delete))) {
                                action = StorageAction.DELETE_FILES;
                                action.setIds(new long[]{selectedContent.getFileId().intValue()});
                            }

                            // action stays null when the chosen entry matched none of the four
                            // strings, or when a download was skipped for lack of a connection.
                            if (action != null) {
                                EventBus.getDefault().post(action);
                            }
                        }
                    });
                    menuDialog.show(getFragmentManager(), "DIALOG");
                    return true;
                }

                // Folders are deleted by their folder id, not the file id used for files.
                if (actionMode == null && item.getType() == StorageContentNew.Type.FOLDER) {
                    Context context = view.getContext();
                    String deleteBtnRstring = context.getString(R.string.pop_up_menu_delete);
                    CustomListDialogFragment menuDialog = CustomListDialogFragment.newInstance(deleteBtnRstring);
                    menuDialog.setOnDialogItemClickListener(new CustomListDialogFragment.OnDialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(AdapterView<?> parent, View view, int which, long id, String selectedItem) {
                            StorageAction action = null;
                            FolderItem selectedContent = (FolderItem) adapterNew.getItem(pos);

                            AppLog.d(TAG, "Click  folder -> ", selectedContent);

                            Context context = parent.getContext();
                            // To delete folder
                            if (selectedItem.equals(context.getString(R.string.pop_up_menu_delete))) {
                                action = StorageAction.DELETE_FOLDER;
                                action.setIds(new long[]{selectedContent.getFolderId()});
                            }

                            EventBus.getDefault().post(action);
                        }
                    });
                    menuDialog.show(getFragmentManager(), "DIALOG");
                    return true;
                }

                return false;
            }
        });


        // The id arrives as a String, so "42" becomes 42; any other value leaves parentFolderId
        // null and the root folder is loaded.
        if (getArguments() != null && getArguments().containsKey(PARENT_FOLDER) && getArguments().getString(PARENT_FOLDER) != null) {
            try {
                parentFolderId = Integer.parseInt(getArguments().getString(PARENT_FOLDER));
            } catch (ClassCastException e) {
                parentFolderId = getArguments().getInt(PARENT_FOLDER);
            }
        }
        // Progress stays visible until setData calls onLoadingFinished, on both success and
        // failure.
        loadingCallback.showProgress(true);
        filesLoaded = false;
        foldersLoaded = false;
        AppLog.d(TAG, "parentFolderId - " + parentFolderId);
        setMenu();
        updateFilesList();
        AppLog.d(TAG, "Menu - ", getActivity().getMenuInflater().toString());
    }

    /**
     * Tells listeners which folder is current, then requests its content; the callback feeds
     * setData and clears inProgress.
     */
    private void updateFilesList() {
        AppLog.d(TAG, "CONTENT LOADED -> updateFilesList -> " + parentFolderId);
        StorageAction action = StorageAction.UPDATE_FOLDER_ID;
        // The root is announced as "0" here but requested with an empty string below, so code that
        // changes either value must keep both forms.
        action.setFolderId(parentFolderId != null ? parentFolderId.toString() : "0");
        EventBus.getDefault().post(action);
        // request the content of the current folder
        try {
            inProgress = true;
            Api.getDataService().getAllInFolder(parentFolderId != null ? parentFolderId.toString() : "", new Callback<GetFolderItemResponse>() {
                @Override
                public void success(GetFolderItemResponse getFolderItemResponse, Response response) {
                    if (getFolderItemResponse != null) {
                        setData(getFolderItemResponse.getData());
                    }
                    inProgress = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    AppLog.e(TAG, "Failed to load all folders");
                    setData(null);
                    inProgress = false;
                }
            });
        } catch (Exception e) {
            EventBus.getDefault().post(HomeAction.INIT_HOME);
            inProgress = false;
        }
    }

    /**
     * Called from setData on every outcome, so a pending SEND selection mode from the home page
     * opens even when the folder is empty or the request failed.
     */
    private void onLoadingFinished() {
        loadingCallback.showProgress(false);
        if (fromHomePage) {
            fromHomePage = false;
            startSelectMode(SelectionMod.SEND);
        }
    }

    /**
     * The flags are set and progress hidden first, so a null or empty result still ends loading
     * but keeps whatever the list showed before.
     */
    private void setData(List<FolderItem> contentList) {
        foldersLoaded = true;
        filesLoaded = true;
        onLoadingFinished();
        if (contentList == null || contentList.size() == 0) {
            return;
        }
        // The list is cleared in place because the adapter holds this same list object from
        // afterViews.
        storageContent.clear();
        for (FolderItem item : contentList) {
            storageContent.add(item);
        }
        // Headers are added before sorting, so the sort places them among the items using
        // StorageContentNew's ordering.
        addHeaders(storageContent);
        Collections.sort(storageContent);
        adapterNew.notifyDataSetChanged();
    }


    /**
     * In selection mode, invalidate re-runs onPrepareActionMode so the action button is enabled
     * once at least one item is selected.
     */
    private void onListItemCLick(int pos) {
        if (adapterNew.getItem(pos).getType() == StorageContentNew.Type.CATEGORY) {
            return;
        }
        if (actionMode == null) {
            clickOnStorageContent(pos);
        } else {
            adapterNew.toggleItemSelected(pos);
            actionMode.invalidate();
        }
    }


    /**
     * Folders post LOAD_FOLDER with their id and files post SHOW_DETAILS with the item itself;
     * other types post nothing.
     */
    private void clickOnStorageContent(int pos) {
        StorageAction action = null;
        StorageContentNew listItem = adapterNew.getItem(pos);
        switch (listItem.getType()) {
            case FOLDER: {
                FolderItem folder = (FolderItem) listItem;
                action = StorageAction.LOAD_FOLDER;
                action.setFolderId(folder.getFolderId().toString());
                break;
            }
            case FILE: {
                FolderItem file = (FolderItem) listItem;
                action = StorageAction.SHOW_DETAILS;
                action.setData(file);
            }
        }
        if (action != null) {
            EventBus.getDefault().post(action);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_storage, menu);
    }

    /**
     * Runs when a StorageAction is posted or, being sticky, when the fragment registers in
     * onResume.
     */
    public void onEvent(StorageAction action) {
        switch (action) {
            case UPLOAD_MENU_SELECTED: {
                selectFile();
                break;
            }
            case SET_SEND_SELECTION_MODE: {
                // The sticky event is removed so it fires only once instead of on every later
                // resume.
                EventBus.getDefault().removeStickyEvent(StorageAction.SET_SEND_SELECTION_MODE);
                fromHomePage = true;
                break;
            }
        }
    }

    /**
     * A sticky FILE_SELECTED is removed before handling so it is not uploaded again on the next
     * resume, then turned into UPLOAD_FILE aimed at the current folder.
     */
    public void onEvent(UploadAction action) {
        AppLog.d(TAG, "UploadAction -> ", action);
        switch (action) {
            case FILE_SELECTED: {
                EventBus.getDefault().removeStickyEvent(action);
                StorageAction execute = StorageAction.UPLOAD_FILE;
                execute.setData(action.getData());
                // the root folder has no id; it is addressed as 0
                execute.setIds(new long[]{parentFolderId != null ? parentFolderId : 0});
                EventBus.getDefault().post(execute);
                break;
            }
        }
    }

    /**
     * Does nothing before afterViews has built the adapter or after the fragment has lost its
     * activity.
     */
    public void startSelectMode(final SelectionMod selectionMode) {
        if (adapterNew == null || getActivity() == null) {
            return;
        }
        // Switches the adapter into selection mode and redraws rows before the action bar appears.
        adapterNew.selectMode(true);
        adapterNew.notifyDataSetChanged();
        actionMode = getActivity().startActionMode(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode actionM, Menu menu) {
                actionM.getMenuInflater().inflate(R.menu.menu_storage_edit, menu);
                // Each mode shows only its own action and highlights its matching bottom button;
                // GENERAL shows all four actions and highlights none.
                switch (selectionMode) {
                    case SEND:
                        menu.findItem(R.id.menu_send).setVisible(true);
                        sendBtn.setSelected(true);
                        break;
                    case DOWNLOAD:
                        menu.findItem(R.id.menu_download).setVisible(true);
                        downloadBtn.setSelected(true);
                        break;
                    case SHARE:
                        menu.findItem(R.id.menu_share).setVisible(true);
                        shareBtn.setSelected(true);
                        break;
                    case DELETE:
                        menu.findItem(R.id.menu_delete).setVisible(true);
                        deleteBtn.setSelected(true);
                        break;
                    case GENERAL:
                        menu.findItem(R.id.menu_delete).setVisible(true);
                        menu.findItem(R.id.menu_share).setVisible(true);
                        menu.findItem(R.id.menu_download).setVisible(true);
                        menu.findItem(R.id.menu_send).setVisible(true);
                        break;
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // An action is enabled only while the selection is non-empty, so a tap on it never
                // runs with nothing selected.
                switch (selectionMode) {
                    case SEND:
                        menu.findItem(R.id.menu_send).setEnabled(adapterNew.getSelectedItems().size() > 0);
                        break;
                    case DOWNLOAD:
                        menu.findItem(R.id.menu_download).setEnabled(adapterNew.getSelectedItems().size() > 0);
                        break;
                    case SHARE:
                        menu.findItem(R.id.menu_share).setEnabled(adapterNew.getSelectedItems().size() > 0);
                        break;
                    case DELETE:
                        menu.findItem(R.id.menu_delete).setEnabled(adapterNew.getSelectedItems().size() > 0);
                        break;
                    case GENERAL:
                        menu.findItem(R.id.menu_send).setEnabled(adapterNew.getSelectedItems().size() > 0);
                        menu.findItem(R.id.menu_download).setEnabled(adapterNew.getSelectedItems().size() > 0);
                        menu.findItem(R.id.menu_share).setEnabled(adapterNew.getSelectedItems().size() > 0);
                        menu.findItem(R.id.menu_delete).setEnabled(adapterNew.getSelectedItems().size() > 0);
                        break;
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                // All four actions share performAction, which picks the event from the selection
                // mode captured when the action mode started, not from the menu item pressed.
                switch (menuItem.getItemId()) {
                    case R.id.menu_send:
                        performAction();
                        return true;
                    case R.id.menu_delete:
                        performAction();
                        return true;
                    case R.id.menu_download:
                        performAction();
                        return true;
                    case R.id.menu_share:
                        performAction();
                        return true;
                    default:
                        return false;
                }
            }

            // Collects ids and names of the selected rows in key order, builds the event for the
            // current mode, posts it and closes the action mode.
            private void performAction() {
                SparseBooleanArray selectedItems = adapterNew.getSelectedItems();
                if (selectedItems == null || selectedItems.size() <= 0) {
                    return;
                }
                StorageAction action = null;
                int n = selectedItems.size();
                long[] ids = new long[n];
                String[] names = new String[selectedItems.size()];
                for (int i = 0; i < n; i++) {
                    // keyAt gives adapter positions, so selections at positions 2 and 5 fill
                    // ids[0] and ids[1] from those rows.
                    ids[i] = adapterNew.getItem(selectedItems.keyAt(i)).getId();
                    names[i] = adapterNew.getItem(selectedItems.keyAt(i)).getName();
                }
                switch (selectionMode) {
                    case DELETE:
                        action = StorageAction.DELETE_FILES;
                        action.setIds(ids);
                        break;
                    case DOWNLOAD:
                        // Offline, the download and its event are both skipped and the parent's
                        // progress is hidden, but the action mode still closes below.
                        StorageAction downloadAction = StorageAction.DOWNLOAD_FILES;
                        downloadAction.setData(ids);
                        ContainerLoadingFragment contentLoadingFragment = (ContainerLoadingFragment) getParentFragment();
                        if (contentLoadingFragment.checkInternetConnection()) {
                            List<FolderItem> list = new ArrayList<>();
                            List<Long> selectedItemsIds = new ArrayList<>();
                            for (int i = 0; i < n; i++) {
                                selectedItemsIds.add(ids[i]);
                            }
                            // Items are matched by id against storageContent, so the download list
                            // follows list order, not selection order.
                            for (StorageContentNew item : storageContent) {
                                if (selectedItemsIds.contains(item.getId())) {
                                    list.add((FolderItem) item);
                                }
                            }
                            startStorageLoad(list);
                            initCancelButton();
                            action = downloadAction;
                        } else {
                            contentLoadingFragment.showProgress(false);
                        }
                        break;
                    case SEND:
                        action = StorageAction.SEND_FILES;
                        action.setIds(ids);
                        action.setNames(names);
                        break;
                    case SHARE:
                        action = StorageAction.SHARE_FILES;
                        action.setData(ids);
                        break;
                }
                if (action != null) {
                    EventBus.getDefault().post(action);
                }
                // Finishing triggers onDestroyActionMode, which clears the selection and resets
                // the buttons.
                if (actionMode != null) {
                    actionMode.finish();
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, whether by an action, the back button or onStop, and
                // nulls actionMode so long-press menus work again.
                adapterNew.clearSelection();
                adapterNew.selectMode(false);
                actionMode = null;
                sendBtn.setSelected(false);
                downloadBtn.setSelected(false);
                shareBtn.setSelected(false);
                deleteBtn.setSelected(false);
            }


        });
        // Forces onPrepareActionMode right away so the action starts disabled, as nothing is
        // selected yet.
        actionMode.invalidate();
    }


    /**
     * The cancel button stops downloads through the DownloadUtil singleton, so it acts on whatever
     * DownloadUtil is currently running, not only on downloads started by this fragment.
     */
    private void initCancelButton() {
        bCancel.setOnClickListener(v -> {
            DownloadUtil instance = DownloadUtil.getInstance();
            if (instance != null) {
                instance.cancel();
            }
        });
    }


    /**
     * Checks the connection again and starts a multi-file download reporting to downloadListener;
     * returns null when offline, and both callers in this class ignore the returned list.
     */
    private List<Long> startStorageLoad(List<FolderItem> folderItemsList) {
        ContainerLoadingFragment contentLoadingFragment = (ContainerLoadingFragment) getParentFragment();
        if (contentLoadingFragment.checkInternetConnection()) {
            return DownloadUtil.getInstance().starMultiStorageDownload(getActivity(), folderItemsList, downloadListener);
        } else {
            contentLoadingFragment.showProgress(false);
            return null;
        }

    }


    /**
     * The activity starts the picker, so NavigationActivity gets the result under 15552 (32 * 486)
     * and posts the chosen files to the container. EXTRA_ALLOW_MULTIPLE lets the picker return
     * several files.
     */
    private void selectFile() {
        getLoaderManager().destroyLoader(LOAD_ROOT_FOLDER);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        requireActivity().startActivityForResult(intent, GALLERY_INTENT_CALLED);
    }


    /**
     * Adds one StorageCategoryNew header per distinct first letter of non-folder items, so folders
     * alone never create headers.
     */
    private void addHeaders(List<StorageContentNew> contentList) {
        HashSet<Character> headers = new HashSet<>();
        for (StorageContentNew c : contentList) {
            // Names are uppercased first, so "report.pdf" and "Readme" share header "R", while
            // "2024.txt" or a non-Latin first letter falls under "#".
            char letter = c.getName().toUpperCase().charAt(0);
            if (letter < 'A' || letter > 'Z') {
                letter = '#';
            }
            if (c.getType() != StorageContentNew.Type.FOLDER) {
                headers.add(letter);
            }
        }
        // HashSet iteration order is unspecified, which is why setData sorts the list after
        // headers are added.
        for (Character c : headers) {
            contentList.add(new StorageCategoryNew(c.toString()));
        }
    }


    /**
     * Shows an edit dialog with the name minus its extension, sends the new name with the
     * extension re-added, and reloads the folder when the server reports no errors.
     */
    public void startRenameDialog(final Context context, final FolderItem file) {

        // Strip the extension; it is appended again when the new name is sent
        String fileNameWithExtension = file.getName();
        String fileName;
        // replace removes every occurrence, so "photo.jpg" becomes "photo", but "a.jpg.jpg"
        // becomes "a".
        if (fileNameWithExtension.contains("." + file.getExtension())) {
            fileName = fileNameWithExtension.replace("." + file.getExtension(), "");
        } else {
            fileName = fileNameWithExtension;
        }
        //Dialogs dialog with custom view
        Dialogs.editTextCustomDialog(context,
                context.getString(R.string.prompt_rename), fileName, 47,
                new Dialogs.DialogConfirmListener<String>() {
                    @Override
                    public void clickOk(final DialogInterface dialog, String text) {
                        final Dialog loading = Dialogs.loadingDialog(context, context.getString(R.string.storage_list_rename_title));
                        loading.show();
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(context, context.getString(R.string.storage_list_file_name_cant_empty) + text, Toast.LENGTH_SHORT).show();
                            loading.dismiss();
                            return;
                        }
                        // For a file with extension "pdf", entering "notes" sends "notes.pdf" for
                        // this file's id.
                        Api.getDataService().renameFile(file.getId(), text + "." + file.getExtension(), new Callback<GetFolderItemResponse>() {
                            @Override
                            public void success(GetFolderItemResponse renameFileResponse, Response response) {
                                if (renameFileResponse != null) {
                                    List<SimpleError> errors = renameFileResponse.getErrors();
                                    // Server errors come back inside a successful response, so
                                    // they are checked here; only an error-free response refreshes
                                    // the list.
                                    if (errors != null && errors.size() != 0) {
                                        if (getActivity() != null) {
                                            if (errors.size() > 0) {
                                                Toast.makeText(context, errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(context,context.getString(R.string.storage_list_unknown_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        // Reloading the whole folder re-runs setData, which
                                        // rebuilds headers and sorting for the new name.
                                        updateFilesList();
                                    }
                                }
                                // The loading dialog is dismissed on every successful callback,
                                // including a null response where the list is not refreshed.
                                if (loading != null) {
                                    loading.dismiss();
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (context != null) {
                                    Toast.makeText(context, context.getString(R.string.storage_list_file_not_renamed), Toast.LENGTH_SHORT).show();
                                }
                                loading.dismiss();
                            }

                        });

                    }

                    @Override
                    public void clickCancel(DialogInterface dialog, String text) {
                    }

                }).show();
    }


}
