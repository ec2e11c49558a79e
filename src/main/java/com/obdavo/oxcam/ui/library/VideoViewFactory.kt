/*
 * Builds a VideoView that plays the given file once with on-screen playback controls, and starts
 * playback as soon as the player is prepared.
 */
package com.obdavo.oxcam.ui.library

import android.content.Context
import android.widget.MediaController
import android.widget.VideoView
import java.io.File

internal class VideoViewFactory(private val file: File) : (Context) -> VideoView {
    override operator fun invoke(ctx: Context): VideoView = VideoView(ctx).apply view@{
        setVideoPath(file.absolutePath)
        // The controller anchors to the new view through the labeled this, so its controls show
        // over the video.
        setMediaController(MediaController(ctx).apply { setAnchorView(this@view) })
        setOnPreparedListener { mp ->
            mp.isLooping = false
            // This start is the VideoView's own; mp is used only to turn looping off.
            start()
        }
    }
}
