package com.obdavo.oxcam.io

import org.json.JSONArray
import org.json.JSONObject

/**
 * Minimal `org.json` accessor extensions: each returns `null` when the key is
 * missing or explicitly null (and, for strings, when the value is empty).
 */
internal fun JSONObject.optStringOrNull(key: String): String? {
    if (!has(key) || isNull(key)) return null
    val s = optString(key)
    return if (s.length > 0) s else null
}

/**
 * A present value that is not numeric yields optInt's default 0, not null.
 */
internal fun JSONObject.optIntOrNull(key: String): Int? {
    if (!has(key) || isNull(key)) return null
    return optInt(key)
}

/**
 * A present value that is not boolean yields false, not null.
 */
internal fun JSONObject.optBooleanOrNull(key: String): Boolean? {
    if (!has(key) || isNull(key)) return null
    return optBoolean(key)
}

/**
 * One camera as it travels in an export document or a playlist line. Every field is optional:
 * [CameraImportExport] fills what is missing from [cameraUrl] or from defaults.
 */
data class CameraDefinition(
    val cameraUrl: String? = null,
    val audio: Boolean? = null,
    val enabled: Boolean? = null,
    val index: Int? = null,
    val name: String? = null,
    val ipAddress: String? = null,
    val port: Int? = null,
    val protocolType: Int? = null,
    val streamName: String? = null,
    val username: String? = null,
    val password: String? = null,
) {
    companion object {
        private const val KEY_CAMERAS = "cameras"

        /** A playlist entry: only the URL and its title. */
        fun fromStreamUrl(url: String, name: String?): CameraDefinition =
            CameraDefinition(cameraUrl = url, name = name)

        /** Reads an export document; anything that is not one gives an empty list. */
        fun decodeList(text: String): List<CameraDefinition> = runCatching {
            val array = JSONObject(text).optJSONArray(KEY_CAMERAS) ?: return emptyList()
            (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map { o ->
                CameraDefinition(
                    cameraUrl = o.optStringOrNull("cameraUrl"),
                    audio = o.optBooleanOrNull("audio"),
                    enabled = o.optBooleanOrNull("enabled"),
                    index = o.optIntOrNull("index"),
                    name = o.optStringOrNull("name"),
                    ipAddress = o.optStringOrNull("ipAddress"),
                    port = o.optIntOrNull("port"),
                    protocolType = o.optIntOrNull("protocolType"),
                    streamName = o.optStringOrNull("streamName"),
                    username = o.optStringOrNull("username"),
                    password = o.optStringOrNull("password"),
                )
            }
        }.getOrDefault(emptyList())

        /** Writes the document that [decodeList] reads back; null fields are left out. */
        fun encodeList(defs: List<CameraDefinition>): String {
            val array = JSONArray()
            for (d in defs) {
                array.put(JSONObject().apply {
                    putOpt("cameraUrl", d.cameraUrl)
                    putOpt("audio", d.audio)
                    putOpt("enabled", d.enabled)
                    putOpt("index", d.index)
                    putOpt("name", d.name)
                    putOpt("ipAddress", d.ipAddress)
                    putOpt("port", d.port)
                    putOpt("protocolType", d.protocolType)
                    putOpt("streamName", d.streamName)
                    putOpt("username", d.username)
                    putOpt("password", d.password)
                })
            }
            return JSONObject().put(KEY_CAMERAS, array).toString(2)
        }
    }
}
