/*
 * Two constants for the device going online or offline.
 */
package com.valnenor.dropsend.app.actions;

public enum InternetAction {
    INTERNET_ON,
    INTERNET_OFF;
}
