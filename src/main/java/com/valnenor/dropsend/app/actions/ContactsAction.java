package com.valnenor.dropsend.app.actions;

import com.valnenor.dropsend.api.model.contacts.Contact;

public enum ContactsAction {
    SELECT_CONTACT;

    /**
     * Shared by every post of SELECT_CONTACT: a set contact stays until the next set.
     */
    private Contact contact;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
