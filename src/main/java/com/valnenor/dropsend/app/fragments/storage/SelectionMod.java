/*
 * Names five selection modes: send, download, share, delete and general.
 */
package com.valnenor.dropsend.app.fragments.storage;

public enum SelectionMod {
    SEND,DOWNLOAD,SHARE,DELETE,GENERAL
}
