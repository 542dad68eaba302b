/*
 * Declares the two HTTP calls the app makes through a Retrofit-built client. One uploads a file
 * with its thumbnail and metadata as a multipart POST. The other downloads whatever file URL the
 * caller passes.
 */
package com.ixletra.virtualblackboardteacher;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * The file and thumb parts carry their own part names. The four text fields are sent as named
     * parts against the relative upload path.
     */
    @Multipart
    @POST("application/controllers/uploadfile.php")
    Call<ServerResponse> uploadFileToServer(
            @Part MultipartBody.Part file,
            @Part MultipartBody.Part thumb,
            @Part("filesize") RequestBody filesize,
            @Part("category") RequestBody category,
            @Part("subcategory") RequestBody subcategory,
            @Part("title") RequestBody title
    );

    @Streaming
    @GET
    Call<ResponseBody> downloadFilefromUrl(@Url String fileUrl);
}
