/*
 * Turns an opened document into saved cameras, or into a single stream handed back for editing,
 * and writes every saved camera to a JSON file. handleOpenedUri reads the text, decodes it as JSON
 * when the extension is "json" and otherwise as a playlist, then returns one definition to the
 * editor or passes several to importDefinitions. importDefinitions drops any entry whose
 * lowercased host:port/path key matches a stored row or an earlier entry, and inserts the rest
 * with rising indexes. export maps each entity through definition, and message renders the counts
 * of an ImportSummary.
 */
package com.obdavo.oxcam.io

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.obdavo.oxcam.data.CameraDao
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.ProtocolType
import com.obdavo.oxcam.data.StreamUrl
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Imports camera definitions (JSON or playlist) and exports the
 * full set as an oxcam.cameras.json document.
 */
object CameraImportExport {
    const val EXPORT_FILE_NAME = "oxcam.cameras.json"

    /** Skip duplicates (same host+port+path), append the rest (stable index). */
    suspend fun importDefinitions(
        dao: CameraDao,
        defs: List<CameraDefinition>,
    ): ImportSummary {
        val summary = ImportSummary()
        // The set also collects keys added in this batch, so a repeat within defs counts as a
        // duplicate too.
        val keys = existingKeys(dao).toMutableSet()
        // New rows continue after the highest stored index: with a max of 4 they get 5, 6 and so
        // on; an empty table starts them at 0.
        var nextIndex = dao.maxIndex() ?: -1
        val toInsert = ArrayList<CameraEntity>()
        for (def in defs) {
            val key = normKey(def)
            // A null key means no host could be found; such entries are counted in failedFiles.
            if (key == null) {
                summary.failedFiles++
                continue
            }
            if (key in keys) {
                summary.skippedDuplicates++
                continue
            }
            keys.add(key)
            nextIndex++
            toInsert += makeCamera(def, nextIndex)
            summary.imported++
        }
        // All accepted rows go to the DAO in one insertAll call after the loop.
        if (toInsert.isNotEmpty()) dao.insertAll(toInsert)
        return summary
    }

    /** Route one opened content Uri. */
    suspend fun handleOpenedUri(context: Context, dao: CameraDao, uri: Uri): OpenResult =
        withContext(Dispatchers.IO) {
            val name = displayName(context, uri)
            // For "cams.m3u" this gives base "cams" and ext "m3u"; a name without a dot is its own
            // base with an empty ext.
            val base = name.substringBeforeLast('.', name)
            val ext = name.substringAfterLast('.', "").lowercase()
            // A read error or a null stream yields Failed.
            val text = runCatching {
                context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
            }.getOrNull() ?: return@withContext OpenResult.Failed

            val defs = if (ext == "json") {
                CameraDefinition.decodeList(text)
            } else {
                // Unknown / m3u / m3u8 / plain lines -> playlist parsing.
                parseM3U8(text, base).filter { def ->
                    isStreamURL(def.cameraUrl)
                }
            }
            if (defs.isEmpty()) return@withContext OpenResult.Failed

            // A single entry is not stored; it opens in the editor, named after the file base when
            // it has no name.
            if (defs.size == 1) {
                OpenResult.Editor(defs[0].cameraUrl.orEmpty(), defs[0].name ?: base)
            } else {
                OpenResult.Imported(importDefinitions(dao, defs))
            }
        }

    internal fun isStreamURL(urlString: String?): Boolean {
        if (urlString == null) return false
        val lower = urlString.lowercase()
        return when {
            lower.startsWith("rtsp") || lower.startsWith("rtmp") -> true
            // Other HTTP URLs are accepted.
            lower.startsWith("http") -> !lower.endsWith(".ts") // skip HLS segments
            else -> false
        }
    }

    /**
     * M3U/M3U8 playlist or one URL per line. #EXTINF title -> next URL's name;
     * unnamed entries fall back to the file base name, then "<fileBase> <n>";
     * order preserved.
     */
    fun parseM3U8(text: String, fileBaseName: String): List<CameraDefinition> {
        val out = ArrayList<CameraDefinition>()
        var pendingName: String? = null
        var unnamed = 0
        // Splits on LF or CRLF line endings.
        for (rawLine in text.split(Regex("\\r?\\n"))) {
            val line = rawLine.trim()
            if (line.isEmpty()) continue
            if (line.startsWith("#")) {
                // The tag is matched without regard to case, and the title is everything after the
                // first comma. An empty title clears any pending name, while a tag without a comma
                // leaves it unchanged.
                if (line.uppercase().startsWith("#EXTINF")) {
                    val comma = line.indexOf(',')
                    if (comma >= 0) {
                        val title = line.substring(comma + 1).trim()
                        pendingName = title.ifEmpty { null }
                    }
                }
                continue
            }
            // With base "cams", the first unnamed URL is "cams", the second "cams 2", the third
            // "cams 3".
            val name = pendingName ?: run {
                unnamed++
                if (unnamed == 1) fileBaseName else "$fileBaseName $unnamed"
            }
            // A title applies only to the next URL line.
            pendingName = null
            // Every non-comment line becomes an entry here; handleOpenedUri applies the stream-URL
            // filter afterwards.
            out += CameraDefinition.fromStreamUrl(line, name)
        }
        return out
    }

    /** Build the full document from every saved camera, returned as a file. */
    suspend fun export(context: Context, dao: CameraDao): File = withContext(Dispatchers.IO) {
        val defs = dao.getAll().map { definition(it) }
        val json = CameraDefinition.encodeList(defs)
        // Each export overwrites the same file in the cache directory.
        val out = File(context.cacheDir, EXPORT_FILE_NAME)
        out.writeText(json)
        out
    }

    fun message(s: ImportSummary): String {
        // Only when all three counts are zero.
        if (s.imported == 0 && s.skippedDuplicates == 0 && s.failedFiles == 0) {
            return "No cameras found to import."
        }
        val parts = ArrayList<String>()
        parts += "Imported ${s.imported} camera(s)."
        if (s.skippedDuplicates > 0) {
            parts += "${s.skippedDuplicates} duplicate(s) skipped."
        }
        if (s.failedFiles > 0) parts += "${s.failedFiles} entry(ies) failed."
        return parts.joinToString(" ")
    }

    // ── construction ─────────────────────────────────────────────────
    private fun makeCamera(def: CameraDefinition, nextIndex: Int): CameraEntity {
        val parsed = def.cameraUrl?.let { StreamUrl.parse(it) }
        // Explicit fields take precedence over values parsed from the URL, then the defaults.
        val protocol = def.protocolType ?: parsed?.protocolType ?: ProtocolType.RTSP.raw
        return CameraEntity(
            name = def.name,
            enabled = def.enabled ?: true,
            audio = def.audio ?: false,
            index = nextIndex,
            ipAddress = def.ipAddress ?: parsed?.ipAddress,
            port = def.port ?: parsed?.port ?: ProtocolType.RTSP.defaultPort,
            protocolType = protocol,
            streamName = def.streamName ?: parsed?.streamName,
            username = def.username ?: parsed?.username,
            password = def.password ?: parsed?.password,
            // RTMP rows keep the URL without its scheme, as StreamUrl reads them.
            url = when (protocol) {
                // Other protocols store no URL; it is rebuilt from the separate fields.
                ProtocolType.PLAIN.raw -> def.cameraUrl
                ProtocolType.RTMP.raw -> def.cameraUrl?.substringAfter("://")
                else -> null
            },
        )
    }

    internal fun definition(cam: CameraEntity): CameraDefinition = CameraDefinition(
        cameraUrl = StreamUrl.forCamera(cam),
        audio = cam.audio,
        enabled = cam.enabled,
        index = cam.index,
        name = cam.name,
        ipAddress = cam.ipAddress,
        port = cam.port,
        protocolType = cam.protocolType,
        streamName = cam.streamName,
        username = cam.username,
        password = cam.password,
    )

    // ── duplicate detection ──────────────────────────────────────────
    private fun normKey(def: CameraDefinition): String? {
        val parsed = def.cameraUrl?.let { StreamUrl.parse(it) }
        val host = def.ipAddress ?: parsed?.ipAddress
        if (host.isNullOrEmpty()) return null
        val port = def.port ?: parsed?.port ?: ProtocolType.RTSP.defaultPort
        // Host and path are lowercased, so host "Cam.Local", port 8554 and stream "Live" give
        // "cam.local:8554/live".
        val path = (def.streamName ?: parsed?.streamName ?: "").lowercase()
        return "${host.lowercase()}:$port/$path"
    }

    private suspend fun existingKeys(dao: CameraDao): Set<String> {
        val out = HashSet<String>()
        for (c in dao.getAll()) {
            val host = c.ipAddress
            if (host.isNullOrEmpty()) continue
            val stream = (c.streamName ?: "").lowercase()
            // Stored rows use their saved port as is; rows without a host add no key.
            out.add("${host.lowercase()}:${c.port}/$stream")
        }
        return out
    }

    /** Best-effort display name for a content Uri (fallback: last path segment). */
    internal fun displayName(context: Context, uri: Uri): String {
        // Only content Uris are queried for a display name.
        if (uri.scheme == "content") {
            runCatching {
                context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (idx >= 0 && cursor.moveToFirst()) {
                        // This return exits displayName itself, not just the lambda.
                        cursor.getString(idx)?.let { return it }
                    }
                }
            }
        }
        // Used when the query fails, returns no row, or the scheme is not content.
        return uri.lastPathSegment ?: "import"
    }
}
