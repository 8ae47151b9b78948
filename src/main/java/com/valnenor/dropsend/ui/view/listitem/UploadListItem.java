/*
 * A list row that shows a file's name and formatted size and exposes a checked state held by a
 * checkbox the user cannot press directly. Each constructor inflates the row layout into this view
 * and finds its two text views and checkbox. setData stores the file and fills both texts. The
 * Checkable methods read and write the checkbox, so whatever toggles the row also updates the box.
 */
package com.valnenor.dropsend.ui.view.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.utils.Utils;

import java.io.File;

public class UploadListItem extends RelativeLayout implements Checkable {

    public static final String TAG = "{UploadListItem}";
    private TextView tvFileName;
    private TextView tvFileSize;
    private CompoundButton cbChekBox;
    /**
     * Null until setData is first called, so getData returns null before then.
     */
    private File itemFile;

    public UploadListItem(Context context) {
        super(context);
        init(context);
    }

    public UploadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UploadListItem(Context context,
                          AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_upload_checable, this);
        tvFileName = (TextView) findViewById(R.id.tvTitle);
        tvFileSize = (TextView) findViewById(R.id.tvListItemInfo);
        cbChekBox = (CheckBox) findViewById(R.id.checkBox);

        // The whole list item handles clicks; the checkbox only shows the state
        cbChekBox.setFocusable(false);
        cbChekBox.setFocusableInTouchMode(false);
        cbChekBox.setClickable(false);
    }

    public File getData() {
        return itemFile;
    }

    /**
     * The file must not be null, since its name and length are read at once.
     */
    public void setData(File file) {

        itemFile = file;

        tvFileName.setText(file.getName());

        // File.length() gives 0 for a missing file, so such a row shows a zero size.
        String sizeStr = Utils.fileSize(getContext(), file.length());
        tvFileSize.setText(getContext().getResources().
                getString(R.string.storage_list_item_file_size, sizeStr));
    }

    @Override
    public boolean isChecked() {
        return cbChekBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // The checkbox is updated only when the requested state differs from the current one.
        if (checked != isChecked()) cbChekBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        cbChekBox.setChecked(!isChecked());
    }

}
