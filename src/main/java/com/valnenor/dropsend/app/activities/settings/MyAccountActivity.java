/*
 * Shows the user's profile and account usage as a list of eight disabled label rows. onCreate
 * chains two requests through the retrofit data service. The account request runs first, and the
 * user-info request is made only when the account status reads "1". The user-info success stores
 * the user and calls refreshList, which formats the user fields and account figures with the
 * helper methods. setMode swaps the spinner and the list while the requests run.
 */
package com.valnenor.dropsend.app.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.DSUser;
import com.valnenor.dropsend.app.adapters.IronAdapter;
import com.valnenor.dropsend.app.net.network.datamodels.Account;
import com.valnenor.dropsend.app.net.network.datamodels.GetAccountResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetUserInfoResponse;
import com.valnenor.dropsend.app.net.network.retrofit.Api;

import java.text.DecimalFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyAccountActivity extends  AppCompatActivity {
    private static final String TAG = "{MyAccountActivity}";
    private IronAdapter adapter;
    private ListView list;
    private ProgressBar progressBar;
    /**
     * The request callbacks fill mUser and mAccount. refreshList reads both; it needs mUser to be
     * non-null but handles a null mAccount.
     */
    private DSUser mUser;
    private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        initActionBar();

        list = (ListView)findViewById(R.id.details);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // A fresh instance holds no user, so the account and user info are fetched; when a user is
        // held, the list is built directly.
        if(mUser == null){
            setMode(true);

            final MyAccountActivity context = this;
            Api.getDataService().getAccount(new Callback<GetAccountResponse>() {
                @Override
                public void success(GetAccountResponse getAccountResponse, Response response) {
                    // String.valueOf turns the status into text whatever its type, so a numeric 1
                    // and a text "1" both pass, while a null status becomes "null" and fails.
                    if(getAccountResponse != null && String.valueOf(getAccountResponse.getStatus()).equals("1")) {
                        mAccount = getAccountResponse.getData();
                        // The user-info request starts only after mAccount is stored, so
                        // refreshList sees this response's account.
                        Api.getDataService().getUserInfo(new Callback<GetUserInfoResponse>() {
                            @Override
                            public void success(GetUserInfoResponse getUserInfoResponse, Response response) {
                                // The spinner is cleared here, or in the outer callbacks when the
                                // account request fails.
                                setMode(false);

                                if(getUserInfoResponse != null && getUserInfoResponse.getStatus() == 1) {
                                    mUser = getUserInfoResponse.getData();

                                    // A successful response with no user data shows a toast, and
                                    // the list gets no rows.
                                    if( mUser != null) context.refreshList();
                                    else Toast.makeText(context, "User info Error", Toast.LENGTH_SHORT).show();
                                }else Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                setMode(false);
                                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else {
                        setMode(false);
                        Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    setMode(false);
                    Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            setMode(false);
            refreshList();
        }
    }
    /**
     * A null mAccount leaves the sends and storage rows blank and gives getPlanName an empty id,
     * which matches no plan.
     */
    private void refreshList(){

        // Java string concatenation writes a null name part as the text null.
        View item1 = createListItemLabel(getString(R.string.prompt_name), mUser.getFirstname() + " " + mUser.getLastname());
        View item2 = createListItemLabel(getString(R.string.prompt_company), mUser.getCompany());
        View item3 = createListItemLabel(getString(R.string.prompt_email), mUser.getEmail());
        View item4 = createListItemLabel(getString(R.string.prompt_account_internal_user), getStringFromBoolean(mUser.getIsInternal()));
        View item5 = createListItemLabel(getString(R.string.prompt_account_owner), getStringFromBoolean(mUser.getIsOwner()));

        View item6 = createListItemLabel(getString(R.string.prompt_sends), getSendsByAccount(mAccount));
        View item7 = createListItemLabel(getString(R.string.prompt_storage), getStorageByAccount(mAccount));
        View item8 = createListItemLabel(getString(R.string.prompt_plan), getPlanName(mAccount == null ? "" : mAccount.getPlanId()));

        adapter = new IronAdapter(
                item1,
                item2,
                item3,
                item4,
                item5,
                item6,
                item7,
                item8
        );

        // All eight rows are disabled once the adapter holds them, as InvoiceDetailsActivity does
        // with its rows.
        for (int i = 0; i < adapter.getCount(); i++) {
            ((View) adapter.getItem(i)).setEnabled(false );
        }

        if(list != null) list.setAdapter(adapter);
    }
    /**
     * Maps plan ids "1" to "5" to the lite, basic, standard, pro and business labels. Any other
     * id, including the empty one used when there is no account, returns null. A null planId would
     * throw on equals.
     */
    private String getPlanName(String planId){
        if(planId.equals("1")) return getString(R.string.prompt_lite);
        if(planId.equals("2")) return getString(R.string.prompt_basic);
        if(planId.equals("3")) return getString(R.string.prompt_standard);
        if(planId.equals("4")) return getString(R.string.prompt_pro);
        if(planId.equals("5")) return getString(R.string.prompt_business);

        return null;
    }
    /**
     * Formats the used count followed by the max in parentheses: 3 used of 10 gives "3 (10)". A
     * max of -1 shows the unlimited label instead of the number.
     */
    private String getSendsByAccount(Account account){
        if(account == null) return "";

        return account.getSendsUsed() + " (" + ((account.getSendsMax() == -1) ? getString(R.string.prompt_unlimited) : account.getSendsMax()) + ")";
    }
    private String getStorageByAccount(Account account){
        if(account == null) return "";

        // Has the same shape as the sends row but in gigabytes: 1,610,612,736 used of
        // 5,368,709,120 gives 1.5 and 5, each followed by the GB label.
        return getGbFromSize(account.getStorageUsed()) + " (" + ((account.getStorageMax() == -1) ? getString(R.string.prompt_unlimited) : getGbFromSize(account.getStorageMax())) + ")";
    }
    private String getGbFromSize(Long size){
        // Divides by 1024 three times in float, so 1,073,741,824 bytes becomes 1. "#.##" keeps at
        // most two decimals and drops trailing zeros, so 2.5 GiB prints as 2.5 and 1 GiB as 1.
        DecimalFormat format  = new DecimalFormat("#.##");
        return format.format( (size/ 1024f/ 1024f/ 1024f)) + getString(R.string.prompt_gb);
    }
    private String getStringFromBoolean(Boolean yes){
        // A missing flag reads as no instead of failing on unboxing.
        if(yes == null) return getString(R.string.prompt_no);
        return getString(yes ? R.string.prompt_yes : R.string.prompt_no);
    }
    private void setMode(Boolean loading){
        if(list != null) list.setVisibility(loading ? View.GONE : View.VISIBLE);
        if(progressBar != null) progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
    private View createListItemLabel(String key, String value){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.common_list_item_two_labels, null);

        TextView text_key = (TextView)view.findViewById(R.id.text_key);
        TextView text_value = (TextView)view.findViewById(R.id.text_value);

        text_key.setText(key);
        text_value.setText(value);

        return view;
    }

    private void initActionBar(){
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setHomeButtonEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setIcon(R.drawable.dropsend_actionbar_logo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item closes the screen through onBackPressed, and the item still goes on to the
        // superclass.
        if(item.getItemId() == R.id.menu_back) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
