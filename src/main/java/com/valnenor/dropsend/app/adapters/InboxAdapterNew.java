/*
 * Adapts the received-file list to DayListAdapter by supplying the four hooks it needs: how to
 * tell a header row from a file row, which date string a file belongs under, how to build a header
 * row from a day title, and how to draw a file row through the shared fileRow helper.
 */
package com.valnenor.dropsend.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valnenor.dropsend.api.model.ListItemType;
import com.valnenor.dropsend.api.model.inbox.InboxCategory;
import com.valnenor.dropsend.api.model.inbox.InboxFileNew;
import com.valnenor.dropsend.api.model.inbox.InboxItem;

import java.util.ArrayList;

/**
 * Received files, newest first, under one InboxCategory header per day.
 */
public class InboxAdapterNew extends DayListAdapter<InboxItem, InboxFileNew> {

    public InboxAdapterNew(Context context, ArrayList<InboxFileNew> files) {
        super(context);
        setItems(files);
    }

    @Override
    ListItemType typeOf(InboxItem row) {
        return row.getItemType();
    }

    @Override
    String dateOf(InboxFileNew file) {
        return file.getDate();
    }

    @Override
    InboxItem header(String title) {
        return new InboxCategory(title);
    }

    @Override
    View fileView(InboxFileNew file, boolean selected, View convertView, ViewGroup parent) {
        // Only the name, size and thumb_2 image reach the row, and the selected flag is passed
        // through unchanged.
        return fileRow(file.getName(), file.getSize(), file.getThumb_2(), selected, convertView, parent);
    }
}
