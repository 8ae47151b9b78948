/*
 * Types the response's data as a List of StorageFolderNew.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.valnenor.dropsend.api.model.storage.StorageFolderNew;

import java.util.List;

public class GetFoldersResponse extends BaseResponse<List<StorageFolderNew>> {
}
