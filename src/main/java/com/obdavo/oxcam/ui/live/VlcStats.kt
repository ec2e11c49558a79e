package com.obdavo.oxcam.ui.live

/** A snapshot of live decoder stats read back from VLC. */
data class VlcStats(
    val width: Int,
    val height: Int,
    val fps: Double,
    val state: String,
    val hardware: Boolean,
)
