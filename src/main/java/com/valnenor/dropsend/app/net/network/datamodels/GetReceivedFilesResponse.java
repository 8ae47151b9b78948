/*
 * Types the response's data as a List of InboxFileNew.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.valnenor.dropsend.api.model.inbox.InboxFileNew;

import java.util.List;

public class GetReceivedFilesResponse extends BaseResponse<List<InboxFileNew>> {

}
