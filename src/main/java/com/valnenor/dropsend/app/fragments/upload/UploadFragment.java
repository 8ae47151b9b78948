/*
 * Builds the upload screen, where the user picks documents, ticks which ones to send, chooses a
 * destination folder from a spinner and presses send. Picked paths arrive as sticky UploadAction
 * events and are appended to a multi-choice list. initData fetches the folder tree once and
 * flattens it into the parallel lists dirList (indented spinner labels) and data (folder objects),
 * and on every call it also fetches the account quota into storageSize. Ticking or adding rows
 * recomputes files_size. The send button checks it against storageSize, asks the server through
 * isAbleToUpload, and then posts HomeAction.UPLOAD_FILE_STARTED with the paths and the chosen
 * folder id. Event delivery follows onResume/onPause, and the uploading flag lets a recreated view
 * keep the earlier list and its ticks.
 */
package com.valnenor.dropsend.app.fragments.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.storage.StorageFolderNew;
import com.valnenor.dropsend.app.actions.HomeAction;
import com.valnenor.dropsend.app.actions.InternetAction;
import com.valnenor.dropsend.app.actions.UploadAction;
import com.valnenor.dropsend.app.adapters.UploadFilesAdapter;
import com.valnenor.dropsend.app.fragments.BaseFragment;
import com.valnenor.dropsend.app.fragments.storage.StorageListFragment;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.GetAbleToUploadResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetAccountResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetFoldersResponse;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.app.utils.Utils;

import de.greenrobot.event.EventBus;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadFragment extends BaseFragment {

    public static final int SELECT_FILE_FOR_UPLOAD_REQUEST = 1;

    public static final int REQUEST_CHOOSER = 1234;
    private static final String TAG = "{UploadFragment}";

    private ArrayAdapter<File> adapter;

    @BindView(R.id.spinner)
    protected Spinner mSpinner;
    ArrayAdapter<String> stringArrayAdapter;
    private Button btnChooseFile;
    private ListView lvFiles;
    private List<File> uploadList;
    private ImageView ivUploadButton;
    /**
     * Checked-row state saved by calculateFilesSize, so that onViewCreated can re-tick the rows
     * when the view is rebuilt.
     */
    private SparseBooleanArray lastCheckedState;
    /**
     * Total of File.length() over the checked rows. It is reset and summed again on each
     * calculateFilesSize call.
     */
    private long files_size;
    private Unbinder unbinder;
    private View uploadView;
    private ProgressBar progressBar, progressBarContent;
    private TextView tvFileName, tvProgress;
    /**
     * Holds the same order as dirList, so spinner index i names folder data.get(i).
     */
    private List<StorageFolderNew> data;
    private List<String> dirList;
    private View contentView;
    private GetFoldersResponse getFoldersResponse;
    /**
     * Current recursion depth in createFileList. It is back at zero once the outer call returns,
     * because each call adds one on entry and takes it off on exit.
     */
    private int level;
    /**
     * Spinner choice kept by the listener. It outlives the view, so it serves when mSpinner is
     * null and decides in onViewCreated whether the old adapter can be reused.
     */
    int selectedPosition = 0;
    /**
     * Free quota from getAccount. The initial -1 marks "not loaded yet", which makes the send
     * button skip its local size check.
     */
    private long storageSize = -1l;
    private ActivityResultLauncher<Intent> someActivityResultLauncher;


    public static UploadFragment newInstance() {
        return new UploadFragment();
    }

    /**
     * Reads the DATA column from the first row the resolver returns for the URI. The finally block
     * closes the cursor even if reading the row throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String path = null;
        String[] proj = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Set back to false on attach and set to true at the end of the first onViewCreated. Later
     * view creations then keep the existing list and adapter instead of starting empty.
     */
    private boolean uploading;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        uploading = false;

    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull @NotNull Menu menu, @NonNull @NotNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_file_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull @NotNull MenuItem item) {
        // Turns the back item into a back press on the host activity. The item still reaches
        // super.
        if (item.getItemId() == R.id.menu_back) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout is not given layout params from container.
        View rootView = inflater.inflate(R.layout.fragment_upload, null);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView. mSpinner is also set again by
        // findViewById in saveUIReferences.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        saveUIReferences(view);

        showProgress();
        setListeners();

        // The first view gets a fresh list and adapter. A rebuilt view reuses the old ones and
        // shows the send button if files are already listed.
        if (!uploading) {
            uploadList = new ArrayList<>();
            adapter = new UploadFilesAdapter(getActivity(), uploadList);
        } else if (adapter != null && adapter.getCount() > 0) {
            ivUploadButton.setVisibility(View.VISIBLE);
        }

        lvFiles.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // In multiple-choice mode a click toggles the row's check, so the selected total is
        // recomputed after each click.
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                calculateFilesSize();
            }
        });
        lvFiles.setAdapter(adapter);

        // Re-applies the ticks saved before the previous view was destroyed, since the new
        // ListView starts with none.
        if (uploading) {
            for (int i = 0; i < lastCheckedState.size(); i++) {
                lvFiles.setItemChecked(lastCheckedState.keyAt(i), lastCheckedState.valueAt(i));
            }
        }

        calculateFilesSize();
        uploading = true;
        // On a rebuilt view the folder adapter from an earlier load is reattached. If the kept
        // selection still fits it, the spinner is wired up at once without a network call;
        // otherwise the data is loaded again.
        if (stringArrayAdapter != null) {
            mSpinner.setAdapter(stringArrayAdapter);
            if (selectedPosition < stringArrayAdapter.getCount()) {
                initSpinner();
                hideProgress();
            } else {
                initData();
            }
        }
    }

    public void initData() {
        // The folder tree is requested only while no spinner adapter exists. The account request
        // below runs on every call.
        if (stringArrayAdapter == null) {

            Api.getDataService().getFolders(0, new Callback<GetFoldersResponse>() {
                @Override
                public void success(GetFoldersResponse getFoldersResponse, Response response) {
                    // A null activity means the fragment is detached. The lists are then left
                    // alone, but the progress is still hidden.
                    if (getActivity() != null && getFoldersResponse != null) {
                        data = new ArrayList<>();
                        dirList = new ArrayList<>();
                        level = 0;

                        UploadFragment.this.getFoldersResponse = getFoldersResponse;

                        String[] values = new String[getFoldersResponse.getData().size()];
                        int len = getFoldersResponse.getData().size();
                        List<StorageFolderNew> folderNews = getFoldersResponse.getData();
                        // Sorting by name before flattening fixes the order of siblings in dirList
                        // and data.
                        Collections.sort(folderNews, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                return ((StorageFolderNew) o1).getName().compareTo(((StorageFolderNew) o2).getName());
                            }
                        });
                        // Starts from parent id "0", so top-level folders sit at level 1 and get
                        // no indent.
                        createFileList("0", folderNews);

                        // The adapter wraps dirList itself, so spinner positions line up with the
                        // entries of data.
                        stringArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, dirList);
                        initSpinner();


                    }
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError error) {
                    AppLog.d(TAG, "getFoldersFailed to load folders ");
                    hideProgress();

                }
            });
        }
        Api.getDataService().getAccount(new Callback<GetAccountResponse>() {
            @Override
            public void success(GetAccountResponse getAccountResponse, Response response) {
                if (getActivity() != null && getAccountResponse != null && getAccountResponse.getData() != null) {
                    if (getView() != null) {
                        // Free space is max minus used, for example 5000 − 1200 = 3800. It is
                        // stored only while the view exists, and the label is filled if the layout
                        // has one.
                        storageSize = getAccountResponse.getData().getStorageMax() - getAccountResponse.getData().getStorageUsed();

                        TextView tvStorageData = (TextView) getView().findViewById(R.id.tvStorageSize);
                        if (tvStorageData != null) {
                            tvStorageData.setText(Utils.fileSize(getActivity(), storageSize));
                        }

                    }
                }
                AppLog.d(TAG, "getAccount success ");
            }

            @Override
            public void failure(RetrofitError error) {

                AppLog.d(TAG, "getAccount errors ");

            }
        });
    }


    public void initSpinner() {
        if (mSpinner != null && stringArrayAdapter != null) {


            mSpinner.setAdapter(stringArrayAdapter);
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                    String item = (String) parent.getItemAtPosition(i);

                    // Logs data.get(i), which relies on data and dirList sharing indices.
                    AppLog.d(TAG, "Item -> ", item, i, data.get(i));
                    // Keeps the choice so the send handler and onViewCreated can use it after the
                    // spinner view is gone.
                    selectedPosition = i;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    // Walks the folder tree depth-first, indenting each name by its depth.
    private void createFileList(String parent_id, List<StorageFolderNew> folders) {

        // For each folder whose parent matches, the name is indented by three spaces per level
        // beyond the first and then that folder's children are listed. For example, A (id 5,
        // parent 0) followed by B (parent 5) gives "A" and then "   B".
        level = level + 1;
        for (StorageFolderNew folder : folders) {
            if (folder.getParent_id().equals(parent_id)) {

                StringBuilder space = new StringBuilder();
                for (int k = 0; k < level - 1; k++) {
                    space.append("   ");
                }
                dirList.add(space.append(folder.getName()).toString());
                data.add(folder);
                // Recursion scans the whole list again for the children, so depth-first order
                // places each child right under its parent.
                createFileList(folder.getFolder_id(), folders);
            }
        }
        level = level - 1;
    }

    private void saveUIReferences(View rootView) {
        btnChooseFile = (Button) rootView.findViewById(R.id.btnChooseFile);
        lvFiles = (ListView) rootView.findViewById(R.id.lvFiles);
        mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        ivUploadButton = (ImageView) rootView.findViewById(R.id.send_btn);
        // Hidden until calculateFilesSize or addFile finds at least one listed or checked file.
        ivUploadButton.setVisibility(View.GONE);


        uploadView = rootView.findViewById(R.id.uploadView);
        progressBar = (ProgressBar) uploadView.findViewById(R.id.pbUpload);
        tvFileName = (TextView) uploadView.findViewById(R.id.tvFileName);
        tvProgress = (TextView) uploadView.findViewById(R.id.tvProgress);
        progressBarContent = (ProgressBar) rootView.findViewById(R.id.progressBarContent);
        contentView = rootView.findViewById(R.id.content);

    }

    /**
     * Shows the spinner-style progress and hides the content. hideProgress reverses this, and both
     * tolerate views not yet looked up.
     */
    public void showProgress() {
        if (progressBarContent != null) {
            progressBarContent.setVisibility(View.VISIBLE);
            progressBarContent.invalidate();
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
            contentView.invalidate();
        }
    }

    public void hideProgress() {

        if (progressBarContent != null) {
            progressBarContent.setVisibility(View.GONE);
            progressBarContent.invalidate();
        }

        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.invalidate();
        }
    }

    private void showUploadView(File f, long byteSent, long byteSize) {
        if (getActivity() != null) {
            // Posts to the UI thread, so upload progress can be reported from a background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadView.setVisibility(View.VISIBLE);
                    // Progress is set in raw bytes cast to int, while the text shows kilobytes.
                    // For example, 51200 of 102400 bytes gives "50/100 kB".
                    progressBar.setMax((int) byteSize);
                    progressBar.setProgress((int) byteSent);
                    tvFileName.setText(f.getName());
                    tvProgress.setText(String.format("%d/%d kB", byteSent / 1024, byteSize / 1024));
                }
            });
        }
    }

    public void hideUploadView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setListeners() {
        btnChooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFile();
            }
        });
        ivUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Local check against the loaded quota, before any server call. For example, 1500
                // bytes selected with 1000 free shows the toast and stops here.
                if (storageSize>=0&&files_size>storageSize){
                    Toast.makeText(getActivity(), "You can't sending this, please un check som file", Toast.LENGTH_SHORT).show();
                    return;
                }
                Api.getDataService().isAbleToUpload(files_size, new Callback<GetAbleToUploadResponse>() {
                    @Override
                    public void success(GetAbleToUploadResponse getAbleToUploadResponse, Response response) {
                        // Needs the folder list, since the destination comes from it. Without it
                        // the reply is only logged.
                        if (getFoldersResponse != null && getFoldersResponse.getData() != null) {
                            if (getAbleToUploadResponse != null && getAbleToUploadResponse.getData() != null) {
                                // A value of 1 from the server allows the upload, and any other
                                // value is reported as a full disk.
                                if (getAbleToUploadResponse.getData() == 1) {
                                    List<File> listFiles = new ArrayList<>();
                                    int count = lvFiles.getCount();
                                    SparseBooleanArray checked = lvFiles.getCheckedItemPositions();
                                    // Gathers the checked files with the same loop
                                    // calculateFilesSize uses to sum their sizes.
                                    for (int i = 0; i < count; i++) {
                                        if (checked.get(i)) {
                                            listFiles.add(uploadList.get(checked.keyAt(i)));
                                        }
                                    }
                                    int arrSize = listFiles.size();
                                    File[] filesArray = new File[arrSize];
                                    listFiles.toArray(filesArray);
                                    String[] files = new String[arrSize];
                                    for (int i = 0; i < arrSize; i++) {
                                        files[i] = filesArray[i].getAbsolutePath();
                                    }

                                    // With nothing selected, getSelectedItemPosition is -1, so
                                    // trueposition equals the list size. That skips the upload and
                                    // reloads data instead. Once the view is gone, the position the
                                    // spinner listener kept stands in.
                                    int position = mSpinner == null ? selectedPosition : mSpinner.getSelectedItemPosition();
                                    // For example, with 4 folders and position 1 the result is 2.
                                    // Any position from 0 upward gives a value below the size, so
                                    // only -1 fails the check.
                                    int trueposition = getFoldersResponse.getData().size() - 1 - position;
                                    if (getFoldersResponse.getData().size() > trueposition) {

                                        StorageFolderNew folder = getFoldersResponse.getData().get(trueposition);

                                        HomeAction action = HomeAction.UPLOAD_FILE_STARTED;
                                        action.setFiles(files);
                                        AppLog.d(TAG, "SELECTED FILE -> ", Arrays.toString(files));
                                        if (data!=null) {
                                            // data has the spinner's indices, so position selects
                                            // the folder id of the chosen row.
                                            action.setUploadDir(data.get(position).getFolder_id());
                                        }
                                        // Hands the paths and folder to whatever subscribes to
                                        // HomeAction. No upload is run here.
                                        EventBus.getDefault().post(action);
                                        AppLog.d(TAG, "UPLOAD_FILE_STARTED Do Action");
                                    }else {
                                        initData();
                                    }

                                } else {
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "The disk is full. Delete unnecessary files or buy more space", Toast.LENGTH_SHORT).show();
                                    }
                                    AppLog.d(TAG, "The disk is full. Delete unnecessary files or buy more space");

                                }
                            } else {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "You can't sending now. Please try later", Toast.LENGTH_SHORT).show();
                                }
                                AppLog.d(TAG, "You can't sending now. Please try later");

                            }
                        } else {
                            AppLog.d(TAG, "GetAbleToUploadResponse -> " + getAbleToUploadResponse);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "2131624001Upload F", Toast.LENGTH_SHORT).show();
                        }
                        AppLog.d(TAG, "isAbleToUpload Internet connection is lost\u2026");
                    }
                });

            }
        });
    }

    private void selectFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Launched from the activity, so the result goes to the activity's onActivityResult under
        // GALLERY_INTENT_CALLED, not to this fragment.
        requireActivity().startActivityForResult(intent, StorageListFragment.GALLERY_INTENT_CALLED);
    }

    private File createPhotoFile() {
        // Names the file from the time of day only, for example 14:05:09 gives
        // DropSend140509.jpeg, in the app's own Pictures folder.
        String name = "DropSend" + new SimpleDateFormat("HHmmss").format(new Date()) + ".jpeg";
        File storageDirectory = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(storageDirectory, name);
        AppLog.d("Path Directory", "" + file.getPath());
        return file;
    }

    @Override
    public void onResume() {
        // Sticky registration hands over the last stored UploadAction or InternetAction at once,
        // so a pick made while the fragment was paused is added on return.
        EventBus.getDefault().registerSticky(this, UploadAction.class, InternetAction.class);
        super.onResume();
        // Runs on each resume: the folder request only until an adapter exists, the quota request
        // every time.
        initData();
    }

    @Override
    public void onPause() {
        // Events posted while paused are not delivered. Sticky ones stay stored until onEvent
        // removes them.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEvent(UploadAction action) {
        AppLog.d(TAG, " UploadAction " + action);
        switch (action) {
            case FILE_SELECTED:
                // Removing the sticky event stops the next registerSticky from adding the same
                // file again.
                EventBus.getDefault().removeStickyEvent(UploadAction.FILE_SELECTED);
                String filePath = (String) action.getData();
                Log.d(TAG, "onEventGetFile: " + filePath);
                addFileToList(filePath);
                break;
            case FILES_SELECTED:
                EventBus.getDefault().removeStickyEvent(action);
                // FILES_SELECTED carries a list of paths, and each is added as if picked alone, so
                // the size is recomputed once per path.
                ArrayList<String> filePaths = (ArrayList<String>) action.getData();

                for (String strPath : filePaths) {
                    addFileToList(strPath);

                    Log.d(TAG, "onEventGetFile: " + strPath);
                }
                break;
        }
    }

    public void onEvent(@NonNull InternetAction action) {
        switch (action) {
            case INTERNET_ON:
                // A restored connection reloads data. Other InternetAction values are ignored.
                initData();
                break;
        }
    }

    private void addFileToList(String filePath) {
        // A null path means the pick could not be resolved to a file. The user is told and the
        // size is left unchanged.
        if (filePath == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Unsupported file or storage", Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            addFile(new File(filePath));
        }
        calculateFilesSize();
    }

    private void calculateFilesSize() {
        // Starts from zero each time, so the total always reflects the current ticks rather than
        // adding to an old value.
        files_size = 0;
        int size = 0;
        int count = lvFiles.getCount();
        SparseBooleanArray checked = lvFiles.getCheckedItemPositions();
        // Saved for onViewCreated to restore the ticks after the view is rebuilt.
        lastCheckedState = checked;
        for (int i = 0; i < count; i++) {
            if (checked.get(i)) {
                File file = uploadList.get(checked.keyAt(i));
                files_size += file.length();
                size++;
            }
        }
        // The send button is shown only while at least one row is checked.
        if (size > 0)
            ivUploadButton.setVisibility(View.VISIBLE);
        else
            ivUploadButton.setVisibility(View.GONE);

        if (getActivity() != null) {
            TextView tvSelectedSize = (TextView) getView().findViewById(R.id.tvSelectedSize);
            tvSelectedSize.setText(Utils.fileSize(getActivity(), files_size));
        }
        AppLog.d(TAG, "SELECTED FILES SIZE -> ", files_size);
    }

    private void addFile(File file) {
        if (uploadList == null) uploadList = new ArrayList<>();
        uploadList.add(file);
        adapter.notifyDataSetChanged();
        // notifyDataSetChanged runs first so the count includes the new row, which is then ticked.
        // For example, a third file makes the count 3 and ticks row 2.
        lvFiles.setItemChecked(lvFiles.getCount() - 1, true);


        if (adapter.getCount() > 0) {
            ivUploadButton.setVisibility(View.VISIBLE);
        } else ivUploadButton.setVisibility(View.GONE);
    }

    private static final int MAX_CHUNK_SIZE = 50 * 1024;
}
