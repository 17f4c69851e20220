/*
 * Loads and posts comments through the client's API service and passes each result or error to a
 * Kotlin lambda. When the service is null, neither call sends a request and the callback is never
 * invoked.
 */
package ru.lorrolix.eyoilandgas.data.repository

import java.util.HashMap

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

import ru.lorrolix.eyoilandgas.network.commentIssoApi.CommentsNetworkClient
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.CommentModel
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.CommentRequestBodyModel
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.CommentsListResponseModel
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.ResponseModel

class CommentsRepository(private val client: CommentsNetworkClient) {

    private val apiService = client.apiService

    fun getComments(forceUpdate: Boolean, id: Long, callback: (List<CommentModel>?, Throwable?) -> Unit) {
        // The path is built from id, e.g. id 42 gives "focus/42".
        apiService?.getCommentsList( "focus/$id" ,  object : Callback<CommentsListResponseModel> {
            override fun success(t: CommentsListResponseModel?, response: Response?) {
                val comments = mutableListOf<CommentModel>()
                // A null body or null replies yields an empty list, not null, so a null list in
                // the callback signals failure.
                t?.replies?.forEach {
                    comments.add(it)
                }
                callback.invoke(comments, null)
            }

            override fun failure(error: RetrofitError) {
                callback.invoke(null, error)
            }
        })
    }

    fun sendComments(commentText: String, uri: String, title: String, name: String, photoUrl: String, isHaveParent: HashMap<Boolean,Int?>, callback: (Throwable?) -> Unit) {
        val commentRequest = CommentRequestBodyModel()
        commentRequest.author = name
        commentRequest.title = title
        commentRequest.text = commentText
        commentRequest.website = photoUrl
        // Only a true key marks a reply, and its value, even null, becomes the parent id;
        // otherwise parent is left unset.
        if (isHaveParent.containsKey(true)) {
            commentRequest.parent = isHaveParent[true]
        }

        apiService?.sendComment(commentRequest, uri, object : Callback<ResponseModel> {
            override fun success(t: ResponseModel?, response: Response?) {
                // The response body is ignored; a null argument means the post succeeded.
                callback.invoke(null)
            }

            override fun failure(error: RetrofitError) {
                callback.invoke(error)
            }
        })
    }
}
