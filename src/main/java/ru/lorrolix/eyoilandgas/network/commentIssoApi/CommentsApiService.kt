/*
 * Declares the asynchronous Retrofit calls to the comments server. Each method returns nothing and
 * delivers its result to the callback, and the uri query selects the comment thread.
 */
package ru.lorrolix.eyoilandgas.network.commentIssoApi

import retrofit.Callback
import retrofit.http.Body
import retrofit.http.GET
import retrofit.http.POST
import retrofit.http.Query
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.CommentRequestBodyModel
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.CommentsListResponseModel
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.ResponseModel

interface CommentsApiService {

    @GET("/comments/")
    fun getCommentsList(@Query("uri") uri: String, callback: Callback<CommentsListResponseModel>)

    /**
     * The body is sent as JSON through the Gson converter.
     */
    @POST("/comments/new")
    fun sendComment(@Body body: CommentRequestBodyModel, @Query("uri") uri: String, callback: Callback<ResponseModel>)
}
