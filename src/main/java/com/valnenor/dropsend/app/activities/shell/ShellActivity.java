/*
 * Main screen with four action-bar tabs, home, inbox, sent and storage, each given a TabListener
 * with a fragment tag and a container fragment class. OnActiveTabChanged keeps the current tag in
 * mActiveTab and closes any open action mode. The selected tab index is saved in
 * onSaveInstanceState and restored in onCreate. A contextual action mode adds items for every
 * tab's menu group, then UpdateActionBar and mapTabToMenuGroup leave only the active tab's group
 * visible.
 */
package com.valnenor.dropsend.app.activities.shell;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.activities.BaseActivity;
import com.valnenor.dropsend.app.activities.common.TabListener;
import com.valnenor.dropsend.app.activities.common.TabListenerObserver;
import com.valnenor.dropsend.app.activities.settings.SettingsActivity;
import com.valnenor.dropsend.app.fragments.home.HomeContainerFragment;
import com.valnenor.dropsend.app.fragments.inbox.InboxContainerFragment;
import com.valnenor.dropsend.app.fragments.sent.SentContainerFragment;
import com.valnenor.dropsend.app.fragments.storage.StorageContainerFragment;

public class ShellActivity extends BaseActivity implements TabListenerObserver, SearchView.OnQueryTextListener
{
    /**
     * Storage menu group; with the home, inbox and sent group IDs below it fills the range 1..4
     * that UpdateActionBar walks.
     */
    private static final int STORAGE_GROUP_ID = 4;
    /**
     * Fragment tags passed to each TabListener; mapTabToMenuGroup compares against these same
     * strings.
     */
    private static final String homeTag = "homeTag";
    private static final String inboxTag = "inboxTag";
    private static final String sentTag = "sentTag";
    private static final String storageTag = "storageTag";

    private SearchView mSearchView;
    private ActionMode mActionMode;
    private Menu mMenu;
    /**
     * Menu of the current action mode, kept so onPrepareActionMode can change group visibility.
     */
    private Menu mEditMenu;
    private  String mActiveTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts at home because home is the first tab initActionBar adds.
        mActiveTab = homeTag;
        initActionBar();
        // The saved index follows the tab order: home 0, inbox 1, sent 2, storage 3.
        if (savedInstanceState != null)
            getSupportActionBar().setSelectedNavigationItem(
                    savedInstanceState.getInt(ACTIVE_TAB));
    }

    public static String ACTIVE_TAB = "activeTab";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Example: with the sent tab open, 2 is saved and onCreate selects the third tab again.
        outState.putInt(ACTIVE_TAB, getSupportActionBar().getSelectedNavigationIndex());
    }

    private static final Integer homeGroupID = 1;
    private static final Integer inboxGroupID = 2;
    private static final Integer sentGroupID = 3;

    /**
     * Item IDs live apart from group IDs, so the same values may appear in both. Item IDs 1..18
     * are all distinct.
     */
    private static final Integer homeSettingsID = 1;


    private static final Integer inboxRefreshID = 2;
    private static final Integer inboxEditID = 3;
    private static final Integer inboxSearchID = 4;
    private static final Integer inboxUploadID = 5;
    private static final Integer inboxTrashID = 6;

    private static final Integer sentSendFileID = 7;
    private static final Integer sentRefreshID = 8;
    private static final Integer sentEditID = 9;
    private static final Integer sentSearchID = 10;
    private static final Integer sentTrashID = 11;

    private static final Integer storageUploadID = 12;
    private static final Integer storageRefreshID = 13;
    private static final Integer storageEditID = 14;
    private static final Integer storageSearchID = 15;
    private static final Integer storageRenameID = 16;
    private static final Integer storageSendID = 17;
    private static final Integer storageTrashID = 18;



    private ActionBar actionBar;

    /**
     * Tabs are added in the order home, inbox, sent, storage, and that order defines the
     * navigation indices saved across recreation.
     */
    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tab = actionBar.newTab()
                .setText(getString(R.string.prompt_home))
                .setTabListener(
                        new TabListener<HomeContainerFragment>(
                                this, homeTag, HomeContainerFragment.class, this));


        actionBar.addTab(tab);

        tab = actionBar.newTab()
                .setText(getBaseContext().getString(R.string.prompt_inbox))
                .setTabListener(
                        new TabListener<InboxContainerFragment>(
                                this, inboxTag, InboxContainerFragment.class, this));


        actionBar.addTab(tab);

        tab = actionBar.newTab()
                .setText(getBaseContext().getString(R.string.prompt_sent))
                .setTabListener(
                        new TabListener<SentContainerFragment>(
                                this, sentTag, SentContainerFragment.class, this));


        actionBar.addTab(tab);


        tab = actionBar.newTab()
                .setText(getBaseContext().getString(R.string.prompt_storage))
                .setTabListener(
                        new TabListener<StorageContainerFragment>(
                                this, storageTag, StorageContainerFragment.class, this));

        actionBar.addTab(tab);

        actionBar.show();
        // The bar shows the logo and the tabs only; title, up arrow and home button are turned
        // off.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.drawable.dropsend_actionbar_logo);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Built with the action bar's themed context so it takes the bar's styling; query text is
        // reported to this activity.
        mSearchView = new SearchView(getSupportActionBar().getThemedContext());

        mSearchView.setQueryHint("S");

        mSearchView.setOnQueryTextListener(this);

        // Returning false tells the framework not to display the options menu.
        return  false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // getItemId returns an int, so homeSettingsID is unboxed and compared by value; any other
        // item returns false.
        if  (item.getItemId() == homeSettingsID) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return false;

    }

    @Override
    public void OnActiveTabChanged(TabListener listener, String newTag ) {
        mActiveTab = newTag;
        // Finishing the mode removes the contextual items built for the tab just left.
        if (mActionMode != null)
            mActionMode.finish();
    }

    /**
     * Hides every group from 1 to 4 except the active tab's, then shows that one. Example: the
     * inbox tab maps to group 2, so groups 1, 3 and 4 are hidden and the inbox upload and trash
     * items remain. An unknown tag maps to -1, which hides all four groups.
     */
    private void UpdateActionBar(String aTab, Menu menu) {
        Integer groupID = mapTabToMenuGroup(aTab);
        if (menu != null) {
            for (int i = 1; i <= 4; i++) {
                if (i != groupID) {
                    menu.setGroupVisible(i, false);
                }
            }
            menu.setGroupVisible(groupID, true);
        }
    }

    /**
     * aTab must not be null, because equals is called on it.
     */
    private Integer mapTabToMenuGroup(String aTab) {
        if (aTab.equals(homeTag))
            return homeGroupID;
        else if (aTab.equals(inboxTag))
            return inboxGroupID;
        else if (aTab.equals(sentTag))
            return sentGroupID;
        else if (aTab.equals(storageTag))
            return STORAGE_GROUP_ID;
        else
        return -1;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Both query callbacks return false, leaving the search view's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }


    /**
     * onCreateActionMode adds the inbox, sent and storage items all at once under their group IDs,
     * and onPrepareActionMode then hides every group but the active tab's. The home group gets no
     * items, so on the home tab the mode shows none.
     */
    private final class EditOnActionMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // The order argument ranks items within the menu, and SHOW_AS_ACTION_ALWAYS places
            // each item on the bar rather than in the overflow.
            menu.add(inboxGroupID, inboxUploadID, 1, R.string.prompt_upload)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(inboxGroupID, inboxTrashID, 2, R.string.prompt_trash)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add(sentGroupID, sentTrashID, 1, R.string.prompt_trash)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add(STORAGE_GROUP_ID, storageRenameID, 1, R.string.prompt_rename)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(STORAGE_GROUP_ID, storageSendID, 2, R.string.prompt_send_file)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(STORAGE_GROUP_ID, storageTrashID, 3, R.string.prompt_trash)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            mEditMenu = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Visibility is rechecked each time the mode is prepared, so invalidating the mode
            // after a tab change refreshes the groups.
            UpdateActionBar(mActiveTab, mEditMenu);
            return false; // Return false if nothing is done.
        }

        // Called when the user selects a contextual menu item.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Returns true for every item, reporting each click as handled.
            return true;
        }

        // Called when the user exits the action mode.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }
}
