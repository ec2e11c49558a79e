/*
 * Publishes a finished video file to the shared media store under Movies/OXCam by inserting a
 * MediaStore row, streaming the file's bytes into it, and then, on Android 10 and later, clearing
 * the pending flag. Errors are reported as false rather than thrown.
 */
package com.obdavo.oxcam.record

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream

/**
 * "OXCam album": finished recordings are added to the shared **Movies** media store so
 * they show up in the gallery/file manager.
 */
object OxCamAlbum {

    const val ALBUM_NAME = "OXCam"

    /** Copy a finished recording into Movies/OXCam. Returns false on failure. */
    fun addVideo(context: Context, file: File): Boolean {
        if (!file.exists()) return false
        return try {
            val resolver: ContentResolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/$ALBUM_NAME")
                    // Keeps the new entry hidden from other apps while bytes are still being
                    // written; the flag is reset to 0 after the copy.
                    put(MediaStore.Video.Media.IS_PENDING, 1)
                }
            }
            val uri: Uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                ?: return false
            resolver.openOutputStream(uri)?.use { out ->
                FileInputStream(file).use { it.copyTo(out) }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Emptied so the update below changes only IS_PENDING and not the name, type or
                // path set at insert time.
                values.clear()
                values.put(MediaStore.Video.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            true
        } catch (_: Exception) {
            // Any exception from the insert, the copy or the update ends up here as false.
            false
        }
    }
}
