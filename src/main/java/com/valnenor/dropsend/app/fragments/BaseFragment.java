package com.valnenor.dropsend.app.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.manager.ConnectionsUtil;

/**
 * Base class for all fragments. Used to perform common actions like replacing child fragment, etc
 */

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "{BaseFragment}";

    /**
     * Replaces child fragment with the given fragment
     *
     * @param fragment
     *            fragment to be used as a replacement
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        AppLog.d(TAG, "Current fragment -> " + fragment + " getChildFragmentManager() -> "
                + getChildFragmentManager());
        // Uses the child fragment manager, so the swap happens inside this fragment's own
        // container rather than the activity's.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            // A null name means the entry can only be popped, not looked up by name.
            transaction.addToBackStack(null);
        }

        transaction.replace(R.id.container_framelayout, fragment);
        transaction.commit();
        // Runs the commit at once so getCurrentFragment sees the new fragment as soon as this
        // returns.
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Gets current child fragment
     *
     * @return current child fragment
     */
    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    /**
     * Pops current fragment from the back stack
     *
     * @return true if fragment was popped successfully
     */
    public boolean popFragment() {
        boolean result;
        AppLog.e("test", "pop fragment: " + getChildFragmentManager().getBackStackEntryCount());
        // With an empty back stack nothing is popped and false is returned.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            result = true;
            // popBackStack is asynchronous; true means the pop was queued, not yet done.
            getChildFragmentManager().popBackStack();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Checks whether user is connected to Internet or not
     * 
     * @return true if connected
     */
    public boolean checkInternetConnection() {
        return ConnectionsUtil.checkInternetConnection(getActivity());
    }
}
