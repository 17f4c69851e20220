package ru.lorrolix.eyoilandgas.network.commentIssoApi.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of a new comment. parent is set only for a reply; null fields are left out of the JSON.
 */
class CommentRequestBodyModel {

    @SerializedName("author")
    @Expose
    var author: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("text")
    @Expose
    var text: String? = null

    @SerializedName("website")
    @Expose
    var website: String? = null

    @SerializedName("parent")
    @Expose
    var parent: Int? = null
}
