/*
 * Shows the settings list and handles switching user. onViewCreated finds the views, fills the
 * list from every SettingsItem value and wires the listeners. Tapping a row posts the matching
 * SettingsItem on the default EventBus for another subscriber to act on. The switch-user view asks
 * AccountsSyncUtils to remove the account. Its asynchronous callback then either restarts at
 * LoginActivity, stops UploadNotificationService and posts LoginAction.SWITCH_USER, or shows a
 * toast when removal failed.
 */
package com.valnenor.dropsend.app.fragments.settings;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.actions.LoginAction;
import com.valnenor.dropsend.app.activities.login.LoginActivity;
import com.valnenor.dropsend.app.activities.settings.SettingsItem;
import com.valnenor.dropsend.app.adapters.SettingsAdapter;
import com.valnenor.dropsend.app.services.UploadNotificationService;
import com.valnenor.dropsend.app.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class SettingsFragment extends Fragment {

    private static final String TAG = StringUtils.tag(SettingsFragment.class);

    private ListView list;
    private View tvSwitchUser;
    private SettingsAdapter adapter;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views must be looked up first, because setting the adapter and attaching the listeners
        // both use the saved references.
        saveUIReferences(view);
        adapter = new SettingsAdapter(getActivity(), R.layout.list_item_settings, SettingsItem.values());
        list.setAdapter(adapter);
        setListeners();
    }

    private void saveUIReferences(View view) {
        list = (ListView) view.findViewById(R.id.list);
        tvSwitchUser = view.findViewById(R.id.tvSwitchUser);
    }

    private void setListeners() {

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, cast to int, indexes SettingsItem.values(), so this holds only while
                // the adapter's ids equal the enum ordinals; a row with id 2 posts the third item.
                SettingsItem item = SettingsItem.values()[(int) (id)];
                EventBus.getDefault().post(item);
            }
        });

        tvSwitchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AccountsSyncUtils.RemoveAccount(v.getContext(), new AccountManagerCallback<Boolean>() {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        // The callback can run after the fragment has left its activity; then
                        // getActivity() is null and the result is dropped.
                        if (getActivity() != null) {
                            boolean removed;
                            // Any exception from getResult, such as a cancelled or failed removal,
                            // counts as not removed.
                            try {
                                removed = future.getResult();
                            } catch (Exception e) {
                                removed = false;
                            }
                            if (removed) {
                                LoginAction action = LoginAction.SWITCH_USER;
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task
                                // and clears the current one, so Back cannot return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                                Intent serviceIntent = new Intent(getActivity(), UploadNotificationService.class);
                                getActivity().stopService(serviceIntent);

                                EventBus.getDefault().post(action);
                            } else {
                                Toast.makeText(getActivity(), "Account not delete", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    private void logout(){
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
