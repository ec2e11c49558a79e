/*
 * Keeps a fixed set of user settings in one SharedPreferences file and mirrors each in a Compose
 * state holder, so composables that read a property recompose when it changes. init must run once
 * with a Context to open the file and copy stored values into the state holders. Each property's
 * getter reads its state holder, and its setter updates the holder and then queues a write of the
 * same value under its key. Before init, getters return the hard-coded defaults and setters change
 * only the in-memory state, because the write helpers do nothing while prefs is null.
 */
package com.obdavo.oxcam.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * App settings backed by SharedPreferences and exposed as Compose state.
 */
object Settings {
    /**
     * Stored key strings: changing one leaves the old stored value unread, so that property falls
     * back to its default on the next init.
     */
    private const val K_PREVENT_SLEEP = "UserSettingsPreventSleepKey"
    private const val K_THUMBNAILS = "UserSettingsThumbnailsKey"
    private const val K_AUTO_HIDE = "UserSettingsAutoHideControlsKey"
    private const val K_AUTO_HIDE_NAV = "AutoHideNavBar"
    private const val K_SAVE_BANDWIDTH = "UserSettingsSaveBandwidthKey"
    private const val K_DEBUG_OVERLAY = "DebugOverlayKey"
    private const val K_APPEARANCE = "appearanceMode"
    private const val K_STORAGE_PATH = "RecordingStoragePath"
    private const val K_P_COLS = "GridPortraitCols"
    private const val K_P_ROWS = "GridPortraitRows"
    private const val K_L_COLS = "GridLandscapeCols"
    private const val K_L_ROWS = "GridLandscapeRows"
    private const val K_NAME_POS = "GridNamePosition"
    private const val K_REC_ENABLED = "RecordingEnabled"
    private const val K_REC_SEGMENT = "RecordingSegmentMinutes"
    private const val K_REC_FILEMODE = "RecordingFileMode"
    private const val K_SAVE_PHOTOS = "RecordingSaveToPhotos"
    private const val K_AD_FREE = "isAdFree"

    /**
     * Null until init runs; the write helpers test it to decide whether anything reaches the file.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // A second call keeps the first preferences handle and does not reread any values.
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences("oxcam_settings", Context.MODE_PRIVATE)
        // Each default passed here matches the initial value of its state holder, so a missing key
        // gives the same value before and after init; keep both in step when changing a default.
        _appearanceMode.intValue = prefs!!.getInt(K_APPEARANCE, 0)
        _preventSleep.value = prefs!!.getBoolean(K_PREVENT_SLEEP, false)
        _thumbnails.value = prefs!!.getBoolean(K_THUMBNAILS, true)
        _autoHideControls.value = prefs!!.getBoolean(K_AUTO_HIDE, true)
        _autoHideNavBar.value = prefs!!.getBoolean(K_AUTO_HIDE_NAV, true)
        // getString is nullable in Kotlin, so the elvis turns a null result into an empty string.
        _storagePath.value = prefs!!.getString(K_STORAGE_PATH, "") ?: ""
        _saveBandwidth.value = prefs!!.getBoolean(K_SAVE_BANDWIDTH, false)
        // With the defaults, the portrait grid is 2 columns by 2 rows (4 cells) and landscape is 3
        // by 2 (6 cells).
        _portraitCols.intValue = prefs!!.getInt(K_P_COLS, 2)
        _portraitRows.intValue = prefs!!.getInt(K_P_ROWS, 2)
        _landscapeCols.intValue = prefs!!.getInt(K_L_COLS, 3)
        _landscapeRows.intValue = prefs!!.getInt(K_L_ROWS, 2)
        _namePosition.intValue = prefs!!.getInt(K_NAME_POS, 3)
        _recordingEnabled.value = prefs!!.getBoolean(K_REC_ENABLED, false)
        _recordingSegmentMinutes.intValue = prefs!!.getInt(K_REC_SEGMENT, 10)
        _recordingFileMode.intValue = prefs!!.getInt(K_REC_FILEMODE, 0)
        _saveToPhotos.value = prefs!!.getBoolean(K_SAVE_PHOTOS, false)
        _isAdFree.value = prefs!!.getBoolean(K_AD_FREE, false)
        _debugOverlay.value = prefs!!.getBoolean(K_DEBUG_OVERLAY, false)
    }

    /**
     * Each helper opens an editor, writes one key and calls apply, which updates the in-memory
     * preferences at once and writes to disk in the background; with prefs null the safe-call
     * chain stops and nothing is stored.
     */
    private fun putInt(key: String, v: Int) = prefs?.edit()?.putInt(key, v)?.apply()
    private fun putBool(key: String, v: Boolean) = prefs?.edit()?.putBoolean(key, v)?.apply()
    private fun putStr(key: String, v: String) = prefs?.edit()?.putString(key, v)?.apply()

    private val _appearanceMode = mutableIntStateOf(0)
    /**
     * Setters assign the state first, so readers see the new value even when persistence is
     * skipped.
     */
    var appearanceMode: Int
        get() = _appearanceMode.intValue
        set(v) { _appearanceMode.intValue = v; putInt(K_APPEARANCE, v) }

    private val _preventSleep = mutableStateOf(false)
    var preventSleep: Boolean
        get() = _preventSleep.value
        set(v) { _preventSleep.value = v; putBool(K_PREVENT_SLEEP, v) }

    // Default true.
    private val _thumbnails = mutableStateOf(true)
    var thumbnails: Boolean
        get() = _thumbnails.value
        set(v) { _thumbnails.value = v; putBool(K_THUMBNAILS, v) }

    // Default true.
    private val _autoHideControls = mutableStateOf(true)
    var autoHideControls: Boolean
        get() = _autoHideControls.value
        set(v) { _autoHideControls.value = v; putBool(K_AUTO_HIDE, v) }

    // Default true.
    private val _autoHideNavBar = mutableStateOf(true)
    var autoHideNavBar: Boolean
        get() = _autoHideNavBar.value
        set(v) { _autoHideNavBar.value = v; putBool(K_AUTO_HIDE_NAV, v) }

    /** Recording root directory. Defaults to "". */
    private val _storagePath = mutableStateOf("")
    var storagePath: String
        get() = _storagePath.value
        set(v) { _storagePath.value = v; putStr(K_STORAGE_PATH, v) }

    private val _saveBandwidth = mutableStateOf(false)
    var saveBandwidth: Boolean
        get() = _saveBandwidth.value
        set(v) { _saveBandwidth.value = v; putBool(K_SAVE_BANDWIDTH, v) }

    private val _portraitCols = mutableIntStateOf(2)
    /**
     * No setter checks ranges: a value such as 0 columns is stored and returned as given.
     */
    var portraitCols: Int
        get() = _portraitCols.intValue
        set(v) { _portraitCols.intValue = v; putInt(K_P_COLS, v) }

    private val _portraitRows = mutableIntStateOf(2)
    var portraitRows: Int
        get() = _portraitRows.intValue
        set(v) { _portraitRows.intValue = v; putInt(K_P_ROWS, v) }

    private val _landscapeCols = mutableIntStateOf(3)
    var landscapeCols: Int
        get() = _landscapeCols.intValue
        set(v) { _landscapeCols.intValue = v; putInt(K_L_COLS, v) }

    private val _landscapeRows = mutableIntStateOf(2)
    var landscapeRows: Int
        get() = _landscapeRows.intValue
        set(v) { _landscapeRows.intValue = v; putInt(K_L_ROWS, v) }

    // Camera name position in grid cells.
    private val _namePosition = mutableIntStateOf(3)
    var namePosition: Int
        get() = _namePosition.intValue
        set(v) { _namePosition.intValue = v; putInt(K_NAME_POS, v) }

    // ── Continuous Recording ──────────────────────────────────────────────

    private val _recordingEnabled = mutableStateOf(false)
    var recordingEnabled: Boolean
        get() = _recordingEnabled.value
        set(v) { _recordingEnabled.value = v; putBool(K_REC_ENABLED, v) }

    private val _recordingSegmentMinutes = mutableIntStateOf(10)
    /**
     * Stored as given in minutes with no bounds check; the default is 10.
     */
    var recordingSegmentMinutes: Int
        get() = _recordingSegmentMinutes.intValue
        set(v) { _recordingSegmentMinutes.intValue = v; putInt(K_REC_SEGMENT, v) }

    private val _recordingFileMode = mutableIntStateOf(0)
    var recordingFileMode: Int
        get() = _recordingFileMode.intValue
        set(v) { _recordingFileMode.intValue = v; putInt(K_REC_FILEMODE, v) }

    private val _saveToPhotos = mutableStateOf(false)
    var saveToPhotos: Boolean
        get() = _saveToPhotos.value
        set(v) { _saveToPhotos.value = v; putBool(K_SAVE_PHOTOS, v) }

    private val _isAdFree = mutableStateOf(false)
    /**
     * Like every other property here, init restores it from its key at each process start,
     * defaulting to false when the key is absent.
     */
    var isAdFree: Boolean
        get() = _isAdFree.value
        set(v) { _isAdFree.value = v; putBool(K_AD_FREE, v) }

    private val _debugOverlay = mutableStateOf(false)
    var debugOverlay: Boolean
        get() = _debugOverlay.value
        set(v) { _debugOverlay.value = v; putBool(K_DEBUG_OVERLAY, v) }
}
