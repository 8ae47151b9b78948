/*
 * Types the response's data as a List of StorageFileNew.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.valnenor.dropsend.api.model.storage.StorageFileNew;

import java.util.List;

public class GetFilesResponse extends BaseResponse<List<StorageFileNew>> {
}
