/*
 * Carries one invoice's identifiers, amounts, tax, status flags and dates as public serializable
 * fields, with a toString that renders all of them on one line.
 */
package com.valnenor.dropsend.api.model;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public class DSInvoice implements Serializable{

    /**
     * Every field is a boxed type, so any of them can be null, and toString then prints the text
     * null rather than failing.
     */
    public Long invoice_id;
    public Long account_id;
    public String number;
    public String description;
    public Double tax_rate;
    public Double tax;
    public Double total_refunded;
    public Double amount;
    public Double total;
    public Boolean processed;
    public Boolean paid;
    public String date_paid;
    public String date_created;
    public Boolean is_free;

    @Override
    public String toString() {
        // String concatenation turns null fields into the word null; is_free is wrapped in quotes
        // like the string fields even though it is a Boolean.
        return "DSInvoice{" +
                "invoice_id=" + invoice_id +
                ", account_id=" + account_id +
                ", number='" + number + '\'' +
                ", description='" + description + '\'' +
                ", amount=" + amount +
                ", tax_rate=" + tax_rate +
                ", tax=" + tax +
                ", total=" + total +
                ", total_refunded=" + total_refunded +
                ", processed=" + processed +
                ", paid=" + paid +
                ", date_paid='" + date_paid + '\'' +
                ", date_created='" + date_created + '\'' +
                ", is_free='" + is_free + '\'' +
                '}';
    }
}
