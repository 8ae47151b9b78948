/*
 * Hosts the home screen's child fragments and swaps them in answer to HomeAction events from the
 * default EventBus. It receives these events only between onResume and onPause. Each event either
 * resets the screen to HomeFragment, opens an upload screen, or leaves an upload screen when the
 * upload completes.
 */
package com.valnenor.dropsend.app.fragments.home;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.actions.HomeAction;
import com.valnenor.dropsend.app.activities.settings.SettingsActivity;
import com.valnenor.dropsend.app.fragments.loading.ContainerLoadingFragment;
import com.valnenor.dropsend.app.fragments.upload.FileUploadFragment;
import com.valnenor.dropsend.app.fragments.upload.UploadFragment;
import com.valnenor.dropsend.app.log.AppLog;

import de.greenrobot.event.EventBus;

public class HomeContainerFragment extends ContainerLoadingFragment {

    private static final String TAG = "{HomeContainerFragment}";

    /**
     * Stops onActivityCreated from placing HomeFragment a second time when this same instance gets
     * its view back.
     */
    private boolean mIsViewInited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.container_fragment, null);
        return v;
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a connection the menu only shows the loading progress and passes the item to the
        // superclass, so settings open only when online.
        if (!checkInternetConnection()) {
            showProgress(true);
        } else {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_settings) {
                openSettings();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    private void openSettings() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes only to HomeAction events, and only while resumed, so events posted while
        // paused do not change the child fragments.
        EventBus.getDefault().register(this, HomeAction.class);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEvent(HomeAction action) {
        // The process name is found by matching this process's pid among the running app processes
        // and is used only in the log line below.
        String processName = "";
        if (getActivity() != null) {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                }
            }
        }
        AppLog.d(TAG, "HomeAction -> ", action, Thread.currentThread().getName(), processName);
        switch (action) {
            case INIT_HOME:
                FragmentManager fragmentManager = getChildFragmentManager();
                // The entry count is read before the loop, so each popBackStackImmediate removes
                // exactly one of the existing entries and the stack ends empty before home is
                // shown.
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                for (int i = 0; i < backStackEntryCount; i++) {
                    fragmentManager.popBackStackImmediate();
                }
                initView();
                break;
            case UPLOAD_FILE:
                // SEND_FILE, which HomeFragment also posts, has no case in this switch and does
                // nothing here.
                replaceFragment(UploadFragment.newInstance(), true);
                break;

            case UPLOAD_FILE_STARTED:
                replaceFragment(FileUploadFragment.newInstance("key.home", action.getUploadDir(), action.getFiles()), true);
                break;
            case UPLOAD_FILE_COMPLETE:
                Fragment currentFragment = getCurrentFragment();
                // The back press happens only when an upload screen is on top, so a completion
                // that arrives after the user has left does not pop some other screen.
                if (currentFragment != null && (currentFragment instanceof UploadFragment ||
                        currentFragment instanceof FileUploadFragment)) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    private void initView() {
        replaceFragment(HomeFragment.newInstance(), false);
    }


} /* End of class HomeContainerFragment */
