/*
 * Defines four tabs, each pairing a string resource for its label with a filled Material icon;
 * declaration order sets each constant's ordinal and the order of values().
 */
package com.obdavo.oxcam.ui

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import com.obdavo.oxcam.R

enum class Tab(
    @StringRes val labelRes: Int,
    val icon: ImageVector,
) {
    CAMERAS(
        labelRes = R.string.loc_tab_cameras,
        icon = Icons.Filled.CameraAlt,
    ),
    LIVE(
        labelRes = R.string.loc_tab_live,
        icon = Icons.Filled.GridView,
    ),
    LIBRARY(
        labelRes = R.string.loc_tab_library,
        icon = Icons.Filled.PhotoLibrary,
    ),
    SETTINGS(
        labelRes = R.string.loc_tab_settings,
        icon = Icons.Filled.Settings,
    ),
}
