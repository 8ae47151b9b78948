/*
 * Broadcast receiver with an empty onReceive, so a broadcast delivered to it has no effect.
 */
package com.valnenor.dropsend.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
