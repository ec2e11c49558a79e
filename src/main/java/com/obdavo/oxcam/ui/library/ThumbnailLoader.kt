/*
 * Grabs a preview frame from a video file, and returns null if any step throws or no frame is
 * found.
 */
package com.obdavo.oxcam.ui.library

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ThumbnailLoader(private val file: File) : suspend (CoroutineScope) -> Bitmap? {
    override suspend operator fun invoke(scope: CoroutineScope): Bitmap? = runCatching {
        MediaMetadataRetriever().use { retriever ->
            retriever.setDataSource(file.absolutePath)
            // The time is in microseconds, so this asks for a frame near the one-second mark.
            retriever.getFrameAtTime(1_000_000L)
        }
    }.getOrNull()
}
