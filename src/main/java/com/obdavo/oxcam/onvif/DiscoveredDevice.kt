/*
 * Holds one WS-Discovery match and derives from it a key, a host address and a display name, where
 * the name falls back from a decoded scope name to the host, then to a fixed label.
 */
package com.obdavo.oxcam.onvif

import android.net.Uri
import com.obdavo.oxcam.data.ProtocolType

/** A camera found via WS-Discovery. */
data class DiscoveredDevice(
    val xaddrs: List<String>,
    val types: String,
    val scopes: List<String>
) {
    /**
     * The key is empty when there are no addresses, and discovery drops any device whose key is
     * empty.
     */
    val key: String get() = xaddrs.firstOrNull() ?: ""

    val ipAddress: String? = xaddrs.firstNotNullOfOrNull { Uri.parse(it).host }

    val rtspPort: Int = ProtocolType.RTSP.defaultPort

    /** Display name extracted from scopes (onvif://www.onvif.org/name/...). */
    val name: String get() = scopes
        .firstOrNull { it.contains("/name/") }
        ?.substringAfterLast("/name/")
        ?.let { Uri.decode(it) }
        ?: ipAddress
        ?: "ONVIF Camera"
}
