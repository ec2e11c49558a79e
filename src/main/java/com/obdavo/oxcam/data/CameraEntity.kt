package com.obdavo.oxcam.data

import androidx.room.Entity
import androidx.room.PrimaryKey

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
) {
    /**
     * Identity is the primary key alone, so edited copies of a row stay equal, and unsaved
     * entities all share id 0 and equal each other.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is CameraEntity && other.id == id)
    override fun hashCode(): Int = id.hashCode()
}
