package com.obdavo.oxcam.ui.live

import android.content.Context
import org.videolan.libvlc.LibVLC

/**
 * Process-wide singleton [LibVLC]. [VlcCell] players are bound to the single
 * shared instance. It is never released — it lives for the process lifetime.
 */
object VlcProvider {
    @Volatile private var libVlc: LibVLC? = null

    /**
     * Double-checked locking on the volatile field builds one instance.
     */
    fun get(context: Context): LibVLC =
        libVlc ?: synchronized(this) {
            // The application context keeps no Activity alive. Late frames are neither dropped nor
            // skipped.
            libVlc ?: LibVLC(
                context.applicationContext,
                arrayListOf(
                    "--no-drop-late-frames",
                    "--no-skip-frames",
                ),
            ).also { libVlc = it }
        }
}
