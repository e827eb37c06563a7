// Stand-in for media3's opt-in marker of its unstable API.
package androidx.media3.common.util

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class UnstableApi
