/*
 * Holds one stored camera as a Room row: connection details, credentials, device info, an optional
 * image and its position in the list.
 */
package com.obdavo.oxcam.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id left at 0 makes Room assign a new key on insert, and index must be backquoted in queries
 * because it is an SQL keyword.
 */
@Entity(tableName = "cameras")
data class CameraEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    var audio: Boolean = false,
    var body: String? = null,
    var detectedEvents: String? = null,
    var enabled: Boolean = true,
    var firmware: String? = null,
    var image: ByteArray? = null,
    var index: Int = 0,
    var ipAddress: String? = null,
    var lastUsed: Long? = null,
    var manufacturer: String? = null,
    var model: String? = null,
    var name: String? = null,
    var password: String? = null,
    var port: Int = 0,
    var protocolType: Int = 0,
    var recordEvents: String? = null,
    var snapshotURL: String? = null,
    var streamName: String? = null,
    var timestamp: Long? = null,
    var url: String? = null,
    var username: String? = null,
    var webURL: String? = null
)
