/*
 * Declares the app's HTTP endpoints as a Retrofit interface whose implementation Retrofit builds;
 * each void method with a Callback parameter runs its request asynchronously and hands the parsed
 * body, or a RetrofitError, to that callback. Most calls carry two headers, session for the
 * signed-in user and token for the app or device. Sign-in, registration, password recovery and
 * device registration send only token or no header at all. @FormUrlEncoded methods send their
 * @Field values as a form body, @Query values go into the URL, and the analytics call posts JSON.
 */
package ru.lorrolix.eyoilandgas.network;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import ru.lorrolix.eyoilandgas.data.AnalyticsModel;
import ru.lorrolix.eyoilandgas.data.Auth;
import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.data.FeedbackTheme;
import ru.lorrolix.eyoilandgas.data.InFocusArticle;
import ru.lorrolix.eyoilandgas.data.NewsSource;
import ru.lorrolix.eyoilandgas.data.Poll;
import ru.lorrolix.eyoilandgas.data.Profile;
import ru.lorrolix.eyoilandgas.data.Publication;
import ru.lorrolix.eyoilandgas.data.PublicationCategory;
import ru.lorrolix.eyoilandgas.data.Registration;
import ru.lorrolix.eyoilandgas.data.repository.NewsRepository;

/**
 * Remote data service interface
 */
public interface ErnstYoungAPIService {

    /**
     * The list GETs return JSON arrays that Gson maps into the typed list given to the callback,
     * and each of them repeats the same session and token header pair.
     */
    @GET("/api/events")
    void eventsList(
            @Header("session") String session,
            @Header("token") String token,
            Callback<List<Event>> callback);

    @GET("/api/focus")
    void inFocusArticlesList(
            @Header("session") String session,
            @Header("token") String token,
            Callback<List<InFocusArticle>> callback);

    /**
     * themeId picks one of the themes returned by feedbackThemes; the reply is typed as Object, so
     * callers learn little beyond success or failure.
     */
    @FormUrlEncoded
    @POST("/api/feedback")
    void feedback(
            @Header("session") String session,
            @Header("token") String token,
            @Field("theme_id") long themeId,
            @Field("last_name") String lastName,
            @Field("first_name") String firstName,
            @Field("middle_name") String middleName,
            @Field("company") String company,
            @Field("job_title") String job,
            @Field("phone") String phone,
            @Field("email") String email,
            @Field("comment") String comment,
            Callback<Object> callback);

    /**
     * Unlike the neighbouring calls, this path has no /api prefix, so it resolves directly under
     * the server root.
     */
    @GET("/feedback/themes")
    void feedbackThemes(
            @Header("session") String session,
            @Header("token") String token,
            Callback<List<FeedbackTheme>> callback);

    /**
     * Sends no session header; device_token travels as a form field beside email and password, and
     * the callback receives an Auth object.
     */
    @FormUrlEncoded
    @POST("/api/userauth")
    void authorise(
            @Header("token") String token,
            @Field("device_token") String deviceToken,
            @Field("email") String email,
            @Field("password") String password,
            Callback<Auth> authCallback);

    @POST("/metrics/trigger")
    void analytics(
            @Header("token") String token,
            @Header("session") String session,
            @Body List<AnalyticsModel> actions,
            Callback<Response> callback);

    /**
     * Two values here are called token: the header carries the app token, while the form field
     * named token carries socialToken from the social network, with tokenSecret beside it.
     */
    @FormUrlEncoded
    @POST("/social/authorize")
    void socialAuthorise(
            @Header("token") String token,
            @Field("network") String network,
            @Field("token") String socialToken,
            @Field("tokenSecret") String tokenSecret,
            Callback<Auth> callback);

    /**
     * Shares the /api/userprofile path with updateProfile but sends no session, adds a password
     * and omits middle_name; the upper-case TOKEN header matches token because HTTP header names
     * are case-insensitive.
     */
    @FormUrlEncoded
    @POST("/api/userprofile")
    void registration(
            @Header("TOKEN") String token,
            @Field("last_name") String lastName,
            @Field("first_name") String firstName,
            @Field("company") String company,
            @Field("job_title") String jobTitle,
            @Field("phone") String phone,
            @Field("email") String email,
            @Field("password") String password,
            Callback<Registration> registrationCallback);

    @FormUrlEncoded
    @POST("/api/retrivepassword")
    void retrievePassword(
            @Header("token") String token,
            @Field("email") String email,
            Callback<Object> callback);

    @GET("/api/publicationcategory")
    void publicationCategoriesList(
            @Header("session") String session,
            @Header("token") String token,
            Callback<List<PublicationCategory>> callback);

    @GET("/api/publications")
    void publicationsList(
            @Header("session") String session,
            @Header("token") String token,
            Callback<List<Publication>> callback);

    @GET("/api/polls")
    void pollsList(
            @Header("session") String session,
            @Header("token") String token,
            Callback<List<Poll>> callback);

    /**
     * The publication id is substituted into the {id} path segment, so id 42 requests
     * /api/publications/42/sendpdf.
     */
    @GET("/api/publications/{id}/sendpdf")
    void sendPublicationToEmail(
            @Header("session") String session,
            @Header("token") String token,
            @Path("id") long publicationId,
            Callback<Object> callback);

    /**
     * Posts to the same path as registration, but with a session header and middle_name and no
     * password; the callback receives the updated Profile.
     */
    @FormUrlEncoded
    @POST("/api/userprofile")
    void updateProfile(
            @Header("token") String token,
            @Header("session") String session,
            @Field("last_name") String lastName,
            @Field("first_name") String firstName,
            @Field("middle_name") String middleName,
            @Field("company") String company,
            @Field("job_title") String job,
            @Field("phone") String phone,
            @Field("email") String email,
            Callback<Profile> callback);

    /**
     * The photo travels as a plain form string, such as the Base64 PNG text that
     * ParametersUtils.bitmapToBase64 produces, so a large image makes a large form body.
     */
    @FormUrlEncoded
    @POST("/api/userphoto")
    void updateProfiePhoto(
            @Header("session") String session,
            @Header("token") String token,
            @Field("photo") String photo,
            Callback<Profile> profileCallback);

    /**
     * Sends device and push details with no headers; the overload below is the same request plus a
     * token form field, which UpdateTokenService fills with the stored token.
     */
    @FormUrlEncoded
    @POST("/api/devices")
    void registerDevice(
            @Field("platform") String platform,
            @Field("manufacturer") String manufacturer,
            @Field("device") String device,
            @Field("firmware_version") String fwVerion,
            @Field("app_version") String appVersion,
            @Field("locale") String locale,
            @Field("push_token") String pushToken,
            Callback<Object> registerResponse);

    @FormUrlEncoded
    @POST("/api/devices")
    void registerDevice(
            @Field("platform") String platform,
            @Field("manufacturer") String manufacturer,
            @Field("device") String device,
            @Field("firmware_version") String fwVerion,
            @Field("app_version") String appVersion,
            @Field("locale") String locale,
            @Field("push_token") String pushToken,
            @Field("token") String token,
            Callback<Object> registerResponse);

    /**
     * Uses only the session header, with no token; the new password is sent twice, as new_password
     * and re_password, and Callback<Response> receives the raw response.
     */
    @FormUrlEncoded
    @POST("/api/change-password")
    void changePassword(
            @Header("session") String session,
            @Field("old_password") String oldPassword,
            @Field("new_password") String newPassword,
            @Field("re_password") String rePassword,
            Callback<Response> callback);

    /**
     * Same request shape as changePassword but without old_password.
     */
    @FormUrlEncoded
    @POST("/api/set-new-password")
    void updatePassword(
            @Header("session") String session,
            @Field("new_password") String newPassword,
            @Field("re_password") String rePassword,
            Callback<Response> callback);

    /**
     * Query values are appended to the URL, so limit 20, since 0 and sourceId 3 request
     * /news/list?limit=20&since=0&sourceId=3; the reply is a NewsRepository.NewsResponse wrapper
     * rather than a bare list.
     */
    @GET("/news/list")
    void newsList(
            @Header("session") String session,
            @Header("token") String token,
            @Query("limit") int limit,
            @Query("since") int since,
            @Query("sourceId")  long sourceId,
            Callback<NewsRepository.NewsResponse> callback);

    @GET("/news/sources")
    void newsSourcesList(
            @Header("session") String session,
            @Header("token") String token,
            Callback<List<NewsSource>> callback);

    @GET("/branch-indexes/list")
    void branchIndexList(
            @Header("session") String session,
            @Header("token") String token,
            Callback<List<BranchIndex>> callback);

    /**
     * id is a boxed Long, so callers can pass null here, unlike the primitive ids elsewhere in
     * this interface.
     */
    @GET("/branch-indexes/details")
    void branchIndexDetails(
            @Header("session") String session,
            @Header("token") String token,
            @Query("id") Long id,
            Callback<BranchIndex> callback);
}
