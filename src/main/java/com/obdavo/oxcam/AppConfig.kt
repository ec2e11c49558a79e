package com.obdavo.oxcam

/**
 * Compile-time constants. Both durations are Double seconds, so callers must convert them before
 * passing them to millisecond APIs.
 */
object AppConfig {
    /** Marketing page URL. */
    const val MARKETING_URL = "https://camviewer.example"
    /** Support / feedback contact. */
    const val CONTACT_EMAIL = "contact@camviewer.example"

    /** Screenshot refresh interval (seconds). */
    const val SCREENSHOT_INTERVAL = 30.0
    /** Replay timer duration, seconds. */
    const val REPLAY_TIMER_DURATION = 15.0
    /** Retry cap per monitored source. */
    const val MAX_RETRY_COUNT = 15

    /** The Remove Ads one-time purchase product ID. */
    const val REMOVE_ADS_PRODUCT_ID = "YOUR_REMOVE_ADS_PRODUCT_ID"

    /** Max cameras shown in the wall. */
    const val MAX_CAMERAS = 10
    /** Max cameras actively streaming at once. */
    const val MAX_CAMERAS_ACTIVE = 10
}
