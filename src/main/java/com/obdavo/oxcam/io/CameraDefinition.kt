package com.obdavo.oxcam.io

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
