package com.obdavo.oxcam.ui.live

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.obdavo.oxcam.data.Settings
import com.obdavo.oxcam.record.OxCamAlbum
import com.obdavo.oxcam.record.RecordingStore
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * One camera cell, backed by a libVLC [MediaPlayer] rendering into the view's
 * [VLCVideoLayout].
 *
 * [start]/[stop] mark the cell **active**. While active, the player restarts
 * any dropped or ended stream after a fixed 2 s delay. While *not* active the
 * cell is idle and holds no player.
 *
 * [hardwareDecode] is per-stream: `true` enables libVLC's hardware decoder;
 * `false` disables it and forces software decoding.
 *
 * All public entry points ([start]/[stop]/[toggleRecord]/[isRecording]) must be
 * called on the main thread.
 */
class VlcCell(
    private val context: Context,
    private val libVlc: LibVLC,
    private val videoLayout: VLCVideoLayout,
    private val url: String,
    private val hardwareDecode: Boolean,
    private val cameraName: String,
    private val onSpinner: (Boolean) -> Unit,
    private val onRecording: (Boolean) -> Unit = {},
    private val onRecordingSaved: (File) -> Unit = {},
    private val onStats: (VlcStats) -> Unit = {},
) {
    private var player: MediaPlayer? = null
    private var running = false
    /** libVLC's own recording state (MediaPlayerEvent.RecordChanged). */
    private var vlcRecording = false
    /** User's toggle, decoupled from libVLC's state so the segment rotation can
     *  stop+restart the recording without flipping the UI "Recording" badge. */
    private var desiredRecording = false
    /** Per-camera, in-flight session directory that libVLC records into;
     *  [finalizeRecording] moves finished files out of it. */
    private val sessionDir by lazy { RecordingStore.newSessionDir(context) }
    private val handler = Handler(Looper.getMainLooper())
    // Stopping the recording fires RecordChanged(false). Because desiredRecording is still true,
    // that handler finalizes the file and starts the next segment.
    private val rotateRunnable = Runnable {
        if (desiredRecording) runCatching { player?.record(null) }
    }

    fun start() {
        running = true
        startInternal()
    }

    private fun startInternal() {
        // Any earlier player is torn down first. This also clears both recording flags, so a
        // restart after an error ends the user's recording and salvages its files.
        stopPlayer()
        onSpinner(true)
        val p = MediaPlayer(libVlc)
        p.attachViews(videoLayout, null, false, false)
        val m = Media(libVlc, Uri.parse(url))
        if (hardwareDecode) {
            m.setHWDecoderEnabled(true, false)
        } else {
            m.setHWDecoderEnabled(false, false)
            m.addOption(":avcodec-hw=none")
        }
        m.addOption(":network-caching=300")
        m.addOption(":rtsp-tcp")
        p.media = m
        // The player holds the media from here on, so the local reference is released.
        m.release()
        // UI callbacks go through post so they always run on the main looper.
        p.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Opening -> {
                    post { onSpinner(true) }
                    emitStats(p, "Opening")
                }
                MediaPlayer.Event.Buffering -> {
                    // Only a full 100% hides the spinner. A partial value is shown, e.g. 42.7 as
                    // "Buffering 42%".
                    val ready = event.buffering >= 100f
                    post { onSpinner(!ready) }
                    emitStats(p, if (ready) "Playing" else "Buffering ${event.buffering.toInt()}%")
                }
                MediaPlayer.Event.Vout -> {
                    // The spinner clears only once at least one video output exists.
                    if (event.voutCount > 0) {
                        post { onSpinner(false) }
                    }
                    emitStats(p, "Playing")
                }
                MediaPlayer.Event.EncounteredError -> {
                    post { onSpinner(true) }
                    emitStats(p, "Error")
                    scheduleRestart()
                }
                MediaPlayer.Event.EndReached -> {
                    post { onSpinner(true) }
                    emitStats(p, "Ended")
                    scheduleRestart()
                }
                MediaPlayer.Event.RecordChanged -> {
                    vlcRecording = event.recording
                    // Reports the user's toggle, not event.recording, so a rotation stop keeps the
                    // badge steady.
                    post { onRecording(desiredRecording) }
                    if (event.recording) {
                        // Recording engaged — arm the segment rotation timer.
                        scheduleRotation()
                    } else {
                        handler.removeCallbacks(rotateRunnable)
                        // Recording stopped: finalize the finished file, then
                        // start a new one if the user still wants to record.
                        event.recordPath?.let { finalizeRecording(it) }
                        // The new segment records into the same session directory.
                        if (desiredRecording) runCatching { p.record(sessionDir.absolutePath) }
                    }
                }
            }
        }
        player = p
        p.play()
    }

    fun isRecording(): Boolean = desiredRecording

    /**
     * Toggle recording. VLC records into the session directory; each finished
     * file is moved to the recordings directory when its recording stops.
     */
    fun toggleRecord() {
        // With no player the toggle is ignored and desiredRecording stays unchanged.
        val p = player ?: return
        if (desiredRecording) {
            desiredRecording = false
            handler.removeCallbacks(rotateRunnable)
            p.record(null)
        } else {
            desiredRecording = true
            p.record(sessionDir.absolutePath)
        }
    }

    /**
     * Arm the auto-rotation timer: after [Settings.recordingSegmentMinutes]
     * minutes (at least one), stop the current recording — the
     * [MediaPlayer.Event.RecordChanged] recording=false handler then finalizes
     * it and starts a fresh one, so we get back-to-back segmented files.
     */
    private fun scheduleRotation() {
        handler.removeCallbacks(rotateRunnable)
        // For example, 0 becomes 1 minute (60,000 ms) and 5 becomes 300,000 ms.
        val minutes = Settings.recordingSegmentMinutes.coerceAtLeast(1)
        handler.postDelayed(rotateRunnable, minutes * 60_000L)
    }

    /**
     * Relocate a recorded file from its in-flight location (sessionDir/)
     * to the recordings directory, optionally adding it to the OxCam album.
     *
     * Afterwards we post back to the main thread and call [onRecordingSaved]
     * so the screen can pick up the new file.
     *
     * [settleMs] defers the work, giving libVLC time to close the file first.
     */
    private fun finalizeRecording(recordedPath: String, settleMs: Long = 0L) {
        // File work runs on its own thread, one per file. runCatching swallows any failure, and
        // then no callback fires.
        Thread {
            runCatching {
                if (settleMs > 0) Thread.sleep(settleMs)
                val file = File(recordedPath)
                if (!file.exists()) return@runCatching
                // Empty file: nothing was recorded.
                if (file.length() == 0L) { file.delete(); return@runCatching }
                // Names resolve to the second; a second file from one camera finalized in the same
                // second gets a counter instead of overwriting the first.
                val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                    .format(Date())
                // A file without an extension is named .mp4.
                val ext = file.extension.ifEmpty { "mp4" }
                val safe = RecordingStore.safeName(cameraName)
                val dir = RecordingStore.recordingsDir(context)
                var target = File(dir, "${safe}_$ts.$ext")
                var n = 1
                while (target.exists()) target = File(dir, "${safe}_${ts}_${n++}.$ext")
                // Fall back to copy + delete when a rename isn't possible.
                if (!file.renameTo(target)) {
                    file.copyTo(target, overwrite = true)
                    file.delete()
                }
                // File mode 0: prune this camera's older segments.
                if (Settings.recordingFileMode == FILE_MODE_ROTATE) {
                    RecordingStore.pruneOldSegments(context, safe, target)
                }
                if (Settings.saveToPhotos) {
                    OxCamAlbum.addVideo(context, target)
                }
                // Posted through the main-looper handler, so the callback runs on the main thread.
                handler.post { onRecordingSaved(target) }
            }
        }.start()
    }

    private fun post(block: () -> Unit): Boolean =
        handler.post(block)

    private fun emitStats(p: MediaPlayer, status: String) {
        val track = runCatching { p.currentVideoTrack }.getOrNull()
        // A zero denominator reports 0 fps. For example, 30000/1001 gives about 29.97.
        val fps = if (track != null && track.frameRateDen != 0) {
            track.frameRateNum.toDouble() / track.frameRateDen
        } else 0.0
        val stats = VlcStats(
            track?.width ?: 0,
            track?.height ?: 0,
            fps,
            status,
            hardwareDecode,
        )
        post { onStats(stats) }
    }

    private fun scheduleRestart() {
        // Repeated errors can queue several restarts. The inner check drops any that fire after
        // stop.
        if (!running) return
        handler.postDelayed({ if (running) startInternal() }, RESTART_DELAY_MS)
    }

    /** Mark the cell idle and tear down the player. */
    fun stop() {
        running = false
        // Clears pending restarts, rotation and any posted UI callbacks.
        handler.removeCallbacksAndMessages(null)
        stopPlayer()
    }

    /**
     * Tear down the player. If it was recording, the recording is stopped
     * and every file left in the session dir is finalized.
     */
    private fun stopPlayer() {
        // Read before the flags are cleared below.
        val interrupted = desiredRecording || vlcRecording
        handler.removeCallbacks(rotateRunnable)
        player?.let { p ->
            runCatching {
                if (interrupted) p.record(null)
                // The listener is removed before stop, so teardown events cannot schedule a
                // restart or finalize.
                p.setEventListener(null)
                p.stop()
                p.detachViews()
                p.release()
            }
        }
        player = null
        vlcRecording = false
        desiredRecording = false
        // The RecordChanged path no longer runs, so the UI is told the recording ended and
        // leftover session files are finalized here instead.
        if (interrupted) {
            post { onRecording(false) }
            salvageInterruptedRecording()
        }
    }

    /** Finalize whatever the interrupted session left in the session dir,
     *  after a 700 ms settle so libVLC can close its files. */
    private fun salvageInterruptedRecording() {
        // A null listing yields no work.
        sessionDir.listFiles()
            ?.filter(File::isFile)
            ?.forEach { finalizeRecording(it.absolutePath, settleMs = 700L) }
    }

    companion object {
        private const val RESTART_DELAY_MS = 2_000L
    }
}
