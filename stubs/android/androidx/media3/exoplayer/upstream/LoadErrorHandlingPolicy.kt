// Stand-in for media3's load error policy (the video player, a renderer): how long to wait before
// retrying a failed load, and how many retries a load gets.
package androidx.media3.exoplayer.upstream

import java.io.IOException

interface LoadErrorHandlingPolicy {
    class LoadErrorInfo(@JvmField val exception: IOException, @JvmField val errorCount: Int)

    fun getRetryDelayMsFor(info: LoadErrorInfo): Long
    fun getMinimumLoadableRetryCount(dataType: Int): Int
}

/** One second more per failure, at most five; three retries. */
open class DefaultLoadErrorHandlingPolicy : LoadErrorHandlingPolicy {
    /**
     * Every failure retries; the library skips some.
     */
    override fun getRetryDelayMsFor(info: LoadErrorHandlingPolicy.LoadErrorInfo): Long =
        minOf((info.errorCount - 1) * 1_000L, 5_000L)

    override fun getMinimumLoadableRetryCount(dataType: Int): Int = 3
}
