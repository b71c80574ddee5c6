/*
 * Declares the HTTP endpoints of a Retrofit service, from which Retrofit generates an
 * implementation at runtime that turns each annotated method into a request against the base URL
 * of the Retrofit instance that created it. Every method returns an unexecuted Call<ResponseBody>:
 * the caller must execute or enqueue it, parse the raw body itself, and clone the Call to send it
 * again. Many POST methods share one path, such as api/customer or api/booking, and the server
 * tells them apart only by the func value the caller passes. Arguments travel in one of three
 * ways: as query strings, as url-encoded form fields, or as multipart parts that may carry files.
 */
package com.torlerex.webservice;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Holds no state. Paths without a leading slash are appended to the base URL's path, and Retrofit
 * requires that base URL to end in a slash.
 */
public interface Api {
    /**
     * Each map entry becomes a multipart part named by its key. The file part must already carry
     * its form name, as MultipartBody.Part.createFormData gives it. A null map throws
     * IllegalArgumentException when the request is built, while a null file part is left out.
     */
    @Multipart
    @POST("api/update-profile")
    Call<ResponseBody> profileUp(@PartMap Map<String, RequestBody> map,@Part MultipartBody.Part file);

    /**
     * The whole request rides in the single q query value, which Retrofit URL-encodes, so the
     * caller passes it unencoded. A null q drops the parameter.
     */
    @GET("api")
    Call<ResponseBody> commonApi(@Query("q") String api);

    /**
     * Origin and destination go as plain strings, so their coordinate format is whatever the
     * caller builds.
     */
    @GET("api/directions/json")
    Call<ResponseBody> commonApiForDistance(@Query("origin") String srcLatLng,@Query("destination") String desLatLng,@Query("key") String key);


    @GET("api/geocode/json")
    Call<ResponseBody> commonApiForLatLng(@Query("address") String address,@Query("keys") String key);

    /**
     * A GET with only the q parameter. The body comes back unparsed.
     */
    @GET("api/app-notification-count")
    Call<ResponseBody> notificationApi(@Query("q") String q);

    @GET("api/app-chat-count")
    Call<ResponseBody> chatApi(@Query("q") String q);

    /**
     * Shares its path with profileUp but sends form fields, so it cannot carry a file. Each map
     * value is turned into a string, and a null map, key or value throws IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("api/update-profile")
    Call<ResponseBody> profileUpdate(@FieldMap Map<String, Object> map);

    /**
     * A POST with no body parameter: Retrofit sends an empty body, and q travels in the query
     * string.
     */
    @POST("api")
    Call<ResponseBody> profileUpdateApi(@Query("q") String q);


    //////////// Driver /////////////////
    @GET("driver/request-cancel-api/")
    Call<ResponseBody> driverCancelApi(@Query("q") String q);

    /**
     * The driver paths end with a slash, and the resolved URL keeps it.
     */
    @GET("driver/request-close-api/")
    Call<ResponseBody> driverCloseApi(@Query("q") String q);

    /**
     * Same shape as the other driver calls: one q query value on a GET.
     */
    @GET("driver/driver-reject-request/")
    Call<ResponseBody> driverRejectApi(@Query("q") String q);

    @GET("driver/driver-reach-destination/")
    Call<ResponseBody> driverReachDestApi(@Query("q") String q);

    @GET("driver/driver-auto-reject-request/")
    Call<ResponseBody> driverAutoRejectApi(@Query("q") String q);


    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Posts to api/ with a trailing slash, a different path from the api used by commonApi. A null
     * field is left out of the form body.
     */
    @FormUrlEncoded
    @POST("api/")
    Call<ResponseBody> registerApi(@Field("mobile") String mobile
            ,@Field("device_id") String deviceId);

    /**
     * Together with the other api/customer methods, this relies on func to pick the server
     * operation. The caller must supply the func value that matches confirming a token.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> confirmTokenApi(@Field("func") String func
            , @Field("user_id") String user_id
            , @Field("token") String token);

    /**
     * Sends only func and user_id. A null user_id drops that field from the form.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> resendApi(@Field("func")String func
                                 ,@Field("user_id")String user_id);

    /**
     * The new password goes as a plain form field, encoded the same way as every other field.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> updateForgotPasswordApi(@Field("func")String func
                                                ,@Field("user_id")String user_id
                                                ,@Field("new_password")String new_password);

    /**
     * forgot_data is one opaque string chosen by the caller.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> forgotPasswordApi(@Field("func")String func,
                                         @Field("forgot_data")String forgot_data);

    /**
     * Latitude and longitude are strings, so the caller controls their precision and format.
     */
    @FormUrlEncoded
    @POST("api/other")
    Call<ResponseBody> serviceWithSectionApi(@Field("func")String func,
                                             @Field("latitude")String latitude,
                                             @Field("longitude")String longitude,
                                             @Field("from")String from);

    /**
     * Returns the subcategories for one service_id in the raw body.
     */
    @FormUrlEncoded
    @POST("api/other")
    Call<ResponseBody> serviceWithSubCategoryApi(@Field("func")String func,
                                                 @Field("service_id")String service_id);

    /**
     * Only the func field is sent, and a form request needs at least one field.
     */
    @FormUrlEncoded
    @POST("api/other")
    Call<ResponseBody> allServiceApi(@Field("func") String func);

    @FormUrlEncoded
    @POST("api/other")
    Call<ResponseBody> getPreferencesApi(@Field("func") String func);

    /**
     * services is a single string, so a caller with several services must join them before the
     * call.
     */
    @FormUrlEncoded
    @POST("api/other")
    Call<ResponseBody> getQuestionApi(@Field("func") String func,
                                      @Field("services") String services);

    /**
     * Services and preferences are sent as single strings, so any list has to be joined by the
     * caller first.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> getNearestTechApi(@Field("func") String func,
                                         @Field("latitude") String latitude,
                                         @Field("longitude") String longitude,
                                         @Field("services") String services,
                                         @Field("preferences") String preferences);

    /**
     * Looks up one booking by book_id under the shared api/booking path.
     */
    @FormUrlEncoded
    @POST("api/booking")
    Call<ResponseBody> BookingStatusAPI(@Field("func") String func
                    , @Field("book_id") String book_id);

    /**
     * Parts are written in parameter order. Each named RequestBody is passed through with the
     * media type the caller gave it, and a null one is left out. Each element of the file array
     * becomes its own part, and a null array adds nothing. Each of the four maps must be non-null,
     * though an empty map adds nothing. Their keys become part names, so the same key in two maps
     * sends two parts with that name.
     */
    @Multipart
    @POST("api/booking")
    Call<ResponseBody> bookingRequestApi(@Part("func") RequestBody func,
                                         @Part("user_id") RequestBody user_id,
                                         @Part("services") RequestBody services,
                                         @Part("preferences") RequestBody preferences,
                                         @Part("description") RequestBody description,
                                         @Part("special_instruction") RequestBody special_instruction,
                                         @Part("typed_address") RequestBody typed_address,
                                         @Part("google_address") RequestBody google_address,
                                         @Part("latitude") RequestBody latitude,
                                         @Part("longitude") RequestBody longitude,
                                         @Part("driver_ids") RequestBody driver_ids,
                                         @Part("distance") RequestBody distance,
                                         @Part("eta") RequestBody eta,
                                         @Part("lat_long_data") RequestBody lat_long_data,
                                         @Part MultipartBody.Part[] file_upload_array,
                                         @PartMap Map<String, RequestBody> quest_Answer_Array,
                                         @PartMap Map<String, RequestBody> multiProductAnsArray,
                                         @PartMap Map<String, RequestBody> dashboard_Type,
                                         @PartMap Map<String, RequestBody> dashboard_Value,
                                         @Part("book_id") RequestBody book_id,
                                         @Part("reschedule_later_date_time") RequestBody reschedule_date);

    /**
     * Every field is a string. Any argument passed as null is left out of the form instead of
     * being sent empty.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> loginApi(@Field("func") String func,
                                @Field("cell_number") String cell_number,
                                @Field("password") String password,
                                @Field("device_id") String device_id,
                                @Field("device_type") String device_type,
                                @Field("latitude") String latitude,
                                @Field("longitude") String longitude);

    /**
     * Sends only the cell number, with no password, under the login func chosen by the caller.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> loginCheckApi(@Field("func") String func,
                                     @Field("cell_number") String cell_number);

    /**
     * Posts func and user_id to api/customer. The server action depends only on func.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> customer_logout(@Field("func") String func,
                                       @Field("user_id") String user_id);

    //send feedback
    @Multipart
    @POST("api/customer")
    Call<ResponseBody> sendFeedbackWithImage(@Part("func") RequestBody func,
                                             @Part("email") RequestBody email,
                                             @Part("password") RequestBody password,
                                             @Part("cell_number") RequestBody cell_number,
                                             @Part("cell_country_code") RequestBody cell_country_code,
                                             @Part("device_id") RequestBody device_id,
                                             @Part("device_type") RequestBody device_type,
                                             @Part("first_name") RequestBody first_name,
                                             @Part("last_name") RequestBody last_name,
                                             @Part("address_title") RequestBody address_title,
                                             @Part("address") RequestBody address,
                                             @Part("latlng") RequestBody latlng,
                                             @Part MultipartBody.Part image);

    //booking
    @FormUrlEncoded
    @POST("api/booking")
    Call<ResponseBody> BookingMoreEstimatesAPI(@Field("func") String func,@Field("book_id") String book_id,
                                               @Field("new_book_id") String new_book_id,@Field("driver_ids") String driver_ids);

    /**
     * Works like profileUpdate: map values are turned into strings, and a null map, key or value
     * throws IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("api/update-customer-default-view")
    Call<ResponseBody> customerDefaultViewApi(@FieldMap Map<String, Object> map);

    /**
     * Returns the favourites of user_id in the raw body.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> get_favorite(@Field("func") String func
            , @Field("user_id") String user_id);

    /**
     * Sends service_id with user_id. Whether it adds or removes depends on func.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> addAndFavoriteAPI(@Field("func") String func
            , @Field("user_id") String user_id
            , @Field("service_id") String service_id);

    /**
     * Closing and cancelling (next method) send the same two fields and differ only in func.
     */
    @FormUrlEncoded
    @POST("api/booking")
    Call<ResponseBody> close_request(@Field("func") String func, @Field("book_id") String book_id);

    @FormUrlEncoded
    @POST("api/booking")
    Call<ResponseBody> cancelRequestByCustomer(@Field("func") String func, @Field("book_id") String book_id);

    /**
     * Each ImageArray entry becomes a part named by its key, with the content type the caller set
     * on its RequestBody. A null map throws IllegalArgumentException when the request is built.
     */
    @Multipart
    @POST("api/booking")
    Call<ResponseBody> SubmitCancelAPI(@Part("func") RequestBody func
            , @Part("book_id") RequestBody book_id
            , @Part("reason_text_area") RequestBody reason_text_area
            , @PartMap Map<String, RequestBody> ImageArray);

    /**
     * The date-time is sent as a string, so its format must be what the server expects.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> rescheduleByCustomer(@Field("func") String func
            , @Field("reschedule_later_date_time") String reschedule_later_date_time
            , @Field("book_id") String book_id
            , @Field("reschedule_comment") String reschedule_comment);

    /**
     * action picks the reply to a reschedule request for book_id.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> reschedule_by_customer_actions(@Field("func") String func,@Field("book_id") String book_id
            , @Field("action") String action );

    /**
     * type selects which list of reasons the server returns.
     */
    @FormUrlEncoded
    @POST("api/booking")
    Call<ResponseBody> GetCancelReason(@Field("func") String func, @Field("type") String type);

    /**
     * page is a string, so callers format the page number themselves, for example "1", and raise
     * it to load older messages.
     */
    @FormUrlEncoded
    @POST("api/chatting")
    Call<ResponseBody> LoadChatAPI(@Field("func") String func
            , @Field("group_id") String group_id
            , @Field("book_id") String book_id
            , @Field("from_id") String from_id
            , @Field("page") String page);

    /**
     * Lists the groups for user_id, one page at a time.
     */
    @FormUrlEncoded
    @POST("api/chatting")
    Call<ResponseBody> getGroupMemberAPI(@Field("func") String func
            , @Field("user_id") String user_id
            , @Field("page") String page);

    /**
     * Carries an action field for adding or removing a member. LeftMemberAPI sends the same fields
     * minus action.
     */
    @FormUrlEncoded
    @POST("api/chatting")
    Call<ResponseBody> InExMemberAPI(@Field("func") String func
            , @Field("group_id") String group_id
            , @Field("from_id") String from_id
            , @Field("from_type") String from_type
            , @Field("member_id") String member_id
            , @Field("member_name") String member_name
            , @Field("action") String action);

    /**
     * Returns the members of group_id as seen by user_id.
     */
    @FormUrlEncoded
    @POST("api/chatting")
    Call<ResponseBody> getMemberListAPI(@Field("func") String func
            , @Field("group_id") String group_id
            , @Field("user_id") String user_id);


    /**
     * Has no action field, so the func value alone marks the member as having left.
     */
    @FormUrlEncoded
    @POST("api/chatting")
    Call<ResponseBody> LeftMemberAPI(@Field("func") String func
            , @Field("group_id") String group_id
            , @Field("from_id") String from_id
            , @Field("from_type") String from_type
            , @Field("member_id") String member_id
            , @Field("member_name") String member_name);

    /**
     * Each SendMessage entry becomes a part named by its key, so the caller decides the field
     * names. A null map throws IllegalArgumentException when the request is built.
     */
    @Multipart
    @POST("api/chatting")
    Call<ResponseBody> addMemberAPI(@Part("func") RequestBody func
            , @Part("group_id") RequestBody group_id
            , @Part("book_id") RequestBody book_id
            , @Part("from_id") RequestBody from_id
            , @PartMap Map<String, RequestBody> SendMessage);

    /**
     * The file part must carry its own form name, and a null file part is left out of the request.
     */
    @Multipart
    @POST("api/chatting")
    Call<ResponseBody> fileSendAPI(@Part("func") RequestBody func
            , @Part("group_id") RequestBody group_id
            , @Part("book_id") RequestBody book_id
            , @Part("from_type") RequestBody from_type
            , @Part("from_id") RequestBody from_id
            , @Part("member_id") RequestBody member_id
            , @Part MultipartBody.Part file);

    /**
     * CUSTOMER_ID is URL-encoded into the path, and a null value throws IllegalArgumentException.
     * Like the other customers/ paths, it sits outside the api/ prefix and resolves against the
     * same base URL as the rest.
     */
    @FormUrlEncoded
    @POST("customers/{CUSTOMER_ID}/sources")
    Call<ResponseBody> addCardApiToken(@Path("CUSTOMER_ID") String CUSTOMER_ID
            , @FieldMap Map<String, Object> ADD_CARD);

    /**
     * A GET whose only input is the path segment. It uses the same null rule as addCardApiToken.
     */
    @GET("customers/{CUSTOMER_ID}")
    Call<ResponseBody> getCardStripeApi(@Path("CUSTOMER_ID") String CUSTOMER_ID);

    /**
     * Both path values are required. The DELETE sends no body.
     */
    @DELETE("customers/{CUSTOMER_ID}/sources/{CARD_ID}")
    Call<ResponseBody> deleteCardStripe(@Path("CUSTOMER_ID") String CUSTOMER_ID, @Path("CARD_ID") String CARD_ID);

    /**
     * type picks which job list comes back, and page pages through it as a string.
     */
    @FormUrlEncoded
    @POST("api/booking")
    Call<ResponseBody> getJobHistoryAPI(@Field("func") String func
            , @Field("type") String type
            , @Field("user_id") String user_id
            , @Field("page") String page);

    /**
     * Returns the ratings and reviews for driver_id in the raw body.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> getRatingAndReviewsAPI(@Field("func") String func,
                                              @Field("driver_id") String driver_id);

    /**
     * action_date is a string in a format set by the caller, and it selects the day whose
     * unavailable slots are returned.
     */
    @FormUrlEncoded
    @POST("api/booking")
    Call<ResponseBody> getTechNotAvailSlots(@Field("func") String func
            , @Field("book_id") String book_id
            , @Field("action_date") String action_date);

    /**
     * rating goes as a string, so a value such as 4 is sent as "4".
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> submitRatingAndReviewsAPI(@Field("func") String func,
                                                 @Field("driver_id") String driver_id,
                                                 @Field("customer_id") String customer_id,
                                                 @Field("book_id") String book_id,
                                                 @Field("rating") String rating,
                                                 @Field("review") String review);

    /**
     * One call both adds and updates. add_id identifies an address for an update, and a null
     * add_id is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> AddUpdateSavedAddress(@Field("func") String func
            , @Field("user_id") String user_id
            , @Field("add_id") String add_id
            , @Field("address_title") String address_title
            , @Field("address") String address
            , @Field("lat_lng") String lat_lng);


    /**
     * Returns the saved addresses of user_id.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> GetSavedAddress(@Field("func") String func
            , @Field("user_id") String user_id);

    /**
     * Marks add_id as the default address for user_id.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> MakeDefaultAddress(@Field("func") String func
            , @Field("user_id") String user_id
            , @Field("add_id") String add_id);

    /**
     * Deletes by add_id alone, without any user_id.
     */
    @FormUrlEncoded
    @POST("api/customer")
    Call<ResponseBody> DeleteAddress(@Field("func") String func
            , @Field("add_id") String add_id);

    /**
     * Fetches the position of driver_id from the technician path.
     */
    @FormUrlEncoded
    @POST("api/technician")
    Call<ResponseBody> GetTechNicianLatLng(@Field("func") String func
            , @Field("driver_id") String driver_id );

    /**
     * Text parts are passed through as the caller built them. The document part must carry its own
     * form name.
     */
    @Multipart
    @POST("api/upload-chat-document")
    Call<ResponseBody> uploadChatDocumentApi(@Part("user_type") RequestBody user_type,
                                             @Part("user_id") RequestBody user_id,
                                             @Part MultipartBody.Part document);

    /**
     * Has the same three-part shape as uploadChatDocumentApi but posts to a separate upload path.
     */
    @Multipart
    @POST("api/upload-customer-home-image")
    Call<ResponseBody> sendHomeImageApi(@Part("user_type") RequestBody user_type,
                                             @Part("user_id") RequestBody user_id,
                                             @Part MultipartBody.Part document);

}
