/*
 * Builds the app's dialogs: confirmations for deleting files or storage folders, the advanced
 * send-settings popup, a blocking progress dialog, and dialogs for editing one line of text. The
 * delete confirmations show a progress dialog, pick a delete call on the data service by item
 * type, and hide that progress dialog from the Retrofit callback when the request ends. After a
 * successful delete they post a matching DELETE_COMPLETE action on the default EventBus, so
 * screens can refresh. The text dialogs report the entered text through DialogConfirmListener. The
 * delete and custom text builders return a dialog that is not yet shown, so the caller must call
 * show().
 */
package com.valnenor.dropsend.app.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.FileType;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.actions.InboxAction;
import com.valnenor.dropsend.app.actions.SentAction;
import com.valnenor.dropsend.app.actions.StorageAction;
import com.valnenor.dropsend.app.fragments.sent.SendAdvancedSettingsFragment;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.GetFoldersResponse;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.app.utils.SettingsManager;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class Dialogs {
    private static final String TAG = "{Dialogs}";

    /**
     * Asks for confirmation before deleting the given ids of one FileType; the type selects both
     * the delete endpoint and the action class posted on success.
     */
    public static Dialog deleteFilesDialog(final Context context, final Long[] ids, final FileType type) {

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        // A translucent, title-less dialog stretched to the whole window, so the layout draws its
        // own backdrop and buttons.
        dialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);

        dialog.setContentView(R.layout.dialog_delete_files);

        // Only a multi-item delete changes the message, so a single id keeps the layout's default
        // text.
        if (ids.length > 1)
            ((TextView) dialog.findViewById(R.id.msg)).setText(R.string.delete_files_dialog_message_few_files);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation closes before the request starts, and the progress dialog takes
                // its place until the callback runs.
                dialog.cancel();
                final Dialog loadingDialog = loadingDialog(context, context.getString(R.string.msg_deleting_file));
                loadingDialog.show();
                Callback<GetFoldersResponse> callback = new Callback<GetFoldersResponse>() {
                    @Override
                    public void success(GetFoldersResponse getFilesResponse, Response response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // A null body counts as neither success nor failure: the progress dialog
                        // closes, but no toast appears and no event is posted.
                        if (getFilesResponse != null) {
                            // The toast joins a singular or plural prefix with a shared suffix;
                            // for example one id uses dialog_delete_file_was and three ids use
                            // dialog_delete_file_were.
                            Toast.makeText(context, new StringBuilder().append(ids.length == 1 ? context.getString(R.string.dialog_delete_file_was) : context.getString(R.string.dialog_delete_file_were)).append(context.getString(R.string.dialog_delete_delete_success)).toString(), Toast.LENGTH_SHORT).show();
                            switch (type) {
                                case INBOX:
                                    InboxAction incomingDeleteComplete = InboxAction.DELETE_COMPLETE;
                                    EventBus.getDefault().post(incomingDeleteComplete);
                                    AppLog.d(TAG, "DELETE COMPLETE -> "+incomingDeleteComplete);
                                    break;
                                case SENT:
                                    SentAction sentDeleteComplete = SentAction.DELETE_COMPLETE;
                                    EventBus.getDefault().post(sentDeleteComplete);
                                    AppLog.d(TAG, "DELETE COMPLETE -> "+sentDeleteComplete);
                                    break;
                                case STORAGE:
                                    StorageAction storageDeleteComplete = StorageAction.DELETE_COMPLETE;
                                    EventBus.getDefault().post(storageDeleteComplete);
                                    AppLog.d(TAG, "DELETE COMPLETE -> "+storageDeleteComplete);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast.makeText(context, context.getString(R.string.msg_something_wrong), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                    }
                };

                // The same callback serves all three endpoints, so the success branch must switch
                // on type again to post the right action.
                switch (type) {

                    case INBOX:
                        Api.getDataService().deleteReceivedFiles(ids, callback);
                        break;
                    case SENT:
                        Api.getDataService().deleteSentFiles(ids, callback);
                        break;
                    case STORAGE:
                        Api.getDataService().deleteStorageFiles(ids, callback);
                        break;
                }
            }
        });
        return dialog;
    }


    /**
     * Opens the send-settings fragment, and on save writes its values into the shared
     * SettingsManager.
     */
    public static void showSettingsPopup(final Context context, final FragmentManager fm) {
        final SendAdvancedSettingsFragment fragment = new SendAdvancedSettingsFragment();
        fragment.setOnSaveListener(new SendAdvancedSettingsFragment.OnSaveListener() {
            @Override
            public void onSave() {
                SettingsManager settingsManager = SettingsManager.getInstance(context);


                // Only business accounts keep a password; for all other accounts the stored
                // password is set to the empty string.
                if (AccountsSyncUtils.isAccountBussines(context)) {
                    settingsManager.setPassword(fragment.getPassword());
                } else {
                    settingsManager.setPassword("");
                }

                settingsManager.setNumberOfDownloads(fragment.getDownloadsLimit());
                // The stored day count is the fragment's expiration value plus one, so a value of
                // 6 is saved as 7.
                settingsManager.setNumberOfDays(fragment.getExpirationLimit() + 1);

                Toast.makeText(context, context.getString(R.string.dialog_msg_send_settings_saved), Toast.LENGTH_LONG).show();
            }
        });
        fragment.show(fm, "advanced_settings");
    }


    /**
     * Confirms and deletes storage folders, reusing the file-delete layout and its single or
     * plural message rule.
     */
    public static Dialog deleteFolderDialog(final Context context, final Long[] ids) {

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);

        dialog.setContentView(R.layout.dialog_delete_files);


        if (ids.length > 1)
            ((TextView) dialog.findViewById(R.id.msg)).setText(R.string.delete_files_dialog_message_few_files);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                final Dialog loadingDialog = loadingDialog(context, context.getString(R.string.msg_deleting_folders));
                loadingDialog.show();
                Callback<GetFoldersResponse> callback = new Callback<GetFoldersResponse>() {
                    @Override
                    public void success(GetFoldersResponse getFoldersResponse, Response response) {
                        // Unlike the file delete, success here does not check the response for
                        // null, so the toast and StorageAction.DELETE_COMPLETE follow any
                        // successful reply.
                        Toast.makeText(context, new StringBuilder().append(ids.length == 1 ? context.getString(R.string.msd_folder_was) : context.getString(R.string.msg_folders_were)).append(context.getString(R.string.msg_deleted_sucees_end)).toString(), Toast.LENGTH_SHORT).show();

                        if (loadingDialog != null) {
                            loadingDialog.cancel();

                        }
                        StorageAction storageDeleteComplete = StorageAction.DELETE_COMPLETE;
                        EventBus.getDefault().post(storageDeleteComplete);

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast.makeText(context, context.getString(R.string.msg_something_wrong), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                    }
                };

                Api.getDataService().deleteStorageFolders(ids, callback);

            }
        });
        return dialog;
    }


    /**
     * Shows an indeterminate progress dialog at once and returns it; it cannot be cancelled by the
     * user, so the code that created it must dismiss or cancel it.
     */
    public static Dialog loadingDialog(Context context, String msg) {
        ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(msg);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Shows a system AlertDialog holding a plain text field prefilled with oldText, and passes the
     * current text to the listener on either button.
     */
    public static Dialog editTextDialog(Context context, String title, String oldText, final DialogConfirmListener<String> dialogConfirmListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);

        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setTextAppearance(context, R.style.EditTextAppTheme);
        input.setText(oldText);
        input.setTextColor(context.getResources().getColor(android.R.color.white));
        alert.setView(input);

        // The builder's setOnDismissListener only exists from API 17, so older devices skip this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            alert.setOnDismissListener(null);

        alert.setPositiveButton(context.getString(R.string.ok_upper), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialogConfirmListener.clickOk(dialog, input.getText().toString());
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(context.getString(R.string.cancel_upper), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialogConfirmListener.clickCancel(dialog, input.getText().toString());
                dialog.cancel();
            }
        });
        // show() creates and displays the AlertDialog, so unlike the custom variants this dialog
        // is already on screen when returned.
        return alert.show();
    }

    /**
     * Passing -1 as the maximum length means no length filter, because only values above zero add
     * one.
     */
    public static Dialog editTextCustomDialog(final Context context, String title, final String oldText, final DialogConfirmListener<String> dialogConfirmListener) {
        return editTextCustomDialog(context, title, oldText, -1, dialogConfirmListener);
    }

    public static Dialog editTextCustomDialog(final Context context, String title, final String oldText, final int maxLength, final DialogConfirmListener<String> dialogConfirmListener) {
        // Uses the save and cancel strings as button labels.
        return editTextCustomDialog(context, title, oldText, context.getResources().getString(R.string.save), context.getResources().getString(R.string.action_menu_cancel), maxLength, dialogConfirmListener);
    }

    /**
     * Builds a full-screen text dialog whose OK button refuses empty input; oldText must not be
     * null, since its length is read.
     */
    public static Dialog editTextCustomDialog(final Context context, final String title, final String oldText, String okText, String cancelText, final int maxLength, final DialogConfirmListener<String> dialogConfirmListener) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        window.setLayout(MATCH_PARENT, MATCH_PARENT);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the field and buttons stay
        // visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(R.layout.dialog_conteiner);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final EditText input = (EditText) inflate.inflate(R.layout.edit_text_white, null);
        input.setText(oldText);
        // Puts the caret after the existing text so typing appends to it.
        if (oldText.length() > 0)
            input.setSelection(oldText.length());

        // For example, a maxLength of 20 stops input at 20 characters, while 0 or -1 sets no
        // limit.
        if (maxLength > 0)
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        ((FrameLayout) dialog.findViewById(R.id.conteiner)).addView(input);

        TextView okBtn = (TextView) dialog.findViewById(R.id.ok);
        okBtn.setText(okText);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows an error on the field and leaves the dialog open, so clickOk
                // never receives an empty string.
                if (input.getText().length() == 0) {
                    input.setError(v.getContext().getString(R.string.error_name_cant_empty));
                } else {
                    dialogConfirmListener.clickOk(dialog, input.getText().toString());
                    // The keyboard is hidden by the field's window token before dismissing, so it
                    // does not stay open over the screen below.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    dialog.dismiss();
                }
            }
        });

        TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancel);
        cancelBtn.setText(cancelText);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also passes the current text, even if the user edited it.
                dialogConfirmListener.clickCancel(dialog, input.getText().toString());
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.cancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Callbacks for the text dialogs: each gets the dialog and the field's text at the moment of
     * the click.
     */
    public interface DialogConfirmListener<T> {
        public void clickOk(DialogInterface dialog, T newValue);

        public void clickCancel(DialogInterface dialog, T newValue);
    }
}
