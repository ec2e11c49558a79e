package com.obdavo.oxcam.onvif

/** Device identity reported by an ONVIF device. */
data class DeviceInfo(
    val manufacturer: String? = null,
    val model: String? = null,
    val firmware: String? = null,
    val serial: String? = null
) {
    /**
     * True only when all four fields are null; an empty string counts as present.
     */
    val isEmpty: Boolean get() = manufacturer == null && model == null && firmware == null && serial == null
}
