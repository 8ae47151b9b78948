/*
 * Shows one file's details: name, formatted size, sender for inbox items and an image preview,
 * plus a delete button. Arguments from newInstance are read in onAttach into the item and a Type.
 * ButterKnife binds the views in onCreateView and releases them in onDestroyView. onViewCreated
 * fills the views only when an item was supplied. For the preview it prefers a downloaded local
 * copy and otherwise loads the server thumbnail, then posts the file-details menu action. Delete
 * opens a confirmation dialog whose file type follows the current Type.
 */
package com.valnenor.dropsend.app.fragments.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.FileType;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.app.actions.SetMenuAction;
import com.valnenor.dropsend.app.fragments.dialog.Dialogs;
import com.valnenor.dropsend.app.manager.FormatsUtil;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.utils.FileUtil;
import com.valnenor.dropsend.app.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ImageDetailFragment extends Fragment {
    /**
     * Argument keys: the item must be stored as a Serializable FolderItem and the type as a Type
     * value.
     */
    public static final String EXTRAS_FOLDER_ITEM = "e.f.i";
    public static final String EXTRA_TYPE = "e.t";

    private Unbinder unbinder;

    @BindView(R.id.tvTo)
    TextView tvTo;
    @BindView(R.id.vTo)
    View vTo;

    @BindView(R.id.tvFrom)
    TextView tvFrom;
    @BindView(R.id.vFrom)
    View vFrom;

    @BindView(R.id.tvFileName)
    TextView tvFileName;
    @BindView(R.id.tvFileSize)
    TextView tvFileSize;
    @BindView(R.id.ivPreview)
    ImageView ivPreview;

    @BindView(R.id.ibSave)
    ImageButton ibSave;
    @BindView(R.id.ibDelete)
    ImageButton ibDelete;
    @BindView(R.id.bCancel)
    Button bCancel;

    private FolderItem item;
    /**
     * Stays STORAGE when no type argument is given.
     */
    Type currentType = Type.STORAGE;

    public static ImageDetailFragment newInstance(Bundle extras) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            // The containsKey checks keep the defaults when a key is absent, while a value of
            // another class throws ClassCastException.
            if (getArguments().containsKey(EXTRAS_FOLDER_ITEM)) {
                item = (FolderItem) getArguments().getSerializable(EXTRAS_FOLDER_ITEM);
            }
            if (getArguments().containsKey(EXTRA_TYPE)) {
                currentType = (Type) getArguments().getSerializable(EXTRA_TYPE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (item != null) {
            // fill views with data
            tvFileName.setText(item.getName());
            // The size arrives as text and is parsed to a long, so a null or non-numeric size
            // throws NumberFormatException; for example "2048" becomes 2048 and is formatted by
            // Utils.fileSize after the localized label.
            tvFileSize.setText(String.format(tvFileSize.getContext().getString(R.string.image_detail_label_size)
                            + " %s",
                    Utils.fileSize(view.getContext(), Long.parseLong(item.getSize()))));
            if (currentType == Type.INBOX) {
                vFrom.setVisibility(View.VISIBLE);
                tvFrom.setText(item.getSenderEmail());
                tvFrom.invalidate();
            } else {
                // INVISIBLE keeps the sender row's space in the layout, unlike GONE.
                vFrom.setVisibility(View.INVISIBLE);
            }

            File fileDownloaded = FileUtil.getFileDownloaded(item.getName());
            if (fileDownloaded != null && fileDownloaded.exists()) {
                // A downloaded copy is previewed only when its extension is recognised as an
                // image; otherwise the preview stays empty and the thumbnail is not loaded.
                if (FormatsUtil.AnalizeFile(item.getExtension()) == FormatsUtil.Format.Image) {
                    Picasso.get()
                            .load(fileDownloaded)
                            .into(ivPreview);
                }

            } else {
                // The thumbnail URL is the image base URI with the item's thumb2 path appended.
                Picasso.get()
                        .load(ApiHelper.getBaseUriForImages() + item.getThumb2())
                        .into(ivPreview);
            }
            setMenu();
            // Set after ButterKnife binding, this listener replaces the @OnClick handler bound to
            // the same button.
            ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog takes an array of ids, so the single item is wrapped in a
                    // one-element array.
                    final Long[] files = new Long[] { item.getId() };
                    if (currentType == Type.STORAGE) {
                        Dialogs.deleteFilesDialog(getActivity(), files, FileType.STORAGE).show();
                    } else if (currentType == Type.SENT) {
                        Dialogs.deleteFilesDialog(getActivity(), files, FileType.SENT).show();
                    } else if (currentType == Type.INBOX) {
                        Dialogs.deleteFilesDialog(getActivity(), files, FileType.INBOX).show();
                    }
                }
            });
            // Save and cancel are hidden on this screen.
            ibSave.setVisibility(View.GONE);
            bCancel.setVisibility(View.GONE);
        }
    }

    private void setMenu() {
        EventBus.getDefault().post(SetMenuAction.FILE_DETAILS_MENU);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view references, so the fields must not be used after this point.
        unbinder.unbind();
    }

    @OnClick(R.id.bCancel)
    public void onCancelButtonClick(View view) {

    }

    @OnClick(R.id.ibSave)
    public void onSaveButtonClick(View view) {

    }

    @OnClick(R.id.ibDelete)
    public void onDeleteButtonClick(View view) {

    }

    public enum Type {
        STORAGE, INBOX, SENT
    }
}
