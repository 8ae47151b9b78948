/*
 * Lets the user pick a local storage size from five fixed options and clear the file cache.
 * onCreate builds parallel label and byte-value lists and makes each pair a row tagged with its
 * value. It then adds a clear-storage button row last. A row click writes its tag to the default
 * SharedPreferences under local_storage_size, and getStorageIndex reads that key back to select
 * the saved option.
 */
package com.valnenor.dropsend.app.activities.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnenor.dropsend.DropsendApplication;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.adapters.IronAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalStorageActivity extends AppCompatActivity {
    IronAdapter adapter;
    List<String> listLabels;
    List<Long> listValues;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // listLabels and listValues are parallel: entry i of one belongs with entry i of the
        // other. getStorageIndex relies on listValues keeping this order.
        listLabels = new ArrayList<>();
        listLabels.add(getString(R.string.mb100));
        listLabels.add(getString(R.string.mb500));
        listLabels.add(getString(R.string.gb1));
        listLabels.add(getString(R.string.gb2));
        listLabels.add(getString(R.string.max));

        listValues = new ArrayList<>();
        // Sizes are in bytes: 100*1024*1024 is 104,857,600 and 1024*1024*1024 is 1,073,741,824,
        // which still fits in an int.
        listValues.add(Long.valueOf(100*1024*1024));
        listValues.add(Long.valueOf(500*1024*1024));
        listValues.add(Long.valueOf(1024*1024*1024));
        // The 2L makes the product long; in int arithmetic, 2 * 1,073,741,824 = 2,147,483,648
        // would pass Integer.MAX_VALUE (2,147,483,647) by one and overflow.
        listValues.add(Long.valueOf(2L * (1024*1024*1024)));
        // Long.MAX_VALUE stands for the max option and is also the default getStorageIndex uses
        // when nothing has been saved.
        listValues.add(Long.valueOf(Long.MAX_VALUE));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_storage);

        adapter = new IronAdapter();
        for(int i = 0; i < listLabels.size(); ++i){
            // The value label stays empty; the size lives only in the row's tag, which the click
            // listener stores.
            View item = createListItemLabel(listLabels.get(i), "");
            item.setTag(listValues.get(i));
            adapter.addView(item);
        }

        View itemView = createListItemButton(getString(R.string.clear_storage), null);

        Button button = ((Button)itemView.findViewById(R.id.button));

        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DropsendApplication application = (DropsendApplication)getApplication();
                application.getFileCacheService().freeCache();
            }
        });

        adapter.addView(itemView);

        list = (ListView)findViewById(R.id.list);
        list.setAdapter(adapter);
        // Scrolls to the saved option; indexOf gives -1 when the stored size matches none of the
        // five values.
        list.setSelection(getStorageIndex());

        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int item, long arg3) {
                Long value = (Long)itemView.getTag();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LocalStorageActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                // commit writes the preference synchronously before it returns.
                editor.putLong("local_storage_size", value);
                editor.commit();
            }
        });
    }
    private int getStorageIndex(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing saved, the default Long.MAX_VALUE selects index 4, the max option. indexOf
        // compares with equals, so the boxed Long matches by value.
        Long size = prefs.getLong("local_storage_size", Long.MAX_VALUE);

        return listValues.indexOf(size);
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
    /**
     * A null backgroundId or a null text leaves the layout's own background or label in place.
     */
    private View createListItemButton(String text, Integer backgroundId){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.common_list_item_button, null);

        Button button = (Button)view.findViewById(R.id.button);
        if(backgroundId != null) button.setBackground(getResources().getDrawable(backgroundId));
        if(text != null) button.setText(text);
        return view;
    }
}
