/*
 * Declares the backend endpoints as a Retrofit service, with paths resolved against the base URL
 * of whichever Retrofit instance creates it. Almost every method takes a RequestBody built by the
 * caller and returns the raw response text as a String, supplied by the scalars converter; callers
 * build and parse the payloads themselves. Methods returning Call are run by the caller with
 * execute or enqueue. Methods returning Observable send their request on subscription and need the
 * RxJava2 adapter that ApiClient registers. Upload and getResult differ by using Gson for their
 * bodies.
 */
package com.tortavia.rozonline.retrofit

import com.tortavia.rozonline.safetynet.JWSRequest
import com.tortavia.rozonline.safetynet.Response
import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiInterface {

    /**
     * The level endpoints put the integer id straight into the path; encoded = true skips
     * escaping, which changes nothing for digits. Each returns the level list as raw text.
     */
    @GET("v1/guessCeleb/level/{RegId}")
    fun getGuessCelebList(@Path("RegId", encoded = true) RegId: Int): Call<String>

    @GET("v1/findDiff/level/{RegId}")
    fun getFindDiffList(@Path("RegId", encoded = true) RegId: Int): Call<String>

    @GET("v1/findObject/level/{RegId}")
    fun getFindObjectList(@Path("RegId", encoded = true) RegId: Int): Call<String>

    @GET("v1/joinPoints/level/{RegId}")
    fun getjoinPointsList(@Path("RegId", encoded = true) RegId: Int): Call<String>

    @GET("v1/joinParts/level/{RegId}")
    fun getjoinPartsList(@Path("RegId", encoded = true) RegId: Int): Call<String>

    /**
     * Returns Observable, so the POST is sent only when subscribed, and sent again for each
     * further subscriber.
     */
    @POST("v1/videos/view")
    fun addCount(@Body req: RequestBody): Observable<String>

    @POST("v1/account/signUp")
    fun signUp(@Body req: RequestBody): Call<String>

    @POST("v1/account/profile")
    fun profile(@Body req: RequestBody): Call<String>

    @POST("v1/account/find/device")
    fun device(@Body req: RequestBody): Call<String>

    @POST("v1/account/change")
    fun change(@Body req: RequestBody): Call<String>

    @POST("v1/offer/share")
    fun share(@Body req: RequestBody): Observable<String>

    @POST("v1/dpStatus/video/offer")
    fun videoOffer(@Body req: RequestBody): Observable<String>

    @POST("v1/account/join/referral")
    fun referral(@Body req: RequestBody): Call<String>

    @POST("v1/account/change/country")
    fun country(@Body req: RequestBody): Call<String>

    @POST("v1/account/change/number")
    fun number(@Body req: RequestBody): Observable<String>

    @POST("v2/dashboard/home")
    fun home(@Body req: RequestBody): Call<String>

    /**
     * GET with the id in the path and no body.
     */
    @GET("v2/dashboard/setting/{id}")
    fun setting(@Path("id", encoded = true) id: Int): Observable<String>

    @POST("v1/offer/open")
    fun open(@Body req: RequestBody): Call<String>

    @POST("v1/spin/register")
    fun register(@Body req: RequestBody): Call<String>

    @POST("v1/earnings/myTeam")
    fun myTeam(@Body req: RequestBody): Call<String>

    @POST("v1/earnings/members")
    fun members(@Body req: RequestBody): Call<String>

    @POST("v3/visit/check")
    fun check(@Body req: RequestBody): Call<String>

    @POST("v1/redeem/otherRedeem")
    fun otherRedem(@Body req: RequestBody): Call<String>

    @POST("v1/redeem/bank")
    fun bnk(@Body req: RequestBody): Call<String>

    @POST("v1/redeem/paytm")
    fun petm(@Body req: RequestBody): Call<String>

    @POST("v1/redeem/jolo")
    fun jolo(@Body req: RequestBody): Call<String>

    @POST("v1/redeem/check/status")
    fun status(@Body req: RequestBody): Call<String>

    @POST("v1/joinPoints/add/coins")
    fun addCoinsjoinPoints(@Body req: RequestBody): Call<String>

    @POST("v1/guessCeleb/add/coins")
    fun addCoinsGuessCeleb(@Body req: RequestBody): Call<String>

    @POST("v1/joinParts/add/coins")
    fun addCoinsjoinParts(@Body req: RequestBody): Call<String>

    @POST("v1/findObject/add/coins")
    fun addCoinsFindObject(@Body req: RequestBody): Call<String>

    @POST("v1/contactUs/history")
    fun history(@Body req: RequestBody): Call<String>

    @POST("v1/contactUs/feedback")
    fun feedback(@Body req: RequestBody): Call<String>

    @POST("v1/contactUs/feedback/register")
    fun Rfeedback(@Body req: RequestBody): Call<String>

    /**
     * Takes no parameters: the leaderboard is fetched without a body or query.
     */
    @GET("v1/earnings/leaderBoard")
    fun getLeaderBoard(): Call<String>

    @POST("v1/earnings/bonus/joining")
    fun joining(@Body req: RequestBody): Call<String>

    @POST("v2/offer/install")
    fun getInstall(@Body req: RequestBody): Call<String>

    @GET("v1/adApp/keyword/{RegId}")
    fun getAppFileterList(@Path("RegId", encoded = true) RegId: Int): Observable<String>

    @POST("v1/offerNew/all")
    fun getOffersThirty(@Body req: RequestBody): Call<String>

    @POST("v2/offer/all")
    fun getOffers(@Body req: RequestBody): Call<String>

    @POST("v2/offer/review")
    fun geteRview(@Body req: RequestBody): Call<String>

    /**
     * givePoint, screenShot and todayTaskBonus return Observable while the nearby entryPoint
     * returns Call, so callers of these endpoints use different calling styles.
     */
    @POST("v2/inAppVisit/add/point")
    fun givePoint(@Body responseData: RequestBody): Observable<String>

    @POST("v2/inAppVisit/add")
    fun entryPoint(@Body responseData: RequestBody): Call<String>

    @POST("v2/visit/screenShot")
    fun screenShot(@Body responseData: RequestBody): Observable<String>

    @POST("v1/offerNew/thirtyDay")
    fun thirtyDay(@Body req: RequestBody): Call<String>

    @POST("v1/offerNew/thirtyDay/coins")
    fun thirtyDaycoins(@Body req: RequestBody): Call<String>

    @POST("v1/earnings/todayTaskBonus")
    fun todayTaskBonus(@Body responseData: RequestBody): Observable<String>

    @POST("v1/premiumApp")
    fun premiumApp(@Body req: RequestBody): Call<String>

    @POST("v1/premiumApp/task")
    fun shareEaTask(@Body req: RequestBody): Observable<String>

    @POST("v1/buySellTraffic/create")
    fun buySellTraffic(@Body req: RequestBody): Call<String>

    /**
     * The tFactor send and verify calls come in two pairs, one plain and one under changeDevice,
     * each pair on its own paths.
     */
    @POST("v1/tFactor/send")
    fun send(@Body body: RequestBody): Call<String>

    @POST("v1/tFactor/verify")
    fun verify(@Body body: RequestBody): Call<String>

    @POST("v1/tFactor/send/changeDevice")
    fun sendchangeDevice(@Body body: RequestBody): Call<String>

    @POST("v1/tFactor/verify/changeDevice")
    fun changeDeviceVerify(@Body body: RequestBody): Call<String>

    @POST("v1/earnings/rateUs")
    fun rateUs(@Body req: RequestBody): Call<String>

    @POST("v1/spin/video")
    fun video(@Body req: RequestBody): Call<String>

    @POST("v1/spin/coins")
    fun coins(@Body req: RequestBody): Call<String>

    @POST("v1/earnings/addCoins")
    fun getDiffInfo(@Body req: RequestBody): Call<String>

    @POST("v1/earnings/history")
    fun getCredit(@Body req: RequestBody): Call<String>

    @POST("v2/offer/complete/bonus")
    fun bonus(@Body req: RequestBody): Call<String>

    @POST("v1/redeem/history")
    fun getRedem(@Body req: RequestBody): Call<String>

    /**
     * Multipart upload. photo is a ready MultipartBody.Part carrying its own part name and
     * filename, while regId and offerId go as named text parts. The reply is parsed by Gson into a
     * JsonObject rather than returned as raw text.
     */
    @Multipart
    @POST("v1/upload/review")
    fun Upload(
            @Part photo: MultipartBody.Part,
            @Part("regId") RegId: RequestBody,
            @Part("offerId") offerId: RequestBody
    ): Call<JsonObject>

    @POST("v2/offer/open/other")
    fun openother(@Body req: RequestBody): Call<String>

    @GET("v1/winner/list")
    fun leaderWinnerList(): Observable<String>

    /**
     * Both headers are added to every request this method sends. The filename segment is
     * URL-encoded because encoded is left false, so a slash in it is escaped instead of adding a
     * path level. The body is sent exactly as the caller built it.
     */
    @Headers("User-Agent:Java-BCDN-Client-1.0.0", "AccessKey:YOUR_ACCESS_KEY")
    @PUT("dpstatusdata/ScreenShot/{filename}")
    fun uploadImageDataByte(@Path("filename") filename: String, @Body body: RequestBody): Call<String>

    /**
     * Gson serialises JWSRequest as the JSON body and key goes in the query string. The reply is
     * parsed into the safetynet Response class, not retrofit2.Response.
     */
    @POST("verify")
    fun getResult(@Body request: JWSRequest, @Query("key") password: String): Call<Response>
}
