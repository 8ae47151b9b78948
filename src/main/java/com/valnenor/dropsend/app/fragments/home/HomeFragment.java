/*
 * Shows the home screen's send and upload buttons, which post HomeAction events instead of
 * switching screens directly. It also uses its parent fragment to show or hide the loading
 * progress based on connectivity.
 */
package com.valnenor.dropsend.app.fragments.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.actions.HomeAction;
import com.valnenor.dropsend.app.fragments.BaseFragment;
import com.valnenor.dropsend.app.fragments.loading.ShowLoading;

import de.greenrobot.event.EventBus;

public class HomeFragment extends BaseFragment {

    private Button btnSendFile;
    private Button btnUploadFile;
    private ShowLoading loadingCallback;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.fragment_home, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        saveUIReferences(view);
        setListeners();
    }

    private void saveUIReferences(View v) {
        btnSendFile = (Button) v.findViewById(R.id.bt_send);
        btnUploadFile = (Button) v.findViewById(R.id.bt_upload);
        // The parent fragment must implement ShowLoading, or this cast throws ClassCastException.
        loadingCallback = (ShowLoading) getParentFragment();
    }

    private void setListeners() {
        btnUploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeAction action = HomeAction.UPLOAD_FILE;
                // The container fragment handles UPLOAD_FILE by opening the upload screen.
                EventBus.getDefault().post(action);
            }
        });

        btnSendFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeAction action = HomeAction.SEND_FILE;
                EventBus.getDefault().post(action);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume, so returning to the screen updates the progress state
        // to match the current connection.
        if (!checkInternetConnection()) {
            loadingCallback.showProgress(true);
        } else {
            loadingCallback.showProgress(false);
        }
    }
}
