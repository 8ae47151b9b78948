/*
 * Types the response's data as a single UploadState object.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.valnenor.dropsend.api.model.upload.UploadState;

public class GetUploadStateResponse extends BaseResponse<UploadState> {
}
