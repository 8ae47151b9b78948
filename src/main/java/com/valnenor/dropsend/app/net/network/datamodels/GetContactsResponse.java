/*
 * Types the response's data as a List of Contact.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.valnenor.dropsend.api.model.contacts.Contact;

import java.util.List;

public class GetContactsResponse extends BaseResponse<List<Contact>> {

}
