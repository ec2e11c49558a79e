/*
 * Wraps Compose content in a Material 3 theme whose color scheme is one of two fixed palettes,
 * chosen by a dark-mode flag.
 */
package com.obdavo.oxcam.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only primary and secondary are set, so every other color role keeps the library's dark defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF4FA3F7),
    secondary = Color(0xFF80CBC4),
)

private val LightColors = lightColorScheme(
    primary = Color(0xFF1E88E5),
    secondary = Color(0xFF00897B),
)

/**
 * The flag defaults to the system dark-mode setting, so callers pass it only to force one palette.
 */
@Composable
fun OxCamTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}
