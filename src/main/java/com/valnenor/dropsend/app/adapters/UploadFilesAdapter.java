/*
 * Lists File objects using the item_upload_checable row layout, reusing recycled rows through a
 * ViewHolder and passing each file to the row's UploadListItem view.
 */
package com.valnenor.dropsend.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.ui.view.listitem.UploadListItem;

import java.io.File;
import java.util.List;

public class UploadFilesAdapter extends ArrayAdapter<File> {

	private final LayoutInflater inflater;

	public UploadFilesAdapter(Context context, List<File> objects) {
		super(context, R.layout.item_upload_checable, objects);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The file comes from the ArrayAdapter's own backing list, so changes made through the
		// adapter's add and remove methods show here.
		File file = getItem(position);

		ViewHolder holder;

		// Inflation
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_upload_checable, null);

			// The holder caches the UploadListItem, so recycled rows skip findViewById.
			holder.item = (UploadListItem) convertView.findViewById(R.id.item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Called for both new and recycled rows, so each view shows the file at its current
		// position.
		holder.item.setData(file);

		return convertView;
	}

	private static class ViewHolder {
		UploadListItem item;
	}

}
