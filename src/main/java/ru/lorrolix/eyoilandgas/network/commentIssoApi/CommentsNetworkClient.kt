/*
 * Holds one lazily created Retrofit comments service, built on first use of instance. It uses a
 * plain Gson and no custom client, so RestClient's timeouts and interceptors do not apply to these
 * calls.
 */
package ru.lorrolix.eyoilandgas.network.commentIssoApi

import com.google.gson.GsonBuilder
import retrofit.RestAdapter
import retrofit.converter.GsonConverter

class CommentsNetworkClient private constructor() {

    companion object {
        /**
         * Unlike RestClient, this appends no "/v2/", so the service paths follow the host
         * directly.
         */
        private val BASE_URL get() = System.getProperty("api.host", "https://api.oilgas-news.example")
        
        val instance: CommentsNetworkClient by lazy {
            CommentsNetworkClient()
        }
    }
    
    val apiService: CommentsApiService

    init {

        val gson = GsonBuilder().create()
        apiService = RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setConverter(GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build()
                .create(CommentsApiService::class.java)
    }
}
