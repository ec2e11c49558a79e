/*
 * Draws a white close icon whose accessibility description comes from a localized string resource.
 */
package com.obdavo.oxcam.ui.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.obdavo.oxcam.R

@Composable
internal fun CameraDetailCloseIcon() {
    // The tint stays white whatever the theme, and the icon has no click handler, so the caller
    // must wrap it to make it tappable.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.loc_common_close),
        tint = Color.White,
    )
}
