/*
 * Wraps the XtreamApi endpoints for account details, live, VOD and series listings, item details
 * and short EPG. Each public method hands a lambda over XtreamApi to call, which passes it with
 * this repository to RetryingCall inside withContext on Dispatchers.IO. Credentials come from
 * session on every request, while the default api is built once from session's base URL and token.
 */
package vip.sevenmedia.player.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vip.sevenmedia.player.data.model.AccountInfoResponse
import vip.sevenmedia.player.data.model.Category
import vip.sevenmedia.player.data.model.EpgListing
import vip.sevenmedia.player.data.model.Episode
import vip.sevenmedia.player.data.model.LiveStream
import vip.sevenmedia.player.data.model.SeriesInfo
import vip.sevenmedia.player.data.model.SeriesItem
import vip.sevenmedia.player.data.model.VodInfo
import vip.sevenmedia.player.data.model.VodStream
import vip.sevenmedia.player.data.remote.RetrofitFactory
import vip.sevenmedia.player.data.remote.XtreamApi

/**
 * The Xtream Codes repository: every call runs on Dispatchers.IO and
 * returns a Result instead of throwing.
 */
class XtreamRepository(
    val session: Session,
    internal val api: XtreamApi = RetrofitFactory.create(
        session.baseUrl,
        session.token,
        true
    )
) {
    /**
     * Custom getters read session on each access, so requests send whatever credentials session
     * holds at call time.
     */
    private val user get() = session.username
    private val pass get() = session.password

    /**
     * block has XtreamApi as receiver, so callers invoke endpoints unqualified; RetryingCall gets
     * both block and this repository.
     */
    private suspend fun <T> call(block: suspend XtreamApi.() -> T): Result<T> =
        withContext(Dispatchers.IO, RetryingCall(block, this))

    suspend fun account(): Result<AccountInfoResponse> = call { getAccountInfo(user, pass) }

    suspend fun liveCategories(): Result<List<Category>> = call { getLiveCategories(user, pass) }
    suspend fun liveStreams(categoryId: String? = null): Result<List<LiveStream>> =
        call { getLiveStreams(user, pass, categoryId) }

    suspend fun vodCategories(): Result<List<Category>> = call { getVodCategories(user, pass) }
    suspend fun vodStreams(categoryId: String? = null): Result<List<VodStream>> =
        call { getVodStreams(user, pass, categoryId) }
    /**
     * Returns only the info part of the response.
     */
    suspend fun vodInfo(vodId: Int): Result<VodInfo> = call { getVodInfo(user, pass, vodId).info }

    suspend fun seriesCategories(): Result<List<Category>> = call { getSeriesCategories(user, pass) }
    suspend fun series(categoryId: String? = null): Result<List<SeriesItem>> =
        call { getSeries(user, pass, categoryId) }
    /**
     * Splits the response into its info and episodes map, so callers can write val (info,
     * episodes) = result.getOrThrow().
     */
    suspend fun seriesInfo(seriesId: Int): Result<Pair<SeriesInfo, Map<String, List<Episode>>>> =
        call { getSeriesInfo(user, pass, seriesId).let { it.info to it.episodes } }

    /**
     * limit defaults to 10 and is passed to getShortEpg unchanged; only epgListings is returned.
     */
    suspend fun shortEpg(streamId: Int, limit: Int = 10): Result<List<EpgListing>> =
        call { getShortEpg(user, pass, streamId, limit).epgListings }
}
