package ru.lorrolix.eyoilandgas.network.commentIssoApi.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The comment the server created in answer to a new one; the app does not read it.
 */
class ResponseModel {

    @SerializedName("id")
    @Expose
    var id: Int? = null
}
