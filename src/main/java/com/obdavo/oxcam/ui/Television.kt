package com.obdavo.oxcam.ui

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Heuristic for "we're running on a TV / set-top box".
 *
 * The device counts as a TV when the current UI mode type is television, or
 * otherwise when the Leanback system feature is present.
 */
fun isTelevision(context: Context): Boolean {
    val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    // A null UiModeManager or a non-TV mode both fall through to the Leanback feature check.
    return when (uiMode?.currentModeType) {
        Configuration.UI_MODE_TYPE_TELEVISION -> true
        else ->
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
}

@Composable
fun rememberIsTelevision(): Boolean {
    val ctx = LocalContext.current
    // Computed once per Context, not on each recomposition. A later UI mode change under the same
    // Context is not picked up.
    return remember(ctx) { isTelevision(ctx) }
}
