/*
 * Shows the contacts in an indexed, fast-scrolling list and broadcasts the tapped contact over
 * EventBus. On view creation it looks up the list and uses the parent fragment as the loading
 * callback. It then turns progress on, builds an empty adapter, posts the contacts menu action and
 * fetches contacts asynchronously through the Retrofit data service. The response callback fills
 * the adapter and turns progress off on both success and failure. Failure also shows a toast while
 * the fragment is attached.
 */
package com.valnenor.dropsend.app.fragments.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.contacts.Contact;
import com.valnenor.dropsend.app.actions.ContactsAction;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.adapters.ContactsAdapter;
import com.valnenor.dropsend.app.fragments.loading.ShowLoading;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.GetContactsResponse;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.ui.view.IndexedListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactsFragment extends Fragment {

    private static final String TAG = "{ContactsFragment}";

    private IndexedListView contactsList;
    private ShowLoading loadingCallback;
    private ContactsAdapter adapter;
    private ArrayList<Contact> contacts;

    public enum Type {
        STORAGE, SENT
    }

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    public ContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs on every view creation, restored or not; requestContacts below fills the
        // adapter created here.
        saveUIReferences(view);
        if (loadingCallback != null) {
            loadingCallback.showProgress(true);
        }
        initInboxList();
        EventBus.getDefault().post(SetMenuAction.CONTACTS_MENU);
        requestContacts();
    }

    private void saveUIReferences(View view) {
        contactsList = view.findViewById(R.id.contact_list);
        // The cast requires the parent fragment to implement ShowLoading, otherwise
        // ClassCastException is thrown; with no parent the callback is null, which every later use
        // checks.
        loadingCallback = (ShowLoading) getParentFragment();
    }

    private void initInboxList() {
        // A fresh list and adapter are built on every view creation, and the request result later
        // replaces the adapter's items through setItems.
        contacts = new ArrayList<>();

        contactsList.setFastScrollEnabled(true);
        adapter = new ContactsAdapter(getActivity(), contacts);
        contactsList.setAdapter(adapter);
        AppLog.d(TAG, "Init Inbox List");

        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An enum constant is a single shared instance, so setContact overwrites the
                // previous selection; posting it sticky keeps the latest one for subscribers that
                // register later.
                ContactsAction action = ContactsAction.SELECT_CONTACT;
                // Rows whose item is not a Contact post nothing.
                if (adapter.getItem(position) instanceof Contact) {
                    action.setContact((Contact) adapter.getItem(position));
                    EventBus.getDefault().postSticky(action);
                }
            }
        });
    }

    private void requestContacts() {
        Api.getDataService().getContacts(new Callback<GetContactsResponse>() {
            @Override
            public void success(GetContactsResponse response, Response response2) {
                // A null body leaves the list empty but still hides progress.
                if (response != null) {
                    fillData(response.getData());
                }
                if (loadingCallback != null) {
                    loadingCallback.showProgress(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (loadingCallback != null) {
                    loadingCallback.showProgress(false);
                }
                // getActivity is null once the fragment is detached, so the toast is skipped if
                // the response arrives after the screen is gone.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.msg_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void fillData(List<Contact> list) {
        adapter.setItems(list);
    }
}
