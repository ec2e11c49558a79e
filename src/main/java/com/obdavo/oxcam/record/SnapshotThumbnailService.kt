/*
 * Periodically downloads a snapshot from each enabled camera and saves the bytes as that camera's
 * image in the database. start runs one IO coroutine that calls refreshAll every 30 seconds until
 * stop cancels it. Each camera first registers its credentials with SnapshotAuth by host, then is
 * fetched by httpGet and stored only if isImage passes.
 */
package com.obdavo.oxcam.record

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.obdavo.oxcam.data.AppDatabase
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.Settings
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Kamerada `snapshotURL` varsa periyodik olarak fotoğraf çekip
 * veritabanındaki kamera görüntüsünü günceller.
 */
class SnapshotThumbnailService(private val context: Context) {

    private val dao = AppDatabase.get(context).cameraDao()
    private var job: Job? = null

    fun start(scope: CoroutineScope) {
        // Cancels any earlier loop first, so repeated start calls leave only one loop running.
        stop()
        job = scope.launch(Dispatchers.IO) {
            while (isActive) {
                // A failed pass is discarded so the loop keeps polling.
                try { refreshAll() } catch (_: Throwable) {}
                delay(REFRESH_INTERVAL_MS)
            }
        }
    }

    fun stop() {
        job?.cancel(); job = null
    }

    private suspend fun refreshAll() {
        if (!Settings.thumbnails) return
        // While thumbnails are off, each wake-up returns here without fetching.
        val cams = dao.getAll().filter { it.enabled && !it.snapshotURL.isNullOrBlank() }
        for (cam in cams) {
            // One camera's failure does not stop the others from being refreshed.
            try { refresh(cam) } catch (_: Throwable) {}
        }
    }

    private suspend fun refresh(cam: CameraEntity) {
        withContext(Dispatchers.IO) {
            val sURL = cam.snapshotURL ?: return@withContext
            val uri = Uri.parse(sURL)
            val host = uri.host ?: return@withContext
            if (!cam.username.isNullOrEmpty()) {
                // Credentials are set before the request, keyed by the URL's host.
                SnapshotAuth.setCredential(host, cam.username!!, cam.password.orEmpty())
            }
            val data = httpGet(sURL) ?: return@withContext
            if (isImage(data)) {
                dao.setImage(cam.id, data)
            }
        }
    }

    private fun httpGet(urlStr: String): ByteArray? {
        SnapshotAuth.install()
        return try {
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 8_000
            conn.readTimeout = 8_000
            conn.useCaches = false
            try {
                val code = conn.responseCode
                // Any non-2xx status yields null, so the stored image stays unchanged.
                if (code !in 200..299) return null
                conn.inputStream.use { it.readBytes() }
            } finally {
                conn.disconnect()
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun isImage(raw: ByteArray): Boolean {
        // Only the header is read; undecodable bytes leave a non-positive width or height, so
        // isImage returns false.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(raw, 0, raw.size, opts)
        return opts.outWidth > 0 && opts.outHeight > 0
    }

    companion object {
        private const val REFRESH_INTERVAL_MS = 30_000L
    }
}
