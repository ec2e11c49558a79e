package com.obdavo.oxcam.ui.settings

import com.obdavo.oxcam.data.Settings

// Maps the zero-based selection index to the stored row count.
internal object SettingsScreenLandscapeRowsSetter : (Int) -> Unit {
    /**
     * Index 0 stores 1 row; no range check happens here.
     */
    override fun invoke(v: Int) { Settings.landscapeRows = v + 1 }
}
