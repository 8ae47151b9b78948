/*
 * Base fragment that switches one layout between three views: a loading indicator with a message,
 * the content container and a no-connection notice. Subclass layouts must hold the ids looked up
 * in onViewCreated, and that method has to run before showProgress or setStatusMessage touch the
 * fields. When offline, showProgress waits one second on the loading view's queue before showing
 * the notice. It keeps the queued runnable so a later call can cancel it.
 */
package com.valnenor.dropsend.app.fragments.loading;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.fragments.BaseFragment;

public abstract class ContainerLoadingFragment extends BaseFragment implements ShowLoading {

	private static final String TAG = "{ContainerLoadingFragment}";

	protected View mLoginStatusView;

	protected View mNoInternetConnection;

	protected TextView mLoginStatusMessageView;

	protected View mFragmentView;

	private Runnable mOfflineRunnable;

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These lookups fill the fields that showProgress and setStatusMessage use; a layout
		// missing one of these ids leaves that field null.
		mFragmentView = view.findViewById(R.id.container_framelayout);

		mLoginStatusView = view.findViewById(R.id.login_status);
		mNoInternetConnection = view.findViewById(R.id.tvNoInternet);

		mLoginStatusMessageView = (TextView) view.findViewById(R.id.login_status_message);
	}

	@Override
	public void showProgress(final boolean show) {
		// Every call starts from the loading state, and the branches below set the final one. An
		// offline view still queued from an earlier call is dropped.
		mLoginStatusView.removeCallbacks(mOfflineRunnable);
		mLoginStatusView.setVisibility(View.VISIBLE);
		mFragmentView.setVisibility(View.GONE);
		mNoInternetConnection.setVisibility(View.GONE);

		// Offline, the show flag is ignored: the loading view stays up for 1000 ms, then the
		// notice and a toast replace it.
		if (!checkInternetConnection()) {
			mLoginStatusView.postDelayed(mOfflineRunnable = new Runnable() {

				@Override
				public void run() {
					mLoginStatusView.setVisibility(View.GONE);
					mFragmentView.setVisibility(View.GONE);
					mNoInternetConnection.setVisibility(View.VISIBLE);
					Toast.makeText(mLoginStatusView.getContext(), mLoginStatusView.getContext().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
				}
			}, 1000);
		}
		else {
			// Online, show true leaves loading visible with content hidden; false hides loading
			// and shows the content.
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mFragmentView.setVisibility(show ? View.GONE : View.VISIBLE);
			mNoInternetConnection.setVisibility(View.GONE);
		}
	}

	@Override
	public void setStatusMessage(String message) {
		mLoginStatusMessageView.setText(message);
	}

	@Override
	public void setStatusMessage(int resId) {

		// Resolves the id through the activity, so the fragment must be attached when this is
		// called.
		mLoginStatusMessageView.setText(getActivity().getString(resId));

	}

}
