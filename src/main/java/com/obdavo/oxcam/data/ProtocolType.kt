package com.obdavo.oxcam.data

// Stream protocols with their integer code, URL scheme and default port.
enum class ProtocolType(val raw: Int, val scheme: String, val defaultPort: Int) {
    RTSP(0, "rtsp", 554),
    RTMP(1, "rtmp", 1935),
    PLAIN(2, "plain", 80);

    /**
     * forScheme lowercases its input, so "RTSP" and "rtsp" both map to RTSP.
     */
    companion object {
        /**
         * Returns null for any code not listed here, such as 3.
         */
        fun forRawOrNull(raw: Int): ProtocolType? = entries.firstOrNull { it.raw == raw }

        // Maps a URL scheme to a protocol. Anything unknown maps to PLAIN.
        fun forScheme(scheme: String): ProtocolType = when (scheme.lowercase()) {
            "rtsp" -> RTSP
            "rtmp" -> RTMP
            "rtsps" -> PLAIN  // TLS-wrapped streaming protocols keep their whole URL as PLAIN rows do
            "rtmps" -> PLAIN
            else -> PLAIN
        }
    }
}
