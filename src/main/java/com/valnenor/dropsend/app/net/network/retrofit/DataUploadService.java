/*
 * Declares the chunked upload endpoints for Retrofit 1 on their own, with the same paths and
 * parameters as the matching methods of DataService. Methods that take a Callback run
 * asynchronously, and methods that return a value block the calling thread. All calls except
 * initUpload take an upload_id string.
 */
package com.valnenor.dropsend.app.net.network.retrofit;

import com.valnenor.dropsend.app.net.network.datamodels.GetUploadStateResponse;
import com.valnenor.dropsend.app.net.network.datamodels.PostResponse;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface DataUploadService {
    @Multipart
    @POST("/call_api/uploader/upload.json")
    public void upload(
            @Part("upload_id") String upload_id,
            @Part("file_id") Integer file_id,
            @Part("chunk_id") String chunk_id,
            @Part("chunk") TypedFile chunk,
            @Part("chunk_size") String chunk_size,
            @Part("chunk_md5") String chunk_md5,
            Callback<PostResponse> postResponseCallback);

    /**
     * Blocking chunk upload for callers that already run off the main thread and want the
     * PostResponse returned directly.
     */
    @Multipart
    @POST("/call_api/uploader/upload.json")
    public PostResponse upload(
            @Part("upload_id") String upload_id,
            @Part("file_id") Integer file_id,
            @Part("chunk_id") String chunk_id,
            @Part("chunk") TypedFile chunk,
            @Part("chunk_size") String chunk_size,
            @Part("chunk_md5") String chunk_md5);

    /**
     * This call goes to the storage path, not the uploader path; folder_id, upload_id and
     * description are sent as multipart parts.
     */
    @Multipart
    @POST("/call_api/storage/upload.json")
    public Void moveUploadedToStorage(
            @Part("folder_id") String folder_id,
            @Part("upload_id") String upload_id,
            @Part("description[]") String description);

    @POST("/call_api/uploader/get_state.json")
    public GetUploadStateResponse getUploadState(@Query("upload_id") String upload_id);

    @POST("/call_api/uploader/get_state.json")
    public void getUploadState(@Query("upload_id") String upload_id, Callback<GetUploadStateResponse> getUploadStateResponseCallback);

    /**
     * Both forms put name, size and MD5 in the query string as element 0 of files, so one call
     * describes one file.
     */
    @POST("/call_api/uploader/init.json")
    public PostResponse initUpload(
            @Query("files[0][name]") String name,
            @Query("files[0][size]") Long size,
            @Query("files[0][md5]") String md5);
    @POST("/call_api/uploader/init.json")
    public void initUpload(
            @Query("files[0][name]") String name,
            @Query("files[0][size]") Long size,
            @Query("files[0][md5]") String md5,
            Callback<PostResponse> postResponseCallback);
}
