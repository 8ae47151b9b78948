/*
 * Types data as a String; a JSON object there fails parsing.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

public class PostResponse extends BaseResponse<String> {
}
