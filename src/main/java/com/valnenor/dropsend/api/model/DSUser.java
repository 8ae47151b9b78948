/*
 * Models a user record read from JSON through Gson annotations: each field carries @Expose, and
 * @SerializedName maps snake_case keys such as user_id onto camelCase fields. The class has no
 * setters and no constructor logic, so outside this class its fields are set only by reflection or
 * deserialization, as Gson does, and are then read through getters. Flags are a mix of Boolean and
 * raw String, and four fields typed Object accept whatever JSON value arrives. toString lists
 * every field on one line.
 */
package com.valnenor.dropsend.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DSUser implements Serializable {

    @Expose
    private String deleted;
    /**
     * The JSON key user_id lands here; renaming the Java field is harmless, but changing the
     * annotation value breaks the mapping.
     */
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("account_id")
    private String accountId;
    /**
     * isOwner and isInternal are Boolean, so JSON true or false fills them, whereas isAdmin and
     * deleted keep whatever text the JSON holds.
     */
    @Expose
    @SerializedName("is_owner")
    private Boolean isOwner;
    @Expose
    @SerializedName("is_internal")
    private Boolean isInternal;
    @Expose
    private String email;
    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives: a String, a Double
     * for numbers, a Boolean, a map for objects, a list for arrays, or null.
     */
    @Expose
    private Object password;
    @Expose
    private String firstname;
    @Expose
    private String lastname;
    @Expose
    private String company;
    @Expose
    private String notifications;
    @Expose
    private String newsletter;
    @Expose
    @SerializedName("date_format")
    private String dateFormat;
    @Expose
    @SerializedName("date_modified")
    private String dateModified;
    /**
     * Typed Object like password, so callers must check the runtime type before casting.
     */
    @Expose
    private Object addressbook;
    @Expose
    @SerializedName("code_id")
    private Object codeId;
    @Expose
    @SerializedName("is_admin")
    private String isAdmin;
    @Expose
    private Object comment;
    @Expose
    private String phone;
    @Expose
    @SerializedName("email_for_invoices")
    private String emailForInvoices;
    @SerializedName("date_last_login")
    @Expose
    private String dateLastLogin;

    /**
     * 
     * @return
     *     The userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 
     * @return
     *     The accountId
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * 
     * @return
     *     The isOwner
     */
    public Boolean getIsOwner() {
        return isOwner;
    }

    /**
     * 
     * @return
     *     The isInternal
     */
    public Boolean getIsInternal() {
        return isInternal;
    }

    /**
     * 
     * @return
     *     The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * 
     * @return
     *     The password
     */
    public Object getPassword() {
        return password;
    }

    /**
     * 
     * @return
     *     The firstname
     */
    public String getFirstname() {
        return firstname;
    }

    /**
     * 
     * @return
     *     The lastname
     */
    public String getLastname() {
        return lastname;
    }

    /**
     * 
     * @return
     *     The company
     */
    public String getCompany() {
        return company;
    }

    /**
     * 
     * @return
     *     The notifications
     */
    public String getNotifications() {
        return notifications;
    }

    /**
     * 
     * @return
     *     The newsletter
     */
    public String getNewsletter() {
        return newsletter;
    }

    /**
     * 
     * @return
     *     The dateFormat
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * 
     * @return
     *     The deleted
     */
    public String getDeleted() {
        return deleted;
    }

    /**
     * 
     * @return
     *     The dateModified
     */
    public String getDateModified() {
        return dateModified;
    }

    /**
     * 
     * @return
     *     The addressbook
     */
    public Object getAddressbook() {
        return addressbook;
    }

    /**
     * 
     * @return
     *     The codeId
     */
    public Object getCodeId() {
        return codeId;
    }

    /**
     * Returns the is_admin text unconverted, unlike getIsOwner, which returns a Boolean.
     */
    public String getIsAdmin() {
        return isAdmin;
    }

    /**
     *
     * @return
     *     The comment
     */
    public Object getComment() {
        return comment;
    }

    /**
     *
     * @return
     *     The phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     *
     * @return
     *     The emailForInvoices
     */
    public String getEmailForInvoices() {
        return emailForInvoices;
    }
    /**
     *
     * @return
     *     The date_last_login
     */
    public String getDateLastLogin() {
        return dateLastLogin;
    }


    /**
     * String fields are printed in quotes and the Object fields without, each through its own
     * toString; null values appear as the text null.
     */
    @Override
    public String toString() {
        return "DSUser{" +
                "userId='" + userId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", isOwner='" + isOwner + '\'' +
                ", isInternal='" + isInternal + '\'' +
                ", email='" + email + '\'' +
                ", password=" + password +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", company='" + company + '\'' +
                ", notifications='" + notifications + '\'' +
                ", newsletter='" + newsletter + '\'' +
                ", dateFormat='" + dateFormat + '\'' +
                ", deleted='" + deleted + '\'' +
                ", dateModified='" + dateModified + '\'' +
                ", addressbook=" + addressbook +
                ", codeId=" + codeId +
                ", isAdmin='" + isAdmin + '\'' +
                ", comment=" + comment +
                ", phone='" + phone + '\'' +
                ", emailForInvoices='" + emailForInvoices + '\'' +
                ", dateLastLogin='" + dateLastLogin + '\'' +
                '}';
    }
}
