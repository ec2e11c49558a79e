package com.obdavo.oxcam

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.lifecycleScope
import com.obdavo.oxcam.ads.ConsentManager
import com.obdavo.oxcam.ads.PurchaseManager
import com.obdavo.oxcam.data.AppDatabase
import com.obdavo.oxcam.data.Settings
import com.obdavo.oxcam.io.CameraImportExport
import com.obdavo.oxcam.io.IncomingRouter
import com.obdavo.oxcam.io.OpenResult
import com.obdavo.oxcam.record.RecordingStore
import com.obdavo.oxcam.ui.OxCamApp
import com.obdavo.oxcam.ui.RemoteInput
import com.obdavo.oxcam.ui.theme.OxCamTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * WifiManager multicast lock held while the activity lives, so incoming
     * multicast packets are not filtered. Released in onDestroy.
     */
    private var multicastLock: WifiManager.MulticastLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load user settings before any UI reads them.
        Settings.init(this)

        // Hold the multicast lock; any failure is ignored and leaves it null.
        multicastLock = runCatching {
            val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            wm?.createMulticastLock("oxcam")?.apply {
                // Not reference-counted, so the single release in onDestroy frees the lock however
                // many times acquire ran.
                setReferenceCounted(false)
                acquire()
            }
        }.getOrNull()

        // Clear leftover files in the recording work dir.
        RecordingStore.cleanWorkDir(this)

        // Start the purchase manager and, for non-ad-free users, gather
        // consent before starting ads.
        PurchaseManager.init(this)
        if (!Settings.isAdFree) {
            ConsentManager.gatherConsentThenStartAds(this)
        }

        setContent {
            val dark = when (Settings.appearanceMode) {
                1    -> false                   // Light always
                2    -> true                    // Dark always
                else -> isSystemInDarkTheme()   // System (default)
            }

            val preventSleep = Settings.preventSleep
            // Keyed on preventSleep, so the effect re-runs and updates the window flag each time
            // the setting changes.
            DisposableEffect(preventSleep) {
                if (preventSleep) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                onDispose {}
            }

            OxCamTheme(darkTheme = dark) {
                OxCamApp()
            }
        }
        // A recreated activity (e.g. after rotation) has already handled its intent.
        if (savedInstanceState == null) handleIncoming(intent)
    }

    /** Notify the remote-input tracker on any key press. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN counts, so one press notifies once rather than again on its ACTION_UP;
        // the event is still dispatched normally.
        if (event.action == KeyEvent.ACTION_DOWN) RemoteInput.onKey()
        return super.dispatchKeyEvent(event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one instead of the launch
        // intent.
        setIntent(intent)
        handleIncoming(intent)
    }

    /**
     * Route an incoming view intent: content/file URIs, a .m3u8 playlist or a
     * .json export go through the import flow; any other stream URL pre-fills
     * the add-camera editor.
     */
    private fun handleIncoming(intent: Intent?) {
        if (intent?.action != Intent.ACTION_VIEW) return
        val data = intent.data ?: return
        val scheme = data.scheme?.lowercase()
        // Lowercased so extensions match in any case; a URI without a path gives an empty string,
        // which matches neither extension.
        val lastSeg = data.lastPathSegment?.lowercase().orEmpty()
        val isM3u = lastSeg.endsWith(".m3u8")
        val isJson = lastSeg.endsWith(".json")
        // content:///file:// or a playlist/export extension → import flow.
        if (scheme == "content" || scheme == "file" || isM3u || isJson) {
            // The coroutine is tied to the activity lifecycle and is cancelled if the activity is
            // destroyed before the import finishes.
            lifecycleScope.launch {
                val dao = AppDatabase.get(applicationContext).cameraDao()
                when (val r = CameraImportExport.handleOpenedUri(applicationContext, dao, data)) {
                    is OpenResult.Editor -> IncomingRouter.prefill.value =
                        IncomingRouter.Prefill(r.url, r.name)
                    is OpenResult.Imported -> IncomingRouter.message.value =
                        CameraImportExport.message(r.summary)
                    OpenResult.Failed -> IncomingRouter.message.value =
                        "Could not open the file."
                }
            }
            return
        }
        // The scheme was lowercased above, so "RTSP" also matches; any other scheme is ignored.
        if (scheme in setOf("rtsp", "rtsps", "rtmp", "rtmps", "http", "https")) {
            // A bare stream link from another app → open the add editor with it.
            IncomingRouter.prefill.value = IncomingRouter.Prefill(data.toString(), null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from release is swallowed so teardown carries on.
        multicastLock?.let { runCatching { it.release() } }
    }
}
