package com.obdavo.oxcam.io

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Tiny in-process router for incoming links. A [Prefill] posted to [prefill]
 * carries a camera URL and optional name; [message] carries a short
 * user-facing line.
 */
object IncomingRouter {
    data class Prefill(val url: String, val name: String?)

    /**
     * Only the latest value is held, so a second post before collection replaces the first.
     */
    val prefill: MutableStateFlow<Prefill?> = MutableStateFlow(null)

    /** A one-shot user-facing line. */
    val message: MutableStateFlow<String?> = MutableStateFlow(null)
}
