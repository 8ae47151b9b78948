package com.valnenor.dropsend.app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of rows built by the caller. Each row is its own view and is returned as it is; a row
 * whose view is disabled cannot be tapped.
 */
public class IronAdapter extends BaseAdapter {

    private final List<View> views;

    public IronAdapter(View... views) {
        this.views = new ArrayList<View>(Arrays.asList(views));
    }

    public void addView(View view) {
        views.add(view);
        notifyDataSetChanged();
    }

    public int getIndexOfView(View view) {
        return views.indexOf(view);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return views.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return views.get(position).isEnabled();
    }
}
