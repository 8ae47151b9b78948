/*
 * Shows the progress of uploads run by a bound upload service and sends the user back to a list
 * screen when they end. newInstance stores the target type, folder id and file paths as arguments.
 * onAttach reads them and resets the flags, onViewCreated shows the first file and starts the
 * service, and onResume binds it. On the first connection the binder is told to start the upload,
 * then a listener is registered whose callbacks post each view change to the main thread. The
 * loaded, canceled and uploaded flags carry state between those callbacks and the lifecycle
 * methods.
 */
package com.valnenor.dropsend.app.fragments.upload;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valnenor.dropsend.IUploadListener;
import com.valnenor.dropsend.IUploadServices;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.upload.UploadErrorCodes;
import com.valnenor.dropsend.app.actions.HomeAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.actions.StorageAction;
import com.valnenor.dropsend.app.activities.NavigationActivity;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.retrofit.MyCookieManager;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.services.UploadNotificationService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileUploadFragment extends Fragment {
    private static final String TAG = "{FileUploadFragment}";

    /**
     * Argument keys written by newInstance and read back in onAttach.
     */
    private static final String EXTRAS_KEY_TYPE = "k.type";
    private static final String EXTRAS_KEY_DIR_ID = "k.d.id";
    private static final String EXTRAS_KEY_FILE_PATH = "k.f.path";
    /**
     * Values for keyType. initStartScreen compares against them to pick which EventBus event to
     * post; any other value posts nothing.
     */
    public static final String KEY_TYPE_STORAGE = "key.storage";
    public static final String KEY_TYPE_HOME = "key.home";

    /**
     * Paths of the files to send. Index 0 supplies the name and size shown before the first
     * progress callback arrives.
     */
    private String[] filePath;
    /**
     * Static, so one value is shared by every instance of this fragment. onAttach resets it only
     * when arguments are present.
     */
    private static boolean uploaded;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.progressBarPrepare)
    ProgressBar progressBarPrepare;

    @BindView(R.id.tvFileName)
    TextView tvFileName;
    @BindView(R.id.tvSize)
    TextView tvSize;
    @BindView(R.id.tvUploadProgress)
    TextView tvUploadProgress;

    @BindView(R.id.tvInQueue)
    TextView tvInQueue;

    @BindView(R.id.bCancel)
    Button bCancel;
    /**
     * Called again after each rebind in onResume. The upload itself is started only on the first
     * connection, but the listener is registered every time.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.d(TAG, "onServiceConnected loaded = ", loaded);
            try {
                currentUploadServiceBinder = IUploadServices.Stub.asInterface(service);

                // getString returns null when newInstance was given a null dirId, so startUpload
                // receives an empty string instead of null.
                if (folderID == null) {
                    folderID = "";
                }

                // loaded stays true across pause and resume, so rebinding does not start the same
                // files a second time. A cancel click clears it.
                if (!loaded) {
                    AppLog.d(TAG, "onAonServiceConnectedttach ->",
                            currentUploadServiceBinder,
                            " \nfolderID", folderID,
                            "\nfilePath", filePath,
                            "\nloaded -> ", loaded,
                            "\nBase Uri", ApiHelper.getBaseUri()
                    );

                    // The AIDL method takes a List, so the array is wrapped in a fixed-size list
                    // view.
                    List<String> filePaths = Arrays.asList(filePath);
                    currentUploadServiceBinder.startUpload(ApiHelper.getBaseUri(),
                            MyCookieManager.sessionCookies, filePaths, folderID);

                    loaded = true;
                }
                currentUploadServiceBinder.addUploadListener(listener);
                // onPause shows the service's notification while the screen is away; it is hidden
                // again once this screen is bound.
                if (currentUploadServiceBinder.isNotificationShows()) {
                    currentUploadServiceBinder.hideNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.d(TAG, "onServiceDisconnected");

            try {
                // Android calls this only when the service connection is lost, not on
                // unbindService, so onPause leaves currentUploadServiceBinder set.
                currentUploadServiceBinder.removeUploadListener(listener);
                currentUploadServiceBinder = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set by onUploadError for every error code, not only cancellation. onResume reads it to leave
     * the screen.
     */
    boolean canceled = false;
    /**
     * Binder callbacks may arrive off the main thread, so each one posts its view work through
     * runOnUiThread. Every runnable checks the view fields first, because ButterKnife's unbind in
     * onDestroyView sets them to null.
     */
    IUploadListener listener = new IUploadListener.Stub() {
        @Override
        public void onStartUpload(final String fileName) throws RemoteException {
            AppLog.d(TAG, "onStartUpload", fileName);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All three views are checked together, even though only tvUploadProgress
                        // is written here.
                        if (progressBarPrepare == null || tvUploadProgress == null || progressBar == null) {
                            return;
                        }
                        tvUploadProgress.setText(tvUploadProgress.getContext().getString(R.string.upload_starting_upload));
                    }
                });
            }
        }

        @Override
        public void onUploadProgress(String fileName, long fileLength, int chunkIndex, int chunkCount,
                                     long uploadedBytes, long fileSize, long uploadedBytesAll, long byteSizeAll) throws RemoteException {
            AppLog.d(TAG, "PROGRESS", "fileName", fileName, "fileLength", fileLength, "fileLength", fileLength, "byteSizeAll", byteSizeAll, "uploadedBytesAll", uploadedBytesAll);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }

                        if (progressBarPrepare != null && tvUploadProgress != null && progressBar != null) {
                            progressBarPrepare.setVisibility(View.INVISIBLE);
                            // Integer division truncates. With 3,145,728 of 5,242,880 bytes sent,
                            // the label ends with "3072 / 5120 kB". The bar then gets max 5242880
                            // and progress 3145728.
                            tvUploadProgress.setText(String.format(tvUploadProgress.getContext().getString(R.string.upload_label_upload_progress) + " %d / %d kB", uploadedBytesAll / 1024, byteSizeAll / 1024));
                            progressBar.setMax((int) byteSizeAll);
                            progressBar.setProgress((int) uploadedBytesAll);
                        }
                        if (tvFileName != null) {
                            tvFileName.setText(fileName);
                        }

                        if (tvSize != null) {
                            // fileLength is the current file's length in bytes, shown in kB
                            // through the str_item_size format, e.g. 204,800 bytes gives 200.
                            tvSize.setText(String.format(getActivity().getString(R.string.str_item_size), fileLength / 1024));
                        }
                    }
                });
            }
        }

        @Override
        public void onFinishUpload(String fileName) throws RemoteException {
            AppLog.d(TAG, "onFinishUpload", fileName);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (progressBarPrepare != null
                                && tvUploadProgress != null
                                && progressBar != null) {
                            tvUploadProgress.setText(getActivity().getString(R.string.upload_label_finished));
                        }
                    }
                });
            }
        }

        @Override
        public void onUploadError(final String fileName, final int errorID) throws RemoteException {
            AppLog.d(TAG, "onUploadError", fileName);
            AppLog.d(TAG, "onUploadError", errorID);
            // Set on the callback thread before posting, so a paused fragment still sees it in its
            // next onResume.
            canceled = true;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.d(TAG, "ERROR", errorID);

                        // Codes 0 through 7 share one generic message with the number appended.
                        // The two named codes get their own strings, and any other code shows a
                        // literal text with the code.
                        switch (errorID) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                if (tvUploadProgress != null) {
                                    tvUploadProgress.setText(tvUploadProgress.getContext().getString(R.string.upload_msg_error) + errorID);
                                    tvUploadProgress.invalidate();
                                }
                                break;
                            case UploadErrorCodes.ERROR_CODE_UPLOAD_CANCELED:
                                if (tvUploadProgress != null) {
                                    tvUploadProgress.setText(R.string.upload_canceled);
                                    tvUploadProgress.invalidate();
                                }
                                break;

                            // On a connection error the cancel button is also removed. The text is
                            // set inside the tvUploadProgress check, so the button is hidden only
                            // when that view exists.
                            case UploadErrorCodes.ERROR_CODE_CONNECTION:
                                if (tvUploadProgress != null) {
                                    tvUploadProgress.setText(R.string.error_connection);
                                    tvUploadProgress.invalidate();
                                    if (bCancel != null) {
                                        bCancel.setVisibility(View.GONE);
                                        bCancel.invalidate();
                                    }
                                }
                                break;
                            default:
                                if (tvUploadProgress != null) {
                                    tvUploadProgress.setText("Unknown error! Code: " + errorID);
                                    tvUploadProgress.invalidate();
                                }
                                break;
                        }
                    }
                });
            }
        }

        @Override
        public void onFinish(int filesQueue, boolean success) {
            AppLog.d(TAG, "Uploaded finish", success, this);
            if (getActivity() != null) {
                // uploaded is recorded before posting so that onResume can redo initStartScreen if
                // this fires while the fragment is paused.
                if (success) {
                    uploaded = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initStartScreen();
                        }
                    });
                } else {

                    // On failure a toast is shown, and back is pressed only while the fragment
                    // still has a view.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
                            }
                            if (getView() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });

                }

                // Posted after the success or failure runnable, so it runs after it on the main
                // thread. It hides the cancel button in both cases.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (bCancel != null) {
                            bCancel.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileCountChanged(final int size) {
            AppLog.d(TAG, "onFileCountChanged", size);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (tvInQueue != null) {
                            // A count of 0 or 1 hides the label. A count of 3 shows "In the queue
                            // 3 files"; in this branch size is at least 2, so the "s" is always
                            // added.
                            if (size <= 1) {
                                tvInQueue.setVisibility(View.INVISIBLE);
                            } else {
                                tvInQueue.setText("In the queue " + String.format("%d file", size) + (size > 1 ? "s" : ""));
                                tvInQueue.setVisibility(View.VISIBLE);
                            }
                            tvInQueue.invalidate();
                        }
                    }
                });

            }
        }
    };

    /**
     * True once startUpload has been called for the current arguments. onAttach clears it.
     */
    boolean loaded;

    /**
     * Set in onServiceConnected and cleared only in onServiceDisconnected. The cancel click and
     * onPause check it for null.
     */
    private IUploadServices currentUploadServiceBinder;

    private String keyType;

    private Unbinder unbinder;
    /**
     * The "0" default holds only until onAttach finds arguments; it then takes the argument value,
     * which may be null.
     */
    private String folderID = "0";

    /**
     * Builds an intent for NavigationActivity. FLAG_ACTIVITY_CLEAR_TOP removes activities above an
     * existing instance in the task instead of stacking a new one.
     */
    public Intent getContentIntent(Context context) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The arguments bundle keeps these values for onAttach, which reads them each time the
     * fragment attaches.
     */
    public static FileUploadFragment newInstance(String keyType, String dirId, String[] filePath) {
        FileUploadFragment fragment = new FileUploadFragment();

        Bundle args = new Bundle();
        args.putString(EXTRAS_KEY_TYPE, keyType);
        args.putString(EXTRAS_KEY_DIR_ID, dirId);
        args.putStringArray(EXTRAS_KEY_FILE_PATH, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Plain service intent. The instance getIntent adds the extras to it.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, UploadNotificationService.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The flags are reset only here, so a new upload starts from a clean state. A fragment
        // attached without arguments keeps its old values.
        if (getArguments() != null) {
            keyType = getArguments().getString(EXTRAS_KEY_TYPE);
            folderID = getArguments().getString(EXTRAS_KEY_DIR_ID);
            filePath = getArguments().getStringArray(EXTRAS_KEY_FILE_PATH);
            loaded = false;
            uploaded = false;
            canceled = false;

            AppLog.d(TAG, "onAttach -> folderID", folderID,
                    "filePath", Arrays.toString(filePath),
                    "loaded -> ", loaded);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_upload, container, false);
        // ButterKnife binds the annotated fields and returns the Unbinder used in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // The same ids are looked up again by hand, so each field ends up pointing at the view in
        // the inflated layout.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBarPrepare = (ProgressBar) view.findViewById(R.id.progressBarPrepare);
        tvFileName = (TextView) view.findViewById(R.id.tvFileName);
        tvSize = (TextView) view.findViewById(R.id.tvSize);
        tvUploadProgress = (TextView) view.findViewById(R.id.tvUploadProgress);
        tvInQueue = (TextView) view.findViewById(R.id.tvInQueue);
        bCancel = (Button) view.findViewById(R.id.bCancel);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only before the upload has started and only when at least one path was given. A
        // NullPointerException inside, such as from a detached activity, is printed and skips the
        // remaining steps.
        if (!loaded && filePath.length > 0) {
            try {
                File[] fileList = new File[filePath.length];
                for (int i = 0; i < filePath.length; i++) {
                    fileList[i] = new File(filePath[i]);
                }

                tvFileName.setText(fileList[0].getName());
                // This size divides by 1000, so a 2,500,000-byte file shows 2500 until the first
                // progress callback replaces it.
                tvSize.setText(String.format(view.getContext().getString(R.string.str_item_size), fileList[0].length() / 1000));
                // Starting the service as well as binding keeps it running after onPause unbinds.
                Intent intent = getIntent();
                getActivity().startService(intent);
                setMenu();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (bCancel != null) {
            bCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a binder the click still hides the button and goes back. With a
                    // binder, loaded is cleared so a later connection would start the upload
                    // again.
                    if (currentUploadServiceBinder != null) {
                        try {
                            currentUploadServiceBinder.cancelUpload();
                            loaded = false;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    view.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Used for both startService and bindService. Extras are ignored when Android matches a bind
     * intent, so each resume binds to the same service.
     */
    public Intent getIntent() {
        Intent intent = getIntent(getActivity());
        intent.putExtra("e.f.p", filePath);
        intent.putExtra("e.dir.id", folderID);
        return intent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null, which the listener runnables test before touching
        // views.
        unbinder.unbind();
        AppLog.d(TAG, "onDestroyView -> ");
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLog.d(TAG, "onResume - uploaded = ", uploaded, "keyType = ", keyType);
        try {
            // BIND_AUTO_CREATE creates the service if it is not running. If binding throws, the
            // fragment leaves by pressing back.
            getActivity().bindService(getIntent(), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

        // Covers a successful finish that arrived while the fragment was paused.
        if (uploaded) {
            initStartScreen();
        }
        // Any error reported while away, including a cancel, makes the fragment leave as soon as
        // it resumes.
        if (canceled && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The notification is shown before unbinding so the upload stays visible off screen.
            // A binder that never connected has no notification to show; any other failure is
            // only logged.
            if (currentUploadServiceBinder != null)
                currentUploadServiceBinder.showNotification();
            // requireActivity throws when detached, and unbindService throws
            // IllegalArgumentException for a connection that is not registered. The catch absorbs
            // both.
            requireActivity().unbindService(serviceConnection);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setMenu() {
        // Posts the menu change on the default EventBus; subscribers elsewhere decide what it
        // shows.
        EventBus.getDefault().post(SetMenuAction.FILE_DETAILS_MENU);


    }

    public void initStartScreen() {

        // Calling equals on the constant means a null keyType falls through both branches and
        // posts nothing.
        if (KEY_TYPE_STORAGE.equals(keyType)) {
            EventBus.getDefault().post(StorageAction.SHOW_LIST);
        } else if (KEY_TYPE_HOME.equals(keyType)) {
            EventBus.getDefault().post(HomeAction.INIT_HOME);
        }
    }
}
