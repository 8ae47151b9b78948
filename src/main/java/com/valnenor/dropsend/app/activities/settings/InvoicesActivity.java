/*
 * Shows the invoices as a list in two sections and opens a detail screen for a tapped one.
 * onCreate builds the headers and the click handler. refreshAsync then fetches the invoices
 * through the retrofit data service, and its success callback stores them and passes them to
 * setInvoices. setInvoices splits them by age with getLastWeekInvoices and geOtherInvoices and
 * builds a new adapter. setMode swaps the spinner and the list around the request, and a tapped
 * row's tag carries its DSInvoice to InvoiceDetailsActivity.
 */
package com.valnenor.dropsend.app.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.DSInvoice;
import com.valnenor.dropsend.app.adapters.IronAdapter;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.GetInvoiceResponse;
import com.valnenor.dropsend.app.net.network.retrofit.Api;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.joda.time.format.DateTimeFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InvoicesActivity extends  AppCompatActivity {
    private static final String TAG = "{InvoicesActivity}";
    private IronAdapter adapter;
    private View lastWeekHeader;
    private View otherHeader;
    private ListView list;
    private ProgressBar progressBar;
    /**
     * Only the success callback of refreshAsync assigns this.
     */
    private Collection<DSInvoice> invoices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoices);

        initActionBar();

        // The headers are built once here and reused by each setInvoices call, as the first row
        // and as the divider between the two groups.
        lastWeekHeader = createHeader(getString(R.string.prompt_last_week));
        lastWeekHeader.setEnabled(false);

        otherHeader = createHeader(getString(R.string.prompt_other));
        otherHeader.setEnabled(false);

        list = (ListView)findViewById(R.id.list);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        final InvoicesActivity context = this;

        // Invoice rows carry their DSInvoice as the view tag, set in setInvoices, and that tag is
        // what the details screen receives.
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int item, long arg3) {
                context.gotoDetails((DSInvoice)itemView.getTag());
            }
        });

        // With no invoices held, the list is fetched; otherwise the held collection is shown at
        // once, without a request.
        if(invoices == null) refreshAsync();
        else {
            setMode(false);
            setInvoices(invoices);
        }
    }
    private void refreshAsync(){
        // Hides the list and shows the spinner until a callback below calls setMode(false).
        setMode(true);

        final InvoicesActivity context = this;

        Api.getDataService().getInvoices(new Callback<GetInvoiceResponse>() {
            @Override
            public void success(GetInvoiceResponse getInvoiceResponse, Response response) {
                setMode(false);

                // The instanceof test also rejects a null data field, since null is an instance of
                // no type, so a response without data ends in the connection-error toast.
                if(getInvoiceResponse != null && getInvoiceResponse.getData() instanceof Collection) {
                    invoices = getInvoiceResponse.getData();
                    AppLog.d(TAG, "invoices -> " + invoices);
                    setInvoices(invoices);
                }else{
                    setMode(false);
                    Toast.makeText(context, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                setMode(false);
                // A failure with no body is shown as "No invoice", unless the connection failed; a
                // failed connection or any body is treated as a connection error.
                if(error.getKind() != RetrofitError.Kind.NETWORK && error.getBody() == null) Toast.makeText(context, "No invoice", Toast.LENGTH_SHORT).show();
                else Toast.makeText(context, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void setMode(Boolean loading){
        if(list != null) list.setVisibility(loading ? View.GONE : View.VISIBLE);
        if(progressBar != null) progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
    /**
     * Builds rows in this order: the recent header, the recent invoices, the other header, then
     * the older invoices. Each invoice row shows its number and keeps the invoice as its tag. Each
     * call replaces the list's previous adapter with a new one.
     */
    private void setInvoices(Collection<DSInvoice> invoices) {
        Collection<DSInvoice> lastWeekInvoices = getLastWeekInvoices(invoices);
        Collection<DSInvoice> otherInvoices = geOtherInvoices(invoices);

        adapter = new IronAdapter(lastWeekHeader);
        for (DSInvoice invoice: lastWeekInvoices) {
            View itemView = createListItemAccessor(invoice.number);
            itemView.setTag(invoice);
            adapter.addView(itemView);
        }
        adapter.addView(otherHeader);
        for (DSInvoice invoice: otherInvoices) {
            View itemView = createListItemAccessor(invoice.number);
            itemView.setTag(invoice);
            adapter.addView(itemView);
        }

        list.setAdapter(adapter);
    }
    /**
     * Keeps invoices whose date_created, read as yyyy-MM-dd HH:mm:ss, is less than one whole month
     * before now. One created 20 days ago gives monthsBetween 0 and is kept. One created 40 days
     * ago gives at least 1 and is left to geOtherInvoices. A future date gives a negative count
     * and is also kept. A null collection yields an empty list.
     */
    private Collection<DSInvoice> getLastWeekInvoices(Collection<DSInvoice> invoices){
        if(invoices == null) return new ArrayList<DSInvoice>();

        final DateTime curr = new DateTime(Calendar.getInstance().getTime());

        // Collections2.filter returns a live view whose predicate runs on each iteration; the new
        // ArrayList keeps that view apart from later changes to the passed collection.
        return  Collections2.filter(new ArrayList<DSInvoice>(invoices), new Predicate<DSInvoice>() {
            public boolean apply(DSInvoice invoice) {

                // parseDateTime throws IllegalArgumentException when the text does not fit the
                // pattern, and nothing here catches it.
                DateTime time = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(invoice.date_created);

                int diff = Months.monthsBetween(time, curr).getMonths();
                return diff < 1;
            }
        });
    }
    /**
     * Uses the same parse and month count as getLastWeekInvoices but keeps diff >= 1 where that
     * method keeps diff < 1.
     */
    private Collection<DSInvoice> geOtherInvoices(Collection<DSInvoice> invoices){
        if(invoices == null) return new ArrayList<DSInvoice>();

        final DateTime curr = new DateTime(Calendar.getInstance().getTime());

        return  Collections2.filter(new ArrayList<DSInvoice>(invoices), new Predicate<DSInvoice>() {
            public boolean apply(DSInvoice invoice) {

                DateTime time = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(invoice.date_created);

                int diff = Months.monthsBetween(time, curr).getMonths();
                return diff >= 1;
            }
        });
    }

    /**
     * The key "data" must match the one InvoiceDetailsActivity reads with getSerializable.
     */
    private void gotoDetails(DSInvoice invoice){
        Intent intent = new Intent(this, InvoiceDetailsActivity.class);
        intent.putExtra("data", invoice);

        startActivity(intent);
    }
    private View createListItemAccessor(String key){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.common_list_item_accessor, null);

        TextView text_key = (TextView)view.findViewById(R.id.text_key);
        text_key.setText(key);

        return view;
    }
    private View createHeader(String text){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.common_header_view, null);

        TextView textView = (TextView)view.findViewById(R.id.textView);
        textView.setText(text);
        return view;
    }

    /**
     * Shows the logo as the action bar icon, with no title and no up navigation.
     */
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
