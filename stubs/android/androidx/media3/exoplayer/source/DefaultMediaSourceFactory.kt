// Stand-in for media3's media source factory (the video player, a renderer): the data source and
// the load error policy that the player loads with.
package androidx.media3.exoplayer.source

import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

class DefaultMediaSourceFactory(internal val dataSourceFactory: DefaultHttpDataSource.Factory) {
    internal var loadErrorHandlingPolicy: LoadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()
        private set

    fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy) = apply { loadErrorHandlingPolicy = policy }
}
