/*
 * Retrofit declarations for the Xtream player API. Each call sends the username and password as
 * query parameters, next to the action that is fixed in the path; RetrofitFactory supplies the
 * base URL and any token. The list calls take a nullable category id, and Retrofit leaves a null
 * @Query out of the URL, so null requests every item instead of a single category.
 */
package vip.sevenmedia.player.data.remote

import retrofit2.http.GET
import retrofit2.http.Query
import vip.sevenmedia.player.data.model.AccountInfoResponse
import vip.sevenmedia.player.data.model.Category
import vip.sevenmedia.player.data.model.LiveStream
import vip.sevenmedia.player.data.model.SeriesInfoResponse
import vip.sevenmedia.player.data.model.SeriesItem
import vip.sevenmedia.player.data.model.ShortEpgResponse
import vip.sevenmedia.player.data.model.VodInfoResponse
import vip.sevenmedia.player.data.model.VodStream

/** Xtream Codes' player_api.php. */
interface XtreamApi {
    /**
     * This call has no action parameter: the bare player_api.php with credentials answers with the
     * account info.
     */
    @GET("player_api.php")
    suspend fun getAccountInfo(@Query("username") username: String, @Query("password") password: String): AccountInfoResponse

    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    /**
     * categoryId is Category.categoryId as text; null lists every live stream.
     */
    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?,
    ): List<LiveStream>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?,
    ): List<VodStream>

    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: Int,
    ): VodInfoResponse

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?,
    ): List<SeriesItem>

    /**
     * The reply keys the episodes by season number as strings, and these decode into
     * SeriesInfoResponse.episodes.
     */
    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: Int,
    ): SeriesInfoResponse

    /**
     * streamId and limit are sent as plain query values; the listings come back with base64
     * titles, which LiveScreen decodes.
     */
    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") streamId: Int,
        @Query("limit") limit: Int,
    ): ShortEpgResponse
}
