/*
 * Retrofit endpoints of the server. Each call returns an RxJava Single that emits one parsed body
 * or an error. GET calls carry query parameters, and POST calls send form fields, except
 * update_profile, which is multipart. Paged card lists take an offset, and their search versions
 * add search_text.
 */
package com.weldaza.app.server

import com.app.locationapp.server.CommonResponse
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/** The app's server calls, relative to AppModule.BASE_URL. */
interface AppApi {

    @FormUrlEncoded
    @POST("login")
    fun login(@Field("email") email: String, @Field("password") password: String): Single<UserData>

    @FormUrlEncoded
    @POST("get_profile")
    fun getProfileData(@Field("fcm_token") fcmToken: String): Single<UserData>

    @Multipart
    @POST("update_profile")
    fun updateProfile(@PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, @Part photo: MultipartBody.Part?): Single<UserData>

    /**
     * The offset pages through the cards; the bean's count of all matches lets a caller tell when
     * there are no more pages.
     */
    @GET("personal_list")
    fun getPersonalList(@Query("offset") offset: Int): Single<PersonalDataBean>

    @GET("search_personal_list")
    fun searchPersonalData(@Query("search_text") searchText: String, @Query("offset") offset: Int): Single<PersonalDataBean>

    @GET("business_personal_list")
    fun getBusinessList(@Query("offset") offset: Int): Single<BusinessDataBean>

    @GET("search_business_personal_list")
    fun searchBusinessData(@Query("search_text") searchText: String, @Query("offset") offset: Int): Single<BusinessDataBean>

    @FormUrlEncoded
    @POST("delete_card")
    fun deleteData(@Field("card_info_id") cardInfoId: Int): Single<CommonResponse>

    /**
     * Groups come in one answer, with no offset.
     */
    @GET("group")
    fun getGroupList(): Single<GroupsBean>

    @GET("search_group")
    fun searchGroupData(@Query("search_text") searchText: String): Single<GroupsBean>

    @FormUrlEncoded
    @POST("create_group")
    fun createGroup(@Field("groups_name") groupsName: String): Single<CommonResponse>

    /**
     * data_id and data_type together choose the group whose members are returned.
     */
    @GET("join_meeting_user_data")
    fun getJoinedUsers(@Query("data_id") dataId: Int, @Query("data_type") dataType: String): Single<JoinedUsersDataBean>

    /**
     * Each map entry becomes one form field made from the value's toString; Retrofit rejects a
     * null key or value in a FieldMap.
     */
    @FormUrlEncoded
    @POST("group_delete")
    fun deleteJoinUser(@FieldMap params: HashMap<String, Any>): Single<CommonResponse>

    @FormUrlEncoded
    @POST("add_to_personal_business_list")
    fun addWalletUser(@FieldMap params: HashMap<String, Any>): Single<CommonResponse>

    @FormUrlEncoded
    @POST("scan_qr_code")
    fun scanQrCode(@Field("qr_code") qrCode: String, @Field("tag") tag: String): Single<CommonResponse>

    @GET("notification_list")
    fun getNotificationList(): Single<NotificationsBean>
}
