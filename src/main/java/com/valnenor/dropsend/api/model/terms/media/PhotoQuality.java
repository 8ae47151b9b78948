/*
 * Names three photo quality levels, declared from lowest to highest.
 */
package com.valnenor.dropsend.api.model.terms.media;

public enum PhotoQuality {
    Low,
    Medium,
    High
}
