/*
 * A single constant, SWITCH_USER, for the user-switch login action.
 */
package com.valnenor.dropsend.app.actions;

public enum LoginAction {
    SWITCH_USER
}
