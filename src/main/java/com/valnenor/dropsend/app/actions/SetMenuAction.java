/*
 * Ties each constant to a menu resource id, passed to its constructor and returned by getMenu.
 */
package com.valnenor.dropsend.app.actions;

import com.valnenor.dropsend.R;

public enum SetMenuAction {
    STORAGE_MENU(R.menu.menu_storage),
    UPLOAD_MENU(R.menu.menu_upload),
    HOME_MENU(R.menu.menu_home),
    SEND_MENU(R.menu.menu_send),
    CONTACTS_MENU(R.menu.menu_contacts),
    FILE_DETAILS_MENU(R.menu.menu_file_details),
    NULL_MENU(R.menu.null_menu);

    private int menu;

    SetMenuAction(int menu) {
        this.menu = menu;
    }

    public int getMenu() {
        return menu;
    }

    /**
     * Changes the id on the shared enum constant, so every later getMenu call on that constant
     * returns the new value.
     */
    public void setMenu(int menu) {
        this.menu = menu;
    }
}
