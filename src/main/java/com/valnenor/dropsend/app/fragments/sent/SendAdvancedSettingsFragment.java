/*
 * Dialog that edits per-send options kept in SettingsManager: a password, a download limit and an
 * expiration period. onCreateDialog inflates the form, fills each field from the stored settings
 * and wires the Save and Cancel buttons. Save only dismisses the dialog and notifies the listener;
 * nothing here writes the choices back, so they reach a caller only through the getters. The
 * getters read the views, which exist only after onCreateDialog has run.
 */
package com.valnenor.dropsend.app.fragments.sent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.adapters.DownloadLimitAdapter;
import com.valnenor.dropsend.app.adapters.ExpirationDaysAdapter;
import com.valnenor.dropsend.app.utils.SettingsManager;

public class SendAdvancedSettingsFragment extends DialogFragment {

	private EditText passwordView;

	private Spinner downloadsView;
	private Spinner expirationView;

	private OnSaveListener listener;

	private final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed before onSave runs, and with no listener set nothing reads
			// the choices.
			dialog.dismiss();

			if (listener != null) {
				listener.onSave();
			}
		}
	};

	private final DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_send_advanced_settings, null);

		builder.setView(contentView);

		builder.setNegativeButton(R.string.send_advanced_settings_cancel, cancel);
		builder.setPositiveButton(R.string.send_advanced_settings_save, save);

		initViews(contentView);

		return builder.create();
	}

	private void initViews(View view) {
		SettingsManager settings = SettingsManager.getInstance(view.getContext());

		passwordView = (EditText) view.findViewById(R.id.et_password);
		passwordView.setTypeface(Typeface.DEFAULT);
		passwordView.setTransformationMethod(new PasswordTransformationMethod());
		passwordView.setText(settings.getPassword());

		// The password field is made visible only for business accounts; otherwise it keeps the
		// visibility given in the layout.
		if (AccountsSyncUtils.isAccountBussines(view.getContext())) {
			passwordView.setVisibility(View.VISIBLE);
		}

		downloadsView = (Spinner) view.findViewById(R.id.sp_downloads);
		DownloadLimitAdapter downloadLimitAdapter = new DownloadLimitAdapter(getActivity(), 100);
		downloadsView.setAdapter(downloadLimitAdapter);
		downloadsView.setPrompt("Prompt");
		// The stored download count is used directly as the spinner position, so the default of 0
		// selects the first entry.
		downloadsView.setSelection(settings.getNumberOfDownloads());

		expirationView = (Spinner) view.findViewById(R.id.sp_expiration);
		ExpirationDaysAdapter expirationDaysAdapter = new ExpirationDaysAdapter(getActivity(), 14);
		expirationView.setAdapter(expirationDaysAdapter);
		expirationView.setPrompt("Prompt 2");
		// Stored days are 1-based and spinner positions 0-based: the default of 14 days selects
		// position 13.
		expirationView.setSelection(settings.getNumberOfDays() - 1);
	}

	public void setOnSaveListener(OnSaveListener listener) {
		this.listener = listener;
	}

	public String getPassword() {
		return passwordView.getText().toString();
	}

	public int getDownloadsLimit() {
		// Returns the raw spinner position as the limit.
		return downloadsView.getSelectedItemPosition();
	}

	public int getExpirationLimit() {
		// Returns the 0-based position, so the 14-day entry reads back as 13.
		return expirationView.getSelectedItemPosition();
	}

	/**
	 * Callback fired by Save after the dialog is dismissed.
	 */
	public interface OnSaveListener {

		void onSave();
	}
}
