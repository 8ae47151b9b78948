/*
 * Shows an array of StorageFile items in rows inflated from i_storage_file, recycling row views
 * the list hands back and writing the file name into the name and info text views.
 */
package com.valnenor.dropsend.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.storage.StorageFile;

public class StorageArrayAdapter extends ArrayAdapter<StorageFile> {

    private final Context context;
    /**
     * Holds the array given to the constructor, and getView reads rows from it by position.
     */
    private final StorageFile[] files;

    public StorageArrayAdapter(Activity context, StorageFile[] files) {

        super(context, R.layout.i_storage_file, files);

        this.context = context;
        this.files = files;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The root is inflated with no parent, so layout parameters on its root element are
            // not applied.
            rowView = inflater.inflate(R.layout.i_storage_file, null, true);

            // The tag is set only when a row is first inflated, so on a recycled view it holds the
            // position that view was created for.
            rowView.setTag(Integer.valueOf(position));
        }

        final TextView name = (TextView) rowView.findViewById(R.id.name);
        final TextView info = (TextView) rowView.findViewById(R.id.info);
        final ImageView icon = (ImageView) rowView.findViewById(R.id.icon);

        StorageFile storageFile = files[position];
        name.setText(storageFile.name);
        info.setText(storageFile.name);

        return rowView;
    }
}
