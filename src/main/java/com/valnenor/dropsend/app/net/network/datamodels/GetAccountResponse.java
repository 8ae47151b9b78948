/*
 * Types the response's data as a single Account record.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

public class GetAccountResponse extends BaseResponse<Account> {
}
