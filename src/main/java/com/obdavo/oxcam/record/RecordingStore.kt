package com.obdavo.oxcam.record

import android.content.Context
import android.os.storage.StorageManager
import com.obdavo.oxcam.data.Settings
import java.io.File

/**
 * Where recordings live: a `Recordings` folder under the user-chosen storage path, else
 * under the app's external files dir (or its internal files dir as a last resort).
 * In-progress sessions are kept in a hidden `.inprogress` subdir.
 */
object RecordingStore {

    /** A mounted volume the user can choose as the recording destination. */
    data class StorageChoice(val dir: File, val label: String, val freeBytes: Long)

    /**
     * Matched against lowercased extensions, so "MP4" also counts.
     */
    private val videoExtensions = setOf("mp4", "mov", "m4v", "ts")

    /** The primary internal volume plus every mounted secondary (auxiliary / removable). */
    fun storageChoices(context: Context): List<StorageChoice> {
        val sm = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
        return context.getExternalFilesDirs(null)
            .filterNotNull()
            .mapIndexed { i, dir ->
                val label = when {
                    // Index 0 of getExternalFilesDirs is the primary shared volume.
                    i == 0 -> "Internal storage"
                    else -> runCatching {
                        // A failed or null volume lookup falls back to a numbered label, e.g.
                        // index 2 gives "Removable storage 3".
                        sm?.getStorageVolume(dir)?.getDescription(context)
                    }.getOrNull() ?: "Removable storage ${i + 1}"
                }
                // Free space that can't be read is reported as 0 bytes.
                StorageChoice(dir, label, runCatching { dir.usableSpace }.getOrDefault(0L))
            }
    }

    /** Base storage dir: the user-chosen path, else the primary external files dir, else filesDir. */
    private fun baseDir(context: Context): File {
        // A blank path means no choice; a path that can't be created falls through to the app
        // dirs.
        Settings.storagePath.takeIf { it.isNotBlank() }?.let { p ->
            val custom = File(p)
            if (custom.isDirectory || custom.mkdirs()) return custom
        }
        // getExternalFilesDir returns null while external storage is unavailable.
        return context.getExternalFilesDir(null) ?: context.filesDir
    }

    /** The `Recordings` folder - what the Recordings screen indexes. */
    fun recordingsDir(context: Context): File =
        File(baseDir(context), "Recordings").apply { mkdirs() }

    /** Hidden scratch dir for in-progress sessions. */
    fun workDir(context: Context): File =
        File(recordingsDir(context), ".inprogress").apply { mkdirs() }

    /** Make a fresh per-session scratch dir inside [workDir]. */
    fun newSessionDir(context: Context): File {
        // nanoTime in base 36 keeps the name short and distinct per call.
        val dir = File(workDir(context), "s-${System.nanoTime().toString(36)}")
        dir.mkdirs()
        return dir
    }

    /** Delete everything left in [workDir]. */
    fun cleanWorkDir(context: Context) {
        // listFiles returns null if the dir can't be listed, and then nothing is deleted.
        workDir(context).listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Delete every `<baseName>_<yyyyMMdd_HHmmss>[_n].<ext>` file in [recordingsDir] except [keep]. */
    fun pruneOldSegments(context: Context, baseName: String, keep: File) {
        // The timestamp keeps "Front" from matching "Frontdoor_1.mp4" or another camera's
        // "Front_Door_20240101_120000.mp4"; isFile spares the .inprogress dir.
        val segment = Regex("${Regex.escape(baseName)}_\\d{8}_\\d{6}(_\\d+)?\\.\\w+")
        recordingsDir(context).listFiles()
            ?.filter { it.isFile && it != keep && segment.matches(it.name) }
            ?.forEach { it.delete() }
    }

    /** Filesystem-safe prefix from a camera label (e.g. "Front" -> "Front"). */
    fun safeName(raw: String?): String =
        (raw ?: "camera").split(Regex("[^A-Za-z0-9]+")).filter { it.isNotEmpty() }
            .joinToString("_").ifEmpty { "camera" }

    /** Finished recordings for the Recordings screen, newest first. */
    fun listRecordings(context: Context): List<File> =
        recordingsDir(context).listFiles()
            ?.filter { it.isFile && !it.name.startsWith(".") && it.extension.lowercase() in videoExtensions }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()
}
