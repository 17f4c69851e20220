/*
 * Maps one comment from the comments server. Gson fills each field from the JSON key named in its
 * SerializedName and leaves absent keys null. Replies nest CommentModel objects, so a thread forms
 * a tree of any depth. With the plain Gson of CommentsNetworkClient, Expose has no effect.
 */
package ru.lorrolix.eyoilandgas.network.commentIssoApi.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommentModel {

    @SerializedName("dislikes")
    @Expose
    var dislikes: Int? = null
    @SerializedName("website")
    @Expose
    var website: String? = null
    @SerializedName("mode")
    @Expose
    var mode: Int? = null
    @SerializedName("parent")
    @Expose
    var parent: String? = null
    @SerializedName("author")
    @Expose
    var author: String? = null
    @SerializedName("hash")
    @Expose
    var hash: String? = null
    @SerializedName("created")
    @Expose
    var created: Double? = null
    @SerializedName("likes")
    @Expose
    var likes: Int? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("modified")
    @Expose
    var modified: String? = null
    @SerializedName("text")
    @Expose
    var text: String? = null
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
