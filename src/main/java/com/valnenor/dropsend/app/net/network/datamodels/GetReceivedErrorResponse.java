/*
 * Types data as Void, so data can only ever hold null.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

public class GetReceivedErrorResponse extends BaseResponse<Void> {

    public static final String TAG = "{GetReceivedErrorResponse}";
}
