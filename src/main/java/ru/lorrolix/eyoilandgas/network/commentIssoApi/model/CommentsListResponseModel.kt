/*
 * Top level of a comments list response, holding the root replies and their counts; Gson fills it
 * the same way as CommentModel.
 */
package ru.lorrolix.eyoilandgas.network.commentIssoApi.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommentsListResponseModel {

    @SerializedName("id")
    @Expose
    var id: Int? = 0
    
    @SerializedName("replies")
    @Expose
    var replies: List<CommentModel>? = null
    
    @SerializedName("total_replies")
    @Expose
    var totalReplies: Int? = null
    
    @SerializedName("hidden_replies")
    @Expose
    var hiddenReplies: Int? = null
}
