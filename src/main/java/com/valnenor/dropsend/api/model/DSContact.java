/*
 * Holds one contact's uid, company, email and name parts as public mutable fields.
 */
package com.valnenor.dropsend.api.model;

@SuppressWarnings("UnusedDeclaration")
public class DSContact {
    public String uid;
    public String company;
    public String email;
    public String firstname;
    public String lastname;
}
