/*
 * Declares the web API for Retrofit 1, which turns each method into an HTTP request on the
 * endpoint set in Api. Methods that take a Callback run asynchronously and hand the parsed result
 * to it; methods that return a value block the calling thread and throw on failure, so they must
 * not run on the Android main thread. Several endpoints appear in both forms, and the upload calls
 * repeat those in DataUploadService. The adapter's default converter decodes responses into the
 * datamodel classes, since Api sets no other converter.
 */
package com.valnenor.dropsend.app.net.network.retrofit;

import com.valnenor.dropsend.app.net.network.datamodels.GetAbleToUploadResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetAccountResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetContactsResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetFilesResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetFolderItemResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetFoldersResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetInvoiceResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetReceivedFilesResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetSentResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetUploadStateResponse;
import com.valnenor.dropsend.app.net.network.datamodels.GetUserInfoResponse;
import com.valnenor.dropsend.app.net.network.datamodels.PostResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;

public interface DataService {

    /**
     * Email and password go in a url-encoded form body, not the query string; the cookie manager
     * that Api installs keeps any cookie the reply sets.
     */
    @FormUrlEncoded
    @POST("/call_api/login.json")
    public void login(@Field("email") String email, @Field("password") String password, Callback<PostResponse> loginCallback);

    @GET("/call_api/common/get_account.json")
    public void getAccount(Callback<GetAccountResponse> accountResponseCallback);

    @POST("/call_api/common/get_user.json")
    public void getUserInfo(Callback<GetUserInfoResponse> userInfoResponseCallback);

    @POST("/call_api/common/get_invoices.json")
    public void getInvoices(Callback<GetInvoiceResponse> invoiceResponseCallback);

    @GET("/call_api/exchange/get_received_files.json")
    public void getReceivedFiles(Callback<GetReceivedFilesResponse> receivedFilesResponseCallback);

    /**
     * Retrofit expands the array into one received_file_ids[] parameter per id, so {4, 9} gives
     * received_file_ids[]=4&received_file_ids[]=9; the three delete calls below work the same way,
     * and each reply is parsed as GetFoldersResponse.
     */
    @POST("/call_api/exchange/delete_received_files.json")
    public void deleteReceivedFiles(@Query("received_file_ids[]") Long[] received_file_ids, Callback<GetFoldersResponse> receivedFilesResponseCallback);

    @POST("/call_api/exchange/delete_sent_files.json")
    public void deleteSentFiles(@Query("sent_file_ids[]") Long[] sent_file_ids, Callback<GetFoldersResponse> sentFilesResponseCallback);

    @POST("/call_api/storage/delete_files.json")
    public void deleteStorageFiles(@Query("file_ids[]") Long[] file_ids, Callback<GetFoldersResponse> filesResponseCallback);

    @POST("/call_api/storage/delete_folders.json")
    public void deleteStorageFolders(@Query("folder_ids[]") Long[] folder_ids, Callback<GetFoldersResponse> foldersResponseCallback);


    @GET("/call_api/exchange/get_sent_files.json")
    public void getSentFiles(Callback<GetSentResponse> sentFilesResponseCallback);

    @GET("/call_api/addressbook/get_contacts.json")
    public void  getContacts(Callback<GetContactsResponse> getContactsResponseCallback);

    /**
     * Null arguments are left out of the query string, so callers pass only the filters they need;
     * the values travel in the URL even though the method is POST.
     */
    @POST("/call_api/storage/get_files.json")
    public void getFiles(
            @Query("file_ids") String file_ids,
            @Query("parent_folder_id") Integer parent_folder_id,
            @Query("in_root_folder") Integer in_root_folder,
            Callback<GetFilesResponse> getFilesResponse);

    /**
     * A null parent_folder_id is dropped from the query string.
     */
    @POST("/call_api/storage/get_folders.json")
    public void getFolders(@Query("parent_folder_id") Integer parent_folder_id, Callback<GetFoldersResponse> getFoldersResponseCallback);

    /**
     * This is the blocking form of the call below; it returns the parsed response directly instead
     * of through a Callback.
     */
    @POST("/call_api/storage/get_all_in_folder.json")
    public GetFolderItemResponse getAllInFolder(@Query("folder_id") String folder_id);

    @POST("/call_api/storage/get_all_in_folder.json")
    public void getAllInFolder(@Query("folder_id") String folder_id, Callback<GetFolderItemResponse> getAllInFolderResponseCallback);

    /**
     * Only password goes in the form body; the other values are sent as query parameters, and null
     * limits or ids are left out of the URL. resend uses the same layout on the exchange path.
     */
    @FormUrlEncoded
    @POST("/call_api/storage/send.json")
    public void send(@Query("subject") String subject,
                     @Field("password") String password,
                     @Query("recipients") String recipients,
                     @Query("ml") String ml,
                     @Query("message") String message,
                     @Query("downloads_limit") Integer downloads_limit,
                     @Query("expiration_limit") Integer expiration_limit,
                     @Query("file_ids") String file_ids,
                     @Query("folder_ids") String folder_ids,
                     Callback<PostResponse> sendCallback);

    @FormUrlEncoded
    @POST("/call_api/exchange/send.json")
    public void resend(@Query("subject") String subject,
                       @Field("password") String password,
                       @Query("recipients") String recipients,
                       @Query("ml") String ml,
                       @Query("message") String message,
                       @Query("downloads_limit") Integer downloads_limit,
                       @Query("expiration_limit") Integer expiration_limit,
                       @Query("file_ids") String file_ids,
                       @Query("folder_ids") String folder_ids,
                       Callback<PostResponse> sendCallback);
    /**
     * Sends one chunk as a multipart request; the file behind the TypedFile is streamed as the
     * chunk part, alongside its id, size and MD5 strings.
     */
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

    @Multipart
    @POST("/call_api/uploader/upload.json")

    public PostResponse upload(
            @Part("upload_id") String upload_id,
            @Part("file_id") Integer file_id,
            @Part("chunk_id") String chunk_id,
            @Part("chunk") TypedFile chunk,
            @Part("chunk_size") String chunk_size,
            @Part("chunk_md5") String chunk_md5);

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
     * Describes one file as element 0 of a files array in the query string; the blocking and
     * Callback forms call the same endpoint.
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

    /**
     * totalSize is a primitive long, so it is always sent and cannot be left out the way the
     * nullable parameters can.
     */
    @POST("/call_api/storage/is_able_to_upload.json")
     void isAbleToUpload( @Query("total_size") long totalSize, Callback<GetAbleToUploadResponse>response);
        /**
         * Blocking rename; the overload below does the same asynchronously.
         */
        @POST("/call_api/storage/rename_file.json")
    public GetFolderItemResponse renameFile(@Query("file_id") Long file_id, @Query("name") String name);

    @POST("/call_api/storage/rename_file.json")
    public void renameFile(@Query("file_id") Long file_id, @Query("name") String name, Callback<GetFolderItemResponse> getFolderItemResponseCallback);


    @Streaming
    @GET("/call_api/exchange/download_received_files.json")
    public Response getDownloadReceivedFiles(@Query("file_ids") String file_ids);
}
