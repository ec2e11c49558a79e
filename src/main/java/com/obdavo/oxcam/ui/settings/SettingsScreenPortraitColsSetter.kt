package com.obdavo.oxcam.ui.settings

import com.obdavo.oxcam.data.Settings

// Maps the zero-based selection index to the stored column count.
internal object SettingsScreenPortraitColsSetter : (Int) -> Unit {
    /**
     * Index 1 stores 2 columns; out-of-range indexes pass through unchecked.
     */
    override fun invoke(v: Int) { Settings.portraitCols = v + 1 }
}
