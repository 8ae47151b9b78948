package com.valnenor.dropsend.app.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.DSInvoice;
import com.valnenor.dropsend.app.adapters.IronAdapter;
import com.valnenor.dropsend.app.log.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Read-only detail screen for one invoice, opened from InvoicesActivity with the invoice passed as
 * a Serializable extra.
 */
public class InvoiceDetailsActivity extends AppCompatActivity {
    private static final String TAG = "{InvoiceDetailsActivity}";
    IronAdapter adapter;
    ListView list;
    DSInvoice mInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The "data" key must match the one InvoicesActivity.gotoDetails puts. The screen cannot
        // open without extras, because getExtras() is dereferenced directly.
        mInvoice = (DSInvoice)getIntent().getExtras().getSerializable("data");

        setContentView(R.layout.activity_invoice_details);

        // Same pattern as the list screen uses to sort invoices, so any date_created that sorted
        // there can also be parsed here.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        adapter = new IronAdapter();
        // number, amount, tax and total are dereferenced with toString(), so each must be non-null in the
        // received invoice.
        adapter.addView(createListItemLabel(getString(R.string.prompt_invoice),mInvoice.number.toString()));
        adapter.addView(createListItemLabel("Info",mInvoice.description));
        adapter.addView(createListItemLabel(getString(R.string.prompt_amount),mInvoice.amount.toString()));
        adapter.addView(createListItemLabel(getString(R.string.prompt_tax),mInvoice.tax.toString()));
        adapter.addView(createListItemLabel(getString(R.string.prompt_total),mInvoice.total.toString()));
        // The status row appears only for a free invoice (is_free true). For any other, or when
        // is_free is absent, the row is left out rather than shown blank.
        if(Boolean.TRUE.equals(mInvoice.is_free)) {
            adapter.addView(createListItemLabel(getString(R.string.prompt_status), getStatus()));
        }


        // The date row is added last, below the amount rows, and only when a creation date exists.
        String dateCreated = mInvoice.date_created;

        AppLog.d(TAG, "date_created -> " + dateCreated);

        if(dateCreated != null) {
            Date convertedDate = null;
            try {
                // Parsing and re-formatting with one pattern normalises the text. A parse failure
                // is only logged, and convertedDate stays null.
                convertedDate = f.parse(dateCreated);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // fall back to the raw value when the date cannot be parsed
            adapter.addView(createListItemLabel(getString(R.string.prompt_date),
                    convertedDate != null ? f.format(convertedDate) : dateCreated));
        }

        // Every row is disabled, including the date row added above, so the list is display-only.
        // This loop must run after the last addView.
        for (int i = 0; i < adapter.getCount(); i++) {
            ((View) adapter.getItem(i)).setEnabled(false );
        }

        list = (ListView)findViewById(R.id.details);
        list.setAdapter(adapter);

    }
    /**
     * A null Boolean would throw here when unboxed. Callers must pass a non-null value.
     */
    private String getStringFromBoolean(Boolean yes){
        return getString(yes ? R.string.prompt_yes : R.string.prompt_no);
    }
    /**
     * Returns empty text when either the invoice or its is_free flag is missing. Otherwise it
     * returns the fixed is-free label, which onCreate shows for a free invoice only.
     */
    private String getStatus(){
        if(mInvoice == null) return "";

        Boolean is_free = mInvoice.is_free;
        if(is_free == null) return "";

        return getString(R.string.prompt_is_free);
    }
    private View createListItemLabel(String key, String value){
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; the ListView supplies layout params when the row is attached.
        View view = inflater.inflate(R.layout.common_list_item_two_labels, null);

        TextView text_key = (TextView)view.findViewById(R.id.text_key);
        TextView text_value = (TextView)view.findViewById(R.id.text_value);

        text_key.setText(key);
        text_value.setText(value);

        return view;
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
        // The back item closes the screen, and the event is still passed on to the superclass.
        if(item.getItemId() == R.id.menu_back) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
