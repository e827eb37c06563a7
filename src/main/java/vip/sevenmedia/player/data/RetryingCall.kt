/*
 * Runs a suspending XtreamApi call against repository.api with retries, returning the outcome as a
 * Result instead of letting ordinary exceptions escape.
 */
package vip.sevenmedia.player.data

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import vip.sevenmedia.player.data.remote.XtreamApi

class RetryingCall<T>(
    private val block: suspend (XtreamApi) -> T,
    private val repository: XtreamRepository,
) : suspend (CoroutineScope) -> Result<T> {
    override suspend fun invoke(scope: CoroutineScope): Result<T> {
        var last: Throwable? = null
        // Up to three attempts; the last failure is reported if none succeeds, a cancellation goes on up
        repeat(3) {
            try {
                // Any success returns at once, so later attempts and the warning are skipped.
                return Result.success(block(repository.api))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Each failure overwrites the previous one, so after three errors the Result holds
                // the third.
                last = e
            }
        }
        Log.w("XtreamRepo", "call failed after retries: ${last?.message}")
        return Result.failure(last ?: Exception("unknown"))
    }
}
