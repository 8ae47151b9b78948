/*
 * Types data as a Collection of DSInvoice; its own TAG hides BaseResponse's TAG.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.valnenor.dropsend.api.model.DSInvoice;

import java.util.Collection;

public class GetInvoiceResponse extends BaseResponse<Collection<DSInvoice>> {

    public static final String TAG = "{GetInvoiceResponce}";
}
