/*
 * Base class for the app's activities, tying each subclass to login state. While an instance
 * exists it is registered on the default EventBus for LoginAction events, from onCreate until
 * onDestroy. onResume sends the user to LoginActivity when no account is stored. A SWITCH_USER
 * event finishes the activity unless the subclass overrides finishMeOnLogout to return false.
 */
package com.valnenor.dropsend.app.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.actions.LoginAction;
import com.valnenor.dropsend.app.activities.login.LoginActivity;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.utils.StringUtils;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String ACTION_FINISH_ON_LOGOUT = "com.valnenor.dropsend.action.finish_on_logout";
    private static final String TAG = StringUtils.tag(BaseActivity.class);

    public BaseActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for LoginAction only, so onEvent(LoginAction) below is the handler this
        // registration feeds.
        EventBus.getDefault().register(this, LoginAction.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // redirect to login screen if no accounts exist
        if (AccountsSyncUtils.getAccounts(this).length == 0 && !(this instanceof LoginActivity)) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            // Finishing keeps the account-less screen off the back stack, so Back from login
            // cannot return to it.
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onEvent(LoginAction action) {
        boolean finish = false;
        // Only SWITCH_USER can finish the activity; every other LoginAction value leaves it open.
        switch (action) {
            case SWITCH_USER:
                finish = finishMeOnLogout();
                break;
            default:
        }

        if (finish) {
            AppLog.d(TAG, "finish on logout " + this.getClass().getName());
            this.finish();
        }
    }

    /**
     * Hook for subclasses: returning false keeps that screen open when the user is switched.
     */
    protected boolean finishMeOnLogout() {
        return true;
    }
}
