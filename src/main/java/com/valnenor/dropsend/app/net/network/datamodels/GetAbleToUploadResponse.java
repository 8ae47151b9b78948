/*
 * Types the response's data as an Integer through BaseResponse's parameter.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

public class GetAbleToUploadResponse extends BaseResponse<Integer> {
}
