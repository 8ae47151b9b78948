/*
 * Names three video quality levels, declared from lowest to highest.
 */
package com.valnenor.dropsend.api.model.terms.media;

public enum VideoQuality {
    Low,
    Medium,
    High
}
