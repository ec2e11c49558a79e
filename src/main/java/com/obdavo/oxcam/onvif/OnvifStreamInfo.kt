package com.obdavo.oxcam.onvif

/**
 * An RTSP media profile a camera reports through ONVIF.
 *
 * Fields beyond the name/token/URI are optional and may be null when the camera
 * omits the relevant information.
 */
data class OnvifStreamInfo(
    val profileName: String,
    val profileToken: String,
    val rtspURL: String,
    val width: Int? = null,
    val height: Int? = null,
    val encoding: String? = null,   // e.g. "H264", "H265"
    val fps: Int? = null,
    val bitrate: Int? = null,
    val hasAudio: Boolean = false,
    val hasPTZ: Boolean = false,
    /** URL of a still snapshot for this profile, or null when there is none. */
    val snapshotURL: String? = null,
) {
    /** "WxH" when both dimensions are known, else null. */
    val resolution: String?
        get() = if (width != null && height != null) "${width}×${height}" else null

    /** Compact, human label, e.g. "mainStream · 4096×2160 · H265". */
    val displayLabel: String
        get() = listOfNotNull(profileName, resolution, encoding).joinToString(" · ")
}
