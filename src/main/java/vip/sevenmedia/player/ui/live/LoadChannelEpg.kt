/*
 * Waits briefly, then fetches a short guide for one live channel from the app repository and
 * stores it in the view model, as a suspend function run in a coroutine scope.
 */
package vip.sevenmedia.player.ui.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.model.LiveStream

internal class LoadChannelEpg internal constructor(
    private val immediate: Boolean,
    private val ch: LiveStream,
    private val model: LiveViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Short pause before loading, skipped for an immediate selection
        if (!immediate) delay(350)
        val repo = App.container.repository ?: return
        // A failed result leaves model.epg as it was.
        repo.shortEpg(ch.streamId, 8).onSuccess { model.epg = it }
    }
}
