package com.valnenor.dropsend.app.activities.common;

import android.app.ActionBar;
import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Creates its fragment lazily on first selection and keeps the same instance afterwards, detaching
 * it on unselect instead of removing it, so the fragment survives tab switches.
 */
public class TabListener<T extends Fragment> extends AppCompatActivity implements ActionBar.TabListener, androidx.appcompat.app.ActionBar.TabListener {
    private Fragment mFragment;
    private final Activity mActivity;
    private final String mTag;
    private final Class<T> mClass;
    private final TabListenerObserver mObserver;

    /**
     * Constructor used each time a new tab is created.
     * @param activity  The host activity; used for instantiating fragment
     * @param tag  The identifier tag for the fragment
     * @param clz  The fragment's Class, used to instantiate the fragment
     * @param observer  Notified when the active tab changes
     */
    public TabListener(Activity activity, String tag, Class<T> clz, TabListenerObserver observer) {
        mActivity = activity;
        mTag = tag;
        mClass = clz;
        mObserver = observer;
    }


    @Override
    public void onTabSelected(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction ft) {
        // Check if the fragment is already initialized
        if (mFragment != null) {
            // If it exists, simply attach it in order to show it
            ft.attach(mFragment);
        } else {
            // If not, instantiate and add it to the activity
            mFragment = Fragment.instantiate(mActivity, mClass.getName());
            // Placed in the activity's root content view and tagged with mTag, so it can be looked
            // up by tag.
            ft.add(android.R.id.content, mFragment, mTag);
        }

        // Called after the attach or add has only been queued on ft, so the transaction may not be
        // committed yet when the observer runs.
        mObserver.OnActiveTabChanged(this, mTag);
    }

    @Override
    public void onTabUnselected(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction ft) {
        // Unselect can arrive before any selection has created the fragment.
        if (mFragment != null) {
            ft.detach(mFragment);
        }
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }
}
