/*
 * Base for day-grouped file lists. A subclass says how to tell rows apart, read a file's
 * timestamp, make a header and draw a file. This class sorts the files, adds a header wherever the
 * formatted day changes and tracks which rows are selected. setItems rebuilds the rows and drops
 * the selection, toggleItemSelected and clearSelection change it, and getSelectedItems reads it
 * back as files. fileRow is a shared helper that fileView can use to draw a standard file row.
 */
package com.valnenor.dropsend.app.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.ListItemType;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Files of type F, newest first, under one header row per day, in a list of rows of type T.
 * Header rows are disabled; file rows can be selected.
 */
abstract class DayListAdapter<T, F extends T> extends BaseAdapter {

    /**
     * Also supplies the Context that fileRow uses for strings, sizes and colors.
     */
    private final LayoutInflater inflater;
    private final List<T> items = new ArrayList<T>();
    /**
     * Keyed by position in items.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    DayListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Must answer ITEM for file rows and another type for headers, since isEnabled, getView, the
     * view types and the casts to F all depend on it.
     */
    abstract ListItemType typeOf(T row);

    /**
     * The file's date, epoch milliseconds as decimal text.
     */
    abstract String dateOf(F file);

    /**
     * getView draws the returned header by its toString.
     */
    abstract T header(String title);

    abstract View fileView(F file, boolean selected, View convertView, ViewGroup parent);

    public void setItems(List<F> files) {
        // Sorted on a copy, so the caller's list keeps its order.
        List<F> sorted = new ArrayList<F>(files);
        // Long.parseLong throws NumberFormatException on a null or non-numeric date, and that
        // aborts setItems during the sort.
        Collections.sort(sorted, new Comparator<F>() {
            @Override
            public int compare(F one, F another) {
                // Newest first.
                return Long.compare(Long.parseLong(dateOf(another)), Long.parseLong(dateOf(one)));
            }
        });
        // Clearing comes after the sort, so a bad date leaves the old rows and selection in place.
        // The selection must be dropped here because its keys are positions in the old rows.
        items.clear();
        selectedItems.clear();
        String day = null;
        for (F file : sorted) {
            // Formatted in the device's default locale and time zone, so files at 23:30 and at
            // 00:30 local time fall under two headers.
            String fileDay = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(Long.parseLong(dateOf(file))));
            // Files arrive newest first, so equal days are adjacent and each day gets one header.
            // day starts as null, so the first file always opens one.
            if (!fileDay.equals(day)) {
                day = fileDay;
                items.add(header(day));
            }
            items.add(file);
        }
        notifyDataSetChanged();
    }

    public void toggleItemSelected(int position) {
        // get returns false for an absent key, so a position switches between being stored as true
        // and being absent.
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public List<F> getSelectedItems() {
        List<F> selected = new ArrayList<F>();
        // keyAt walks the keys in ascending order, so files come back in on-screen order.
        for (int i = 0; i < selectedItems.size(); i++) {
            // Only file rows are ever selected.
            selected.add((F) items.get(selectedItems.keyAt(i)));
        }
        return selected;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ListItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return typeOf(items.get(position)).ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header rows are disabled, which makes the list consult isEnabled for each
        // row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return typeOf(items.get(position)) == ListItemType.ITEM;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        T row = items.get(position);
        if (typeOf(row) == ListItemType.ITEM) {
            // convertView is a file view, or null, because getItemViewType keeps headers and files
            // apart.
            return fileView((F) row, selectedItems.get(position), convertView, parent);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_header_inbox, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(row.toString());
        return convertView;
    }

    /**
     * A file row: name, size, thumbnail (the file icon until it loads) and the selection background.
     */
    View fileRow(String name, String size, String thumb, boolean selected, View convertView, ViewGroup parent) {
        // The size below goes through Long.parseLong, so a null or non-numeric size throws
        // NumberFormatException while the row is drawn.
        Context context = inflater.getContext();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_storage_file, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(name);
        ((TextView) convertView.findViewById(R.id.tvListItemInfo)).setText(context.getString(
                R.string.storage_list_item_file_size, Utils.fileSize(context, Long.parseLong(size))));
        // Picasso cancels any earlier request into the same ImageView, so a recycled row does not
        // receive the previous file's thumbnail late.
        Picasso.get().load(ApiHelper.getBaseUriForImages() + thumb)
                .placeholder(R.drawable.icon_file_default).into((ImageView) convertView.findViewById(R.id.ivIcon));
        // Set on every bind, not only when selected, so a recycled row drops an earlier selection
        // color.
        convertView.setBackgroundColor(context.getResources().getColor(
                selected ? R.color.list_item_selected_bg : R.color.transparent));
        return convertView;
    }
}
