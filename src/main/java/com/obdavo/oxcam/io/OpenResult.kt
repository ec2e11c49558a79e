package com.obdavo.oxcam.io

/**
 * Outcome of opening an incoming document.
 *
 * - [Imported]: the payload was imported; [summary] tells what happened.
 * - [Editor]: the payload carries a stream [url] (and optional [name]) to edit.
 * - [Failed]: the payload could not be used.
 */
sealed interface OpenResult {
    data class Imported(val summary: ImportSummary) : OpenResult
    data class Editor(val url: String, val name: String?) : OpenResult
    /**
     * Carries no reason, so callers only learn that the payload was unusable.
     */
    data object Failed : OpenResult
}
