package com.obdavo.oxcam.onvif

import com.obdavo.oxcam.R

/**
 * An ONVIF service family, recognised from a service address.
 */
enum class OnvifService(val displayName: String) {
    PTZ("PTZ"),
    IMAGING("Imaging"),
    ANALYTICS("Analytics"),
    RECORDING("Recording");

    /** The family's label in the editor. */
    val titleRes: Int
        get() = when (this) {
            PTZ -> R.string.loc_onvif_service_ptz
            IMAGING -> R.string.loc_onvif_service_imaging
            ANALYTICS -> R.string.loc_onvif_service_analytics
            RECORDING -> R.string.loc_onvif_service_recording
        }

    companion object {
        /** Maps a service address to a service family, or null if unrecognised. */
        fun from(namespace: String): OnvifService? {
            val ns = namespace.lowercase()
            // The first match wins, so an address containing both "/ptz" and "/imaging" maps to
            // PTZ. Replay and search addresses also count as RECORDING.
            return when {
                "/ptz" in ns -> PTZ
                "/imaging" in ns -> IMAGING
                "/analytics" in ns -> ANALYTICS
                "/recording" in ns || "/replay" in ns || "/search" in ns -> RECORDING
                else -> null
            }
        }
    }
}
