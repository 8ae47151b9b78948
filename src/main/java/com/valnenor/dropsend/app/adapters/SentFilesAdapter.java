/*
 * Gives DayListAdapter the sent-list specifics: the row type of each SentListItem, the date of
 * each SentFile, a private SentCategory header built from a day title, and a file row drawn
 * through fileRow from the same fields the inbox uses, so both lists look alike.
 */
package com.valnenor.dropsend.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valnenor.dropsend.api.model.ListItemType;
import com.valnenor.dropsend.api.model.sent.SentFile;
import com.valnenor.dropsend.api.model.sent.SentListItem;

import java.util.ArrayList;

/**
 * Sent files, newest first, under one header per day, drawn like the inbox list.
 */
public class SentFilesAdapter extends DayListAdapter<SentListItem, SentFile> {

    /**
     * A day header of the sent list.
     */
    private static class SentCategory implements SentListItem {
        private final String categoryName;

        SentCategory(String categoryName) {
            this.categoryName = categoryName;
        }

        @Override
        public ListItemType getType() {
            // Header rows always report HEADER, which is what typeOf returns for them.
            return ListItemType.HEADER;
        }

        @Override
        public String toString() {
            // The day title is kept only as the toString result, so anything that shows the header
            // reads its text from there.
            return categoryName;
        }
    }

    public SentFilesAdapter(Context context, ArrayList<SentFile> files) {
        super(context);
        setItems(files);
    }

    @Override
    ListItemType typeOf(SentListItem row) {
        return row.getType();
    }

    @Override
    String dateOf(SentFile file) {
        return file.getDate();
    }

    @Override
    SentListItem header(String title) {
        return new SentCategory(title);
    }

    @Override
    View fileView(SentFile file, boolean selected, View convertView, ViewGroup parent) {
        return fileRow(file.getName(), file.getSize(), file.getThumb_2(), selected, convertView, parent);
    }
}
