/*
 * Checks that a connectivity broadcast makes the upload screen fill in its free-space text again.
 * The test logs in, waits for Home's view, opens the upload screen, waits until the storage size
 * text is filled, blanks it, sends the broadcast and then waits for the text to return.
 */
package com.valnenor.dropsend.app.fragments.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.app.fragments.BaseFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

public class ConnectivityTest extends StubTest {

    @Test
    public void aConnectivityChangeRefreshesTheUploadScreen() throws Exception {
        Activity shell = loginBusiness();
        final BaseFragment home = (BaseFragment) ((FragmentActivity) shell).getSupportFragmentManager().findFragmentByTag("HOME_TAG");
        // The current fragment and its view appear after login returns, so the test waits for both
        // before clicking.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.getCurrentFragment() != null && home.getCurrentFragment().getView() != null;
            }
        });
        home.getCurrentFragment().getView().findViewById(R.id.bt_upload).performClick();
        final TextView free = waitFor(new Callable<TextView>() {
            public TextView call() {
                if (!(home.getCurrentFragment() instanceof UploadFragment)) return null;
                TextView size = home.getCurrentFragment().getView().findViewById(R.id.tvStorageSize);
                return size.length() > 0 ? size : null;
            }
        });
        // With the text blanked, any later non-empty value must come from a reload after the
        // broadcast, not from the first load.
        free.setText("");

        shell.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return free.length() > 0;
            }
        });
    }
}
