/*
 * Stand-in for libVLC (org.videolan.libvlc), native Android code that cannot run here. It draws
 * nothing, but reads the stream for real: http(s) and file URLs through java.net.URL, rtsp and rtmp
 * as a plain TCP connection to the URL's host and port. It reports Opening, then Buffering 100 and
 * one Vout once bytes arrive, EncounteredError when the source cannot be reached and EndReached when
 * it ends. record(dir) writes the bytes received from then on to a new file in dir and reports
 * RecordChanged(true); record(null) closes it and reports RecordChanged(false) with its path.
 * Events arrive on the main looper. Only the members the app calls are here.
 */
package org.videolan.libvlc

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.Socket
import java.net.URL
import org.videolan.libvlc.util.VLCVideoLayout

class LibVLC(context: Context, options: ArrayList<String>)

class Media(libVlc: LibVLC, val uri: Uri) {
    class VideoTrack(val width: Int, val height: Int, val frameRateNum: Int, val frameRateDen: Int)

    fun setHWDecoderEnabled(enabled: Boolean, force: Boolean) = Unit
    fun addOption(option: String) = Unit
    fun release() = Unit
}

class MediaPlayer(libVlc: LibVLC) {
    class Event(val type: Int, val buffering: Float = 0f, val voutCount: Int = 0,
                val recording: Boolean = false, val recordPath: String? = null) {
        companion object {
            const val Opening = 0x104
            const val Buffering = 0x103
            const val EndReached = 0x109
            const val EncounteredError = 0x10a
            const val Vout = 0x112
            const val RecordChanged = 0x11a
        }
    }

    fun interface EventListener {
        fun onEvent(event: Event)
    }

    var media: Media? = null
    /** Nothing is decoded, so no track is known. */
    val currentVideoTrack: Media.VideoTrack? get() = null

    private val main = Handler(Looper.getMainLooper())
    @Volatile private var listener: EventListener? = null
    @Volatile private var input: InputStream? = null
    @Volatile private var reader: Thread? = null
    private val lock = Any()
    private var recordFile: File? = null
    private var recordOut: FileOutputStream? = null

    fun attachViews(layout: VLCVideoLayout, dm: Any?, subtitles: Boolean, textureView: Boolean) = Unit
    fun detachViews() = Unit
    fun setEventListener(l: EventListener?) { listener = l }

    fun play() {
        val uri = media?.uri ?: return
        emit(Event(Event.Opening))
        reader = Thread {
            val stream = try { open(uri) } catch (e: Exception) { emit(Event(Event.EncounteredError)); return@Thread }
            input = stream
            val buf = ByteArray(16 * 1024)
            var started = false
            try {
                while (true) {
                    val n = stream.read(buf)
                    if (n < 0) break
                    if (!started) {
                        started = true
                        emit(Event(Event.Buffering, buffering = 100f))
                        emit(Event(Event.Vout, voutCount = 1))
                    }
                    synchronized(lock) { recordOut?.write(buf, 0, n) }
                }
                if (!Thread.currentThread().isInterrupted) emit(Event(Event.EndReached))
            } catch (e: Exception) {
                if (!Thread.currentThread().isInterrupted) emit(Event(Event.EncounteredError))
            } finally {
                runCatching { stream.close() }
            }
        }.apply { isDaemon = true; start() }
    }

    private fun open(uri: Uri): InputStream = when (uri.scheme?.lowercase()) {
        "rtsp", "rtsps" -> Socket(uri.host, uri.port.takeIf { it > 0 } ?: 554).getInputStream()
        "rtmp", "rtmps" -> Socket(uri.host, uri.port.takeIf { it > 0 } ?: 1935).getInputStream()
        else -> URL(uri.toString()).openStream()
    }

    /** Starts writing into a new file in [directory], or with null closes the one being written. */
    fun record(directory: String?): Boolean {
        val event = synchronized(lock) {
            if (directory != null) {
                if (recordOut != null) return false
                val f = File(directory, "vlc-record-${System.currentTimeMillis()}.ts")
                recordOut = FileOutputStream(f)
                recordFile = f
                Event(Event.RecordChanged, recording = true)
            } else {
                val f = recordFile ?: return false
                runCatching { recordOut?.close() }
                recordOut = null
                recordFile = null
                Event(Event.RecordChanged, recording = false, recordPath = f.absolutePath)
            }
        }
        emit(event)
        return true
    }

    fun stop() {
        reader?.interrupt()
        runCatching { input?.close() }
        reader = null
    }

    fun release() {
        stop()
        listener = null
    }

    private fun emit(event: Event) {
        main.post { listener?.onEvent(event) }
    }
}
