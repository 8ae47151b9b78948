/*
 * Shows a list of strings in a dialog and reports the tapped entry to an optional listener.
 * newInstance stores the strings in the arguments, onAttach reads them back, and onCreateDialog
 * builds an ArrayAdapter over them. A tap passes the position and its string to the listener, then
 * dismisses the dialog. The listener is held only in a field and is not saved with the arguments,
 * so it must be set on each instance.
 */
package com.valnenor.dropsend.app.fragments.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.valnenor.dropsend.R;

public class CustomListDialogFragment extends DialogFragment {
    public static final String TAG = "{CustomListDialogFragment}";
    public static final String EXTRAS_KEY_ITEMS = "e.i";

    /**
     * The empty default is used when the fragment has no arguments.
     */
    String[] items = new String[] {};
    private OnDialogItemClickListener onDialogItemClickListener;

    public CustomListDialogFragment() {
        // Required empty public constructor
    }

    public static CustomListDialogFragment newInstance(String... items) {
        CustomListDialogFragment fragment = new CustomListDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray(EXTRAS_KEY_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            // Reading the items here sets them before onCreateDialog builds the adapter.
            items = getArguments().getStringArray(EXTRAS_KEY_ITEMS);
        }
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
        this.onDialogItemClickListener = onDialogItemClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.BLACK);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onDialogItemClickListener != null) {
                    // items[position] is the tapped row's text because the adapter is built from
                    // this same array.
                    onDialogItemClickListener.onDialogItemClick(parent, view, position, id, items[position]);
                }
                getDialog().dismiss();
            }
        });

        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_list_dialog, R.id.text, items));

        builder.setView(listView);

        // show() both creates and displays the AlertDialog, and the returned dialog is what the
        // fragment manages.
        return builder.show();
    }

    public interface OnDialogItemClickListener {
        void onDialogItemClick(AdapterView<?> parent, View view, int position, long id, String item);
    }
}
