/*
 * Main screen with four tabs, home, inbox, sent and storage, each hosting a container fragment
 * that keeps its own back stack. Back pops the current tab's stack and finishes the activity once
 * nothing is left to pop. For uploads it binds to the service behind FileUploadFragment.getIntent,
 * relays progress to a custom action bar shown by showUploadActionBar, and handles "upload.cancel"
 * intents. Files picked in the gallery come back through onActivityResult, are turned into file
 * paths and are posted as sticky UploadAction events. HomeAction events switch tabs, and are
 * received only while the activity is resumed.
 */
package com.valnenor.dropsend.app.activities;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTabHost;

import com.valnenor.dropsend.IUploadListener;
import com.valnenor.dropsend.IUploadServices;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.actions.HomeAction;
import com.valnenor.dropsend.app.actions.StorageAction;
import com.valnenor.dropsend.app.actions.UploadAction;
import com.valnenor.dropsend.app.fragments.BaseFragment;
import com.valnenor.dropsend.app.fragments.home.HomeContainerFragment;
import com.valnenor.dropsend.app.fragments.inbox.InboxContainerFragment;
import com.valnenor.dropsend.app.fragments.sent.SentContainerFragment;
import com.valnenor.dropsend.app.fragments.storage.StorageContainerFragment;
import com.valnenor.dropsend.app.fragments.storage.StorageListFragment;
import com.valnenor.dropsend.app.fragments.upload.FileUploadFragment;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.manager.DownloadUtil;
import com.valnenor.dropsend.app.services.DownloadNotificationService;
import com.valnenor.dropsend.app.utils.UriToFileUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NavigationActivity extends BaseActivity {
	private static final String TAG = "{NavigationActivity}";
	private static final String HOME_TAG = "HOME_TAG";
	private static final String INBOX_TAG = "INBOX_TAG";
	private static final String SENT_TAG = "SENT_TAG";
	private static final String STORAGE_TAG = "STORAGE_TAG";
	private FragmentTabHost mTabHost;
	/**
	 * Null until the upload service connects; the cast to the local Stub type means the service
	 * runs in this process.
	 */
	private IUploadServices.Stub uploaderServiceConnector;
	/**
	 * Records a cancel request made before the service connected, so that it can be applied in
	 * onServiceConnected.
	 */
	private boolean isUploadCanceled;
	/**
	 * While true, the options menu is suppressed and the custom upload bar is in the action bar.
	 */
	private boolean isShowingStateUploadBar = false;
	private ActionBar actionBar;
	ServiceConnection serviceConnectionUpload = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				uploaderServiceConnector = (IUploadServices.Stub) service;
				// A cancel requested before the binding finished is applied here, as soon as the
				// binder is available.
				if (isUploadCanceled) uploaderServiceConnector.cancelUpload();
				uploaderServiceConnector.addUploadListener(new IUploadListener() {
					@Override
					public void onStartUpload(String uploadId) throws RemoteException {

					}

					@Override
					public void onFinishUpload(String uploadId) throws RemoteException {

					}

					@Override
					public void onUploadProgress(String uploadId, long byteToUploadCurrentFile, int fileCount, int filesUploaded, long uploadedBytesCurrentFile, long byteSizeCurrentFile, long uploadedBytesAll, long byteSizeAll) throws RemoteException {
						// The progress bar is a view, so it is updated on the UI thread whatever
						// thread delivers the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// pb exists only after showUploadActionBar has inflated the upload
								// bar.
								if (pb != null) {
									// Scaled down so that sizes over 2 GB still fit the bar's int range.
									long scale = byteSizeAll / Integer.MAX_VALUE + 1;
									// Example: byteSizeAll = 5,000,000,000 gives scale =
									// 5,000,000,000 / 2,147,483,647 + 1 = 3, so the max is
									// 1,666,666,666; under 2 GB the scale is 1 and bytes map
									// directly.
									pb.setMax((int) (byteSizeAll / scale));
									pb.setProgress((int) (uploadedBytesAll / scale));
								}
							}
						});

					}

					@Override
					public void onUploadError(String uploadId, int code) throws RemoteException {

					}

					@Override
					public void onFinish(int fileCount, boolean isClear) throws RemoteException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// When the service reports the batch finished, the upload bar is
								// replaced by the normal action bar.
								initDefaultActionBar();
							}
						});
					}

					@Override
					public void onFileCountChanged(int fileCount) throws RemoteException {

					}

					@Override
					public IBinder asBinder() {
						return null;
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/* FILE DOWNLOAD */
	private DownloadNotificationService.FileDownloadBinder downloadServiceConnector;
	private boolean isDownloadCanceled = false;
	private ServiceConnection serviceConnectionDownload = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
			downloadServiceConnector = (DownloadNotificationService.FileDownloadBinder) serviceBinder;
			if (isDownloadCanceled) downloadServiceConnector.cancelDownload();
			downloadServiceConnector.setDownloadListener(new DownloadUtil.DownloadListener() {
				@Override
				public void startDownload() {
					AppLog.d(TAG, "startDownload()");
				}

				@Override
				public void loadProgress(long downloaded, long total) {
					AppLog.d(TAG, String.format("loadProgress - %d B from %d B", downloaded, total));
				}

				@Override
				public void loadFinish(int folderId, int fileId) {
					AppLog.d(TAG, "loadFinish() <- " + folderId, fileId);
				}

				@Override
				public void loadException(int fileId, String reason) {
					AppLog.d(TAG, String.format("loadException %d -> %s", fileId, reason));
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);

		initView();
		initActionBar();

		// Cleared before onNewIntent so that only a launch intent carrying "upload.cancel" sets
		// it.
		isUploadCanceled = false;
		// The launching intent goes through the same handler that later intents use.
		onNewIntent(getIntent());
	}

	private void initView() {
		mTabHost = findViewById(android.R.id.tabhost);

		// Tab fragments are placed in the real_tab_content container, not in the TabHost's own
		// content view.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
		addCustomTab(this, getString(R.string.tab_home), HOME_TAG, HomeContainerFragment.class, mTabHost);
		addCustomTab(this, getString(R.string.tab_inbox), INBOX_TAG, InboxContainerFragment.class, mTabHost);
		addCustomTab(this, getString(R.string.tab_sent), SENT_TAG, SentContainerFragment.class, mTabHost);
		addCustomTab(this, getString(R.string.tab_storage), STORAGE_TAG, StorageContainerFragment.class, mTabHost);

		if (Build.VERSION.SDK_INT > 10) {
			mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		} else {
			mTabHost.getTabWidget().setDividerDrawable(null);
		}

		mTabHost.getTabWidget().setBackgroundColor(getResources().getColor(R.color.tab_indicator_bg));

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabName) {
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard left open by the previous tab.
				manager.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);
			}
		});
	}

	public void setHomeTab() {
		// Index 0 is the home tab because it is added first in initView.
		mTabHost.setCurrentTab(0);
	}

	private void addCustomTab(Context ctx, String name, String tag, Class<?> type, FragmentTabHost host) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.custom_tab, null);
		TextView tvText = view.findViewById(R.id.tv_text);
		tvText.setText(name);
		TabHost.TabSpec tabSpec = host.newTabSpec(tag);
		tabSpec.setIndicator(view);
		// FragmentTabHost uses the tab tag as the fragment tag, which is what lets onBackPressed
		// find each container with findFragmentByTag.
		host.addTab(tabSpec, type, null);
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setIcon(R.drawable.dropsend_actionbar_logo);
	}

	//region onBackPressed()
	/**
	 * Handle back pressed.
	 * <p/>
	 * Pops the back stack of the current tab's container fragment; finishes the activity when nothing was popped.
	 */
	@Override
	public void onBackPressed() {
		String currentTabTag = mTabHost.getCurrentTabTag();
		// Starts true, so a tab tag matching none of the four branches finishes the activity.
		boolean exitOnBack = true;

		if (currentTabTag.equals(HOME_TAG)) {
			BaseFragment homeFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(HOME_TAG);
			// popFragment returns true when the container had a fragment to pop, and then the
			// activity stays open.
			exitOnBack = !homeFragment.popFragment();
		} else if (currentTabTag.equals(INBOX_TAG)) {
			BaseFragment homeFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(INBOX_TAG);
			exitOnBack = !homeFragment.popFragment();
		} else if (currentTabTag.equals(SENT_TAG)) {
			BaseFragment homeFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(SENT_TAG);
			exitOnBack = !homeFragment.popFragment();
		} else if (currentTabTag.equals(STORAGE_TAG)) {
			BaseFragment homeFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(STORAGE_TAG);
			exitOnBack = !homeFragment.popFragment();
		}

		if (exitOnBack) {
			//Current tab was not on back history stack, so it has to be exited
			this.finish();
		}
	}
	//endregion

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Cancelling binds the service and also calls cancelUpload directly when it is already
			// connected; if it is not, onServiceConnected applies the cancel through
			// isUploadCanceled.
			if (intent.getAction() != null && intent.getAction().equals("upload.cancel")) {
				isUploadCanceled = true;
				try {
					bindService(FileUploadFragment.getIntent(this), serviceConnectionUpload, Context.BIND_AUTO_CREATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (uploaderServiceConnector != null)
					try {
						uploaderServiceConnector.cancelUpload();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			} else {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Any other intent cancels the notification with this fixed id.
				notificationManager.cancel(1518841882);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The gallery is started by StorageListFragment, and its result is delivered to this
		// activity.
		if (resultCode == RESULT_OK && requestCode == StorageListFragment.GALLERY_INTENT_CALLED) {
			// A multi-select result arrives as ClipData; a single pick arrives only as getData.
			if (data != null && data.getClipData() != null) {
				ClipData clipData = data.getClipData();
				ArrayList<String> uriList = new ArrayList<>();
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					Uri itemUri = item.getUri();
					// Each content URI is turned into a file path, and the upload flow receives
					// paths, not URIs.
					String filePath = UriToFileUtil.getFileFromUri(getApplicationContext(), itemUri).getPath();
					uriList.add(filePath);
				}
				// The data is stored on the shared enum constant itself before the constant is
				// posted as the event.
				UploadAction.FILES_SELECTED.setData(uriList);
				// Sticky posting keeps the event for subscribers that register after it is sent,
				// such as a fragment created later.
				EventBus.getDefault().postSticky(UploadAction.FILES_SELECTED);
			} else if (data != null) {
				Uri uri = data.getData();

				if (uri != null) {
					AppLog.d("Debug", "File path: " + UriToFileUtil.getFileFromUri(getApplicationContext(), uri).getAbsolutePath());
					String filePath = UriToFileUtil.getFileFromUri(getApplicationContext(), uri).getPath();
					UploadAction.FILE_SELECTED.setData(filePath);
					EventBus.getDefault().postSticky(UploadAction.FILE_SELECTED);
				}
			}
		}
	}

	// region EVENT BUS Filter State Listener
	@Override
	public void onResume() {
		super.onResume();
		// Registered for HomeAction between onResume and onPause only, so tab switches happen only
		// while this screen is in front.
		EventBus.getDefault().register(this, HomeAction.class);
	}

	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	public void onEvent(HomeAction action) {
		switch (action) {
			case SEND_FILE:
				// The tab is switched before the sticky event is posted, so the storage container
				// receives the selection mode whether it already exists or is created by the
				// switch.
				mTabHost.setCurrentTabByTag(STORAGE_TAG);
				EventBus.getDefault().postSticky(StorageAction.SET_SEND_SELECTION_MODE);
				break;
			case INIT_HOME:
				setHomeTab();
				break;

			default:
				break;
		}
	}

	// endregion

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false here keeps the menu from being displayed while the upload bar is shown.
		if (isShowingStateUploadBar) {
			MenuItem menuItem = menu.findItem(R.id.menu_upload);
			if (menuItem != null) menuItem.setVisible(false);
			menuItem = menu.findItem(R.id.menu_settings);
			if (menuItem != null) menuItem.setVisible(false);
			return false;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false here means no menu is shown while the upload bar is in place.
		if (isShowingStateUploadBar) return false;
		return super.onCreateOptionsMenu(menu);
	}

	// region ActionBar
	public void showUploadActionBar() {
		// The flag must be set before invalidateOptionsMenu, which calls the menu callbacks that
		// read it.
		isShowingStateUploadBar = true;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(null);
		actionBar.setIcon(R.drawable.ic_null);
		invalidateOptionsMenu();

		actionBar.setDisplayShowHomeEnabled(false);
		ActionBar.LayoutParams layoutParms = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

		LayoutInflater inflater = LayoutInflater.from(this);
		View actionBarLayout = inflater.inflate(R.layout.layout_upload_action_bar, null);

		ImageView cancel = actionBarLayout.findViewById(R.id.ivCancel);
		// Kept in a field so the upload progress callback can update this bar.
		pb = actionBarLayout.findViewById(R.id.pbActionProgress);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel icon restores the default action bar.
				initDefaultActionBar();
			}
		});

		actionBar.setCustomView(actionBarLayout, layoutParms);
		actionBar.setDisplayShowCustomEnabled(true);
		try {
			// Binding delivers the listener that feeds pb and restores the bar when the upload
			// finishes.
			bindService(FileUploadFragment.getIntent(this), serviceConnectionUpload, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initDefaultActionBar() {
		// Cleared before invalidateOptionsMenu so the rebuilt menu is shown again.
		isShowingStateUploadBar = false;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(null);
		initActionBar();
		invalidateOptionsMenu();
	}
	// endregion

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// unbindService throws when this connection was never bound, for example when no
			// upload bar was shown, so the exception is caught.
			unbindService(serviceConnectionUpload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
