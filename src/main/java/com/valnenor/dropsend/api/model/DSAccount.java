/*
 * Holds an account's domain, plan and usage figures as public mutable fields; the long counters
 * read 0 until something sets them.
 */
package com.valnenor.dropsend.api.model;

@SuppressWarnings("UnusedDeclaration")
public class DSAccount {
    public String domain;
    public String planId;
    public long sendsUsed;
    public long sendsMax;
    public long storageUsed;
    public long storageMax;
    public boolean isBusiness;
}
