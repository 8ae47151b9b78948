/*
 * Listens for broadcasts and, whenever ConnectionsUtil reports an internet connection at that
 * moment, posts InternetAction.INTERNET_ON on the default EventBus; a lost connection posts
 * nothing.
 */
package com.valnenor.dropsend.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnenor.dropsend.app.actions.InternetAction;
import com.valnenor.dropsend.app.manager.ConnectionsUtil;

import de.greenrobot.event.EventBus;

/**
 * This class receive network connection changes
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String TAG = "{NetworkChangeReceiver}";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectionsUtil.checkInternetConnection(context)) {
            EventBus.getDefault().post(InternetAction.INTERNET_ON);
        }
    }
}
