/*
 * Shows the details of one file from storage, inbox or sent lists and drives the actions on it:
 * preview, send, delete, download, cancel and rename. The Bundle key passed to newInstance selects
 * the mode in fillData, and that mode (currentType) then decides which buttons show and which
 * EventBus action or dialog each click produces. Storage downloads go through the DownloadUtil
 * singleton with a listener defined here. Inbox downloads run in DownloadNotificationService,
 * whose binder gets a listener each time the fragment binds in onResume or when a download starts.
 * Both kinds of progress update the same progress bubble and cancel button.
 */
package com.valnenor.dropsend.app.fragments.details;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.FileType;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.app.actions.InboxAction;
import com.valnenor.dropsend.app.actions.SentAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.actions.StorageAction;
import com.valnenor.dropsend.app.fragments.BaseFragment;
import com.valnenor.dropsend.app.fragments.dialog.Dialogs;
import com.valnenor.dropsend.app.fragments.loading.ContainerLoadingFragment;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.manager.DownloadUtil;
import com.valnenor.dropsend.app.manager.FormatsUtil;
import com.valnenor.dropsend.app.net.network.datamodels.GetFolderItemResponse;
import com.valnenor.dropsend.app.net.network.datamodels.SimpleError;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.services.DownloadNotificationService;
import com.valnenor.dropsend.app.utils.FileUtil;
import com.valnenor.dropsend.app.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FileDetailsFragment extends Fragment {
    private static String TAG = "{FileDetailsFragment}";
    public static String FILE_KEY = "file key";
    public static String FILE_KEY_INBOX = "file key inbox";
    public static String FILE_KEY_SENT = "file key sent";


    private DownloadNotificationService.FileDownloadBinder fileDownloadBinder;

    /**
     * Shows a short toast with the text of the message object, so any message sent here must carry
     * a non-null obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Receives the download service binder and attaches a listener that mirrors the service's
     * inbox download on this fragment's progress bubble; each connection replaces the listener on
     * the newly delivered binder.
     */
    ServiceConnection serviceConnectionInboxDownload = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            AppLog.d(TAG, "InboxDownload - onServiceConnected -> " + name);
            // get binder from service and setDownloadListener
            fileDownloadBinder = (DownloadNotificationService.FileDownloadBinder)service;
            fileDownloadBinder.setDownloadListener(new DownloadUtil.DownloadListener() {

                // isVisible makes the first progress callback call startDownload once, so the
                // bubble appears even if the service reports progress without a separate start
                // call.
                boolean isVisible = false;
                boolean isCancel = false;

                @Override
                public void startDownload() {

                    AppLog.d(TAG, "InboxDownload - startDownload()");

                    // Views may already be gone if the callback arrives after the view was
                    // destroyed, hence the null checks before touching them.
                    if ((progressBubble != null) && (bCancel != null)) {

                        progressBubble.setVisibility(View.VISIBLE);
                        bCancel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void loadProgress(long bytes_downloaded, long bytes_full) {

                    if ((isVisible == false) && (isCancel == false)) {

                        startDownload();
                        isVisible = true;
                    }

                    AppLog.d(TAG, "InboxDownload - bytes_downloaded -> " + bytes_downloaded + " bytes_full -> " + bytes_full);
                    if (progressBar != null) {

                        // Max and progress both use raw byte counts cast to int, so 250 of 1000
                        // bytes fills a quarter of the bar.
                        progressBar.setMax((int)bytes_full);
                        progressBar.setProgress((int)bytes_downloaded);
                    }

                }

                @Override
                public void loadFinish(int load_status, int file_id) {

                    AppLog.d(TAG, "InboxDownload - loadFinish -> " + load_status, file_id);
                    // getActivity is null once the fragment is detached; toasts and getString need
                    // it, so they are skipped then, while the bubble is still hidden below.
                    if (getActivity() != null) {

                        // 16 - download failed, 8 - download complete
                        if (DownloadManager.STATUS_FAILED == load_status) {

                            Toast.makeText(getActivity(), getString(R.string.download_notification_msg_failed), Toast.LENGTH_SHORT).show();
                        }
                        else if (DownloadManager.STATUS_SUCCESSFUL == load_status) {

                            Toast.makeText(getActivity(), getString(R.string.download_notification_msg_complete), Toast.LENGTH_SHORT).show();
                            // A successful download may create the local copy that makes the image
                            // preview button eligible, so its visibility is rechecked.
                            initPreviewButton();
                        }
                    }

                    if ((progressBubble != null) && (bCancel != null)) {

                        progressBubble.setVisibility(View.GONE);
                        bCancel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void loadException(int status_code, String messages) {

                    AppLog.d(TAG, "InboxDownload - loadException -> ", status_code, " messages -> ", messages);
                    if (getActivity() != null) {

                        Toast.makeText(getActivity(), getString(R.string.download_notification_msg_failed), Toast.LENGTH_SHORT).show();
                    }

                    if ((progressBubble != null) && (bCancel != null)) {

                        progressBubble.setVisibility(View.GONE);
                        bCancel.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Which list the file was opened from; it picks the action family posted on clicks and the
     * FileType passed to the delete dialog.
     */
    public enum Type {STORAGE, INBOX, SENT}

    /**
     * Defaults to STORAGE until fillData reads the arguments.
     */
    public Type currentType = Type.STORAGE;

    @BindView(R.id.ivPreview) protected ImageView btnPreview;

    private TextView fileName;
    private ImageView icon;
    private TextView fileSize;
    private TextView fileDescription;
    private ImageView btnSend;
    private ImageView btnDownload;
    private ImageView btnDelete;
    private ImageButton ibRename;

    private FolderItem file;

    private Unbinder unbinder;

    /**
     * The bundle should hold a FolderItem under FILE_KEY, FILE_KEY_INBOX or FILE_KEY_SENT;
     * otherwise fillData only logs an error and leaves the views empty.
     */
    public static FileDetailsFragment newInstance(Bundle bundle) {
        FileDetailsFragment f = new FileDetailsFragment();
        f.setArguments(bundle);
        return f;
    }

    @BindView(R.id.progress_bar) protected ProgressBar progressBar;
    @BindView(R.id.progress_bubble) protected RelativeLayout progressBubble;

    @BindView(R.id.tvFileModified) TextView tvFileModified;
    @BindView(R.id.tvFileCreated) TextView tvFileCreated;
    @BindView(R.id.tvFileDeleted) TextView tvFileDeleted;
    @BindView(R.id.tvFileExtension) TextView tvFileExtension;
    @BindView(R.id.tvFileDuration) TextView tvFileDuration;

    @BindView(R.id.address_container) View addressContainer;
    @BindView(R.id.addresToFrom) TextView addressToFrom;
    @BindView(R.id.addressMail) TextView addressMail;
    @BindView(R.id.bCancel) Button bCancel;

    /**
     * Posts a show-image action for storage and inbox files; in SENT mode the click posts nothing.
     * The file is attached to the shared enum constant before posting, so subscribers read it from
     * the action itself.
     */
    @OnClick(R.id.ivPreview)
    public void onPreviewClick(View view) {
        if (currentType == Type.STORAGE) {
            StorageAction a = StorageAction.SHOW_DETAILS_IMAGE;
            a.setData(file);
            EventBus.getDefault().post(a);
        }
        if (currentType == Type.INBOX) {
            InboxAction a = InboxAction.SHOW_DETAILS_IMAGE;
            a.setData(file);
            EventBus.getDefault().post(a);
        }
    }

    /**
     * Registers for storage and inbox events and binds the download service while the fragment is
     * visible, so an inbox download that is already running reattaches its progress listener. Bind
     * failures are printed and ignored.
     */
    @Override
    public void onResume() {
        EventBus.getDefault().register(this, StorageAction.class, InboxAction.class);

        try {

            getActivity().bindService(getIntent(""), serviceConnectionInboxDownload, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Mirrors onResume; unbinding when nothing was bound throws, and that exception is swallowed.
     */
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        try {

            getActivity().unbindService(serviceConnectionInboxDownload);
        } catch (Exception e) {

        }

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_details, null);
    }

    /**
     * ButterKnife binding and saveUIReferences must come before fillData, which writes into those
     * views, and fillData must come before setListeners' clicks can run, since the handlers read
     * the file it loads.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        saveUIReferences(view);
        fillData();
        setMenu();
        setListeners();
    }

    /**
     * Releases the ButterKnife bindings created in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Looks every view up again directly from the root and sets default button visibility: send,
     * download and delete visible, preview hidden until initPreviewButton decides.
     */
    private void saveUIReferences(View root) {
        fileName = (TextView) root.findViewById(R.id.file_name);
        fileSize = (TextView) root.findViewById(R.id.file_size);
        fileDescription = (TextView) root.findViewById(R.id.file_description);
        icon = (ImageView) root.findViewById(R.id.icon);
        btnPreview = (ImageView) root.findViewById(R.id.ivPreview);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        progressBubble = (RelativeLayout) root.findViewById(R.id.progress_bubble);
        tvFileModified = (TextView) root.findViewById(R.id.tvFileModified);
        tvFileCreated = (TextView) root.findViewById(R.id.tvFileCreated);
        tvFileDeleted = (TextView) root.findViewById(R.id.tvFileDeleted);
        tvFileExtension = (TextView) root.findViewById(R.id.tvFileExtension);
        tvFileDuration = (TextView) root.findViewById(R.id.tvFileDuration);
        bCancel = (Button) root.findViewById(R.id.bCancel);
        addressContainer = root.findViewById(R.id.address_container);
        addressToFrom = (TextView) root.findViewById(R.id.addresToFrom);
        addressMail = (TextView) root.findViewById(R.id.addressMail);

        btnSend = (ImageView) root.findViewById(R.id.ivSend);
        btnSend.setVisibility(View.VISIBLE);
        btnDownload = (ImageView) root.findViewById(R.id.ivDownload);
        btnDownload.setVisibility(View.VISIBLE);
        btnPreview.setVisibility(View.GONE);
        btnDelete = (ImageView) root.findViewById(R.id.ivDelete);
        btnDelete.setVisibility(View.VISIBLE);
        ibRename = (ImageButton) root.findViewById(R.id.ibEdit);
    }

    /**
     * Key priority is SENT, then INBOX, then storage; a bundle holding both FILE_KEY_INBOX and
     * FILE_KEY is treated as inbox. Each branch sets currentType and hides the buttons that do not
     * apply to that list.
     */
    private void fillData() {
        AppLog.d(TAG, "getArguments() - " + getArguments());
        if (getArguments() == null || (!getArguments().containsKey(FILE_KEY) && !getArguments().containsKey(FILE_KEY_INBOX) && !getArguments().containsKey(FILE_KEY_SENT)))
            AppLog.e(TAG, "No file Info was loaded");
        else {
            if (getArguments().containsKey(FILE_KEY_SENT)) {
                addressContainer.setVisibility(View.VISIBLE);
                currentType = Type.SENT;
                ibRename.setVisibility(View.GONE);
                file = (FolderItem) getArguments().getSerializable(FILE_KEY_SENT);
                // Expired sent files cannot be sent again, so the send button is shown only while
                // getExpired is false.
                if (!file.getExpired()) {
                    btnSend.setVisibility(View.VISIBLE);
                }
                else {
                    btnSend.setVisibility(View.GONE);
                }

                btnDownload.setVisibility(View.GONE);
                btnPreview.setVisibility(View.GONE);
                addressToFrom.setText("To:");
                addressMail.setText(file.getEmail());
            }
            else if (getArguments().containsKey(FILE_KEY_INBOX)) {
                addressContainer.setVisibility(View.VISIBLE);
                currentType = Type.INBOX;
                file = (FolderItem) getArguments().getSerializable(FILE_KEY_INBOX);
                ibRename.setVisibility(View.GONE);
                btnSend.setVisibility(View.GONE);
                initPreviewButton();
                // Inbox files without downloadable content get no download button.
                if (file.getHasDownloadable())
                    btnDownload.setVisibility(View.VISIBLE);
                else
                    btnDownload.setVisibility(View.GONE);
                addressToFrom.setText("From:");
                addressMail.setText(file.getEmail());
            }
            else {
                currentType = Type.STORAGE;
                // After a successful rename file already holds the server's updated item, so a
                // repeated fillData keeps it instead of reloading the stale one from the
                // arguments. Rename is only visible in this storage mode.
                if (file == null) file = (FolderItem) getArguments().getSerializable(FILE_KEY);
                initPreviewButton();
            }

            fileName.setText(file.getName());
            // getSize is a string that must hold a decimal byte count, since it is parsed with
            // Long.parseLong before formatting.
            if (file.getSize() != null)
                fileSize.setText(getActivity().getString(R.string.file_details_file_size, Utils.fileSize(getActivity(), Long.parseLong(file.getSize()))));
            fileDescription.setText(file.getDescription());
            // The thumbnail URL is the API image base URI followed by getThumb2; the default file
            // icon is used while loading and on any load error.
            Picasso.get().load(ApiHelper.getBaseUriForImages() + file.getThumb2()).placeholder(R.drawable.icon_file_default).error(R.drawable.icon_file_default).into(icon);
            tvFileModified.setText(getActivity().getString(R.string.label_format_modified, file.getDateModified()));
            tvFileCreated.setText(getActivity().getString(R.string.label_format_created, file.getDateCreated()));
            // The deleted-date label is always hidden here, though its text is still filled in.
            tvFileDeleted.setVisibility(View.GONE);
            tvFileDeleted.setText(getActivity().getString(R.string.label_format_deleted, file.getDateDeleted()));
            tvFileExtension.setText(getActivity().getString(R.string.label_format_extension, file.getExtension()));
            // Duration is hidden when it is null, empty or the literal string "false"; any other
            // string is shown through the duration format.
            if ((file.getDuration() == null) || ("false".equals(file.getDuration())) ||
                (file.getDuration().length() <= 0)) {

                tvFileDuration.setVisibility(View.GONE);
            }
            else {

                tvFileDuration.setText(getActivity().getString(R.string.label_format_duration, file.getDuration().toString()));
            }
        }
    }

    /**
     * Shows the preview only when a local downloaded copy found by the file name exists, is
     * non-empty and its extension is classified as an image; a zero-byte downloaded file keeps the
     * button hidden.
     */
    private void initPreviewButton() {
        if (btnPreview != null) {
            File fileDownloaded = FileUtil.getFileDownloaded(file.getName());
            if (fileDownloaded != null && fileDownloaded.exists()) {
                if (fileDownloaded != null && fileDownloaded.exists() && fileDownloaded.length() > 0 && FormatsUtil.AnalizeFile(file.getExtension()) == FormatsUtil.Format.Image)
                    btnPreview.setVisibility(View.VISIBLE);
                else
                    btnPreview.setVisibility(View.GONE);
            }
            else
                btnPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Asks whichever component listens for SetMenuAction to switch to the file details menu.
     */
    private void setMenu() {
        EventBus.getDefault().post(SetMenuAction.FILE_DETAILS_MENU);
    }

    private void setListeners() {
        // Storage files post StorageAction.SEND_FILES and sent files SentAction.SEND_FILES, each
        // with one-element id and name arrays; inbox mode hides this button and posts nothing.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentType == Type.STORAGE) {
                    StorageAction a = StorageAction.SEND_FILES;
                    a.setIds(new long[] { file.getId() });
                    a.setNames(new String[] { file.getName() });

                    EventBus.getDefault().post(a);
                }
                else if (currentType == Type.SENT) {
                    SentAction a = SentAction.SEND_FILES;
                    a.setIds(new long[] { file.getId() });
                    a.setNames(new String[] { file.getName() });

                    EventBus.getDefault().post(a);
                }
            }
        });

        // Opens the shared delete dialog for this single id with the FileType matching the current
        // list; when a StorageAction.DELETE_COMPLETE arrives, onEvent closes this screen.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Long[] fIds = new Long[] {file.getId()};

                if (currentType == Type.STORAGE) {
                    Dialog dialog = Dialogs.deleteFilesDialog(getActivity(), fIds, FileType.STORAGE);
                    dialog.show();
                }
                else if (currentType == Type.SENT) {
                    Dialog dialog = Dialogs.deleteFilesDialog(getActivity(), fIds, FileType.SENT);
                    dialog.show();
                }
                else if (currentType == Type.INBOX) {
                    Dialog dialog = Dialogs.deleteFilesDialog(getActivity(), fIds, FileType.INBOX);
                    dialog.show();
                }
            }
        });

        // Inbox downloads go through the notification service, first asking for a password when
        // the file has one; every other mode uses startStorageLoad. The cancel handler is set
        // again on each click so it exists once a download has been started.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                if (currentType == Type.INBOX) {
                    if (file.getHasPassword()) {
                        Dialog dialog = Dialogs.editTextCustomDialog(v1.getContext(), v1.getContext().getString(R.string.dialog_please_enter_password), "", v1.getResources().getString(R.string.action_menu_ok), v1.getResources().getString(R.string.action_menu_cancel), -1, new Dialogs.DialogConfirmListener<String>(){
                            @Override
                            public void clickOk(DialogInterface dialog, String password) {

                                downloadId = startInboxLoad(password);

                                AppLog.d(TAG, "InboxDownload - startDownload()");

                                // The bubble is shown immediately rather than waiting for the
                                // service's first callback, so the user sees the download begin.
                                progressBubble.setVisibility(View.VISIBLE);
                                bCancel.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void clickCancel(DialogInterface dialog, String name) {

                            }
                        });
                        dialog.show();
                    }
                    else {

                        downloadId = startInboxLoad(null);

                        AppLog.d(TAG, "InboxDownload - startDownload()");

                        progressBubble.setVisibility(View.VISIBLE);
                        bCancel.setVisibility(View.VISIBLE);
                    }
                }
                else {

                    downloadId = startStorageLoad();
                }

                // Cancel stops both possible download paths: the DownloadUtil singleton used for
                // storage files and the service binder used for inbox files.
                bCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        DownloadUtil instanceDownload = DownloadUtil.getInstance();

                        if (instanceDownload != null) {

                            instanceDownload.cancel();
                        }

                        if (fileDownloadBinder != null) {

                            // cancel download task
                            fileDownloadBinder.cancelDownload();
                        }
                    }
                });
            }
        });

        ibRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRenameDialog(v.getContext());
            }
        });
    }

    /**
     * The extension is stripped from the suggested name with replace, which removes every
     * occurrence, so "notes.txt.txt" with extension "txt" becomes "notes". The typed text gets the
     * extension appended again, so "draft" for a pdf is sent as "draft.pdf".
     */
    private void startRenameDialog(final Context context) {
        String fileName = file.getName();
        if (fileName.contains("." + file.getExtension())) {
            fileName = fileName.replace("." + file.getExtension(), "");
        }
        Dialog dialog = Dialogs.editTextCustomDialog(context, context.getString(R.string.prompt_rename), fileName, '/', new Dialogs.DialogConfirmListener<String>() {

            @Override
            public void clickOk(DialogInterface dialog, String text) {
                // The loading dialog is shown before validation, so the empty-name path must
                // dismiss it before returning.
                final Dialog loadingDialog = Dialogs.loadingDialog(context, context.getString(R.string.dialog_renaming_files));
                loadingDialog.show();
                if (TextUtils.isEmpty(text)) {
                    loadingDialog.dismiss();
                    Toast.makeText(context, context.getString(R.string.msg_file_name_cant_be_empty) + text, Toast.LENGTH_SHORT).show();
                    return;
                }
                Api.getDataService().renameFile(file.getId(), text + "." + file.getExtension(), new retrofit.Callback<GetFolderItemResponse>() {
                    @Override
                    public void success(GetFolderItemResponse getFolderItemResponse, Response response) {
                        if (getFolderItemResponse != null) {
                            List<SimpleError> errors = getFolderItemResponse.getErrors();
                            List<FolderItem> data = getFolderItemResponse.getData();
                            // A rename counts as successful only with no errors and at least one
                            // returned item; the first item replaces file and fillData redraws the
                            // screen with it.
                            if ((errors == null || errors.size() == 0) && data != null && data.size() > 0) {
                                file = data.get(0);
                                fillData();
                            }
                            else if (getActivity() != null) {
                                // Otherwise the first server error message is shown, or a generic
                                // unknown error if the list is empty.
                                if (errors != null && errors.size() > 0) {
                                    Toast.makeText(getActivity(), errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), context.getString(R.string.msg_unknown_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if (getActivity() != null) {
                            Toast.makeText(getActivity(), context.getString(R.string.msg_unknown_error), Toast.LENGTH_SHORT).show();
                        }
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Network or conversion failures show a not-renamed message; the loading
                        // dialog is dismissed on both success and failure paths.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), context.getString(R.string.msg_file_not_renamed), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void clickCancel(DialogInterface dialog, String name) {

            }
        });
        dialog.show();
    }

    /**
     * A completed storage delete removes this screen by popping it from the parent, which must be
     * a BaseFragment.
     */
    public void onEvent(StorageAction action) {
        switch (action) {
            case DELETE_COMPLETE:
                ((BaseFragment) getParentFragment()).popFragment();
                break;
        }
    }

    private static int downloadedCount = 0;

    private long downloadId;
    /**
     * Requires the parent fragment to be a ContainerLoadingFragment. Online, it starts a
     * single-file download through DownloadUtil and returns its id; offline, it hides the parent's
     * progress and returns -1.
     */
    private long startStorageLoad() {

        ContainerLoadingFragment parent = (ContainerLoadingFragment) getParentFragment();
        if (parent.checkInternetConnection()) {
            return DownloadUtil.getInstance().starSingleStorageDownload(getActivity(), this.file, new DownloadUtil.DownloadListener() {
                @Override
                public void startDownload() {
                    if (getActivity() != null) {
                        // Every callback goes through runOnUiThread before touching views, because
                        // the download may report from a background thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bCancel != null)
                                    bCancel.setVisibility(View.VISIBLE);
                                if (progressBubble != null)
                                    progressBubble.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void loadProgress(final long bytes_downloaded, final long bytes_full) {
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setMax((int) bytes_full);
                                progressBar.setProgress((int) bytes_downloaded);
                            }
                        }
                    });
                }

                @Override
                public void loadFinish(final int load_status, int file_id) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    if (bCancel != null)
                                        bCancel.setVisibility(View.GONE);
                                    if (progressBubble != null)
                                        progressBubble.setVisibility(View.GONE);

                                    // 16 - load failed, 666 - load canceled
                                    if (load_status == DownloadManager.STATUS_FAILED) {
                                        if (getActivity() != null)
                                            Toast.makeText(getActivity(), "Load failed!", Toast.LENGTH_SHORT).show();
                                    }
                                    else if (load_status == 666) {
                                        if (getActivity() != null)
                                            Toast.makeText(getActivity(), "Load canceled!", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        initPreviewButton();
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void loadException(final int status_code, final String messages) {
                }
            });
        }
        else {
            parent.showProgress(false);
            return -1;
        }
    }

    /**
     * Starting the service and then binding keeps the download running after onPause unbinds, and
     * binding delivers the binder that attaches this fragment's progress listener. It returns 0
     * whether or not the download started, and offline it only hides the parent's progress.
     */
    private long startInboxLoad(final String password) {

        ContainerLoadingFragment parent = (ContainerLoadingFragment) getParentFragment();
        if (parent.checkInternetConnection()) {

            Intent intent = getIntent(password);
            getActivity().startService(intent);
            try {

                getActivity().bindService(getIntent(password), serviceConnectionInboxDownload, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        else {

            parent.showProgress(false);
        }

        return 0;
    }

    /**
     * Builds the intent used both to start and to bind the download service, carrying the file and
     * the password, which may be null for files without one.
     */
    private Intent getIntent(String password) {

        Intent intent = new Intent(getActivity(), DownloadNotificationService.class);
        intent.putExtra("e.f.i.t", 0);
        intent.putExtra("e.f.i", file);
        intent.putExtra("passw", password);

        return intent;
    }

}
