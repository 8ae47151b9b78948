/*
 * Fills a ListView from StorageContentNew items, choosing the row layout from each item's Type
 * enum: files, folders and category headers. File rows show a formatted size and a thumbnail
 * loaded with Picasso. Row highlighting follows a position-keyed SparseBooleanArray that
 * toggleItemSelected and clearSelection update before they ask for a redraw. getPositionForSection
 * maps a fast-scroll letter to the first category header starting with that letter, falling back
 * to earlier letters.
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

import com.squareup.picasso.Picasso;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.api.model.storage.StorageContentNew;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.utils.StringMatcher;
import com.valnenor.dropsend.app.utils.Utils;

import java.util.List;

public class StorageAdapterNew extends BaseAdapter implements SectionIndexer {

    private static final String TAG = "{" + StorageAdapterNew.class.getSimpleName() + "}";

    /**
     * Ids must run from 0 to TYPE_MAX_COUNT - 1 so ListView can keep a separate recycle pool for
     * each layout.
     */
    private static final int TYPE_FILE = 0;
    private static final int TYPE_FOLDER = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_MAX_COUNT = TYPE_CATEGORY + 1;

    /**
     * Section 0, '#', groups names that begin with a digit.
     */
    public static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private List<StorageContentNew> contents;
    private LayoutInflater inflater;
    /**
     * Selected list positions map to true; unselected positions are absent, and get returns false
     * for them.
     */
    private SparseBooleanArray selectedItems;
    private boolean selectMode;

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView info;
    }

    public StorageAdapterNew(Context context, List<StorageContentNew> contents) {
        this.contents = contents;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public StorageContentNew getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * convertView is only reused within the same view type, so the ViewHolder from the tag always
     * has the fields this layout needs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Icon and info are looked up only for file rows, so folder and category holders keep
            // them null.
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

        StorageContentNew scn = contents.get(position);
        holder.name.setText(scn.getName());

        switch (type) {
            case TYPE_FILE:
                // Any item typed FILE must be a FolderItem, or this cast throws
                // ClassCastException. Its size is a string and must parse as a long.
                FolderItem file = (FolderItem) scn;
                holder.name.setText(scn.getName());
                holder.info.setText(inflater.getContext()
                        .getString(R.string.storage_list_item_file_size,
                                Utils.fileSize(inflater.getContext(), Long.parseLong(file.getSize()))));
                // The thumbnail URL is the image base URI joined to the thumb2 path, and the
                // default file icon shows until the load finishes or if it fails.
                Picasso.get().load(ApiHelper.getBaseUriForImages() + file.getThumb2()).placeholder(R.drawable.icon_file_default).into(holder.icon);
                break;
            case TYPE_FOLDER:
            case TYPE_CATEGORY:
                holder.name.setText(scn.getName());
                break;
        }

        // Every row gets a background, either the highlight or transparent, so recycled views
        // never carry a stale highlight.
        Resources res = parent.getResources();
        int bgColor = selectedItems.get(position) ? res.getColor(R.color.list_item_selected_bg) : res.getColor(R.color.transparent);
        convertView.setBackgroundColor(bgColor);

        return convertView;
    }

    /**
     * Only FILE items toggle; folders and categories ignore the call.
     */
    public void toggleItemSelected(int position) {
        if (getItem(position).getType() == StorageContentNew.Type.FILE)
            selectView(position, !selectedItems.get(position));
    }

    private void selectView(int position, boolean selected) {
        if (selected) {
            selectedItems.put(position, selected);
        } else {
            selectedItems.delete(position);
        }
        // Redraws the list so the changed background shows.
        notifyDataSetChanged();
    }

    public void selectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Removes every selection and repaints all rows.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The returned array is the live selection state, not a snapshot.
     */
    public SparseBooleanArray getSelectedItems() {
        return this.selectedItems;
    }

    @Override
    public int getItemViewType(int position) {
        // CATEGORY and any other Type value use the category header layout.
        switch (contents.get(position).getType()) {
            case FOLDER:
                return TYPE_FOLDER;
            case FILE:
                return TYPE_FILE;
            case CATEGORY:
            default:
                return TYPE_CATEGORY;

        }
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
        // Builds one single-character label per SECTIONS character, 27 in all.
        Object[] arr = new String[27];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = String.valueOf(SECTIONS.charAt(i));
        }
        return arr;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Tries the requested section, then each earlier one, returning the first CATEGORY
        // position whose name starts with that section's character. For '#', a header starting
        // with any digit 0–9 qualifies. Header names must not be empty, since charAt(0) is read.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < this.getCount(); j++) {
                if (getItem(j).getType() == StorageContentNew.Type.CATEGORY) {
                    if (SECTIONS.charAt(i) == '#') {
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
        // 0 is returned when nothing matches down to '#'.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position is reported as section 0.
        return 0;
    }
}
