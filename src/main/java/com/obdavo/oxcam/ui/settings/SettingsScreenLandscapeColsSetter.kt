package com.obdavo.oxcam.ui.settings

import com.obdavo.oxcam.data.Settings

// Maps the zero-based selection index to the stored column count.
internal object SettingsScreenLandscapeColsSetter : (Int) -> Unit {
    /**
     * Index 2 stores 3 columns; out-of-range indexes pass through unchecked.
     */
    override fun invoke(v: Int) { Settings.landscapeCols = v + 1 }
}
