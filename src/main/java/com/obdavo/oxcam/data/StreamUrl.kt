package com.obdavo.oxcam.data

import android.net.Uri

/**
 * Build/parse the URL string from the structured [CameraEntity] fields.
 *
 * These helpers reconstruct the URL from the structured fields (`protocolType`,
 * `ipAddress`, `port`, `streamName`, `username`, `password`) and split a URL
 * back into those fields.
 *
 * Display vs. probe:
 *   [displayString] never includes credentials; [forCamera] does include them
 *   (masked when `secure` is set).
 */
object StreamUrl {

    data class Parts(
        val protocolType: Int,
        val ipAddress: String,
        val port: Int,
        val streamName: String?,
        val username: String?,
        val password: String?,
    )

    /**
     * Build the full stream URL. For RTSP, credentials are inlined as
     * `user:pass@host`; with [secure] the password is replaced by a mask.
     * RTMP rows get the `rtmp://` scheme prepended to their stored `url`;
     * plain or unknown protocol rows return their stored `url` as is.
     */
    fun forCamera(cam: CameraEntity, secure: Boolean = false): String? {
        return when (ProtocolType.forRawOrNull(cam.protocolType)) {
            ProtocolType.RTSP -> rtsp(cam, secure)
            ProtocolType.RTMP -> rtmp(cam)
            ProtocolType.PLAIN, null -> cam.url
        }
    }

    /** Same as [forCamera] but never includes credentials — suitable for copy. */
    fun displayString(cam: CameraEntity): String? {
        val raw = forCamera(cam) ?: return null
        val uri = Uri.parse(raw)
        // Without an authority there is no userinfo to strip, so the raw string is returned.
        val authority = uri.authority ?: return raw
        // Drop any userinfo segment so the result carries no credentials.
        val hostPart = authority.substringAfterLast('@', authority)
        return buildString {
            uri.scheme?.let { append(it).append("://") }
            append(hostPart)
            uri.encodedPath?.let { append(it) }
            uri.encodedQuery?.let { append('?').append(it) }
        }
    }

    private fun rtsp(cam: CameraEntity, secure: Boolean): String? {
        val ip = cam.ipAddress ?: return null
        // A port of zero or below leaves the port out entirely.
        val portSuffix = if (cam.port > 0) ":${cam.port}" else ""
        // A password without a username is never written into the URL. Both are percent-encoded,
        // so reserved characters such as '@' or ':' cannot change the host or port.
        val creds = cam.username?.let { Uri.encode(it) }?.let { user ->
            val pass = cam.password?.let { Uri.encode(it) }
            when {
                pass == null -> "$user@"
                secure -> "$user:***password***@"
                else -> "$user:$pass@"
            }
        } ?: ""
        val path = cam.streamName?.let { "/$it" } ?: ""
        return "rtsp://$creds$ip$portSuffix$path"
    }

    private fun rtmp(cam: CameraEntity): String {
        // RTMP rows keep the URL body in `url`; only the scheme is prepended.
        val raw = cam.url ?: return "rtmp://"
        return "rtmp://$raw"
    }

    /**
     * Decompose a user-entered URL into the structured fields. Returns `null`
     * if the string has no scheme or no host.
     */
    fun parse(raw: String): Parts? {
        val s = raw.trim()
        val uri = Uri.parse(s)
        val scheme = uri.scheme ?: return null
        val host = uri.host ?: return null
        val type = ProtocolType.forScheme(scheme)

        // `uri.port` returns -1 when the URL omitted a port, so fall back to
        // the protocol's default port.
        val port = uri.port.takeIf { it != -1 } ?: type.defaultPort

        // The leading slash is dropped and the query re-attached, so "/live?ch=1" becomes
        // "live?ch=1"; rtsp() adds the slash back. An empty result becomes null.
        val path = (uri.path ?: "")
            .removePrefix("/")
            .let { p ->
                val q = uri.query
                if (q.isNullOrEmpty()) p else "$p?$q"
            }
            .takeIf { it.isNotEmpty() }

        // Splits at the first colon only, so "admin:a:b" gives user "admin" and password "a:b"; an
        // empty user or password becomes null.
        val (user, pass) = uri.userInfo?.let { ui ->
            val parts = ui.split(':', limit = 2)
            parts.getOrNull(0)?.takeIf { it.isNotEmpty() } to
                parts.getOrNull(1)?.takeIf { it.isNotEmpty() }
        } ?: (null to null)

        return Parts(
            protocolType = type.raw,
            ipAddress = host,
            port = port,
            streamName = path,
            username = user,
            password = pass,
        )
    }
}
