/*
 * Types the response's data as a List of SentFile.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.valnenor.dropsend.api.model.sent.SentFile;

import java.util.List;

public class GetSentResponse extends BaseResponse<List<SentFile>> {
}
