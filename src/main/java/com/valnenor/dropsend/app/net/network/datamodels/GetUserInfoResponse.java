/*
 * Types data as a single DSUser and declares its own TAG.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.valnenor.dropsend.api.model.DSUser;

public class GetUserInfoResponse extends BaseResponse<DSUser> {
    public static final String TAG = "{GetInvoiceResponce}";
}
