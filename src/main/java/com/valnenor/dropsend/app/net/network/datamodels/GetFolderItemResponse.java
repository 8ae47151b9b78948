/*
 * Types the response's data as a List of FolderItem.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.valnenor.dropsend.api.model.storage.FolderItem;

import java.util.List;

public class GetFolderItemResponse extends BaseResponse<List<FolderItem>> {
}
