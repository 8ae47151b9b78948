/*
 * Shows a storage listing of files, folders and category header rows in a ListView, with per-row
 * selection highlighting and an A–Z fast-scroll index. getItemViewType sorts each item into one of
 * three row layouts, and getView inflates or recycles the matching layout and fills it. Selection
 * lives in a SparseBooleanArray keyed by list position: toggleItemSelected or clearSelection
 * change it, and the next getView pass paints the row backgrounds from it. getPositionForSection
 * maps a fast-scroll letter to the first category header whose name starts with that letter.
 */
package com.valnenor.dropsend.app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.storage.StorageContent;
import com.valnenor.dropsend.app.utils.StringMatcher;

import java.text.DecimalFormat;
import java.util.List;

public class StorageAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * View type ids must stay contiguous from 0 to TYPE_MAX_COUNT - 1, because ListView uses them
     * as indexes into its recycle pools.
     */
    private static final int TYPE_FILE = 0;
    private static final int TYPE_FOLDER = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_MAX_COUNT = TYPE_CATEGORY + 1;

    /**
     * Index 0, '#', is the section for names that start with a digit; the letters follow in order.
     */
    public static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private List<StorageContent> contents;
    private LayoutInflater inflater;
    /**
     * Keys are list positions, not item ids, so a selection marks whatever item sits at that
     * position. Only selected positions are stored; get returns false for any absent key.
     */
    private SparseBooleanArray selectedItems;
    private boolean selectMode;

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView info;
    }

    public StorageAdapter(Context context, List<StorageContent> contents) {
        this.contents = contents;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public StorageContent getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Because getViewTypeCount reports three types, ListView only passes back a convertView of the
     * same type, so the recycled tag is a ViewHolder whose fields match this row's layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        // Only file rows set icon and info; folder and category holders leave those fields null.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_FILE:
                    convertView = inflater.inflate(R.layout.list_item_storage_file, parent, false);
                    holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon); // icon
                    holder.name = (TextView) convertView.findViewById(R.id.tvTitle); // title
                    holder.info = (TextView) convertView.findViewById(R.id.tvListItemInfo); // subtitle
                    break;
                case TYPE_FOLDER:
                    convertView = inflater.inflate(R.layout.list_item_storage_folder, parent, false);
                    holder.name = (TextView) convertView.findViewById(R.id.tvTitle); // title
                    break;
                case TYPE_CATEGORY:
                    convertView = inflater.inflate(R.layout.list_header_inbox, parent, false);
                    holder.name = (TextView) convertView.findViewById(R.id.title); // category title
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StorageContent content = contents.get(position);
        holder.name.setText(content.getName());

        switch (type) {
            case TYPE_FILE:
                holder.name.setText(content.getName());
                holder.info.setText(inflater.getContext()
                        .getString(R.string.storage_list_item_file_size, fileSize(content.getSize())));
                break;
            case TYPE_FOLDER:
                holder.name.setText(content.getName());
                break;
            case TYPE_CATEGORY:
                holder.name.setText(content.getName());
                break;
        }

        // Selected rows get the highlight color; all others are reset to transparent so a recycled
        // view does not keep an old highlight.
        Resources res = parent.getResources();
        int bgColor = selectedItems.get(position) ? res.getColor(R.color.list_item_selected_bg) : res.getColor(R.color.transparent);
        convertView.setBackgroundColor(bgColor);

        return convertView;
    }

    /**
     * file size in bytes
     */
    private String fileSize(int size) {

        // Each division by 1024 moves up one unit index, and the last division by 1024 is done in
        // float. Example: 5,000,000 bytes is over 1,048,576, so it becomes 4882 with i = 1, then
        // 4882 / 1024 ≈ 4.77 formats as "4.8" followed by units[1]. A value under 1 MiB stays at i
        // = 0.
        int i = 0;
        while (size > 1024*1024) {
            size /= 1024;
            i++;
        }
        DecimalFormat df = new DecimalFormat("#.#");
        String[] units = inflater.getContext().getResources().getStringArray(R.array.volume_units);
        String result = df.format((float) size/1024) + units[i];

        return result;
    }

    /**
     * Folders can never be selected; for other items the call flips the current state.
     */
    public void toggleItemSelected(int position) {
        if (!getItem(position).isFolder())
            selectView(position, !selectedItems.get(position));
    }

    private void selectView(int position, boolean selected) {
        if (selected) {
            selectedItems.put(position, selected);
        } else {
            selectedItems.delete(position);
        }
        // Triggers getView again so the background colors reflect the change.
        notifyDataSetChanged();
    }

    public void selectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own array, so any change made by the caller changes which rows are
     * highlighted.
     */
    public SparseBooleanArray getSelectedItems() {
        return this.selectedItems;
    }

    @Override
    public int getItemViewType(int position) {
        // The folder test comes first, so an item that reports both folder and category is drawn
        // as a folder.
        return contents.get(position).isFolder() ? TYPE_FOLDER
                : contents.get(position).isCategory() ? TYPE_CATEGORY : TYPE_FILE;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    // Section Indexer

    @Override
    public Object[] getSections() {
        // 27 is the length of SECTIONS, so every character becomes one single-letter section
        // label.
        Object[] arr = new String[27];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = String.valueOf(SECTIONS.charAt(i));
        }
        return arr;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks from the requested section back toward '#', and for each one scans the category
        // rows in order. Example: if "C" has no matching header but "B" does, the first "B…"
        // header is returned. Category names must be non-empty, because charAt(0) is read.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < this.getCount(); j++) {
                if (getItem(j).isCategory()) {
                    if (SECTIONS.charAt(i) == '#') {
                        // The '#' section matches a header whose first character matches any digit
                        // from 0 to 9.
                        for (int k = 0; k <= 9; k++) {
                            String folderName = "" + getItem(j).getName().charAt(0);
                            if (StringMatcher.match(folderName, String.valueOf(k))) {
                                return j;
                            }
                        }
                    } else {
                        String folderName = "" + getItem(j).getName().charAt(0);
                        if (StringMatcher.match(folderName, String.valueOf(SECTIONS.charAt(i)))) {
                            return j;
                        }
                    }
                }
            }
        }
        // Position 0 is returned when no header matches the section or any earlier one.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }
}
