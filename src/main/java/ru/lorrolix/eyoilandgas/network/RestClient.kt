/*
 * Builds the Retrofit service for the main API. Each constructor makes a Gson converter, attaches
 * an OkHttp client with two interceptors, and creates an ErnstYoungAPIService on the base URL.
 * OkHttp runs application interceptors in the order they are added. So the 401 interceptor sees
 * each response first, and the error-body interceptor then wraps its result. Both interceptors can
 * change the token and the user session as a side effect of any request.
 */
package ru.lorrolix.eyoilandgas.network

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory
import com.squareup.okhttp.Interceptor
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.ResponseBody
import hirondelle.date4j.DateTime
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import retrofit.RestAdapter
import retrofit.client.OkClient
import retrofit.converter.GsonConverter
import ru.lorrolix.eyoilandgas.EYApplication
import ru.lorrolix.eyoilandgas.data.TokenManager
import ru.lorrolix.eyoilandgas.data.UpdateInterval
import ru.lorrolix.eyoilandgas.ui.activity.ChooseAuthModeActivity
import ru.lorrolix.eyoilandgas.utils.AppConstants
import ru.lorrolix.eyoilandgas.utils.Log
import android.content.Intent

class RestClient {

    /**
     * Both constructors set it, so it is ready once a RestClient exists, and only this class can
     * replace it.
     */
    lateinit var apiService: ErnstYoungAPIService
        private set

    /**
     * This is a custom getter, so each read creates a new OkHttpClient with its own interceptor
     * list; each constructor reads it once.
     */
    private val okClient: OkClient
        get() {
            val okHttpClient = OkHttpClient()
            okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS)
            okHttpClient.setReadTimeout(10, TimeUnit.SECONDS)
            // Stores the server's error message; re-registers the device when the server no longer knows it
            okHttpClient.interceptors().add(Interceptor { chain ->
                var response = chain.proceed(chain.request())
                Log.d("intercept", "status code=" + response.code())

                if (!response.isSuccessful) {

                    val body = response.body()
                    val bytes = body.bytes()
                    // Reading closes the body, so the caller gets a copy of it to read the error.
                    response = response.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build()
                    val responseString = String(bytes)
                    try {
                        val jObjError = JSONObject(responseString)
                        // A body without an "error" key gives an empty string, which still
                        // overwrites ERROR_MESSAGE. A body that is not a JSON object goes to the
                        // catch and leaves the previous message in place.
                        val error = jObjError.optString("error", "")
                        AppConstants.ERROR_MESSAGE = error
                        // For example, a 500 response with the body {"error":"NOT FOUND DEVICES"}
                        // logs the user out, sets the token to empty and calls registerToken. All
                        // of this runs on the thread making the request, before the caller sees
                        // the response.
                        if (response.code() == 500 && error == "NOT FOUND DEVICES") {
                            TokenManager.getInstance().logOutUser()
                            TokenManager.getInstance().setToken("")
                            TokenManager.getInstance().registerToken()
                        }
                    } catch (e: JSONException) {
                        Log.e("Failed to parse Json", e.message)
                    }

                }

                response
            })

            // Logs the user out and opens the auth screen on 401, except for the auth requests themselves
            okHttpClient.interceptors().add(Interceptor { chain ->
                val request = chain.request()
                val response = chain.proceed(request)

                if (response.code() == 401) {
                    // The check is a substring match on the whole URL. A 401 from any URL
                    // containing, for example, "authorize" passes through without a logout, and
                    // the caller handles it.
                    if (!request.urlString().contains("userauth") && !request.urlString().contains("retrivepassword") && !request.urlString().contains("authorize") && !request.urlString().contains("registration")) {
                        TokenManager.getInstance().logOutUser()
                        val intent = Intent(EYApplication.instance, ChooseAuthModeActivity::class.java)
                        // The application context has no task of its own, so NEW_TASK is needed to
                        // start the activity. CLEAR_TASK removes the existing back stack, so the
                        // user cannot return to screens of the old session.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        EYApplication.instance.startActivity(intent)
                    }
                }
                response
            })

            return OkClient(okHttpClient)
        }

    constructor(returnedDataField: String) {
        val gson = GsonBuilder()
                .registerTypeAdapterFactory(ItemTypeAdapterFactory(returnedDataField))
                .registerTypeAdapter(DateTime::class.java, DateTimeDeserializer())
                .registerTypeAdapter(UpdateInterval::class.java, UpdateIntervalDeserializer())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                .create()

        // FULL logging writes the headers and bodies of every request and response to the log.
        apiService = RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setConverter(GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(okClient)
                .build()
                .create(ErnstYoungAPIService::class.java)
    }

    /**
     * Works like the other constructor, except that the caller supplies the type adapter factory
     * instead of an ItemTypeAdapterFactory built from a field name.
     */
    constructor(typeAdapter: TypeAdapterFactory) {

        val gson = GsonBuilder()
                .registerTypeAdapterFactory(typeAdapter)
                .registerTypeAdapter(DateTime::class.java, DateTimeDeserializer())
                .registerTypeAdapter(UpdateInterval::class.java, UpdateIntervalDeserializer())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                .create()

        apiService = RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setConverter(GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(okClient)
                .build()
                .create(ErnstYoungAPIService::class.java)
    }

    companion object {

        /**
         * Read on every access, so the api.host system property overrides the built-in host;
         * "/v2/" is always appended.
         */
        private val BASE_URL get() = System.getProperty("api.host", "https://api.oilgas-news.example") + "/v2/"
    }
}
