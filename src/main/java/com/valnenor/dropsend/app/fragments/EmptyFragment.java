/*
 * Fragment that inflates the inbox layout and, only when the view is created without saved state,
 * hands that view to saveUIReferences, which does nothing in the shown code.
 */
package com.valnenor.dropsend.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valnenor.dropsend.R;

public class EmptyFragment extends Fragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_inbox, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            saveUIReferences(view);
        }
    }

    private void saveUIReferences(View view) {
    }

}
